package com.garrorex.garrorex.membership;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrorex.app.CustomerInfoIntentService;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.lafitnesslib.R;
import com.testsupport.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MembershipTest extends AppTest {

    static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    static void tap(View v) {
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
    }

    static void shot(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("/tmp/job13/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }

    @Test
    public void explore() throws Exception {
        logIn("member1", "Passw0rd1");
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        tap(find(home.findViewById(R.id.homepageBody), "My Account"));
        Intent i = shadowOf(home).getNextStartedActivity();
        System.out.println("STARTED " + i);
        Activity acc = Robolectric.buildActivity(MembershipActivity.class, i).setup().get();
        Intent s;
        while ((s = shadowOf((Application) app).getNextStartedService()) != null) {
            System.out.println("SERVICE " + s + " " + s.getExtras());
            if (s.getComponent().getClassName().equals(CustomerInfoIntentService.class.getName()))
                Robolectric.buildIntentService(CustomerInfoIntentService.class, s).create().get().onHandleIntent(s);
        }
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("ACC " + texts(acc.getWindow().getDecorView()));
        shot(acc, "acc");
    }
}
