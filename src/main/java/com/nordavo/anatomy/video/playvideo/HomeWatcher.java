/*
 * Reports the home key and the recent-apps key to an OnHomePressedListener. The system announces
 * both with ACTION_CLOSE_SYSTEM_DIALOGS and a "reason" extra; the receiver is registered only
 * between startWatch and stopWatch.
 */
package com.nordavo.anatomy.video.playvideo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class HomeWatcher {
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

    private final Context mContext;
    private OnHomePressedListener mListener;

    /**
     * Receives each close-system-dialogs broadcast while registered and uses its reason extra to
     * pick the callback.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            // With no listener set, the broadcast is dropped, although the receiver stays
            // registered.
            if (mListener == null)
                return;
            // The reason "homekey" goes to onHomePressed and "recentapps" to onHomeLongPressed.
            // Any other reason, or none, calls nothing.
            if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                mListener.onHomePressed();
            } else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
                mListener.onHomeLongPressed();
            }
        }
    };

    public HomeWatcher(Context context) {
        mContext = context;
    }

    /**
     * The receiver reads the listener at each broadcast, so it can be swapped or cleared while
     * watching.
     */
    public void setOnHomePressedListener(OnHomePressedListener listener) {
        mListener = listener;
    }

    /**
     * Registers on the context given to the constructor. Call stopWatch once for each startWatch,
     * because unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    public void startWatch() {
        mContext.registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    public void stopWatch() {
        mContext.unregisterReceiver(mReceiver);
    }
}
