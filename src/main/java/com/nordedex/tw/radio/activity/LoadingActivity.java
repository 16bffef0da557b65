/*
 * A loading screen that brings two radio data sets (TW and music) up to date before the main
 * screen opens. For each set it asks the server for a version number and downloads the station
 * list into RadioDataDB and the search DB when the server's version is newer. If the server fails
 * and nothing is stored yet, it downloads the list from Firebase Storage instead. A plain thread
 * does the downloads and sets one flag per set in the shared worker array; a HandlerThread started
 * in onCreate polls those flags and opens TabHostActivity once all are true. Failure dialogs
 * finish the activity and exit the process.
 */
package com.nordedex.tw.radio.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.nordedex.tw.radio.R;
import com.nordedex.tw.radio.db.RadioDataDB;
import com.nordedex.tw.radio.info.BackendInfo;
import com.nordedex.tw.radio.info.RadioPlayerInfo;
import com.nordedex.tw.radio.utils.NordeDexApiUtils;
import com.nordedex.tw.radio.utils.HttpApiUtils;
import com.nordedex.tw.radio.utils.Logs;
import com.nordedex.tw.radio.utils.NetworkUtils;
import com.nordedex.tw.radio.utils.SweetAlertDialogUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import io.vov.vitamio.Vitamio;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class LoadingActivity extends Activity {

    /**
     * Used as the log tag and as the name of the polling HandlerThread.
     */
    private String CLASSNAME = this.getClass().getSimpleName();
    /**
     * Marks the return from the system Settings screen in onActivityResult.
     */
    private final int REQUEST_CODE = 0;

    private String serverName;
    /**
     * Sent as the Referer header on every request to the radio server.
     */
    private final String domainName = "radioapp.example";

    private HttpApiUtils httpApi;
    private RadioDataDB radioDataDB;
    private HandlerThread mThread;
    private Handler mThreadHandler;

    /**
     * Holds one flag per BackendInfo, in the order getBackendInfoList returns them. It stays null
     * until checkRadioVersion builds the list, so the poller keeps waiting until then. The
     * download thread and the Firebase listeners write it, and the polling thread reads it.
     */
    private boolean[] worker;
    /**
     * Milliseconds between polls, and the optional pause before opening the main screen.
     */
    private final int delayTime = 300;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        // The poller starts before any data check, so it is already waiting when the flags are
        // created.
        mThread = new HandlerThread(CLASSNAME);
        mThread.start();
        mThreadHandler = new Handler(mThread.getLooper());
        mThreadHandler.post(checkGetRadioDataIsDone);

        Vitamio.isInitialized(this);

        init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        release();
    }

    private void init(){
        // Server host and port come from the "settings" preferences, with a built-in default;
        // getBackendInfoList builds every URL from this value.
        serverName = getSharedPreferences("settings", MODE_PRIVATE).getString("server_name", "203.0.113.10:5568");
        httpApi = new HttpApiUtils();
        // init can run several times (dialog retry, return from Settings), so an existing DB
        // helper is reused.
        if (radioDataDB == null) radioDataDB = new RadioDataDB(this);
        // A negative version means no TW data is stored yet; only in that case is a network
        // connection required before going on.
        final int radioVersionFromDB = radioDataDB.getRadioVersion(String.valueOf(RadioPlayerInfo.Country.TW));
        Logs.d(CLASSNAME, "onCreate", "radio version(DB): " + String.valueOf(radioVersionFromDB));
        try {
            if (radioVersionFromDB < 0 ) {
                if (NetworkUtils.isNetworkConnected(this)) {
                    checkRadioVersion();
                } else {
                    // On first run with no network there is nothing to show, so the user must fix
                    // the connection before loading goes on.
                    SweetAlertDialogUtils.popup(LoadingActivity.this, SweetAlertDialog.ERROR_TYPE,
                            getString(R.string.network_disconnect_title),
                            getString(R.string.network_disconnect_msg), false, false, new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.cancel();
                                    // Retry checks the network again. If it is still down, the
                                    // system Settings screen opens, and onActivityResult runs init
                                    // again when the user comes back.
                                    if (NetworkUtils.isNetworkConnected(LoadingActivity.this)) {
                                        init();
                                    } else {
                                        // open the system settings
                                        startActivityForResult(new Intent(Settings.ACTION_SETTINGS), REQUEST_CODE);
                                    }
                                }
                            });
                }
            } else {
                // Stored data exists, so the check runs even offline; any failure then keeps the
                // stored data and marks that set as done.
                Logs.e(CLASSNAME, "onCreate", "not first open app");
                checkRadioVersion();
            }

        } catch (Exception e) {
            Logs.e(CLASSNAME, "onCreate", e.toString());
            checkRadioVersion();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code counts, because init checks the network again itself.
        if (requestCode == REQUEST_CODE) {
            init();
        }
    }

    private void checkRadioVersion() {
        // The HTTP calls run on their own thread; the network must not be used on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<BackendInfo> backendInfoList = getBackendInfoList();
                    // All flags start false, so the poller cannot open the main screen until each
                    // set has been resolved.
                    worker = new boolean[backendInfoList.size()];
                    Arrays.fill(worker, Boolean.FALSE);

                    int workerIndex = 0;
                    for (BackendInfo b : backendInfoList) {
                        try {
                            Logs.d(CLASSNAME, "checkRadioVersion", "radio version url: " + b.radioVersionUrl);
                            // One HttpApiUtils instance is set up again for each request; this is
                            // possible because the requests in this loop run one after another.
                            httpApi.setUrl(b.radioVersionUrl);
                            ContentValues headers = new ContentValues();
                            headers.put("Referer", domainName);
                            httpApi.setHeaders(headers);
                            httpApi.setDoOutput(false);
                            httpApi.setTimeOut(5);
                            httpApi.connect();
                            int responseCode = httpApi.get();
                            String responseContent = httpApi.getResponseContent();
                            httpApi.disconnect();

                            // A 200 reply must be JSON with an integer "version" field.
                            if (responseCode == 200) {
                                Logs.d(CLASSNAME, "checkRadioVersion", "http ok");
                                JSONObject jsonObject = new JSONObject(responseContent);
                                int radioVersionFromServer = jsonObject.getInt("version");
                                Logs.d(CLASSNAME, "checkRadioVersion", "radio version(server): " + String.valueOf(radioVersionFromServer));

                                // Example: server 12 and DB 10 download the list again; server 10
                                // and DB 10 keep the stored list. Both cases mark the flag.
                                if (radioVersionFromServer > b.radioVersionFromDB) {
                                    Logs.d(CLASSNAME, "checkRadioVersion", "update radio data to DB");
                                    // Throws on a non-200 reply or a failed request, which skips
                                    // the flag below and goes to the catch, where the Firebase
                                    // fallback is chosen.
                                    getRadioDataFromServer(b.radioListUrl, b.radioCountry, radioVersionFromServer);
                                    worker[workerIndex] = true;
                                } else {
                                    worker[workerIndex] = true;
                                    Logs.d(CLASSNAME, "checkRadioVersion", "radio version is newer");
                                }
                            } else {
                                // The server answered with an error code. Firebase is used only
                                // when nothing is stored; otherwise the stored data is kept.
                                if (b.radioVersionFromDB < 0 ) {
                                    if (supportGooglePlayService()) {
                                        // The flag for this index is set later, in the Firebase
                                        // success listener; if the download fails, the dialog ends
                                        // the app instead.
                                        getRadioDataFromFireBaseStorage(b.radioCountry, b.fireBaseStorageChild, b.localFileName, workerIndex);
                                    } else {
                                        criticalDialog();
                                    }
                                } else {
                                    worker[workerIndex] = true;
                                }
                            }
                        } catch (Exception e) {
                            // Covers connection errors, bad JSON and failed list downloads, with
                            // the same choice between stored data and Firebase as above.
                            Logs.e(CLASSNAME, "checkRadioVersion", e.toString());
                            if (b.radioVersionFromDB < 0 ) {
                                if (supportGooglePlayService()) {
                                    getRadioDataFromFireBaseStorage(b.radioCountry, b.fireBaseStorageChild, b.localFileName, workerIndex);
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            criticalDialog();
                                        }
                                    });
                                }
                            } else {
                                worker[workerIndex] = true;
                            }
                        }
                        // Moves in step with the list, so each index matches its BackendInfo.
                        workerIndex++;
                    }
                } catch (Exception e) {
                    // If the setup fails, every flag is marked true so the poller still opens the
                    // main screen with whatever is stored.
                    Logs.e(CLASSNAME, "checkRadioVersion", e.toString());
                    Arrays.fill(worker, true);
                }
            }

        }).start();
    }

    /**
     * Builds the TW entry first and the music entry second, and this order fixes their worker
     * indices. Each entry reads its stored version from the DB and takes its version and list URLs
     * from serverName.
     */
    private ArrayList<BackendInfo> getBackendInfoList() {
        ArrayList<BackendInfo> bList = new ArrayList<>();
        BackendInfo b = new BackendInfo();

        // TW radios
        b.radioCountry = RadioPlayerInfo.Country.TW;
        b.radioVersionFromDB = radioDataDB.getRadioVersion(String.valueOf(b.radioCountry));
        b.radioVersionUrl = "http://" + serverName + "/api/get_tw_radio_version";
        b.radioListUrl = "http://" + serverName + "/api/get_tw_radio_list";
        b.fireBaseStorageChild = "RadioData/tw.json";
        b.localFileName = "tw.json";
        bList.add(b);

        // music radios
        BackendInfo b1 = new BackendInfo();
        b1.radioCountry = RadioPlayerInfo.Country.MUSIC;
        b1.radioVersionFromDB = radioDataDB.getRadioVersion(String.valueOf(b1.radioCountry));
        b1.radioVersionUrl = "http://" + serverName + "/api/get_music_radio_version";
        b1.radioListUrl = "http://" + serverName + "/api/get_music_radio_list";
        b1.fireBaseStorageChild = "RadioData/music.json";
        b1.localFileName = "music.json";
        bList.add(b1);
        Logs.d(CLASSNAME, "getBackendInfoList", "test version url(0): " + bList.get(0).radioVersionUrl);

        return bList;
    }

    /**
     * Downloads a JSON file from the Firebase Storage bucket named by a string resource into the
     * app's files directory. It then stores the file's content in the radio DB and the search DB,
     * deletes the file and marks the flag at workerIndex.
     */
    private void getRadioDataFromFireBaseStorage(final int country, String fireBaseStorageChild, String localFileName, final int workerIndex) {
        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference storageRef = storage.getReferenceFromUrl(getString(R.string.fire_base_storage_url));
        StorageReference radioData = storageRef.child(fireBaseStorageChild);
        final File localFile = new File(getFilesDir() + "/" + localFileName);
        Logs.d(CLASSNAME, "getRadioDataFromFireBaseStorage", localFile.getPath());

        radioData.getFile(localFile)
            .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                    Logs.d(CLASSNAME, "getRadioDataFromFireBaseStorage", "download data success");
                    String json = NordeDexApiUtils.loadJSONFromFile(localFile.getPath());
                    // If the JSON has no readable version, it is still stored with version 0, so
                    // any positive server version later counts as newer.
                    int version = 0;
                    try {
                        JSONObject object = new JSONObject(json);
                        version = object.getInt("version");
                    } catch (Exception e) {
                        Logs.e(CLASSNAME, "getRadioDataFromFireBaseStorage", e.toString());
                    }

                    Logs.d(CLASSNAME, "getRadioDataFromFireBaseStorage", "fire base storage data version: " + version + " country: " + country);
                    radioDataDB.insertOrUpdate(String.valueOf(country), version, json);
                    NordeDexApiUtils.insertOrUpdateDataToSearchDB(LoadingActivity.this, json, String.valueOf(country));

                    // The downloaded file is only a carrier; its content is already in the
                    // databases.
                    if (localFile.exists()) {
                        localFile.delete();
                    }
                    worker[workerIndex] = true;
                }
            })
            .addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    Logs.e(CLASSNAME, "getRadioDataFromFireBaseStorage", exception.toString());
                    runOnUiThread(new Runnable() {
                        public void run() {
                            SweetAlertDialogUtils.popup(LoadingActivity.this, SweetAlertDialog.ERROR_TYPE,
                                    getString(R.string.loading_get_radio_from_fire_base_failed_title),
                                    getString(R.string.loading_get_radio_from_fire_base_failed_msg), false, false, new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.cancel();
                                            release();
                                            LoadingActivity.this.finish();
                                            System.exit(0);
                                        }
                                    });
                        }
                    });
                }
            });
    }

    /**
     * Downloads the station list and stores it under the version that checkRadioVersion read from
     * the version endpoint. The exception is thrown again so the caller can decide whether to fall
     * back.
     */
    private void getRadioDataFromServer(String radioListUrl, int country, int version) throws Exception {
        try {
            httpApi.setUrl(radioListUrl);
            ContentValues headers = new ContentValues();
            headers.put("Referer", domainName);
            httpApi.setHeaders(headers);
            httpApi.setDoOutput(false);
            httpApi.connect();
            int responseCode = httpApi.get();
            String responseContent = httpApi.getResponseContent();
            httpApi.disconnect();
            if (responseCode == 200) {
                radioDataDB.insertOrUpdate(String.valueOf(country), version, responseContent);
                NordeDexApiUtils.insertOrUpdateDataToSearchDB(this, responseContent, String.valueOf(country));
            } else {
                throw new IOException("radio list http " + responseCode);
            }
        } catch (Exception e) {
            Logs.e(CLASSNAME, "getRadioDataFromServer", e.toString());
            // checkRadioVersion falls back to Firebase Storage when nothing is stored yet
            throw e;
        }
    }

    /**
     * The poller calls this with false, because it has already waited delayTime before each check.
     */
    private void startToTabHostActivity(boolean isDelay) {
        if (isDelay) {
            try {
                Thread.sleep(delayTime);
            } catch (Exception e) {
                Logs.d(CLASSNAME, "startToTabHostActivity", e.toString());
            }
        }

        Intent i = new Intent();
        i.setClass(LoadingActivity.this, TabHostActivity.class);
        startActivity(i);
        // The loading screen is finished, so Back does not return to it.
        LoadingActivity.this.finish();
    }

    /**
     * Returns true for an empty array.
     */
    private boolean areAllTrue(boolean[] array) {
        for (boolean b : array) if (!b) return false;
        return true;
    }

    private void checkCpuABI() {
        for (String supportABI: Build.SUPPORTED_ABIS) {
            if (supportABI.contains("x86")) {
                Logs.d(CLASSNAME, "checkCpuABI (API > 19)", "abi: " + supportABI);
                break;
            }
        }
    }

    /**
     * Runs on the HandlerThread. Each turn sleeps delayTime, stops if the activity is finishing,
     * and skips while worker is null. Example with two sets: [true, false] keeps polling, and
     * [true, true] opens TabHostActivity and ends the loop. Exceptions are logged and the loop
     * goes on.
     */
    private Runnable checkGetRadioDataIsDone = new Runnable() {
        @Override
        public void run() {
            while (true) {
                try {
                    Thread.sleep(delayTime);
                    // A loading screen the user has left opens nothing.
                    if (isFinishing()) break;
                    if (worker != null) {
                        Logs.d(CLASSNAME, "checkRadioIsDone", "wait radio data ...");
                        if (areAllTrue(worker)) {
                            startToTabHostActivity(false);
                            break;
                        }
                    }
                } catch (Exception e) {
                    Logs.d(CLASSNAME, "checkRadioIsDone", e.toString());
                }
            }
        }
    };

    /**
     * Runs from onDestroy and before exit in the dialogs, so it can run twice; the null checks
     * allow that. removeCallbacks only drops a poll that has not started; a poll already running
     * stops through its isFinishing check.
     */
    private void release() {
        if (radioDataDB != null) radioDataDB.close();
        if (mThreadHandler != null) mThreadHandler.removeCallbacks(checkGetRadioDataIsDone);
        if (mThread != null) mThread.quit();
    }

    private boolean supportGooglePlayService() {
        // The result stays true if the availability check itself throws.
        boolean isSupport = true;
        try {
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(LoadingActivity.this) != ConnectionResult.SUCCESS) {
                isSupport = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logs.d(CLASSNAME, "supportGooglePlayService", String.valueOf(isSupport));
        return isSupport;
    }

    /**
     * Shown when Google Play services are missing; like the Firebase failure dialog, it ends the
     * process.
     */
    private void criticalDialog() {
        SweetAlertDialogUtils.popup(LoadingActivity.this, SweetAlertDialog.ERROR_TYPE,
                getString(R.string.loading_unsupported_google_play_service_title),
                getString(R.string.loading_unsupported_google_play_service_msg), false, false, new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.cancel();
                        release();
                        LoadingActivity.this.finish();
                        System.exit(0);
                    }
                });
    }
}
