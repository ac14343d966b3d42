/*
 * Checks the floating player service end to end, from a row tap to playback, resizing, full screen
 * and shutdown. The popup view, its controller and the MediaPlayer are private to the service, so
 * they are read by reflection. The player is Robolectric's shadow, primed with a length and a
 * preparation delay for each video, so advancing the clock drives loading, playback and
 * completion. Because deliver asserts each intent's action, the steps in a test must follow the
 * order in which the app sends them.
 */
package com.nordavo.anatomy.video;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.nordavo.anatomy.video.database.DataManager;
import com.nordavo.anatomy.video.playvideo.Constants;
import com.nordavo.anatomy.video.playvideo.PlayYoutubeServiceControl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A tapped row plays in the floating player; the test hands the service each intent the app sends it. */
public class PlayerTest extends AppTest {
    /**
     * Every video lasts 60 s and becomes prepared 200 ms after preparation starts;
     * idleFor(PREPARATION) is how a test waits for a video to start, and idleFor(DURATION) is how
     * it waits for one to end.
     */
    private static final int DURATION = 60000;
    private static final int PREPARATION = 200;

    private ServiceController<PlayYoutubeServiceControl> service;
    /**
     * Raised before every startCommand, so each start gets a new id, as Android gives.
     */
    private int startId;

    @Before
    public void tellTheMediaPlayerAboutTheVideos() {
        DataManager data = new DataManager(activity);
        // Ids 1 to 8 cover the videos the tests reach; each database URL gets a MediaInfo so the
        // shadow player knows how long that video takes to prepare and to play.
        for (int id = 1; id <= 8; id++)
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(data.getVideoById(activity, id).getUrl_video())),
                    new ShadowMediaPlayer.MediaInfo(DURATION, PREPARATION));
        // These fields are static, so they keep their value from the previous test; building a new
        // service does not reset them.
        ReflectionHelpers.setStaticField(PlayYoutubeServiceControl.class, "checkFull", false);
        ReflectionHelpers.setStaticField(PlayYoutubeServiceControl.class, "loaded", false);
    }

    @After
    public void stopPlayer() {
        // Tests that never start the player leave service null, and a test that already destroyed
        // the service leaves popupView null, so a second destroy is skipped.
        if (service != null && ReflectionHelpers.getStaticField(PlayYoutubeServiceControl.class, "popupView") != null)
            service.destroy();
    }

    /** Opens Anatomy, taps a video and starts the service with the intent the row sent. */
    private void play(String title) {
        tapDrawerRow(ANATOMY_ROW);
        ListView all = tab(0);
        tapRow(all, rowOf(all, title));
        // The row tap queued the start intent; the controller builds the service with it, and
        // create runs before the first startCommand.
        service = Robolectric.buildService(PlayYoutubeServiceControl.class, nextServiceIntent()).create();
        service.startCommand(0, ++startId);
        idleFor(PREPARATION);
    }

    private static Intent nextServiceIntent() {
        // Each call takes the next queued start intent off the application's list, so each intent
        // can be read only once.
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    /** Delivers the next intent the app sent to the service, as Android does. */
    private void deliver(String action) {
        Intent intent = nextServiceIntent();
        assertEquals(action, intent.getAction());
        // withIntent swaps the controller's intent so startCommand sees this action rather than
        // the first one.
        service.withIntent(intent).startCommand(0, ++startId);
        idle();
    }

    private static View popup() {
        return ReflectionHelpers.getStaticField(PlayYoutubeServiceControl.class, "popupView");
    }

    private static View controls() {
        return ReflectionHelpers.getStaticField(PlayYoutubeServiceControl.class, "controller");
    }

    private MediaPlayer mediaPlayer() {
        return ReflectionHelpers.getField(service.get(), "player");
    }

    /**
     * The data source set last on the service's player, which is what is now playing or loading.
     */
    private DataSource playing() {
        return shadowOf(mediaPlayer()).getDataSource();
    }

    private DataSource url(String name) {
        return DataSource.toDataSource(activity, Uri.parse("https://videos.example.org/" + name + ".mp4"));
    }

    /**
     * Down time and event time are the same instant and x is fixed at 50; only y varies, so
     * ACTION_DOWN at 400 then ACTION_MOVE at 300 is a 100 px drag upward.
     */
    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 50, y, 0));
        idle();
    }

    /**
     * The full button only sends FULL_LIST_ACTION; the popup grows once that intent is delivered.
     */
    private void grow() {
        controls().findViewById(R.id.full).performClick();
        deliver(Constants.ACTION.FULL_LIST_ACTION);
    }

    /**
     * A grown popup is told apart from a small one by whether the related-video list layout is
     * visible.
     */
    private boolean grown() {
        return popup().findViewById(R.id.ln_list_video).getVisibility() == View.VISIBLE;
    }

    @Test
    public void tappedRowPlaysInThePopupWithItsNotification() {
        tapDrawerRow(ANATOMY_ROW);
        ListView all = tab(0);
        tapRow(all, rowOf(all, "Knee Joint"));
        // The tapped title also shows first in the third tab before the player starts.
        assertEquals("Knee Joint", titleAt(tab(2), 0));
        service = Robolectric.buildService(PlayYoutubeServiceControl.class, nextServiceIntent()).create();
        service.startCommand(0, ++startId);
        assertTrue(popup().isAttachedToWindow());
        // The loading overlay stays until the 200 ms preparation has passed.
        assertEquals(View.VISIBLE, popup().findViewById(R.id.rltLoading).getVisibility());

        idleFor(PREPARATION);
        assertEquals(View.GONE, popup().findViewById(R.id.rltLoading).getVisibility());
        assertTrue(service.get().isPlaying());
        assertEquals(url("knee-joint"), playing());
        // The foreground notification's remote view is inflated so its title and exit button can
        // be read.
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        View content = notification.contentView.apply(activity, null);
        assertEquals("Knee Joint", ((TextView) content.findViewById(R.id.txt_title_notifi)).getText().toString());
        assertNotNull(content.findViewById(R.id.img_exit_notifi_right));
    }

    @Test
    public void controlsPauseSeekAndWalkTheRelatedList() {
        play("Heart Chambers and Valves");
        View popup = popup();
        // Down and up at the same y count as a tap, which brings up the controls.
        touch(popup, MotionEvent.ACTION_DOWN, 400);
        touch(popup, MotionEvent.ACTION_UP, 400);
        assertEquals(View.VISIBLE, controls().getVisibility());
        // A tap, with no drag to the top, leaves the player open.
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        // The seek bar shows only in the grown popup.
        assertEquals(View.GONE, controls().findViewById(R.id.seekbar_bar).getVisibility());

        controls().findViewById(R.id.pause).performClick();
        assertFalse(service.get().isPlaying());
        controls().findViewById(R.id.pause).performClick();
        assertTrue(service.get().isPlaying());
        int before = service.get().getCurrentPosition();
        controls().findViewById(R.id.ffwd).performClick();
        idle();
        // Fast-forward lands at least 15000 ms past the position read just before.
        assertTrue(service.get().getCurrentPosition() >= before + 15000);

        // A thumbnail that fails to load leaves the notification without its picture.
        new DataManager(activity).getWritableDatabase().execSQL("UPDATE videos SET url_thumb = ? WHERE id = ?",
                new Object[] {"assets://thumbs/missing.png", 4});
        grow();
        // The related list: the video itself, then its related videos 3 and 4.
        View next = controls().findViewById(R.id.next), prev = controls().findViewById(R.id.prev);
        // The related list is heart-chambers, hand-bones, brachial-plexus, and the walk wraps:
        // prev from index 0 goes to index 2, next from 2 returns to 0, and next again goes to 1.
        prev.performClick();
        assertEquals(url("brachial-plexus"), playing());
        next.performClick();
        assertEquals(url("heart-chambers"), playing());
        next.performClick();
        // This wait lets hand-bones prepare and start, so the following 60 s wait reaches its
        // completion, which moves on to index 2, brachial-plexus.
        idleFor(PREPARATION);
        assertEquals(url("hand-bones"), playing());
        // At its end a video hands on to the next one.
        idleFor(DURATION);
        assertEquals(url("brachial-plexus"), playing());
    }

    @Test
    public void fullButtonGrowsThePopupWithTheRelatedListAndBackOrHomeShrinksIt() {
        play("Heart Chambers and Valves");
        grow();
        assertTrue(grown());
        assertEquals(View.VISIBLE, controls().findViewById(R.id.seekbar_bar).getVisibility());
        ListView related = (ListView) popup().findViewById(R.id.lv_video);
        // Three rows, the video and its two related videos, with Brachial Plexus at position 2.
        assertEquals(3, related.getAdapter().getCount());
        assertEquals("Brachial Plexus", ((TextView) related.getAdapter().getView(2, null, related)
                .findViewById(R.id.txtTitlePopular)).getText().toString());
        // Clicking position 2 plays that row; the preparation wait lets it start.
        related.performItemClick(null, 2, 2);
        idleFor(PREPARATION);
        assertEquals(url("brachial-plexus"), playing());

        // Back on the popup sends BACK_ACTION, and the popup shrinks only once that intent is
        // delivered.
        popup().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        deliver(Constants.ACTION.BACK_ACTION);
        assertFalse(grown());
        assertEquals(View.GONE, controls().findViewById(R.id.seekbar_bar).getVisibility());

        grow();
        assertTrue(grown());
        // The home key arrives as a close-system-dialogs broadcast with reason homekey; it shrinks
        // the popup without any service intent.
        activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle();
        assertFalse(grown());
    }

    @Test
    public void fullScreenTakesTheVideoAndBackReturnsItToThePopup() {
        play("Heart Chambers and Valves");
        grow();
        // The surface container and its parent are kept so the test can follow where the view
        // moves and where it returns.
        View video = popup().findViewById(R.id.videoSurfaceContainer);
        ViewGroup container = (ViewGroup) video.getParent();
        controls().findViewById(R.id.full).performClick();
        // FULL_ACTION takes the popup off the window and starts FullScreenActivity, whose intent
        // is read next.
        deliver(Constants.ACTION.FULL_ACTION);
        assertFalse(popup().isAttachedToWindow());

        Intent full = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FullScreenActivity fullScreen = Robolectric.buildActivity(FullScreenActivity.class, full).setup().get();
        // The same view object now sits in the full-screen layout.
        assertEquals(fullScreen.findViewById(R.id.layout_fullscreen), video.getParent());

        fullScreen.onBackPressed();
        // Back returns the view to its old container at index 0 and sends INIT_ACTION, which
        // brings the popup back while playback continues.
        assertEquals(container, video.getParent());
        assertEquals(0, container.indexOfChild(video));
        deliver(Constants.ACTION.INIT_ACTION);
        assertTrue(popup().isAttachedToWindow());
        assertTrue(service.get().isPlaying());
    }

    @Test
    public void notificationCloseAndDragToTheTopStopThePlayerAndScreenOffPauses() {
        play("Heart Chambers and Valves");
        // Screen off makes the app send ACTION_PAUSE to the service; playback stops once that
        // intent is delivered.
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        deliver(PlayYoutubeServiceControl.ACTION_PAUSE);
        assertFalse(service.get().isPlaying());

        View popup = popup();
        touch(popup, MotionEvent.ACTION_DOWN, 400);
        touch(popup, MotionEvent.ACTION_MOVE, 300);
        touch(popup, MotionEvent.ACTION_UP, 300);
        // A 100 px drag upward followed by release makes the service stop itself.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        notification.contentView.apply(activity, null).findViewById(R.id.img_exit_notifi_right).performClick();
        idle();
        deliver(Constants.ACTION.STOPFOREGROUND_ACTION);
        // The delete strip is read before destroy, which clears the static popupView, so both
        // views can still be checked as detached afterwards.
        View strip = ReflectionHelpers.getField(service.get(), "delete_popup");
        service.destroy();
        assertFalse(popup.isAttachedToWindow());
        assertFalse(strip.isAttachedToWindow());
        assertNull(popup());
    }

    @Test
    public void closingInFullScreenReleasesThePlayerAndBackStillLeavesFullScreen() {
        play("Heart Chambers and Valves");
        grow();
        controls().findViewById(R.id.full).performClick();
        deliver(Constants.ACTION.FULL_ACTION);
        FullScreenActivity fullScreen = Robolectric.buildActivity(FullScreenActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        MediaPlayer player = mediaPlayer();
        // Destroying the service while full screen is open releases the player, so its shadow
        // reaches END.
        service.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        // Back in full screen still sends a start intent; the service is built again from it, and
        // the activity finishes.
        fullScreen.onBackPressed();
        service = Robolectric.buildService(PlayYoutubeServiceControl.class, nextServiceIntent()).create();
        service.startCommand(0, ++startId);
        assertTrue(fullScreen.isFinishing());
    }
}
