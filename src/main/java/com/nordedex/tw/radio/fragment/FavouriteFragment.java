/*
 * Lists the user's favourite stations from RadioFavouriteDB in a RecyclerView and handles three
 * row actions: removing a favourite, opening a program list when the stream URL yields a channel
 * ID, and starting playback. onViewCreated builds the database objects, then onActivityCreated
 * loads the favourites, attaches the adapter and registers a callback on RadioListFragment so that
 * favourites changed there reload here. Tapping a row records it through RadioListenRecordDB and
 * asks the static favouriteFragmentListener to play, using a delayed Runnable so that only the
 * last of rapid taps plays. Each tap also advances a stored counter that drives interstitial ads
 * and the rating prompt, and onDestroy cancels any pending play and closes both databases.
 */
package com.nordedex.tw.radio.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nordedex.tw.radio.R;
import com.nordedex.tw.radio.db.RadioFavouriteDB;
import com.nordedex.tw.radio.db.RadioForSearchDB;
import com.nordedex.tw.radio.db.RadioListenRecordDB;
import com.nordedex.tw.radio.info.RadioPlayerInfo;
import com.nordedex.tw.radio.info.RadioSearchInfo;
import com.nordedex.tw.radio.service.RadioPlayerService;
import com.nordedex.tw.radio.utils.NordeDexApiUtils;
import com.nordedex.tw.radio.utils.InterstitialAdUtils;
import com.nordedex.tw.radio.utils.Logs;
import com.nordedex.tw.radio.utils.NetworkUtils;
import com.nordedex.tw.radio.utils.SweetAlertDialogUtils;
import com.google.android.gms.ads.MobileAds;

import java.util.List;

public class FavouriteFragment extends Fragment {

    public interface IFavouriteFragmentListener {
        void onStartToPlay(boolean isLive, String name, String des, String sourceUrl);

        void onPreUiBuffering(String name, String des);
    }

    /**
     * Assigned from outside; a row tap calls it without a null check, so it must be set before the
     * list is used.
     */
    public static IFavouriteFragmentListener favouriteFragmentListener;

    public interface IFavouriteStateChangeListener {
        void onStateChange();
    }

    /**
     * Optional; notified after a station is removed from favourites here.
     */
    public static IFavouriteStateChangeListener favouriteStateChangeListener;
    private String CLASSNAME = this.getClass().getSimpleName();

    private Context mContext;
    private RecyclerView recyclerView;
    private ItemRecyclerViewAdapter itemRecyclerViewAdapter;
    private ImageView radioBackground;
    /**
     * Read by the adapter's bind and click code for ids and by startToPlay, so it must be replaced
     * together with the adapter's lists whenever favourites reload.
     */
    private RadioSearchInfo radioFavInfo;
    private RadioFavouriteDB radioFavouriteDB;
    private RadioForSearchDB radioForSearchDB;

    private InterstitialAdUtils interstitialAdUtils;
    private SharedPreferences sp;

    /**
     * Holds the one pending delayed play; once a row has been tapped, delayRunnable stays
     * non-null, which sends every later tap down the delayed path.
     */
    private Handler delayHandler;
    private Runnable delayRunnable;

    public static FavouriteFragment newInstance() {
        return new FavouriteFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called and can hide the sort item.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_favourite, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        radioFavouriteDB = new RadioFavouriteDB(mContext);
        radioForSearchDB = new RadioForSearchDB(mContext);
        radioFavInfo = new RadioSearchInfo();
        recyclerView = view.findViewById(R.id.recycler_view_for_favourite_fg);
        radioBackground = view.findViewById(R.id.radio_background);

        delayHandler = new Handler();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            MobileAds.initialize(getContext());
            // Mutes ad audio; a failure to initialise ads is only printed, so the list still
            // loads.
            MobileAds.setAppVolume(0f);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The same preferences file holds the tap counter that each row tap reads and increments.
        sp = getActivity().getSharedPreferences(InterstitialAdUtils.AD_INFO, Context.MODE_PRIVATE);

        interstitialAdUtils = new InterstitialAdUtils(getActivity());
        interstitialAdUtils.setAdListener();

        radioFavInfo = radioFavouriteDB.getFavouriteData();

        // Set the adapter for recycler view
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        itemRecyclerViewAdapter = new ItemRecyclerViewAdapter(mContext, radioFavInfo);
        recyclerView.setAdapter(itemRecyclerViewAdapter);

        updateBackgroundImage();

        // Static hook that RadioListFragment calls after favourites change; the data swap happens
        // at once, while the redraw and the placeholder update go through
        // handlerRecyclerViewAdapter.
        RadioListFragment.updateFavFragmentListener = new RadioListFragment.IUpdateFavFragmentListener() {
            @Override
            public void onUpdateFavUI() {
                radioFavInfo = radioFavouriteDB.getFavouriteData();
                itemRecyclerViewAdapter.swapAdapterData(radioFavInfo);
                handlerRecyclerViewAdapter.sendEmptyMessage(0);
            }
        };
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes a play that a tap scheduled but that has not yet run, so it cannot start after
        // the fragment is destroyed.
        if (delayHandler != null) delayHandler.removeCallbacks(delayRunnable);
        radioForSearchDB.close();
        radioFavouriteDB.close();
    }

    // 禁止使用排序按鈕
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuItem menuItem = menu.findItem(R.id.action_sort_radio_list);
        if (menuItem != null) {
            menuItem.setVisible(false);
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that creates the fragment; any message, whatever its what value, redraws the whole list and
     * the empty-state background.
     */
    Handler handlerRecyclerViewAdapter = new Handler() {

        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            itemRecyclerViewAdapter.notifyDataSetChanged();

            updateBackgroundImage();
        }
    };

    class ItemRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final Context context;
        private final LayoutInflater mLayoutInflater;

        /**
         * Lists from a RadioSearchInfo, indexed by adapter position; binding also indexes
         * radioFavInfo's id list, so both must come from the same load.
         */
        List<String> radioFavName;
        List<String> radioFavDes;

        private ItemRecyclerViewAdapter(Context context, RadioSearchInfo radioFavInfo) {
            this.context = context;
            mLayoutInflater = LayoutInflater.from(context);

            radioFavName = radioFavInfo.getListName();
            radioFavDes = radioFavInfo.getListDes();
        }

        /**
         * Only replaces the lists; the caller must notify the adapter afterwards, as both callers
         * do.
         */
        public void swapAdapterData(RadioSearchInfo newRadioFavInfo) {
            radioFavName = newRadioFavInfo.getListName();
            radioFavDes = newRadioFavInfo.getListDes();
        }

        @Override
        public @NonNull
        RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ItemViewHolder(
                    mLayoutInflater.inflate(R.layout.fragment_favourite_recycled_view_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {


            // 更新UI
            ((ItemViewHolder) holder).mFavTitle.setText(radioFavName.get(position));

            // The try also covers a null description, where contains would throw; the text is then
            // shown unchanged.
            String des = radioFavDes.get(position);
            try {
                // Removes every occurrence of "HLS" from the displayed text only; the stored
                // description keeps it.
                if (des.contains("HLS")) {
                    des = des.replace("HLS", "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            ((ItemViewHolder) holder).mFavDes.setText(des);

            // 設定收藏图示
            final String selectRadioId = radioFavInfo.getListId().get(position);

            // position and selectRadioId are fixed when the row is bound, and both click listeners
            // below keep using them until the row is bound again.
            if (radioFavouriteDB.isMyFavourite(selectRadioId))
                ((ItemViewHolder) holder).mFavBtn.setBackgroundResource(R.drawable.icon_favourite_check);
            else
                ((ItemViewHolder) holder).mFavBtn.setBackgroundResource(R.drawable.icon_favourite_uncheck);

            ((ItemViewHolder) holder).mFavBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Logs.d("ItemRecyclerViewAdapter", "onBindViewHolder", "onClick", selectRadioId);

                    // Only a current favourite reacts; otherwise the click just refreshes the
                    // background.
                    if (radioFavouriteDB.isMyFavourite(selectRadioId)) {

                        ((ItemViewHolder) holder).mFavBtn.setBackgroundResource(R.drawable.icon_favourite_uncheck);
                        // 收藏資料庫；刪除電台
                        radioFavouriteDB.delete(selectRadioId);

                        radioFavInfo = radioFavouriteDB.getFavouriteData();
                        itemRecyclerViewAdapter.swapAdapterData(radioFavInfo);
                        itemRecyclerViewAdapter.notifyItemRemoved(position); // hold(bindViewHolder) don't refresh's bug
                        // Rebinds the rows from position onward so that their listeners capture
                        // their new positions; without it a later row would act on the wrong
                        // station. Example: removing row 1 of 4 moves the old row 2 to position 1,
                        // and the rebind gives its listeners position 1.
                        itemRecyclerViewAdapter.notifyItemRangeChanged(position, getItemCount());

                        if (favouriteStateChangeListener != null) {
                            favouriteStateChangeListener.onStateChange();
                        }
                    }

                    updateBackgroundImage();
                }
            });

            final String playUrl = radioForSearchDB.getRadioUrlFromId(radioFavInfo.getListId().get(position));
            final String channelID = NordeDexApiUtils.getChannelID(playUrl);

            // A null channel ID hides the program button; the play URL is looked up by radio id on
            // every bind.
            if (channelID == null) {
                ((ItemViewHolder) holder).mProgramListBtn.setVisibility(View.GONE);
            } else {
                ((ItemViewHolder) holder).mProgramListBtn.setVisibility(View.VISIBLE);
            }

            ((ItemViewHolder) holder).mProgramListBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NordeDexApiUtils.showProgramListDialog(mContext, playUrl);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return radioFavName == null ? 0 : radioFavName.size();
        }

        private class ItemViewHolder extends RecyclerView.ViewHolder {
            TextView mFavTitle;
            TextView mFavDes;
            Button mProgramListBtn;
            Button mFavBtn;

            ItemViewHolder(View view) {
                super(view);
                mFavTitle = view.findViewById(R.id.fav_title);
                mFavDes = view.findViewById(R.id.fav_des);
                mProgramListBtn = view.findViewById(R.id.btn_program_list);
                mFavBtn = view.findViewById(R.id.btn_fav);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // While offline a tap only shows an error dialog; nothing is played or
                        // counted.
                        if (NetworkUtils.isNetworkConnected(mContext)) {

                            final int position = getAdapterPosition();
                            Log.d("ItemViewHolder", "onClick--> position: " + String.valueOf(position));

                            boolean bHasRemoveHandlerPlay = false;

                            // The very first tap finds no Runnable, plays at once and posts a
                            // Runnable that does nothing. Every later tap cancels the pending
                            // Runnable and posts one that plays its own position after
                            // RadioPlayerInfo.delayTime. Example: taps on rows 2 then 5 within the
                            // delay cancel row 2's play, so only row 5 starts.
                            if (delayHandler != null && delayRunnable != null) {
                                delayHandler.removeCallbacks(delayRunnable);
                                bHasRemoveHandlerPlay = false;
                            } else {
                                startToPlay(position);
                                bHasRemoveHandlerPlay = true;
                            }

                            RadioPlayerInfo.UserPlayingInfo.setChannelProgram("");

                            RadioPlayerService.stopMonitorRadio = true;

                            // The buffering UI is updated immediately with this row's name and
                            // description, even when the actual play waits for the delay.
                            favouriteFragmentListener.onPreUiBuffering(radioFavInfo.getListName().get(position), radioFavInfo.getListDes().get(position));

                            // A copy is needed because the anonymous Runnable can capture only
                            // effectively final locals.
                            final boolean finalBHasRemoveHandlerPlay = bHasRemoveHandlerPlay;
                            delayRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    if (!finalBHasRemoveHandlerPlay) {
                                        startToPlay(position);
                                    }
                                }
                            };

                            delayHandler.postDelayed(delayRunnable, RadioPlayerInfo.delayTime);

                            try {
                                final int touchADCount = sp.getInt(InterstitialAdUtils.TOUCH_AD_COUNT, InterstitialAdUtils.TOUCH_AD_COUNT_DEFAULT_VALUE);

                                // The ad shows when the stored count is a multiple of
                                // DISPLAY_AD_THR, for example at counts 0, 3 and 6 for a threshold
                                // of 3; the saved count is one higher, while the rating prompt
                                // receives the value from before the increment.
                                if (touchADCount % InterstitialAdUtils.DISPLAY_AD_THR == 0) {
                                    interstitialAdUtils.display();
                                }

                                // apply saves the new count without blocking the click handler.
                                sp.edit().putInt(InterstitialAdUtils.TOUCH_AD_COUNT, touchADCount + 1).apply();

                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 點擊X次通知用戶給予好評
                                        NordeDexApiUtils.goStoreToGiveFiveStar(getContext(), touchADCount);
                                    }
                                });

                            } catch (Exception e) {
                                // A failure here, such as getActivity() returning null after
                                // detach, is only printed; the play was already started or
                                // scheduled above.
                                e.printStackTrace();
                            }

                        } else {
                            SweetAlertDialogUtils.popupErrorDialogForNetworkDisconnect(mContext);
                        }
                    }
                });
            }
        }

        /**
         * Runs either directly from a tap or later from delayRunnable, and reads radioFavInfo at
         * run time, so a reload between the tap and the delay resolves the position against the
         * current list.
         */
        private void startToPlay(int position) {
            // 將收聽電台記錄到資料庫
            RadioListenRecordDB listenRecordDB = new RadioListenRecordDB(mContext);
            // Writes the listen history through a fresh RadioListenRecordDB, which is closed right
            // after.
            listenRecordDB.insert(radioFavInfo.getListId().get(position),
                    radioFavInfo.getListName().get(position),
                    radioFavInfo.getListDes().get(position));
            // Playback is always requested with isLive true, and the stream URL is looked up in
            // RadioForSearchDB by radio id.
            listenRecordDB.close();

            // 開始播放
            favouriteFragmentListener.onStartToPlay(true,
                    radioFavInfo.getListName().get(position),
                    radioFavInfo.getListDes().get(position),
                    radioForSearchDB.getRadioUrlFromId(radioFavInfo.getListId().get(position)));
        }
    }

    /**
     * 更新背景圖片
     */
    private void updateBackgroundImage() {
        // The placeholder image shows only when the favourites table is empty, checked against the
        // database rather than the adapter lists.
        if (radioFavouriteDB.getCount() == 0)
            radioBackground.setVisibility(View.VISIBLE);
        else
            radioBackground.setVisibility(View.GONE);
    }
}
