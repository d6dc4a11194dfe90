/*
 * Robolectric tests for the club screens: a club's details with its closure notice, photo,
 * managers, hours, classes and trainers, a licensed amenity's page, the club picker handing a
 * chosen club back to the training reservation screen, and starring a club as a favourite. Each
 * test builds its activities with Robolectric, drives them with clicks and menu items, and reads
 * the views back through the texts helper from AppTest. Robolectric does not run started services
 * on its own. The tests therefore take them off the application's started-service queue and call
 * their onHandleIntent directly, through runStartedServices here or ClassesTest.runStarted, before
 * checking what the services produced.
 */
package com.garrorex.garrorex.search.clubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garrorex.api.Lib;
import com.garrorex.app.Amenity;
import com.garrorex.app.AppUtil;
import com.garrorex.app.Club;
import com.garrorex.app.DownloadClosuresService;
import com.garrorex.app.DownloadClubPhotoService;
import com.garrorex.garrorex.reservation.PTReserveStepOneActivity;
import com.garrorex.garrorex.search.findclass.ClassesTest;
import com.garrorex.lafitnesslib.R;
import com.testsupport.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import clubserver.ClubApiServer;

/**
 * Native graphics mode makes Robolectric use its real graphics stack rather than the legacy
 * shadows, so bitmaps such as the club photo are actually decoded and drawn.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClubsTest extends AppTest {

    @Test
    public void clubDetailsShowTheClubWithClosureAndPhotoThenHoursClassesAndTrainers() throws Exception {
        registerDevice();
        // DownloadClubPhotoService fetches from R.string.URL_ClubPicture (port 8099), which the test URL override does
        // not move; when the port is taken, it is another test's stand-in, which serves the same pictures.
        ClubApiServer photos = null;
        try {
            // A failed start is swallowed and leaves photos null, so the finally block only stops
            // a server that this test started.
            photos = new ClubApiServer(8099).start();
        } catch (Exception portInUse) {
        }
        try {
            // setup() takes the activity through create, start and resume; the extra names the
            // club by its id string.
            ActivityController<ClubDetailActivity> screen = Robolectric.buildActivity(ClubDetailActivity.class,
                    new Intent(app, ClubDetailActivity.class).putExtra("selectedClub", "103")).setup();
            Activity details = screen.get();
            // runStartedServices sorts the names, so the expected order is alphabetical whatever
            // order the screen started them in: "DownloadClo…" sorts before "DownloadClu…".
            assertEquals(List.of(DownloadClosuresService.class.getName(), DownloadClubPhotoService.class.getName()), runStartedServices());
            // Every text in the window is joined with "|", so one string can be checked both for
            // content and for which texts sit next to each other.
            String shown = String.join("|", texts(details.getWindow().getDecorView()));
            assertTrue(shown, shown.startsWith("Details|Hours|Classes|Trainers|Club temporarily closed due to Closed for floor refinishing from "));
            assertTrue(shown, shown.contains("|1720 Maple Grove Rd|EVANSTON, IL 60201|(847) 555-0103|"));
            assertTrue(shown, shown.contains("|Basketball Court|Group Fitness Classes|Kids Klub|Personal Training|Racquetball Courts|"));
            // The photo view is only expected to be visible because runStartedServices has already
            // run the photo download and idled the main looper.
            assertEquals(View.VISIBLE, details.findViewById(R.id.clubPhoto).getVisibility());
            // The managers' text is checked only after this click, which is what fills it.
            details.findViewById(R.id.llManagers).performClick();
            assertEquals("Operations Manager - Ben Kowalski\nSales Manager - Laura Chen\nTraining Manager - Tyler Ames\n",
                    ((TextView) details.findViewById(R.id.textView_ClubManagers)).getText().toString());

            // hours, classes and trainers (from GetClubTrainerBiosWithPhoto) are the other three tabs
            assertTrue(shown, shown.contains("|Mon|5:00 AM - 11:00 PM|8:00 AM - 8:00 PM|"));
            assertTrue(((ListView) details.findViewById(R.id.listView_findclass)).getAdapter().getCount() > 0);
            ListView trainers = details.findViewById(R.id.listView_trainers);
            // The trainers list gets its adapter asynchronously, so the test waits for it before
            // reading the first trainer.
            waitFor(() -> trainers.getAdapter() != null);
            assertEquals("Jordan Lee", ((com.garrorex.api.TrainerBioWithPhoto) trainers.getAdapter().getItem(0)).Name);

            // a photo older than five days is downloaded again
            assertTrue(new File(app.getFilesDir(), "ClubPhotos/103.jpg").setLastModified(System.currentTimeMillis() - 6 * 86400000L));
            // Pausing and resuming re-runs the resume path, which is where the photo's age is
            // checked again.
            screen.pause().resume();
            List<String> started = new ArrayList<>();
            // The loop drains the whole started-service queue and keeps only photo-service starts,
            // each with its "id" extra.
            for (Intent i; (i = shadowOf((Application) app).getNextStartedService()) != null; )
                if (i.getComponent().getClassName().endsWith("PhotoService")) started.add(i.getComponent().getClassName() + " " + i.getStringExtra("id"));
            // After the single pause and resume, two photo starts for club 103 are expected.
            assertEquals(List.of(DownloadClubPhotoService.class.getName() + " 103", DownloadClubPhotoService.class.getName() + " 103"), started);

            // the busy-hours chart opens the capacity screen, the address the club's map
            details.findViewById(R.id.graph).performClick();
            // getNextStartedActivity both returns and consumes the intent that the chart click
            // started, and that intent builds the capacity screen.
            Activity capacity = Robolectric.buildActivity(ClubCapacityActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
            assertTrue(texts(capacity.getWindow().getDecorView()).containsAll(List.of("Sunday", "Saturday")));
            details.findViewById(R.id.relativeLayout_SearchAddress).performClick();
            Activity map = Robolectric.buildActivity(ClubMapActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
            shadowOf(map).clickMenuItem(R.id.menu_SearchDirections);
            // The directions intent carries the club's coordinates as its destination.
            assertEquals("http://maps.google.com/maps?f=d&daddr=42.0478,-87.6857", shadowOf(map).getNextStartedActivity().getDataString());
        } finally {
            // Stopping only a non-null server keeps a port held by another test untouched.
            if (photos != null) photos.stop();
        }
    }

    /**
     * Club 101's amenity list is expected to end with its licensed amenity, whose row opens a
     * details screen with a logo.
     */
    @Test
    public void licensedAmenityOpensItsDetailsWithItsLogo() {
        registerDevice();
        Activity details = Robolectric.buildActivity(ClubDetailActivity.class,
                new Intent(app, ClubDetailActivity.class).putExtra("selectedClub", "101")).setup().get();
        // Idling the main looper runs work the screen posted during setup before its list is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView amenities = details.findViewById(R.id.lstAmenities);
        // The licensed amenity is the last row, so its position is the count minus one.
        int last = amenities.getAdapter().getCount() - 1;
        assertEquals("Massage Therapy", ((Amenity) amenities.getAdapter().getItem(last)).Description);
        // Position and id are both passed as the row index; no row view is needed for the click
        // listener.
        amenities.performItemClick(null, last, last);

        Activity service = Robolectric.buildActivity(ClubDetailsServiceActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
        // The logo appears asynchronously, so the text check waits until it is visible.
        waitFor(() -> service.findViewById(R.id.logo).getVisibility() == View.VISIBLE);
        String shown = String.join("|", texts(service.getWindow().getDecorView()));
        assertTrue(shown, shown.startsWith("Loop Massage Studio|About|Licensed massage therapists on site.|Phone|312-555-0191|Manager|Nora Quinn|"
                + "Email|massage@example.com|Hours|Mon - Thu|9:00 AM|-|7:00 PM|Fri|9:00 AM|-|5:00 PM|"));
    }

    /**
     * The club chosen in the picker started from the training screen comes back to that screen as
     * a Club result.
     */
    @Test
    public void clubPickerHandsTheChosenClubBackToTheTrainingScreen() {
        logIn("member1", "Passw0rd1");
        // The device's location determines which club the picker lists first.
        deviceAt(app, 39.9670, -83.0111);

        Activity training = Robolectric.buildActivity(PTReserveStepOneActivity.class).setup().get();
        training.findViewById(R.id.textView_club).performClick();
        // The picker is started for a result, so its intent is taken from the for-result queue,
        // where the request intent is also kept.
        ShadowActivity.IntentForResult pick = shadowOf(training).getNextStartedActivityForResult();
        ActivityController<ClubSoloActivity> picker = Robolectric.buildActivity(ClubSoloActivity.class, pick.intent);
        // The calling activity is set before setup, so the picker already has a caller by the time
        // it is created.
        shadowOf(picker.get()).setCallingActivity(new ComponentName(app, PTReserveStepOneActivity.class));
        Activity solo = picker.setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = solo.findViewById(R.id.listView_SearchList);
        assertEquals("Columbus Downtown", ((com.garrorex.app.ClubExtended) list.getAdapter().getItem(0)).club.getDescription());
        // The results' Map item opens them on the map.
        shadowOf(solo).clickMenuItem(R.id.menu_SearchResultsMap);
        assertEquals(com.garrorex.garrorex.search.findclub.FindClubMapActivity.class.getName(),
                shadowOf(solo).getNextStartedActivity().getComponent().getClassName());
        // Clicking the first row is expected to finish the picker with RESULT_OK and the chosen
        // Club under "selectedClub".
        list.performItemClick(null, 0, 0);
        assertTrue(solo.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(solo).getResultCode());
        Intent result = shadowOf(solo).getResultIntent();
        assertEquals("104", ((Club) result.getSerializableExtra("selectedClub")).getClubId());

        // The result is delivered back to the training screen by matching the intent it originally
        // started, as the host would.
        shadowOf(training).receiveResult(pick.intent, Activity.RESULT_OK, result);
        assertTrue(((TextView) training.findViewById(R.id.textView_club)).getText().toString().startsWith("Columbus Downtown"));
    }

    /**
     * The favourite menu item toggles: the first click adds club 103, and the second click removes
     * it again.
     */
    @Test
    public void aMemberStarsTheClubAndTheFavouritesSyncSendsIt() {
        logIn("member1", "Passw0rd1");
        Activity details = Robolectric.buildActivity(ClubDetailActivity.class,
                new Intent(app, ClubDetailActivity.class).putExtra("selectedClub", "103")).setup().get();
        shadowOf(details).clickMenuItem(R.id.menu_SearchFavorite);
        assertEquals("Club added to favorites", ShadowToast.getTextOfLatestToast());
        assertTrue(new AppUtil().GetFavoriteClubs().containsId("103"));
        // The favourites sync is a started service, so it only reaches the server when the test
        // runs it.
        ClassesTest.runStarted("UpdateFavoritesService");
        // Asking for updates since a year-2000 timestamp returns everything this test sent, and
        // here that is exactly the one club.
        assertEquals(1, new Lib().GetFavoriteUpdates(app, "2000-01-01 00:00:00").size());
        shadowOf(details).clickMenuItem(R.id.menu_SearchFavorite);
        assertEquals("Club removed from favorites", ShadowToast.getTextOfLatestToast());
        assertFalse(new AppUtil().GetFavoriteClubs().containsId("103"));
    }

    /** Runs the download services the screen started, the way Android runs an IntentService, and names them. */
    private List<String> runStartedServices() throws Exception {
        List<String> ran = new ArrayList<>();
        for (Intent i; (i = shadowOf((Application) app).getNextStartedService()) != null; ) {
            String name = i.getComponent().getClassName();
            // Other services are taken off the queue without being run, so a later drain no longer
            // sees them.
            if (!name.equals(DownloadClubPhotoService.class.getName()) && !name.equals(DownloadClosuresService.class.getName())) continue;
            // onHandleIntent is protected, so it is looked up on the concrete type and made
            // accessible; buildIntentService(...).create() gives a created service instance to
            // call it on.
            Class<? extends IntentService> type = Class.forName(name).asSubclass(IntentService.class);
            Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
            handle.setAccessible(true);
            handle.invoke(Robolectric.buildIntentService(type, i).create().get(), i);
            ran.add(name);
        }
        // A null comparator sorts by natural order, which makes the returned list independent of
        // the order the services were started in.
        ran.sort(null);
        // Work the services posted to the main thread runs before the caller checks the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return ran;
    }
}
