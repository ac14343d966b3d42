/*
 * Stand-in for Google Play billing, which is not rebuilt here. It always answers unpaid: no item
 * is owned and no purchase completes. Only code among the tests may set paid.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;

public class PlayBilling {
    private static boolean paid = false;

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(String sku, boolean purchased);
    }

    public PlayBilling(Context context) {
    }

    public boolean isOwned(String sku) {
        return paid;
    }

    public void purchase(Activity activity, String sku, OnPurchaseFinishedListener listener) {
        listener.onPurchaseFinished(sku, paid);
    }
}
