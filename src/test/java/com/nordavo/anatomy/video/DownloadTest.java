/*
 * Drives the download icon on video rows and checks what reaches the system DownloadManager
 * through Robolectric's shadow of it. Each tap is followed by a main-looper idle, so the
 * confirmation dialog or toast exists before the test answers or reads it. The shadow's request
 * list is the only record of what was enqueued, so the tests check its count and its first
 * request's source and destination.
 */
package com.nordavo.anatomy.video;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.nordavo.anatomy.video.database.DataManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class DownloadTest extends AppTest {

    private ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /**
     * Expected destination is the MedicaVideo folder on external storage, named from the title
     * with spaces turned into underscores plus .mp4; "Knee Joint" gives
     * MedicaVideo/Knee_Joint.mp4.
     */
    private static File file(String title) {
        return new File(Environment.getExternalStorageDirectory() + "/MedicaVideo/", title.replace(" ", "_") + ".mp4");
    }

    private static void tapDownload(ListView list, String title) {
        row(list, rowOf(list, title)).findViewById(R.id.downloadicon).performClick();
        idle();
    }

    /**
     * Answers whichever dialog opened last. The cast is to the support AlertDialog because
     * getButton is called on it, and the idle lets the click's work finish before the request
     * count is read.
     */
    private static void answer(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(button).performClick();
        idle();
    }

    @Test
    public void categoryRowAsksThenDownloadsItsVideo() {
        tapDrawerRow(ANATOMY_ROW);
        tapDownload(tab(0), "Knee Joint");
        // Declining enqueues nothing; the same row is then tapped again to accept.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, downloads().getRequestCount());

        tapDownload(tab(0), "Knee Joint");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, downloads().getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads().getRequest(0));
        assertEquals(Uri.parse("https://videos.example.org/knee-joint.mp4"), request.getUri());
        assertEquals(Uri.fromFile(file("Knee Joint")), request.getDestination());
    }

    @Test
    public void favoritesRowDownloadsTheVideoAndAnExistingFileIsOnlyShown() throws Exception {
        // Marks video 7 as a favorite so the favorites list, drawer row 0, has a row to tap.
        new DataManager(activity).updateFavorites(7, true);
        tapDrawerRow(0);
        tapDownload(favoritesList(), "Heart Sounds");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Uri.parse("https://videos.example.org/heart-sounds.mp4"), shadowOf(downloads().getRequest(0)).getUri());

        File file = file("Heart Sounds");
        // The parent folder is created first, since createNewFile cannot create a file in a folder
        // that does not exist.
        file.getParentFile().mkdirs();
        file.createNewFile();
        // With the file present, the tap shows a toast naming the path instead of asking, so no
        // answer is given and the count stays at the first request.
        tapDownload(favoritesList(), "Heart Sounds");
        assertEquals("Video exits at : " + file.getPath(), ShadowToast.getTextOfLatestToast());
        assertEquals(1, downloads().getRequestCount());
    }
}
