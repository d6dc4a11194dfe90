/*
 * Serves club search results and search-box suggestions from the local club database to Android's
 * search framework. onCreate picks the authority from the brand_id string resource and builds
 * CONTENT_URI and the UriMatcher from it. query routes each URI by its match code to a
 * ClubDBOpenHelper lookup, and getType reports a MIME type for each code. delete, insert and
 * update change nothing.
 */
package com.garrorex.app;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.App;
import com.garrorex.lafitnesslib.R;

public class SearchContentProvider extends ContentProvider {
    // authority is the symbolic name for the provider class
    private static String AUTHORITY;

    // MIME types used for searching words or looking up a single definition
    public static final String WORDS_MIME_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE +
            "/com.garrorex.garrorex.android.searchclub";
    public static final String DEFINITION_MIME_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE +
            "/com.garrorex.garrorex.android.searchclub";

    // UriMatcher stuff
    private static final int SEARCH_WORDS = 0;
    private static final int GET_WORD = 1;
    private static final int SEARCH_SUGGEST = 2;
    private static final int REFRESH_SHORTCUT = 3;
    /**
     * Built in onCreate, which the platform calls before any query or getType, and only after
     * AUTHORITY is set, since every pattern embeds it.
     */
    private static UriMatcher sURIMatcher;

    /**
     * Maps "searchclub" to SEARCH_WORDS and "searchclub/" plus a numeric id to GET_WORD. The
     * suggest path, with or without one trailing segment holding the typed text, maps to
     * SEARCH_SUGGEST, and the shortcut paths map to REFRESH_SHORTCUT.
     */
    private static UriMatcher buildUriMatcher() {
        UriMatcher matcher =  new UriMatcher(UriMatcher.NO_MATCH);
        // to get definitions...
        matcher.addURI(AUTHORITY, "searchclub", SEARCH_WORDS);
        matcher.addURI(AUTHORITY, "searchclub/#", GET_WORD);
        // to get suggestions...
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);
    /* The following are unused in this implementation, but if we include
     * {@link SearchManager#SUGGEST_COLUMN_SHORTCUT_ID} in our results in
     * {@link #getSuggestions}, we will need to handle requests for shortcuts here. */
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT, REFRESH_SHORTCUT);
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/*", REFRESH_SHORTCUT);
        return matcher;
    }

    public static Uri CONTENT_URI;

    @Override
    public String getType(Uri uri) {
        switch (sURIMatcher.match(uri)) {
            case SEARCH_WORDS:
                return WORDS_MIME_TYPE;
            case GET_WORD:
                return DEFINITION_MIME_TYPE;
            case SEARCH_SUGGEST:
                return SearchManager.SUGGEST_MIME_TYPE;
            case REFRESH_SHORTCUT:
                return SearchManager.SHORTCUT_MIME_TYPE;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }

    @Override
    public boolean onCreate() {
        Context context = getContext();
        // The brand_id resource must hold a numeric string, or parseInt throws and the provider
        // fails to start. Brand ids other than 1, 2 and 4 leave AUTHORITY null.
        int brand_id = Integer.parseInt(context.getResources().getString(R.string.brand_id));
        switch (brand_id) {
            case 1:
                AUTHORITY = "com.garrorex.garrorex.android.app.SearchProviders";
                break;
            case 2:
                AUTHORITY = "com.garrorex.garrorex.android.app.SearchProviders.CS";
                break;
            case 4:
                AUTHORITY = "com.garrorex.garrorex.android.app.SearchProviders.ESP";
                break;
        }

        CONTENT_URI = Uri.parse("content://" + AUTHORITY +"/searchclub");
        sURIMatcher = buildUriMatcher();
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)  {
        // Only the first selection argument is used, so an empty array throws
        // ArrayIndexOutOfBoundsException. REFRESH_SHORTCUT is known to getType but falls to the
        // default here and throws.
        switch (sURIMatcher.match(uri)) {
            case SEARCH_WORDS:
                if (selectionArgs == null) {
                    throw new IllegalArgumentException(
                            "selectionArgs must be provided for the Uri: " + uri);
                }
                return search(selectionArgs[0]);

            case SEARCH_SUGGEST:
                if (selectionArgs == null) {
                    throw new IllegalArgumentException(
                            "selectionArgs must be provided for the Uri: " + uri);
                }
                return getSuggestions(selectionArgs[0]);

            case GET_WORD:
                return getWord(uri);

            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri);
        }
    }

    /**
     * The query is lowercased first. When App.clubSearchType equals "guestpass", results are
     * limited to App.ClubBrandId; otherwise all clubs are searched. App.clubSearchType must not be
     * null.
     */
    private Cursor getSuggestions(String query) {
        query = query.toLowerCase();

        ClubDBOpenHelper helper = ClubDBOpenHelper.getInstance(App.AppContext());
        helper.open();
        Cursor cursor;
        if(App.clubSearchType.equals("guestpass")) {
            cursor = helper.FindClubSearchCursorByBrand(query, App.ClubBrandId);
        } else {
            cursor = helper.FindClubSearchCursor(query);
        }
        helper.close();
        return cursor;
    }

    /**
     * Unlike getSuggestions, this path always searches all clubs, whatever the search type.
     */
    private Cursor search(String query) {
        query = query.toLowerCase();

        ClubDBOpenHelper helper = ClubDBOpenHelper.getInstance(App.AppContext());
        helper.open();
        Cursor cursor = helper.FindClubSearchCursor(query);
        helper.close();
        return cursor;

    }

    /**
     * Retrieves a single word and returns the cursor
     * @param uri the uri whose last path segment is the id of the word to retrieve
     * @return Cursor containing the word information
     */
    private Cursor getWord(Uri uri) {
            //Separate the id from the URL with the path segments
            String rowIdstring = uri.getLastPathSegment();

        // The id is the digits matched by the "#" in the GET_WORD pattern, passed on as a string.
        ClubDBOpenHelper helper = ClubDBOpenHelper.getInstance(App.AppContext());
        helper.open();
        Cursor cursor = helper.FindClubWordCursor(rowIdstring);
        helper.close();
        return cursor;
    }

    @Override
    public int delete(Uri uri, String s, String[] strings) {
        // Rows are never removed, and 0 is reported.
        return 0;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        return 0;
    }
}
