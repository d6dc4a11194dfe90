/*
 * Stand-in for the club's web API, which can't be had here (see ClubApiServer): its data. Clubs, classes,
 * schedules, instructors, amenities and texts read from a built club.db, the seeded members, and the formats and
 * files the app expects (dates, PNG art, DB zips).
 */
package clubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class ClubData {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final DateTimeFormatter UTC = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    static final DateTimeFormatter WALL = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    /** Amenity ids of reservable courts (club.sql: 1 racquetball, 2 squash); each club with one has two courts. */
    static final int[] COURT_AMENITIES = {1, 2};
    /** Places in a class that takes reservations (the cycle studio). */
    static final int CLASS_CAPACITY = 20;

    static class Club {
        int id, brand, utc;
        String name, city, address, state, zip;
        ZoneId zone;
        final Map<Integer, int[]> hours = new HashMap<>();     // DAY_ID 1 = Sunday -> {open hhmm, close hhmm}, null = closed
    }

    static class Schedule {
        int id, clubId, classId, day, start, end, instructorId, minutesInAdvance;
        String className, instructor;
        boolean canReserve, canceled;
    }

    static class Trainer {
        int id;
        String name, title, bio;
    }

    static class Court {
        int id, clubId, amenityId;
        String name;
    }

    static class LicensedAmenity {
        int id, serviceId;
        String name;
    }

    /** A member; the non-transient fields are exactly the app's CustomerBasic, so gson writes one as is. */
    static class Member {
        int ID, SourceID = 1;
        String EncryptedID, LoginBarcodeID, BarcodeID, FirstName, LastName, WorkPhone = "", HomePhone = "", MobilePhone = "", Email;
        Map<String, Boolean> Alerts = new LinkedHashMap<>();
        String Address, Address2 = "", City, State, Zipcode;
        int ClubID, CurrentStatus = 1;
        boolean HasGuests, HasCourts, HasTracking, HasTraining;
        int Total60MinSessions, Total30MinSessions, PauseCalls;
        String MemberSince;
        boolean HasPremium, HasUnlimitedTraining;
        String UnlimitedTrainingURL = "";
        boolean HasUnlimitedPrivateTraining, IsCustomerDeviceActiveForQRCode;

        transient String username, password, firstFive, last4, qrLoginToken, serviceList, expDate = "";
        transient boolean pif;
        transient String qrDevice = "", secretKey = "", qrActivated = "";
        transient int mobileBarcodeId, geofenceState, qrClubAlertOn;
        transient final List<Instant> deviceChanges = new ArrayList<>();
    }

    final File clubDb;
    final String dbVersion;
    final Map<Integer, Club> clubs = new LinkedHashMap<>();
    final Map<Integer, Schedule> schedules = new LinkedHashMap<>();
    final Map<Integer, Trainer> trainers = new LinkedHashMap<>();
    final Map<Integer, List<Trainer>> clubTrainers = new HashMap<>();
    final Map<Integer, Court> courts = new LinkedHashMap<>();
    final Map<Integer, LicensedAmenity> licensed = new HashMap<>();
    final Map<String, String> texts = new HashMap<>();
    final List<Member> members = new ArrayList<>();

    ClubData(File clubDb) throws Exception {
        this.clubDb = clubDb;
        try (Connection c = new org.sqlite.JDBC().connect("jdbc:sqlite:" + clubDb.getAbsolutePath(), new java.util.Properties()); Statement st = c.createStatement()) {
            try (ResultSet r = st.executeQuery("pragma user_version")) {
                dbVersion = r.next() ? r.getString(1) : "0";
            }
            try (ResultSet r = st.executeQuery("select CLUB_ID, DESCRIPTION, CITY, ADDRESS, STATE, ZIP, BRAND_ID, UTC from Club order by CLUB_ID")) {
                while (r.next()) {
                    Club k = new Club();
                    k.id = r.getInt(1); k.name = r.getString(2); k.city = r.getString(3); k.address = r.getString(4);
                    k.state = r.getString(5); k.zip = r.getString(6); k.brand = r.getInt(7); k.utc = r.getInt(8);
                    k.zone = zoneOf(k.state, k.utc);
                    clubs.put(k.id, k);
                }
            }
            try (ResultSet r = st.executeQuery("select CLUB_ID, DAY_ID, OPEN_TIME, CLOSE_TIME, OPEN24, CLOSED from ClubHours where SCHEDULE_TYPE_ID = 1")) {
                while (r.next()) {
                    Club k = clubs.get(r.getInt(1));
                    if (k != null && r.getInt(6) == 0)
                        k.hours.put(r.getInt(2), r.getInt(5) == 1 ? new int[]{0, 2359} : new int[]{r.getInt(3), r.getInt(4)});
                }
            }
            try (ResultSet r = st.executeQuery("select InstructorId, InstructorName, InstructorTitle, InstructorBio from InstructorInfo order by InstructorId")) {
                while (r.next()) {
                    Trainer t = new Trainer();
                    t.id = r.getInt(1); t.name = r.getString(2); t.title = nz(r.getString(3)); t.bio = nz(r.getString(4));
                    trainers.put(t.id, t);
                }
            }
            try (ResultSet r = st.executeQuery("select cs.CLASS_SCHEDULES_ID, cs.CLUB_ID, cs.CLASSES_ID, c.NAME, cs.DAY_ID, cs.START_TIME, cs.END_TIME, "
                    + "cs.INSTRUCTOR, cs.INSTRUCTOR_ID, cs.Can_Reserve, cs.Minutes_In_Advance, cs.ClassCanceled "
                    + "from ClassSchedule cs join Class c on c.CLASSES_ID = cs.CLASSES_ID order by 1")) {
                while (r.next()) {
                    Schedule s = new Schedule();
                    s.id = r.getInt(1); s.clubId = r.getInt(2); s.classId = r.getInt(3); s.className = r.getString(4);
                    s.day = r.getInt(5); s.start = r.getInt(6); s.end = r.getInt(7); s.instructor = nz(r.getString(8));
                    s.instructorId = r.getInt(9); s.canReserve = r.getInt(10) == 1; s.minutesInAdvance = r.getInt(11);
                    s.canceled = r.getInt(12) == 1;
                    schedules.put(s.id, s);
                    List<Trainer> list = clubTrainers.computeIfAbsent(s.clubId, k -> new ArrayList<>());
                    Trainer t = trainers.get(s.instructorId);
                    if (t != null && !list.contains(t))
                        list.add(t);
                }
            }
            try (ResultSet r = st.executeQuery("select ca.CLUB_ID, a.AmenityId, a.Description from ClubAmenity ca join Amenity a on a.AmenityId = ca.AmenityID order by 1, 2")) {
                while (r.next()) {
                    for (int amenity : COURT_AMENITIES) {
                        if (amenity != r.getInt(2))
                            continue;
                        String kind = r.getString(3).replaceAll("s$", "");
                        for (int n = 1; n <= 2; n++) {
                            Court ct = new Court();
                            ct.clubId = r.getInt(1); ct.amenityId = amenity; ct.id = ct.clubId * 100 + amenity * 10 + n;
                            ct.name = kind + " " + n;
                            courts.put(ct.id, ct);
                        }
                    }
                }
            }
            try (ResultSet r = st.executeQuery("select LicensedAmenityId, AmenityName, AmenityServiceId from LicensedAmenity")) {
                while (r.next()) {
                    LicensedAmenity la = new LicensedAmenity();
                    la.id = r.getInt(1); la.name = r.getString(2); la.serviceId = r.getInt(3);
                    licensed.put(la.id, la);
                }
            }
            try (ResultSet r = st.executeQuery("select TextId, Description from DynamicText")) {
                while (r.next())
                    texts.put(r.getString(1), r.getString(2));
            }
        }
        seedMembers();
    }

    /** Two members with online accounts and one without (to create an account for). */
    private void seedMembers() {
        List<Integer> ids = new ArrayList<>(clubs.keySet());
        members.add(member(100001, "member1", "Passw0rd1", "Casey", "Morgan", "2000100001", ids.get(0), false, "41111", "1111",
                "2019-03-15", "", "510,520,787", true, 4, 2));
        members.add(member(100002, "member2", "Passw0rd2", "Riley", "Santos", "2000100002", ids.get(Math.min(3, ids.size() - 1)), true, "", "",
                "2021-08-02", LocalDate.now().plusYears(1).format(DAY), "530", false, 0, 0));
        members.add(member(100003, null, null, "Jamie", "Novak", "2000100003", ids.get(Math.min(1, ids.size() - 1)), false, "52222", "2222",
                "2024-01-10", "", "510", true, 1, 0));
    }

    private Member member(int id, String user, String pass, String first, String last, String barcode, int clubId, boolean pif,
                          String firstFive, String last4, String since, String expDate, String services, boolean training, int s60, int s30) {
        Club k = clubs.get(clubId);
        Member m = new Member();
        m.ID = id; m.username = user; m.password = pass; m.FirstName = first; m.LastName = last;
        m.BarcodeID = barcode; m.LoginBarcodeID = barcode; m.EncryptedID = UUID.nameUUIDFromBytes(("customer:" + id).getBytes()).toString();
        m.Email = "member" + (id - 100000) + "@example.com";
        m.MobilePhone = String.format("(555) 010-%04d", id % 10000);
        m.Address = (id % 1000) * 10 + " Cedar Park Ln"; m.City = k.city.charAt(0) + k.city.substring(1).toLowerCase();
        m.State = k.state; m.Zipcode = k.zip; m.ClubID = clubId;
        m.pif = pif; m.firstFive = firstFive; m.last4 = last4; m.MemberSince = since; m.expDate = expDate;
        m.serviceList = services; m.HasTraining = training; m.Total60MinSessions = s60; m.Total30MinSessions = s30;
        m.HasGuests = !pif; m.HasCourts = services.contains("520"); m.HasTracking = true;
        m.qrLoginToken = "QR-" + id;
        m.Alerts.put("NeedEFT", false);
        m.Alerts.put("NeedPIFRenewal", false);
        return m;
    }

    Member memberByUser(String user) {
        for (Member m : members)
            if (m.username != null && m.username.equalsIgnoreCase(user))
                return m;
        return null;
    }

    /** The club's time zone, chosen from its state and UTC offset the way ClubDBOpenHelper.GetClubTimeZone does. */
    static ZoneId zoneOf(String state, int utc) {
        String zone = null;
        switch (nz(state).toLowerCase()) {
            case "ak": zone = "US/Alaska"; break;
            case "az": zone = "US/Arizona"; break;
            case "hi": zone = "US/Hawaii"; break;
            case "mi": zone = "US/Michigan"; break;
            case "as": zone = "US/Samoa"; break;
            default:
                if (utc <= -5 && utc >= -8)
                    zone = new String[]{"US/Eastern", "US/Central", "US/Mountain", "US/Pacific"}[-5 - utc];
        }
        return zone == null ? ZoneId.systemDefault() : ZoneId.of(zone);
    }

    /** Calendar.DAY_OF_WEEK numbering (Sunday 1 .. Saturday 7), which DAY_ID uses. */
    static int dayId(DayOfWeek d) {
        return d.getValue() % 7 + 1;
    }

    static LocalTime hhmm(int t) {
        return LocalTime.of(Math.min(t / 100, 23), t % 100);
    }

    static String nz(String s) {
        return s == null ? "" : s;
    }

    static String dotNet(Instant t) {
        return "/Date(" + t.toEpochMilli() + ")/";
    }

    private static final Pattern ISO = Pattern.compile("(\\d{4})[-/](\\d{1,2})[-/](\\d{1,2})(?:[T ](\\d{1,2}):(\\d{2})(?::(\\d{2}))?)?.*");
    private static final Pattern US_SHORT = Pattern.compile("(\\d{1,2})[/-](\\d{1,2})[/-](\\d{2,4})(?: (\\d{1,2}):(\\d{2})(?::\\d{2})?(?: ?([AaPp])[Mm])?)?");

    /** Reads the date texts the app sends (ISO with T or space, yyyy/MM/dd, M/d/yy, MM-dd-yyyy HH:mm, MM/dd/yyyy hh:mm:ss a, MMM d yyyy) as wall time. */
    static LocalDateTime parseWall(String s) {
        s = nz(s).trim();
        Matcher m = ISO.matcher(s);
        if (m.matches())
            return LocalDateTime.of(num(m, 1), num(m, 2), num(m, 3), num(m, 4), num(m, 5), num(m, 6));
        m = US_SHORT.matcher(s);
        if (m.matches()) {
            int year = num(m, 3) < 100 ? 2000 + num(m, 3) : num(m, 3);
            int hour = m.group(6) == null ? num(m, 4) : num(m, 4) % 12 + (m.group(6).equalsIgnoreCase("p") ? 12 : 0);
            return LocalDateTime.of(year, num(m, 1), num(m, 2), hour, num(m, 5));
        }
        try {
            return LocalDate.parse(s, DateTimeFormatter.ofPattern("MMM d yyyy", Locale.US)).atStartOfDay();
        } catch (Exception e) {
            return null;
        }
    }

    private static int num(Matcher m, int group) {
        return m.group(group) == null ? 0 : Integer.parseInt(m.group(group));
    }

    /** A solid-colour RGB PNG: the placeholder art for every picture the API hands out. */
    static byte[] png(int size, int rgb) {
        try {
            byte[] raw = new byte[size * (1 + size * 3)];
            for (int y = 0, p = 0; y < size; y++) {
                raw[p++] = 0;
                for (int x = 0; x < size; x++) {
                    raw[p++] = (byte) (rgb >> 16); raw[p++] = (byte) (rgb >> 8); raw[p++] = (byte) rgb;
                }
            }
            Deflater d = new Deflater();
            d.setInput(raw);
            d.finish();
            ByteArrayOutputStream idat = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            while (!d.finished())
                idat.write(buf, 0, d.deflate(buf));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
            chunk(out, "IDAT", idat.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes());
        crc.update(data);
        out.write(int4(data.length));
        out.write(type.getBytes());
        out.write(data);
        out.write(int4((int) crc.getValue()));
    }

    private static byte[] int4(int v) {
        return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    /** A small stand-in video file: an MP4 "ftyp" box padded to the given length. */
    static byte[] video(int length) {
        byte[] b = new byte[length];
        System.arraycopy(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'}, 0, b, 0, 24);
        return b;
    }

    /** A zip holding one file, as AppUtil.DownloadClubsDB expects (entry named URL_ClubDB_Name + ".db"). */
    static byte[] zip(String entryName, File file) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            z.putNextEntry(new ZipEntry(entryName));
            z.write(Files.readAllBytes(file.toPath()));
            z.closeEntry();
        }
        return out.toByteArray();
    }

    private static final Map<String, File> built = new HashMap<>();

    /**
     * Builds src/main/db/NAME.sql with tools/build_db.py into a temp dir, once per JVM and SQL change. The project
     * root is the working directory or a parent of it (system property clubserver.root overrides).
     */
    static synchronized File built(String name) throws Exception {
        File root = new File(System.getProperty("clubserver.root", ".")).getAbsoluteFile();
        while (root != null && !new File(root, "tools/build_db.py").isFile())
            root = root.getParentFile();
        if (root == null)
            throw new IOException("tools/build_db.py not found above " + new File(".").getAbsolutePath());
        File sql = new File(root, "src/main/db/" + name + ".sql");
        String key = sql.getPath() + "@" + sql.lastModified();
        File db = built.get(key);
        if (db != null && db.isFile())
            return db;
        File dir = Files.createTempDirectory("clubserver").toFile();
        Process p = new ProcessBuilder("python3", new File(root, "tools/build_db.py").getPath(), dir.getPath(), sql.getPath())
                .redirectErrorStream(true).start();
        String log = new String(p.getInputStream().readAllBytes());
        if (!p.waitFor(60, TimeUnit.SECONDS) || p.exitValue() != 0)
            throw new IOException("build_db.py failed for " + sql + ": " + log);
        db = new File(dir, name + ".db");
        db.deleteOnExit();
        dir.deleteOnExit();
        built.put(key, db);
        return db;
    }
}
