PRAGMA page_size = 1024;
-- Clubs, states and brands (LAT/LON are text: the code compares them as text)
CREATE TABLE Club (CLUB_ID INTEGER, DESCRIPTION TEXT, CITY TEXT, ADDRESS TEXT, STATE TEXT, COUNTRYCODE TEXT, ZIP TEXT, LAT TEXT, LON TEXT, PHONE TEXT,
  BRAND_ID INTEGER, UTC INTEGER, DST INTEGER, CLUB_TYPE_ID INTEGER, CLUB_TYPE TEXT, OPERATIONS_MANAGER TEXT, SALES_MANAGER TEXT, TRAINING_MANAGER TEXT);
INSERT INTO Club VALUES
 (101, 'Chicago Loop', 'CHICAGO', '215 W Harmon Ave', 'IL', 'USA', '60601', '41.8843', '-87.6240', '(312) 555-0101', 2, -6, 1, 0, '', 'Dana Whitfield', 'Marcus Bell', 'Priya Nair'),
 (102, 'Lincoln Park', 'CHICAGO', '2410 N Larchmont Ave', 'IL', 'USA', '60614', '41.9255', '-87.6497', '(773) 555-0102', 2, -6, 1, 1, 'Signature', 'Elena Moreno', 'Chris Donovan', 'Aisha Grant'),
 (103, 'Evanston', 'EVANSTON', '1720 Maple Grove Rd', 'IL', 'USA', '60201', '42.0478', '-87.6857', '(847) 555-0103', 2, -6, 1, 0, '', 'Ben Kowalski', 'Laura Chen', 'Tyler Ames'),
 (104, 'Columbus Downtown', 'COLUMBUS', '88 E Spring Hollow St', 'OH', 'USA', '43215', '39.9640', '-82.9980', '(614) 555-0104', 2, -5, 1, 0, '', 'Hannah Price', 'Omar Haddad', 'Grace Lin'),
 (105, 'Columbus North', 'COLUMBUS', '4250 Northgate Blvd', 'OH', 'USA', '43214', '40.0560', '-83.0210', '(614) 555-0105', 2, -5, 1, 0, '', 'Nick Ferraro', 'Julia Stone', 'Devon Carter'),
 (106, 'Dublin', 'DUBLIN', '6500 Emerald Crest Pkwy', 'OH', 'USA', '43017', '40.1010', '-83.1370', '(614) 555-0106', 2, -5, 1, 0, '', 'Rachel Kim', 'Sean Walsh', 'Maya Ortiz');
CREATE TABLE States (STATE_ID TEXT, STATE TEXT);
INSERT INTO States VALUES ('IL', 'Illinois'), ('OH', 'Ohio');
CREATE TABLE BrandInfo (PublicSiteBrandID INTEGER, OutOfBrandSuffix TEXT);
INSERT INTO BrandInfo VALUES (2, ''), (4, ' (Partner Club)');
CREATE TABLE ClubManagers (EmployeeId INTEGER, Name TEXT, Title TEXT, Club_Id INTEGER);
INSERT INTO ClubManagers SELECT CLUB_ID * 10 + 1, OPERATIONS_MANAGER, 'Operations Manager', CLUB_ID FROM Club
 UNION ALL SELECT CLUB_ID * 10 + 2, SALES_MANAGER, 'Sales Manager', CLUB_ID FROM Club
 UNION ALL SELECT CLUB_ID * 10 + 3, TRAINING_MANAGER, 'Training Manager', CLUB_ID FROM Club ORDER BY 1;

-- Times of day: TimeID hhmm, every 15 minutes
CREATE TABLE Time (TimeID INTEGER PRIMARY KEY, Time TEXT);
WITH RECURSIVE q(n) AS (SELECT 0 UNION ALL SELECT n + 15 FROM q WHERE n < 1425)
INSERT INTO Time SELECT (n / 60) * 100 + n % 60, printf('1900-01-01 %02d:%02d:00.000', n / 60, n % 60) FROM q;
INSERT INTO Time VALUES (2359, '1900-01-01 23:59:00.000');

-- Hours: DAY_ID 1 = Sunday .. 7 = Saturday; type 1 club, 2 kids, 3 pool
CREATE TABLE ClubHourType (ClubHourType INTEGER PRIMARY KEY, DESCRIPTION TEXT);
INSERT INTO ClubHourType VALUES (1, 'Club Hours'), (2, 'Kids Klub'), (3, 'Pool');
CREATE TABLE ClubHours (CLUB_ID INTEGER, SCHEDULE_TYPE_ID INTEGER, DAY_ID INTEGER, OPEN_TIME INTEGER, CLOSE_TIME INTEGER, OPEN24 INTEGER, CLOSED INTEGER);
WITH RECURSIVE d(day) AS (SELECT 1 UNION ALL SELECT day + 1 FROM d WHERE day < 7)
INSERT INTO ClubHours SELECT c.CLUB_ID, t.type, d.day,
  CASE t.type WHEN 1 THEN CASE WHEN d.day IN (1, 7) THEN 700 ELSE 500 END WHEN 2 THEN 800 ELSE 530 END,
  CASE t.type WHEN 1 THEN CASE WHEN d.day IN (1, 7) THEN 2000 WHEN d.day = 6 THEN 2200 ELSE 2300 END
              WHEN 2 THEN CASE WHEN d.day IN (1, 7) THEN 1400 ELSE 2000 END ELSE 2100 END, 0, 0
 FROM Club c, d, (SELECT 1 AS type UNION ALL SELECT 2 UNION ALL SELECT 3) t
 WHERE t.type < 3 OR c.CLUB_ID IN (101, 104) ORDER BY c.CLUB_ID, d.day, t.type;
CREATE TABLE ClubHoliday (ObservedDate TEXT, CountryCode TEXT, Description TEXT, OPEN_TIME INTEGER, CLOSE_TIME INTEGER, REGULAR_HOURS INTEGER, CLOSED INTEGER,
  KK_OPEN_TIME INTEGER, KK_CLOSE_TIME INTEGER, KK_REGULAR_HOURS INTEGER, KK_CLOSED INTEGER);
INSERT INTO ClubHoliday VALUES
 ('2026-11-26 00:00:00.000', 'USA', 'Thanksgiving Day', 700, 1400, 0, 0, 0, 0, 0, 1),
 ('2026-12-24 00:00:00.000', 'USA', 'Christmas Eve', 700, 1600, 0, 0, 800, 1200, 0, 0),
 ('2026-12-25 00:00:00.000', 'USA', 'Christmas Day', 0, 0, 0, 1, 0, 0, 0, 1),
 ('2026-12-31 00:00:00.000', 'USA', 'New Year''s Eve', 500, 1800, 0, 0, 800, 1400, 0, 0),
 ('2027-01-01 00:00:00.000', 'USA', 'New Year''s Day', 800, 1700, 0, 0, 0, 0, 0, 1),
 ('2027-05-31 00:00:00.000', 'USA', 'Memorial Day', 700, 1700, 0, 0, 0, 0, 0, 1),
 ('2027-07-05 00:00:00.000', 'USA', 'Independence Day', 700, 1700, 0, 0, 0, 0, 0, 1),
 ('2027-09-06 00:00:00.000', 'USA', 'Labor Day', 700, 1700, 0, 0, 0, 0, 0, 1),
 ('2027-11-25 00:00:00.000', 'USA', 'Thanksgiving Day', 700, 1400, 0, 0, 0, 0, 0, 1),
 ('2027-12-25 00:00:00.000', 'USA', 'Christmas Day', 0, 0, 0, 1, 0, 0, 0, 1);

-- Classes, instructors and the weekly schedule (CLASS_SCHEDULES_ID = club * 1000 + day * 10 + slot)
CREATE TABLE Class (CLASSES_ID INTEGER, NAME TEXT, DESCRIPTION TEXT, CLASS_CATEGORY_ID INTEGER, WHAT_TO_BRING TEXT, CALORIES TEXT, YOUTUBE_ID TEXT,
  CardioEffort INTEGER, BalanceEffort INTEGER, ToneEffort INTEGER, DanceEffort INTEGER);
INSERT INTO Class VALUES
 (201, 'Indoor Cycle', 'A rhythm ride on stationary bikes with climbs and sprints.', 1, 'Water bottle and towel', '500', '', 90, 10, 30, 0),
 (202, 'Yoga Flow', 'Flowing yoga poses linked with breathing for strength and flexibility.', 2, 'Yoga mat', '250', '', 20, 80, 50, 0),
 (203, 'Barbell Strength', 'Full-body strength work with a light barbell and plates.', 3, 'Water bottle', '450', '', 40, 20, 90, 0),
 (204, 'Dance Cardio', 'Easy-to-follow dance moves set to upbeat music.', 4, 'Water bottle', '400', '', 70, 30, 20, 90),
 (205, 'Pilates Core', 'Mat exercises for core strength, posture and control.', 2, 'Mat and small towel', '300', '', 20, 70, 70, 0),
 (206, 'HIIT Circuit', 'Short bursts of high effort with brief rests between stations.', 1, 'Water bottle and towel', '600', '', 95, 30, 60, 0),
 (207, 'Boxing Conditioning', 'Punch combinations and footwork drills on the bag.', 3, 'Hand wraps and water', '550', '', 80, 40, 60, 0),
 (208, 'Stretch and Recover', 'Slow stretching and foam rolling to ease tight muscles.', 2, 'Mat', '150', '', 5, 60, 10, 0);
CREATE TABLE InstructorInfo (InstructorId INTEGER, InstructorName TEXT, InstructorTitle TEXT, InstructorBio TEXT);
INSERT INTO InstructorInfo VALUES
 (301, 'Alex Rivera', 'Group Fitness Instructor', 'Alex has taught cycling and HIIT classes for eight years.'),
 (302, 'Jordan Lee', 'Yoga Instructor', 'Jordan teaches yoga and stretching with a focus on good form.'),
 (303, 'Sam Patel', 'Group Fitness Instructor', 'Sam leads strength and boxing classes for every level.'),
 (304, 'Taylor Brooks', 'Dance Instructor', 'Taylor brings high energy to every dance cardio class.'),
 (305, 'Morgan Chen', 'Pilates Instructor', 'Morgan has coached Pilates and core training since 2015.');
CREATE TABLE ClassSchedule (CLASS_SCHEDULES_ID INTEGER, CLUB_ID INTEGER, CLASSES_ID INTEGER, DAY_ID INTEGER, START_TIME INTEGER, END_TIME INTEGER,
  INSTRUCTOR TEXT, INSTRUCTOR_ID INTEGER, Can_Reserve INTEGER, Minutes_In_Advance INTEGER, SubstituteInstructorId INTEGER, SubstituteClassId INTEGER,
  SubstituteDate TEXT, ClassCanceled INTEGER, CanceledDate TEXT);
WITH RECURSIVE d(day) AS (SELECT 1 UNION ALL SELECT day + 1 FROM d WHERE day < 7),
 s(slot, st, en) AS (VALUES (1, 600, 700), (2, 900, 1000), (3, 1200, 1245), (4, 1730, 1830), (5, 1930, 2030)),
 x AS (SELECT c.CLUB_ID AS club, d.day, s.slot, s.st, s.en, 201 + (c.CLUB_ID + d.day + s.slot) % 8 AS cls,
       301 + (c.CLUB_ID + 2 * d.day + s.slot) % 5 AS ins FROM Club c, d, s)
INSERT INTO ClassSchedule SELECT club * 1000 + day * 10 + slot, club, cls, day, st, en, i.InstructorName, ins,
  cls = 201, CASE WHEN cls = 201 THEN 1440 ELSE 0 END, 0, 0, '', 0, ''
 FROM x JOIN InstructorInfo i ON i.InstructorId = x.ins ORDER BY 1;

-- Amenities (1 and 2 are courts; 5 opens the class tab, 19 the trainer tab; licensed ones are above 1000)
CREATE TABLE Amenity (AmenityId INTEGER, Description TEXT, PublicSiteURL TEXT NOT NULL DEFAULT '', TrackingIdLoggedIn TEXT NOT NULL DEFAULT '',
  TrackingIdNotLoggedIn TEXT NOT NULL DEFAULT '', PublicSiteBrandID INTEGER NOT NULL DEFAULT 2);
INSERT INTO Amenity (AmenityId, Description) VALUES (1, 'Racquetball Courts'), (2, 'Squash Courts'), (3, 'Lap Pool'), (4, 'Sauna'),
 (5, 'Group Fitness Classes'), (6, 'Basketball Court'), (8, 'Cycle Studio'), (19, 'Personal Training');
INSERT INTO Amenity VALUES (7, 'Kids Klub', 'https://www.example.com/clubs/{clubid}/kids', 'hl_kids_klub', 'hnl_kids_klub', 2);
CREATE TABLE ClubAmenity (CLUB_ID INTEGER, AmenityID INTEGER);
INSERT INTO ClubAmenity VALUES (101, 1), (101, 3), (101, 4), (101, 5), (101, 7), (101, 19), (102, 4), (102, 5), (102, 8), (102, 19),
 (103, 1), (103, 5), (103, 6), (103, 7), (103, 19), (104, 2), (104, 3), (104, 5), (104, 7), (104, 19),
 (105, 5), (105, 6), (105, 8), (105, 19), (106, 1), (106, 4), (106, 5), (106, 7), (106, 19);
CREATE TABLE LicensedAmenity (LicensedAmenityId INTEGER, Club_Id INTEGER, AmenityId INTEGER, Description TEXT, AmenityName TEXT, AmenityEmail TEXT,
  AmenityHours TEXT, AmenityManagerName TEXT, AmenityPhone TEXT, MoreInfoUrl TEXT, AmenityShortDescription TEXT, AmenityLongDescription TEXT,
  AmenityIconId INTEGER, AmenityServiceId INTEGER, ShowDetail INTEGER);
INSERT INTO LicensedAmenity VALUES
 (5001, 101, 1001, 'Massage Therapy', 'Loop Massage Studio', 'massage@example.com', 'Mon,9:00 AM,7:00 PM|Tue,9:00 AM,7:00 PM|Wed,9:00 AM,7:00 PM|Thu,9:00 AM,7:00 PM|Fri,9:00 AM,5:00 PM|Sat,10:00 AM,2:00 PM|Sun',
  'Nora Quinn', '3125550191', 'https://www.example.com/services/massage', 'Licensed massage therapists on site.', 'Book 30, 60 or 90 minute sessions at the front desk.', 1, 11, 1),
 (5002, 104, 1002, 'Physical Therapy', 'Downtown Physical Therapy', 'therapy@example.com', 'Mon,7:00 AM,6:00 PM|Tue,7:00 AM,6:00 PM|Wed,7:00 AM,6:00 PM|Thu,7:00 AM,6:00 PM|Fri,7:00 AM,3:00 PM|Sat|Sun',
  'Victor Hale', '6145550192', '', 'Physical therapy and injury recovery.', 'Therapists work with most insurance plans.', 2, 12, 1);
CREATE TABLE AmenityIcon (AmenityIconId INTEGER, ICON TEXT);

-- Texts, links and member services
CREATE TABLE DynamicText (TextId TEXT, Description TEXT NOT NULL, PublicSiteBrandID INTEGER NOT NULL DEFAULT 1);
INSERT INTO DynamicText (TextId, Description) VALUES
 ('Amenities_Licensed_Disclaimer_Text', 'Other amenities are run by independent providers at the club.'),
 ('Amenities_LAF/CSC_Disclaimer_Text', 'Amenities vary by club and may change without notice.'),
 ('AndroidGeofenceNotAvailableErrorMessage', 'Club alerts are not available on this device.'),
 ('ClubClosure_OldData_InMinute', '60'),
 ('ClubReservationLandingPage', 'https://www.example.com/club-reservation'),
 ('ContactUs_EmailNote', 'We answer e-mail within two business days.'),
 ('ContactUs_ShowHours', '1'),
 ('Contactless_Distance_InMeter', '200'),
 ('Contactless_Msg_ClosedClub', '%clubname% is closed right now.'),
 ('Contactless_Msg_Confirmation', 'You are checked in. Enjoy your workout!'),
 ('Contactless_Msg_Distance', 'No club was found near you. Contactless check-in works when you are at the club.'),
 ('Geofence_DefaultRadius_Entry', '150'),
 ('Geofence_DefaultRadius_Exit', '300'),
 ('Geofence_FrequencyToCheckforNewClubsToRegister', '60'),
 ('Geofence_NotificationSentMax1Time_TimePeriod', '720'),
 ('GuestPass-AssumptionOfRisk', 'I understand that exercise carries a risk of injury and I take part at my own risk.'),
 ('GuestPass-Rules', 'Guests must be 18 or older, show a photo ID and follow all club rules.'),
 ('PauseCalls-Flag', '1'),
 ('PauseCalls-Text', 'Pause Club Calls'),
 ('PauseCalls-URL', 'https://www.example.com/membership/pause-calls'),
 ('QRLogin_Msg_Confirmation', 'Your membership was found. Continue to finish setting up your account.'),
 ('TimeInterval_forSHDPopup', '1'),
 ('TrainingVideoRefreshTime', '360'),
 ('URL-PurchaseGiftCard', 'https://www.example.com/gift-cards'),
 ('URL-RenewMembership', 'https://www.example.com/membership/renew'),
 ('URL-UpdateEFT', 'https://www.example.com/membership/payment'),
 ('VIPGuestPass-TitleText', 'VIP Guest Pass'),
 ('VIPGuestPass-Msg1Text', 'Bring a friend to work out with you.'),
 ('VIPGuestPass-Msg1URL1', 'https://www.example.com/guest-pass/rules'),
 ('VIPGuestPass-Msg1URL1Text', 'Guest pass rules'),
 ('VIPGuestPass-Msg2Text', 'Your guest must be 18 or older and show a photo ID.'),
 ('WorkoutCalendarSearchTime', '75');
CREATE TABLE MobileAppLinks (Name TEXT, Sequence INTEGER, Text TEXT, URL TEXT, Screen TEXT, Category TEXT, IsLoggedin INTEGER, PublicSiteBrandID INTEGER NOT NULL DEFAULT 2);
INSERT INTO MobileAppLinks (Name, Sequence, Text, URL, Screen, Category, IsLoggedin) VALUES
 ('URL_TermsAndConditions', 1, 'Terms and Conditions', 'https://www.example.com/legal/terms', 'About', 'Legal', 0),
 ('URL_PrivacyPolicy', 2, 'Privacy Policy', 'https://www.example.com/legal/privacy', 'About', 'Legal', 0),
 ('URL_TermsAndConditions', 1, 'Terms and Conditions', 'https://www.example.com/legal/terms', 'About', 'Legal', 1),
 ('URL_PrivacyPolicy', 2, 'Privacy Policy', 'https://www.example.com/legal/privacy', 'About', 'Legal', 1),
 ('HeartRate', 1, 'Heart Rate Tracking', 'https://www.example.com/heart-rate?voucher=--VOUCHER--&ref=--REF--', 'MyZone', 'Menu', 1),
 ('EmployeeMembership', 1, 'Employee Portal', 'https://www.example.com/employee/{clubid}', 'EmployeeMembership', 'EmployeeMembership', 1),
 ('FunctionalTraining', 1, 'Functional Training', 'https://www.example.com/functional-training?club={clubid}', 'NCFIT', 'MemberService', 1),
 ('VideoSessions', 1, '<b>Train live by video</b> with a personal trainer.', 'https://www.example.com/video-training', 'VideoTraining_PT', 'VIDEOTRAINING', 1),
 ('VideoSessionsFaq', 2, 'Questions about video sessions', 'https://www.example.com/video-training/faq', 'VideoTraining_PT', 'VIDEOTRAINING', 1),
 ('StudioSessions', 1, '<b>Join a live studio class</b> from home.', 'https://www.example.com/studio-live', 'VideoTraining_StudioZone', 'VIDEOTRAINING', 1),
 ('StudioSchedule', 2, 'Live studio schedule', '', 'VideoTraining_StudioZone', 'VIDEOTRAINING', 1);
CREATE TABLE MemberFlags (RefID INTEGER, UIDescription TEXT, UIDisplayFlag INTEGER, PublicSiteBrandID INTEGER);
INSERT INTO MemberFlags VALUES (510, 'Personal Training', 1, 2), (520, 'Racquetball', 1, 2), (530, 'Kids Klub', 1, 2), (540, 'Towel Service', 0, 2),
 (787, 'Cycle Studio', 1, 2);

-- Home page: pages 1 classic, 2 live tiles, 3 clean; sections 3 and 4 are the drawer (logged in / out)
CREATE TABLE HomePage_Version (VersionId INTEGER, StartVariantId INTEGER, EndVariantId INTEGER, Platform TEXT);
INSERT INTO HomePage_Version VALUES (1, 1, 99, 'android');
CREATE TABLE HomePage_Section (SectionId INTEGER, Name TEXT);
INSERT INTO HomePage_Section VALUES (1, 'HomepageLoggedIn'), (2, 'HomepageNotLoggedIn'), (3, 'DrawerLoggedIn'), (4, 'DrawerNotLoggedIn'),
 (5, 'Shortcuts'), (6, 'LiveTiles'), (7, 'Banner');
CREATE TABLE HomePage_PageSection (PageId INTEGER, SectionId INTEGER, LoggedIn INTEGER, Seq INTEGER, LayoutType TEXT,
  VersionId INTEGER NOT NULL DEFAULT 1, BrandId INTEGER NOT NULL DEFAULT 2, Platform TEXT NOT NULL DEFAULT '');
INSERT INTO HomePage_PageSection (PageId, SectionId, LoggedIn, Seq, LayoutType) VALUES
 (1, 7, 1, 1, 'single'), (1, 1, 1, 2, 'table'), (1, 2, 0, 1, 'table'),
 (2, 6, 1, 1, 'table'), (2, 5, 1, 2, 'single'), (2, 2, 0, 1, 'grid'),
 (3, 1, 1, 1, 'grid'), (3, 5, 1, 2, 'single'), (3, 2, 0, 1, 'grid');
CREATE TABLE HomePage_WebLinks (WebLinkId TEXT, Text TEXT, URL TEXT, BrandId INTEGER NOT NULL DEFAULT 2, VersionId INTEGER NOT NULL DEFAULT 1);
INSERT INTO HomePage_WebLinks (WebLinkId, Text, URL) VALUES ('JoinOnline', 'Join Online', 'https://www.example.com/join'),
 ('ClubNews', 'Club News', 'https://www.example.com/news');
CREATE TABLE HomePage_Item (ItemId INTEGER, ControlType TEXT);
INSERT INTO HomePage_Item VALUES (1, 'login'), (2, 'findclub'), (3, 'findclass'), (4, 'membershipcard'), (5, 'myaccount'), (6, 'messages'),
 (7, 'personaltraining'), (8, 'courts'), (9, 'favorites'), (10, 'guestpass'), (11, 'about'), (12, 'weblink'), (13, 'athomeworkouts'),
 (14, 'studiozone'), (15, 'myzone'), (16, 'contactlessqr'), (17, 'choice'), (18, 'clubreservation'), (19, 'groupersonaltraining'),
 (20, 'hiit'), (21, 'hotyoga'), (22, 'pilates'), (23, 'stretch'), (24, 'ncfit'), (25, 'employeeportal'), (26, 'giftcard'), (27, 'gallery'), (28, 'social');
CREATE TABLE HomePage_Parm (ParmId INTEGER, IconName TEXT, TextLine1 TEXT, TextLine2 TEXT NOT NULL DEFAULT '', WebLinkId TEXT,
  TextLine1Color TEXT NOT NULL DEFAULT '212121', TextLine2Color TEXT NOT NULL DEFAULT '455A64', BorderColor TEXT NOT NULL DEFAULT 'DCE6F2',
  IconColor TEXT NOT NULL DEFAULT '1F4E79', BackgroundColor TEXT NOT NULL DEFAULT 'FFFFFF');
INSERT INTO HomePage_Parm (ParmId, IconName, TextLine1, TextLine2, WebLinkId) VALUES
 (1, 'login', 'Log In', 'Members', NULL), (2, 'findclub', 'Find a Club', '', NULL), (3, 'findclass', 'Find a Class', '', NULL),
 (4, 'membershipcard', 'Membership Card', '', NULL), (5, 'myaccount', 'My Account', '', NULL), (6, 'messages', 'Messages', '', NULL),
 (7, 'personaltraining', 'Personal Training', 'Reservations', NULL), (8, 'courts', 'Courts', 'Reservations', NULL), (9, 'favorites', 'Favorites', '', NULL),
 (10, 'guestpass', 'Guest Pass', '', NULL), (11, 'about', 'About', '', NULL), (12, 'weblink', 'Join Online', '', 'JoinOnline'),
 (13, 'athomeworkouts', 'At-Home Workouts', '', NULL), (14, 'studiozone', 'Studio Videos', '', NULL), (15, 'myzone', 'Heart Rate', 'Tracking', NULL),
 (16, 'contactlessqr', 'Contactless', 'Check-In', NULL), (17, 'choice', 'Workout Videos', '', NULL), (18, 'clubreservation', 'Club Reservation', '', NULL),
 (19, 'groupersonaltraining', 'Group Training', '', NULL), (20, 'hiit', 'HIIT', '', NULL), (21, 'hotyoga', 'Hot Yoga', '', NULL),
 (22, 'pilates', 'Pilates', '', NULL), (23, 'stretch', 'Stretch', '', NULL), (24, 'ncfit', 'Functional Training', '', NULL),
 (25, 'employeeportal', 'Employee Portal', '', NULL), (26, 'giftcard', 'Gift Cards', '', NULL), (27, 'gallery', 'Gallery', '', NULL),
 (28, 'social', 'Social', '', NULL), (29, 'weblink', 'Club News', '', 'ClubNews');
INSERT INTO HomePage_Parm (ParmId, IconName, TextLine1, TextLine2, BorderColor) VALUES (30, 'messages', 'Messages', 'New', 'FFE082'),
 (31, 'messages', 'Messages', 'New', 'C62828');
CREATE TABLE HomePage_ItemParm (ItemParmId INTEGER, SectionId INTEGER, ParentId INTEGER, ItemId INTEGER, ParmId INTEGER, "Row" INTEGER, Col INTEGER,
  Alternate INTEGER NOT NULL DEFAULT 0, Status INTEGER NOT NULL DEFAULT 0, VersionId INTEGER NOT NULL DEFAULT 1, BrandId INTEGER NOT NULL DEFAULT 2,
  Platform TEXT NOT NULL DEFAULT '');
INSERT INTO HomePage_ItemParm (ItemParmId, SectionId, ParentId, ItemId, ParmId, "Row", Col) VALUES
 (101, 1, 0, 4, 4, 1, 1), (102, 1, 0, 2, 2, 1, 2), (103, 1, 0, 3, 3, 1, 3), (104, 1, 0, 5, 5, 2, 1), (105, 1, 0, 6, 6, 2, 2), (106, 1, 0, 7, 7, 2, 3),
 (107, 1, 0, 8, 8, 3, 1), (109, 1, 0, 10, 10, 3, 2), (110, 1, 0, 17, 17, 3, 3), (111, 1, 0, 16, 16, 4, 1), (113, 1, 0, 12, 29, 4, 3),
 (151, 1, 110, 13, 13, 1, 1), (152, 1, 110, 14, 14, 1, 2),
 (201, 2, 0, 1, 1, 1, 1), (202, 2, 0, 2, 2, 1, 2), (203, 2, 0, 3, 3, 1, 3), (204, 2, 0, 10, 10, 2, 1), (206, 2, 0, 11, 11, 2, 2), (207, 2, 0, 12, 12, 2, 3),
 (301, 3, 0, 2, 2, 1, 1), (302, 3, 0, 3, 3, 2, 1), (303, 3, 0, 4, 4, 3, 1), (304, 3, 0, 5, 5, 4, 1), (305, 3, 0, 6, 6, 5, 1), (306, 3, 0, 7, 7, 6, 1),
 (307, 3, 0, 8, 8, 7, 1), (308, 3, 0, 9, 9, 8, 1), (309, 3, 0, 10, 10, 9, 1), (310, 3, 0, 13, 13, 10, 1), (311, 3, 0, 14, 14, 11, 1), (312, 3, 0, 16, 16, 12, 1),
 (314, 3, 0, 18, 18, 14, 1), (315, 3, 0, 19, 19, 15, 1), (316, 3, 0, 20, 20, 16, 1), (317, 3, 0, 21, 21, 17, 1), (318, 3, 0, 22, 22, 18, 1),
 (319, 3, 0, 23, 23, 19, 1), (320, 3, 0, 24, 24, 20, 1), (321, 3, 0, 25, 25, 21, 1), (322, 3, 0, 26, 26, 22, 1), (323, 3, 0, 27, 27, 23, 1), (324, 3, 0, 28, 28, 24, 1),
 (325, 3, 0, 12, 29, 25, 1), (326, 3, 0, 11, 11, 26, 1),
 (401, 4, 0, 1, 1, 1, 1), (402, 4, 0, 2, 2, 2, 1), (403, 4, 0, 3, 3, 3, 1), (404, 4, 0, 10, 10, 4, 1), (406, 4, 0, 26, 26, 6, 1),
 (407, 4, 0, 27, 27, 7, 1), (408, 4, 0, 28, 28, 8, 1), (409, 4, 0, 12, 12, 9, 1), (410, 4, 0, 11, 11, 10, 1);
INSERT INTO HomePage_ItemParm (ItemParmId, SectionId, ParentId, ItemId, ParmId, "Row", Col, Alternate, Status) VALUES
 (108, 1, 0, 9, 9, 3, 1, 1, 0), (114, 1, 0, 6, 30, 2, 2, 0, 1), (327, 3, 0, 6, 31, 5, 1, 0, 1);
-- the heart-rate partner's tile (MyZoneLib: its app, or its page for brands 1, 2 and 4)
INSERT INTO HomePage_ItemParm (ItemParmId, SectionId, ParentId, ItemId, ParmId, "Row", Col, BrandId) VALUES
 (112, 1, 0, 15, 15, 4, 2, 2), (313, 3, 0, 15, 15, 13, 1, 2);

PRAGMA user_version = 1;
