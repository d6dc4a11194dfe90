/*
 * Opens a postal code SQLite database shipped in the app assets and answers lookups on its
 * PostalCodes table. getInstance builds one shared helper whose DATABASE_PATH is the app's
 * database directory. open() retries doOpen, which copies the asset file into that directory when
 * no file is there yet and then opens it read-only into postalDb. getLatitude, getLongitude and
 * getZipCode all query that shared handle, so open() must have succeeded before they are called.
 * getZipCode reads the rows inside a one-degree box around a point, computes each row's Haversine
 * distance in miles and returns the nearest code.
 */
package com.garrorex.app;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PostalCodeDBOpenHelper extends SQLiteOpenHelper {

    /**
     * Single shared helper, created lazily by getInstance under the class lock.
     */
    private static PostalCodeDBOpenHelper mInstance = null;
    /**
     * Directory with no trailing slash; every caller appends "/" plus DATABASE_NAME, so it must be
     * set before copyDatabase or doOpen runs.
     */
    private String DATABASE_PATH;
    public static final String DATABASE_NAME = "postal.db";
    /**
     * Read-only handle from doOpen; it stays null until an open succeeds.
     */
    private SQLiteDatabase postalDb;
    private final Context context;

    private boolean mCreateDatabase = false;
    private boolean mUpdateDatabase = false;

    /*
     * initializeDatabase
     */
    public void initializeDatabase(String path) {
        DATABASE_PATH = path;
    }

    public PostalCodeDBOpenHelper(Context context) {
        // Version 1 and no cursor factory; the helper's own handle is used only by copyDatabase.
        super(context, DATABASE_NAME, null, 1);
        this.context = context;
    }

    public static synchronized PostalCodeDBOpenHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new PostalCodeDBOpenHelper(context);
            // Only the parent directory of the returned path is kept, so the file name passed here
            // does not matter.
            File file = context.getDatabasePath("x");
            mInstance.initializeDatabase(file.getParent());
        }
        return mInstance;
    }

    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled. This is done by transferring
     * bytestream.
     */
    private void copyDatabase() throws IOException {
        // Open your local db as the input stream
        InputStream checkdb = context.getAssets().open(DATABASE_NAME);
        // Path to the just created empty db
        String outfilename = DATABASE_PATH + "/" + DATABASE_NAME;
        // Open the empty db as the output stream
        OutputStream output = new FileOutputStream(outfilename);
        // transfer byte to input file to output file
        byte[] buffer = new byte[1024];
        int length;
        // Copies in 1 KB chunks until read reports no more bytes.
        while ((length = checkdb.read(buffer)) > 0) {
            output.write(buffer, 0, length);
        }
        output.flush();
        output.close();
        checkdb.close();
        // Opening and closing through SQLiteOpenHelper lets it do its version bookkeeping on the
        // database named DATABASE_NAME; onCreate and onUpgrade here only set flags, so the copied
        // tables are left as they are.
        SQLiteDatabase db = this.getWritableDatabase();
        db.close();
    }

    /*
     * open
     */
    public synchronized boolean open() {
        // try multiple times
        boolean bFlag;
        // At most ten attempts with a 62 ms pause after each failure, so a database that never
        // opens returns false after about 620 ms.
        for (int i = 0; i < 10; i++) {
            bFlag = doOpen();
            if (bFlag) {
                return true;
            } else {
                try {
                    Thread.sleep(62);
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        return false;
    }

    /*
     * doOpen
     */
    private boolean doOpen() {
        String strMyPath = DATABASE_PATH + "/" + DATABASE_NAME;
        // An already open handle counts as success and is not reopened.
        boolean bFlag = (postalDb != null && postalDb.isOpen());
        if (!bFlag) {
            try {
                // bFlag is not updated in this branch, so a successful open of an existing file
                // returns false; the next attempt in open() finds postalDb open and returns true
                // after one 62 ms pause.
                if (checkdatabase(strMyPath)) {
                    // The file is opened read-only and without localized collators, so no locale
                    // setup is attempted on it.
                    int iFlag = SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS;
                    postalDb = SQLiteDatabase.openDatabase(strMyPath, null, iFlag);
                } else {
                    // By calling this method and empty database will be created into the
                    // default system path
                    // of your application so we are gonna be able to overwrite that database with
                    // our database.
                    try {
                        context.getAssets();
                        copyDatabase();
                        int iFlag = SQLiteDatabase.OPEN_READONLY
                                | SQLiteDatabase.NO_LOCALIZED_COLLATORS;
                        postalDb = SQLiteDatabase.openDatabase(strMyPath, null, iFlag);
                    } catch (Exception e) {
                        // remove any partly copied file so the next open copies it again
                        new File(strMyPath).delete();
                    }
                    // The result comes from the handle itself, so a failed copy or open leaves it
                    // false.
                    bFlag = (postalDb != null && postalDb.isOpen());
                }
            } catch (Exception e) {
                // ignore
            }
        }
        return bFlag;
    }

    /**
     * Check if the database already exist to avoid re-copying the file each time you open the
     * application.
     *
     * @return true if it exists, false if it doesn't
     */
    private boolean checkdatabase(String myPath) {
        boolean checkdb = false;
        try {
            File dbfile = new File(myPath);
            checkdb = dbfile.exists();
        } catch (SQLiteException e) {
            // ignore
        }
        return checkdb;
    }

    @Override
    public void close() {
        // Closes only the read-only handle from doOpen, so open() must have run first.
        postalDb.close();
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // No schema is created here because the tables come from the copied asset file.
        mCreateDatabase = true;
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        mUpdateDatabase = true;
    }

    /**
     * simpleQueryForString returns the first column of the first matching row. With no match it
     * throws SQLiteDoneException, an SQLException, so the method returns 0.0.
     */
    public double getLatitude(String postalCode) {
        try {
            String sql = "SELECT Latitude FROM PostalCodes WHERE PostalCode = ?";

            SQLiteStatement statement = postalDb.compileStatement(sql);
            if (postalCode == null) {
                // In SQL, "PostalCode = NULL" never matches, so a null code always ends in the 0.0
                // result.
                statement.bindNull(1);
            } else {
                statement.bindString(1, postalCode);
            }
            double retval = Double.parseDouble(statement.simpleQueryForString());

            statement.close();
            return retval;
        } catch (SQLException se) {
            return 0.0;
        }
    }

    /**
     * Works like getLatitude but reads the Longitude column. No match gives 0.0 rather than an
     * exception, despite the throws clause.
     */
    public double getLongitude(String postalCode) throws SQLException {
        try {
            String sql = "SELECT Longitude FROM PostalCodes WHERE PostalCode = ?";

            SQLiteStatement statement = postalDb.compileStatement(sql);
            if (postalCode == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, postalCode);
            }
            double retval = Double.parseDouble(statement.simpleQueryForString());

            statement.close();
            return retval;
        } catch (SQLException se) {
            return 0.0;
        }
    }

    public String getZipCode(double latitude, double longitude) {
        try {
            List<PostalCodes> clubs = new ArrayList<>();
            double newLatitudePlus = latitude + 1.0;
            double newLongitudePlus = longitude + 1.0;
            double newLatitudeMinus = latitude - 1.0;
            double newLongitudeMinus = longitude - 1.0;
            // Builds a box one degree wide on each side. For 40.5, -74.0 it keeps rows with
            // Latitude from 39.5 to 41.5 and Longitude from -75.0 to -73.0.
            String where = "Latitude <= '" + newLatitudePlus + "'" + " and Latitude >= '"
                    + newLatitudeMinus + "'" + " AND Longitude <= '" + newLongitudePlus + "' and "
                    + "Longitude >= '" + newLongitudeMinus + "'";
            // Null columns selects all of them; cursorToClub reads them by position, so it relies
            // on the table's column order.
            Cursor cursor = postalDb.query("PostalCodes", null, where, null, null, null, null);
            // On an empty cursor, isAfterLast is already true, the loop is skipped and an empty
            // string is returned.
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                PostalCodes club = cursorToClub(cursor, latitude, longitude);
                clubs.add(club);
                cursor.moveToNext();
            }

            // Sorts by ascending distance, so index 0 is the nearest row; equal distances compare
            // as 0.
            Collections.sort(clubs, new Comparator<PostalCodes>() {
                @Override
                public int compare(PostalCodes clubOne, PostalCodes clubTwo) {
                    int retval = 0;
                    if (clubOne.getDistance() < clubTwo.getDistance()) {
                        retval = -1;
                    } else if (clubOne.getDistance() > clubTwo.getDistance()) {
                        retval = 1;
                    }

                    return retval;
                }
            });

            cursor.close();
            if (clubs.size() == 0) {
                return "";
            } else {
                return clubs.get(0).getZipCode();
            }
        } catch (Exception e) {
            // Any failure returns the same empty string as finding no row.
            return "";
        }
    }

    private PostalCodes cursorToClub(Cursor cursor, double compLatitude, double compLongitude) {
        // Column 0 is the code, 1 the latitude and 2 the longitude.
        PostalCodes club = new PostalCodes(cursor.getString(0), cursor.getDouble(1),
                cursor.getDouble(2), compLatitude, compLongitude);
        return club;
    }

    /**
     * One candidate row; its distance from the query point is computed once, in the constructor.
     */
    private class PostalCodes {
        String zipCode;
        double distance;

        public PostalCodes(String zipCode, double latitude, double longitude, double compLatitude,
                           double compLongitude) {
            this.zipCode = zipCode;
            this.distance = calculateDistance(latitude, longitude, compLatitude, compLongitude);
        }

        // Haversine distance in miles
        private double calculateDistance(double latitude, double longitude, double compLatitude,
                                         double compLongitude) {
            // Mean Earth radius in miles, so distances come out in miles.
            final double kEarthRadiusMiles = 3958.75;
            double dLat = Math.toRadians(compLatitude - latitude);
            double dLon = Math.toRadians(compLongitude - longitude);

            double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                    + Math.sin(dLon / 2) * Math.sin(dLon / 2)
                    * Math.cos(Math.toRadians(latitude)) * Math.cos(Math.toRadians(compLatitude));

            // For two points one degree of latitude apart, dLat is 0.017453 and a is 7.615e-5,
            // which gives about 0.017453 × 3958.75 ≈ 69.1 miles.
            return Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)) * 2 * kEarthRadiusMiles;
        }

        public String getZipCode() {
            return zipCode;
        }

        public double getDistance() {
            return distance;
        }
    }
}
