/*
 * Boots the app the way a launcher would. It asks the package manager for the app's launch intent,
 * builds the activity that intent names, and checks that it is MainActivity showing the logged-out
 * tiles. collect walks the view tree depth-first and gathers the text of each visible TextView,
 * skipping any view that is not VISIBLE along with its whole subtree.
 */
package com.garrorex.garrorex.navigation;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.App;
import com.garrorex.lafitnesslib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void appStartsOnTheLoggedOutHomePageWithItsTiles() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof App);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity class is loaded by name from the launch intent, so the test follows
        // whatever the manifest declares instead of naming MainActivity up front.
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        // Runs work posted during setup before the view tree is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity instanceof MainActivity);
        List<String> texts = new ArrayList<>();
        collect(activity.findViewById(R.id.homepageBody), texts);
        // containsAll ignores order and any extra texts; the collected list becomes the failure
        // message.
        assertTrue(texts.toString(), texts.containsAll(List.of("Log In", "Find a Club", "Find a Class", "Guest Pass", "About")));
    }

    /**
     * Descends through ViewGroups only; a TextView that is also a ViewGroup would contribute its
     * own text and then its children's.
     */
    static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
