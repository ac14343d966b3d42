/*
 * Subclasses the Mobile Ads AdListener with empty callbacks, so load, failure, open, close and
 * leave-application events trigger no action; it keeps the constructor's context.
 */
package com.nordavo.anatomy.video;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

public class MyAdListene extends AdListener {
	
	private Context mContext;
	public MyAdListene(Context mContext){
		this.mContext = mContext;
	}

	@Override
	public void onAdLoaded() {

	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		switch (errorCode) {
		default:
			break;
		}
	}

	@Override
	public void onAdOpened() {
	}

	@Override
	public void onAdClosed() {
	}

	@Override
	public void onAdLeftApplication() {
	}
}
