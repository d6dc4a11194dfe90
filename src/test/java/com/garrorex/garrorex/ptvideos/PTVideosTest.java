package com.garrorex.garrorex.ptvideos;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrorex.app.DownloadPTVideosService;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.lafitnesslib.R;
import com.testsupport.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PTVideosTest extends AppTest {

    static void shot(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("/tmp/job19/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }

    static View findText(View v, String t) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(t)) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = findText(((ViewGroup) v).getChildAt(i), t);
            if (f != null) return f;
        }
        return null;
    }

    @Test
    public void explore2() throws Exception {
        ShadowLog.stream = System.out;
        logIn("member1", "Passw0rd1");
        waitFor(() -> shadowOf((Application) app).getBroadcastIntents().stream().anyMatch(i -> "com.garrorex.DownloadCustomerProfile.intent.RECEIVER_DONE".equals(i.getAction())));
        Intent top = new Intent(app, PTVideoListActivity.class).putExtra("CategoryID", 0).putExtra("STUDIOZONEFLAG", true);
        Activity list = Robolectric.buildActivity(PTVideoListActivity.class, top).setup().get();
        Intent svc;
        while ((svc = shadowOf((Application) app).getNextStartedService()) != null)
            if (svc.getComponent().getClassName().equals(DownloadPTVideosService.class.getName())) {
                Robolectric.buildService(DownloadPTVideosService.class, svc).create().startCommand(0, 1);
                Thread.sleep(300);
                waitFor(() -> !DownloadPTVideosService.isRunning);
            }
        Thread.sleep(300); waitFor(() -> true);
        System.out.println("STUDIO " + texts(list.getWindow().getDecorView()));
        View cat = findText(list.getWindow().getDecorView(), "Studio Classes");
        while (!cat.hasOnClickListeners()) cat = (View) cat.getParent();
        cat.performClick();
        Intent sub = shadowOf(list).getNextStartedActivity();
        System.out.println("sub " + sub.getExtras());
        Activity videos = Robolectric.buildActivity(PTVideoListActivity.class, sub).setup().get();
        waitFor(() -> true);
        System.out.println("VIDEOS " + texts(videos.getWindow().getDecorView()));
        shot(videos, "videos");
        // download
        videos.findViewById(R.id.imageview_download).performClick();
        android.app.AlertDialog q = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        q.getListView().performItemClick(q.getListView().getChildAt(0), 0, 0);
        q.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        Intent dl = null;
        while ((svc = shadowOf((Application) app).getNextStartedService()) != null)
            if (svc.getComponent().getClassName().equals(com.garrorex.app.DownloadPTVideoFileService.class.getName())) dl = svc;
        System.out.println("dl " + dl + " " + (dl == null ? "" : dl.getExtras()));
        Robolectric.buildIntentService(com.garrorex.app.DownloadPTVideoFileService.class, dl).create().handleIntent();
        java.io.File dir = new java.io.File(app.getFilesDir(), "PTVIDEOS");
        System.out.println("files " + java.util.Arrays.toString(dir.list()) + " " + new java.io.File(dir, "4").length());
        long n = shadowOf((Application) app).getBroadcastIntents().stream().filter(i -> com.garrorex.app.DownloadPTVideoFileService.ACTION_DONE.equals(i.getAction())).count();
        System.out.println("progress broadcasts " + n);
        Intent relaunch = shadowOf(videos).getNextStartedActivity();
        System.out.println("relaunch " + relaunch);
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putString("lastProcessed_ptvideos", "2000-01-01T01:01:00.000000Z").commit();
        Robolectric.buildService(DownloadPTVideosService.class, new Intent()).create().startCommand(0, 1);
        Thread.sleep(300);
        waitFor(() -> !DownloadPTVideosService.isRunning);
        System.out.println("files after sync " + java.util.Arrays.toString(dir.list()));
        // info
        Activity again = Robolectric.buildActivity(PTVideoListActivity.class, sub).setup().get();
        again.findViewById(R.id.imageview_detail).performClick();
        Intent info = shadowOf(again).getNextStartedActivity();
        Activity infoA = Robolectric.buildActivity(PTVideoInfoActivity.class, info).setup().get();
        System.out.println("INFO " + texts(infoA.getWindow().getDecorView()));
        shot(infoA, "info");
        // rating
        again.findViewById(R.id.llVideoRatings).performClick();
        android.app.AlertDialog r = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        r.findViewById(R.id.imgRatingStar4).performClick();
        r.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        Thread.sleep(1000); waitFor(() -> true);
        java.lang.reflect.Field f = server.getClass().getDeclaredField("ratings"); f.setAccessible(true);
        System.out.println("server ratings " + f.get(server));
        // settings
        Activity st = Robolectric.buildActivity(PTVideoSettingActivity.class).setup().get();
        System.out.println("SETTINGS " + texts(st.getWindow().getDecorView()));
        shot(st, "settings");
        // play
        infoA.findViewById(R.id.imageview_play).performClick();
        Intent play = shadowOf(infoA).getNextStartedActivity();
        System.out.println("play " + play + " " + ((com.garrorex.app.PTVideo) play.getSerializableExtra("VIDEOINFO")).StreamLink);
        com.garrorex.lib.VideoPlayerService vps = Robolectric.buildService(com.garrorex.lib.VideoPlayerService.class).create().get();
        shadowOf((Application) app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, com.garrorex.lib.VideoPlayerService.class), vps.onBind(null));
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(((com.garrorex.app.PTVideo) play.getSerializableExtra("VIDEOINFO")).StreamLink), new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 10));
        org.robolectric.android.controller.ActivityController<VideoPlayerActivity> pc = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        System.out.println("playing " + vps.mPlayer.isPlaying() + " start " + vps._startTime);
        pc.pause().stop().destroy();
        for (com.garrorex.app.TrackingActivityRecord t : com.garrorex.app.TrackingDBOpenHelper.getInstance(app).GetAll()) System.out.println("  track " + t.recordData);
        while ((svc = shadowOf((Application) app).getNextStartedService()) != null) System.out.println("svc " + svc);
    }
}
