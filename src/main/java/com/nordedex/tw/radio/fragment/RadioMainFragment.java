/*
 * Builds the radio app's main tabbed screen: a ViewPager whose pages are named by the nav_title
 * string array, with a favourites page and two RadioListFragment lists, plus an options menu that
 * opens an icon legend dialog. When the activity is created, it first starts a one-time Firebase
 * Realtime Database read of data/msg/tw. That result is parsed on a ThreadPool worker and any
 * bulletin is shown back on the UI thread. The adapter is then built and the start page chosen
 * from a saved preference or the static reload flag. The adapter keeps weak references to the
 * pages it creates, keyed by title, so getFragment can reach a live page without keeping it alive.
 */
package com.nordedex.tw.radio.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.nordedex.tw.radio.R;
import com.nordedex.tw.radio.info.RadioPlayerInfo;
import com.nordedex.tw.radio.utils.Logs;
import com.nordedex.tw.radio.utils.SweetAlertDialogUtils;
import com.nordedex.tw.radio.utils.ThreadPool;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RadioMainFragment extends Fragment {

    /**
     * Used as the tag for every Logs.d call in this class.
     */
    private String CLASSNAME = getClass().getSimpleName();
    private View mView;
    /**
     * Set in onAttach and later cast to Activity, so the host must be an Activity.
     */
    private Context mContext;
    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    /**
     * Index of the page shown first: 1 unless the favourites-first setting sets it to 0. Nothing
     * here sets it back to 1.
     */
    private int defaultCurrentItem = 1;
    /**
     * When true, the next onActivityCreated skips the preference read, keeps the current
     * defaultCurrentItem and clears the flag, so it takes effect once.
     */
    public static boolean RELOAD_FRAGMENT_FROM_SORT_BY_TYPE = false;


    public static RadioMainFragment newInstance() {
        return new RadioMainFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected would not be called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_radio_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mView = view;
        viewPager = view.findViewById(R.id.viewpager);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The database read is asynchronous, so the bulletin dialog may appear after the pager
        // below is set up.
        checkBulletinDialog();

        // Page fragments are added through this fragment's child fragment manager, so they go
        // with it when it is replaced.
        pagerAdapter = new PagerAdapter(getChildFragmentManager());

        if (viewPager != null) {

            // Keeps up to two pages on each side of the current one alive, so getItem is not
            // called again for them while swiping within that range.
            viewPager.setOffscreenPageLimit(2);
            // The tab strip sits inside the ViewPager in the layout, so it is looked up from the
            // pager and not from the root view.
            PagerTabStrip pagerTabStrip = viewPager.findViewById(R.id.pager_tab_strip);
            pagerTabStrip.setTabIndicatorColor(ContextCompat.getColor(mContext, R.color.C13));
            viewPager.setAdapter(pagerAdapter);

            //------default start view page base list is or not favourite launch
            try {

                // For example, with the flag true and the preference true, the flag is reset to
                // false and the start page is 1 if defaultCurrentItem was never lowered before.
                // With the flag false and the preference true, the start page becomes 0.
                if (RELOAD_FRAGMENT_FROM_SORT_BY_TYPE) {
                    RELOAD_FRAGMENT_FROM_SORT_BY_TYPE = false;

                } else {
                    SharedPreferences preferences = getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
                    boolean favorite_launch_first = preferences.getBoolean("favorite_launch_first", false);
                    if (favorite_launch_first) {
                        defaultCurrentItem = 0;
                    }

                }


            } catch (Exception e) {
                // A failure here, such as a missing context, leaves defaultCurrentItem unchanged.
                e.printStackTrace();
            }

            viewPager.setCurrentItem(defaultCurrentItem);
        }

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // The position indexes titleList, so it logs the title of the page just selected.
                Logs.d(CLASSNAME, "onPageSelected", pagerAdapter.titleList.get(position));
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Both menus go into the same menu. Only action_radio_questions is handled below, and
        // every other item falls through to the default case.
        inflater.inflate(R.menu.radio_questions_fragment, menu);
        inflater.inflate(R.menu.sort_radio_list_fragment, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_radio_questions:

                try {
                    // The dialog's only button listener cancels it, so tapping it just closes the
                    // legend.
                    final SweetAlertDialog sweetAlertDialog = SweetAlertDialogUtils.baseInit(mContext,
                            13,
                            getString(R.string.radio_main_fragment_questions_dialog_title),
                            null,
                            false,
                            true,
                            new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.cancel();
                                }
                            });

                    // The four icons pair by order with the first four descriptions: favourite,
                    // start recording, stop recording and not recording. The last text describes
                    // the long-click action.
                    sweetAlertDialog.setQuestionsItem(
                            getDrawable(R.drawable.icon_favourite_check)
                            , getDrawable(R.drawable.icon_notification_green_recording)
                            , getDrawable(R.drawable.icon_notification_red_recording)
                            , getDrawable(R.drawable.icon_notification_gray_recording)
                            , getString(R.string.radio_main_fragment_questions_dialog_favourite_description)
                            , getString(R.string.radio_main_fragment_questions_dialog_start_recording_description)
                            , getString(R.string.radio_main_fragment_questions_dialog_stop_recording_description)
                            , getString(R.string.radio_main_fragment_questions_dialog_not_recording_description)
                            , getString(R.string.radio_main_fragment_questions_dialog_long_click_description));
                    sweetAlertDialog.show();
                } catch (Exception e) {
                    Logs.d(CLASSNAME, "onOptionsItemSelected", e.toString());
                }
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true; // means the click has been already used.
    }

    private Drawable getDrawable(int drawableId) {
        return ContextCompat.getDrawable(getActivity(), drawableId);
    }

    private void checkBulletinDialog() {


        try {


            // The installed app's version code, captured before the read so the callback can
            // compare it with the remote value.
            final int versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;

            DatabaseReference radioBulletinBase = FirebaseDatabase.getInstance().getReference();
            // addListenerForSingleValueEvent reads the node once and then detaches, so later
            // remote changes do not show the dialog again.
            radioBulletinBase.child("data")
                    .child("msg")
                    .child("tw")
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(final DataSnapshot dataSnapshot) {
                            // Parsing is handed to a worker thread, and the dialog is posted back
                            // to the UI thread further down.
                            ThreadPool.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {


                                        // If a child is absent, getValue returns null and toString
                                        // throws. The catch below logs that and no dialog is
                                        // shown.
                                        String fbVersionCode = dataSnapshot.child("versionCode").getValue().toString();
                                        //--------------------------version code as -1  show nothing  -----------------------------------
                                        if (Integer.valueOf(fbVersionCode) >= 0) {

                                            // Installed versions at or above the remote code get
                                            // criticalNowVersion and older ones get
                                            // criticalOldVersion. For example, with remote 20,
                                            // installed 25 reads criticalNowVersion and installed
                                            // 18 reads criticalOldVersion.
                                            String fbMsg = versionCode >= Integer.valueOf(fbVersionCode)
                                                    ? dataSnapshot.child("criticalNowVersion").getValue().toString()
                                                    : dataSnapshot.child("criticalOldVersion").getValue().toString();

                                            Logs.d(CLASSNAME, "onActivityCreated", "fire base version code: " + fbVersionCode + ", fire base msg: " + fbMsg);

                                            // An empty message means there is no bulletin for this
                                            // version group.
                                            if (!fbMsg.equals("")) {
                                                // Dialogs must be created on the UI thread, so the
                                                // message is copied into a final local and posted
                                                // through runOnUiThread; a fragment left by then
                                                // shows none.
                                                final String bulletinMsg = fbMsg;
                                                ((Activity) mContext).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (isAdded()) bulletinDialog(bulletinMsg);
                                                    }
                                                });
                                            }
                                        }

                                    } catch (Exception e) {
                                        Logs.d(CLASSNAME, "onDataChange", e.toString());
                                    }

                                }
                            });


                        }

                        private void bulletinDialog(String bulletinMsg) {

                            // The dialog is built on the fragment's activity, and its confirm
                            // button only cancels it.
                            new SweetAlertDialog(getActivity(), SweetAlertDialogUtils.INFO)
                                    .setTitleText(getString(R.string.radio_main_fragment_bulletin_sweet_dialog_title))
                                    .setContentText(bulletinMsg)
                                    .setConfirmText(getString(R.string.ok))
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.cancel();
                                        }
                                    }).show();
                        }

                        // A failed or denied read is ignored, so no bulletin appears.
                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });


        } catch (Exception e) {
            Logs.d(CLASSNAME, "onActivityCreated", e.toString());
        }


    }

    public class PagerAdapter extends FragmentStatePagerAdapter {

        private List<String> titleList;
        /**
         * Weak references let released page fragments be garbage collected. An entry can still be
         * present while get() returns null.
         */
        private Map<String, WeakReference<Fragment>> fragmentMap;

        public PagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
            // The array order defines page positions. Two identical titles would share one map
            // entry.
            titleList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.nav_title)));
            fragmentMap = new LinkedHashMap<>();
        }


        @Override
        public Fragment getItem(int i) {

            String currentItem = titleList.get(i);


            Fragment fragment;
            // Pages are chosen by comparing against localized title strings. A title matching none
            // of them gets an empty Fragment.
            if (currentItem.equals(getString(R.string.radio_main_fragment_view_pager_title_favourite)))
                fragment = FavouriteFragment.newInstance();

            else if (currentItem.equals(getString(R.string.radio_main_fragment_view_pager_title_tw)))
                fragment = RadioListFragment.newInstance(RadioPlayerInfo.Country.TW);

            else if (currentItem.equals(getString(R.string.radio_main_fragment_view_pager_title_music)))
                fragment = RadioListFragment.newInstance(RadioPlayerInfo.Country.MUSIC);

            else
                fragment = new Fragment();

            // Replaces any earlier reference stored for the same title when a page is recreated.
            fragmentMap.put(currentItem, new WeakReference<>(fragment));

            return fragment;
        }


        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

            super.destroyItem(container, position, object);
            // The bounds check keeps titleList.get from throwing for a position outside the list.
            if (position < titleList.size()) {
                fragmentMap.remove(titleList.get(position));
            }
        }


        @Override
        public int getCount() {
            return titleList.size();
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return titleList.get(position);
        }


        /**
         * Returns null when the page was never created, was destroyed through destroyItem, or has
         * been garbage collected. Callers must check for null.
         */
        public Fragment getFragment(int position) {

            String title = titleList.get(position);
            WeakReference<Fragment> weakReference = fragmentMap.get(title);
            if (weakReference == null)
                return null;

            return weakReference.get();
        }
    }
}
