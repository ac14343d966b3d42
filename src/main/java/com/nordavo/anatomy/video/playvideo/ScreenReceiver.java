/*
 * Pauses the video when the screen goes off or a call is answered, by sending the playback
 * service its ACTION_PAUSE. Screen on and user present change nothing.
 */
package com.nordavo.anatomy.video.playvideo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ScreenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_OFF.equals(action) || Intent.ACTION_ANSWER.equals(action)) {
            Intent pause = new Intent(context, PlayYoutubeServiceControl.class);
            pause.setAction(PlayYoutubeServiceControl.ACTION_PAUSE);
            context.startService(pause);
        }
    }
}
