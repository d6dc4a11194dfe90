package com.garrorex.garrorex.search.findclass;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileFindClassWidget;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.lafitnesslib.R;
import com.testsupport.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.TimeZone;

public class ClassesTest extends AppTest {

    @Before
    public void atTheClub() {
        TimeZone.setDefault(TimeZone.getTimeZone("America/Chicago"));
        shadowOf((Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(41.8843);
        here.setLongitude(-87.6240);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(here);
    }

    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        return null;
    }

    Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        System.out.println("NEXT " + intent);
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void explore() {
        logIn("member1", "Passw0rd1");
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> true);
        System.out.println("HOME " + texts(home.getWindow().getDecorView()));
        find(home.getWindow().getDecorView(), HomepageTileFindClassWidget.class).findViewById(R.id.btnAction).performClick();
        waitFor(() -> true);
        System.out.println("DIALOG " + ShadowDialog.getLatestDialog());
        ShadowDialog.getLatestDialog().findViewById(R.id.txtByClassType).performClick();
        Activity types = next(home);
        waitFor(() -> true);
        ListView list = types.findViewById(R.id.listView_SearchList);
        System.out.println("TYPES " + texts(list));
        int pos = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) if (texts(list.getChildAt(i)).contains("Indoor Cycle")) pos = i;
        list.performItemClick(list.getChildAt(pos), pos, pos);
        Activity schedule = next(types);
        waitFor(() -> true);
        ListView sl = schedule.findViewById(R.id.listView_findclass);
        System.out.println("SCHED " + sl.getAdapter().getCount() + " " + texts(sl));
    }
}
