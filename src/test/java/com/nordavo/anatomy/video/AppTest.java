/*
 * Base for the Robolectric tests that drive MainActivity. Before each test, AsyncTask work is
 * rerouted to an executor that runs it inline on the calling thread, the activity is built and
 * taken through its start-up lifecycle, and the main looper is drained. The helpers then read the
 * drawer, the open category's tabs and list rows by asking the adapters to build fresh row views.
 * After each test, the image loader singleton is destroyed so the next MainActivity finds it
 * uninitialised and sets it up again.
 */
package com.nordavo.anatomy.video;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nordavo.anatomy.video.adapter.ViewPagerAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.Executor;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Starts MainActivity as Android does; the list loads run at once so a test can read them. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** Drawer rows: 0 Favorite videos, 1 the header, then category id n at row n + 1. */
    static final int ANATOMY_ROW = 3;
    /**
     * Cardiology is category id 3, so by the rule above it sits at drawer row 4.
     */
    static final int CARDIOLOGY_ROW = 4;

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startApp() {
        // Running each command on the calling thread makes a load finish inside the call that
        // started it. A test can swap in its own executor after this one.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        // setup() takes the activity through create, start, post-create and resume, so
        // MainActivity has already opened its Favorite videos screen.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    @After
    public void stopImageLoader() {
        // MainActivity initialises the loader only when it is not already initialised, so
        // destroying it keeps each test's start from reusing the previous configuration.
        ImageLoader.getInstance().destroy();
    }

    protected static void idle() {
        // Runs every task on the main looper that is due now, such as committed fragment
        // transactions and posted callbacks.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Also advances the looper clock by millis, so delayed messages and animations due within that
     * span run.
     */
    protected static void idleFor(long millis) {
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    protected ListView drawer() {
        return (ListView) activity.findViewById(R.id.list_drawer);
    }

    protected void tapDrawerRow(int position) {
        ListView drawer = drawer();
        // The row view passed in is newly built by the adapter, and the position doubles as the
        // id. The idle afterwards lets the committed fragment replacement take effect.
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        idle();
    }

    /** The list of the tab at index (0 All videos, 1 Favorites, 2 Viewed) of the open category. */
    protected ListView tab(int index) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        // ViewPagerAdapter.getItem returns the tab's own fragment, so this reads the list of the
        // page the pager holds.
        return (ListView) ((ViewPagerAdapter) pager.getAdapter()).getItem(index).getView().findViewById(R.id.listview);
    }

    /** The list shown by the Favorite videos screen. */
    protected ListView favoritesList() {
        return (ListView) activity.findViewById(R.id.listview);
    }

    /**
     * Scans every row and builds a view for each, returning -1 when no title matches.
     */
    protected static int rowOf(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (titleAt(list, i).equals(title))
                return i;
        return -1;
    }

    protected static String titleAt(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.videoname)).getText().toString();
    }

    /**
     * The view is built anew rather than taken from the screen, so it reflects the adapter's data
     * at the time of the call.
     */
    protected static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    protected static void tapRow(ListView list, int position) {
        list.performItemClick(row(list, position), position, position);
        idle();
    }

    protected static boolean shows(ListView list) {
        // A list counts as shown only when it is visible, has an adapter and has at least one row.
        return list.getVisibility() == View.VISIBLE && list.getAdapter() != null && list.getAdapter().getCount() > 0;
    }
}
