/*
 * Plays videos in a floating overlay window that stays on screen above other apps. onCreate builds
 * the popup (video surface, loading overlay, expandable list) and a delete strip, adds both to the
 * WindowManager, and wires up a MediaPlayer, a VideoControllerView and a drag handler.
 * onStartCommand dispatches intent actions: ACTION_PLAY prepares a VideoItem asynchronously, and
 * onPrepared starts it and posts the foreground notification; other actions expand the popup into
 * a list layout, shrink it back, hand off to FullScreenActivity and restore afterwards, pause, or
 * stop the service. In the expanded layout, PopularAsynctask fills the list with the current video
 * and its related videos, and that list drives next, previous and auto-advance through startIndex.
 * Window params, the list views, the flags checkFull and loaded, and the drag position are static,
 * so the nested FillVideo helper and other components can resize the popup without a service
 * reference.
 */
package com.nordavo.anatomy.video.playvideo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nordavo.anatomy.video.FullScreenActivity;
import com.nordavo.anatomy.video.MainActivity;
import com.nordavo.anatomy.video.R;
import com.nordavo.anatomy.video.adapter.PopularAdapter;
import com.nordavo.anatomy.video.database.DataManager;
import com.nordavo.anatomy.video.model.VideoItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * service giải phẫu
 */

public class PlayYoutubeServiceControl extends Service implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, VideoControllerView.MediaPlayerControl, MediaPlayer.OnCompletionListener {

    /**
     * Fling thresholds in pixels for MyGestureDetector.onFling: horizontal travel must exceed 120
     * and horizontal speed 200 px/s, and vertical drift over 250 cancels the fling.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    private MediaPlayer player;
    /**
     * Static so FillVideo.backSize can refresh the controller's icons and seekbar without a
     * service instance.
     */
    static VideoControllerView controller;
    private SurfaceView videoSurface;
    public static View rlt_top;
    private View delete_popup;
    public static Intent fullScreenIntent;

    static PopularAdapter adapter;
    private ArrayList<VideoItem> lstVideos;
    private VideoItem curVideo;

    protected NativeExpressAdView adView;
    /**
     * Live layout params of the popup window. FULL_ACTION reads them back before removing the
     * view, and INIT_ACTION re-adds the popup with them through FillVideo.getFill.
     */
    public static WindowManager.LayoutParams params;
    /**
     * Index of the playing video in lstVideos. It is set from the "position" extra or a list tap,
     * and moved by next, previous and completion with wraparound at both ends.
     */
    private int startIndex;
    private static View popupView;
    private View.OnTouchListener gestureListener;
    private Animation swipeRight;
    private RelativeLayout rltLoading;
    /**
     * Cleared in PopularAsynctask.onPostExecute once the related list has arrived.
     */
    public static boolean isLoading = false;
    public static boolean IS_SERVICE_RUNNING = false;
    private BroadcastReceiver mScreenReceiver;
    public static final String ACTION_PLAY = "com.nordavo.anatomy.video.playvideo.action.PLAY";
    public static final String ACTION_PAUSE = "com.nordavo.anatomy.video.playvideo.action.PAUSE";
    public static final String ACTION_STOP = "com.nordavo.anatomy.video.playvideo.action.STOP";
    public static final String ACTION_SKIP = "com.nordavo.anatomy.video.playvideo.action.SKIP";
    public static final String ACTION_REWIND = "com.nordavo.anatomy.video.playvideo.action.REWIND";
    public static final String ACTION_URL = "com.nordavo.anatomy.video.playvideo.action.URL";
    private static WindowManager windowManager;
    private GestureDetector gestureDetector;
    private HomeWatcher mHomeWatcher;
    /**
     * PopularAsynctask reads curVideo and appends to adapter, so curVideo must be set and
     * FillVideo.getList must already have created the adapter; full_list_Video calls getList just
     * before this.
     */
    public void loadData() {
        new PopularAsynctask().execute();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service: binding returns no interface.
        return null;
    }
    /**
     * checkFull is true while the popup shows the expanded list layout. loaded is true once the
     * list was built for the current video, so a later FULL_LIST_ACTION re-expands without
     * reloading. Every new play resets loaded to false.
     */
    static Boolean checkFull = false;
    static Boolean loaded=false;
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A START_STICKY restart can deliver a null intent; action then stays null and the call
        // does nothing.
        String action = null;
        if (intent != null)
            action = intent.getAction();
        if (action != null && action.length() > 0) {

            if (intent.getAction().equals(ACTION_PLAY)) {
                // Defaults to 0 when the caller sends no position.
                startIndex = intent.getIntExtra("position", 0);
                // The loading overlay stays visible until onPrepared hides it.
                rltLoading.setVisibility(View.VISIBLE);
                loaded =false;
                if (player != null && player.isPlaying()) {
                    player.stop();
                }
                // The new video replaces curVideo, which PopularAsynctask later uses as the first
                // list entry and as the source of related ids.
                curVideo = (VideoItem) intent.getSerializableExtra("videoItem");

                // Any exception while parsing or preparing is swallowed, and a video without a URL
                // is not played.
                if (null != curVideo)
                    try {
                        String url = curVideo.getUrl_video();
                        if(url != null){
                            Uri uri = Uri.parse(curVideo.getUrl_video());
                            playVideo(uri);
                        }
                    } catch (Exception e) {
                    }
            }else if(intent.getAction().equals(Constants.ACTION.FULL_LIST_ACTION)) {
                // Passing loaded makes full_list_Video fetch the related list only on the first
                // expansion after each ACTION_PLAY.
                full_list_Video(loaded);
            }else if (intent.getAction().equals(Constants.ACTION.STOPFOREGROUND_ACTION)) {
                // stopSelf leads to onDestroy, which removes both overlays and releases the
                // player.
                stopSelf();
            }else if (intent.getAction().equals(Constants.ACTION.BACK_ACTION)) {
                FillVideo f =new FillVideo();
                f.backSize();
            }else if (intent.getAction().equals(Constants.ACTION.FULL_ACTION)) {
                // The current layout params of both overlays are saved into the static fields
                // before the views are removed. INIT_ACTION later re-adds them with those params;
                // reading them after removal would lose the popup's size and position.
                Context context = getApplicationContext();
                fullScreenIntent = new Intent(context,FullScreenActivity.class);
                fullScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                params = (WindowManager.LayoutParams) popupView.getLayoutParams();
                params_delete = (WindowManager.LayoutParams) delete_popup.getLayoutParams();
                windowManager.removeView(popupView);
                windowManager.removeView(delete_popup);
                context.startActivity(fullScreenIntent);
            }else if (intent.getAction().equals(Constants.ACTION.INIT_ACTION) && !ViewCompat.isAttachedToWindow(popupView)) {
                // Back from full screen: the popup returns with the params kept above. A service
                // closed in full screen starts again with its new popup already added.
                windowManager.addView(popupView, FillVideo.getFill());
                windowManager.addView(delete_popup, params_delete);
            }else if (intent.getAction().equals(ACTION_PAUSE)) {
                // Delegates to pause, which ignores player errors.
                pause();
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, which is why
        // the intent may arrive null above.
        return START_STICKY;
    }

    /**
     * Kept as fields so UpdateNotification can edit the same RemoteViews and reuse pendingIntent
     * when the track changes.
     */
    RemoteViews views;
    Notification notification;
    PendingIntent pendingIntent,pRemoveIntent;
    private void showNotification()
    {
        if(curVideo!=null) {
            // loadImageSync blocks the calling thread until the thumbnail is loaded. Here that is
            // onPrepared.
            Bitmap bm = imageLoader.loadImageSync(curVideo.getUrl_thumb());
            views = new RemoteViews(getPackageName(), R.layout.custom_notification);
            views.setImageViewBitmap(R.id.img_notifi_left, bm);
            views.setTextViewText(R.id.txt_title_notifi, curVideo.getTitle());
            Intent notificationIntent = new Intent(this, MainActivity.class);
            notificationIntent.setAction(Constants.ACTION.MAIN_ACTION);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

            // The close button sends STOPFOREGROUND_ACTION back to this service, which calls
            // stopSelf.
            Intent notificationRemove = new Intent(this, PlayYoutubeServiceControl.class);
            notificationRemove.setAction(Constants.ACTION.STOPFOREGROUND_ACTION);
            pRemoveIntent = PendingIntent.getService(this, 0, notificationRemove, 0);

            views.setOnClickPendingIntent(R.id.img_exit_notifi_right, pRemoveIntent);
            views.setOnClickPendingIntent(R.id.img_notifi_left,pendingIntent);
            views.setOnClickPendingIntent(R.id.txt_title_notifi,pendingIntent);
            Notification notification ;
            // Notification.Builder.build() only exists from API 16, so earlier devices use
            // getNotification.
            if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN)
                notification = new Notification.Builder(this).getNotification();
            else
                notification = new Notification.Builder(this).build();
            // The custom RemoteViews layout is set directly on the notification fields instead of
            // through the builder.
            notification.contentView = views;
            notification.icon = R.drawable.ic_launcher;
            notification.contentIntent = pendingIntent;
            // startForeground is called on every successful prepare with the same id. The
            // notification is updated in place and the service stays in the foreground while
            // videos play.
            startForeground(Constants.NOTIFICATION_ID.FOREGROUND_SERVICE, notification);
        }

    }

    /**
     * The RemoteViews passed in is the one built by showNotification. The id FOREGROUND_SERVICE
     * matches the foreground notification, so this replaces it instead of adding a second one.
     */
    private void UpdateNotification(String title, String img,RemoteViews views) {
        // Uses the shared options, so the thumbnail may come from the memory or disk cache.
        Bitmap bm = getBitmap(img);
        Bitmap finalBitmap = null;
        if(bm == null) {
            // A thumbnail that failed to load leaves the picture empty; the title still changes.
        }else if(bm.getWidth() >= bm.getHeight()) {
            // Landscape thumbnail: a centred square is cropped. For 640x360 the x offset is 320 -
            // 180 = 140, giving a 360x360 square starting at x 140.
            finalBitmap = Bitmap.createBitmap(bm, bm.getWidth() /2 - bm.getHeight() /2,0,bm.getHeight(), bm.getHeight());
        }else {
            // Portrait thumbnail: the same centre crop on the vertical axis. For 360x640 the y
            // offset is 140.
            finalBitmap = Bitmap.createBitmap(bm, 0, bm.getHeight() /2 - bm.getWidth() /2,bm.getWidth(), bm.getWidth());
        }
        // The builder is rebuilt on each track change and reuses the pendingIntent from
        // showNotification, so a tap still opens MainActivity.
        NotificationCompat.Builder builder = (NotificationCompat.Builder) new NotificationCompat.Builder(
                this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(pendingIntent)
                .setContent(views);
        views.setImageViewBitmap(R.id.img_notifi_left, finalBitmap);
        views.setTextViewText(R.id.txt_title_notifi, title);
        final NotificationManager notificationmanager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationmanager.notify(Constants.NOTIFICATION_ID.FOREGROUND_SERVICE, builder.build());
    }

    /**
     * Synchronous load with the display options built in onCreate; returns the bitmap or null.
     */
    public Bitmap getBitmap(String url) {
        return imageLoader.loadImageSync(url,options);
    }



    /**
     * reset returns the player to the idle state, so setDataSource is legal whatever state it was
     * in. prepareAsync returns at once, and onPrepared continues the work. Errors are only
     * printed, so the loading overlay stays up after a failure.
     */
    public void playVideo(Uri uri) {
        try {
            player.reset();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(this, uri);
            player.prepareAsync();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    private DataManager dataManager;
    @Override
    public void onCreate() {
        super.onCreate();
        // Used by PopularAsynctask to look up related videos, and closed in onDestroy.
        dataManager = new DataManager(getApplicationContext());
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // The delete strip is a full-width window at the top of the screen. It stays hidden until
        // a press on the popup starts.
        delete_popup = ((LayoutInflater) getBaseContext().getSystemService(
                LAYOUT_INFLATER_SERVICE)).inflate(R.layout.delete_popup, null);
        delete_popup.setVisibility(View.GONE);
        params_delete = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params_delete.gravity = Gravity.TOP | Gravity.LEFT;
        params_delete.x = Resources.getSystem().getDisplayMetrics().widthPixels;
        params_delete.y = 0;
        windowManager.addView(delete_popup, params_delete);
        // Stored statically for FillVideo, which needs a Context for dp conversion and for
        // building the adapter.
        context = this.getApplicationContext();
        // Popup window: FLAG_NOT_FOCUSABLE lets touches outside it and key input reach the apps
        // behind. The other flags keep the screen on and show the popup over the lock screen.
        params = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;

        // Default spot of 15 px from the left and 100 dp from the top. FillVideo.backSize uses the
        // same values for a popup that was never dragged.
        params.x = 15;
        params.y = (int)convertDpToPixel(100,getApplicationContext());
        imageLoader = ImageLoader.getInstance();

        // Display options for getBitmap: transparent placeholders, with caching in memory and on
        // disk.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .resetViewBeforeLoading(true)
                .showImageForEmptyUri(R.color.transparent)
                .showImageOnFail(R.color.transparent)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .showImageOnLoading(R.color.transparent)
                .build();

        gestureDetector = new GestureDetector(this, new MyGestureDetector());
        gestureListener = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        };

        // popupView is static and cleared in onDestroy, so each new service instance builds the
        // popup, player and controller here.
        if (popupView == null) {

            if (getApplicationContext() instanceof MainActivity) {
                Log.e("sample.user", "sample.user");
            }
            popupView = ((LayoutInflater) getBaseContext().getSystemService(
                    Service.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.activity_video_player, null);


            videoSurface = (SurfaceView) popupView
                    .findViewById(R.id.videoSurface);
            rltLoading = (RelativeLayout) popupView.findViewById(R.id.rltLoading);
            adView = (NativeExpressAdView)popupView.findViewById(R.id.adView);

            rltLoading_list_video = (RelativeLayout) popupView.findViewById(R.id.rltLoading_list_video);
            lv_videofill = (ListView) popupView.findViewById(R.id.lv_video);
            fm_play_video= popupView.findViewById(R.id.videoSurfaceContainer);
            fm_list_video = popupView.findViewById(R.id.fm_list_video);
            ln_list_video = (LinearLayout) popupView.findViewById(R.id.ln_list_video);
            ln_list_video.setVisibility(View.GONE);
            // Saves the small-popup params of the video container so backSize can restore them
            // after full_list_Video replaces them.
            lp = (LinearLayout.LayoutParams) fm_play_video.getLayoutParams();

            popupView.setKeepScreenOn(true);
            popupView.setOnTouchListener(gestureListener);
            windowManager.addView(popupView, params);

            SurfaceHolder videoHolder = videoSurface.getHolder();
            // surfaceCreated hands the surface to the player. Until then, frames have nowhere to
            // render.
            videoHolder.addCallback(this);

            // One player per popup. Its listeners route preparation to onPrepared and track end to
            // onCompletion.
            player = new MediaPlayer();
            controller = new VideoControllerView(this, true);
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            // Measures the surface once. The listener removes itself on the first layout pass, so
            // later resizes do not update these sizes.
            final ViewTreeObserver view_videoSurface = videoSurface.getViewTreeObserver();
            if (view_videoSurface.isAlive()) {
                view_videoSurface.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        videoSurface.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        viewWidth_video = videoSurface.getWidth();
                        viewHeight_video = videoSurface.getHeight();
                    }
                });
            }
            // The delete image's height becomes the drop threshold in the touch handler. Until the
            // first layout it is 0, so no y above 0 counts as a drop.
            final ImageView img = (ImageView) (delete_popup.findViewById(R.id.img));
            final ViewTreeObserver view_delete = img.getViewTreeObserver();

            if (view_delete.isAlive()) {
                view_delete.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        img.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        viewWidth_img = img.getWidth();
                        viewHeight_img = img.getHeight();
                    }
                });
            }

            // Next: advances and wraps past the end. With 5 videos, index 4 goes to 0. Then the
            // notification shows the new title and thumbnail.
            controller.setPrevNextListeners(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (lstVideos != null && lstVideos.size() > 0) {
                        if (startIndex < lstVideos.size() - 1) {
                            startIndex++;
                            playVideo(lstVideos.get(startIndex));
                        } else {
                            playVideo(lstVideos.get(0));
                            startIndex = 0;
                        }
                        UpdateNotification(lstVideos.get(startIndex).getTitle(),lstVideos.get(startIndex).getUrl_thumb(),views);
                    }
                }
            }, new View.OnClickListener() {
                // Previous: plays index - 1 before decrementing, and from index 0 wraps to the
                // last video.
                @Override
                public void onClick(View v) {
                    if (lstVideos != null && lstVideos.size() > 0) {
                        if (startIndex > 0) {
                            playVideo(lstVideos.get(startIndex - 1));
                            startIndex--;
                        } else {
                            playVideo(lstVideos.get(lstVideos.size() - 1));
                            startIndex = lstVideos.size() - 1;
                        }
                        UpdateNotification(lstVideos.get(startIndex).getTitle(),lstVideos.get(startIndex).getUrl_thumb(),views);
                    }
                }
            });


        }
        // Replaces the gesture listener set earlier. From here, touches on the popup drag it, show
        // the controller on a short tap, or close it when released over the delete strip.
        popupView.setOnTouchListener(new View.OnTouchListener() {
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;
            private Boolean check=false;
            private long startClickTime;
            private static final int MAX_CLICK_DURATION = 200;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Start positions are recorded so each move is applied as an offset from
                        // them in raw screen coordinates.
                        initialX = params.x;
                        initialY = params.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();

                        startClickTime = Calendar.getInstance().getTimeInMillis();
                        // The delete strip appears for the whole press, showing where a release
                        // will close the popup.
                        delete_popup.setVisibility(View.VISIBLE);
                        return true;

                    case MotionEvent.ACTION_UP:
                        long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                        // A press released within MAX_CLICK_DURATION (200 ms, measured by
                        // clickDuration) counts as a tap and shows the controller.
                        if(clickDuration-startClickTime < MAX_CLICK_DURATION && clickDuration < MAX_CLICK_DURATION) {
                            controller.show();
                        }
                        delete_popup.setVisibility(View.GONE);
                        Log.e("Tester",""+y_back);
                        // A release with the popup's top above the strip image height closes the
                        // service, but only in the small popup; in the expanded list view,
                        // checkFull keeps a drag from stopping playback. The drag position is reset
                        // so the next popup starts clean.
                        if(params.y<viewHeight_img && !checkFull){

                            stopSelf();
                            y_back=0;
                            x_Back=0;
                        }
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // The offset is added to the start position. If the press began at
                        // params.y 300 with raw y 500 and the finger moves to raw y 420, y_back
                        // becomes 220. The values are stored statically so backSize can return the
                        // popup there.
                        x_Back=initialX + (int) (event.getRawX() - initialTouchX);
                        y_back=initialY + (int) (event.getRawY() - initialTouchY);
                        // The strip turns the warning colour once the popup's top reaches the band
                        // the strip image occupies at the top of the screen, where a release
                        // closes it, and returns to the default colour as soon as it leaves that
                        // band.
                        if(y_back<viewHeight_img){
                            delete_popup.setBackgroundColor(getBaseContext().getResources().getColor(R.color.delete_video));
                        }else {
                            delete_popup.setBackgroundColor(getBaseContext().getResources().getColor(R.color.delete_video_default));
                        }
                        // Moves the window on screen with the new position.
                        params.x = x_Back ;
                        params.y = y_back;
                        windowManager.updateViewLayout(popupView, params);
                        return true;
                }
                return false;
            }
        });


        // position indexes lstVideos, which holds the same list loaded into the adapter, so next
        // and previous continue from the tapped video.
        lv_videofill.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {
                startIndex = position;

                rltLoading.setVisibility(View.VISIBLE);
                // Resetting loaded makes the next expansion rebuild the related list.
                loaded=false;
                if (player != null && player.isPlaying()) {
                    player.stop();
                }
                curVideo = (VideoItem) adapter.getItemAtPosition(position);
                if (curVideo != null) {
                    playVideo(Uri.parse(curVideo.getUrl_video()));
                }
            }
        });
        // Pressing Home shrinks an expanded popup back. backSize does nothing while the popup is
        // small.
        mHomeWatcher = new HomeWatcher(getApplicationContext());
        mHomeWatcher.setOnHomePressedListener(new OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                FillVideo f =new FillVideo();
                f.backSize();
            }

            @Override
            public void onHomeLongPressed() {
                FillVideo f =new FillVideo();
                f.backSize();
            }
        });
        mHomeWatcher.startWatch();
        // Screen and user-present events go to ScreenReceiver. The receiver is unregistered in
        // onDestroy.
        final IntentFilter theFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        theFilter.addAction(Intent.ACTION_SCREEN_OFF);
        theFilter.addAction(Intent.ACTION_ANSWER);
        theFilter.addAction(Intent.ACTION_SCREEN_ON);
        theFilter.addAction(Intent.ACTION_USER_PRESENT);
        mScreenReceiver = new ScreenReceiver();
        registerReceiver(mScreenReceiver, theFilter);
        // Requests a native ad for the adView inside the popup. The listener only calls through to
        // super.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("F9C495D6498546C9E6D9F780E1651F0B")
                .build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });

    }
    ImageLoader imageLoader;
    DisplayImageOptions options;
    /**
     * The last drag position. (0, 0) means never dragged, or reset after a drag-to-close.
     */
    static int y_back=0;
    static  int x_Back=0;
    private int viewHeight_video,viewWidth_video;
    private int viewWidth_img,viewHeight_img;
    /**
     * Expands the popup into a 16:9 video area above a list. When check is false, the list is
     * created and loaded; when true, the existing list is shown again. On a 1080x1920 screen at
     * density 3, the video is 1080*9/16 = 607 px tall, tabs take 300 and the ad 75, so the list
     * gets 1920 - 607 - 300 - 75 = 938 px and the popup sits at y 75.
     */
    public void full_list_Video(Boolean check){
        if (!check) {
            checkFull =true;
            loaded=true;
                controller.update_image_Full();
                controller.showSeekbar();
                fm_list_video.setVisibility(View.VISIBLE);
                ln_list_video.setVisibility(View.VISIBLE);
                rltLoading_list_video.setVisibility(View.VISIBLE);
                FillVideo f =new FillVideo();
                int widthPixels = f.getScreenWidth();
                int heightPixels = f.getScreenHeigh();
                int v_heigh = (widthPixels*9)/16;
                final float scale = getApplicationContext()
                        .getResources().getDisplayMetrics().density;
                int tabs_heigh =(int) (100* scale);
                int adv_heigh = (int)Math.ceil(getApplicationContext()
                        .getResources().getDisplayMetrics().density * 25);
                LinearLayout.LayoutParams f2 = new LinearLayout.LayoutParams(widthPixels,heightPixels - v_heigh - tabs_heigh - adv_heigh);
                fm_list_video.setLayoutParams(f2);
                params.x =0;
                params.y = (int)Math.ceil(getApplicationContext()
                        .getResources().getDisplayMetrics().density * 25);
                LinearLayout.LayoutParams fl = new LinearLayout.LayoutParams(widthPixels, v_heigh);
                fm_play_video.setLayoutParams(fl);
                // getList must run before loadData, so onPostExecute adds the results into a
                // fresh, empty adapter.
                f.getList();
                loadData();
            } else if(check ){
                checkFull =true;
            controller.update_image_Full();
            controller.showSeekbar();
            fm_list_video.setVisibility(View.VISIBLE);
            ln_list_video.setVisibility(View.VISIBLE);
            FillVideo f =new FillVideo();
            int widthPixels = f.getScreenWidth();
            int heightPixels = f.getScreenHeigh();
            int v_heigh = (widthPixels*9)/16;
            final float scale = getApplicationContext()
                    .getResources().getDisplayMetrics().density;
            int tabs_heigh =(int) (100* scale);
            int adv_heigh = (int)Math.ceil(getApplicationContext()
                    .getResources().getDisplayMetrics().density * 25);
            LinearLayout.LayoutParams f2 = new LinearLayout.LayoutParams(widthPixels,heightPixels - v_heigh - tabs_heigh - adv_heigh);
            fm_list_video.setLayoutParams(f2);
            params.x =0;
            params.y = (int)Math.ceil(getApplicationContext()
                        .getResources().getDisplayMetrics().density * 25);
                LinearLayout.LayoutParams fl = new LinearLayout.LayoutParams(widthPixels, v_heigh);
                fm_play_video.setLayoutParams(fl);
        }
        // Replaces all flags with FLAG_LAYOUT_IN_SCREEN alone, so the expanded window becomes
        // focusable. backSize sets FLAG_NOT_FOCUSABLE back.
        params.flags=WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        windowManager.updateViewLayout(popupView, params);
    }
    /**
     * Layout of the delete strip, saved on FULL_ACTION and reused on INIT_ACTION.
     */
    private WindowManager.LayoutParams params_delete;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The popup and the delete strip are removed from the window manager before the static
        // reference is cleared at the end. If removal were skipped, the overlays would stay on
        // screen after the service ends. In full screen both are already removed.
        if (popupView != null && ViewCompat.isAttachedToWindow(popupView)) {
            windowManager.removeView(popupView);
        }
        if (ViewCompat.isAttachedToWindow(delete_popup)) {
            windowManager.removeView(delete_popup);
        }

        if (player != null) {
            // stop can throw when the player was never prepared, so it has its own try and release
            // and the remaining teardown still run.
            try {
                player.stop();
            } catch (Exception e) {
            }
            player.release();
        }
        try {
            // Errors while closing the database are ignored, so the remaining teardown still runs.
            dataManager.close();
        }catch (Exception ex){};
        
        // Leaves the foreground state and removes the notification.
        this.stopForeground(true);
        stopSelf();
        // Stops the watcher and receiver started in onCreate. Clearing popupView makes the next
        // onCreate build a fresh popup.
        mHomeWatcher.stopWatch();
        unregisterReceiver(mScreenReceiver);
        popupView = null;
    }

    public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {

    }


    public void surfaceCreated(SurfaceHolder holder) {
        // Attaches the surface so the prepared video renders into the popup.
        player.setDisplay(holder);
    }


    public void surfaceDestroyed(SurfaceHolder arg0) {

    }


    /**
     * Runs after each prepareAsync. It re-anchors the controller to the video container, starts
     * playback, hides the loading overlay, and posts or refreshes the foreground notification.
     */
    public void onPrepared(MediaPlayer mediaPlayer) {
        controller.setMediaPlayer(this);
        controller.setAnchorView((FrameLayout) popupView.findViewById(R.id.videoSurfaceContainer));
        player.start();
        rltLoading.setVisibility(View.GONE);
        showNotification();
    }

    /**
     * The controller is told that pause and seeking both ways are always allowed.
     */
    public boolean canPause() {
        return true;
    }


    public boolean canSeekBackward() {
        return true;
    }


    public boolean canSeekForward() {
        return true;
    }


    /**
     * Buffering is not tracked; the controller always sees 0.
     */
    public int getBufferPercentage() {
        return 0;
    }


    /**
     * The player getters catch exceptions from a released or unprepared player and return 0 or
     * false, so controller polling keeps working.
     */
    public int getCurrentPosition() {
        int currentPosition = 0;
        try {
            currentPosition = player.getCurrentPosition();
        } catch (Exception ex) {
        }
        return currentPosition;
    }


    public int getDuration() {
        int duration = 0;
        try {
            duration = player.getDuration();
        } catch (Exception ex) {
        }
        return duration;
    }


    public boolean isPlaying() {

        boolean isPlaying = false;
        try {
            isPlaying = player.isPlaying();
        } catch (Exception ex) {
        }
        return isPlaying;
    }


    public void pause() {
        try {
            player.pause();
        } catch (Exception ex) {
        }
    }


    public void seekTo(int pos) {
        try {
            player.seekTo(pos);
        } catch (Exception ex) {
        }
    }


    /**
     * Unlike the other controls, start is not wrapped in a try.
     */
    public void start() {
        player.start();
    }

    /**
     * A right fling plays the swipe_right animation and stops the service; a left fling only shows
     * a toast. It receives events only through gestureDetector.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                // Too much vertical drift means the gesture is not a horizontal swipe.
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                    return false;
                // right to left swipe
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    Toast.makeText(getApplicationContext(), "Left Swipe", Toast.LENGTH_SHORT).show();
                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    Toast.makeText(getApplicationContext(), "Right Swipe", Toast.LENGTH_SHORT).show();
                    swipeRight = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.swipe_right);
                    popupView.startAnimation(swipeRight);
                    stopSelf();
                }
            } catch (Exception e) {
            }
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return false;
        }
    }
    /**
     * Static views set in onCreate, so FillVideo can resize the popup without a service reference.
     */
    static  LinearLayout.LayoutParams lp;
    static LinearLayout ln_list_video;
    private static RelativeLayout rltLoading_list_video;
    static View fm_list_video,fm_play_video;
    public static ListView lv_videofill;

    static Context context;


    /**
     * Holds no state of its own; every instance works on the static fields, so onCreate must have
     * run first.
     */
    public static class FillVideo {
        public  FillVideo() {

        }
        /**
         * Lets other components read whether the popup is expanded and whether its list is loaded.
         */
        public Boolean getCheck(){
            return checkFull;
        }
        public Boolean getCheckload(){
            return  loaded;
        }
        /**
         * Returns an expanded popup to its small size: hides the list, restores the saved
         * container params and position, then restores FLAG_NOT_FOCUSABLE. It does nothing when
         * the popup is not expanded.
         */
        public void backSize(){
            if (checkFull) {
                fm_list_video.setVisibility(View.GONE);
                ln_list_video.setVisibility(View.GONE);
                fm_play_video.setLayoutParams(lp);
                // A popup never dragged (drag position 0,0) goes to the default spot of 15 px,
                // 100 dp used in onCreate. Otherwise it returns to where it was last dragged.
                if(x_Back == 0 && y_back == 0) {
                    params.x = 15;
                    params.y = (int)convertDpToPixel(100, context);
                }else {
                    params.x = x_Back;
                    params.y = y_back;
                }
                // The first update applies the position; the second applies the restored flags.
                windowManager.updateViewLayout(popupView, params);
                checkFull= false;
                loaded=true;
                controller.update_image_Full();
                controller.showSeekbar();
                params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                windowManager.updateViewLayout(popupView, params);
            }
        }

        /**
         * Starts a new empty list and adapter for the list view. PopularAsynctask later adds the
         * videos.
         */
        public void getList() {
            arr = new ArrayList<>();
            adapter = new PopularAdapter(context, R.layout.item_popular, arr, null, true);
            lv_videofill.setAdapter(adapter);
        }
        /**
         * System display metrics in pixels, used for the expanded layout sizes.
         */
        public static int getScreenWidth() {
            return Resources.getSystem().getDisplayMetrics().widthPixels;
        }
        public static int getScreenHeigh() {
            return Resources.getSystem().getDisplayMetrics().heightPixels;
        }
        /**
         * Returns the static params object itself, so INIT_ACTION re-adds the popup with the size
         * and position saved on FULL_ACTION.
         */
        public static WindowManager.LayoutParams getFill() {
            return  params;
        }
    }
    /**
     * Backing list handed to the adapter by getList.
     */
    static ArrayList<VideoItem> arr;


    /**
     * Builds the list shown in expanded mode: curVideo first, then each related id looked up
     * through dataManager. For related "12,7" the list is curVideo, video 12, video 7. An id that
     * is not a plain integer, such as " 7" with a space, makes parseInt throw and the task fails.
     */
    public class PopularAsynctask extends AsyncTask<String, Void, ArrayList<VideoItem>> {
        /**
         * Per-task result list. An AsyncTask runs only once, so loadData creates a new task each
         * time.
         */
        ArrayList<VideoItem> arr2 = new ArrayList<>();
        @Override
        protected ArrayList<VideoItem> doInBackground(String... params) {
            String relate = curVideo.getRelated();
            arr2.add(curVideo);
            if (relate != null && relate.length() > 0) {
                String[] relates = relate.split(",");
                if (relates.length > 0) {
                    for (int i = 0; i < relates.length; i++) {
                        VideoItem item = dataManager.getVideoById(getApplicationContext(), Integer.parseInt(relates[i]));
                        arr2.add(item);
                    }
                }
            }
            return arr2;
        }

        @Override
        protected void onPostExecute(ArrayList<VideoItem> arr) {
            super.onPostExecute(arr);
            adapter.addListItemToAdapter(arr);
            if (isLoading) {
                isLoading = false;
            }
            lstVideos = new ArrayList<>();
            lstVideos.addAll(arr);
            rltLoading_list_video.setVisibility(View.GONE);
        }
    }


    /**
     * Scales by densityDpi / 160. For example, 100 dp at 480 dpi gives 100 * 3 = 300 px.
     */
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    /**
     * Accessors for the static video container view used in the expanded and small layouts.
     */
    public static View getFm_play_video() {
        return fm_play_video;
    }

    public static void setFm_play_video(View fm_play_video) {
        PlayYoutubeServiceControl.fm_play_video = fm_play_video;
    }

    /**
     * The controller's full-screen hooks: the popup never reports full screen, and toggling does
     * nothing.
     */
    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void toggleFullScreen() {
    }

    /**
     * Auto-advance with the same wraparound as the next button. Before the list has loaded,
     * lstVideos is null and playback just ends. The notification is not updated here.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (lstVideos != null && lstVideos.size() > 0) {
            if (startIndex < lstVideos.size() - 1) {
                startIndex++;
                playVideo(lstVideos.get(startIndex));
            } else {
                playVideo(lstVideos.get(0));
                startIndex = 0;
            }
        }
    }

    /**
     * Shows the loading overlay, stops current playback and prepares the video's URL. curVideo is
     * left unchanged.
     */
    private void playVideo(VideoItem video) {
        rltLoading.setVisibility(View.VISIBLE);
        if (player != null && player.isPlaying()) {
            player.stop();
        }
        playVideo(Uri.parse(video.getUrl_video()));
    }
}
