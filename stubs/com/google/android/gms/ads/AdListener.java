/*
 * Stand-in for Google Mobile Ads' AdListener, an ad service that is not rebuilt here. As no ad
 * shows, nothing calls it.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
