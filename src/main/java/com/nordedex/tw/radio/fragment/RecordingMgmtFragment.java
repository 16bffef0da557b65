/*
 * Lists the recorded audio files found in the recording path, lets the user check rows and rename
 * or delete them from a floating action menu, and starts local playback when a row is tapped.
 * onActivityCreated checks storage permissions and either requests them or calls doNext, which
 * runs init and registers a reload callback on TabHostActivity. init loads a RecordingMgmtInfo on
 * a ThreadPool worker, then on the UI thread builds checkBoxState and the adapter. checkBoxState
 * and the adapter's five lists are parallel by index, so every add, remove or reset must touch all
 * of them together to keep rows, checks and paths aligned.
 */
package com.nordedex.tw.radio.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.nordedex.tw.radio.R;
import com.nordedex.tw.radio.activity.TabHostActivity;
import com.nordedex.tw.radio.info.RadioPlayerInfo;
import com.nordedex.tw.radio.info.RecordingMgmtInfo;
import com.nordedex.tw.radio.utils.NordeDexApiUtils;
import com.nordedex.tw.radio.utils.Logs;
import com.nordedex.tw.radio.utils.ThreadPool;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A Recording fragment
 */
public class RecordingMgmtFragment extends Fragment {

    /**
     * Static, so one value is shared by every instance; row taps call onStartLocalPlay on it, so
     * it must be assigned before a row is tapped.
     */
    public static IRecordingMgmtFragmentListener recordingMgmtFragmentListener;

    private String CLASSNAME = getClass().getSimpleName();
    private Context mContext;
    RecyclerView recyclerView;
    FloatingActionsMenu floatingActionsMenu;
    FloatingActionButton floatingBtnSelectAll;
    FloatingActionButton floatingBtnCancelAll;
    FloatingActionButton floatingBtnModify;
    FloatingActionButton floatingBtnDelete;
    ProgressBar progressBar;
    ImageView permissionBackground;
    TextView permissionMsg;
    RecordingMgmtInfo recordingMgmtInfo;
    ItemRecyclerViewAdapter itemRecyclerViewAdapter;
    /**
     * One entry per row, indexed like the adapter lists. It is null until init's UI runnable runs,
     * and swapAdapterData replaces it with a new list, so keep no other reference to it.
     */
    private List<Boolean> checkBoxState;

    /**
     * Receives the message sent after a reload. The menu is hidden because swapAdapterData has
     * just reset every check to false, then all rows are redrawn from the refilled lists.
     */
    Handler handlerRecyclerViewAdapter = new Handler() {
        public void handleMessage(Message message) {
            floatingActionsMenu.setVisibility(View.GONE);
            itemRecyclerViewAdapter.notifyDataSetChanged();
            super.handleMessage(message);
        }
    };

    public RecordingMgmtFragment() {
        // Required empty public constructor
    }

    public static RecordingMgmtFragment newInstance() {
        RecordingMgmtFragment fragment = new RecordingMgmtFragment();

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for permission checks, the layout manager and the adapter. init also casts it to
        // Activity to reach runOnUiThread, so the host must be an Activity.
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_recording_mgmt, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The toolbar title is set through a static view on TabHostActivity rather than through
        // this fragment's own layout.
        TabHostActivity.toolBartitle.setText(getString(R.string.tab_host_record));

        recyclerView = view.findViewById(R.id.recycler_view_for_recording_mgmt);
        floatingActionsMenu = view.findViewById(R.id.floating_menu_for_recording_mgmt);
        floatingBtnSelectAll = view.findViewById(R.id.floating_btn_select_all);
        floatingBtnCancelAll = view.findViewById(R.id.floating_btn_cancel_all);
        floatingBtnModify = view.findViewById(R.id.floating_btn_modify);
        floatingBtnDelete = view.findViewById(R.id.floating_btn_delete);
        progressBar = view.findViewById(R.id.recording_mgmt_progress);
        permissionBackground = view.findViewById(R.id.permission_background);
        permissionMsg = view.findViewById(R.id.permission_msg);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // check 儲存資料權限
        String strReadPermission = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) ? Manifest.permission.READ_MEDIA_AUDIO : Manifest.permission.READ_EXTERNAL_STORAGE;
        // Holds PERMISSION_GRANTED; each flag below is true when its permission check returns
        // anything other than that value.
        int noPermissions = PackageManager.PERMISSION_GRANTED;
        boolean noWriteExternalStorage = ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != noPermissions;
        boolean noAudioMedia = ContextCompat.checkSelfPermission(mContext, strReadPermission) != noPermissions;

        // The request runs only when both permissions are missing; if either one is granted,
        // loading starts straight away.
        if (noWriteExternalStorage && noAudioMedia) {
            grantedPermission();
        } else {
            doNext();
        }
    }

    /**
     * Loads the listing and registers the reload hook. It runs from onActivityCreated or after a
     * granted permission result, so each path registers once per call.
     */
    private void doNext() {
        this.init();
        // Registers this fragment in a static field on TabHostActivity, so a later registration
        // replaces this one; onDetach clears it.
        TabHostActivity.tabHostActivityListener = new TabHostActivity.ITabHostActivityListener() {
            @Override
            public void onUpdateRecordingMgmtAdapter() {
                Logs.d(CLASSNAME, "onActivityCreated", "onUpdateRecordingMgmtAdapter");
                try {
                    // Reloads the directory, refills the adapter's existing lists in place and
                    // posts to the Handler for the redraw. If this runs before init has built the
                    // adapter, the null adapter throws and the catch prints the stack trace,
                    // leaving nothing changed.
                    recordingMgmtInfo = NordeDexApiUtils.getRMI(getContext(), RadioPlayerInfo.UserPlayingInfo.getRecordingPath());
                    Logs.d(CLASSNAME, "onUpdateRecordingMgmtAdapter", "recordingMgmtInfo.getSize: " + String.valueOf(recordingMgmtInfo.getSize()));
                    itemRecyclerViewAdapter.swapAdapterData(recordingMgmtInfo);
                    handlerRecyclerViewAdapter.sendEmptyMessage(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the static registration made in doNext so this fragment is no longer reachable
        // through TabHostActivity after it detaches.
        TabHostActivity.tabHostActivityListener = null;
    }

    /**
     * check button event, show or hide floating button
     */
    private View.OnClickListener floatingActionButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves all four floating buttons and dispatches by view id; the
            // listener is attached only in init, so the buttons do nothing until data has loaded.
            switch (v.getId()) {
                case R.id.floating_btn_select_all:
                    Logs.d(CLASSNAME, "floatingActionButton", "floating button: select all");
                    Collections.fill(checkBoxState, true);
                    floatingBtnSelectAll.setVisibility(View.GONE);
                    // Rename needs exactly one checked row, so with several rows select-all hides
                    // modify. With a single row, select-all leaves exactly one checked and modify
                    // keeps its current visibility.
                    if (checkBoxState.size() > 1)
                        floatingBtnModify.setVisibility(View.GONE);
                    itemRecyclerViewAdapter.notifyDataSetChanged();
                    break;
                case R.id.floating_btn_cancel_all:
                    Logs.d(CLASSNAME, "floatingActionButton", "floating button: cancel all");
                    // Clears every check and hides the whole menu, which the checkbox handler
                    // shows again on the next check.
                    Collections.fill(checkBoxState, false);
                    itemRecyclerViewAdapter.notifyDataSetChanged();
                    floatingActionsMenu.setVisibility(View.GONE);
                    break;
                case R.id.floating_btn_modify:
                    Logs.d(CLASSNAME, "floatingActionButton", "floating button: modify");
                    // dialog type 6: text input dialog
                    new SweetAlertDialog(getActivity(), 6)
                            .setTitleText(getString(R.string.radio_recording_mgmt_dialog_rename_title))
                            .setConfirmText(getString(R.string.ok))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    try {
                                        String newName = sDialog.getEditText();
                                        Logs.d(CLASSNAME, "floatingActionButton.modify", newName);

                                        // Every ".mp3" in the input is removed because the
                                        // extension is appended below. For example, "talk.mp3"
                                        // becomes "talk" and then "talk_<time>.mp3".
                                        if (newName.contains(".mp3")) {
                                            newName = newName.replace(".mp3", "");
                                        }

                                        // Modify is shown only when exactly one box is checked, so
                                        // the first true is the row to rename. If none is checked,
                                        // indexOf returns -1, get throws and the catch below logs
                                        // it.
                                        int position = checkBoxState.indexOf(true);
                                        Logs.d(CLASSNAME, "floatingActionButton.indexOf", String.valueOf(position));
                                        Logs.d(CLASSNAME, "floatingActionButton.path", itemRecyclerViewAdapter.filePath.get(position));
                                        String source = itemRecyclerViewAdapter.filePath.get(position);
                                        String timeNow = RadioPlayerInfo.UserPlayingInfo.getTimeNow();
                                        // The time stamp keeps names distinct. For example, input
                                        // "news" with time T gives "news_T.mp3".
                                        newName = newName + "_" + timeNow + ".mp3";
                                        String sourceFileName = new File(source).getName();
                                        // fileRename is given only the bare source file name, not
                                        // its full path; the lists change only when it returns
                                        // true, so a failed rename leaves the row as it was.
                                        boolean result = NordeDexApiUtils.fileRename(sourceFileName, newName);
                                        if (result) {
                                            String recordingPath = RadioPlayerInfo.UserPlayingInfo.getRecordingPath();
                                            File file = new File(recordingPath);
                                            String destination = new File(file, newName).getAbsolutePath();
                                            // The visible name drops the "_T.mp3" suffix so the
                                            // row shows "news", while filePath gets the full new
                                            // path inside the recording directory.
                                            itemRecyclerViewAdapter.fileName.set(position, newName.replace("_" + timeNow + ".mp3", ""));
                                            itemRecyclerViewAdapter.filePath.set(position, destination);
                                            // If this file is being played locally, the play
                                            // target is pointed at the new path.
                                            if (RadioPlayerInfo.UserPlayingInfo.isLocalPlay && source.equals(RadioPlayerInfo.getPlayURLorID())) {
                                                RadioPlayerInfo.setPlayURLorID(destination);
                                            }
                                            itemRecyclerViewAdapter.notifyDataSetChanged();
                                        }
                                    } catch (Exception e) {
                                        Logs.e(CLASSNAME, "floatingActionButton.modify", e.toString());
                                    }
                                    // The dialog closes after success, a false result or an
                                    // exception alike.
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
                    break;
                case R.id.floating_btn_delete:
                    Logs.d(CLASSNAME, "floatingActionButton", "floating button: delete");
                    new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                            .setTitleText(getString(R.string.radio_recording_mgmt_dialog_delete_title))
                            .setContentText(getString(R.string.radio_recording_mgmt_dialog_delete_confirm_message))
                            .setConfirmText(getString(R.string.ok))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    try {
                                        // Collects indices of checked rows whose file delete
                                        // returned true. Rows whose delete failed stay in every
                                        // list and stay checked.
                                        List<Integer> fileIndexList = new ArrayList<>();
                                        for (int i = 0; i < checkBoxState.size(); i++) {
                                            if (checkBoxState.get(i)) {
                                                boolean result = NordeDexApiUtils.fileDelete(itemRecyclerViewAdapter.filePath.get(i));
                                                if (result) {
                                                    fileIndexList.add(i);
                                                }
                                            }
                                        }
                                        // Removal must go from the highest index down, because
                                        // removing a lower index first shifts later ones. For
                                        // example, checked rows [1, 3] are removed as 3 then 1; in
                                        // ascending order, removing 1 would move row 3 to index 2.
                                        Collections.reverse(fileIndexList);
                                        for (Integer index : fileIndexList) {
                                            Logs.d(CLASSNAME, "floatingActionButton.delete", String.valueOf(index));
                                            // intValue() makes List.remove(int) remove by
                                            // position; passing the Integer would pick
                                            // remove(Object) and search for an equal element. All
                                            // six lists lose the same index so they stay aligned.
                                            itemRecyclerViewAdapter.fileName.remove(index.intValue());
                                            itemRecyclerViewAdapter.filePath.remove(index.intValue());
                                            itemRecyclerViewAdapter.fileCreateTime.remove(index.intValue());
                                            itemRecyclerViewAdapter.fileSize.remove(index.intValue());
                                            itemRecyclerViewAdapter.fileDuration.remove(index.intValue());
                                            checkBoxState.remove(index.intValue());
                                        }
                                        itemRecyclerViewAdapter.notifyDataSetChanged();
                                        // The menu is hidden even when some deletes failed and
                                        // their rows remain checked.
                                        floatingActionsMenu.setVisibility(View.GONE);
                                    } catch (Exception e) {
                                        Logs.e(CLASSNAME, "floatingActionButton.delete", e.toString());
                                    }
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
                    break;
            }
        }
    };

    /**
     * init
     */
    public void init() {
        // The spinner shows while a ThreadPool worker reads the directory; every view change is
        // sent back through runOnUiThread because views may only be touched on the UI thread.
        progressBar.setVisibility(View.VISIBLE);
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    recordingMgmtInfo = NordeDexApiUtils.getRMI(getContext(), RadioPlayerInfo.UserPlayingInfo.getRecordingPath());
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            // 與選項同關聯的 清單
                            checkBoxState = new ArrayList<Boolean>(Arrays.asList(new Boolean[recordingMgmtInfo.getSize()]));
                            Collections.fill(checkBoxState, false);
                            // The permission background doubles as the empty-list view: it is
                            // shown when no recordings were found and hidden otherwise.
                            permissionBackground.setVisibility((recordingMgmtInfo.getSize() == 0) ? View.VISIBLE : View.GONE);
                            // recyclerView and viewAdapter
                            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                            itemRecyclerViewAdapter = new ItemRecyclerViewAdapter(mContext, recordingMgmtInfo);
                            recyclerView.setAdapter(itemRecyclerViewAdapter);
                            // floating action button add listener
                            floatingBtnSelectAll.setOnClickListener(floatingActionButton);
                            floatingBtnCancelAll.setOnClickListener(floatingActionButton);
                            floatingBtnModify.setOnClickListener(floatingActionButton);
                            floatingBtnDelete.setOnClickListener(floatingActionButton);
                        }
                    });
                } catch (Exception e) {
                    // This catch covers only the load and the posting; an exception inside the UI
                    // runnable happens later on the UI thread and is not caught here.
                    Logs.e(CLASSNAME, "onActivityCreated", e.toString());
                }
            }
        });
    }

    /**
     * 檢查權限
     */
    public void grantedPermission() {
        // On API 33 and above only READ_MEDIA_AUDIO is requested; below that,
        // WRITE_EXTERNAL_STORAGE and READ_EXTERNAL_STORAGE are requested together. Both paths use
        // request code 0, and the answer arrives in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ArrayList<String> deniedPermissions1 = new ArrayList<>();
            deniedPermissions1.add(Manifest.permission.READ_MEDIA_AUDIO);

            String[] permissions = new String[deniedPermissions1.size()];
            for (int i = 0; i < deniedPermissions1.size(); i++) {
                permissions[i] = deniedPermissions1.get(i);
            }

            if (permissions.length != 0) {
                requestPermissions(permissions, 0);
            }
        } else {
            ArrayList<String> deniedPermissions = new ArrayList<>();
            deniedPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            deniedPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);

            String[] permissions = new String[deniedPermissions.size()];
            for (int i = 0; i < deniedPermissions.size(); i++) {
                permissions[i] = deniedPermissions.get(i);
            }

            if (permissions.length != 0) {
                requestPermissions(permissions, 0);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read: READ_MEDIA_AUDIO on API 33 and above,
        // WRITE_EXTERNAL_STORAGE below that. An empty array, as when the request is interrupted,
        // counts as a denial; the list then stays unloaded and the message explains why.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            permissionMsg.setVisibility(View.GONE);
            doNext();
        } else {
            permissionMsg.setVisibility(View.VISIBLE);
            permissionMsg.setText(getString(R.string.allow_permission_msg));
        }
    }

    /**
     * RecyclerView.Adapter
     */
    class ItemRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final LayoutInflater mLayoutInflater;
        private final Context context;
        private int[] mImages;

        /**
         * Five parallel lists, one entry per recording at the same index as checkBoxState. The
         * fragment edits them directly during rename and delete.
         */
        private List<String> fileName;
        private List<String> filePath;
        private List<String> fileCreateTime;
        private List<String> fileSize;
        private List<String> fileDuration;

        // recording_mgmt_info
        public ItemRecyclerViewAdapter(Context context, RecordingMgmtInfo recordingMgmtInfo) {
            // Keeps the lists the getters return; later rename, delete and swap edits go through
            // these fields.
            this.fileName = recordingMgmtInfo.getFileName();
            this.filePath = recordingMgmtInfo.getFilePath();
            this.fileCreateTime = recordingMgmtInfo.getFileCreateTime();
            this.fileSize = recordingMgmtInfo.getFileSize();
            this.fileDuration = recordingMgmtInfo.getFileDuration();
            this.context = context;
            mLayoutInflater = LayoutInflater.from(context);
        }

        /**
         * Clears and refills the existing lists instead of replacing them, so this adapter's
         * fields keep pointing at the same list objects. checkBoxState, by contrast, is cleared
         * and then swapped for a new all-false list sized to the new data. The caller must still
         * notify the adapter.
         */
        public void swapAdapterData(RecordingMgmtInfo recordingMgmtInfo) {
            checkBoxState.clear();
            this.fileName.clear();
            this.filePath.clear();
            this.fileCreateTime.clear();
            this.fileSize.clear();
            this.fileDuration.clear();
            this.fileName.addAll(recordingMgmtInfo.getFileName());
            this.filePath.addAll(recordingMgmtInfo.getFilePath());
            this.fileCreateTime.addAll(recordingMgmtInfo.getFileCreateTime());
            this.fileSize.addAll(recordingMgmtInfo.getFileSize());
            this.fileDuration.addAll(recordingMgmtInfo.getFileDuration());
            // 與選項同關聯的 清單
            checkBoxState = new ArrayList<Boolean>(Arrays.asList(new Boolean[recordingMgmtInfo.getSize()]));
            Collections.fill(checkBoxState, false);
        }

        // 在RecyclerView需要新的ViewHolder時調用
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates one row layout per new ViewHolder; RecyclerView reuses holders, so the row
            // content is set in onBindViewHolder.
            View v = mLayoutInflater.inflate(R.layout.fragment_recording_mgmt_item, parent, false);
            ItemViewHolder itemViewHolder = new ItemViewHolder(v);
            return itemViewHolder;
        }

        // 更新 holder 的資料
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            // set item data
            itemViewHolder.mTextViewTitle.setText(this.fileName.get(position));
            // The second line of the row joins the creation time and the size with a single space.
            itemViewHolder.mTextViewDes.setText(this.fileCreateTime.get(position) + " " + this.fileSize.get(position));
            itemViewHolder.mTextViewDuration.setText(this.fileDuration.get(position));
            // Unboxes the stored check, so checkBoxState needs a non-null entry at every bound
            // position.
            itemViewHolder.mCheckBox.setChecked(checkBoxState.get(position));
            // set the click listener
            itemViewHolder.mCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkBoxState.set(position, !checkBoxState.get(position));
                    // Select-all is hidden when there is only one row or no row is left unchecked,
                    // since it would change nothing.
                    if (checkBoxState.size() == 1 || !checkBoxState.contains(false)) {
                        floatingBtnSelectAll.setVisibility(View.GONE);
                    } else {
                        floatingBtnSelectAll.setVisibility(View.VISIBLE);
                    }
                    // Counting stops at two because only "exactly one checked" matters for rename.
                    // For example, checks at rows 0 and 2 give 2, hiding modify; one check gives
                    // 1, showing it; no checks leave 0 and hide both the menu and modify.
                    int countChecked = 0;
                    if (checkBoxState.contains(true)) {
                        floatingActionsMenu.setVisibility(View.VISIBLE);
                        for (boolean bool : checkBoxState) {
                            if (bool) {
                                countChecked++;
                                if (countChecked >= 2) {
                                    break;
                                }
                            }
                        }
                    } else {
                        floatingActionsMenu.setVisibility(View.GONE);
                    }
                    floatingBtnModify.setVisibility((countChecked == 1) ? View.VISIBLE : View.GONE);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Returns 0 when the name list is null; the name list sets the row count, so the other
            // lists must be at least that long.
            return (this.fileName == null) ? 0 : this.fileName.size();
        }

        /**
         * ViewHolder
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {
            CheckBox mCheckBox;
            TextView mTextViewTitle;
            TextView mTextViewDes;
            TextView mTextViewDuration;

            ItemViewHolder(View itemView) { //itemView代表著recyclerView內的單一項目
                super(itemView);
                mCheckBox = (CheckBox) itemView.findViewById(R.id.recording_check_box);
                mTextViewTitle = (TextView) itemView.findViewById(R.id.recording_title);
                mTextViewDes = (TextView) itemView.findViewById(R.id.recording_des);
                mTextViewDuration = (TextView) itemView.findViewById(R.id.recording_duration);

                // A tap on the row itself, outside the checkbox, hands the file path to the static
                // listener for local playback, then shows the file name as the channel name with
                // an empty program.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = getAdapterPosition();
                        Log.d("ItemViewHolder", "onClick--> position: " + String.valueOf(position) + ", File Path: " + filePath.get(position));
                        recordingMgmtFragmentListener.onStartLocalPlay(true, filePath.get(position));
                        RadioPlayerInfo.UserPlayingInfo.setChannelName(fileName.get(position));
                        RadioPlayerInfo.UserPlayingInfo.setChannelProgram("");
                    }
                });
            }
        }
    }

    /**
     * dataPasser接口 目的:傳遞參數至TabHsot
     */
    public interface IRecordingMgmtFragmentListener {
        /**
         * Implemented by the host that plays files; the call in this file always passes true for
         * isLocalPlay.
         */
        public void onStartLocalPlay(boolean isLocalPlay, String filePath);
    }
}
