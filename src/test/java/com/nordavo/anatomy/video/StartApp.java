/*
 * Starts MainActivity under Robolectric and prints the action bar title, then the main list's
 * rows, with its empty-list text first when that is shown, then the drawer rows, one line each.
 */
package com.nordavo.anatomy.video;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: starts the app in its host, Robolectric, as Android does, and prints what the
 * screen shows. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling the main looper lets posted work run before any view is read.
        shadowOf(getMainLooper()).idle();
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        ListView list = (ListView) activity.findViewById(R.id.listview);
        TextView empty = (TextView) activity.findViewById(R.id.txtNovideo);
        if (empty.getVisibility() == View.VISIBLE)
            System.out.println("  " + empty.getText());
        // Each row view is built fresh from the adapter, so rows beyond the visible area are
        // printed too.
        for (int i = 0; i < list.getCount(); i++)
            System.out.println("  " + rowText(list.getAdapter().getView(i, null, list)));
        ListView drawer = (ListView) activity.findViewById(R.id.list_drawer);
        System.out.println("Drawer:");
        for (int i = 0; i < drawer.getCount(); i++)
            System.out.println("  " + rowText(drawer.getAdapter().getView(i, null, drawer)));
    }

    private static String rowText(View row) {
        StringBuilder sb = new StringBuilder();
        // Collects the text of visible TextViews depth-first, joined by " | ". A hidden TextView
        // adds nothing, a ViewGroup is searched even when it is hidden itself, and an empty child
        // adds no separator, so a row with title Knee Joint and a hidden subtitle prints just Knee
        // Joint.
        if (row instanceof TextView && row.getVisibility() == View.VISIBLE)
            sb.append(((TextView) row).getText());
        else if (row instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
                String text = rowText(((ViewGroup) row).getChildAt(i));
                if (text.length() > 0)
                    sb.append(sb.length() > 0 ? " | " : "").append(text);
            }
        return sb.toString();
    }
}
