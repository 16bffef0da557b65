// Stand-in for the Google Mobile Ads SDK (an ad service): serves no ad and asks no server.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
