/*
 * Checks the training video feature from the home page's Workout Videos chooser through
 * PTVideoListActivity, the info and settings screens, file download and the playback service. List
 * screens start DownloadPTVideosService. runVideoSync drains the started-service queue, runs each
 * such start as a started service and waits until it stops itself, so openList returns a list
 * filled from the synced database. Ratings travel through the lazy API call queue. Moving
 * lastProcessed_ptvideos back in default preferences before reopening a list lets the next sync
 * bring stored changes down. Player tests drive VideoPlayerService with ShadowMediaPlayer media
 * registered for the stream link.
 */
package com.garrorex.garrorex.ptvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garrorex.app.DownloadPTVideoFileService;
import com.garrorex.app.DownloadPTVideosService;
import com.garrorex.app.LazyApiCallDBOpenHelper;
import com.garrorex.app.PTVideo;
import com.garrorex.app.PTVideoDBOpenHelper;
import com.garrorex.app.TrackingActivityRecord;
import com.garrorex.app.TrackingDBOpenHelper;
import com.garrorex.app.TrackingUploadService;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.VideoPlayerService;
import com.testsupport.AppTest;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import org.junit.Test;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** Training videos from the home page's tiles, logged in, against the stand-in server. */
public class PTVideosTest extends AppTest {

    private Application application() {
        return (Application) app;
    }

    /** Runs the DownloadPTVideosService starts the app made, as the host would, to the end of their sync. */
    private void runVideoSync() {
        Intent i;
        while ((i = shadowOf(application()).getNextStartedService()) != null) {
            // Starts of other services are dropped from the queue without running.
            if (!i.getComponent().getClassName().equals(DownloadPTVideosService.class.getName())) continue;
            // Passes flags 0 and start id 1. The sync stops itself when it ends, and waitFor holds
            // until it has.
            DownloadPTVideosService sync = Robolectric.buildService(DownloadPTVideosService.class, i).create().startCommand(0, 1).get();
            waitFor(() -> shadowOf(sync).isStoppedBySelf());
        }
    }

    private Activity openList(Intent intent) {
        // The list is set up first so that its creation starts the sync, which is then run to
        // completion before the list is returned.
        Activity list = Robolectric.buildActivity(PTVideoListActivity.class, intent).setup().get();
        runVideoSync();
        waitFor(() -> true);
        return list;
    }

    private static View clickable(View root, String text) {
        // Climbs from the matching text to the nearest ancestor with a click listener. A text that
        // is missing gives null from find, and the loop then throws.
        View v = find(root, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        return v;
    }

    private static View find(View v, String text) {
        // Depth-first, it returns the first TextView whose text equals the argument exactly, or
        // null.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /** Workout Videos tile, then the tile chosen in its dialog; the intent the app started, or null. */
    private Intent chooseWorkoutTile(Activity main, String tile) {
        clickable(main.findViewById(R.id.homepageBody), "Workout Videos").performClick();
        waitFor(() -> true);
        // The chooser is the latest dialog after the first click.
        clickable(ShadowDialog.getLatestDialog().getWindow().getDecorView(), tile).performClick();
        // 400 ms of looper time lets a delayed start happen before the started-activity queue is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void tilesOpenTheAtHomeAndStudioListsEachWithItsAudience() throws Exception {
        logIn("member1", "Passw0rd1");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // At-Home lists the training categories and no Studio Classes.
        List<String> atHome = texts(openList(chooseWorkoutTile(main, "At-Home Workouts")).getWindow().getDecorView());
        assertTrue(atHome.toString(), atHome.containsAll(List.of("Training Videos", "Strength", "Cardio")));
        assertFalse(atHome.contains("Studio Classes"));

        Intent studio = chooseWorkoutTile(main, "Studio Videos");
        // The studio entry sets STUDIOZONEFLAG true, and its list shows the studio category
        // instead of the training ones.
        assertTrue(studio.getBooleanExtra("STUDIOZONEFLAG", false));
        List<String> studioList = texts(openList(studio).getWindow().getDecorView());
        assertTrue(studioList.toString(), studioList.contains("Studio Classes"));
        assertFalse(studioList.contains("Strength"));
    }

    @Test
    public void atHomeTileOpensNothingForAMemberWithoutTraining() {
        logIn("member2", "Passw0rd2");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This member's chooser entry starts no activity at all.
        assertNull(chooseWorkoutTile(main, "At-Home Workouts"));
    }

    @Test
    public void detailsShowTheVideoAndItsRatingGoesThroughTheQueueAndComesBackWithTheSync() throws Exception {
        logIn("member1", "Passw0rd1");
        Activity list = openList(new Intent(app, PTVideoListActivity.class).putExtra("CategoryID", 1));
        // findViewById returns the first matching view, which is the first video's detail button.
        list.findViewById(R.id.imageview_detail).performClick();
        Activity info = Robolectric.buildActivity(PTVideoInfoActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // Sizes show in MB for both qualities.
        assertTrue(texts(info.getWindow().getDecorView()).containsAll(List.of("Full Body Strength", "A 20 minute strength circuit.", "2 MB(HD), 1 MB(SD)")));

        list.findViewById(R.id.llVideoRatings).performClick();
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.imgRatingStar4).performClick();
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Four stars and Submit queue a rating call. waitFor holds until the lazy queue has sent
        // it and is empty again.
        waitFor(() -> LazyApiCallDBOpenHelper.getInstance(app).getAll().isEmpty());
        // the next video's dialog starts with no rating: Submit alone rates nothing
        ListView videos = list.findViewById(R.id.listview_videos);
        // Opens the rating dialog of the second video, child 1 of the list.
        videos.getChildAt(1).findViewById(R.id.llVideoRatings).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> LazyApiCallDBOpenHelper.getInstance(app).getAll().isEmpty());
        // Moving the last-processed mark back makes the next sync bring the stored ratings down
        // again.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("lastProcessed_ptvideos", "2000-01-01T01:01:00.000000Z").commit();
        list = openList(new Intent(app, PTVideoListActivity.class).putExtra("CategoryID", 1));
        videos = list.findViewById(R.id.listview_videos);
        assertEquals(View.VISIBLE, videos.getChildAt(0).findViewById(R.id.llRatings).getVisibility());
        // Only the rated first video shows a ratings block. The second stays hidden, so Submit
        // with no stars sent no rating.
        assertEquals(View.GONE, videos.getChildAt(1).findViewById(R.id.llRatings).getVisibility());
    }

    @Test
    public void syncAppliesDeletedRowsByAction() throws Exception {
        logIn("member1", "Passw0rd1");
        openList(new Intent(app, PTVideoListActivity.class).putExtra("CategoryID", 1));
        java.util.ArrayList<com.garrorex.app.SyncData> rows = new java.util.ArrayList<>();
        // A delete row for video 1 and an audience filter row with the value 2, which DataSync
        // applies and reports as true.
        rows.add(new com.garrorex.app.SyncData("D", "video", "{\"VideoID\":1}"));
        rows.add(new com.garrorex.app.SyncData("A", "filter", "2"));
        assertTrue(PTVideoDBOpenHelper.getInstance(app).DataSync(rows));
        // The filter value is stored as the audience id list in default preferences.
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(app).getString("PTVideo video audience ids", ""));
        List<String> list = texts(openList(new Intent(app, PTVideoListActivity.class).putExtra("CategoryID", 3)).getWindow().getDecorView());
        assertTrue(list.toString(), list.contains("Studio Cycle"));
        // With video 1 deleted, category 1 holds only Core Basics, while category 3 still lists
        // Studio Cycle.
        List<PTVideo> strength = PTVideoDBOpenHelper.getInstance(app).getPTVideos2(1, "");
        assertEquals(1, strength.size());
        assertEquals("Core Basics", strength.get(0).Name);
    }

    @Test
    public void downloadRenamesTheFinishedFileWhichTheNextSyncKeepsAndSettingsListAndDelete() throws Exception {
        logIn("member1", "Passw0rd1");
        Activity list = openList(new Intent(app, PTVideoListActivity.class).putExtra("CategoryID", 3).putExtra("STUDIOZONEFLAG", true));
        list.findViewById(R.id.imageview_download).performClick();
        AlertDialog quality = (AlertDialog) ShadowDialog.getLatestDialog();
        quality.getListView().performItemClick(quality.getListView().getChildAt(0), 0, 0);
        // The first quality in the list is HD. Confirming starts the file download service with
        // that quality as an extra.
        quality.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        Intent download = shadowOf(application()).getNextStartedService();
        assertEquals("HD", download.getStringExtra("PTVideo video quality"));
        // Run directly, the download leaves the file under the video id, 4, and no tmp_4. The file
        // is written under a temporary name and renamed once finished.
        Robolectric.buildIntentService(DownloadPTVideoFileService.class, download).create().handleIntent();
        File dir = new File(app.getFilesDir(), "PTVIDEOS");
        // 2,500,000 bytes, which the settings screen later shows as 2 MB.
        assertEquals(2500000, new File(dir, "4").length());
        assertFalse(new File(dir, "tmp_4").exists());
        List<Intent> progress = shadowOf(application()).getBroadcastIntents();
        // The last progress broadcast reports 100%.
        assertEquals("100%", progress.get(progress.size() - 1).getStringExtra("PTVIDEO_DOWNLOADPROGRESS"));
        waitFor(() -> true);
        // Once the file exists, the list's download label reads Delete, and the info screen's
        // label does too.
        assertEquals("Delete", ((TextView) list.findViewById(R.id.textview_download)).getText().toString());
        list.findViewById(R.id.imageview_detail).performClick();
        ActivityController<PTVideoInfoActivity> info = Robolectric.buildActivity(PTVideoInfoActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        assertEquals("Delete", ((TextView) info.get().findViewById(R.id.textview_downloading)).getText().toString());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("lastProcessed_ptvideos", "2000-01-01T01:01:00.000000Z").commit();
        openList(new Intent(app, PTVideoListActivity.class).putExtra("CategoryID", 0).putExtra("STUDIOZONEFLAG", true));
        // A full resync after the mark is moved back keeps the downloaded file.
        assertTrue(new File(dir, "4").exists());

        Activity settings = Robolectric.buildActivity(PTVideoSettingActivity.class).setup().get();
        // Settings totals the space used by videos and lists the file with its size.
        assertTrue(texts(settings.getWindow().getDecorView()).containsAll(List.of("Total space used by videos: 2 MB", "Studio Cycle", "2 MB")));
        settings.findViewById(R.id.imageview_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        // Confirming the delete removes the file, and the total drops to 0 MB.
        assertFalse(new File(dir, "4").exists());
        assertTrue(texts(settings.getWindow().getDecorView()).contains("Total space used by videos: 0 MB"));
        // The info screen reads the download state again on resume, so pausing and resuming
        // switches its label back to Download.
        info.pause().resume();
        assertEquals("Download", ((TextView) info.get().findViewById(R.id.textview_downloading)).getText().toString());
    }

    @Test
    public void playBindsThePlayerServiceAndRecordsThePlayWhenClosed() throws Exception {
        logIn("member1", "Passw0rd1");
        Activity list = openList(new Intent(app, PTVideoListActivity.class).putExtra("CategoryID", 1));
        list.findViewById(R.id.imageview_detail).performClick();
        Activity info = Robolectric.buildActivity(PTVideoInfoActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        info.findViewById(R.id.imageview_play).performClick();
        // Play starts the player activity with the video as a serializable extra.
        Intent play = shadowOf(info).getNextStartedActivity();
        String link = ((PTVideo) play.getSerializableExtra("VIDEOINFO")).StreamLink;
        // The stream link ends in video 1's SD file.
        assertTrue(link, link.endsWith("/Data/Videos/1_SD.mp4"));

        // The host's part: the bound service and a device player that knows the stream.
        VideoPlayerService player = Robolectric.buildService(VideoPlayerService.class).create().get();
        // Routes bindService for VideoPlayerService to this instance's binder, so the test can
        // reach the player the activity uses.
        shadowOf(application()).setComponentNameAndServiceForBindService(new ComponentName(app, VideoPlayerService.class), player.onBind(null));
        // Registers the stream with a 60,000 ms duration and a 10 ms preparation delay, so
        // ShadowMediaPlayer can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(link), new ShadowMediaPlayer.MediaInfo(60000, 10));
        ActivityController<VideoPlayerActivity> screen = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup();
        // One second of looper time covers the 10 ms preparation, after which playback has
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(player.mPlayer.isPlaying());
        // The controls are the activity's first fragment.
        VideoPlayerFragment controls = (VideoPlayerFragment) ((androidx.fragment.app.FragmentActivity) screen.get())
                .getSupportFragmentManager().getFragments().get(0);
        controls.pause();
        assertFalse(controls.isPlaying());

        // Clearing the queue makes the next started service the one closing the screen triggers.
        shadowOf(application()).clearStartedServices();
        screen.pause().stop().destroy();
        List<TrackingActivityRecord> tracked = TrackingDBOpenHelper.getInstance(app).GetAll();
        // The last tracking row records a play of video 1, and the upload service is started to
        // send it.
        assertTrue(tracked.get(tracked.size() - 1).recordData.contains("\"type\":\"play_1_"));
        assertEquals(TrackingUploadService.class.getName(), shadowOf(application()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void thePlayerCountsEachSpanOnceKeepsAnUnknownSizeReleasesItsPlayersAndEndsOnAnError() throws Exception {
        String link = "file:///videos/1_SD.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(link), new ShadowMediaPlayer.MediaInfo(60000, 10));
        ServiceController<VideoPlayerService> service = Robolectric.buildService(VideoPlayerService.class).create();
        VideoPlayerService player = service.get();
        // Keeps the player made in onCreate. init replaces it, and the old player has been
        // released, so it reaches END.
        MediaPlayer first = player.mPlayer;
        SurfaceView surface = new SurfaceView(app);
        surface.setLayoutParams(new ViewGroup.LayoutParams(640, 360));
        player.init(surface, link, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(player.mPlayer.isPlaying());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());

        // The video's size is not known yet, so the surface keeps its own.
        player.ResetSize(360, 640);
        // The width stays at the 640 set above rather than the 360 passed in.
        assertEquals(640, surface.getLayoutParams().width);

        // Asking twice counts the time played once.
        Thread.sleep(1100);
        // The 1100 ms sleep gives a span of real play to count before the first read.
        int played = player.GetElapsedTime();
        assertEquals(played, player.GetElapsedTime());

        // A playback error ends the video like its end does.
        boolean[] done = {false};
        player.setVideoDoneCallback(() -> done[0] = true);
        // The shadow fires the error listener with an unknown-error code, and the service runs the
        // done callback just as it does at the end of a video.
        shadowOf(player.mPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertTrue(done[0]);

        MediaPlayer last = player.mPlayer;
        service.destroy();
        // Destroying the service releases the current player too, leaving it in END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(last).getState());
    }
}
