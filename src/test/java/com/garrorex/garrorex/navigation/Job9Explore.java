package com.garrorex.garrorex.navigation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.testsupport.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Job9Explore extends AppTest {

    static void shot(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("/tmp/job9/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + name + ": " + texts(root));
    }

    static void allTiles(View v, java.util.List<com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileWidget> out) {
        if (v instanceof com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileWidget) { out.add((com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileWidget) v); return; }
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) allTiles(((android.view.ViewGroup) v).getChildAt(i), out);
    }

    void clickAll(Activity a, String label) {
        java.util.List<com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileWidget> tiles = new java.util.ArrayList<>();
        allTiles(a.findViewById(com.garrorex.lafitnesslib.R.id.homepageBody), tiles);
        android.widget.ListView lv = a.findViewById(com.garrorex.lafitnesslib.R.id.drawer_list);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) allTiles(lv.getAdapter().getView(i, null, lv), tiles);
        for (com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileWidget t : tiles) {
            String what;
            try {
                View b = t.findViewById(com.garrorex.lafitnesslib.R.id.btnAction);
                if (b == null) b = t;
                b.performClick();
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
                Intent next = shadowOf(a).getNextStartedActivity();
                if (next == null) next = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
                android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
                what = (next == null ? "-" : next.getComponent() + " " + next.getExtras()) + (d != null && d.isShowing() ? " DIALOG " + texts(d.getWindow().getDecorView()) : "")
                        + " toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
                if (d != null) d.dismiss();
                org.robolectric.shadows.ShadowToast.reset();
            } catch (Throwable e) {
                what = "EXC " + e;
                e.printStackTrace();
            }
            System.out.println("== " + label + " " + t.getClass().getSimpleName() + " " + texts(t) + " -> " + what);
        }
    }

    @Test
    public void clicksOut() throws Exception {
        Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        clickAll(a, "out");
    }

    @Test
    public void clicksIn() throws Exception {
        logIn("member1", "Passw0rd1");
        Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        clickAll(a, "in1");
        app.getSharedPreferences("private_preferences", 0).edit().putBoolean("Preference_EnableNewHomeScreen", true).putInt("Preference_UseClassicHomeScreen", 3).commit();
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        clickAll(a, "in3");
    }

    @Test
    public void banners() throws Exception {
        logIn("member1", "Passw0rd1");
        Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent svc;
        while ((svc = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService()) != null) System.out.println("== started " + svc.getComponent().getShortClassName());
        Intent bi = new Intent(app, com.garrorex.app.DownloadBannersService.class);
        java.lang.reflect.Method h = com.garrorex.app.DownloadBannersService.class.getDeclaredMethod("onHandleIntent", Intent.class); h.setAccessible(true); h.invoke(Robolectric.buildIntentService(com.garrorex.app.DownloadBannersService.class, bi).create().get(), bi);
        System.out.println("== banners " + com.garrorex.app.BannersOpenHelper.getInstance(app).getBanners().size());
        for (com.garrorex.app.Banner b : com.garrorex.app.BannersOpenHelper.getInstance(app).getBanners()) System.out.println("== b " + b.BannerID + " " + b.CustomerID + " " + b.ImageID);
        shadowOf(Looper.getMainLooper()).idle();
        shot(a, "bannersame");
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shot(a, "bannernew");
    }

    @Test
    public void misc() throws Exception {
        logIn("member1", "Passw0rd1");
        app.getSharedPreferences("private_preferences", 0).edit().putBoolean("Preference_EnableNewHomeScreen", true).putInt("Preference_UseClassicHomeScreen", 3)
            .putString("BottomNavItems", "6,4,3,1,2").commit();
        Activity a = null;
        try {
            a = Robolectric.buildActivity(MainActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            shot(a, "msgbar");
        } catch (Throwable e) { e.printStackTrace(); }
        app.getSharedPreferences("private_preferences", 0).edit().remove("BottomNavItems").commit();
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(a);
        a.onCreatePanelMenu(android.view.Window.FEATURE_OPTIONS_PANEL, menu);
        for (int i = 0; i < menu.size(); i++) System.out.println("== menu " + menu.getItem(i).getTitle() + " " + menu.getItem(i).isVisible());
        a.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, menu.findItem(com.garrorex.lafitnesslib.R.id.menu_HomePageStyleNew1));
        System.out.println("== after style: " + shadowOf(a).getNextStartedActivity() + " " + app.getSharedPreferences("private_preferences", 0).getAll());
        a.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, menu.findItem(com.garrorex.lafitnesslib.R.id.menu_Settings));
        Intent si = shadowOf(a).getNextStartedActivity();
        System.out.println("== settings: " + si);
        Activity s = Robolectric.buildActivity(com.garrorex.garrorex.settings.SettingsActivity.class, si).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shot(s, "settings");
        int[] ids = {com.garrorex.lafitnesslib.R.id.btnHomePage, com.garrorex.lafitnesslib.R.id.btnDrawer, com.garrorex.lafitnesslib.R.id.btnFooter, com.garrorex.lafitnesslib.R.id.btnWidget};
        for (int id : ids) {
            s.findViewById(id).performClick();
            Intent ci = shadowOf(s).getNextStartedActivity();
            System.out.println("== conf: " + ci);
            try {
                Activity c = Robolectric.buildActivity(Class.forName(ci.getComponent().getClassName()).asSubclass(Activity.class), ci).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                shot(c, ci.getComponent().getShortClassName());
            } catch (Throwable e) { e.printStackTrace(); }
        }
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        try {
            a.findViewById(com.garrorex.lafitnesslib.R.id.btnTryNewHomePage).performClick();
            System.out.println("== try: " + shadowOf(a).getNextStartedActivity() + " " + app.getSharedPreferences("private_preferences", 0).getAll());
            a = Robolectric.buildActivity(MainActivity.class).setup().get();
        } catch (Throwable e) { e.printStackTrace(); }
    }

    void runService(Class<? extends android.app.IntentService> c) throws Exception {
        Intent bi = new Intent(app, c);
        java.lang.reflect.Method h = c.getDeclaredMethod("onHandleIntent", Intent.class); h.setAccessible(true); h.invoke(Robolectric.buildIntentService(c, bi).create().get(), bi);
    }

    @Test
    public void live() throws Exception {
        shadowOf((android.app.Application) app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.LocationManager lm = (android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(41.8843); here.setLongitude(-87.6240); here.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, here);
        logIn("member1", "Passw0rd1");
        runService(com.garrorex.app.ReserveIntentService.class);
        runService(com.garrorex.app.CTReserveIntentService.class);
        runService(com.garrorex.app.DownloadNotificationsService.class);
        app.getSharedPreferences("private_preferences", 0).edit().putBoolean("Preference_EnableNewHomeScreen", true).putInt("Preference_UseClassicHomeScreen", 2)
            .putString("HomePageItems", "5,3,4,6,2").commit();
        Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shot(a, "live");
        androidx.recyclerview.widget.RecyclerView rv = a.findViewById(com.garrorex.lafitnesslib.R.id.lvCards);
        System.out.println("== rv h=" + rv.getHeight() + " children=" + rv.getChildCount());
        for (int k = 0; k < 6; k++) { rv.scrollBy(0, 300); shadowOf(Looper.getMainLooper()).idle(); rv.measure(android.view.View.MeasureSpec.makeMeasureSpec(rv.getWidth(), android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(rv.getHeight(), android.view.View.MeasureSpec.EXACTLY)); rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
            for (int i = 0; i < rv.getChildCount(); i++) { android.view.ViewGroup card = rv.getChildAt(i).findViewById(com.garrorex.lafitnesslib.R.id.cardView); System.out.println("== k" + k + " card " + i + " kids=" + card.getChildCount() + " " + texts(card)); } }
        for (int k = 0; k < 6; k++) { rv.scrollBy(0, -300); shadowOf(Looper.getMainLooper()).idle(); }
        for (int i = 0; i < rv.getChildCount(); i++) { android.view.ViewGroup card = rv.getChildAt(i).findViewById(com.garrorex.lafitnesslib.R.id.cardView); System.out.println("== back card " + i + " kids=" + card.getChildCount() + " " + texts(card)); }
    }

    @Test
    public void loggedOut() throws Exception {
        Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shot(a, "out");
    }

    @Test
    public void loggedIn() throws Exception {
        logIn("member1", "Passw0rd1");
        Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(3000);
        shadowOf(Looper.getMainLooper()).idle();
        shot(a, "in");
        for (int t = 2; t <= 3; t++) {
            app.getSharedPreferences("private_preferences", 0).edit().putBoolean("Preference_EnableNewHomeScreen", true).putInt("Preference_UseClassicHomeScreen", t).commit();
            a = Robolectric.buildActivity(MainActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            shot(a, "in" + t);
        }
    }
}
