/*
 * Checks LoadingActivity's start-up against the stub server: the first start stores both lists, a
 * later start with the same server version fetches no list, and leaving early opens nothing. It
 * also checks the dialog shown when offline. The results are read from RadioDataDB,
 * RadioForSearchDB, the server's request log and the activity the loading screen starts.
 */
package com.nordedex.tw.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nordedex.tw.radio.activity.LoadingActivity;
import com.nordedex.tw.radio.activity.TabHostActivity;
import com.nordedex.tw.radio.db.RadioDataDB;
import com.nordedex.tw.radio.db.RadioForSearchDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest extends AppTest {

    /**
     * The first start stores list "0" at version 3 and list "1" at version 2. The search database
     * maps tw001 to the stub host's MP3 stream and mu002 to an HLS stream.
     */
    @Test
    public void firstStartStoresBothListsAndOpensTabHost() {
        Intent next = load();
        assertEquals(TabHostActivity.class.getName(), next.getComponent().getClassName());
        RadioDataDB radioDataDB = new RadioDataDB(context);
        assertEquals(3, radioDataDB.getRadioVersion("0"));
        assertEquals(2, radioDataDB.getRadioVersion("1"));
        assertTrue(radioDataDB.getRadioJsonString("0").contains("測試新聞台"));
        radioDataDB.close();
        RadioForSearchDB searchDB = new RadioForSearchDB(context);
        assertEquals("http://" + server.host() + "/stream/live.mp3", searchDB.getRadioUrlFromId("tw001"));
        assertTrue(searchDB.getRadioUrlFromId("mu002").endsWith("/stream/hls/live.m3u8"));
        searchDB.close();
    }

    /**
     * A list stored under the text code "tw", not a number, is read back with the same version 7
     * and the same JSON.
     */
    @Test
    public void listKeptUnderATextCountryCodeIsFoundAgain() {
        RadioDataDB radioDataDB = new RadioDataDB(context);
        radioDataDB.insertOrUpdate("tw", 7, "{}");
        assertEquals(7, radioDataDB.getRadioVersion("tw"));
        assertEquals("{}", radioDataDB.getRadioJsonString("tw"));
        radioDataDB.close();
    }

    /**
     * The activity is finished right after create, and 2 s of real time pass before the looper
     * runs, so that any loading work started has had time to answer; no next activity may have
     * been started.
     */
    @Test
    public void loadingScreenLeftBeforeTheListsArriveOpensNothing() throws Exception {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).create().get();
        loading.finish();
        Thread.sleep(2000);
        waitFor(1, () -> true);
        assertNull(shadowOf(loading).getNextStartedActivity());
    }

    /**
     * The request log is cleared between the two loads. The second load asks only for the version,
     * and no request ending in _list is made, since the stored versions already match.
     */
    @Test
    public void laterStartWithSameServerVersionDownloadsNoList() {
        load();
        server.requests.clear();
        load();
        assertTrue(server.requests.toString(), server.requests.contains("/api/get_tw_radio_version"));
        assertTrue(server.requests.toString(), server.requests.stream().noneMatch(r -> r.endsWith("_list")));
    }

    /**
     * With the active network reported as disconnected Wi-Fi, the first start shows the network
     * dialog and sends no request at all to the stub server.
     */
    @Test
    public void firstStartOfflineShowsTheNetworkDialog() {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        Robolectric.buildActivity(LoadingActivity.class).setup();
        waitFor(5, () -> dialogTexts().contains(context.getString(R.string.network_disconnect_title)));
        assertTrue(server.requests.isEmpty());
    }
}
