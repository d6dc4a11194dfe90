/*
 * Serves a home-page layout from a prebuilt SQLite file that ships as an app asset named
 * DynamicHomePage.db. getInstance records the database directory. open then looks for the file
 * there, copies the asset in when it is missing, and keeps the handle in mDb, retrying briefly on
 * failure. The query methods read mDb directly and give empty results while it is null, so open or
 * returnDB must run first. Each query keeps rows whose version range covers the variant id, whose
 * brand is 0 or the given brand, and whose platform is blank or android.
 */
package com.garrorex.app;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class HomepageDBOpenHelper extends SQLiteOpenHelper {

	/**
	 * Shared instance, created lazily by getInstance under the class lock.
	 */
	private static HomepageDBOpenHelper mInstance = null;

	/**
	 * Directory holding the database file. It stays empty until initializeDatabase runs, so a
	 * helper built with the constructor alone looks for /DynamicHomePage.db.
	 */
	private String DATABASE_PATH = "";
	public static String _lastError = "";

	private Context _context;
	public static final String DATABASE_NAME = "DynamicHomePage.db";

	/**
	 * Handle opened directly by path with openDatabase rather than through the base class getters;
	 * every query method reads it.
	 */
	private SQLiteDatabase mDb;
	// boolean variables to check if database is created or is upgraded.
	private boolean mCreateDatabase;
	private boolean mUpdateDatabase;

	public HomepageDBOpenHelper(Context context) {

		// Version 1 goes to the base class, but doOpen and returnDB open the file directly, so
		// onCreate and onUpgrade run only if getReadableDatabase or getWritableDatabase is called.
		super(context, DATABASE_NAME, null, 1);
		this._context = context;
	}

	public void initializeDatabase(String databasePath) {
		this.DATABASE_PATH = databasePath;
	}

	/**
	 * Builds the instance once and points it at the parent of a database path, which is the app's
	 * database folder. Later calls return the same object and ignore their context.
	 */
	public static synchronized HomepageDBOpenHelper getInstance(Context context) {
		if (mInstance == null)
		{
			mInstance = new HomepageDBOpenHelper(context);
			mInstance.initializeDatabase(context.getDatabasePath("x").getParent());
		}
		return mInstance;
	}

	/**
	 * Calls doOpen up to 10 times, sleeping 62 ms after each failure, so a database that never
	 * opens costs about 620 ms before false. A pass that opens an already existing file still
	 * reports false; the next pass finds mDb open and returns true.
	 */
	public synchronized boolean open() {
		boolean bStatus = false;
		for (int i = 0; i < 10; ++i) {
			if (doOpen() == true) {
				bStatus = true;
				break;
			} else {
				try {
					Thread.sleep(62);
				} catch (Exception e) {
				}
			}
		}
		return bStatus;
	}

	private boolean doOpen() {
		boolean bOpen = false;
		String tableName = DATABASE_PATH + "/" + DATABASE_NAME;

		// A handle that is already open is reused and nothing is reopened.
		bOpen = mDb != null && mDb.isOpen();

		if (bOpen == false) {

			try {
				if (checkdatabase(tableName)) {
					mDb = SQLiteDatabase.openDatabase(tableName, null,
							SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				} else {
					try {
						// A missing file is filled from the bundled asset. If the copy or the open
						// throws, the partly written file is deleted so a later pass starts the
						// copy again.
						copyDatabase();
						mDb = SQLiteDatabase.openDatabase(tableName, null,
								SQLiteDatabase.NO_LOCALIZED_COLLATORS);

					} catch (Exception e) {
						new File(tableName).delete();
					}
					// If no handle was ever assigned this throws, and the outer catch turns that
					// into false.
					bOpen = mDb.isOpen();
				}
			} catch (Exception e) {				
			}

		}
		return bOpen;
	}

	/**
	 * Checks only that the file exists, so a present but empty file still counts as found.
	 */
	private boolean checkdatabase(String path) {
		boolean checkdb = false;
		try {
			File dbfile = new File(path);
			checkdb = dbfile.exists();
		} catch (SQLiteException e) {
		}
		return checkdb;
	}

	/**
	 * Streams the asset of the same name into the database directory in 1024-byte chunks until
	 * read returns -1, overwriting any file already there; exceptions reach doOpen.
	 */
	private void copyDatabase() throws IOException {

		// Open your local db as the input stream
		InputStream myinput = _context.getAssets().open(DATABASE_NAME);

		// Path of the database file to write
		String outfilename = DATABASE_PATH + "/" + DATABASE_NAME;

		// Open the target db file as the output stream
		OutputStream myoutput = new FileOutputStream(outfilename);

		// transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		while ((length = myinput.read(buffer)) > 0) {
			myoutput.write(buffer, 0, length);
		}

		// Close the streams
		myoutput.flush();
		myoutput.close();
		myinput.close();

	}

	/**
	 * Closes the handle, then deleteDatabase removes the file and its journal side files, so the
	 * next open copies a fresh file from the asset.
	 */
	public boolean deleteDb() {
		boolean bSuccess = true;

		try {
			if (mDb != null)
				mDb.close();
		} catch (Exception e) {			
		}
		String fileName = DATABASE_PATH + "/" + DATABASE_NAME;
		java.io.File fDb = new java.io.File(fileName);
		try {
			bSuccess = SQLiteDatabase.deleteDatabase(fDb);
		} catch (Exception e) {			
		}
		return bSuccess;
	}

	/**
	 * File.lastModified gives 0 for a missing file, so with no database this returns the epoch
	 * date.
	 */
	public java.util.Date lastUpdateDate() {
		String fileName = DATABASE_PATH + "/" + DATABASE_NAME;
		java.io.File fDb = new java.io.File(fileName);
		java.util.Date date = new java.util.Date(fDb.lastModified());
		return date;
	}

	/**
	 * Reopens the file when the handle is null or closed, and returns null if that throws
	 * SQLException. Unlike open it never copies the asset, so a missing file gives null.
	 */
	public SQLiteDatabase returnDB() throws SQLException {
		String myPath = DATABASE_PATH + "/" + DATABASE_NAME;
		try {
			if (mDb == null) {
				mDb = SQLiteDatabase.openDatabase(myPath, null,
						SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			} else {
				if (mDb.isOpen() == false) {
					mDb = SQLiteDatabase.openDatabase(myPath, null,
							SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				}
			}
			return mDb;
		} catch (SQLException sqle) {
			return null;
		}

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		mCreateDatabase = true;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		mUpdateDatabase = true;
	}

	/**
	 * After this, query methods still see a non-null handle; their rawQuery fails and they return
	 * empty results until open or returnDB reopens it.
	 */
	public void closeDb() {
		mDb.close();
	}

	public SQLiteDatabase DB() {
		return mDb;
	}
	
	
	/**
	 * Lists the sections on a page for a login state in the page's Seq order. A version matches
	 * when StartVariantId <= varientId <= EndVariantId: variant 5 picks a version spanning 3 to 7
	 * but not one spanning 6 to 9. The list is empty when mDb is null or the query fails, and a
	 * row that fails to map is logged and skipped.
	 */
	public ArrayList<HomepageSections> getHomePageSections(int pageId, int brandId, int varientId, int loggedIn)
	{
		ArrayList<HomepageSections> sections = new ArrayList<HomepageSections>();
        try {

            String sql ="SELECT distinct  s.Name AS [SectionName], s.SectionId AS [SectionId], ps.LayoutType from HomePage_PageSection ps join HomePage_Section s on s.SectionId = ps.SectionId join HomePage_Version v on v.VersionId = ps.VersionId where ps.PageId = " + pageId +
            " and ps.BrandId in (0, "+brandId+") and (v.StartVariantId <= " + varientId + " and v.EndVariantId >= "+varientId+") and ps.Platform in ('', 'android') and ps.LoggedIn = "+loggedIn+" Order by ps.Seq";

            if (mDb != null) {
                Cursor cursor = mDb.rawQuery(sql, null);
                if (cursor != null) {
                    // On an empty result moveToFirst leaves the cursor after the last row, so the
                    // loop never runs.
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                         try {
                        	 
                        	 HomepageSections section = new HomepageSections();	
                        	 section.sectionName = cursor.getString(0);
                        	 section.sectionId = cursor.getInt(1);
                        	 section.layoutName = cursor.getString(2);                      	 
                        	 sections.add(section);  
                         } catch (Exception ex){
                        	 Log.d("krg", "1: " + ex.getMessage());
                         }
                         cursor.moveToNext();
                     }
                    cursor.close();
                }
            }

        } catch (Exception ex) {
        }
        return sections;
	}
	
	/**
	 * Reads the text and URL of a web link, with the id bound as a query argument. When several
	 * rows match, each overwrites the same object, so the last row wins. With no match or a null
	 * mDb, a fresh WebLink with its constructed defaults is returned.
	 */
	public WebLink getWebLink(String webLinkId,int brandId, int varientId)
	{
		ArrayList<HomepageSections> sections = new ArrayList<HomepageSections>();
		WebLink webLink = new WebLink();
        try {

            String sql ="SELECT distinct w.Text, w.URL from HomePage_WebLinks w join HomePage_Version v on v.VersionId = w.VersionId where w.WebLinkId = ? and w.BrandId in (0, "+brandId+") and (v.StartVariantId <= " + varientId + " and v.EndVariantId >= "+varientId+") ";

            if (mDb != null) {
                Cursor cursor = mDb.rawQuery(sql, new String[]{webLinkId});
                if (cursor != null) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                         try {
                        	 
                        	 webLink.webLinkId = webLinkId;
                        	 webLink.text = cursor.getString(0);
                        	 webLink.url = cursor.getString(1);                      	 
                        	 
                         } catch (Exception ex){
                        	 
                         }
                         cursor.moveToNext();
                     }
                    cursor.close();
                }
            }

        } catch (Exception ex) {
        }
        return webLink;
	}

	/**
	 * Builds display parameters for each item with Status 0 under a parent in a section, ordered
	 * by row, column and alternate. Stored colors get a leading hash: FF0000 becomes #FF0000. Null
	 * or empty border, icon and background colors fall back to #606060. Text colors, icon name,
	 * text lines and UrlId fall back to an empty string. A row that fails to map is skipped
	 * silently; a failure of the query itself is logged and returns the rows collected before it.
	 */
	public ArrayList<HomePageParameter> getHomePageParameters(int sectionId, int brandId, int varientId, int parentId)
	{
		ArrayList<HomePageParameter> parameters = new ArrayList<HomePageParameter>();

		try {

			String sql ="SELECT distinct  i.ControlType, ip.Row, ip.Col, ip.Alternate, p.IconName, p.TextLine1, p.TextLine1Color, p.TextLine2, p.TextLine2Color, p.BorderColor, p.IconColor, p.BackgroundColor, p.UrlId, ip.ItemId, ip.ParentId, ip.ItemParmId from HomePage_Item i join HomePage_ItemParm ip on ip.ItemId = i.ItemId join HomePage_Parm p on p.ParmId = ip.ParmId join HomePage_Version " +
					"v on v.VersionId = ip.VersionId where ip.ParentId = "+parentId+"  and ip.SectionId = " + sectionId +  " and ip.BrandId in (0, "+brandId+") and (v.StartVariantId <= " + varientId + " and v.EndVariantId >= "+varientId+") and ip.Platform in ('', 'android') and ip.Status = 0 Order by ip.Row, ip.Col, ip.Alternate";

			if (mDb != null) {
				Cursor cursor = mDb.rawQuery(sql, null);
				if (cursor != null) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						try {
							HomePageParameter parameter = new HomePageParameter();
							parameter.sectionId = sectionId;
							parameter.controlType = cursor.getString(0);
							parameter.row= cursor.getInt(1);
							parameter.col= cursor.getInt(2);
							parameter.alternate= cursor.getInt(3);
							String strTmp;
							
							strTmp = cursor.getString(4);
							if(strTmp != null && !strTmp.isEmpty())parameter.iconName = strTmp; else parameter.iconName = "";
							
							
							strTmp = cursor.getString(5);
							if(strTmp != null && !strTmp.isEmpty())parameter.textLine1 = strTmp; else parameter.textLine1 = "";	
							
							strTmp = cursor.getString(6);
							if(strTmp != null && !strTmp.isEmpty())parameter.text1Color = "#"+strTmp; else parameter.text1Color = "";
							
							strTmp = cursor.getString(7);
							if(strTmp != null && !strTmp.isEmpty())parameter.textLine2 = strTmp; else parameter.textLine2 = "";
							
							strTmp = cursor.getString(8);
							if(strTmp != null && !strTmp.isEmpty())parameter.text2Color = "#"+ strTmp; else parameter.text2Color = "";
							
							strTmp = cursor.getString(9);
							if(strTmp != null && !strTmp.isEmpty())parameter.borderColor = "#"+strTmp; else parameter.borderColor = "#606060";
							
							strTmp = cursor.getString(10);
							if(strTmp != null && !strTmp.isEmpty())parameter.iconColor = "#"+strTmp; else parameter.iconColor = "#606060";
							
							strTmp = cursor.getString(11);
							if(strTmp != null && !strTmp.isEmpty())parameter.backgroundColor = "#"+strTmp; else parameter.backgroundColor = "#606060";
							if (cursor.getString(12) == null)
								parameter.urlId = "";
							else
								parameter.urlId = cursor.getString(12);
							parameter.itemId= cursor.getInt(13);
							parameter.parentId= cursor.getInt(14);
							parameter.itemParmId= cursor.getInt(15);
							parameters.add(parameter); 
						} catch (Exception ex) {
						}
						cursor.moveToNext();
					}
					cursor.close();
				}
			}

		} catch (Exception ex) {
			Log.d("lai", ex.getMessage());
			
		}
		return parameters;
	}
	
	/**
	 * Applies the same mapping as getHomePageParameters, narrowed to one alternate, a given status
	 * and a bound control type, and returns the first row that maps. A miss, a null mDb or a
	 * failed query gives a new empty HomePageParameter, never null.
	 */
	public HomePageParameter getHomePageParameter(String controlType, int sectionId, int brandId, int varientId, int parentId, int alternate, int status)
	{
		ArrayList<HomePageParameter> parameters = new ArrayList<HomePageParameter>();
		HomePageParameter parameter = new HomePageParameter();

		try {

			String sql ="SELECT distinct i.ControlType, ip.Row, ip.Col, ip.Alternate, p.IconName, p.TextLine1, p.TextLine1Color, p.TextLine2, p.TextLine2Color, p.BorderColor, p.IconColor, p.BackgroundColor, p.UrlId, ip.ItemId, ip.ParentId, ip.ItemParmId from HomePage_Item i join HomePage_ItemParm ip on ip.ItemId = i.ItemId join HomePage_Parm p on p.ParmId = ip.ParmId join HomePage_Version v on v.VersionId = ip.VersionId where ip.ParentId = "+parentId+"  and ip.SectionId = " + sectionId +  " and ip.Alternate = " + alternate +
					" and ip.BrandId in (0, "+brandId+") and (v.StartVariantId <= " + varientId + " and v.EndVariantId >= "+varientId+") and ip.Platform in ('', 'android') and ip.Status = " + status + " and i.ControlType = ? Order by ip.Row, ip.Col, ip.Alternate";

			if (mDb != null) {
				Cursor cursor = mDb.rawQuery(sql, new String[]{controlType});
				if (cursor != null) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						try {
							parameter = new HomePageParameter();
							parameter.sectionId = sectionId;
							parameter.controlType = cursor.getString(0);
							parameter.row= cursor.getInt(1);
							parameter.col= cursor.getInt(2);
							parameter.alternate= cursor.getInt(3);
							String strTmp;
							
							strTmp = cursor.getString(4);
							if(strTmp != null && !strTmp.isEmpty())parameter.iconName = strTmp; else parameter.iconName = "";
							
							
							strTmp = cursor.getString(5);
							if(strTmp != null && !strTmp.isEmpty())parameter.textLine1 = strTmp; else parameter.textLine1 = "";	
							
							strTmp = cursor.getString(6);
							if(strTmp != null && !strTmp.isEmpty())parameter.text1Color = "#"+strTmp; else parameter.text1Color = "";
							
							strTmp = cursor.getString(7);
							if(strTmp != null && !strTmp.isEmpty())parameter.textLine2 = strTmp; else parameter.textLine2 = "";
							
							strTmp = cursor.getString(8);
							if(strTmp != null && !strTmp.isEmpty())parameter.text2Color = "#"+ strTmp; else parameter.text2Color = "";
							
							strTmp = cursor.getString(9);
							if(strTmp != null && !strTmp.isEmpty())parameter.borderColor = "#"+strTmp; else parameter.borderColor = "#606060";
							
							strTmp = cursor.getString(10);
							if(strTmp != null && !strTmp.isEmpty())parameter.iconColor = "#"+strTmp; else parameter.iconColor = "#606060";
							
							strTmp = cursor.getString(11);
							if(strTmp != null && !strTmp.isEmpty())parameter.backgroundColor = "#"+strTmp; else parameter.backgroundColor = "#606060";
							if (cursor.getString(12) == null)
								parameter.urlId = "";
							else
								parameter.urlId = cursor.getString(12);
							parameter.itemId= cursor.getInt(13);
							parameter.parentId= cursor.getInt(14);
							parameter.itemParmId= cursor.getInt(15);
							// The cursor is closed before returning from inside the loop.
							cursor.close();
							return parameter;
						} catch (Exception ex) {
						}
						// A row that threw while mapping is passed over and the next row is tried.
						cursor.moveToNext();
					}
					cursor.close();
				}
			}

		} catch (Exception ex) {
		}
		return new HomePageParameter();
	}

	/**
	 * Left empty, so closing the helper keeps mDb open; closeDb and deleteDb close it.
	 */
	@Override
	public void close() {
	}

}
