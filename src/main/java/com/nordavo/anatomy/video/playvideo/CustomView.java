/*
 * Layout that turns back-key events into a BACK_ACTION request to PlayYoutubeServiceControl
 * instead of passing them on; every other key goes to LinearLayout as usual.
 */
package com.nordavo.anatomy.video.playvideo;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;

public class CustomView extends LinearLayout {
	/**
	 * Held weakly so the view does not keep its context alive. If the context is gone, the back
	 * key is still consumed but no intent is sent.
	 */
	private WeakReference<Context> mContext;
	public CustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = new WeakReference<>(context);
	}
	
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	boolean isBack = false;
    	// Both the press and the release of one back tap are consumed; only the release sends the
    	// intent.
    	if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
    	    Log.d("dev.user", "back button pressed");
    	    if(event.getAction() == KeyEvent.ACTION_UP && mContext != null && mContext.get() != null){
            	Intent i = new Intent(mContext.get(), PlayYoutubeServiceControl.class);
            	i.setAction(Constants.ACTION.BACK_ACTION);
            	mContext.get().startService(i);
    	    }
    	    isBack = true;
    	}else{
    		isBack = super.dispatchKeyEvent(event);
    	}
        return isBack;
    }

}
