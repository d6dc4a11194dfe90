/*
 * Gathers the app's shared constants: string keys for preferences, intent extras, saved objects
 * and files, selector values passed between screens, numeric icon and notice codes, and
 * millisecond intervals. There are no methods here; callers use the static fields by name, and
 * only the string value decides which entry is meant. CustomerInfoIntentService, for example,
 * matches Const.START_INTENT against loginIntent and the membership keys, then reuses several of
 * those keys as names for saved objects.
 */
package com.garrorex.app;

public class Const {
  /**
   * Names a preferences file, not an entry within one.
   */
  public static final String Private_Pref_File = "private_preferences";
  // Preference
    public static final String Pref_UserName = "username";
    public static final String Pref_Password = "password";
    public static final String Pref_LoggedIn = "loggedIn";
    /**
     * The stored key carries a Preference_ prefix that the constant name lacks, as do the
     * home-screen keys further down.
     */
    public static final String Pref_UseGPS = "Preference_UseGPS";
    
    public static final String Pref_FirstRun = "firstRun";
    public static final String Pref_FirstRunDialog = "firstRunDialog";
    public static final String Pref_lastReAuthLongTime = "lastReAuthLongTime";
  
  // Log in related settings.
    public static final String loginIntent = "LoginIntent";
    public static final String CameFrom = "CameFrom"; 
    
    // Device Registered.
    public static final String Pref_DeviceId = "deviceid";
    public static final String Pref_CalendarId = "calendarid";
    public static final String Pref_AcceptPushNotifications = "acceptPushNotifications";
    
    public static final String Pref_ServiceList = "ServiceList";
    public static final String Pref_PrimaryBrandID = "PrimaryBrandID";
    public static final String Pref_BrandList = "BrandList";
    public static final String Pref_DigitalPin = "DigitalPin";
    public static final String Pref_DigitalPinCustomerId = "DigitalPinCustomerId";
    /**
     * A separate entry from Pref_DigitPin above; the two values differ ("4-digitpin" versus
     * "DigitPin"), so they never share data.
     */
    public static final String digitpin = "4-digitpin";
    public static final String IsPinCreationReminderLater = "digitpincreationreminderlater";
    public static final String Pref_Token = "Token";
    public static final String Pref_TokenExpDate = "TokenExpDate";
    public static final String Pref_DeviceRegistered = "DeviceRegistered";
    public static final String Pref_UpdatePushmsgCustomerId = "update_pushmsg_customerid";
    public static final String Pref_ServerTimeDiff = "ServerTimeDiff";
    
    public static final String Pref_CurrentAppVersionId = "CurrentAppVersionId";
    
    public static final String WiFiStatus = "wifistatus";
    
  // Data Variables
    public static final String Workout_EquipmentID = "Workout_EquipmentID"; 
    /**
     * The value is "Class_ClubID", not "Workout_ClubID", so a search by key text has to use the
     * value.
     */
    public static final String Workout_ClubID = "Class_ClubID";

  // Last refresh tracking
    public static final String Equipment_InputType = "Equipment_InputType";
    public static final String Equipment_LastModifiedDate = "Equipment_LastModifiedDate";
  
    public static final String Clubs_LastRefreshTime = "Clubs_LastRefreshTime";
    public static final String LastPostNoticeTime = "LastPostNoticeTime";
    
    // Lat/Log
    public static final String latitude = "latitude";
    /**
     * Latitude and longitude are stored under separate keys, and the four min/max keys below hold
     * the bounds.
     */
    public static final String longitude = "longitude";
    public static final String maxLat = "maxLat";
    public static final String maxLong = "maxLong";
    public static final String minLat = "minLat";
    public static final String minLong = "minLong";
    
  // First DB download.
    public static final String firstDatabaseDL = "firstDatabaseDL";
    /**
     * Two distinct entries: one key ends in "String" and the other does not.
     */
    public static final String db_lastDownloadedString = "db_lastDownloadedString";
    public static final String db_lastDownloaded = "db_lastDownloaded";
    public static final String closures_lastDownloadedString = "closures_lastDownloadedString";
    
  // Club Search
    public static final String clubResult = "resultofallclubs";
    /**
     * Selection keys for club search results; each value is spelled independently of its constant
     * name, for example clubSelection is "selectedClub".
     */
    public static final String clubSelection = "selectedClub";
    public static final String classSelection = "selectedClass";
    public static final String daySelected = "daySelected";
    public static final String pageSelection = "pageSelection";
    public static final String amenitiySelection = "selectedAmenity";
    public static final String citySelection = "citySelection";
    public static final String leagueSelection = "selectedLeague";
    
    public static final String passedAction = "passedAction";
    
  // Club Search type
    public static final String EXTRA_SOURCE = "clubsearch_source";
    /**
     * ClubSearchType is the key, and the three constants after it are the values it can carry.
     * EXTRA_SOURCE is a separate key.
     */
    public static final String ClubSearchType = "ClubSearchType";
    public static final String ClubSearchTypeFindclass = "findclass";
    public static final String ClubSearchTypeFreepass = "freepass";
    public static final String ClubSearchTypeGuestpass = "guestpass";
  
  // Reserve Club
    public static final String reserve_ptclub = "RESERVER_PTCLUB";
    /**
     * Both values begin with "RESERVER_", unlike EXTRA_CLUB's "RESERVE_CLUB" below, so hand-typed
     * keys must match that spelling exactly.
     */
    public static final String reserve_ctclub = "RESERVER_CTCLUB";
    
    
  // New Home Screen
    public static final String Pref_UseClassicHomeScreen = "Preference_UseClassicHomeScreen";
    public static final String Pref_UseHomeScreenNew1 = "Preference_UseHomeScreenNew1";
    public static final String Pref_UseHomeScreenNew2 = "Preference_UseHomeScreenNew2";
    
  // Intent flag
    public static final String EXTRA_CLUB = "RESERVE_CLUB";
    /**
     * Most extra names here start with "RESERVE_", but the calendar, video and freepass ones use
     * their own prefixes.
     */
    public static final String EXTRA_CLUBID = "RESERVE_CLUBID";
    public static final String EXTRA_TRAINER = "RESERVE_TRAINER";
    public static final String EXTRA_DATE = "RESERVE_DATE";
    public static final String EXTRA_TYPE = "RESERVE_TYPE";
    public static final String EXTRA_MODE = "RESERVE_MODE";
    public static final String EXTRA_BARCODE = "GuestPassbarcode";
    public static final String EXTRA_EVENTTYPE = "MyCalendar_EVENTTYPE";
    public static final String EXTRA_EVENTTYPELIST = "MyCalendar_EVENTTYPELIST";
    public static final String EXTRA_WORKOUTLIST = "MyCalendar_WORKOUTLIST";
    public static final String EXTRA_WORKOUTITEM = "MyCalendar_WORKOUTITEM";
    public static final String EXTRA_VIDEO = "VIDEOINFO";
    public static final String V_EXTRA_STREAMLINK = "STREAMLINK";
    public static final String FREEPASS_FIRSTNAME = "FREEPASS_FIRSTNAME";
    public static final String FREEPASS_LASTNAME = "FREEPASS_LASTNAME";
    public static final String FREEPASS_CREATEDATE = "FREEPASS_CREATEDATE";
    public static final String REPEAT_EXERCISE = "Repeat_Exercise";
    public static final String EDIT_NEWEXERCISE = "NewExercise";
    public static final String EDIT_TRANSITSUMMARY = "EditTransitSummary";
    public static final String EDIT_SUMMARY = "EditSummary";
    public static final String WORKOUTID = "WORKOUTID";
    public static final String WORKOUT_LASTRECORDING = "EXERCISEITEM_LASTRECORDING";

   
  // Database checkin time.
    public static final int DB_CHECKTIME_CLUB1 = 3*60*60*1000;
    /**
     * This and the club interval above are 3*60*60*1000 = 10,800,000 ms, which fits in an int.
     */
    public static final int DB_CHECKTIME_CLUB2 = 3*60*60*1000;
    /**
     * 30L makes the product long: 30 days is 2,592,000,000 ms, more than int's 2,147,483,647, so
     * int arithmetic would overflow.
     */
    public static final long DB_CHECKTIME_POSTAL = 30L*24*60*60*1000;
    
  // Alert message key.
    public static final String AlertMessage = "AlertMessage";
  
  // Show day off or hours in My Club Detail Page
    public static final String ClubDetailsTab = "ClubDetailsTab";
    /**
     * The tab selectors are strings, not ints, so they must be passed and compared as text; they
     * run "0" to "3" in tab order.
     */
    public static final String ClubDetailsTabDetails = "0";
    public static final String ClubDetailsTabHours = "1";
    public static final String ClubDetailsTabClasses = "2";
    public static final String ClubDetailsTabTrainers = "3";
  
  // Equipment type
    public static final String EquipType = "EquipType";
    /**
     * Values for the EquipType key above; all are lowercase.
     */
    public static final String EquipType_All = "all";
    public static final String EquipType_Cardio = "cardio";
    public static final String EquipType_Strength = "strength";
    public static final String EquipType_Class = "class";
  
  // To put in extra profile when auth finished.
    public static final String membership = "Membership";
    public static final String reserveIntent = "ReserveIntent";
    public static final String reserveProfile = "ReserveProfile";
    public static final String membershipEdit = "MembershipEdit";
    public static final String membershipUpdated = "MembershipUpdated";
    public static final String membershipReceipt = "Receipt";
    public static final String membershipReceiptSummary = "ReceiptSummary";
      
  // To put in account profile extra.
    public static final String membershipProfile = "MembershipProfile";
    /**
     * membershipCheckins serves both as a start tag for CustomerInfoIntentService and as the name
     * under which the merged check-in list is saved. membershipProfile above is used only as a
     * start tag there.
     */
    public static final String membershipCheckins = "MembershipCheckins";
    /**
     * Start tag, save name and broadcast extra key for training history, all with this one value.
     */
    public static final String membershipTraining = "MembershipTraining";
    
  
  public static final int barcodeRefreshTime = 1000; // One second to refresh barcode.
  
  // Class Instructor and View Detail Choose
    public static final String classDetail = "classDetail";
    /**
     * Two distinct choices: classDetail is lowercase "classDetail", while this value is
     * "ClassInstructor".
     */
    public static final String classInstructor = "ClassInstructor";
  // Class Start and End Time
    public static final String classStartTime = "ClassStartTime";
    public static final String classEndTime = "ClassEndTime";
  // Instructor and trainer selected.
    public static final String selectedInstructor = "selectedInstructor";
    
  // Last processed download times
    public static final String lastProcessed_Favorites = "lastProcessed_Favorites";
    /**
     * Each download stream keeps its own timestamp key, so one can be reset without touching the
     * others.
     */
    public static final String lastProcessed_WorkoutCalendar = "lastProcessed_WorkoutCalendar";
    public static final String lastProcessed_ptvideos = "lastProcessed_ptvideos";
    public static final String lastDownload_WorkoutLog = "lastDownload_WorkoutLog";
    
  // userSearch Variable, number (name or zip code), User info
      public static class Brand {
          /**
           * Brand and PublicSiteBrand use the same names with different numbers (LAF is 1 here and
           * 2 there, CSC 2 and 3; only ESP matches at 4), so a code from one set must not be used
           * where the other is expected.
           */
          public static final int LAF = 1;
          public static final int CSC = 2;
          public static final int ESP = 4;
      }

      public static class PublicSiteBrand {
          public static final int LAF = 2;
          public static final int CSC = 3;
          public static final int ESP = 4;
      }

      public static final String userInputSearch = "userInputString";
    public static final String userDistanceSearch = "userDistanceSearch";
    /**
     * CustomerInfoIntentService saves the fetched customer info under this name in its login,
     * profile and membership branches.
     */
    public static final String customerBasic = "CustomerBasic";
    public static final String upcomingReservations = "upcomingReservations";
    public static final String upcomingCTReservations = "upcomingCTReservations";
    /**
     * Also a save name in CustomerInfoIntentService, written by the login and profile branches
     * whenever the profile fetch returns data.
     */
    public static final String accountProfile = "AccountProfile";
    public static final String trainerSelected = "trainerSelected";
    public static final String employeePhoto = "employeePhoto";
    public static final String ptSchedule = "Reservation_PTSchedule";
    /**
     * A file name with an extension, unlike the plain keys around it.
     */
    public static final String memberPhoto = "MemberPhoto.jpg";
    public static final String memberstatus = "memberstatus";
    /**
     * The cast applies to 45 before any multiplication, so the whole product is long: 45 days is
     * 3,888,000,000 ms, which would overflow an int.
     */
    public static final long freepassExpirationTime = (long) 45*24*60*60*1000;
    /**
     * Every factor is long here; 180 days is 15,552,000,000 ms.
     */
    public static final long guestpasssCreationInterval = 180L*24L*60L*60L*1000L;
    
  // Equipment Icon constants
    public static final int icon_Racquetball = 1;
    /**
     * Icon codes are not contiguous: 20, 21, 27 to 30 and 37 have no constant, and icon_NCFit (38)
     * is listed before 31 to 36. Code that maps these values must handle each one, not a 1..N
     * range.
     */
    public static final int icon_Squash = 2;
    public static final int icon_Basketball = 3;
    public static final int icon_Tennis = 4;
    public static final int icon_Aerobics = 5;
    public static final int icon_SteamRoom = 6;
    public static final int icon_HotStretchRoom = 7;
    public static final int icon_Whirlpool = 8;
    public static final int icon_Sauna = 9;
    public static final int icon_OutdoorPool = 10;
    public static final int icon_IndoorPool = 11;
    public static final int icon_Towels = 12;
    public static final int icon_KidsKlub = 13;
    public static final int icon_CyclingRoom = 14;
    public static final int icon_YogaRoom = 15;
    public static final int icon_JuiceBar = 16;
    public static final int icon_SilverSneaker = 17;
    public static final int icon_WiFi = 18;
    public static final int icon_PersonalTraining = 19;
    public static final int icon_Pilates = 22;
    public static final int icon_Stretch = 23;
    public static final int icon_PTUnlimited = 24;
    public static final int icon_Hiit = 25;
    public static final int icon_HotYoga = 26;
    public static final int icon_NCFit = 38;
    public static final int icon_EspAerobics = 31;
    public static final int icon_EspIndoorPool = 32;
    public static final int icon_EspWhirlpool = 33;
    public static final int icon_EspCyclingRoom = 34;
    public static final int icon_EspBasketball = 35;
    public static final int icon_GroupTraining = 36;
    
    
    /**
     * These codes sit in a separate range, 2001 to 2007, so none of them equals an icon code
     * above.
     */
    public static final int icon_MemberService = 2001;
    public static final int icon_ContactUs = 2002;
    public static final int icon_ShareThisApp = 2003;
    public static final int icon_ReviewThisApp = 2004;
    public static final int icon_PrivacyPolicy = 2005;
    public static final int icon_Terms = 2006;
    public static final int icon_DownloadDB = 2007;

  // Constants for AmenityTypeID
    public static final int AmenityTypeIDForCourt = 1;
    
  // Buzz URL.
    public static final String buzzSelection = "buzzSelection";
  
  // Buzz URL
    public static final String buzz_URL_Facebook = "buzz_URL_Facebook";
    public static final String buzz_URL_Twitter = "buzz_URL_Twitter";
    public static final String buzz_URL_Instagram = "buzz_URL_Instagram";
    public static final String buzz_URL_Google = "buzz_URL_Google";
    public static final String buzz_URL_Blog = "buzz_URL_Blog";
    public static final String buzz_URL_Podcast = "buzz_URL_Podcast";
    public static final String buzz_URL_YouTube = "buzz_URL_YouTube";
    
  // Requirement dialog flags
    public static final String GeofencingAvailable = "GeofencingAvailable";
    public static final String GeoFenceLocationState = "GeoFenceLocationState";
    public static final String classGPSHide = "classGPSPopup";
    public static final String clubGPSHide = "clubGPSPopup";
  
  // Gcm Registration Id.
    public static final String Pref_GcmRegistrationId = "gcm_registration_id";
    
  // PT / GC Calendar DisplayName.
    public static final String CalendarTitle_PT = "Personal Training";
    /**
     * Display titles, not keys; changing the text changes what is shown.
     */
    public static final String CalendarTitle_CourtReservation = "Court Reservation";
    
  // ReservationTypeID
    public static final String ReservationTypeID = "ReservationTypeID";
    
  // Messages 
    public static final String Pref_AskedPermissionsQuestion = "AskedPermissionsQuestion";
    public static final String Pref_AskedNotificationQuestion = "AskedNotificationQuestion";
    
  // Trainer Constants
    public static final int EmployeeType_Instructor = 0;
    /**
     * Instructor is 0 and trainer is 1.
     */
    public static final int EmployeeType_Trainer = 1;
    
  // Myzone
    public static final String myzone = "myzone";
    /**
     * An Android package name and a page name rather than storage keys.
     */
    public static final String myzonePackage = "com.myzone.myzoneble";
    public static final String myzoneCustomPage = "com.myzone.lafpage";
    
  // QR Code
    public static final String IsQRAvailableForMember = "clubIsQRAvailableFromLastCheckin";
    /**
     * These QR keys carry a Pref_ prefix in the constant name only; the stored values have none.
     */
    public static final String Pref_IsCustomerDeviceActiveForQRCode = "IsCustomerDeviceActiveForQRCode";
    public static final String Pref_IsCustomerQRActive = "IsCustomerQRActive";
    public static final String Pref_QRDeviceActivationDate = "QRDeviceActivationDate";
    public static final String QRClubAlertOn = "QRClubAlertOn";
    
  // For Map Exercise Edit
    public static final String fromMap = "fromMap";
  
  // Exercise Edit
    public static final String ExerciseEditSource = "ExerciseEditSource";
    public static final String ExerciseItem = "ExerciseItem";
    
  // Transition Summary
    public static final String WorkoutTransitionSummary = "WorkoutTransitionSummary";
  
  // Club Closure File
    public static final String fileClubClosures = "fileClubClosures";
  
  // Favorites change queue file
    public static final String fileFavoritesChangeQueue = "fileFavoritesChangeQueue";

  // File for video constants.
    public static final String PTVIDEO_FOLDER = "PTVIDEOS";
    
    /**
     * Unlike PTVIDEO_FOLDER above, which names a folder, these name individual entries. Several
     * values differ from their constant names (VideoID) or contain spaces.
     */
    public static final String PTVIDEO_VIDEOID = "VideoID";
    public static final String PTVIDEO_POSITION = "PTVIDEO_POSITION";
    public static final String PTVIDEO_DOWNLOADPROGRESS = "PTVIDEO_DOWNLOADPROGRESS";
    public static final String PTVIDEO_ISDOWNLOADING = "PTVIDEO_ISDOWNLOADING";
    public static final String PTVIDEO_DOWNLOADINGVIDEOID = "PTVIDEO_DOWNLOADINGVIDEOID";
    public static final String PTVIDEO_AUDIENCEIDS = "PTVideo video audience ids";
    public static final String PTVIDEO_DOWNLOADQUALITY = "PTVideo video quality";
    public static final String PTVIDEO_STUDIOZONEFLAG = "STUDIOZONEFLAG";
    public static final String PTVIDEO_STUDIOZONE_AudienceIDS = "PTVIDEO_STUDIOZONE_AudienceIDS";
    
  // Filenames
    public static final String fileFavoriteClubs = "FavoriteClubs";
    /**
     * File names; cachedClubPictures below is stored as "ClubPhotos", not as its constant name.
     */
    public static final String fileFavoriteClasses = "FavoriteClasses";
    public static final String fileFavoriteInstructors = "FavoriteInstructors";
    public static final String fileCheckinValues = "CheckinValues";
    public static final String fileFreepassValues = "FreepassValues";
    public static final String fileTestimonialText = "TestimonialText";
    public static final String fileGuestPassBarcode = "GuestPassBarcode";
    public static final String fileTestimonialVideo = "TestimonialVideo";
    public static final String cachedClubPictures = "ClubPhotos";
    public static final String cachedInstructorPictures = "cachedInstructorPictures";
    public static final String cachedTrainerPictures = "cachedTrainerPictures";
    
    
  // URL strings.
  public static final String URL_UpdateEFT = "URL-UpdateEFT";
  /**
   * These hold lookup names such as "URL-UpdateEFT", not web addresses; URL_EmployeePortal's value
   * uses an underscore where the others use a hyphen, so the names can't be built from one
   * pattern.
   */
  public static final String URL_PurchaseGiftCard = "URL-PurchaseGiftCard";
  public static final String URL_Pilates = "URL-Pilates";
  public static final String URL_RenewMembership = "URL-RenewMembership";
  public static final String URL_EmployeePortal = "URL_EmployeePortal";
  
  // Notices
  public static final int notice_QRCodeAvailable = 900000;
  /**
   * Notice codes fill 900000 to 900003 with no gaps but are listed out of order: NeedEFT is 900001
   * and NeedCC is 900002.
   */
  public static final int notice_NeedCC = 900002;
  public static final int notice_NeedEFT = 900001;
  public static final int notice_EFTDeclineWarning = 900003;

  /**
   * A type tag used for matching; the constant below is the text shown for it.
   */
  public static final String noticeType_newVersionAvailable = "newversion";
  /**
   * User-facing text, not a key; the embedded \n splits it into two lines.
   */
  public static final String notice_newVersionAvailable = "There is a new version of our application available.\nClick here to visit the Google Play Store.";


  // Home Screen new.
    public static final String Banner_LastRefreshTime = "HomeScreen_LastRefreshTime";
    /**
     * Keys for banner timing settings; the names suggest minutes and seconds, but the values
     * themselves are only key strings.
     */
    public static final String Banner_RefreshInMinutes = "HomeScreen_BannerRefreshInMinutes";
    public static final String Banner_RotateInSeconds = "HomeScreen_BannerRotateInSeconds";
    
    public static final String HomeScreen_Banners = "HomeScreen_Banners";
    public static final String Pref_EnableNewHomeScreen = "Preference_EnableNewHomeScreen";
    
    public static final String START_FOR_RESULT = "startforresult";
    /**
     * CustomerInfoIntentService calls equals on this extra directly, so an intent sent there must
     * carry it or the service throws. It recognises loginIntent, membershipProfile, membership,
     * membershipCheckins and membershipTraining and ignores any other value.
     */
    public static final String START_INTENT = "StartIntent"; // Pass Start Intent.

    
    // boot session id
    public static final String lastBootTime = "lastBootTime";
    public static final String lastOpenPopupDate = "lastOpenPopupDate";
    
    public static final int DrawerCloseDelay = 300;
    
    
    /**
     * Unlike everything above, these two are instance fields, so each Const object has its own
     * copy, and they are reached through an instance, not the class. They match the fields and
     * defaults of DigitPin.
     */
    public int CustomerID = 0;
    public String DigitPin = "";
  
}
