/*
 * Drives the app end to end under Robolectric against VideoSite on loopback. Each test acts on
 * real activities or the real service, then calls VideoSite.waitFor to pump the main looper until
 * the background work has reported back. The helpers type and run a search, flatten a list row
 * into one line, run a download to its self-stop and find a saved file. The cases cover search
 * order and failure, playback of a tapped row, an unknown id, a chosen-quality download, failing
 * downloads and the back dialog.
 */
package com.cyvanix.mhr.video;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvanix.mhr.data.VideoItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import site.VideoSite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoAppTest {

    @Before
    public void startSite() throws Exception {
        VideoSite.start();
    }

    private static MainActivity search(String query) throws Exception {
        // setupActivity takes the activity through create, start and resume, so its views exist
        // before any typing.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.searchInput.setText(query);
        activity.searchButton.performClick();
        // The button is enabled again only when the search ends, so waiting on it lets the task's
        // result reach the list through the main looper; waitFor gives up after 20 seconds without
        // failing.
        VideoSite.waitFor(activity.searchButton::isEnabled);
        return activity;
    }

    private static String row(MainActivity activity, int position) {
        // Passing null as convertView asks the adapter for a freshly built row.
        View row = activity.listView.getAdapter().getView(position, null, activity.listView);
        StringBuilder line = new StringBuilder();
        for (int id : new int[]{R.id.name, R.id.desciption, R.id.tv_duration, R.id.tv_total_view, R.id.tv_date}) {
            // Each text is followed by '|', so an empty field shows as "||", as in the first row,
            // where no duration was sent.
            line.append(((TextView) row.findViewById(id)).getText()).append('|');
        }
        return line.toString();
    }

    @Test
    public void searchListsMatchingVideosNewestFirst() throws Exception {
        // The site matches the title text literally, so three hits for "  song " show that the
        // spaces around the query do not reach it.
        MainActivity activity = search("  song ");

        assertEquals(View.GONE, activity.progressView.getVisibility());
        assertEquals(3, activity.listView.getAdapter().getCount());
        // Rows come newest first by created_time: x5a2 (Aug 2016), then x5a1 (Mar 2016), then x5a4
        // (Dec 2015).
        assertEquals("x5a2|Morning piano song||Views: 87|Added: 01-Aug-2016|", row(activity, 0));
        assertEquals("x5a1|Rain song at dusk|Duration: 2:30|Views: 1520|Added: 15-Mar-2016|", row(activity, 1));
        assertEquals("x5a4|Mountain song live|Duration: 5:10|Views: 302|Added: 05-Dec-2015|", row(activity, 2));
    }

    @Test
    public void failedSearchFromTheKeyboardKeepsTheList() throws Exception {
        MainActivity activity = search("song");
        // The current adapter is kept so the end can check that the failed search left this very
        // object in place.
        ListAdapter shown = activity.listView.getAdapter();
        // With the servers closed, the next connection is refused, so this search fails.
        VideoSite.stop();
        try {
            activity.searchInput.setText("waves");
            // The keyboard's search action goes through the editor action listener, the second
            // route into a search.
            activity.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            // Checked before any looper pumping: the disabled button and the visible progress view
            // are set as soon as the search starts.
            assertFalse(activity.searchButton.isEnabled());
            assertEquals(View.VISIBLE, activity.progressView.getVisibility());
            VideoSite.waitFor(activity.searchButton::isEnabled);

            // A task with no listener set must still run to FINISHED when its search fails.
            VideoSearchTask unheard = new VideoSearchTask(activity, "waves");
            unheard.execute();
            VideoSite.waitFor(() -> unheard.getStatus() == AsyncTask.Status.FINISHED);
        } finally {
            // Restarting in finally leaves the site up for later tests even if a step above threw.
            VideoSite.start();
        }

        assertTrue(activity.searchButton.isEnabled());
        assertEquals(View.GONE, activity.progressView.getVisibility());
        assertSame(shown, activity.listView.getAdapter());
    }

    @Test
    public void tappedRowPlaysThe240Link() throws Exception {
        MainActivity activity = search("song");
        // Position 1 is the second row, x5a1 in newest-first order.
        activity.listView.performItemClick(null, 1, 1);

        // The player is started for a result, so the intent is taken from that queue.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("x5a1", intent.getStringExtra("video_id"));
        assertEquals("http://www.dailymotion.com/video/x5a1_something_goes_here", intent.getStringExtra("url"));

        // The captured intent drives a real player, which reads only "video_id" and resolves its
        // own link; the url extra is not what it plays.
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        ShadowVideoView video = shadowOf(player.videoView);
        VideoSite.waitFor(() -> video.getVideoURIString() != null);
        // The page offers several qualities, yet the player gets the 240 link.
        assertEquals("http://www.dailymotion.com/media/x5a1/240.mp4", video.getVideoURIString());
        assertEquals(View.VISIBLE, player.loadingView.getVisibility());

        // The test fires the prepared callback itself, with null for the MediaPlayer; this must
        // hide both views and start playback.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, player.loadingView.getVisibility());
        assertEquals(View.GONE, player.progressBar.getVisibility());
        assertTrue(player.videoView.isPlaying());

        // The info listener is read from VideoView's private mOnInfoListener field by reflection.
        MediaPlayer.OnInfoListener info = ReflectionHelpers.getField(player.videoView, "mOnInfoListener");
        // BUFFERING_START shows the progress bar again, and BUFFERING_END keeps the loading view
        // hidden.
        info.onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        assertEquals(View.VISIBLE, player.progressBar.getVisibility());
        info.onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        assertEquals(View.GONE, player.loadingView.getVisibility());
    }

    @Test
    public void unknownVideoClosesThePlayer() throws Exception {
        // The test expects no page to exist for x0none, so resolving its link fails.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("video_id", "x0none");
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        // Waits until finish() has been called, which is the player's answer to a failed lookup.
        VideoSite.waitFor(player::isFinishing);

        assertTrue(player.isFinishing());
        assertEquals("Cant play this video", ShadowToast.getTextOfLatestToast());
        // No URI may reach the VideoView when the link can't be resolved.
        assertNull(shadowOf(player.videoView).getVideoURIString());

        // A task with no listener and an empty item, whose id is null, must also finish without a
        // listener.
        VideoUrlTask unheard = new VideoUrlTask(player, new VideoItem(), null, 0);
        unheard.execute();
        VideoSite.waitFor(() -> unheard.getStatus() == AsyncTask.Status.FINISHED);
    }

    /** Runs the service for intent as the host would, and returns its last notification. */
    private static Notification download(Intent intent) throws Exception {
        // startCommand(0, 1) passes flags 0 and startId 1 to onStartCommand, which starts the
        // download thread.
        DownloadVideoService service = Robolectric.buildService(DownloadVideoService.class, intent)
                .create().startCommand(0, 1).get();
        // The service calls stopSelf once the downloads end, so isStoppedBySelf marks the finish;
        // the assert after the wait fails if the 20 seconds ran out first.
        VideoSite.waitFor(() -> shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service).isStoppedBySelf());
        return shadowOf(service.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
    }

    private static File saved(String name) throws Exception {
        // Files.walk visits the whole external storage tree, and Path.endsWith matches whole path
        // elements, so the file is found in whichever folder holds it, or null when there is none;
        // try-with-resources closes the walk.
        try (Stream<Path> files = Files.walk(Environment.getExternalStorageDirectory().toPath())) {
            return files.filter(p -> p.endsWith(name)).findFirst().map(Path::toFile).orElse(null);
        }
    }

    @Test
    public void pickedQualityIsDownloaded() throws Exception {
        MainActivity activity = search("song");
        View row = activity.listView.getAdapter().getView(1, null, activity.listView);
        // The download icon on row 1 (x5a1) opens the quality picker.
        row.findViewById(R.id.img_download).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView qualities = dialog.findViewById(R.id.list_view);
        assertEquals(5, qualities.getAdapter().getCount());
        // Position 3 of the five choices is "480", as the extras below show.
        qualities.performItemClick(null, 3, 3);
        // Picking a quality dismisses the dialog.
        assertFalse(dialog.isShowing());

        Intent intent = shadowOf(activity).getNextStartedService();
        assertEquals("x5a1", intent.getStringExtra("path"));
        assertEquals("Rain song at dusk", intent.getStringExtra("name"));
        assertEquals("480", intent.getStringExtra("quality"));

        // The service runs with exactly the extras the list sent.
        Notification done = download(intent);
        assertEquals("Download Completed.", done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        File file = saved("Rain song at dusk.mp4");
        // Tapping the finished notification opens the saved file's URI.
        assertEquals(Uri.fromFile(file), shadowOf(done.contentIntent).getSavedIntent().getData());
        assertEquals("Videos", file.getParentFile().getName());
        // The file must hold the site's whole body: 480 × 64 = 30720 bytes, identical byte for
        // byte.
        assertArrayEquals(VideoSite.media("x5a1", "480"), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void missingPageOrQualityOrEscapingNameFails() throws Exception {
        // A page the site doesn't have ends the download as failed.
        Notification unknown = download(new Intent().putExtra("path", "x0none")
                .putExtra("name", "Unknown").putExtra("quality", "240"));
        // The failure text ends with a space, and no content intent is attached.
        assertEquals("Download Failed! ", unknown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNull(unknown.contentIntent);

        // Here the page exists, but the test expects it to offer no 720 link.
        Notification missing = download(new Intent().putExtra("path", "x5a5")
                .putExtra("name", "Ocean waves").putExtra("quality", "720"));
        assertEquals("Download Failed! ", missing.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNull(missing.contentIntent);

        // A name climbing out of the download folder must make the download fail, and no
        // escaped.mp4 may appear anywhere under external storage.
        Notification escaping = download(new Intent().putExtra("path", "x5a1")
                .putExtra("name", "../../escaped").putExtra("quality", "240"));
        assertEquals("Download Failed! ", escaping.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNull(saved("escaped.mp4"));
    }

    @Test
    public void backAsksBeforeExit() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Idling the main looper lets the dialog's posted work, such as dismissal, run before the
        // checks.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // Each Back press builds a new dialog, so the latest one is fetched again.
        activity.onBackPressed();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }
}
