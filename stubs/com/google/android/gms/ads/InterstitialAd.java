// Stand-in for AdMob's InterstitialAd: a load completes at once, and show() reports the ad opened
// and closed at once, as no ad is ever fetched.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
        if (listener != null) listener.onAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        AdListener current = listener;
        loaded = false;
        if (current != null) {
            current.onAdOpened();
            current.onAdClosed();
        }
    }

    public String getMediationAdapterClassName() {
        return null;
    }
}
