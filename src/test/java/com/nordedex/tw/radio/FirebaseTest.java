/*
 * Runs the app with Play services reported present and exercises what depends on the stub server's
 * backend, storage and database parts. The server's backendDown and storageDown flags cut those
 * parts off. putDb seeds database entries before the app starts. requests and db(...) let the
 * tests check what the app asked for and what it wrote. The cases are loading the lists from
 * storage, the failure dialog, the bulletin shown or suppressed, and station reports counted in
 * the database.
 */
package com.nordedex.tw.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.nordedex.tw.radio.activity.LoadingActivity;
import com.nordedex.tw.radio.activity.TabHostActivity;
import com.nordedex.tw.radio.db.RadioDataDB;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FirebaseTest.PlayServicesPresent.class)
public class FirebaseTest extends AppTest {

    /** The device's Play services: present, as on a phone that has them. */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServicesPresent {
        /**
         * Any check the app makes through GoogleApiAvailability gets SUCCESS, so the code path for
         * devices that have Play services is the one run.
         */
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    /**
     * With the backend down, loading still reaches TabHostActivity. It does so by fetching the
     * lists' JSON file from storage, and it stores the same versions, 3 and 2, as the normal first
     * start in LoadingActivityTest.
     */
    @Test
    public void firstStartWithTheBackendDownLoadsTheListsFromStorage() {
        server.backendDown = true;
        assertEquals(TabHostActivity.class.getName(), load().getComponent().getClassName());
        assertTrue(server.requests.contains("/storage/tw-radio.appspot.com/RadioData/tw.json"));
        RadioDataDB db = new RadioDataDB(context);
        assertEquals(3, db.getRadioVersion("0"));
        assertEquals(2, db.getRadioVersion("1"));
    }

    /**
     * With both the backend and storage down, the loading screen ends on the failure dialog; the
     * 10 second wait allows for the failed requests.
     */
    @Test
    public void firstStartWithStorageDownTooShowsTheFailureDialog() {
        server.backendDown = true;
        server.storageDown = true;
        Robolectric.buildActivity(LoadingActivity.class).setup();
        waitFor(10, () -> dialogTexts().contains(context.getString(R.string.loading_get_radio_from_fire_base_failed_title)));
    }

    /**
     * A bulletin entry with versionCode 55 makes the app show its criticalNowVersion text under
     * the bulletin dialog title; the -1 case below shows nothing.
     */
    @Test
    public void bulletinForThisVersionShows() throws Exception {
        server.putDb("data/msg/tw", new JSONObject().put("versionCode", 55)
                .put("criticalNowVersion", "今晚系統維護").put("criticalOldVersion", "請更新程式"));
        startApp();
        waitFor(10, () -> dialogTexts().contains("今晚系統維護"));
        assertTrue(dialogTexts().contains(context.getString(R.string.radio_main_fragment_bulletin_sweet_dialog_title)));
    }

    @Test
    public void bulletinReadThatEndsAfterTheUserLeftShowsNothing() throws Exception {
        server.putDb("data/msg/tw", new JSONObject().put("versionCode", 55)
                .put("criticalNowVersion", "今晚系統維護").put("criticalOldVersion", "請更新程式"));
        Intent intent = load();
        // the stub server answers the read only once the user has moved to another tab
        synchronized (server) {
            tapTab(openTabHost(intent), R.string.tab_host_search);
        }
        // After the lock is released the late answer can arrive, so 1.5 s of real time is run on
        // the looper; by then any dialog would have been made, and none may be.
        long end = System.currentTimeMillis() + 1500;
        waitFor(3, () -> System.currentTimeMillis() > end);
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void noBulletinForVersionCodeMinusOne() throws Exception {
        server.putDb("data/msg/tw", new JSONObject().put("versionCode", -1)
                .put("criticalNowVersion", "今晚系統維護").put("criticalOldVersion", "請更新程式"));
        startApp();
        // Waits until the bulletin read was actually requested, then sleeps 300 ms and idles once
        // more so that the answer is handled before the check that no dialog exists.
        waitFor(10, () -> server.requests.contains("/db/data/msg/tw.json"));
        Thread.sleep(300);
        waitFor(1, () -> true);
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    /**
     * Long-presses the first station of group 0 by calling the list's listener directly, then
     * confirms with OK and waits for the success dialog. The dialog is dismissed because
     * dialogTexts ignores a dialog that is no longer showing, so a second report waits for a new
     * success dialog and not for this one.
     */
    private void report(TabHostActivity activity) {
        ExpandableListView list = activity.findViewById(R.id.radio_list);
        View row = stationRow(activity, 0, 0);
        int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, 0);
        clickButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(), context.getString(R.string.ok));
        waitFor(10, () -> dialogTexts().contains(context.getString(R.string.radio_list_fragment_report_success_sweet_dialog_title)));
        ShadowDialog.getLatestDialog().dismiss();
    }

    /**
     * The first report creates one entry under data/report, keyed by a name the server chose,
     * holding the station's id, its name and count 1. The second report raises that entry's count
     * to 2 instead of adding an entry, so the key is read from the first.
     */
    @Test
    public void reportsOfAStationAreCounted() throws Exception {
        TabHostActivity activity = startApp();
        report(activity);
        waitFor(10, () -> ((JSONObject) server.db("data/report")).length() == 1);
        JSONObject reports = (JSONObject) server.db("data/report");
        String key = reports.keys().next();
        assertEquals("tw001", reports.getJSONObject(key).getString("radioId"));
        assertEquals("測試新聞台", reports.getJSONObject(key).getString("radioName"));
        assertEquals(1, reports.getJSONObject(key).getInt("count"));
        report(activity);
        waitFor(10, () -> ((JSONObject) server.db("data/report/" + key)).optInt("count") == 2);
        assertEquals(1, ((JSONObject) server.db("data/report")).length());
    }
}
