/*
 * The popup player's controls, laid over the bottom of the video container: previous, rewind,
 * play/pause, fast-forward, next and one full button, and a seek bar with times. show() makes
 * them visible for a few seconds. The full button asks the service for the related list while
 * the popup is small and for the full screen once it has grown; the seek bar shows only then.
 */
package com.nordavo.anatomy.video.playvideo;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nordavo.anatomy.video.R;

import java.util.Locale;

public class VideoControllerView extends FrameLayout {
    /**
     * The controls hide this many milliseconds after the last show(): 3 seconds.
     */
    private static final int sDefaultTimeout = 3000;
    /**
     * Message codes for mHandler: FADE_OUT hides the controls, and SHOW_PROGRESS refreshes the
     * seek bar and times.
     */
    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;

    /**
     * The calls the controls make on the player. Times are in milliseconds.
     */
    public interface MediaPlayerControl {
        void start();
        void pause();
        int getDuration();
        int getCurrentPosition();
        void seekTo(int pos);
        boolean isPlaying();
        int getBufferPercentage();
        boolean canPause();
        boolean canSeekBackward();
        boolean canSeekForward();
        boolean isFullScreen();
        void toggleFullScreen();
    }

    private MediaPlayerControl mPlayer;
    private boolean mDragging;
    private final ImageButton mPauseButton, mRewButton, mFfwdButton, mPrevButton, mNextButton, mFullButton;
    private final SeekBar mProgress;
    private final TextView mEndTime, mCurrentTime;
    private final View mSeekbarBar;

    /**
     * Runs on the main looper. Each SHOW_PROGRESS tick reschedules itself for the next whole
     * second of playback. For example, at position 4300 the delay is 1000 - 300 = 700 ms, so the
     * times update at 5000. Ticks stop while dragging, while hidden or while paused.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == FADE_OUT) {
                hide();
            } else if (msg.what == SHOW_PROGRESS) {
                int pos = setProgress();
                // mPlayer is read here without a check. SHOW_PROGRESS is only sent by show(),
                // which returns early until a player is set.
                if (!mDragging && getVisibility() == VISIBLE && mPlayer.isPlaying())
                    sendEmptyMessageDelayed(SHOW_PROGRESS, 1000 - (pos % 1000));
            }
        }
    };

    /** With useFastForward false the rewind and fast-forward buttons are left out. */
    public VideoControllerView(Context context, boolean useFastForward) {
        super(context);
        // The layout is inflated straight into this FrameLayout, so the lookups below find its
        // buttons.
        LayoutInflater.from(context).inflate(R.layout.media_controller, this, true);
        mPauseButton = (ImageButton) findViewById(R.id.pause);
        mRewButton = (ImageButton) findViewById(R.id.rew);
        mFfwdButton = (ImageButton) findViewById(R.id.ffwd);
        mPrevButton = (ImageButton) findViewById(R.id.prev);
        mNextButton = (ImageButton) findViewById(R.id.next);
        mFullButton = (ImageButton) findViewById(R.id.full);
        mProgress = (SeekBar) findViewById(R.id.mediacontroller_progress);
        mEndTime = (TextView) findViewById(R.id.time);
        mCurrentTime = (TextView) findViewById(R.id.time_current);
        mSeekbarBar = findViewById(R.id.seekbar_bar);

        mRewButton.setVisibility(useFastForward ? VISIBLE : GONE);
        mFfwdButton.setVisibility(useFastForward ? VISIBLE : GONE);
        // Previous and next stay hidden until setPrevNextListeners gives them listeners.
        mPrevButton.setVisibility(GONE);
        mNextButton.setVisibility(GONE);
        // The bar counts in thousandths of the duration, not milliseconds.
        mProgress.setMax(1000);

        mPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer.isPlaying())
                    mPlayer.pause();
                else
                    mPlayer.start();
                // show() redraws the play/pause icon for the new state and restarts the hide
                // timer.
                show();
            }
        });
        mRewButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rewind steps back 5 seconds and fast-forward steps ahead 15 seconds. The raw sum
                // goes to seekTo, with no limit applied here.
                mPlayer.seekTo(mPlayer.getCurrentPosition() - 5000);
                show();
            }
        });
        mFfwdButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPlayer.seekTo(mPlayer.getCurrentPosition() + 15000);
                show();
            }
        });
        mFullButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), PlayYoutubeServiceControl.class);
                // A grown popup asks the service for full screen; a small one asks for the related
                // list.
                intent.setAction(isGrown() ? Constants.ACTION.FULL_ACTION : Constants.ACTION.FULL_LIST_ACTION);
                getContext().startService(intent);
            }
        });
        mProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // Stopping both messages keeps the controls from hiding and the ticks from moving
                // the thumb under the user's finger.
                mDragging = true;
                mHandler.removeMessages(FADE_OUT);
                mHandler.removeMessages(SHOW_PROGRESS);
            }

            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser && mPlayer != null) {
                    // Maps the per-mille position to milliseconds in long arithmetic. For example,
                    // a 3,600,000 ms video at progress 250 gives 900,000. Multiplying first in int
                    // would overflow for any duration over about 2,147,483 ms.
                    int newPosition = (int) ((long) mPlayer.getDuration() * progress / 1000L);
                    mPlayer.seekTo(newPosition);
                    mCurrentTime.setText(stringForTime(newPosition));
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // show() restarts the ticks and the 3-second hide timer that were stopped at the
                // touch.
                mDragging = false;
                show();
            }
        });
        // The controls start hidden until the first show().
        setVisibility(GONE);
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        mPlayer = player;
    }

    /** Moves the controls into the given container, over its bottom edge. */
    public void setAnchorView(ViewGroup view) {
        // A view can have only one parent, so it is detached from the previous container before
        // being added to the new one.
        if (getParent() != null)
            ((ViewGroup) getParent()).removeView(this);
        view.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /** Shows the controls for a few seconds; nothing happens before a player is set. */
    public void show() {
        if (mPlayer == null)
            return;
        // The button states are re-read from the player on each show, because they can change
        // between shows.
        mPauseButton.setEnabled(mPlayer.canPause());
        mRewButton.setEnabled(mPlayer.canSeekBackward());
        mFfwdButton.setEnabled(mPlayer.canSeekForward());
        mPauseButton.setImageResource(mPlayer.isPlaying() ? android.R.drawable.ic_media_pause
                : android.R.drawable.ic_media_play);
        update_image_Full();
        showSeekbar();
        setProgress();
        setVisibility(VISIBLE);
        // Removing before sending leaves only one tick chain and one pending hide, so repeated
        // shows neither stack ticks nor cut the timeout short.
        mHandler.removeMessages(SHOW_PROGRESS);
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
        mHandler.removeMessages(FADE_OUT);
        mHandler.sendEmptyMessageDelayed(FADE_OUT, sDefaultTimeout);
    }

    /**
     * Reached only through FADE_OUT. It also stops the ticks, so a hidden controller does no
     * periodic work.
     */
    private void hide() {
        setVisibility(GONE);
        mHandler.removeMessages(SHOW_PROGRESS);
    }

    /**
     * The next listener comes first, then prev. Both buttons become visible here.
     */
    public void setPrevNextListeners(OnClickListener next, OnClickListener prev) {
        mNextButton.setOnClickListener(next);
        mNextButton.setVisibility(VISIBLE);
        mPrevButton.setOnClickListener(prev);
        mPrevButton.setVisibility(VISIBLE);
    }

    /** The full button shows a list while the popup is small and a full-screen frame once grown. */
    public void update_image_Full() {
        mFullButton.setImageResource(isGrown() ? android.R.drawable.ic_menu_crop
                : android.R.drawable.ic_menu_agenda);
    }

    /** The seek bar and times show only while the popup is grown. */
    public void showSeekbar() {
        mSeekbarBar.setVisibility(isGrown() ? VISIBLE : GONE);
    }

    /**
     * The full button's icon and action and the seek bar's visibility all follow the check flag
     * read through a new PlayYoutubeServiceControl.FillVideo.
     */
    private boolean isGrown() {
        return new PlayYoutubeServiceControl.FillVideo().getCheck();
    }

    private int setProgress() {
        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        // With no known duration (0 or less), the thumb keeps its place and nothing is divided by
        // zero. For example, 45,000 of 180,000 ms gives 250.
        if (duration > 0)
            mProgress.setProgress((int) (1000L * position / duration));
        // The buffer percentage (0 to 100) is scaled by 10 to the bar's 0 to 1000 range.
        mProgress.setSecondaryProgress(mPlayer.getBufferPercentage() * 10);
        mEndTime.setText(stringForTime(duration));
        mCurrentTime.setText(stringForTime(position));
        // The position is returned so the tick can align its next run to a whole second.
        return position;
    }

    /**
     * Truncates to whole seconds. For example, 3,725,000 ms gives "1:02:05" and 65,000 ms gives
     * "01:05". Locale.US keeps the digits ASCII.
     */
    private static String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;
        int hours = totalSeconds / 3600;
        if (hours > 0)
            return String.format(Locale.US, "%d:%02d:%02d", hours, (totalSeconds / 60) % 60, totalSeconds % 60);
        return String.format(Locale.US, "%02d:%02d", (totalSeconds / 60) % 60, totalSeconds % 60);
    }
}
