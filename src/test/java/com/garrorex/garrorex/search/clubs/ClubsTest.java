package com.garrorex.garrorex.search.clubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.garrorex.app.DownloadClosuresService;
import com.garrorex.lafitnesslib.R;
import com.testsupport.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClubsTest extends AppTest {

    @Test
    public void explore() throws Exception {
        registerDevice();
        Intent ci = new Intent(app, DownloadClosuresService.class);
        java.lang.reflect.Method h = DownloadClosuresService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        h.setAccessible(true);
        h.invoke(Robolectric.buildIntentService(DownloadClosuresService.class, ci).create().get(), ci);
        Object cl = new com.garrorex.lib.Util().LoadObject(app, "fileClubClosures");
        System.out.println("CLOSURES " + (cl == null ? null : new com.google.gson.Gson().toJson(cl)));
        System.out.println("CLOSURES2 " + new com.garrorex.api.Lib().GetClubClosures());
        Intent i = new Intent(app, ClubDetailActivity.class).putExtra("selectedClub", "103");
        Activity a = Robolectric.buildActivity(ClubDetailActivity.class, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("DETAILS " + String.join("|", texts(a.getWindow().getDecorView())).replace("\n", "/"));
        Intent svc;
        while ((svc = shadowOf((android.app.Application) app).getNextStartedService()) != null)
            System.out.println("SERVICE " + svc + " " + svc.getExtras());
        shot(a, "/tmp/job10/detail.png");
        ViewPager vp = a.findViewById(R.id.viewPager_Search);
        for (int t = 1; t < 4; t++) {
            vp.setCurrentItem(t);
            shadowOf(Looper.getMainLooper()).idle();
            if (t == 3) { final Activity fa = a; waitFor(() -> texts(fa.getWindow().getDecorView()).size() > 12); }
            System.out.println("TAB" + t + " " + String.join("|", texts(a.getWindow().getDecorView())).replace("\n", "/"));
            shot(a, "/tmp/job10/tab" + t + ".png");
        }
    }

    @Test
    public void explore2() throws Exception {
        registerDevice();
        Intent i = new Intent(app, ClubDetailActivity.class).putExtra("selectedClub", "101");
        Activity a = Robolectric.buildActivity(ClubDetailActivity.class, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView am = a.findViewById(R.id.lstAmenities);
        for (int k = 0; k < am.getAdapter().getCount(); k++) System.out.println("AMEN " + k + " " + ((com.garrorex.app.Amenity) am.getAdapter().getItem(k)).Description);
        int last = am.getAdapter().getCount() - 1;
        am.performItemClick(am.getChildAt(last), last, last);
        Intent svc = shadowOf(a).getNextStartedActivity();
        System.out.println("AMENITY " + svc + " " + svc.getExtras());
        Activity s = Robolectric.buildActivity(ClubDetailsServiceActivity.class, svc).setup().get();
        final Activity fs = s;
        waitFor(() -> fs.findViewById(R.id.logo).getVisibility() == View.VISIBLE);
        System.out.println("SERVICE " + String.join("|", texts(s.getWindow().getDecorView())).replace("\n", "/"));
        shot(s, "/tmp/job10/service.png");
        a.findViewById(R.id.relativeLayout_SearchAddress).performClick();
        Intent map = shadowOf(a).getNextStartedActivity();
        System.out.println("MAPI " + map + " " + map.getExtras());
        try {
            Activity m = Robolectric.buildActivity(ClubMapActivity.class, map).setup().get();
            System.out.println("MAP OK " + texts(m.getWindow().getDecorView()));
        } catch (Throwable t) { t.printStackTrace(System.out); }
        a.findViewById(R.id.graph).performClick();
        Intent cap = shadowOf(a).getNextStartedActivity();
        System.out.println("CAP " + cap);
        Activity c = Robolectric.buildActivity(ClubCapacityActivity.class, cap).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("CAPT " + texts(c.getWindow().getDecorView()));
        shot(c, "/tmp/job10/cap.png");
    }

    @Test
    public void explore3() throws Exception {
        try {
            Activity m = Robolectric.buildActivity(ClubMapActivity.class).setup().get();
            System.out.println("MAP0 OK " + texts(m.getWindow().getDecorView()));
        } catch (Throwable t) { t.printStackTrace(System.out); }
    }

    static void shot(Activity a, String path) throws Exception {
        View root = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream(path)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
