// Stand-in for the Google Mobile Ads SDK (ad services are not rebuilt): the listener of an ad.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
