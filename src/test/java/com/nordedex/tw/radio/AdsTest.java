/*
 * Robolectric tests, built on AppTest helpers, for the ad banner container and the station-tap
 * counter. The CountingInterstitial shadow replaces InterstitialAd.isLoaded, so every call is
 * counted and no ad is ever ready. Because of that, the tests can see when the app tries to show
 * an interstitial without one appearing. tapWithCount seeds TOUCH_AD_COUNT, taps the first station
 * and waits for the count to rise by one, so each check starts from a known count.
 */
package com.nordedex.tw.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nordedex.tw.radio.activity.TabHostActivity;
import com.nordedex.tw.radio.db.RadioDataDB;
import com.nordedex.tw.radio.utils.InterstitialAdUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdsTest.CountingInterstitial.class)
public class AdsTest extends AppTest {

    /** Counts how often the app asks whether an interstitial is ready to show. */
    @Implements(InterstitialAd.class)
    public static class CountingInterstitial {
        /**
         * Static and shared across tests, so the test that reads it sets it to 0 first.
         */
        static int asked;

        @Implementation
        protected boolean isLoaded() {
            asked++;
            return false;
        }
    }

    @Test
    public void bannerStaysHiddenAndIsRebuiltOnRotation() {
        TabHostActivity activity = startApp();
        ViewGroup ads = activity.findViewById(R.id.ad_container);
        // The container is expected hidden both before and after the rotation.
        assertEquals(View.GONE, ads.getVisibility());
        View banner = ads.getChildAt(0);
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        activity.onConfigurationChanged(landscape);
        assertEquals(View.GONE, ads.getVisibility());
        assertTrue(ads.getChildAt(0) instanceof AdView);
        // A different AdView object after onConfigurationChanged shows that the banner was rebuilt
        // rather than kept.
        assertFalse(ads.getChildAt(0) == banner);
    }

    @Test
    public void noBannerForTheAdFreeRadioVersionAfterRotationEither() {
        Intent intent = load();
        RadioDataDB db = new RadioDataDB(context);
        db.insertOrUpdate("0", 125, db.getRadioJsonString("0"));
        TabHostActivity activity = openTabHost(intent);
        ViewGroup ads = activity.findViewById(R.id.ad_container);
        View banner = ads.getChildAt(0);
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        activity.onConfigurationChanged(landscape);
        // Here rotation must leave the very same child view in place.
        assertSame(banner, ads.getChildAt(0));
    }

    private void tapWithCount(TabHostActivity activity, SharedPreferences sp, int count) {
        sp.edit().putInt(InterstitialAdUtils.TOUCH_AD_COUNT, count).commit();
        // Clears the last dialog, so a later assertNull sees only what this tap opened.
        ShadowDialog.reset();
        tapStation(activity, 0, 0);
        waitFor(5, () -> sp.getInt(InterstitialAdUtils.TOUCH_AD_COUNT, 0) == count + 1);
    }

    @Test
    public void stationTapsAreCountedForTheInterstitialAndTheRatingPrompt() {
        TabHostActivity activity = startApp();
        SharedPreferences sp = context.getSharedPreferences(InterstitialAdUtils.AD_INFO, Context.MODE_PRIVATE);
        int threshold = InterstitialAdUtils.DISPLAY_AD_THR;
        CountingInterstitial.asked = 0;

        // Seeded at 9 (threshold + 1): the tap neither asks for an interstitial nor opens a
        // dialog.
        tapWithCount(activity, sp, threshold + 1);
        assertEquals(0, CountingInterstitial.asked);
        assertNull(ShadowDialog.getLatestDialog());

        // Seeded at 16 (threshold × 2): the tap asks isLoaded exactly once.
        tapWithCount(activity, sp, threshold * 2);
        assertEquals(1, CountingInterstitial.asked);

        // Seeded at 30 (threshold + 22): the tap opens the rating dialog, whose OK button opens
        // the app's Play Store page.
        tapWithCount(activity, sp, threshold + 22);
        waitFor(5, () -> dialogTexts().contains(context.getString(R.string.dialog_five_star_description)));
        clickButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(), context.getString(R.string.dialog_five_star_ok));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.nordedex.tw.radio", store.getDataString());

        // Seeded at 60, twice the rating count: no dialog appears.
        tapWithCount(activity, sp, (threshold + 22) * 2);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
