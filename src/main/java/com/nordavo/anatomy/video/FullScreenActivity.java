package com.nordavo.anatomy.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.nordavo.anatomy.video.playvideo.Constants;
import com.nordavo.anatomy.video.playvideo.PlayYoutubeServiceControl;

/**
 * Shows the shared player view full screen by moving the same view object, not a copy, into this
 * layout.
 */
public class FullScreenActivity extends Activity{

	private FrameLayout playVideo;
	private LinearLayout parentView;
	private ViewGroup playVideoContainer;
	private ViewGroup.LayoutParams playVideoParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_full_screen);
		LinearLayout fullscreenLayout = (LinearLayout)findViewById(R.id.layout_fullscreen);

		WindowManager.LayoutParams params =
				new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		// A View can have only one parent, so it must be detached before addView or addView throws
		// IllegalStateException.
		playVideo = (FrameLayout) PlayYoutubeServiceControl.getFm_play_video();

		// Move the shared player view out of its current parent into the fullscreen layout
		playVideoContainer = (ViewGroup)playVideo.getParent();
		playVideoParams = playVideo.getLayoutParams();
		playVideoContainer.removeView(playVideo);

		fullscreenLayout.addView(playVideo,params);
	}

	/**
	 * Puts the player view back where it came from and asks the service to show its popup again.
	 */
	@Override
	public void onBackPressed() {
		((ViewGroup) playVideo.getParent()).removeView(playVideo);
		playVideoContainer.addView(playVideo, 0, playVideoParams);
		Intent intent = new Intent(this, PlayYoutubeServiceControl.class);
		intent.setAction(Constants.ACTION.INIT_ACTION);
		startService(intent);
		finish();
	}
}
