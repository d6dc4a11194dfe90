package com.garrorex.garrorex.notifications;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.lafitnesslib.R;
import com.testsupport.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationsTest extends AppTest {

    static void shot(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("/tmp/job15/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }

    @Test
    public void explore() throws Exception {
        logIn("member1", "Passw0rd1");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> true);
        System.out.println("HOME " + texts(main.getWindow().getDecorView()));
        shot(main, "home");
        click(main.getWindow().getDecorView(), "Messages");
        Intent i = shadowOf(main).getNextStartedActivity();
        System.out.println("STARTED " + i);
        Activity inbox = Robolectric.buildActivity(NotificationsActivity.class, i).setup().get();
        Intent svc = shadowOf(app).getNextStartedService();
        System.out.println("SERVICE " + svc);
        while (svc != null && !svc.getComponent().getClassName().endsWith("DownloadNotificationsService")) svc = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(com.garrorex.app.DownloadNotificationsService.class, svc).create().handleIntent();
        waitFor(() -> true);
        System.out.println("INBOX " + texts(inbox.getWindow().getDecorView()));
        shot(inbox, "inbox");
    }

    static boolean click(View v, String text) {
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().equals(text)) {
            for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null)
                if (p.hasOnClickListeners()) { p.performClick(); return true; }
        }
        if (v instanceof android.view.ViewGroup)
            for (int k = 0; k < ((android.view.ViewGroup) v).getChildCount(); k++) if (click(((android.view.ViewGroup) v).getChildAt(k), text)) return true;
        return false;
    }
}
