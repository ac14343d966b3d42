/*
 * Stand-in for the Google Mobile Ads NativeExpressAdView; the ad service is not rebuilt here. It
 * is a plain blank view whose loadAd reports a loaded ad to its listener.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class NativeExpressAdView extends View {
    private AdListener adListener;

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        if (adListener != null)
            adListener.onAdLoaded();
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }
}
