// Stand-in for the Google Mobile Ads SDK (an ad service): serves no ad and asks no server.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
