// Stand-in for the ad service's full-screen ad: it never loads, never shows and calls no listener.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    /**
     * Always false in this stub, unlike a loaded real ad.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
