/*
 * Holds one scheduled fitness class and turns its raw fields into display text: day labels, start
 * time, canceled and substitute messages, instructor name, distance and duration. Its constructors
 * fill different subsets of fields, and any field a constructor skips keeps its Java default,
 * apart from the reserve-ahead time. Where a constructor formats the instructor, it sets the
 * canceled flag and date first, because that formatting reads them. getDay and getLongDayTime
 * write back into _day and _startTm, so what later calls return depends on which of them ran
 * before.
 */
package com.garrorex.app;

import java.io.Serializable;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class AerobicClass  implements Serializable {

	private int _dayId;
	public String _name;
	public String _description;
	private String _day;
	private String _startTime;
	/**
	 * Holds either an absolute epoch time or milliseconds since midnight; getLongDayTime fills in
	 * the second kind when this is 0, and values below 86,400,000 are formatted in UTC.
	 */
	private long _startTm;
	private String _endTime;
	private String _instructor;
	private double _distance;
	private int _classID;
	private int _classCategoryID;
	private String _whatToBring;
	private String _youtubeID;
	public boolean _canReserve;
	/**
	 * The constructors that take reserveAheadTime overwrite this default; reserveAheadTime()
	 * replaces a stored 0 with 1440.
	 */
	public int _reserveAheadTime = 3600000;
	public int _classScheduleId;

	private String _clubname;
	private String _clubaddress;
	private String _club_id;
	private String _calories;
	private String _instructorName;
	private String _substitute;
	private int _instructorId = 0;

	// class cancelled
	public boolean _classCanceled;
	public String _classCanceledDate;
	public int _substituteInstructorId;
	public int _substituteClassId;
	public String _substituteInstructorDate;
	public String _substituteClassName;

	public int MinutesUntilClassStart;

	public boolean isCancelled() {
		return _classCanceled;
	}

	public boolean isSubstituteClass() {
		if (_substituteClassId > 0)
			return true;
		return false;
	}

	/**
	 * A negative id still yields the message here, while isSubstituteClass needs a positive id.
	 */
	public String getClassSubstitutionMessage() {
		if (_substituteClassId == 0)
			return "";
		return "Substituted for " + _name;
	}
	public String getClassSubstitutionMessageLong() {
		if (_substituteClassId == 0)
			return "";
		return "Substituted for class - " + _name;
	}
	public int getClassSubstituteId() {
		return _substituteClassId;
	}
	/**
	 * Parses _classCanceledDate as MM-dd-yyyy, which gives local midnight. The end date is added
	 * only when it lies more than six days ahead: with now Mar 1, 03-10 gives "Class Canceled
	 * until Mar 10", while 03-05 gives plain "Class Canceled". A null or unparsable date also
	 * leaves the plain text.
	 */
	public String getCancelledMessage() {
		if (_classCanceled == false)
			return "";
		String message = "Class Canceled";
		try {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"MM-dd-yyyy");
			SimpleDateFormat sdf = new SimpleDateFormat(
					"MMM d");
			Calendar now = Calendar.getInstance();
			Calendar dt = Calendar.getInstance();
			dt.setTime(simpleDateFormat.parse(_classCanceledDate));
			// 6 days is 518,400,000 ms, which fits in an int before it widens to long.
			long d = 6 * 24 * 60 * 60 * 1000; // 6 days
			if (dt.getTimeInMillis() > now.getTimeInMillis() + d)
				message = "Class Canceled until " + sdf.format(dt.getTime());
		} catch (Exception ex) {
		}
		return message;
	}

	/**
	 * Uses the same six-day rule as getCancelledMessage, but hands back iname unchanged when the
	 * class is not canceled; some constructors call it to set _instructor.
	 */
	public String formatInstructorName(String iname) {
		if (_classCanceled == false)
			return iname;
		String output = "Class Canceled";
		try {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"MM-dd-yyyy");
			SimpleDateFormat sdf = new SimpleDateFormat(
					"MMM d");
			Calendar now = Calendar.getInstance();
			Calendar dt = Calendar.getInstance();
			dt.setTime(simpleDateFormat.parse(_classCanceledDate));
			long d = 6 * 24 * 60 * 60 * 1000; // 6 days
			if (dt.getTimeInMillis() > now.getTimeInMillis() + d)
				output = "Class Canceled until " + sdf.format(dt.getTime());
		} catch (Exception ex) {

		}
		return output;
	}

	private String formatSubstituteName(String iname) {
		String output = "";
		// A null iname gives an empty string; callers pass _substitute as stored, which no
		// constructor checks.
		if (iname != null && iname.trim().length() > 0)
			output = "Substitute - " + iname;
		return output;
	}

	/**
	 * A whitespace-only name yields "", the same as null.
	 */
	private String formatSubName(String iname) {
		String output = "";
		if (iname != null && iname.trim().length() > 0)
			output = "Sub - " + iname;
		return output;
	}

	/**
	 * The canceled flag and date are set before formatInstructorName runs, so a canceled class
	 * shows the canceled text in place of the instructor name.
	 */
	public AerobicClass(int classID, int club_id, String name,
			String clubname, int dayId, String startTime, int instructorId,
			String instructor, String substitute, boolean canReserve,
			int classScheduleId, int reserveAheadTime,
			int substituteInstructorId, int substituteClassId,
			int classCanceled, String substituteInstructorDate,
			String classCanceledDate, String substituteClassName) {
		// Stored as a string so getClubID returns the same type as in the constructors that take
		// club_id as a String.
		this._club_id = Integer.toString(club_id);
		this._classID = classID;
		this._name = name;
		this._clubname = clubname;
		this._dayId = dayId;
		this._startTime = startTime;
		this._instructorId = instructorId;
		this._substitute = substitute;
		this._canReserve = canReserve;
		this._reserveAheadTime = reserveAheadTime;
		this._classScheduleId = classScheduleId;

		this._substituteInstructorId = substituteInstructorId;
		this._substituteClassId = substituteClassId;
		// Only the value 1 marks the class canceled; every other int leaves it false.
		this._classCanceled = classCanceled == 1;
		this._substituteInstructorDate = substituteInstructorDate;
		this._classCanceledDate = classCanceledDate;
		this._instructor = formatInstructorName(instructor);
		this._substituteClassName = substituteClassName;
	}

	public AerobicClass(int dayId, String day, String instructor,
			String startTime, String endTime, int classID, String name,
			String description, String whatToBring, String youtubeID, boolean canReserve,
			int classScheduleId, int reserveAheadTime,
			int substituteInstructorId, int substituteClassId,
			int classCanceled, String substituteInstructorDate,
			String classCanceledDate) {
		this._dayId = dayId;
		this._day = day;
		// The instructor is stored raw here, so a canceled class from this constructor keeps the
		// real name; _distance and _startTm stay 0.
		this._instructor = instructor;
		this._startTime = startTime;
		this._endTime = endTime;
		this._classID = classID;
		this._name = name;
		this._description = description;
		this._whatToBring = whatToBring;
		this._youtubeID = youtubeID;
		this._canReserve = canReserve;
		this._reserveAheadTime = reserveAheadTime;
		this._classScheduleId = classScheduleId;

		this._substituteInstructorId = substituteInstructorId;
		this._substituteClassId = substituteClassId;
		this._classCanceled = classCanceled == 1;
		this._substituteInstructorDate = substituteInstructorDate;
		this._classCanceledDate = classCanceledDate;
	}

	/**
	 * With _dayId left at 0, getDay matches no case and returns this string unchanged.
	 */
	public AerobicClass(String day) {
		this._day = day;
	}

	public AerobicClass(String name, String description, int classID) {
		this._name = name;
		this._description = description;
		this._classID = classID;
	}

	public AerobicClass(String name, String description, int classID,
			String clubname, int dayId, String day, String startTime,
			double longitude, double latitude, double gpsLong, double gpsLat,
			String whatToBring, String calories, String youtubeID, String clubaddress,
			String endTime, String instructor, int instructorId,
			String club_id, long startTm, String instructorName, String substitute,
			int substituteInstructorId, int substituteClassId,
			int classCanceled, String substituteInstructorDate,
			String classCanceledDate, String substituteClassName) {
		this._name = name;
		this._description = description;
		this._classID = classID;
		this._clubname = clubname;
		this._dayId = dayId;
		this._startTime = startTime;
		// calculateDistance takes (lat1, long1, lat2, long2), so latitude is passed before
		// longitude here, even though the parameter list names longitude first.
		this._distance = calculateDistance(latitude, longitude, gpsLat, gpsLong);
		this._day = day;
		this._startTm = startTm;
		this._whatToBring = whatToBring;
		this._calories = calories;
		this._youtubeID = youtubeID;
		this._clubaddress = clubaddress;
		this._endTime = endTime;
		this._instructorId = instructorId;
		this._club_id = club_id;
		this._substitute = substitute;
		this._instructorName = instructorName;
		this._substituteInstructorId = substituteInstructorId;
		this._substituteClassId = substituteClassId;
		this._classCanceled = classCanceled == 1;
		this._substituteInstructorDate = substituteInstructorDate;
		this._classCanceledDate = classCanceledDate;
		// Runs after _classCanceled is assigned, so the canceled text can replace the instructor.
		this._instructor = formatInstructorName(instructor);
		this._substituteClassName = substituteClassName;
	}

	/**
	 * Same as the previous constructor, plus canReserve, classScheduleId and reserveAheadTime,
	 * which that constructor leaves at false, 0 and 3600000.
	 */
	public AerobicClass(String name, String description, int classID,
			String clubname, int dayId, String day, String startTime,
			double longitude, double latitude, double gpsLong, double gpsLat,
			String whatToBring, String calories, String youtubeID, String clubaddress,
			String endTime, String instructor, int instructorId,
			String club_id, long startTm, String instructorName, String substitute,
			boolean canReserve, int classScheduleId, int reserveAheadTime,
			int substituteInstructorId, int substituteClassId,
			int classCanceled, String substituteInstructorDate,
			String classCanceledDate, String substituteClassName) {
		this._name = name;
		this._description = description;
		this._classID = classID;

		this._clubname = clubname;
		this._dayId = dayId;
		this._startTime = startTime;
		this._distance = calculateDistance(latitude, longitude, gpsLat, gpsLong);

		this._day = day;
		this._startTm = startTm;
		this._whatToBring = whatToBring;
		this._calories = calories;
		this._youtubeID = youtubeID;
		this._clubaddress = clubaddress;
		this._endTime = endTime;
		this._instructorId = instructorId;
		this._club_id = club_id;
		this._substitute = substitute;
		this._instructorName = instructorName;

		this._canReserve = canReserve;
		this._reserveAheadTime = reserveAheadTime;
		this._classScheduleId = classScheduleId;

		this._substituteInstructorId = substituteInstructorId;
		this._substituteClassId = substituteClassId;
		this._classCanceled = classCanceled == 1;
		this._substituteInstructorDate = substituteInstructorDate;
		this._classCanceledDate = classCanceledDate;
		// Same ordering as the other constructors: the canceled flag is set before the
		// instructor name is formatted.
		this._instructor = formatInstructorName(instructor);
		this._substituteClassName = substituteClassName;
	}

	public String getCalories() {
		return _calories;
	}

	public void setclubAddress(String address) {
		_clubaddress = address;
	}

	public String getclubAddress() {
		return _clubaddress;
	}

	public String getclubname() {
		return _clubname;
	}

	public int getClassID() {
		return _classID;
	}

	/**
	 * The substitute's name is shown only when a substitute id is set and the class is not
	 * canceled; a canceled class keeps its original name.
	 */
	public String getClassName() {
		if (_substituteClassId == 0 || _classCanceled)
			return _name;
		return _substituteClassName;
	}
	public String getSubstituteClassName() {
		return _substituteClassName;
	}

	public String getClassDescription() {
		return _description;
	}

	public String getDay() {

		// Ids 1 to 7 map to Sun to Sat and overwrite _day; any other id keeps the current _day,
		// which may be null.
		switch (this._dayId) {
			case 1 : {
				this._day = "Sun";
				break;
			}
			case 2 : {
				this._day = "Mon";
				break;
			}
			case 3 : {
				this._day = "Tue";
				break;
			}
			case 4 : {
				this._day = "Wed";
				break;
			}
			case 5 : {
				this._day = "Thu";
				break;
			}
			case 6 : {
				this._day = "Fri";
				break;
			}
			case 7 : {
				this._day = "Sat";
				break;
			}
		}
		if (_startTm > 0) {

			// 86,400,000 × 7 = 604,800,000 fits in an int. Example: with today starting at T, a
			// _startTm of T + 8 days returns "Next Mon" for _dayId 2. A
			// milliseconds-since-midnight value never passes this test.
			long nextWeek = StartOfToday() + (86400000 * 7);
			if (_startTm > nextWeek)
				return "Next " + this._day;
		}
		return this._day;
	}

	/**
	 * Subtracts today's elapsed hours, minutes and seconds from the current time; the milliseconds
	 * of the current second stay in the result.
	 */
	private long StartOfToday() {
		Calendar cal = Calendar.getInstance();
		int milliseconds = ((cal.get(Calendar.HOUR_OF_DAY) * 60 * 60) + (cal
				.get(Calendar.MINUTE) * 60) + cal.get(Calendar.SECOND)) * 1000;
		long output = cal.getTimeInMillis() - milliseconds;
		return output;
	}
	public String getLongDayTime() {
		String day = "";
		switch (this._dayId) {
			case 1 : {
				day = "Sunday";
				break;
			}
			case 2 : {
				day = "Monday";
				break;
			}
			case 3 : {
				day = "Tuesday";
				break;
			}
			case 4 : {
				day = "Wednesday";
				break;
			}
			case 5 : {
				day = "Thursday";
				break;
			}
			case 6 : {
				day = "Friday";
				break;
			}
			case 7 : {
				day = "Saturday";
				break;
			}
		}

		// Fills _startTm from _startTime only once, and the value persists for later getDay and
		// getStartTm calls. A null or unparsable _startTime returns just the day name, with no
		// time.
		if (_startTm == 0) {
			try {
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss.sss");
				Calendar cal = Calendar.getInstance();
				cal.setTime(simpleDateFormat.parse(_startTime));
				// Example: 18:30:00 gives (18×3600 + 30×60) × 1000 = 66,600,000. A midnight start
				// gives 0, so the parse runs again on each call.
				_startTm = ((cal.get(Calendar.HOUR_OF_DAY) * 3600) + (cal
						.get(Calendar.MINUTE) * 60) + cal.get(Calendar.SECOND)) * 1000;

			} catch (Exception ex) {
				return day;
			}

		}
		if (_startTm > 0) {

			long nextWeek = StartOfToday() + (86400000 * 7);
			if (_startTm > nextWeek)
				day = "Next " + day;
		}

		// A milliseconds-since-midnight value is formatted in UTC, so the device time zone does
		// not offset it.
		SimpleDateFormat sdf = new SimpleDateFormat("h:mma");
		if (_startTm < 86400000)
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		String startTime = sdf.format(_startTm);
		// Example in UTC: 66,600,000 gives "6:30PM", 0 gives "12:00AM" and becomes Midnight, and
		// 43,200,000 gives "12:00PM" and becomes Noon.
		if (startTime.equals("12:00AM"))
			startTime = "Midnight";
		if (startTime.equals("12:00PM"))
			startTime = "Noon";

		return day + " " + startTime;
	}

	public String getStartTime() {
		return _startTime;
	}

	public long getStartTm() {
		return _startTm;

	}
	public void setStartTm(long newvalue) {
		_startTm = newvalue;
	}

	public String getEndTime() {
		return _endTime;
	}

	public String getIntructor() {
		return _instructor;
	}
	public int getInstructorId() {
		return _instructorId;

	}
	/**
	 * Returns "TBD" for null, "" or " ."; any other value is returned as is.
	 */
	public String getIntructorName() {
		if(_instructorName == null)
			return "TBD";
		if(_instructorName != null && (_instructorName.equals("") || _instructorName.equals(" .") ) )
			return "TBD";
		return _instructorName;
	}

	public String getSubstitute() {
		return formatSubstituteName(_substitute);

	}
	public String getSub() {
		return formatSubName(_substitute);

	}
	public String getSubstituteName() {
		return _substitute;
	}

	public String getWhatToBring() {
		return _whatToBring;
	}

	public int getDayId() {
		return _dayId;
	}

	public double getDistance() {
		return _distance;
	}

	public String getDistanceText() {
		// Rounds to one decimal in the default locale, so 12.26 gives "12.3 mi".
		String distance = String.format("%.1f", _distance) + " mi";
		return distance;
	}
	public String getDistanceTextRounded() {
		// From 1000 upward, the integer format adds locale grouping, so 1234.6 gives "1,235 mi" in
		// a US locale; below that, 7.5 gives "8 mi".
		if (_distance >= 1000.0) {
			NumberFormat nf = NumberFormat.getIntegerInstance();
			return nf.format(Math.round(_distance)) + " mi";
		}
		String distance = String.format("%d", Math.round(_distance)) + " mi";
		return distance;
	}

	public String Get_substituteInstructorDate() {
		return _substituteInstructorDate;
	}

	/**
	 * Both times must match "h:mm a": "6:00 PM" to "7:15 PM" gives 75. An end earlier than the
	 * start gives a negative count, and a null or unparsable time gives 0.
	 */
	public int getDuration() {
		SimpleDateFormat format = new SimpleDateFormat("h:mm a");
		try {
			Date d2 = format.parse(_endTime);
			Date d1 = format.parse(_startTime);

			long diff = d2.getTime() - d1.getTime();

			int minutes = (int) diff / 60000;

			return minutes;
		} catch (Exception ex) {

		}

		return 0;
	}

	public String getYouTubeID() {
		return _youtubeID;
	}

	public String getClubID() {
		return _club_id;
	}

	public boolean canReserve() {
		return _canReserve;
	}

	public int classScheduleId() {
		return _classScheduleId;
	}

	public int reserveAheadTime() {
		// Stores the replacement, so later reads return 1440 directly.
		if (_reserveAheadTime == 0)
			_reserveAheadTime = 60 * 24;
		return _reserveAheadTime;
	}

	/**
	 * Haversine formula with an Earth radius in miles, so the result is in miles, matching the "
	 * mi" text. Identical points give 0.
	 */
	private double calculateDistance(double lat1, double long1, double lat2,
									 double long2) {
		double earthRadius = 3958.75;
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(long2 - long1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ (Math.pow(Math.sin(dLng / 2), 2)
				* Math.cos(Math.toRadians(lat1)) * Math.cos(Math
				.toRadians(lat2)));
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		return (earthRadius * c);
	}

}
