/*
 * Wraps one InterstitialAd. setAdListener loads the first ad and loads another after each close.
 * display() shows an ad only when one is already loaded and otherwise does nothing.
 */
package com.nordedex.tw.radio.utils;

import android.app.Activity;

import com.nordedex.tw.radio.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The full-screen ad shown every DISPLAY_AD_THR station taps; the taps are counted in the AD_INFO
 * preferences under TOUCH_AD_COUNT by the lists.
 */
public class InterstitialAdUtils {
    public static final String AD_INFO = "ad_info";
    public static final String TOUCH_AD_COUNT = "touch_ad_count";
    public static final int TOUCH_AD_COUNT_DEFAULT_VALUE = 1;
    public static final int DISPLAY_AD_THR = 8;

    private final InterstitialAd interstitialAd;

    public InterstitialAdUtils(Activity activity) {
        interstitialAd = new InterstitialAd(activity);
        // The ad unit id comes from string resources.
        interstitialAd.setAdUnitId(activity.getString(R.string.interstitial_ad_id));
    }

    public void setAdListener() {
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // A shown interstitial cannot be shown again, so reloading on close keeps an ad
                // ready for the next display().
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void display() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
}
