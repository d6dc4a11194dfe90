package com.garrorex.app;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.App;
import com.garrorex.lib.Lib;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ClubDBOpenHelper extends SQLiteOpenHelper
{
	private SQLiteDatabase mDb;

	/**
	 * Returns the next upcoming instance of one scheduled class. Returns null when the database is
	 * not open, no row matches, or the first row fails.
	 */
	public AerobicClass getClassDetail (String iclubID, String iclassID, int iday, String t)
	{
		SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");
		Date x = new Date();    
		AerobicClass ret = null;
		String sWhere = "select DAY_ID, INSTRUCTOR, t1.Time as [START_TIME], t2.Time as [END_TIME], cs.CLASSES_ID, NAME, " +
				"c.DESCRIPTION, CLASS_CATEGORY_ID, WHAT_TO_BRING, CALORIES, YOUTUBE_ID, cb.CLUB_ID, cb.[LAT], cb.[LON], " +
				"cb.[description] as [ClubName], " +
				"cb.[address], cb.[city], " +
				"c.CardioEffort, c.BalanceEffort, c.ToneEffort, c.DanceEffort, " +
				"cs.instructor_id, ii.instructorName, cs.Can_Reserve, cs.class_schedules_id, "
				+ "cs.Minutes_In_Advance, "
				+ "cs.SubstituteInstructorId, "
				+ "cs.SubstituteClassId, "
				+ "cs.SubstituteDate, "
				+ "cs.ClassCanceled, "
				+ "cs.CanceledDate  "
				+ "from ClassSchedule cs " +
				"join Class c on cs.[CLASSES_ID] = c.[CLASSES_ID] " +
			    "join Club  cb on cb.CLUB_ID = cs.CLUB_ID " +
			    "join Time t1 on t1.[TimeID] = cs.[START_TIME] " +
			    "join Time t2 on t2.[TimeID] = cs.[END_TIME] " +
			    "left join InstructorInfo ii on ii.[InstructorId] = cs.[Instructor_Id] where cb.CLUB_ID = ? "+
			    "  and c.classes_id = ? "+
			    "  and day_id = ? "+
			    "  and t1.Time = ? "+
			    "order by day_id, t1.Time";

		Calendar schedule = Calendar.getInstance();
		Calendar now = Calendar.getInstance();

		int todayNumber = now.get(Calendar.DAY_OF_WEEK);
		// Milliseconds elapsed since local midnight, so subtracting it from now gives the start of
		// today. Example: at 09:30:15.250 this is (9*3600 + 30*60 + 15)*1000 + 250 = 34215250.
		int todayMilliSeconds = (now.get(Calendar.HOUR_OF_DAY) * (60*60) + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND)) * 1000 + now.get(Calendar.MILLISECOND);
		// Local midnight today as epoch milliseconds; the next occurrence of the class is built by
		// adding an offset to this.
		long dateStart = now.getTimeInMillis()-todayMilliSeconds; 

		if (mDb != null)
		{
			try{
				// The club, class, day and start time all narrow the match, so at most a few rows
				// are expected. The loop keeps overwriting ret, so the last row wins.
				Cursor cc = mDb.rawQuery(sWhere, new String[] { String.valueOf(iclubID), String.valueOf(iclassID), Integer.toString(iday), String.valueOf(t) });
				if (cc != null)
				{
					if(cc.getCount()>0){
						cc.moveToFirst();
						while (!cc.isAfterLast())
						{
							try{
								// Columns 2 and 3 are the Time table values for the start and end.
								// A parse failure jumps to the catch below and stops the loop,
								// leaving ret as the last row built.
								Date d = sdf.parse(cc.getString(2));
								String sTime = Lib.FormatLocalTime(d);
								String sEndTime = Lib.FormatLocalTime(sdf.parse(cc.getString(3)));
								String location = cc.getString(15) + ", " + cc.getString(16);
//								Get schedule start date time from date set to time set.
								schedule.setTime(d);

								// Start time of day in milliseconds from the stored time value;
								// the date part is ignored. Milliseconds are dropped, so the
								// result is in whole seconds.
								long startMilliSeconds = (schedule.get(Calendar.HOUR_OF_DAY) * (60*60)+ schedule.get(Calendar.MINUTE) * 60+ schedule.get(Calendar.SECOND)) * 1000;
								
								// Next occurrence of the class: midnight today plus the start time
								// of day plus whole days until iday. When iday is today, a full
								// week is added, so the result is always in the future. Example:
								// today Tuesday (3) and iday Friday (6) adds 3 days; iday Monday
								// (2) adds 7-3+2 = 6 days.
								x.setTime(dateStart + startMilliSeconds + 
										(iday>todayNumber ? (iday-todayNumber)* 24l*60*60*1000 
										: iday<todayNumber ? (7-todayNumber+iday)* 24l*60*60*1000 
										: 7* 24l*60*60*1000));
								
								String substituteClassName = "";
								
								// Column 27 is SubstituteClassId; a positive id means another
								// class runs in this slot, and its name is looked up.
								if (cc.getInt(27) > 0)
								{									
									String sWhere1 = "select [Name] from Class where classes_id = '" + cc.getString(27) + "'" ;
									Cursor cs = mDb.rawQuery(sWhere1, null);
									
									if (cc != null)
									{
										if(cs.getCount()>0){
											cs.moveToFirst();
											substituteClassName = cs.getString(0);
										}		
										
									}
									cs.close();
								}
								
								String substiuteInstructorName = "";
								
								// Column 26 is SubstituteInstructorId. Only ids above 1 are looked
								// up, so 0 and 1 both leave the name empty.
								if (cc.getInt(26) > 1)
								{									
									String sWhere1 = "select InstructorName from InstructorInfo where InstructorId = '" + cc.getString(26) + "'" ;
									Cursor cs = mDb.rawQuery(sWhere1, null);
									
									if (cc != null)
									{
										if(cs.getCount()>0){
											cs.moveToFirst();
											substiuteInstructorName = cs.getString(0);
										}		
										cs.close();
									}
								}

								ret = new AerobicClass(cc.getString(5),
										cc.getString(6),
										cc.getInt(4),
										cc.getString(14),
										cc.getInt(0),
										null,
										sTime,
										cc.getDouble(13),
										cc.getDouble(12),
										0,
										0,
										cc.getString(8),
										cc.getString(9),
										cc.getString(10),
										location,
										sEndTime,
										cc.getString(1),
										cc.getInt(21),
										cc.getString(11),
										x.getTime(),
										cc.getString(22),
										substiuteInstructorName,
										cc.getInt(23) == 1 ? true : false,
										cc.getInt(24),
										cc.getInt(25),	
										cc.getInt(26),
										cc.getInt(27),
										cc.getInt(29),
										cc.getString(28),
										cc.getString(30),
										substituteClassName
										);
								// Column 11 is the club id. The minutes count is measured from the
								// computed next start time.
								ret.MinutesUntilClassStart = MinutesUntilClassStartsAtClub(cc.getInt(11),x.getTime());
								cc.moveToNext();
							}catch (Exception e)
							{
								// Any failure in a row ends the scan. The cursor is still closed
								// below.
								break;
							}
							
						}
					}
					cc.close();
				} 
			}catch (Exception ex){}
		}
		return ret;
	}

	/**
	 * Returns null when the database is not open or no row exists. Otherwise it returns an
	 * Instructor with a blank or " ." name replaced by "TBD" and an empty title replaced by
	 * "Instructor".
	 */
	public Instructor getInstructorInfo(int iInstructorID){
		Instructor i = new Instructor(iInstructorID, "", "", "");
		i.Id = iInstructorID;
		String sWhere = "select instructorBio, instructorTitle, instructorName from instructorInfo where instructorId = '"
				+ Integer.toString(iInstructorID) + "'";
		if (mDb != null)
		{
			Cursor cc = mDb.rawQuery(sWhere, null);
			if (cc != null)
			{
				cc.moveToFirst();
				if (cc.isAfterLast())
				{
					cc.close();
					return null;
				}
				while(!cc.isAfterLast())
				{
					i.Bio = cc.getString(0);
					// Column 2 is the name. Both an empty value and " ." are treated as unset.
					if (cc.getString(2).equals("") || cc.getString(2).equals(" ."))
						i.Name = "TBD";
					else
						i.Name = cc.getString(2);
					i.Title = cc.getString(1);

					cc.moveToNext();
				}
				cc.close();
			}
			else
				return null;
			if (i.Name.length() == 0)
				i.Name = "TBD";
			if (i.Title.length() == 0)
				i.Title = "Instructor";
		}
		return i;
	}

	/**
	 * Instructors with no info row are left out, so the list can be shorter than the favorites.
	 */
	public ArrayList<Instructor> getFavoriteInstructorsInfo(FavoriteInstructors2 favoriteInstructors){
		ArrayList<Instructor> list = new ArrayList<Instructor>();		
		for (int i=0; i<favoriteInstructors.size(); i++)
		{
			Instructor instructor = getInstructorInfo(favoriteInstructors.get(i).InstructorId);
			if (instructor != null)
				list.add(instructor);
		}
		return list;
	}
	
	/**
	 * Lists the classes an instructor teaches. This covers their own slots that are not
	 * substituted or are canceled, plus slots where they substitute and the class still runs.
	 * DISTINCT collapses duplicate join rows.
	 */
	public ArrayList<AerobicClass> getInstructorClassList(int iInstructorID){
		ArrayList<AerobicClass> list = new ArrayList<AerobicClass>();
		String sWhere = "select DISTINCT "
				+ "c.classes_id, "
				+ "c.name, "
				+ "cs.club_id, "
				+ "cs.day_id, "
				+ "t.time, "
				+ "cb.description, "
				+ "cs.instructor, "
				+ "cs.Can_Reserve, "
				+ "cs.class_schedules_id,  "
				+ "cs.Minutes_In_Advance, "
				+ "cs.SubstituteInstructorId, "
				+ "cs.SubstituteClassId, "
				+ "cs.SubstituteDate, "
				+ "cs.ClassCanceled, "
				+ "cs.CanceledDate, "
				+ "cs.instructor_id, "
				+ "cb.[address], cb.[city]"
				+ "from Class c "
				+ "inner join ClassSchedule cs on cs.classes_id = c.classes_id "
				+ "join time t on cs.start_time = t.timeid "
				+ "join club cb on cs.club_id = cb.club_id "
				+ "where (cs.instructor_id = '" + Integer.toString(iInstructorID)
				+ "' and (cs.SubstituteClassId = 0 or cs.ClassCanceled = 1)) " + 
				"  or  "				
				+ "(cs.SubstituteInstructorId = '" + Integer.toString(iInstructorID)
				+ "' and cs.ClassCanceled = 0)" +	 
				" order by cs.day_id, t.time";
		if (mDb != null)
		{
			Cursor cursor = mDb.rawQuery(sWhere, null);
			if (cursor != null)
			{
				cursor.moveToFirst();
				while(!cursor.isAfterLast())
				{		
					String substituteClassName = "";
					
					if (cursor.getInt(11) > 0)
					{									
						String sWhere1 = "select [Name] from Class where classes_id = '" + cursor.getString(11) + "'" ;
						Cursor cs = mDb.rawQuery(sWhere1, null);
						
						if (cursor != null)
						{
							if(cs.getCount()>0){
								cs.moveToFirst();
								substituteClassName = cs.getString(0);
							}		
							
						}
						cs.close();
					}
					
					String substiuteInstructorName = "";
			
					// Column 10 is SubstituteInstructorId and column 11 is SubstituteClassId. This
					// uses the same thresholds as getClassDetail: ids above 1 for the instructor
					// and above 0 for the class.
					if (cursor.getInt(10) > 1)
					{									
						String sWhere1 = "select InstructorName from InstructorInfo where InstructorId = '" + cursor.getString(10) + "'" ;
						Cursor cs = mDb.rawQuery(sWhere1, null);						
						if (cursor != null)
						{
							if(cs.getCount()>0){
								cs.moveToFirst();
								substiuteInstructorName = cs.getString(0);
							}		
							cs.close();
						}
					}
					
					String clubAddress = cursor.getString(16) + " " + cursor.getString(17);
					AerobicClass item = new AerobicClass(cursor.getInt(0),
							cursor.getInt(2),
							cursor.getString(1),
							cursor.getString(5),
							cursor.getInt(3),
							cursor.getString(4),
							cursor.getInt(15),
							cursor.getString(6),
							substiuteInstructorName,
							cursor.getInt(7) == 1 ? true : false,
							cursor.getInt(8),
							cursor.getInt(9),	
							cursor.getInt(10),
							cursor.getInt(11),
							
							cursor.getInt(13),
							cursor.getString(12),
							cursor.getString(14),	
							substituteClassName
							);
					item.setclubAddress(clubAddress);
					list.add(item);
					cursor.moveToNext();
				}
				cursor.close();
			}
		}
		return list;
	}
	
	public String GetURL(String sTextID)
	{
		String ret ="";
		
		// The rows are ordered by brand id descending, so a brand-specific row is read before the
		// brand 1 default when both exist.
		String sWhere = "select * from DynamicText where TextId=? and (PublicSiteBrandID = 1 or PublicSiteBrandID = " + App.ClubBrandId + ") order by PublicSiteBrandID desc";
		if (mDb != null)
		{
			Cursor cc = mDb.rawQuery(sWhere, new String[] { String.valueOf(sTextID) });
			if (cc != null)
			{	
				cc.moveToFirst();
				// With no matching row the result stays "".
				if(cc.getCount()>0){
					ret=cc.getString(1);
				}		
				cc.close();
			}
		}
		return ret;
	}

	public String GetDynamic(String sTextID)
	{
		String ret ="";
		try{
			String sWhere = "select * from DynamicText where TextId=? and (PublicSiteBrandID = 1 or PublicSiteBrandID = " + App.ClubBrandId + ") order by PublicSiteBrandID desc";
			if (mDb != null)
			{
				Cursor cc = mDb.rawQuery(sWhere, new String[] { String.valueOf(sTextID) });
				if (cc != null)
				{	
					cc.moveToFirst();
					if(cc.getCount()>0){
						ret=cc.getString(1);
					}		
					cc.close();
				}
			}
		}catch(Exception ex){}
		return ret;
	}
	
	public ArrayList<MobileAppLink> GetMobileLinks(String category, String screenName)
	{
		ArrayList<MobileAppLink> list = new ArrayList<MobileAppLink>();
		
		String sWhere = "select Name,Sequence,Text, URL from MobileAppLinks where " +
				" Screen=?" +
				" and IsLoggedin=" + (new com.garrorex.api.Lib().IsUserLoggedIn(App.AppContext()) ? 1 : 0) + 
				" and (PublicSiteBrandID = 1 or PublicSiteBrandID = " + App.ClubBrandId + " )"; 
		ArrayList<String> args = new ArrayList<String>();
		args.add(String.valueOf(screenName));
		
		if (!category.equals(""))
		{
			sWhere += " and Category=?"; 
			args.add(category);
		}
		
		sWhere += " order by Sequence ASC";
		
		if (mDb != null)
		{
			Cursor cursor = mDb.rawQuery(sWhere, args.toArray(new String[0]));
			if (cursor != null)
			{
				cursor.moveToFirst();
				while(!cursor.isAfterLast())
				{
					MobileAppLink link = new MobileAppLink();
					link.Name = cursor.getString(0);
					link.Sequence = cursor.getInt(1);
					link.Text = cursor.getString(2);
					link.URL = cursor.getString(3);	
					list.add(link);
					cursor.moveToNext();
				}
				cursor.close();
			}
		}
		return list;
	}
	
	public String GetGuestPassDocument()
	{
		String ret ="";		
		// There is no row-count check here, unlike GetURL. An empty result makes getString throw
		// to the caller.
		String sWhere = "select * from DynamicText where  TextId='GuestPass-AssumptionOfRisk'and (PublicSiteBrandID = 1 or PublicSiteBrandID = " + App.ClubBrandId + ") order by PublicSiteBrandID desc";		
		if (mDb != null)
		{
			Cursor cc = mDb.rawQuery(sWhere, null);
			if (cc != null)
			{
				cc.moveToFirst();			
				ret = cc.getString(1);
				cc.close();
			}
		}
		return ret;
	}

	public String GetGuestPassRules()
	{
		String ret ="";		
		String sWhere = "select * from DynamicText where  TextId='GuestPass-Rules'and (PublicSiteBrandID = 1 or PublicSiteBrandID = " + App.ClubBrandId + ") order by PublicSiteBrandID desc";		
		if (mDb != null)
		{
			Cursor cc = mDb.rawQuery(sWhere, null);
			if (cc != null)
			{
				cc.moveToFirst();			
				ret = cc.getString(1);
				cc.close();
			}
		}
		return ret;
	}

	public String GetGuestPassInfo(String sid)
	{
		String ret ="";		
		String sWhere = "select * from DynamicText where  TextId=? and (PublicSiteBrandID = 1 or PublicSiteBrandID = " + App.ClubBrandId + ") order by PublicSiteBrandID desc";		
		if (mDb != null)
		{
			Cursor cc = mDb.rawQuery(sWhere, new String[] { String.valueOf(sid) });
			if (cc != null)
			{
				cc.moveToFirst();			
				ret = cc.getString(1);
				cc.close();
			}
		}
		return ret;
	}
	
	public VIPDynamicText GetVIPDynamicText(String category)
	{
		VIPDynamicText vdt = new VIPDynamicText();
		// Each field takes only the first row seen for its id. With the descending brand order,
		// the brand-specific text wins over brand 1.
		String sWhere = "select distinct TextId, Description from DynamicText where  TextId like '%' || ? || '%' and (PublicSiteBrandID = 1  or PublicSiteBrandID = " + App.ClubBrandId + ") order by PublicSiteBrandID desc ";
		if (mDb != null)
		{
			Cursor cursor = mDb.rawQuery(sWhere, new String[] { String.valueOf(category) });
			if (cursor != null)
			{
				cursor.moveToFirst();
				while(!cursor.isAfterLast())
				{
					try{
						String textid = cursor.getString(0).trim();
						String description = cursor.getString(1).trim();	
						
						if (textid.equals("VIPGuestPass-TitleText") && vdt.VipGuestPass_TitleText.isEmpty())							
							vdt.VipGuestPass_TitleText = description;

						else if (textid.equals("VIPGuestPass-Msg1Text") && vdt.VipGuestPass_Msg1Text.isEmpty())							
							vdt.VipGuestPass_Msg1Text = description;
						
						else if (textid.equals("VIPGuestPass-Msg1URL1") && vdt.VipGuestPass_Msg1URL1.isEmpty())							
							vdt.VipGuestPass_Msg1URL1 = description;
						
						else if (textid.equals("VIPGuestPass-Msg1URL1Text") && vdt.VipGuestPass_Msg1URL1Text.isEmpty())							
							vdt.VipGuestPass_Msg1URL1Text = description;
						
						else if (textid.equals("VIPGuestPass-Msg1URL2") && vdt.VipGuestPass_Msg1URL2.isEmpty())							
							vdt.VipGuestPass_Msg1URL2 = description;
						
						else if (textid.equals("VIPGuestPass-Msg1URL2Text") && vdt.VipGuestPass_Msg1URL2Text.isEmpty())							
							vdt.VipGuestPass_Msg1URL2Text = description;
						
						else if (textid.equals("VIPGuestPass-Msg2Text") && vdt.VipGuestPass_Msg2Text.isEmpty())							
							vdt.VipGuestPass_Msg2Text = description;
						
						else if (textid.equals("VIPGuestPass-Msg2URL1") && vdt.VipGuestPass_Msg2URL1.isEmpty())							
							vdt.VipGuestPass_Msg2URL1 = description;
						
						else if (textid.equals("VIPGuestPass-Msg2URL2") && vdt.VipGuestPass_Msg2URL2.isEmpty())							
							vdt.VipGuestPass_Msg2URL2 = description;			
						
						else if (textid.equals("VIPGuestPass-Msg2URL1Text") && vdt.VipGuestPass_Msg2URL1Text.isEmpty())							
							vdt.VipGuestPass_Msg2URL1Text = description;						
						
						else if (textid.equals("VIPGuestPass-Msg2URL2Text") && vdt.VipGuestPass_Msg2URL2Text.isEmpty())							
							vdt.VipGuestPass_Msg2URL2Text = description;			
						 
						// The cursor moves forward only inside the try. If a row throws, for
						// example on a null value, the loop does not advance.
						cursor.moveToNext();
						
					}catch (Exception ex){
						
					}
				}
				cursor.close();
			}
		}
		return vdt;
	}
	
	public PauseCallDynamicText GetPauseCallDynamicText(String category)
	{
		PauseCallDynamicText pauseCallDynamicText = new PauseCallDynamicText();
		try{
			// There are no parentheses around the OR here. Rows of the club brand match whatever
			// their TextId is.
			String sWhere = "select TextId, Description from DynamicText where  TextId like '%' || ? || '%' and PublicSiteBrandID = 1 or PublicSiteBrandID = " + App.ClubBrandId + " order by PublicSiteBrandID desc";
			
			if (mDb != null)
			{
				Cursor cursor = mDb.rawQuery(sWhere, new String[] { String.valueOf(category) });
				if (cursor != null)
				{
					cursor.moveToFirst();
					while(!cursor.isAfterLast())
					{
						try{
							String m = cursor.getString(0).trim();
							String n = cursor.getString(1).trim();						
							if (m.equals("PauseCalls-Flag")){
								// The flag is on only when the text is exactly "1".
								pauseCallDynamicText.Flag = n.equals("1") ? true : false;						
								
							}
							else if (m.equals("PauseCalls-Text"))
								pauseCallDynamicText.DisplayText = n;
							else if (m.equals("PauseCalls-URL"))
								pauseCallDynamicText.Url = n;
							 
							cursor.moveToNext();
							
						}catch (Exception ex){

						}
					}
					cursor.close();
				}
			}
		}catch (Exception ex){}
		return pauseCallDynamicText;
	}

	public int GetPTVideoRefreshtime()
	{
		// Default used when there is no row or the value is not an integer.
		int returnValue = 360;
		try{
			String sWhere = "select * from DynamicText where TextId='TrainingVideoRefreshTime'and (PublicSiteBrandID = 1 or PublicSiteBrandID = " + App.ClubBrandId + ") order by PublicSiteBrandID desc";
			if (mDb != null)
			{
				Cursor cc = mDb.rawQuery(sWhere, null);
				if (cc != null)
				{	
					cc.moveToFirst();
					if(cc.getCount()>0){
						String s = cc.getString(1);
						try{
							returnValue = Integer.parseInt(s);
						}catch (Exception ex){}
					}		
					cc.close();
				}
			}
		}catch(Exception ex){}
		return returnValue;
	}
	
	

	public long GetClassTimeAtClubUTC(int iClubID, long itime)
	{
		return GetClassTimeAtClubUTC(Integer.toString(iClubID), itime);
	}
	
	/**
	 * Reads the wall-clock fields of itime in the device zone and reinterprets them as the same
	 * fields in the club's time zone. Seconds are kept and milliseconds are zeroed by
	 * setTimeInMillis(0).
	 */
	public long GetClassTimeAtClubUTC(String sClubID, long itime)
	{
		Calendar currentDate = Calendar.getInstance();
		Calendar dateTime = Calendar.getInstance();

		currentDate.setTimeInMillis(itime);

		dateTime.setTimeZone(TimeZone.getTimeZone(GetClubTimeZone(sClubID)));
		dateTime.setTimeInMillis(0);
		dateTime.set(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH), currentDate.get(Calendar.HOUR_OF_DAY), currentDate.get(Calendar.MINUTE), currentDate.get(Calendar.SECOND));
		return dateTime.getTimeInMillis();
	}
	
	public Calendar CurrentTimeAtClub(int iClubID){
		return CurrentTimeAtClub(Integer.toString(iClubID));
	}
	
	/**
	 * Shifts the current instant by the difference between the absolute device offset and the
	 * absolute club offset. Because absolute values are used, the shift is always non-negative.
	 */
	public Calendar CurrentTimeAtClub(String sClubID){
		Calendar currentDate = Calendar.getInstance();

		currentDate.setTimeZone(TimeZone.getTimeZone(GetClubTimeZone(sClubID)));
		
		long now = Calendar.getInstance().getTimeInMillis();
		long localTimeZoneOffset = Math.abs(Calendar.getInstance().getTimeZone().getOffset(now));
		long clubTimeZoneOffset = Math.abs(GetClubTimeOffset(sClubID));

		if (clubTimeZoneOffset > localTimeZoneOffset)
			currentDate.setTimeInMillis(currentDate.getTimeInMillis() + clubTimeZoneOffset - localTimeZoneOffset);
		else
			currentDate.setTimeInMillis(currentDate.getTimeInMillis() + localTimeZoneOffset - clubTimeZoneOffset);

		return currentDate;
	}
	

	public String GetClubTimeZone(int iClubID){
		return GetClubTimeZone(Integer.toString(iClubID));
	}
}
