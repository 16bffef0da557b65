/*
 * Shows one country's radio stations as an expandable list, grouped either by type or by name, and
 * starts playback, favourites, program lists and failure reports from it. onViewCreated and
 * onActivityCreated load the station JSON for countryIndex from RadioDataDB and parse it into four
 * parallel per-group lists (names, descriptions, play URLs and ids), all indexed by group and
 * child position. Those lists are bound to RadioListAdapter. A tap goes through a 450 ms delayed
 * start, an interstitial ad counter and the static IRadioListFragmentListener. A long press opens
 * a dialog that counts a failure report in Firebase Realtime Database. The sort menu toggles a
 * shared preference and rebuilds RadioMainFragment, so regrouping always happens in a fresh
 * fragment.
 */
package com.nordedex.tw.radio.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.nordedex.tw.radio.R;
import com.nordedex.tw.radio.activity.TabHostActivity;
import com.nordedex.tw.radio.db.RadioDataDB;
import com.nordedex.tw.radio.db.RadioFavouriteDB;
import com.nordedex.tw.radio.db.RadioListenRecordDB;
import com.nordedex.tw.radio.info.RadioDataInfo;
import com.nordedex.tw.radio.info.RadioPlayerInfo;
import com.nordedex.tw.radio.info.ReportInfo;
import com.nordedex.tw.radio.service.RadioPlayerService;
import com.nordedex.tw.radio.utils.NordeDexApiUtils;
import com.nordedex.tw.radio.utils.InterstitialAdUtils;
import com.nordedex.tw.radio.utils.Logs;
import com.nordedex.tw.radio.utils.NetworkUtils;
import com.nordedex.tw.radio.utils.SweetAlertDialogUtils;
import com.nordedex.tw.radio.utils.ThreadPool;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Query;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;

import java.util.Arrays;
import java.util.List;

/**
 * Lifecycle order matters here: onViewCreated must run before onActivityCreated, because the list
 * view, favourites database, delay handler and menu preferences are created there and used by the
 * listeners and adapter.
 */
public class RadioListFragment extends Fragment{

    /**
     * Preference key in the MENU preferences file: true groups the list by station type, false
     * groups it by station name.
     */
    public static final String SORT_BY_TYPE = "sort_by_type";
    public static final boolean SORT_BY_TYPE_DEFAULT_VALUE = true;
    public static final String MENU = "menu";

    /**
     * Bound once in onActivityCreated; if no station data exists for countryIndex, it stays
     * without an adapter or listeners.
     */
    private ExpandableListView radioListView;
    private RadioListAdapter radioListAdapter;
    /**
     * Used only as the log tag.
     */
    private String CLASSNAME = getClass().getSimpleName();
    /**
     * playUrl, child, radioId and des are parallel lists: entry [g][c] in each describes the same
     * station. They are filled together in onActivityCreated and are null until then.
     */
    List<String[]> playUrl = null;
    List<String[]> child = null;
    List<String[]> radioId = null;
    List<String[]> des = null;
    private RadioFavouriteDB radioFavouriteDB;
    /**
     * Comes from the "country_index" argument. Only 0 and 1 have data in getRadioDataInfo, and
     * only 0 shows the sort menu item.
     */
    private int countryIndex = RadioPlayerInfo.Country.TW;
    /**
     * Static and called without a null check when a child is tapped, so the hosting code must
     * assign it before the list is used.
     */
    public static IRadioListFragmentListener radioListFragmentListener;
    private String preProgramUrl = "http://hichannel.hinet.net/radio/getProgramList.do?channelId=";
    private SweetAlertDialog sweetAlertDialog;
    private SharedPreferences menuSharedPreferences;
    private Context mContext;
    private InterstitialAdUtils interstitialAdUtils;
    private SharedPreferences sp;
    private long currentTime;
    private Handler delayHandler;
    private Runnable delayRunnable;
    /**
     * Notified after every favourite toggle in a child row; it must be assigned before a favourite
     * button is pressed.
     */
    public static IUpdateFavFragmentListener updateFavFragmentListener;
    /**
     * Starts from the stored preference and is then read by getRadioDataInfo. For country 1 it is
     * overwritten with false in memory only; the preference is left as it was.
     */
    boolean sortByType;
    /**
     * Index of the group this fragment last expanded, or -1 when none is open; it drives the
     * toggle logic in the group click listener.
     */
    private int sign = -1;

    public RadioListFragment() {
        // Required empty public constructor
    }

    /**
     * Playback callbacks: onPreUiBuffering fires on every child tap so the UI can show the
     * selection at once, and onStartToPlay fires when playback actually starts, always with
     * isChild true from this class.
     */
    public interface IRadioListFragmentListener{
        void onStartToPlay(boolean isChild, String child, String des, String playUrl);
        void onPreUiBuffering(String child, String des);
    }

    /**
     * Lets another screen refresh its favourites display after this list adds or removes a
     * favourite.
     */
    public interface IUpdateFavFragmentListener{
        void onUpdateFavUI();
    }

    /**
     * The index is kept in the fragment arguments, which the framework restores when the fragment
     * is recreated, so countryIndex survives configuration changes.
     */
    public static RadioListFragment newInstance(int position) {
        RadioListFragment fragment = new RadioListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("country_index", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The context is kept for database helpers, the adapter and dialogs used later in the
     * lifecycle.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened once per fragment, as onDestroy closes it once.
        radioFavouriteDB = new RadioFavouriteDB(mContext);
        Bundle bundle = getArguments();
        if(bundle != null) {
            // Without arguments countryIndex keeps its default of 0, which is the only index that
            // shows the sort item.
            countryIndex = bundle.getInt("country_index");
        }
        // Needed so onCreateOptionsMenu is called to show or hide the sort item.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_radio_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Writes to a static toolbar view owned by TabHostActivity, so that activity must have
        // created it before this fragment's view appears.
        TabHostActivity.toolBartitle.setText(getString(R.string.tab_host_radio));
        radioListView = (ExpandableListView) view.findViewById(R.id.radio_list);
        delayHandler = new Handler();
        // The same MENU file is read again in onCreateOptionsMenu and written in
        // onOptionsItemSelected.
        menuSharedPreferences = getActivity().getSharedPreferences(MENU, Context.MODE_PRIVATE);
        sortByType = menuSharedPreferences.getBoolean(SORT_BY_TYPE, SORT_BY_TYPE_DEFAULT_VALUE);
    }

    /**
     * Builds everything that depends on the station data. If getRadioDataInfo returns null (no
     * stored JSON, or a countryIndex other than 0 or 1), the list stays empty and no click
     * listeners are attached.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Failures during ad SDK setup are only printed, so the list still loads; the ad
            // volume is set to silent so ads do not play over the radio.
            MobileAds.initialize(getContext());
            MobileAds.setAppVolume(0f);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This preferences file holds the tap counter that decides when an interstitial is
        // displayed.
        sp = getActivity().getSharedPreferences(InterstitialAdUtils.AD_INFO, Context.MODE_PRIVATE);
        interstitialAdUtils = new InterstitialAdUtils(getActivity());
        interstitialAdUtils.setAdListener();
        Logs.d(CLASSNAME, "onActivityCreated", "country: "+String.valueOf(countryIndex));
        // getRadioDataInfo uses sortByType, which onViewCreated has already read from preferences.
        RadioDataInfo radioDataInfo = getRadioDataInfo();

        if(radioDataInfo != null) {
            child = radioDataInfo.getChildList();
            playUrl = radioDataInfo.getPlayUrlList();
            radioId = radioDataInfo.getRadioIdList();
            des = radioDataInfo.getRadioDes();
            radioListAdapter = new RadioListAdapter(mContext, radioDataInfo);
            radioListView.setAdapter(radioListAdapter);
            // Keeps at most one group open: whenever a group expands, every other group is
            // collapsed, including groups expanded by code paths other than the click listener
            // below.
            radioListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int groupPosition) {
                    for (int i = 0; i < radioListAdapter.getGroupCount(); i++) {
                        if (groupPosition != i) {
                            radioListView.collapseGroup(i);
                        }
                    }
                }
            });
            // Takes over group clicks completely and returns true, so the list's built-in expand
            // and collapse toggle never runs. For example, with sign -1 a tap on group 2 expands
            // it and sets sign to 2; a second tap on 2 collapses it and resets sign to -1; a tap
            // on group 4 while 2 is open collapses 2, expands 4 and sets sign to 4.
            radioListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {

                    if (sign == -1) {
                        radioListView.expandGroup(i);
                        radioListView.setSelectedGroup(i);
                        sign = i;
                    } else if (sign == i) {
                        radioListView.collapseGroup(sign);
                        sign = -1;
                    } else if (sign != i) {
                        radioListView.collapseGroup(sign);
                        radioListView.expandGroup(i);
                        radioListView.setSelectedGroup(i);
                        sign = i;
                    }

                    // Returning true marks the click as handled, so the list does not also toggle
                    // the group.
                    return true;
                }
            });
            radioListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                @Override
                public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
                    // childText starts empty so the buffering callback still gets a string if the
                    // lookup below throws.
                    String childText = "";
                    String childDes;
                    boolean startFlag = true;
                    // Without a network connection nothing is played, the ad counter is not
                    // advanced and only an error dialog is shown.
                    if (NetworkUtils.isNetworkConnected(getContext())) {
                        // A pending delayed start means a quick re-tap: cancel it and restart after the delay
                        if (delayHandler != null && delayRunnable != null) {
                            // delayRunnable is set on every tap and never cleared, so only the
                            // first tap in this fragment's life plays at once; every later tap
                            // removes any pending runnable, sets startFlag false and plays from
                            // the new runnable 450 ms later. Rapid taps therefore keep pushing the
                            // start back until the user stops.
                            delayHandler.removeCallbacks(delayRunnable);
                            startFlag = false;
                        } else {
                            // Plays straight away; the runnable posted below then does nothing,
                            // because finalStartFlag stays true.
                            startToPlay(groupPosition, childPosition);
                        }
                        try {
                            // Lookups are guarded, so a stale position gives an empty name and
                            // description instead of a crash before the UI callback.
                            childText = child.get(groupPosition)[childPosition];
                            childDes = des.get(groupPosition)[childPosition];
                        } catch (Exception e) {
                            e.printStackTrace();
                            childDes = "";
                        }
                        // Clears the shown program name and raises the service's monitor flag
                        // before buffering, so the previous station's state is not kept while
                        // switching.
                        RadioPlayerInfo.UserPlayingInfo.setChannelProgram("");
                        RadioPlayerService.stopMonitorRadio = true;
                        // Called on every tap, including delayed ones, so the UI reacts before
                        // playback starts.
                        radioListFragmentListener.onPreUiBuffering(childText, childDes);
                        // Copied into an effectively final local so the anonymous runnable can
                        // read the value decided for this tap.
                        boolean finalStartFlag = startFlag;
                        // The runnable is stored in delayRunnable so the next tap can remove it
                        // with removeCallbacks if it is still pending.
                        delayHandler.postDelayed(delayRunnable = new Runnable() {
                            @Override
                            public void run() {
                                if (!finalStartFlag) {
                                    startToPlay(groupPosition, childPosition);
                                }
                            }
                        }, RadioPlayerInfo.delayTime);
                        try {
                            // The counter is read before it is increased, so the first tap sees
                            // the default value. For example, if DISPLAY_AD_THR were 3 and the
                            // default were 0, taps with counts 0, 3, 6 and so on would display an
                            // interstitial.
                            int touchADCount = sp.getInt(InterstitialAdUtils.TOUCH_AD_COUNT, InterstitialAdUtils.TOUCH_AD_COUNT_DEFAULT_VALUE);
                            // A DISPLAY_AD_THR of zero would throw here; the surrounding catch
                            // only prints it, so playback still goes ahead.
                            if (touchADCount % InterstitialAdUtils.DISPLAY_AD_THR == 0) {
                                interstitialAdUtils.display();
                            }
                            // apply() writes the preference asynchronously; the in-memory value is
                            // updated right away, so the next tap reads the new count.
                            sp.edit().putInt(InterstitialAdUtils.TOUCH_AD_COUNT, touchADCount + 1).apply();
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Gets the same pre-increment count that was used for the ad
                                    // check.
                                    NordeDexApiUtils.goStoreToGiveFiveStar(getContext(), touchADCount);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // The tap does nothing else while offline.
                        SweetAlertDialogUtils.popupErrorDialogForNetworkDisconnect(mContext);
                    }
                    // Returning false lets the list carry on with its default child click handling
                    // after this work.
                    return false;
                }
            });
            // A long press on a station offers to report it as failing. A long press on a group
            // header is only logged.
            radioListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Converts the pressed row's coordinates inside the list back to a flat
                    // position; -1 means no row there, and then nothing happens.
                    int p = radioListView.pointToPosition((int) view.getX(), (int) view.getY());
                    if (p != -1) {
                        // The packed position holds both indices. getPackedPositionChild returns
                        // -1 for a group header, which is the case logged below.
                        long pos = radioListView.getExpandableListPosition(p);
                        int childP = ExpandableListView.getPackedPositionChild(pos);
                        int groupP = ExpandableListView.getPackedPositionGroup(pos);
                        if (childP == -1) {
                            Logs.d(CLASSNAME, "setOnItemLongClickListener", "group position: " + groupP);
                        } else {
                            if (NetworkUtils.isNetworkConnected(getContext())) {
                                // Reads the same parallel lists the tap listener uses, so
                                // [groupP][childP] gives the matching name and id.
                                String name = child.get(groupP)[childP];
                                String radioIdText = radioId.get(groupP)[childP];
                                Logs.d(CLASSNAME, "setOnItemLongClickListener", "radio name: " + name + " radio id: " + radioIdText);
                                // Only shows a confirmation; nothing is sent unless the user
                                // confirms.
                                confirmDialogReportFailedRadioInfoToFireBase(radioIdText, name);
                            } else {
                                SweetAlertDialogUtils.popupErrorDialogForNetworkDisconnect(mContext);
                            }
                        }
                    }
                    // Consumes the long press so it is not also handled as a click.
                    return true;
                }
            });
            // Installs a listener that does nothing, so favourite changes made on the favourites
            // screen trigger no work here while this list is set up.
            FavouriteFragment.favouriteStateChangeListener = () -> {};
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Closes the favourites database opened in onViewCreated; child rows query it while binding,
     * so no rows may be bound after this.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        radioFavouriteDB.close();
    }

    /**
     * Does not inflate a menu: it only adjusts the sort item if the menu already holds one. The
     * preference is read again so the icon and title match the stored choice.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuItem sortItem = menu.findItem(R.id.action_sort_radio_list);
        if(sortItem != null) {
            // Sorting by type is offered only for country 0; getRadioDataInfo always groups
            // country 1 by name.
            if (countryIndex == RadioPlayerInfo.Country.TW) {
                sortItem.setVisible(true);
                sortByType = menuSharedPreferences.getBoolean(SORT_BY_TYPE, SORT_BY_TYPE_DEFAULT_VALUE);
                updateSortMenu(sortItem);
            } else {
                sortItem.setVisible(false);
            }
        }
    }

    /**
     * Sorting is never applied in place. The preference is flipped and the whole RadioMainFragment
     * is replaced, so new list fragments read the new value in onViewCreated and regroup from
     * scratch.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        switch(id) {
            case R.id.action_sort_radio_list:
                // Flips the in-memory value first so the stored preference becomes the opposite of
                // the current grouping.
                sortByType = !sortByType;
                menuSharedPreferences.edit().putBoolean(SORT_BY_TYPE, sortByType).apply();
                // Static flag read by RadioMainFragment during the reload that follows.
                RadioMainFragment.RELOAD_FRAGMENT_FROM_SORT_BY_TYPE = true;
                // Replaces the content of the tab container, which also removes this fragment, so
                // nothing after this should depend on its views.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.real_tab_content, RadioMainFragment.newInstance()).commit();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The icon and title show the grouping the user can switch to, not the current one: when
     * sortByType is true, the "sort by radio" icon and text are shown.
     */
    private void updateSortMenu(MenuItem menuItem) {
        menuItem.setIcon(sortByType ? R.drawable.icon_sort_by_radio : R.drawable.icon_sort_by_type);
        menuItem.setTitle(sortByType ? R.string.radio_list_fragment_sort_by_radio : R.string.radio_list_fragment_sort_by_type);
    }

    /**
     * Returns null when the database has no JSON for this country or when countryIndex is neither
     * 0 nor 1. The database helper is closed before parsing, because only the string is needed.
     */
    private RadioDataInfo getRadioDataInfo() {
        RadioDataInfo radioDataInfo = null;
        String radioJsonString = null;
        RadioDataDB radioDataDB = new RadioDataDB(getContext());
        // The country index is used as the lookup key in string form, so 0 reads "0" and 1 reads
        // "1"; any other index leaves the JSON null.
        switch(countryIndex) {
            case RadioPlayerInfo.Country.TW:
                radioJsonString = radioDataDB.getRadioJsonString(String.valueOf(RadioPlayerInfo.Country.TW));
                break;
            case RadioPlayerInfo.Country.MUSIC:
                radioJsonString = radioDataDB.getRadioJsonString(String.valueOf(RadioPlayerInfo.Country.MUSIC));
                break;
            default:
                break;
        }
        radioDataDB.close();
        Logs.d(CLASSNAME, "onActivityCreated", "radioJsonString:" + radioJsonString);
        // Parsing is skipped for missing JSON, so the caller only gets a RadioDataInfo built from
        // real data.
        if(radioJsonString != null) {
            // Country 1 is always grouped by name, whatever the preference says; the field is
            // overwritten here so later code sees the same choice.
            if(countryIndex == RadioPlayerInfo.Country.MUSIC) {
                sortByType = false;
            }
            // The chosen grouping fixes the group order, and so fixes which [group][child] indices
            // point at which station in all four parallel lists.
            radioDataInfo = sortByType ? NordeDexApiUtils.getRadioData(radioJsonString, RadioDataInfo.GROUP_BY_TYPE) : NordeDexApiUtils.getRadioData(radioJsonString, RadioDataInfo.GROUP_BY_NAME);
        }
        return radioDataInfo;
    }

    /**
     * Starts playback of the station at [groupPosition][childPosition]: it reads name,
     * description, URL and id from the parallel lists, writes a listen record, then asks the
     * listener to play. An index outside the lists throws from here.
     */
    private void startToPlay(int groupPosition, int childPosition) {
        RadioPlayerInfo.UserPlayingInfo.setChannelProgram("");
        final String name = child.get(groupPosition)[childPosition];
        final String des = this.des.get(groupPosition)[childPosition];
        final String url = playUrl.get(groupPosition)[childPosition];
        final String id = radioId.get(groupPosition)[childPosition];
        Logs.d(CLASSNAME, "onChildClick", "user select: " + url);
        // The history record is written and closed before playback is requested, so the station is
        // logged even if the listener fails afterwards.
        RadioListenRecordDB radioListenRecordDB = new RadioListenRecordDB(mContext);
        radioListenRecordDB.insert(id, name, des);
        radioListenRecordDB.close();
        // Hands the raw description to the listener; the "HLS" stripping in the adapter applies
        // only to what the list shows.
        radioListFragmentListener.onStartToPlay(true, name, des, url);
    }

    /**
     * Inner class, so it reads the fragment's playUrl and radioId lists, the favourites database
     * and the listener fields, besides the group, child and des references it holds itself.
     */
    private class RadioListAdapter extends BaseExpandableListAdapter {

        private Context context;
        private String[] group = null;
        private List<String[]> child = null;
        private List<String[]> des = null;

        /**
         * Keeps the same list objects that RadioDataInfo returns for children and descriptions,
         * and the same group array.
         */
        private RadioListAdapter(Context context, RadioDataInfo radioDataInfo) {
            this.context = context;
            group = radioDataInfo.getGroupArray();
            child = radioDataInfo.getChildList();
            des = radioDataInfo.getRadioDes();
        }

        /**
         * Replaces the group array with a copy of the new one, then empties the held child and
         * description lists and refills them in place, so the list objects keep their identity.
         * Nothing here refreshes the list view.
         */
        public void swapAdapterData(RadioDataInfo radioDataInfo) {
            group = null;
            child.clear();
            des.clear();
            group = Arrays.copyOf(radioDataInfo.getGroupArray(), radioDataInfo.getGroupArray().length);
            child.addAll(radioDataInfo.getChildList());
            des.addAll(radioDataInfo.getRadioDes());
        }

        /**
         * A null group array counts as zero groups, so an adapter without groups shows an empty
         * list instead of throwing.
         */
        @Override
        public int getGroupCount() {
            return group == null ? 0 : group.length;
        }

        /**
         * getChildrenCount and getChildNumOfGroup both return the length of that group's child
         * array.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            return child.get(groupPosition).length;
        }

        @Override
        public String getGroup(int groupPosition) {
            return group[groupPosition];
        }

        private int getChildNumOfGroup(int groupPosition) {
            return child.get(groupPosition).length;
        }

        @Override
        public String getChild(int groupPosition, int childPosition) {
            return child.get(groupPosition)[childPosition];
        }

        /**
         * Removes every "HLS" marker from the shown description; for example "Music HLS" becomes
         * "Music " with the trailing space kept. A null description throws inside the try, is
         * printed, and null is returned.
         */
        private String getDes(int groupPosition, int childPosition) {
            String des = this.des.get(groupPosition)[childPosition];
            try {
                if(des.contains("HLS")) {
                    des = des.replace("HLS" ,"");
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            return des;
        }

        /**
         * Reads the fragment's playUrl list, since the adapter keeps no URL list of its own.
         */
        private String getPlayUrl(int groupPosition, int childPosition) {
            return playUrl.get(groupPosition)[childPosition];
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /**
         * Ids are plain positions, which change whenever the grouping changes, so they are
         * reported as not stable.
         */
        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Group rows are recycled through convertView; each bind sets the arrow and texts again so
         * a reused row never shows another group's state.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            View row = convertView;

            // Inflates only when there is no recycled row; passing false attaches the row through
            // the list, not through the parent.
            if(row == null){
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.fragment_radio_list_group, parent, false);
            }
            ImageView arrowImg = (ImageView) row.findViewById(R.id.radio_list_arrow);
            TextView titleTxt = (TextView) row.findViewById(R.id.group_title);
            TextView subTitleTxt = (TextView) row.findViewById(R.id.group_sub_title);

            // The arrow follows the list's real expanded state, which may differ from the
            // fragment's sign field.
            arrowImg.setBackgroundResource(isExpanded ? R.drawable.icon_radio_list_arrow_up : R.drawable.icon_radio_list_arrow_down);
            String title = getGroup(groupPosition);
            if(title != null) {
                titleTxt.setText(title);
                // The subtitle fills the group-count format string with the number of stations in
                // the group.
                subTitleTxt.setText(String.format(getString(R.string.radio_list_fragment_group_num), getChildNumOfGroup(groupPosition)));
            }
            return row;
        }

        /**
         * Each bind refreshes texts, favourite icon and both button listeners, because recycled
         * rows still carry listeners captured for an earlier position.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View row = convertView;
            if(row == null){
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.fragment_radio_list_child, parent, false);
            }
            TextView childText = (TextView) row.findViewById(R.id.child_text);
            TextView desTxt = (TextView) row.findViewById(R.id.child_des);
            // Name and description are set only when the name is not null; a recycled row with a
            // null name keeps its old texts.
            String child = getChild(groupPosition, childPosition);
            String des = getDes(groupPosition, childPosition);
            if(child != null){
                childText.setText(child);
                desTxt.setText(des);
            }
            final Button favourite = (Button) row.findViewById(R.id.favourite);
            final Button programListButton = (Button) row.findViewById(R.id.btn_program_list);
            // The station id for this row is captured by the favourite listener, so a toggle
            // always acts on the station bound last.
            final String selectRadioId = radioId.get(groupPosition)[childPosition];

            // Favourite state is read from the database on every bind, so it stays right even
            // after it changes elsewhere.
            if(radioFavouriteDB.isMyFavourite(selectRadioId)) {
                favourite.setBackgroundResource(R.drawable.icon_favourite_check);
            } else {
                favourite.setBackgroundResource(R.drawable.icon_favourite_uncheck);
            }
            // Toggles the favourite: an existing entry is deleted, otherwise a new one is inserted
            // with the shown name and description (with "HLS" removed). The icon changes before
            // the database write.
            favourite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Logs.d("RadioListAdapter", "getChildView", selectRadioId);
                    // The database is checked again when clicked, so the toggle follows the stored
                    // state and not the icon drawn at bind time.
                    if(radioFavouriteDB.isMyFavourite(selectRadioId)) {
                        favourite.setBackgroundResource(R.drawable.icon_favourite_uncheck);
                        radioFavouriteDB.delete(selectRadioId);
                    } else {
                        favourite.setBackgroundResource(R.drawable.icon_favourite_check);
                        radioFavouriteDB.insert(selectRadioId , getChild(groupPosition, childPosition), getDes(groupPosition, childPosition));
                    }
                    // Called after every toggle with no null check, so the listener must be set
                    // before any favourite button is used.
                    updateFavFragmentListener.onUpdateFavUI();
                }
            });
            final String playUrl = getPlayUrl(groupPosition, childPosition);
            // The program list button appears only when a channel id can be taken from the play
            // URL.
            programListButton.setVisibility(NordeDexApiUtils.getChannelID(playUrl) == null ? View.GONE : View.VISIBLE);
            programListButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(NetworkUtils.isNetworkConnected(mContext)) {
                        NordeDexApiUtils.showProgramListDialog(mContext, playUrl);
                    } else {
                        SweetAlertDialogUtils.popupErrorDialogForNetworkDisconnect(mContext);
                    }
                }
            });
            return row;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        /**
         * Empty when there is no group array or it has zero length, which matches getGroupCount
         * returning 0.
         */
        @Override
        public boolean isEmpty() {
            if(group == null || group.length < 1) {
                return true;
            }
            return false;
        }

        @Override
        public void onGroupExpanded(int groupPosition) {

        }

        @Override
        public void onGroupCollapsed(int groupPosition) {

        }

        @Override
        public long getCombinedChildId(long groupId, long childId) {
            return 0;
        }

        @Override
        public long getCombinedGroupId(long groupId) {
            return 0;
        }
    }

    /**
     * Asks the user to confirm, then records a failure report for the station in the "data/report"
     * node of Firebase Realtime Database: an existing report has its count raised by one,
     * otherwise a new report with count 1 is pushed. Cancel just closes the dialog.
     */
    private void confirmDialogReportFailedRadioInfoToFireBase(final String radioId, final String radioName) {
        new SweetAlertDialog(getActivity(), SweetAlertDialogUtils.INFO)
                .setTitleText(getString(R.string.radio_list_fragment_report_failed_sweet_dialog_title))
                .setContentText(getString(R.string.radio_list_fragment_report_failed_sweet_dialog_msg))
                .setConfirmText(getString(R.string.ok))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        // The Firebase work is handed to the thread pool and the dialog is
                        // cancelled at once; the user does not wait for the network.
                        try {
                            ThreadPool.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Reports live under data/report, and each entry is
                                        // matched by its radioId child.
                                        final DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference().child("data").child("report");
                                        // Matches every report whose radioId equals this station's
                                        // id; one read is enough, so the listener is removed after
                                        // the first result.
                                        Query query = databaseReference.orderByChild("radioId").equalTo(radioId);
                                        query.addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                try {
                                                    // A null value means no report exists yet, and the
                                                    // else branch pushes a new one.
                                                    if (dataSnapshot.getValue() != null) {
                                                        Logs.d(CLASSNAME, "ValueEventListener", "radio id is exist");
                                                        String tmpKey = null;
                                                        // If several entries share the id, the loop leaves
                                                        // tmpKey at the last child returned, and only that
                                                        // entry's count is raised.
                                                        for (DataSnapshot s : dataSnapshot.getChildren()) {
                                                            tmpKey = s.getKey();
                                                            Logs.d(CLASSNAME, "ValueEventListener", tmpKey);
                                                        }
                                                        // The count is changed through a transaction, so
                                                        // reports sent at the same time from several devices
                                                        // are all added up, not overwritten.
                                                        if (tmpKey != null) {
                                                            DatabaseReference countRef = databaseReference.child(tmpKey).child("count");
                                                            // The onComplete callback below is empty, so a
                                                            // failed transaction is not reported to the user.
                                                            countRef.runTransaction(new Transaction.Handler() {
                                                                @NonNull
                                                                @Override
                                                                public Transaction.Result doTransaction(@NonNull MutableData mutableData) {
                                                                    try {
                                                                        // doTransaction can run more than once with the
                                                                        // latest server value; each run adds one to what it
                                                                        // is given. For example, a stored 4 becomes 5, and a
                                                                        // missing or non-integer count becomes 1.
                                                                        Integer count = mutableData.getValue(Integer.class);
                                                                        if (count == null) {
                                                                            mutableData.setValue(1);
                                                                        } else {
                                                                            mutableData.setValue(count.intValue() + 1);
                                                                        }

                                                                    } catch (Exception e) {
                                                                        Logs.e(CLASSNAME, "ValueEventListener", e.toString());
                                                                    }
                                                                    // Returns success even after an exception; then the
                                                                    // data is written back unchanged.
                                                                    return Transaction.success(mutableData);
                                                                }

                                                                @Override
                                                                public void onComplete(@Nullable DatabaseError databaseError, boolean b, @Nullable DataSnapshot dataSnapshot) {

                                                                }
                                                            });
                                                        }
                                                    } else {
                                                        // A new report starts with count 1, and push() gives
                                                        // it a generated unique key.
                                                        ReportInfo reportInfo = new ReportInfo(radioId, radioName, 1);
                                                        databaseReference.push().setValue(reportInfo);
                                                    }
                                                } catch (Exception e) {
                                                    Logs.e(CLASSNAME, "ValueEventListener", e.toString());
                                                }
                                                // The success dialog is shown after both branches
                                                // and after a caught exception, so it confirms that
                                                // the report was sent, not that it was stored. When
                                                // the query is cancelled, no dialog is shown.
                                                SweetAlertDialogUtils.popup(mContext, SweetAlertDialog.SUCCESS_TYPE, getString(R.string.radio_list_fragment_report_success_sweet_dialog_title), getString(R.string.radio_list_fragment_report_success_sweet_dialog_msg), false, true, new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sDialog) {
                                                        sDialog.cancel();
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onCancelled(DatabaseError databaseError) {

                                            }
                                        });
                                    } catch(Exception e) {
                                        Logs.e(CLASSNAME, "confirmDialogReportFailedRadioInfoToFireBase", e.toString());
                                    }
                                }
                            });
                        } catch(Exception e) {
                            Logs.e(CLASSNAME, "confirmDialogReportFailedRadioInfoToFireBase", e.toString());
                        }
                        // Closes the confirmation straight after scheduling the work, before any
                        // Firebase result arrives.
                        sDialog.cancel();
                    }
                })
                .setCancelText(getString(R.string.cancel))
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.cancel();
                    }
                })
                .show();
    }
}
