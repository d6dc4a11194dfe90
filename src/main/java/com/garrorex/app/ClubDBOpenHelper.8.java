package com.garrorex.app;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.App;
import com.garrorex.api.CustomerBasic;
import com.garrorex.lib.Util;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ClubDBOpenHelper extends SQLiteOpenHelper{

	private SQLiteDatabase mDb;
	
	/**
	 * Maps a club to a zone name. The five listed states are checked before the UTC offset,
	 * because their zone is not fixed by that offset alone.
	 */
	public String GetClubTimeZone(String clubid){
		String rtnVal = "";
		int timeoffset = 0;  //difference from GMT.
		int dstoffset = 0;
		String state = "";
		String szSQL = "SELECT utc, dst, state FROM Club WHERE CLUB_ID = ?";
		
		Calendar calendar = null;

		if(mDb != null) {
			Cursor theCursor = mDb.rawQuery(szSQL, new String[] { String.valueOf(clubid) });
			
			if(theCursor != null)
			{
				// When several rows match, the values from the last row win.
				theCursor.moveToFirst();
				while (!theCursor.isAfterLast()) 
				{
					timeoffset = theCursor.getInt(0);
					dstoffset = theCursor.getInt(1);
					state = theCursor.getString(2);
					theCursor.moveToNext();
				}
				theCursor.close();
			}
			// If the query returns no row, state stays "" and timeoffset stays 0. That falls
			// through to the device's default zone.
			state = state.toLowerCase();
			//states with their own time zone first, then the utc offset
			if(state.equals("ak"))
				rtnVal = "US/Alaska";
			else if (state.equals("az"))
				rtnVal = "US/Arizona";
			else if (state.equals("hi"))
				rtnVal = "US/Hawaii";
			else if (state.equals("mi"))
				rtnVal = "US/Michigan";
			else if (state.equals("as"))
				rtnVal = "US/Samoa";
			else if (timeoffset == -5)
				rtnVal = "US/Eastern";
			else if (timeoffset == -6)
				rtnVal = "US/Central";
			else if (timeoffset == -7)
				rtnVal = "US/Mountain";
			else if (timeoffset == -8)
				rtnVal = "US/Pacific";
			else {
				//couldn't determine the club time zone.
				//get a default timezone.
				calendar = Calendar.getInstance();
				TimeZone tz = calendar.getTimeZone();
				// getDisplayName returns a long name such as "Pacific Standard Time", not a zone
				// ID. Passed to TimeZone.getTimeZone later, it is not an ID that resolves.
				rtnVal = tz.getDisplayName();
			}
		}
		else
		{
			calendar = Calendar.getInstance();
			TimeZone tz = calendar.getTimeZone();
			rtnVal = tz.getDisplayName();
		}
		return rtnVal;
	}
	
	/**
	 * Converts the id to its string form so both overloads share one query path.
	 */
	public long GetClubTimeOffset(int clubid){
		return GetClubTimeOffset(Integer.toString(clubid));
	}
	public long GetClubTimeOffset(String clubid){
		Calendar calendar = Calendar.getInstance();
		
		// An unknown zone name falls back to GMT in TimeZone.getTimeZone. The offset then comes
		// out as 0 unless the display name happens to resolve.
		TimeZone tz = TimeZone.getTimeZone(GetClubTimeZone(clubid));
		calendar.setTimeZone(tz);
		
		// The offset is taken at the current instant, so it includes daylight saving time when
		// that is in effect.
		long timeOffset = calendar.getTimeZone().getOffset(calendar.getTimeInMillis());
		return timeOffset;
	}
	
	//minutes until a class starts, based on class time for 1 club
	public int MinutesUntilClassStartsAtClub(int clubId, long ClassTime){
		return MinutesUntilClassStartsAtClub(Integer.toString(clubId), ClassTime);
	}
	//minutes until a class starts, based on class time for 1 club
	public int MinutesUntilClassStartsAtClub(String clubid, long ClassTime){
		// Both offsets are taken as absolute values, so only their magnitudes are compared. For
		// example, a club at -6 hours and a device at -8 hours give 21,600,000 and 28,800,000 ms,
		// so 7,200,000 ms (two hours) is subtracted.
		long clubtimeoffset = Math.abs(GetClubTimeOffset(clubid)); 
		
		long currenttime = Calendar.getInstance().getTimeInMillis();
		long currenttimeoffset = Math.abs(Calendar.getInstance().getTimeZone().getOffset(currenttime));
		
		//difference between the club's and the device's utc offset
		long timePast = 0;
		if(clubtimeoffset > currenttimeoffset)
			 timePast = clubtimeoffset - currenttimeoffset;
		else
			timePast = currenttimeoffset - clubtimeoffset;
		
		// The gap in zone offsets is always subtracted, whichever zone is ahead. The result is
		// negative once the class time has passed.
		long classTimePadjusted = ClassTime - currenttime - timePast;
		
		long MINUTE = 60 * 1000;
	
		// Integer division truncates toward zero. For example, 150,000 ms left gives 2 minutes,
		// and -90,000 ms gives -1.
		long minutesleft = classTimePadjusted / MINUTE;
		return (int)minutesleft;
	}
	
	//get the classes that are about to start
	public ArrayList<WorkoutItem> MyCal_GetAvailableClassesToScan(String clubid, int classinterval, int eventtypeid)
	{
		//the customer id is read from the object saved on file
		CustomerBasic customer = (CustomerBasic) new Util().LoadObject(App.AppContext(), "CustomerBasic");
		// The customer object is loaded from file and read without a null check. The method
		// depends on a saved CustomerBasic being present.
		int customerid = customer.ID;
		
		//format that is common to the db.
		SimpleDateFormat datetimeformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");
		ArrayList<WorkoutItem> itemlist = new ArrayList<WorkoutItem>();

		Date tthedate = new Date();
		Date classTimetemp = new Date();
		Calendar calendar = Calendar.getInstance();
		int dayweek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		String daytext = "";
		int year = Calendar.getInstance().get(Calendar.YEAR);
		int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		int month = Calendar.getInstance().get(Calendar.MONTH);
		Calendar classCalendar = null;
			
		Date classStart = new Date();
		Date classEnd = new Date();
		
		calendar = Calendar.getInstance();
		// This builds a window from classinterval minutes before now to classinterval minutes
		// after. For example, an interval of 5 at 10:00 keeps classes starting 9:55 through 10:05.
		calendar.add(Calendar.MINUTE, -classinterval);
		Date addfiveminutesearly = calendar.getTime();
		calendar.setTime(new Date());
		calendar.add(Calendar.MINUTE, classinterval);
		Date addfiveminutesout = calendar.getTime();
		
		// Calendar.DAY_OF_WEEK numbers Sunday as 1, so the label and DAY_ID share that numbering.
		switch(dayweek)
		{
		case 1: 
			daytext = "Sun";
			break;
		case 2:
			daytext = "Mon"; 
			break;
		case 3:
			daytext = "Tue";
			break;
		case 4:
			daytext = "Wed"; 
			break;
		case 5:
			daytext = "Thu"; 
			break;
		case 6:
			daytext = "Fri"; 
			break;
		case 7: 
			daytext = "Sat";
			break;
		}
		
		WorkoutItem item = null;
		
		String addedwhere = " where cb.CLUB_ID = ?";
		// DAY_ID is matched against today's Calendar weekday number, so the ClassSchedule table
		// must use the same 1 = Sunday numbering.
		addedwhere += " and  DAY_ID = '" + dayweek + "'";
		
		addedwhere += " and  cs.ClassCanceled = 0 ";  //skip canceled classes
		
		String sqlString = "";
			sqlString = "select cs.DAY_ID, cs.INSTRUCTOR, t1.Time as [START_TIME], ";
			sqlString += "t2.Time as [END_TIME], cs.CLASSES_ID, c.NAME, c.DESCRIPTION, ";
			sqlString += " cb.[description] as [ClubName], cb.[address], cb.[city], cs.instructor_id, ii.instructorName,";
			sqlString += " cs.SubstituteInstructorId, cs.SubstituteClassId, cs.SubstituteDate, cs.ClassCanceled, cs.CanceledDate,";
			sqlString += " cs.CLASS_SCHEDULES_ID";
			sqlString += " from ClassSchedule cs join Class c on cs.[CLASSES_ID] = c.[CLASSES_ID]";
			sqlString += " join Club  cb on cb.CLUB_ID = cs.CLUB_ID join Time t1 on t1.[TimeID] = cs.[START_TIME]";
			sqlString += " join Time t2 on t2.[TimeID] = cs.[END_TIME] left join InstructorInfo ii on ii.[InstructorId] = cs.[Instructor_Id] ";
			
		String orderby = " order by day_id, t1.Time, c.NAME asc ";
	
		sqlString += addedwhere + orderby;
		
		if(mDb != null) {
			Cursor theCursor = mDb.rawQuery(sqlString, new String[] { String.valueOf(clubid) });
			//column indexes of the query
			 int CS_Instructor = 1;
			 int CS_ClassStart = 2;
			 int CS_ClassEnd = 3;
			 int CS_ClassName = 5;
			 int CS_ClubName = 7;
			 int CS_InstructorID = 10;
			 int CS_ClassScheduleID = 17;
			
			if(theCursor != null && theCursor.getCount() > 0) //1of3 pull from cursor. Validate
			{
				theCursor.moveToFirst();
				while (!theCursor.isAfterLast()) //2of3 stop condition
				{
					try
					{
						// Only the time of day from these values is used. The date part is
						// replaced with today's date below.
						classStart = datetimeformat.parse(theCursor.getString(CS_ClassStart));
						classEnd = datetimeformat.parse(theCursor.getString(CS_ClassEnd));
					}
					catch(Exception e){
						// A row whose times fail to parse is skipped. The cursor must advance
						// before continue, or the loop would never end.
						theCursor.moveToNext();
						continue;
					}
					try{
					classCalendar = Calendar.getInstance();
					classCalendar.setTime(classStart);
					// The parsed time keeps its hour and minute but moves onto today's date. That
					// lets it be compared with the current window.
					classCalendar.set(Calendar.YEAR, year);
					classCalendar.set(Calendar.MONTH, month);
					classCalendar.set(Calendar.DAY_OF_MONTH, day);
					classTimetemp = classCalendar.getTime();
					long classTimePadjustedStartMs = classCalendar.getTimeInMillis();
					
					classCalendar = Calendar.getInstance();
					classCalendar.setTime(classEnd);
					classCalendar.set(Calendar.YEAR, year);
					classCalendar.set(Calendar.MONTH, month);
					classCalendar.set(Calendar.DAY_OF_MONTH, day);
					Date classTimePadjustedEnd = classCalendar.getTime();
					long classTimePadjustedEndMs = classCalendar.getTimeInMillis();
					
					SimpleDateFormat dateformat = new SimpleDateFormat("h:mm a");
					String classtime = dateformat.format(classStart);
				
					String classCategory = daytext + "-"  + classtime;
					
					// Both ends are inclusive. Only the start time is tested against the window,
					// not the end time.
					if(classTimetemp.compareTo(addfiveminutesearly) >= 0 &&
					  classTimetemp.compareTo(addfiveminutesout)<= 0) 
					{
						item = new WorkoutItem();
						
						item.InstructorName = theCursor.getString(CS_Instructor);
						item.ClubName = theCursor.getString(CS_ClubName);
						item.WorkoutTime = classCategory; //redundant for a class, necessary to group events.
						item.ClassSchedulesID = theCursor.getInt(CS_ClassScheduleID);
						item.InstructorID = theCursor.getInt(CS_InstructorID);
						// clubid must be numeric here. Otherwise parseInt throws, and the row is
						// dropped by the catch below.
						item.ClubID = Integer.parseInt(clubid);
						
						item.StartDate = classTimetemp;
						item.LongStartDate = classTimePadjustedStartMs;
						item.EndDate = classTimePadjustedEnd;
						item.LongEndDate = classTimePadjustedEndMs;
						
						item.EventDescription = theCursor.getString(CS_ClassName);
						item.EventTypeID = eventtypeid;
						item.CustomerID = customerid;
						
						itemlist.add(item);
					} }//end if add 5 minutes early and out
					catch(Exception e)
					{
						//if it wasn't formatted correctly, we can't use it
						theCursor.moveToNext();  //3of3 move to the next record
						continue;
					}
					
					// This advance runs whether or not the class fell inside the window.
					theCursor.moveToNext();  //3of3 move to the next record
				}//end while !cursor.isAfterLast()
				
				// The cursor is closed only when it returned rows, inside the count check.
				if(theCursor != null) theCursor.close();
			}//end cursor null check
		}
		 return itemlist;	
	
	}

	/**
	 * Deletes rows from the local Club table, so clubs outside the allowed brands are removed for
	 * good. After that, it appends each remaining other-brand club's suffix to its name.
	 */
	public void CleanUpClubDB()
	{
		
		com.garrorex.api.Lib lifitnesslib = new com.garrorex.api.Lib();
		SharedPreferences pref = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
		String brandlist =  pref.getString("BrandList", "");
		
		//keep only the clubs of the allowed brands
		String szSQL = "";
		// A logged-in user with a stored brand list keeps those brands. Otherwise, brand 2 keeps
		// brands 2 and 4, and any other brand keeps only itself.
		if (lifitnesslib.IsUserLoggedIn(App.AppContext()) && brandlist.length() != 0) {
			// BrandList is inserted as raw text, so it must be a comma-separated list of ids.
			szSQL = "delete from Club where BRAND_ID not in (" + brandlist + ")";
		}
		else{
			if (App.ClubBrandId == 2) {
				szSQL = "delete from Club where Brand_ID not in (2,4)";	
			}
			else{
				szSQL = "delete from Club where Brand_ID <>" + App.ClubBrandId;
			}
		}
		
		// mDb is used without a null check here, unlike the other methods.
		mDb.execSQL(szSQL);
		
		//append the out of brand suffix to clubs of other brands
		szSQL = "UPDATE Club SET DESCRIPTION = DESCRIPTION  || (SELECT ifnull(OutOfBrandSuffix ,'') FROM BrandInfo ";
		szSQL += "WHERE PublicSiteBrandID = Club.BRAND_ID and PublicSiteBrandID <>" + App.ClubBrandId + ") ";
		// The exists clause limits the update to clubs with a BrandInfo row for a different brand.
		// Without it, the subquery would return NULL for other clubs, and concatenating it would
		// null their DESCRIPTION.
		szSQL += " where exists(SELECT *  FROM  BrandInfo ";
		szSQL += " WHERE PublicSiteBrandID = Club.BRAND_ID   and PublicSiteBrandID <> " + App.ClubBrandId + ")";
		mDb.execSQL(szSQL);
	}
	
	/**
	 * Read the service id list from shared preferences and return the services
	 * of this brand that are displayed.
	 * 
	 *  @return List of Services
	 */
	public ArrayList<Service> getMemberServices()
	{
		ArrayList<Service> theList = new ArrayList<Service>();//return object
		
		SharedPreferences pref = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
		String serviceidlist = pref.getString("ServiceList", "");
		
		//drop a trailing ","
		if(serviceidlist.endsWith(",")){
			serviceidlist = serviceidlist.substring(0, serviceidlist.length() - 1);
		}
		
		String query = "select RefID as ServiceID, UIDescription as ServiceName from MemberFlags";
		query += " where RefID in (" + serviceidlist + " )";
		query += " and UIDisplayFlag = 1";
		query += " AND PublicSiteBrandID =" + App.ClubBrandId;
		
		if(mDb != null) {
			Cursor theCursor = mDb.rawQuery(query, null);
			
			if(theCursor != null)
			{
				theCursor.moveToFirst();
				while (!theCursor.isAfterLast()) 
				{
					Service service = new Service();
					service.ServiceID = theCursor.getInt(0);
					service.ServiceName = theCursor.getString(1);
					theList.add(service);
					theCursor.moveToNext();  
				}
				theCursor.close();
			}
		}
		return theList;
	}
	
	public ArrayList<HomepageSections> getHomePageSections(int pageid, int brandid, int variantid, int loggedin){
		ArrayList<HomepageSections> theList = new ArrayList<HomepageSections>();//return object
		try 
		{			
			// Sections are filtered by page, by brand (0 matches every brand), by a variant range
			// on the version, by platform and by login state. They are returned in Seq order.
			String query = "SELECT s.Name AS [SectionName], s.SectionId AS [SectionId], ps.LayoutType from HomePage_PageSection ps ";
			query += "join HomePage_Section s on s.SectionId = ps.SectionId ";
			query += "join HomePage_Version v on v.VersionId = ps.VersionId ";
			query += "where ps.PageId = " + pageid;
			query += " and ps.BrandId in (0, " + brandid + ")";
			query += " and (v.StartVariantId <= " + variantid + " and v.EndVariantId >= " + variantid + " and v.Platform = 'android') ";
			query += " and ps.Platform in ('', 'android') and ps.LoggedIn = " + loggedin + " Order by ps.Seq";
			
			if(mDb != null) 
			{
				Cursor theCursor = mDb.rawQuery(query, null);
				if(theCursor != null)
				{
					theCursor.moveToFirst();
					while (!theCursor.isAfterLast()) 
					{
						try {
							HomepageSections section = new HomepageSections();
							section.sectionName = theCursor.getString(0);
							section.sectionId = theCursor.getInt(1);
							section.layoutName = theCursor.getString(2);
							theList.add(section);
							}
						catch(Exception e){
							// A row that fails to read is logged and skipped, and the loop keeps
							// going.
							Log.d("krg", "1: " + e.getMessage());
						}
	
						theCursor.moveToNext();  
					}
					theCursor.close();
				}
			}
		} 
		catch (Exception e) 
		{
		}
		return theList;
	}
	
	/**
	 * If several rows match, the last readable one wins. With no match, an empty WebLink is
	 * returned, with its fields left unset.
	 */
	public WebLink getWebLink(String weblinkId, int brandID, int variantId) {
		ArrayList<WebLink> theList = new ArrayList<WebLink>();
		WebLink p = new WebLink();
		try 
		{			
			// The weblinkId is bound as a parameter, while the brand and variant numbers are
			// concatenated as ints.
			String query = "SELECT w.Text, w.URL from HomePage_WebLinks w join HomePage_Version v on v.VersionId = w.VersionId where w.WebLinkId = ? ";
			query += "and w.BrandId in (0, " + brandID + ")";
			query += " and (v.StartVariantId <= " + variantId + " and v.EndVariantId >= " + variantId + " and v.Platform = 'android') "; 
			
			if(mDb != null) 
			{						
				Cursor theCursor = mDb.rawQuery(query, new String[] { String.valueOf(weblinkId) });
				if(theCursor != null)
				{
					theCursor.moveToFirst();
					while (!theCursor.isAfterLast()) 
					{
						try 
						{			
							p.webLinkId = weblinkId;
							p.text =  theCursor.getString(0);
							p.url =  theCursor.getString(1);
						}
						catch(Exception e){}
	
						theCursor.moveToNext();  
					}
					theCursor.close();
				}
			}
		}
		catch (Exception e) { }
		
		return p;
	}
	
	public ArrayList<HomePageParameter> getHomePageParameters(int sectionId, int brandId, int variantId, int parentId){
		ArrayList<HomePageParameter> theList = new ArrayList<HomePageParameter>();//return object
		try 
		{
			String query = "SELECT i.ControlType, ip.Row, ip.Col, ip.Alternate, p.IconName, p.TextLine1, p.TextLine1Color, p.TextLine2, p.TextLine2Color, p.BorderColor, p.IconColor, p.BackgroundColor, p.WebLinkId, ip.ItemId, ip.ParentId, ip.ItemParmId ";
			query += "from HomePage_Item i ";
			query += "join HomePage_ItemParm ip on ip.ItemId = i.ItemId ";
			query += "join HomePage_Parm p on p.ParmId = ip.ParmId ";
			query += "join HomePage_Version v on v.VersionId = ip.VersionId ";
			query += "where ip.ParentId = " + parentId + "  and ip.SectionId = " + sectionId + " and ip.BrandId in (0, " + brandId + ") ";
			query += "and (v.StartVariantId <= " + variantId + " and v.EndVariantId >= " + variantId + " and v.Platform = 'android') "; 
			// Only items with Status 0 are returned. Items are ordered by grid position, then by
			// alternate.
			query += "and ip.Platform in ('', 'android') and ip.Status = 0 ";
			query += "Order by ip.Row, ip.Col, ip.Alternate";
			
			if(mDb != null) 
			{
				Cursor theCursor = mDb.rawQuery(query, null);
				
				if(theCursor != null)
				{
					theCursor.moveToFirst();
					while (!theCursor.isAfterLast()) 
					{
						//a row that fails to read is skipped
						try {
							HomePageParameter parm = new HomePageParameter();
							parm.sectionId = sectionId;
							parm.controlType = theCursor.getString(0);
							parm.row = theCursor.getInt(1);
							parm.col = theCursor.getInt(2);
							parm.alternate = theCursor.getInt(3);
							
							String iconName = theCursor.getString(4);
							
							if(iconName != null && !iconName.isEmpty())
								parm.iconName = iconName;
							else
								parm.iconName = "";
							
							String textLine1 = theCursor.getString(5);
							
							if(textLine1 != null && !textLine1.isEmpty())
								parm.textLine1 = textLine1;
							else
								parm.textLine1 = "";
							
							String text1Color = theCursor.getString(6);
							
							// Color columns are stored without a leading "#", so one is added. A
							// missing text color stays "", while a missing border, icon or
							// background color defaults to gray #606060.
							if(text1Color != null && !text1Color.isEmpty())
								parm.text1Color = "#" + text1Color;
							else
								parm.text1Color = "";
							
							String textLine2 = theCursor.getString(7);
							
							if(textLine2 != null && !textLine2.isEmpty())
								parm.textLine2 = textLine2;
							else
								parm.textLine2 = "";
							
							String text2Color = theCursor.getString(8);
							
							if(text2Color != null && !text2Color.isEmpty())
								parm.text2Color = "#" + text2Color;
							else
								parm.text2Color = "";
							
							String borderColor = theCursor.getString(9);
							
							if(borderColor != null && !borderColor.isEmpty())
								parm.borderColor = "#" + borderColor;
							else
								parm.borderColor = "#606060";
							
							String iconColor = theCursor.getString(10);
							
							if(iconColor != null && !iconColor.isEmpty())
								parm.iconColor = "#" + iconColor;
							else
								parm.iconColor = "#606060";
							
							String backgroundColor = theCursor.getString(11);
							
							if(backgroundColor != null && !backgroundColor.isEmpty())
								parm.backgroundColor = "#" + backgroundColor;
							else
								parm.backgroundColor = "#606060";
							
							// A null WebLinkId becomes "" so callers can compare it without a null
							// check.
							if(theCursor.getString(12) == null)
								parm.urlId = "";
							else
								parm.urlId = theCursor.getString(12);
							
							parm.itemId = theCursor.getInt(13);
							parm.parentId = theCursor.getInt(14);
							parm.itemParmId = theCursor.getInt(15);
							
							theList.add(parm);
						}
						catch(Exception e){}
	
						theCursor.moveToNext();  
					}
					theCursor.close();
				}
			}
		} 
		catch (Exception e) 
		{ 
			Log.d("lai", e.getMessage());
		}
		return theList;
	}
	
	public HomePageParameter getHomePageParameter(String itemControlType,int sectionId, int brandId, int variantId, int parentId, int alternate, int status){
		ArrayList<HomePageParameter> theList = new ArrayList<HomePageParameter>();
		try 
		{
			// This selects the same columns as getHomePageParameters plus ParmId at index 16. It
			// also filters on alternate, status and control type.
			String query = "SELECT i.ControlType, ip.Row, ip.Col, ip.Alternate, p.IconName, p.TextLine1, p.TextLine1Color, p.TextLine2, p.TextLine2Color, p.BorderColor, p.IconColor, p.BackgroundColor, p.WebLinkId, ip.ItemId, ip.ParentId, ip.ItemParmId ,ip.ParmId ";
			query += "from HomePage_Item i ";
			query += "join HomePage_ItemParm ip on ip.ItemId = i.ItemId ";
			query += "join HomePage_Parm p on p.ParmId = ip.ParmId ";
			query += "join HomePage_Version v on v.VersionId = ip.VersionId ";
			query += "where ip.ParentId = " + parentId + "  and ip.SectionId = " + sectionId + " and ip.Alternate = " + alternate + " "; 
			query += "and ip.BrandId in (0, " + brandId + ") ";
			query += "and (v.StartVariantId <= " + variantId + " and v.EndVariantId >= " + variantId + " and v.Platform = 'android') "; 
			query += "and ip.Platform in ('', 'android') and ip.Status = " + status + " ";
			query += "and i.ControlType = ? Order by ip.Row, ip.Col, ip.Alternate";
			
			if(mDb != null) 
			{
				Cursor theCursor = mDb.rawQuery(query, new String[] { String.valueOf(itemControlType) });
				
				if(theCursor != null)
				{
					theCursor.moveToFirst();
					while (!theCursor.isAfterLast()) 
					{
						//the first row that reads without error is returned
						try {
							HomePageParameter parm = new HomePageParameter();
							parm.sectionId = sectionId;
							parm.controlType = theCursor.getString(0);
							parm.row = theCursor.getInt(1);
							parm.col = theCursor.getInt(2);
							parm.alternate = theCursor.getInt(3);
							
							String iconName = theCursor.getString(4);
							
							if(iconName != null && !iconName.isEmpty())
								parm.iconName = iconName;
							else
								parm.iconName = "";
							
							String textLine1 = theCursor.getString(5);
							
							if(textLine1 != null && !textLine1.isEmpty())
								parm.textLine1 = textLine1;
							else
								parm.textLine1 = "";
							
							String text1Color = theCursor.getString(6);
							
							if(text1Color != null && !text1Color.isEmpty())
								parm.text1Color = "#" + text1Color;
							else
								parm.text1Color = "";
							
							String textLine2 = theCursor.getString(7);
							
							if(textLine2 != null && !textLine2.isEmpty())
								parm.textLine2 = textLine2;
							else
								parm.textLine2 = "";
							
							String text2Color = theCursor.getString(8);
							
							if(text2Color != null && !text2Color.isEmpty())
								parm.text2Color = "#" + text2Color;
							else
								parm.text2Color = "";
							
							String borderColor = theCursor.getString(9);
							
							if(borderColor != null && !borderColor.isEmpty())
								parm.borderColor = "#" + borderColor;
							else
								parm.borderColor = "#606060";
							
							String iconColor = theCursor.getString(10);
							
							if(iconColor != null && !iconColor.isEmpty())
								parm.iconColor = "#" + iconColor;
							else
								parm.iconColor = "#606060";
							
							String backgroundColor = theCursor.getString(11);
							
							if(backgroundColor != null && !backgroundColor.isEmpty())
								parm.backgroundColor = "#" + backgroundColor;
							else
								parm.backgroundColor = "#606060";
							
							if(theCursor.getString(12) == null)
								parm.urlId = "";
							else
								parm.urlId = theCursor.getString(12);
							
							parm.itemId = theCursor.getInt(13);
							parm.parentId = theCursor.getInt(14);
							parm.itemParmId = theCursor.getInt(15);
							parm.paramId = theCursor.getInt(16);
							
							// Returning here leaves the cursor unclosed.
							return parm;
						}
						catch(Exception e){}
	
						theCursor.moveToNext();  
					}
					theCursor.close();
				}
			}
		} 
		catch (Exception e) 
		{ 
		}
		
		// With no readable match, the result is an empty HomePageParameter, never null.
		return new HomePageParameter();
	}

	/**
	 * close does nothing here, so the helper's database stays open when close is called.
	 */
	@Override
	public void close() {}

}
