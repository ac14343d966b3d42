/*
 * Exercises MainActivity against the shipped database: the drawer's rows and counters, a
 * category's three tabs, marking and unmarking favourites, and the action bar search. The expected
 * counts and titles come from that database, so they change when its contents change. Most tests
 * rely on AppTest's inline executor, which finishes each list load before the next assertion. One
 * test instead queues the loads to check which category's result ends up in the tabs. Favourite
 * changes are checked both on screen and through a fresh DataManager.
 */
package com.nordavo.anatomy.video;

import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nordavo.anatomy.video.database.DataManager;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import br.liveo.adapter.NavigationLiveoItemAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BrowseTest extends AppTest {

    /**
     * The drawer adapter holds the NavigationLiveoItemAdapter rows that MainActivity built, so the
     * title, counter and header flag can be read directly.
     */
    private NavigationLiveoItemAdapter drawerItem(int position) {
        return (NavigationLiveoItemAdapter) drawer().getAdapter().getItem(position);
    }

    /** Types text into the action bar search of the screen that shows now. */
    private void search(String text) {
        // Invalidating and idling rebuilds the options menu of the screen now shown, so the search
        // item belongs to that screen's fragment.
        activity.supportInvalidateOptionsMenu();
        idle();
        Shadows.shadowOf(activity).clickMenuItem(R.id.menu_search);
        // setQuery with submit false only changes the query text, so the list reacts to the text
        // change and not to a submit.
        MenuItem search = Shadows.shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search);
        ((SearchView) search.getActionView()).setQuery(text, false); System.out.println("DBG search [" + text + "] " + search + " " + ((SearchView) search.getActionView()).getQuery());
    }

    /** Taps the star of a shown row and lets the row collapse away. */
    private static void unmark(ListView list, String title) {
        // getChildAt indexes only the attached rows, so the adapter position is shifted by the
        // first visible position to reach the star the user would see.
        list.getChildAt(rowOf(list, title) - list.getFirstVisiblePosition()).findViewById(R.id.favoriteIcon).performClick();
        idleFor(500);
    }

    @Test
    public void opensOnFavoritesWithTheCategoriesInTheDrawer() {
        assertEquals("Favorite videos", activity.getSupportActionBar().getTitle());
        // 44 rows are Favorite videos, the Categories header and 42 categories.
        assertEquals(44, drawer().getCount());
        assertEquals("Favorite videos", drawerItem(0).title);
        // No video is a favourite yet, so the counter starts at 0.
        assertEquals(0, drawerItem(0).counter);
        assertTrue(drawerItem(1).isHeader);
        assertFalse(drawer().getAdapter().isEnabled(1));
        // Row 3 holds category id 2, whose name is capitalised word by word by
        // CategoryItem.getDescription.
        assertEquals("Anatomy Videos", drawerItem(ANATOMY_ROW).title);
        assertEquals(233, drawerItem(ANATOMY_ROW).counter);
        assertEquals("Women Health", drawerItem(43).title);
        // Row 0 is checked because the app opens on Favorite videos.
        assertEquals(0, drawer().getCheckedItemPosition());
        // The Favorite videos screen starts empty.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtNovideo).getVisibility());
    }

    @Test
    public void categoryShowsItsVideosInThreeTabs() {
        tapDrawerRow(CARDIOLOGY_ROW);
        assertEquals("Cardiology Videos", activity.getSupportActionBar().getTitle());
        // The checked row follows the category that was tapped last.
        assertEquals(CARDIOLOGY_ROW, drawer().getCheckedItemPosition());
        ListView all = tab(0);
        assertEquals(3, all.getAdapter().getCount());
        assertTrue(rowOf(all, "Reading an ECG") >= 0);
        View row = row(all, rowOf(all, "Heart Sounds"));
        // The tag shows the view count followed by "views".
        assertEquals("1960 views", ((TextView) row.findViewById(R.id.tag)).getText().toString());
        // The HD label is hidden for this video and shown for "Reading an ECG" on the next line.
        assertEquals(View.GONE, row.findViewById(R.id.txtIsHd).getVisibility());
        assertEquals(View.VISIBLE, row(all, rowOf(all, "Reading an ECG")).findViewById(R.id.txtIsHd).getVisibility());
        // Tabs 1 and 2 are Favorites and Viewed; with nothing starred or watched, each shows its
        // no-video text instead of rows.
        for (int tab = 1; tab <= 2; tab++) {
            assertFalse(shows(tab(tab)));
            assertEquals(View.VISIBLE, ((View) tab(tab).getParent()).findViewById(R.id.txtNovideo).getVisibility());
        }
        // A title that already says Video gets no second "Videos".
        tapDrawerRow(ANATOMY_ROW);
        assertEquals("Anatomy Videos", activity.getSupportActionBar().getTitle());
        assertEquals(4, tab(0).getAdapter().getCount());
    }

    @Test
    public void switchingCategoryBeforeItsTabsLoadDropsTheirLoads() {
        // Queues every load instead of running it, so loads from both taps stay pending until the
        // loop below runs them.
        final List<Runnable> loads = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                loads.add(command);
            }
        });
        tapDrawerRow(ANATOMY_ROW);
        tapDrawerRow(CARDIOLOGY_ROW);
        for (Runnable load : loads)
            load.run();
        idle();
        // Only Cardiology's 3 videos may appear, even though the queued Anatomy loads ran too.
        assertEquals(3, tab(0).getAdapter().getCount());
    }

    @Test
    public void starMakesAFavoriteAndTheFavoritesListUnmarksIt() {
        tapDrawerRow(ANATOMY_ROW);
        ListView all = tab(0);
        // Stars two Anatomy videos through newly built rows; each click's listener changes the
        // favourite flag.
        row(all, rowOf(all, "Knee Joint")).findViewById(R.id.favoriteIcon).performClick();
        idle();
        row(all, rowOf(all, "Brachial Plexus")).findViewById(R.id.favoriteIcon).performClick();
        idle();
        // The Favorites tab now lists exactly the two starred videos.
        assertEquals(2, tab(1).getAdapter().getCount());
        // Unmarked on the Favorites tab, a video stays off it when a search rebuilds the list.
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        // The unmark goes through the row attached to the screen.
        unmark(tab(1), "Brachial Plexus");
        search("plexus");
        // No favourite matches "plexus" once Brachial Plexus is unmarked.
        assertEquals(0, tab(1).getAdapter().getCount());
        search("");
        // Clearing the search rebuilds the list with the one remaining favourite.
        assertEquals(1, tab(1).getAdapter().getCount());
        assertEquals("Knee Joint", titleAt(tab(1), 0));
        // A fresh DataManager confirms the database itself holds one favourite.
        assertEquals(1, new DataManager(activity).countFavorites());

        // Robolectric draws no frames, so the drawer opens without its slide animation.
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // Opening the drawer makes onDrawerOpened reread countFavorites, so the counter drops from
        // 2 to 1.
        assertEquals(1, ((NavigationLiveoItemAdapter) drawer().getAdapter().getItem(0)).counter);

        // Row 0 replaces the tabs with the Favorite videos screen.
        tapDrawerRow(0);
        ListView favorites = favoritesList();
        assertEquals("Knee Joint", titleAt(favorites, 0));
        // Knee Joint shows no HD label on this screen either.
        assertEquals(View.GONE, favorites.getChildAt(0).findViewById(R.id.txtIsHd).getVisibility());
        unmark(favorites, "Knee Joint");
        // Unmarking removes the row from this list straight away.
        assertEquals(0, favorites.getAdapter().getCount());
        search("knee");
        assertEquals(0, favorites.getAdapter().getCount());
        // The unmark also reached the database, which now holds no favourites.
        assertEquals(0, new DataManager(activity).countFavorites());
    }

    @Test
    public void searchNarrowsTheListToMatchingTitlesHighlighted() {
        tapDrawerRow(ANATOMY_ROW);
        ListView all = tab(0);

        // The upper-case query still finds "Heart", so the match ignores case.
        search("HEART");
        assertEquals(1, all.getAdapter().getCount());
        CharSequence title = ((TextView) row(all, 0).findViewById(R.id.videoname)).getText();
        assertEquals("Heart Chambers and Valves", title.toString());
        ForegroundColorSpan[] spans = ((Spanned) title).getSpans(0, title.length(), ForegroundColorSpan.class);
        // A single coloured span covers characters 0 to 5, which is the five letters of the
        // matched "Heart".
        assertEquals(1, spans.length);
        assertEquals(0, ((Spanned) title).getSpanStart(spans[0]));
        assertEquals(5, ((Spanned) title).getSpanEnd(spans[0]));

        search("");
        // An empty query brings back all 4 Anatomy videos.
        assertEquals(4, all.getAdapter().getCount());
    }
}
