/*
 * Exercises club search on Robolectric with the device placed in Chicago before each test.
 * openFindClub builds FindClubActivity and stores it in the find field, which the search, filter,
 * clubs and text helpers all read, so it has to run before them in each test. The tests cover
 * clubs near the device and by zip, city or state; the amenity filter; paging at twenty results;
 * search suggestions from the club database; and the map screen. StandInMap backs the map with
 * dynamic proxies that record the markers and listeners the app hands over.
 */
package com.garrorex.garrorex.search.findclub;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentActivity;

import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.ClubExtended;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileFindClubWidget;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.garrorex.search.clubs.ClubDetailActivity;
import com.garrorex.lafitnesslib.R;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IProjectionDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.testsupport.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** Native graphics: the search box's suggestions need a window that has been laid out as visible. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FindClubTest extends AppTest {

    /**
     * Set by openFindClub and read by every helper; null until that call.
     */
    private FragmentActivity find;

    /** The device: location on, at zip 60601 (Chicago), and the app may use it. */
    @Before
    public void deviceInChicago() {
        deviceAt(app, 41.8858, -87.6181);
    }

    @Test
    public void findClubTileListsClubsNearMeThenByZipCityAndState() {
        FragmentActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        find(home.getWindow().getDecorView(), HomepageTileFindClubWidget.class).findViewById(R.id.btnAction).performClick();
        // The tile's started intent is used to build the Find Club screen, so its extras reach the
        // activity.
        openFindClub(shadowOf(home).getNextStartedActivity());
        // within the 15-mile search radius of 60601: Evanston at 12 mi, not Columbus
        assertEquals(List.of("Chicago Loop", "Lincoln Park", "Evanston"), clubs());

        // Each search replaces the list, and order is part of the check: the zip 43215 lists
        // Columbus Downtown before Columbus North, while "columbus" lists North first.
        assertEquals(List.of("Columbus Downtown", "Columbus North", "Dublin"), search("43215"));
        assertEquals(List.of("Columbus North", "Columbus Downtown"), search("columbus"));
        assertEquals(List.of("Dublin", "Columbus North", "Columbus Downtown"), search("Ohio"));
        assertEquals(List.of("Chicago Loop", "Lincoln Park", "Evanston"), search("IL"));
        search("Nowhere");
        // "Nowhere" matches no club, so the empty-search label must show.
        assertEquals(View.VISIBLE, find.findViewById(R.id.textView_emptySearch).getVisibility());

        search("Evanston");
        ListView list = find.findViewById(R.id.listView);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent details = shadowOf(find).getNextStartedActivity();
        assertEquals(ClubDetailActivity.class.getName(), details.getComponent().getClassName());
        // The tapped club's id travels to the details screen as the string extra selectedClub.
        assertEquals("103", details.getStringExtra("selectedClub"));
    }

    @Test
    public void amenityFilterKeepsClubsWithEveryCheckedAmenity() {
        openFindClub(new Intent(app, FindClubActivity.class));
        filter("Lap Pool");
        assertEquals(List.of("Chicago Loop"), clubs());
        // A single filter is shown as "Filter: " plus its name.
        assertEquals("Filter: Lap Pool", text(R.id.textView_filterText));

        // filter unchecks Lap Pool here, because it leaves exactly the named amenities checked.
        filter("Kids Klub", "Racquetball Courts");
        assertEquals(List.of("Chicago Loop", "Evanston"), clubs());
        // More than one filter is shown as "Filters: " with each name followed by "; ", the last
        // one included.
        assertEquals("Filters: Kids Klub; Racquetball Courts; ", text(R.id.textView_filterText));

        filter("Squash Courts");
        assertEquals(View.VISIBLE, find.findViewById(R.id.textView_emptyFilter).getVisibility());

        shadowOf(find).clickMenuItem(R.id.menu_filter);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(List.of("Chicago Loop", "Lincoln Park", "Evanston"), clubs());
        assertEquals(View.GONE, find.findViewById(R.id.textView_filterText).getVisibility());
    }

    @Test
    public void resultsComeTwentyToAPage() {
        ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(app);
        db.open();
        // 25 more clubs in the Loop (the helper is shared by later tests, so they go again at the end)
        db.DB().execSQL("INSERT INTO Club SELECT 200 + n, 'Extra ' || n, 'CHICAGO', '', 'IL', 'USA', '60601', printf('%.4f', 41.886 + n / 1000.0),"
                + " '-87.6200', '', 2, -6, 1, 0, '', '', '', '' FROM (WITH RECURSIVE q(n) AS (SELECT 1 UNION ALL SELECT n + 1 FROM q WHERE n < 25) SELECT n FROM q)");
        try {
            openFindClub(new Intent(app, FindClubActivity.class));
            ListView list = find.findViewById(R.id.listView);
            // 28 clubs are now in range, 25 added plus 3: the first page holds 20, with a footer
            // to show the next page and no header.
            assertEquals(20, clubs().size());
            assertEquals(1, list.getFooterViewsCount());
            assertEquals(0, list.getHeaderViewsCount());

            HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
            // In a HeaderViewListAdapter the footer is the last position, so that is where the
            // show-next button sits.
            rows.getView(rows.getCount() - 1, null, list).findViewById(R.id.button_showNext).performClick();
            idle();
            // The second page holds the remaining 28 - 20 = 8 clubs, with Evanston last; a header
            // now replaces the footer.
            assertEquals(8, clubs().size());
            assertEquals("Evanston", clubs().get(7));
            assertEquals(0, list.getFooterViewsCount());
            assertEquals(1, list.getHeaderViewsCount());
            search("Nowhere");
            assertEquals(View.VISIBLE, find.findViewById(R.id.textView_emptySearch).getVisibility());
        } finally {
            // Runs even when an assert fails, so later tests see the club table without the added
            // rows.
            db.DB().execSQL("DELETE FROM Club WHERE CLUB_ID > 200");
        }
    }

    @Test
    public void searchSuggestionsComeFromTheClubDatabase() throws Exception {
        openFindClub(new Intent(app, FindClubActivity.class));
        SearchView search = find(find.getWindow().getDecorView(), SearchView.class);
        // The device's SearchManager reads the activity's searchable.xml; Robolectric's gives none.
        Method meta = SearchableInfo.class.getDeclaredMethod("getActivityMetaData", Context.class, android.content.pm.ActivityInfo.class, int.class);
        meta.setAccessible(true);
        search.setSearchableInfo((SearchableInfo) meta.invoke(null, app,
                app.getPackageManager().getActivityInfo(new ComponentName(app, FindClubActivity.class), PackageManager.GET_META_DATA), 0));

        // Suggestions mix city/state rows and club names: "oh" matches the OH cities, while "ohi"
        // matches only the state name Ohio.
        assertEquals(List.of("CHICAGO, IL", "Chicago Loop"), suggestions(search, "chi"));
        assertEquals(List.of("COLUMBUS, OH", "DUBLIN, OH"), suggestions(search, "oh"));
        assertEquals(List.of("Ohio"), suggestions(search, "ohi"));

        // a tap on a suggestion searches for its text (the device hands the cursor over wrapped)
        search.getSuggestionsAdapter().changeCursor(new CursorWrapper(search.getSuggestionsAdapter().runQueryOnBackgroundThread("dub")));
        AutoCompleteTextView box = search.findViewById(androidx.mediarouter.R.id.search_src_text);
        box.getOnItemClickListener().onItemClick(null, null, 0, 0);
        idle();
        assertEquals(List.of("Dublin"), clubs());
    }

    @Test
    public void mapPinsTheResultsRedoesTheSearchInTheAreaAndOpensTheTappedClub() throws Exception {
        openFindClub(new Intent(app, FindClubActivity.class));
        shadowOf(find).clickMenuItem(R.id.menu_map);
        Intent mapIntent = shadowOf(find).getNextStartedActivity();
        assertEquals(FindClubMapActivity.class.getName(), mapIntent.getComponent().getClassName());

        // Google Maps needs Play services: the fragment gets a GoogleMap on a recording stand-in
        StandInMap standIn = new StandInMap();
        // setup().pause() leaves the screen paused, so the fragment gets the proxy map through
        // onMapReady before resume runs.
        ActivityController<FindClubMapActivity> controller = Robolectric.buildActivity(FindClubMapActivity.class, mapIntent).setup().pause();
        FragmentActivity mapScreen = controller.get();
        FindClubMapFragment fragment = (FindClubMapFragment) mapScreen.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        fragment.onMapReady(standIn.map());
        controller.resume();
        // Titles come in the order addMarker was called.
        assertEquals(List.of("Chicago Loop", "Lincoln Park", "Evanston"), standIn.titles());

        // a drag over the map offers the redo prompt; it searches the area in view
        View root = fragment.getView();
        // A down at (10,10) and an up at (60,60) with the same downTime, 300 ms apart by
        // SystemClock, reach the fragment's root view as a drag.
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        SystemClock.sleep(300);
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 60, 60, 0));
        View redo = mapScreen.findViewById(R.id.textView_redo);
        assertEquals(View.VISIBLE, redo.getVisibility());
        // The visible area is moved to a box around Columbus (latitude 39.9 to 40.2, longitude
        // -83.1 to -82.9); the proxy reports the camera and visible region from this box.
        standIn.visible = new LatLngBounds(new LatLng(39.9, -83.1), new LatLng(40.2, -82.9));
        redo.performClick();
        assertEquals(List.of("Columbus North", "Columbus Downtown"), standIn.titles());

        // After the redo, marker 1 is Columbus Downtown, the second marker added; the tap is
        // described only by its position, and the app must match that position to club 104.
        standIn.tapInfoWindow(standIn.markers.get(1).getPosition());
        Intent details = shadowOf(mapScreen).getNextStartedActivity();
        assertEquals(ClubDetailActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("104", details.getStringExtra("selectedClub"));
    }

    /** A GoogleMap whose delegate keeps the markers and listeners the app hands it and shows the area set in visible. */
    static class StandInMap {
        /**
         * Filled by addMarker and emptied by clear, so after a redo it holds only the markers of
         * the latest search.
         */
        final List<MarkerOptions> markers = new ArrayList<>();
        /**
         * Holds the argument of every setOn method call, in call order.
         */
        final List<Object> listeners = new ArrayList<>();
        /**
         * Read by getCameraPosition and getVisibleRegion; the camera is centred on this box at
         * zoom 11.
         */
        LatLngBounds visible;

        /**
         * Passes proxies from proxy() to both factories and wraps one in a GoogleMap; because
         * every proxy shares the same handler, whatever the app hands the map lands in this
         * object.
         */
        GoogleMap map() {
            CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class));
            BitmapDescriptorFactory.zza(proxy(com.google.android.gms.internal.maps.zze.class));
            return new GoogleMap(proxy(IGoogleMapDelegate.class));
        }

        <T> T proxy(Class<T> type) {
            // The shared handler answers the map calls named below and records listeners from any
            // setOn method. For any other call it returns an ObjectWrapper of the method name when
            // the interface expects an IObjectWrapper, and null otherwise.
            return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, args) -> {
                switch (m.getName()) {
                    case "addMarker":
                        markers.add((MarkerOptions) args[0]);
                        // The marker the app gets back is itself a proxy, so calls on it run
                        // through this same handler.
                        return proxy(zzt.class);
                    case "clear":
                        markers.clear();
                        return null;
                    case "getCameraPosition":
                        return CameraPosition.fromLatLngZoom(visible.getCenter(), 11);
                    case "getProjection":
                        return proxy(IProjectionDelegate.class);
                    case "getVisibleRegion":
                        // Corners in VisibleRegion order: near-left is the southwest corner,
                        // near-right is south latitude with east longitude, far-left is north
                        // latitude with west longitude, far-right is the northeast corner.
                        return new VisibleRegion(visible.southwest, new LatLng(visible.southwest.latitude, visible.northeast.longitude),
                                new LatLng(visible.northeast.latitude, visible.southwest.longitude), visible.northeast, visible);
                }
                if (m.getName().startsWith("setOn")) listeners.add(args[0]);
                return m.getReturnType() == com.google.android.gms.dynamic.IObjectWrapper.class ? ObjectWrapper.wrap(m.getName()) : null;
            }));
        }

        List<String> titles() {
            List<String> titles = new ArrayList<>();
            for (MarkerOptions o : markers) titles.add(o.getTitle());
            return titles;
        }

        /** What the map does when the info window of the marker at that place is tapped. */
        void tapInfoWindow(LatLng at) throws Exception {
            // A marker proxy that returns the given position from every call, including
            // getPosition.
            zzt marker = (zzt) Proxy.newProxyInstance(zzt.class.getClassLoader(), new Class<?>[]{zzt.class}, (p, m, a) -> at);
            // GoogleMap hands the delegate wrapper objects, so each recorded listener is searched
            // by reflection for fields of type OnInfoWindowClickListener, and each one found is
            // called with a Marker backed by the proxy.
            for (Object stub : listeners)
                for (Field f : stub.getClass().getDeclaredFields())
                    if (f.getType() == GoogleMap.OnInfoWindowClickListener.class) {
                        f.setAccessible(true);
                        ((GoogleMap.OnInfoWindowClickListener) f.get(stub)).onInfoWindowClick(new Marker(marker));
                    }
        }
    }

    private void openFindClub(Intent intent) {
        find = Robolectric.buildActivity(FindClubActivity.class, intent).setup().get();
        idle();
    }

    private List<String> search(String query) {
        // Passing true submits the query as well as setting it.
        find(find.getWindow().getDecorView(), SearchView.class).setQuery(query, true);
        idle();
        return clubs();
    }

    /** Checks exactly the named amenities in the filter dialog and presses OK. */
    private void filter(String... names) {
        shadowOf(find).clickMenuItem(R.id.menu_filter);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        List<String> wanted = List.of(names);
        // Only rows whose checked state differs from the wanted set are clicked. For example,
        // after filter("Lap Pool"), a call with Kids Klub and Racquetball Courts clicks Lap Pool
        // off and those two on.
        for (int i = 0; i < items.getCount(); i++)
            if (items.isItemChecked(i) != wanted.contains(items.getItemAtPosition(i).toString()))
                items.performItemClick(null, i, i);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The suggestions the search box's adapter gets for the typed text. */
    private static List<String> suggestions(SearchView search, String typed) {
        List<String> texts = new ArrayList<>();
        Cursor c = search.getSuggestionsAdapter().runQueryOnBackgroundThread(typed);
        // Reads column 1 of every row the suggestions query returns.
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) texts.add(c.getString(1));
        return texts;
    }

    /** The clubs the list shows, in order. */
    private List<String> clubs() {
        ListView list = find.findViewById(R.id.listView);
        List<String> names = new ArrayList<>();
        // A null adapter gives an empty list, and rows that are not ClubExtended, such as a paging
        // header or footer, are skipped.
        if (list.getAdapter() != null)
            for (int i = 0; i < list.getAdapter().getCount(); i++)
                if (list.getAdapter().getItem(i) instanceof ClubExtended)
                    names.add(((ClubExtended) list.getAdapter().getItem(i)).club.getDescription());
        return names;
    }

    private String text(int id) {
        return ((android.widget.TextView) find.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs the tasks queued on Robolectric's main looper, so clicks and queries take effect
        // before the views are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return (T) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }
}
