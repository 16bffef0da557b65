/*
 * Shows a searchable list of radio stations inside a tab, alongside the app's listen history,
 * favourites and player. When the view is ready, the list is filled from the listen-record
 * database, newest first. Each keystroke swaps the shared radioSearchInfo and its title and
 * subtitle lists for either that history or a search result, then refreshes the adapter. A row tap
 * debounces playback through delayHandler, records the listen and hands the stream URL to the
 * static searchFragmentListener. The same tap advances a stored counter that gates interstitial
 * ads.
 */
package com.nordedex.tw.radio.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.nordedex.tw.radio.activity.TabHostActivity;
import com.nordedex.tw.radio.customview.IconCenterEditText;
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

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends Fragment {

    private String CLASSNAME = this.getClass().getSimpleName();

    private Context mContext;

    private IconCenterEditText search;
    private RecyclerView recyclerView;
    private ImageView radioBackground;
    private TextView recordDes;

    private RadioForSearchDB radioForSearchDB;
    private RadioFavouriteDB radioFavouriteDB;
    private RadioListenRecordDB radioListenRecordDB;
    private RadioSearchInfo radioSearchInfo;
    private ItemRecyclerViewAdapter itemRecyclerViewAdapter;

    private SharedPreferences sp;
    private InterstitialAdUtils interstitialAdUtils;

    /**
     * Parallel lists read by the adapter by position; they are replaced, not copied, whenever
     * radioSearchInfo changes, so they must stay the same length as its id list.
     */
    List<String> radioSearchTitle;
    List<String> radioSearchSubtitle;

    /**
     * Static, so it must be assigned before any row is tapped; both playback callbacks call it
     * without a null check.
     */
    public static ISearchFragmentListener searchFragmentListener;

    /**
     * delayRunnable is null until the first row tap, and the tap handler uses that to decide
     * whether to play at once or wait.
     */
    private Handler delayHandler;
    private Runnable delayRunnable;

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    @Override
    public void onAttach(@NonNull final Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Writes to a static toolbar view held by TabHostActivity, so that activity's view must
        // exist before this fragment's view.
        TabHostActivity.toolBartitle.setText(getString(R.string.tab_host_search));

        radioSearchTitle = new ArrayList<>();
        radioSearchSubtitle = new ArrayList<>();

        radioForSearchDB = new RadioForSearchDB(mContext);
        radioListenRecordDB = new RadioListenRecordDB(mContext);
        radioFavouriteDB = new RadioFavouriteDB(mContext);
        radioSearchInfo = new RadioSearchInfo();
        radioBackground = (ImageView) view.findViewById(R.id.radio_background);
        search = (IconCenterEditText) view.findViewById(R.id.icon_search);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_for_search_fg);
        recordDes = (TextView) view.findViewById(R.id.record_des);
        // Created on the main thread, so posted runnables run on the UI thread.
        delayHandler = new Handler();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // for ad
        try{
            // Failures here are only printed, so the rest of setup still runs without ads.
            MobileAds.initialize(getContext());
            MobileAds.setAppVolume(0f);
        }catch (Exception e){
            e.printStackTrace();
        }

        sp = getActivity().getSharedPreferences(InterstitialAdUtils.AD_INFO, Context.MODE_PRIVATE);
        interstitialAdUtils = new InterstitialAdUtils(getActivity());
        interstitialAdUtils.setAdListener();

        String listenRecordDescription = getString(R.string.radio_search_listen_record_description);
        // The listen record is reversed so that the most recent entry is shown first.
        radioSearchInfo = radioListenRecordDB.getListenRecordData();
        radioSearchInfo.reverseAllList();
        // Must run after radioSearchInfo is replaced, because it reads that object's size.
        setRecordTextShowOrNot(listenRecordDescription);
        radioSearchTitle = radioSearchInfo.getListName();
        radioSearchSubtitle = radioSearchInfo.getListDes();

        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        itemRecyclerViewAdapter = new ItemRecyclerViewAdapter(mContext);
        recyclerView.setAdapter(itemRecyclerViewAdapter);

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Logs.d(CLASSNAME, "onActivityCreated", "onTextChanged", search.getText().toString());
                String input = search.getText().toString();

                // Input that is empty or starts with a space shows the history rather than a
                // search, so " rock" never queries the search database.
                if (input.startsWith(" ") || input.equals("")) {
                    String listenRecordDescription = getString(R.string.radio_search_listen_record_description);
                    radioSearchInfo = radioListenRecordDB.getListenRecordData();
                    radioSearchInfo.reverseAllList();
                    setRecordTextShowOrNot(listenRecordDescription);
                } else {
                    String searchResultDescription = getString(R.string.radio_search_result_description);
                    radioSearchInfo = radioForSearchDB.getSearchResult(search.getText().toString());
                    setRecordTextShowOrNot(searchResultDescription);
                }

                // Clears the old lists before pointing the fields at the new object's lists.
                radioSearchTitle.clear();
                radioSearchSubtitle.clear();
                radioSearchTitle = radioSearchInfo.getListName();
                radioSearchSubtitle = radioSearchInfo.getListDes();

                itemRecyclerViewAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            radioForSearchDB.close();
            radioListenRecordDB.close();
            radioFavouriteDB.close();
        } catch (Exception e) {
            Logs.e(CLASSNAME, "onDestroy", e.toString());
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Shows the heading only when there are rows; with zero rows the background image is shown
     * instead.
     */
    private void setRecordTextShowOrNot(final String des){
        recordDes.setText(des);
        recordDes.setVisibility(radioSearchInfo.getSize() == 0 ? (View.GONE) : (View.VISIBLE));
        radioBackground.setVisibility(radioSearchInfo.getSize() == 0 ? (View.VISIBLE) : (View.GONE));
    }

    /**
     * Callbacks the host uses to start playback and to show a buffering state before the stream
     * starts.
     */
    public interface ISearchFragmentListener {

        void onStartToPlay(boolean startPlaying, String radio, String chinnelProgram, String listenUri);

        void onPreUiBuffering(String title, String des);
    }

    /**
     * Inner class, so it reads the fragment's current lists and radioSearchInfo at bind time
     * rather than holding its own copy.
     */
    class ItemRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final Context context;
        private final LayoutInflater mLayoutInflater;

        private ItemRecyclerViewAdapter(Context context) {
            this.context = context;
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(mLayoutInflater.inflate(R.layout.fragment_search_recycled_view_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final ItemViewHolder itemHolder = (ItemViewHolder) holder;

            itemHolder.mTextViewTitle.setText(radioSearchTitle.get(position));

            String tmpDes = radioSearchSubtitle.get(position);
            try {
                // Removes every "HLS" from the displayed subtitle only; for example "HLS 96.3"
                // becomes " 96.3". The stored subtitle keeps it, and is what gets saved as a
                // favourite.
                if (tmpDes.contains("HLS")) {
                    tmpDes = tmpDes.replace("HLS", "");
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            itemHolder.mTextViewSubtitle.setText(tmpDes);
            // The station id comes from radioSearchInfo, so it must stay index-aligned with the
            // title and subtitle lists.
            final String selectRadioId = radioSearchInfo.getListId().get(position);

            if (radioFavouriteDB.isMyFavourite(selectRadioId)) {
                itemHolder.mFavBtn.setBackgroundResource(R.drawable.icon_favourite_check);
            } else {
                itemHolder.mFavBtn.setBackgroundResource(R.drawable.icon_favourite_uncheck);
            }

            itemHolder.mFavBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the database again at click time, so the toggle follows the stored
                    // state even if the row was bound earlier.
                    if (radioFavouriteDB.isMyFavourite(selectRadioId)) {
                        ((ItemViewHolder) holder).mFavBtn.setBackgroundResource(R.drawable.icon_favourite_uncheck);
                        radioFavouriteDB.delete(selectRadioId);
                    } else {
                        ((ItemViewHolder) holder).mFavBtn.setBackgroundResource(R.drawable.icon_favourite_check);
                        radioFavouriteDB.insert(selectRadioId, radioSearchTitle.get(position), radioSearchSubtitle.get(position));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Count follows the title list; the subtitle and id lists are assumed to be at least
            // as long.
            return (radioSearchTitle == null) ? (0) : (radioSearchTitle.size());
        }

        /**
         * Opens its own listen-record connection and closes it right after the insert, separate
         * from the fragment's radioListenRecordDB.
         */
        private void startToPlay(int position){
            RadioListenRecordDB rlrDB = new RadioListenRecordDB(mContext);
            rlrDB.insert(radioSearchInfo.getListId().get(position), radioSearchInfo.getListName().get(position), radioSearchInfo.getListDes().get(position));
            rlrDB.close();
            // The stream URL is looked up by station id in the search database, not taken from the
            // list.
            searchFragmentListener.onStartToPlay(true, radioSearchInfo.getListName().get(position), radioSearchInfo.getListDes().get(position),
                    radioForSearchDB.getRadioUrlFromId(radioSearchInfo.getListId().get(position)));
        }

        private class ItemViewHolder extends RecyclerView.ViewHolder {
            TextView mTextViewTitle;
            TextView mTextViewSubtitle;
            Button mFavBtn;

            ItemViewHolder(View itemView) {
                super(itemView);
                mTextViewTitle = (TextView) itemView.findViewById(R.id.radio_title);
                mTextViewSubtitle = (TextView) itemView.findViewById(R.id.radio_subtitle);
                mFavBtn = (Button) itemView.findViewById(R.id.btn_fav);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Without a network connection, nothing is played or counted; an error
                        // dialog is shown instead.
                        if (NetworkUtils.isNetworkConnected(mContext)) {
                            final int position = getAdapterPosition();
                            Log.d("ItemViewHolder", "onClick--> position: " + String.valueOf(position));

                            // On the first tap ever, delayRunnable is null, so playback starts
                            // immediately and the posted runnable does nothing. On later taps, the
                            // pending runnable is cancelled and the new one plays after
                            // RadioPlayerInfo.delayTime, so rapid taps only play the last one.
                            boolean startFlag = false;
                            if(delayHandler != null && delayRunnable != null){
                                delayHandler.removeCallbacks(delayRunnable);
                            }else{
                                startToPlay(position);
                                startFlag = true;
                            }
                            // The current program is cleared and monitoring is flagged to stop
                            // before the UI shows buffering for the new station.
                            RadioPlayerInfo.UserPlayingInfo.setChannelProgram("");
                            RadioPlayerService.stopMonitorRadio = true;
                            searchFragmentListener.onPreUiBuffering(radioSearchInfo.getListName().get(position), radioSearchInfo.getListDes().get(position));

                            final boolean finalStartFlag = startFlag;
                            // The runnable is stored in delayRunnable as it is posted, so the next
                            // tap can cancel it.
                            delayHandler.postDelayed(delayRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    if(!finalStartFlag){
                                        startToPlay(position);
                                    }
                                }
                            }, RadioPlayerInfo.delayTime);


                            try{
                                // The count read here is the value before this tap.
                                final int touchADCount = sp.getInt(InterstitialAdUtils.TOUCH_AD_COUNT, InterstitialAdUtils.TOUCH_AD_COUNT_DEFAULT_VALUE);
                                // Shows an interstitial when the count is a multiple of the
                                // threshold; for instance, with a threshold of 3, counts 0, 3 and
                                // 6 show an ad.
                                if(touchADCount % InterstitialAdUtils.DISPLAY_AD_THR == 0)
                                    interstitialAdUtils.display();

                                // apply writes asynchronously, and the incremented value is what
                                // the next tap reads.
                                sp.edit()
                                        .putInt(InterstitialAdUtils.TOUCH_AD_COUNT, touchADCount+1)
                                        .apply();

                                // Receives the pre-increment count, so it sees the same value that
                                // the ad check used.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        NordeDexApiUtils.goStoreToGiveFiveStar(getContext(), touchADCount);
                                    }
                                });
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        } else {
                            SweetAlertDialogUtils.popupErrorDialogForNetworkDisconnect(mContext);
                        }
                    }
                });
            }
        }
    }
}
