/*
 * Stand-in for the club's web API, which can't be had here: a small HTTP server on 127.0.0.1 that speaks the
 * app's protocol (lib/Json.java, lib/G2Http.java, api/Lib.java) from its own data. POST {base}/public.svc/NAME
 * and {base}/Private.svc/NAME take {"request":{"Client":{...},"Value":json}} and answer
 * {"Success":b,"Message":"...","Value":"json text as a string","UTCServerTime":"..."}; Private calls need a
 * registered device (else 401, header reason=device) and the AuthToken from AuthenticateAccount (else 401,
 * reason=login). GET {base}/Data/... serves the club DB zip, club pictures and training videos. Clubs, classes,
 * schedules, trainers and courts come from a built club.db; members, bookings and the rest live in memory per
 * server instance. From the project root, after test-compile:
 * java -cp BUILD/test-classes:GSON.jar:SQLITE-JDBC.jar clubserver.ClubApiServer [port [club.db]]
 * (port 8099, which R.string.Url_API names; without a club.db it builds src/main/db/club.sql with tools/build_db.py).
 */
package clubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static clubserver.ClubData.DAY;
import static clubserver.ClubData.GSON;
import static clubserver.ClubData.UTC;
import static clubserver.ClubData.WALL;
import static clubserver.ClubData.nz;

public class ClubApiServer {

    interface Handler {
        Object handle(Call c);
    }

    static final class Reply {
        final boolean success;
        final String message, value;

        Reply(boolean success, String message, String value) {
            this.success = success;
            this.message = message;
            this.value = value;
        }
    }

    /** One API call: the member behind the AuthToken (Private calls), the Value and the calling device. */
    static final class Call {
        ClubData.Member member;
        JsonElement value = JsonNull.INSTANCE;
        String deviceId = "";

        JsonObject obj() {
            return value.isJsonArray() ? value.getAsJsonArray().get(0).getAsJsonObject() : value.getAsJsonObject();
        }

        String str() {
            return value.isJsonNull() ? "" : value.getAsString();
        }

        int num() {
            return Integer.parseInt(str().trim());
        }
    }

    static String s(JsonObject o, String f) {
        return o.has(f) && !o.get(f).isJsonNull() ? o.get(f).getAsString() : "";
    }

    static int i(JsonObject o, String f) {
        String v = s(o, f).trim();
        return v.isEmpty() ? 0 : (int) Double.parseDouble(v);
    }

    static boolean b(JsonObject o, String f) {
        return o.has(f) && !o.get(f).isJsonNull() && o.get(f).getAsBoolean();
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2)
            map.put((String) kv[k], kv[k + 1]);
        return map;
    }

    static Reply ok(Object value) {
        return new Reply(true, "", value == null ? null : value instanceof String ? (String) value : GSON.toJson(value));
    }

    static Reply fail(String message) {
        return new Reply(false, message, null);
    }

    // ---- state kept per server instance ----
    static final class Session { ClubData.Member member; Instant expires; }
    static final class Booking {
        int id, clubId, scheduleId, trainerId, courtId, duration;
        ClubData.Member member;
        Instant start;              // class reservations
        LocalDateTime wall;         // training and court appointments, club wall time
        boolean cancelled;
        String notes = "";
    }
    static final class Checkin { int id, clubId; ClubData.Member member; LocalDateTime wall; }
    static final class Guest { ClubData.Member member; Map<String, Object> row; String email; }
    static final class Note { int id, memberId; String title, summary, detail, url; Instant created, ends; }
    static final class Sync { String table; Map<String, Object> data; Instant modified; boolean active = true; }
    static final class CalEvent {
        int sourceId, eventTypeId, clubId, scheduleId, instructorId;
        ClubData.Member member;
        LocalDateTime start, end;
        String notes = "";
        boolean deleted;
        Instant modified;
    }

    private final ClubData data;
    private final HttpServer http;
    private final Map<String, Handler> api = new HashMap<>();
    private final Instant started = Instant.now();
    private final Random random = new Random();
    private int nextId = 10000;

    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, ClubData.Member> verifyTokens = new HashMap<>();
    private final Map<String, Map<String, Object>> devices = new HashMap<>();
    private final List<Booking> reservations = new ArrayList<>(), training = new ArrayList<>(), courtBookings = new ArrayList<>();
    private final Map<Integer, String[]> ptSlots = new HashMap<>();        // ProposedScheduleID -> {club, trainer, wall start}
    private final Map<String, Integer> ptSlotIds = new HashMap<>();
    private final List<Checkin> checkins = new ArrayList<>();
    private final List<Guest> vipGuests = new ArrayList<>(), freePasses = new ArrayList<>();
    private final List<Note> notes = new ArrayList<>();
    private final Set<String> delivered = new HashSet<>(), dismissed = new HashSet<>();
    private final Map<String, Sync> favorites = new LinkedHashMap<>();
    private final List<CalEvent> calendar = new ArrayList<>();
    private final List<Sync> eventTypes = new ArrayList<>(), videoCatalog = new ArrayList<>();
    private final Map<String, Double> ratings = new LinkedHashMap<>();     // member|video -> rating
    private final List<String> tracked = new ArrayList<>();
    private final List<Map<String, Object>> closures = new ArrayList<>(), banners = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();

    public ClubApiServer(int port) throws Exception {
        this(port, ClubData.built("club"));
    }

    public ClubApiServer(int port, File clubDb) throws Exception {
        data = new ClubData(clubDb);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", ex -> {
            try {
                serve(ex);
            } catch (Exception e) {
                e.printStackTrace();
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                ex.close();
            }
        });
        registerMethods();
        seed();
    }

    public ClubApiServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The app's R.string.Url_API equivalent: App.ApiUrls[n] = apiUrl(). */
    public String apiUrl() {
        return "http://127.0.0.1:" + port() + "/Services/";
    }

    /** The app's R.string.URL_ClubDB equivalent (base of the Data files). */
    public String dataUrl() {
        return "http://127.0.0.1:" + port() + "/Data/";
    }

    /** Whole club DB URL for App.DataUrls[n]: with App.UrlOverride, AppUtil uses that entry as is (no name appended). */
    public String clubDbZipUrl(String clubDbName) {
        return dataUrl() + clubDbName + ".zip";
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        ClubApiServer server = args.length > 1 ? new ClubApiServer(port, new File(args[1])) : new ClubApiServer(port);
        server.start();
        System.out.println("Club API at " + server.apiUrl() + ", data at " + server.dataUrl());
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int svc = path.toLowerCase().lastIndexOf(".svc/");
        if (svc < 0) {
            serveFile(ex, path);
            return;
        }
        String key = path.substring(path.lastIndexOf('/', svc) + 1).toLowerCase();
        Handler handler = api.get(key);
        if (handler == null || !"POST".equals(ex.getRequestMethod())) {
            send(ex, 404, "text/plain", ("No method " + key).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String now = UTC.format(Instant.now());
        Call c = new Call();
        JsonObject client = new JsonObject();
        try {
            JsonObject request = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("request");
            if (request.has("Client") && request.get("Client").isJsonObject())
                client = request.getAsJsonObject("Client");
            if (request.has("Value"))
                c.value = request.get("Value");
        } catch (RuntimeException e) {
            reply(ex, 400, fail("The request could not be read."), now);
            return;
        }
        c.deviceId = s(client, "DeviceID");
        if (c.deviceId.isEmpty())
            c.deviceId = nz(ex.getRequestHeaders().getFirst("DeviceID"));
        if (key.startsWith("private.svc/")) {
            if (!devices.containsKey(c.deviceId)) {
                unauthorized(ex, "device", "This device is not registered. Please restart the app and try again.", now);
                return;
            }
            Session session = sessions.get(nz(ex.getRequestHeaders().getFirst("AuthToken")));
            if (session == null || session.expires.isBefore(Instant.now()) || !basicAuthMatches(ex, session.member)) {
                unauthorized(ex, "login", "Please log in again.", now);
                return;
            }
            c.member = session.member;
        }
        Object out;
        try {
            out = handler.handle(c);
        } catch (RuntimeException e) {
            reply(ex, 400, fail("The request could not be processed: " + e.getMessage()), now);
            return;
        }
        reply(ex, 200, out instanceof Reply ? (Reply) out : ok(out), now);
    }

    /** Basic auth is optional; when sent it has to be the token owner's user name (any case, as at login) and password. */
    private static boolean basicAuthMatches(HttpExchange ex, ClubData.Member member) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Basic "))
            return true;
        String pair = new String(Base64.getMimeDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
        int colon = pair.indexOf(':');
        return pair.substring(0, colon + 1).equalsIgnoreCase(member.username + ":") && pair.substring(colon + 1).equals(member.password);
    }

    private void reply(HttpExchange ex, int status, Reply r, String now) throws IOException {
        String body = GSON.toJson(m("Success", r.success, "Message", r.message, "Value", r.value, "UTCServerTime", now));
        send(ex, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private void unauthorized(HttpExchange ex, String reason, String message, String now) throws IOException {
        rawHeader(ex.getResponseHeaders(), "reason", reason);
        rawHeader(ex.getResponseHeaders(), "message", message);
        reply(ex, 401, fail(message), now);
    }

    /**
     * HttpServer capitalises header names ("Reason"), while the app looks "reason" up in a case-sensitive map, so the
     * name goes into the header map as given.
     */
    @SuppressWarnings("unchecked")
    private static void rawHeader(Headers headers, String name, String value) {
        try {
            Field theUnsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            Object unsafe = theUnsafe.get(null);
            long offset = (Long) unsafe.getClass().getMethod("objectFieldOffset", Field.class).invoke(unsafe, Headers.class.getDeclaredField("map"));
            Map<String, List<String>> map = (Map<String, List<String>>) unsafe.getClass().getMethod("getObject", Object.class, long.class)
                    .invoke(unsafe, headers, offset);
            map.put(name, new ArrayList<>(List.of(value)));
        } catch (Exception e) {
            headers.add(name, value);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0)
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
    }

    private static final Pattern PICTURE = Pattern.compile(".*/(\\d+)\\.jpg");
    private static final Pattern VIDEO = Pattern.compile(".*/Videos/(\\d+)_(HD|SD)\\.mp4");

    /** GET Data files: NAME.zip (the club DB, or postal.zip), club pictures ID.jpg and training videos. */
    private void serveFile(HttpExchange ex, String path) throws IOException {
        Matcher pic = PICTURE.matcher(path), vid = VIDEO.matcher(path);
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.endsWith(".zip")) {
            String base = name.substring(0, name.length() - 4);
            File db;
            try {
                db = base.equalsIgnoreCase("postal") ? ClubData.built("postal") : data.clubDb;
            } catch (Exception e) {
                send(ex, 404, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(ex, 200, "application/zip", ClubData.zip(base + ".db", db));
        } else if (pic.matches() && data.clubs.containsKey(Integer.parseInt(pic.group(1)))) {
            send(ex, 200, "image/png", image("club-" + pic.group(1), 0x2E6DA4));
        } else if (vid.matches() && videoRow(Integer.parseInt(vid.group(1))) != null) {
            send(ex, 200, "video/mp4", ClubData.video(vid.group(2).equals("HD") ? 2500000 : 1200000));
        } else if (name.equals("privacy.html") || name.equals("terms.html")) {
            String title = name.startsWith("privacy") ? "Privacy Policy" : "Terms and Conditions";
            send(ex, 200, "text/html; charset=utf-8", ("<html><body><h1>" + title + "</h1><p>" + title
                    + " of the Fitness Club app.</p></body></html>").getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 404, "text/plain", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    private byte[] image(String key, int rgb) {
        return images.computeIfAbsent(key, k -> ClubData.png(48, rgb));
    }

    private String base64(String key, int rgb) {
        return Base64.getEncoder().encodeToString(image(key, rgb));
    }

    // ---- method table ----

    private void on(String method, Handler h) {
        api.put(method.toLowerCase(), h);
    }

    private void registerMethods() {
        // accounts and devices
        on("public.svc/AuthenticateAccount", this::authenticate);
        on("public.svc/GetAccountSummary", this::accountSummary);
        on("Public.svc/VerifyAccount", this::verifyAccount);
        on("public.svc/CreateAccount", c -> setLogin(c, true));
        on("public.svc/ResetAccount", c -> setLogin(c, false));
        on("Public.svc/GetCustomerAutoLoginInfo", this::autoLoginInfo);
        on("Public.svc/QRCodeCreateLogin", this::qrCreateLogin);
        on("Public.svc/SaveUserPushSettings", this::savePush);
        on("Public.svc/GetServerStatus", c -> ok(m("WebHostName", "127.0.0.1", "WebSuccess", true, "WebErrorMsg", "", "WebStatusCode", "200",
                "WebStatusMag", "", "AppHostName", "127.0.0.1", "AppSuccess", true, "AppErrorMsg", "", "DBSuccess", !data.clubs.isEmpty(), "DBErrorMsg", "")));
        on("Public.svc/ServerTime", c -> ok(UTC.format(Instant.now())));
        on("public.svc/GetCurrentVersionInfo", c -> ok(m("ClubDB", data.dbVersion, "App", 1.0, "AppFeatures", "", "RetrievedDate", UTC.format(Instant.now()))));
        for (String t : new String[]{"Public.svc/TrackAppUser", "Public.svc/TrackAppUser2", "Public.svc/TrackAppError"})
            on(t, c -> {
                tracked.add(t + " " + c.value);
                return ok(null);
            });
        // member
        on("Private.svc/GetCustomer", c -> ok(basic(c)));
        on("Private.svc/GetAccountProfile", c -> ok(profileList(c.member)));
        on("Private.svc/GetCustomerProfile", this::customerProfile);
        on("Private.svc/UpdateMemberInfo", this::updateMemberInfo);
        on("Private.svc/GetMemberPhoto", c -> ok(m("PhotoStatus", 1, "Photo", image("member-" + c.member.ID, 0x8D6E63))));
        on("Private.svc/GetCustomerMobileSecretKey", this::mobileSecretKey);
        on("Private.svc/CheckIntoClub", this::checkIntoClub);
        on("Private.svc/GetCheckLog2", c -> ok(checkinRows(c.member, ClubData.parseWall(c.str()), null)));
        on("Private.svc/GetCheckinHistory", c -> {
            LocalDateTime to = ClubData.parseWall(s(c.obj(), "ToDate"));
            List<Object> rows = checkinRows(c.member, ClubData.parseWall(s(c.obj(), "FromDate")), to == null ? null : to.toLocalDate().plusDays(1).atStartOfDay());
            // This method's DateStr is the form CheckinHistoryFragment parses: MM/dd/yyyy hh:mm:ss a.
            rows.forEach(r -> ((Map<String, Object>) r).computeIfPresent("DateStr", (k, v) ->
                    LocalDateTime.parse((String) v, WALL).format(DateTimeFormatter.ofPattern("MM/dd/yyyy hh:mm:ss a", Locale.US))));
            return ok(rows);
        });
        on("Private.svc/GetTrainingHistory", this::trainingHistory);
        on("Private.svc/UpdateClubAlertFlag_GeoFenceLocationState", c -> {
            c.member.geofenceState = c.num();
            return ok(null);
        });
        on("Private.svc/UpdateClubAlertFlag_QRClubAlertOn", c -> {
            c.member.qrClubAlertOn = c.num();
            return ok(null);
        });
        on("Private.svc/GetGeofenceClubs", this::geofenceClubs);
        // classes
        on("Private.svc/ClassIsAvailableToReserve", this::classAvailable);
        on("Private.svc/CreateClassReservationV2", this::reserveClass);
        on("Private.svc/CancelClassReservation", this::cancelClass);
        on("Private.svc/GetClassReservations", this::classReservations);
        // personal training
        on("Public.svc/GetClubTrainerBiosWithPhoto", c -> ok(trainerBios(c.num())));
        on("Private.svc/GetScheduledTrainerBiosWithPhoto", c -> ok(trainerBios(c.value.isJsonObject() ? i(c.obj(), "ClubID") : c.num())));
        on("Public.svc/GetTrainerPhoto", this::trainerPhoto);
        on("Private.svc/GetPersonalTrainerPhoto", this::trainerPhoto);
        on("Private.svc/GetTrainerAvailability", c -> ok(ptSlotRows(i(c.obj(), "ClubID"), i(c.obj(), "DexRowID"), null)));
        on("Private.svc/GetTrainingSchedule", c -> {
            LocalDateTime day = ClubData.parseWall(s(c.obj(), "AppointmentDate"));
            return day == null ? fail("Please choose a date.") : ok(ptSlotRows(i(c.obj(), "ClubID"), 0, day.toLocalDate()));
        });
        on("Private.svc/CreateTrainingAppointment", this::createTraining);
        on("Private.svc/CancelTrainingAppointment", this::cancelTraining);
        on("Private.svc/GetScheduledAppointments", c -> ok(upcomingTraining(c.member)));
        // courts
        on("Private.svc/GetAmenityAvailability", this::courtAvailability);
        on("Private.svc/CreateAmenityAppointment_2", this::createCourtBooking);
        on("Private.svc/GetAmenityAppointmentsUpcoming", c -> ok(upcomingCourts(c.member)));
        on("Private.svc/DeleteAmenityAppointment", this::deleteCourtBooking);
        on("Private.svc/GetAlternateCourtsForAppointment", this::alternateCourts);
        on("Private.svc/ChangeAppointmentCourt", this::changeCourt);
        // guests
        on("Private.svc/CreateVIPGuest", this::createVipGuest);
        on("Private.svc/GetVIPGuestList", c -> {
            List<Object> rows = new ArrayList<>();
            for (Guest g : vipGuests)
                if (g.member == c.member)
                    rows.add(g.row);
            return ok(rows);
        });
        on("Public.svc/CreateGuestPass", this::createGuestPass);
        on("Public.svc/GetGuestPassVerbiage", c -> ok(nz(data.texts.get("GuestPass-Rules")) + "\n\n" + nz(data.texts.get("GuestPass-AssumptionOfRisk"))));
        // messages, banners, closures, logos
        on("Private.svc/GetAllMessagesByDeviceID", this::messages);
        on("Private.svc/UpdateMessageResponse", this::messageResponse);
        on("public.svc/GetBanners", c -> ok(bannerList(null)));
        on("Private.svc/GetBannersByCustomerID", c -> ok(bannerList(c.member)));
        on("public.svc/GetBannerImageBinary", this::bannerImage);
        on("Public.svc/GetClubClosures", c -> ok(closures.stream().filter(k -> LocalDateTime.parse((String) k.get("EndDate"), WALL)
                .isAfter(LocalDateTime.now(data.clubs.get((Integer) k.get("ClubID")).zone))).toArray()));
        on("Public.svc/GetClubAmenityLogoBinary", this::amenityLogo);
        // favourites, workout calendar, training videos
        on("Private.svc/UpdateFavoriteClass", c -> favorite(c, "CLASS", "ClubId", "ClassId", "ClassDay", "ClassTime"));
        on("Private.svc/UpdateFavoriteClub", c -> favorite(c, "CLUB", "ClubId"));
        on("Private.svc/UpdateFavoriteInstructor", c -> favorite(c, "INSTRUCTOR", "InstructorId"));
        on("Private.svc/GetFavoriteUpdates", this::favoriteUpdates);
        on("Private.svc/AddWorkoutCalendarEntry", this::addCalendarEntry);
        on("Private.svc/UpdateWorkoutCalendarNote", c -> calendarChange(c, false));
        on("Private.svc/HideWorkoutCalendarEvent", c -> calendarChange(c, true));
        on("Private.svc/GetWorkoutCalendarUpdates", this::calendarUpdates);
        on("Private.svc/GetTrainingVideoUpdates", c -> ok(syncRows(videoCatalog, sinceUtc(c.str()))));
        on("Private.svc/GetTrainingVideoRatings", c -> {
            List<Object> rows = new ArrayList<>();
            ratings.forEach((k, v) -> {
                if (k.startsWith(c.member.ID + "|"))
                    rows.add(m("VideoId", Integer.parseInt(k.substring(k.indexOf('|') + 1)), "Rating", v));
            });
            return ok(rows);
        });
        on("Private.svc/RecordTrainingVideoRating", c -> {
            int video = i(c.obj(), "VideoId");
            if (videoRow(video) == null)
                return fail("Video not found.");
            ratings.put(c.member.ID + "|" + video, c.obj().get("Rating").getAsDouble());
            return ok(null);
        });
        on("Private.svc/GetTrainingVideoThumbnail", c -> videoArt(c.str(), 0x00897B));
        on("Private.svc/GetTrainingCategoryImage", c -> videoArt(c.str(), 0x5E35B1));
        on("Private.svc/GetTrainingCategoryIcon", c -> videoArt(c.str(), 0xF9A825));
    }

    // ---- accounts ----

    private Reply authenticate(Call c) {
        JsonObject o = c.obj();
        ClubData.Member member = data.memberByUser(s(o, "Username"));
        if (member == null || !member.password.equals(s(o, "Password")))
            return new Reply(false, "The username or password you entered is incorrect.", "5008");
        return ok(newSession(member));
    }

    /** A session token as the app reads it: "yyyy-MM-ddTHH:mm:ss.SSSZ|token" (Lib.Login drops the char before '|'). */
    private String newSession(ClubData.Member member) {
        Session session = new Session();
        session.member = member;
        session.expires = Instant.now().plus(Duration.ofHours(24));
        String token = UUID.randomUUID().toString();
        sessions.put(token, session);
        return UTC.format(session.expires) + "|" + token;
    }

    private ClubData.Member byBarcode(String barcode) {
        for (ClubData.Member m : data.members)
            if (m.BarcodeID.equals(barcode.trim()))
                return m;
        return null;
    }

    private Reply accountSummary(Call c) {
        ClubData.Member m = byBarcode(s(c.obj(), "BarcodeID"));
        if (m == null)
            return fail("We could not find a membership with that key tag number. Please check the number and try again.");
        return ok(m("BarcodeID", m.BarcodeID, "Zipcode", m.Zipcode, "IsPIF", m.pif, "HasEmail", !nz(m.Email).isEmpty(), "HasLogin", m.username != null));
    }

    /** The proof asked for by LoginVerificationFragment: e-mail or last name for paid-in-full members, else the dues account's first five digits. */
    private static boolean proves(ClubData.Member m, JsonObject account) {
        if (m.pif)
            return !nz(m.Email).isEmpty() ? m.Email.equalsIgnoreCase(s(account, "Email").trim()) : m.LastName.equalsIgnoreCase(s(account, "LastName").trim());
        return m.firstFive.equals(s(account, "FirstFiveDigit").trim());
    }

    private Reply verifyAccount(Call c) {
        JsonObject account = c.obj().getAsJsonObject("MemberAccount");
        ClubData.Member m = byBarcode(s(account, "BarcodeID"));
        if (m == null || !proves(m, account))
            return fail("The information you entered does not match our records.");
        String token = UUID.randomUUID().toString();
        verifyTokens.put(token, m);
        String message = "";
        if (b(c.obj(), "IsCreate") && m.username != null)
            message = "An online account already exists for this membership. Would you like to reset it?";
        else if (!b(c.obj(), "IsCreate") && m.username == null)
            message = "There is no online account for this membership yet. Would you like to create one?";
        return new Reply(true, message, GSON.toJson(m("Token", token, "Message", message)));
    }

    /** CreateAccount / ResetAccount: identity from a VerifyAccount token, or the auto-login customer id plus its proof. */
    private Reply setLogin(Call c, boolean create) {
        JsonObject a = c.obj();
        ClubData.Member found = verifyTokens.get(s(a, "Token"));
        for (ClubData.Member x : data.members)
            if (found == null && x.ID == i(a, "CustomerID") && x.BarcodeID.equals(s(a, "BarcodeID")) && proves(x, a))
                found = x;
        final ClubData.Member m = found;
        if (m == null)
            return fail("We could not verify your membership. Please start again.");
        if (create && m.username != null)
            return fail("An online account already exists for this membership. Please use Reset Account.");
        if (!create && m.username == null)
            return fail("There is no online account for this membership yet. Please create an account.");
        String user = s(a, "Username").trim(), pass = s(a, "Password");
        if (!user.matches("[A-Za-z0-9._@-]{6,50}"))
            return fail("User names are 6 to 50 letters, digits, dots, dashes, underscores or @.");
        if (pass.length() < 8 || pass.length() > 20 || !pass.matches("\\S*[A-Za-z]\\S*") || !pass.matches("\\S*[0-9]\\S*"))
            return fail("Passwords are 8 to 20 characters with at least one letter and one digit, and no spaces.");
        ClubData.Member taken = data.memberByUser(user);
        if (taken != null && taken != m)
            return fail("That user name is already taken. Please choose another.");
        m.username = user;
        m.password = pass;
        if (!s(a, "Email").trim().isEmpty())
            m.Email = s(a, "Email").trim();
        verifyTokens.values().removeIf(x -> x == m);
        sessions.values().removeIf(x -> x.member == m);
        return ok(null);
    }

    private ClubData.Member byCustomerId(String id) {
        for (ClubData.Member m : data.members)
            if (String.valueOf(m.ID).equals(id.trim()) || m.EncryptedID.equalsIgnoreCase(id.trim()))
                return m;
        return null;
    }

    private Reply autoLoginInfo(Call c) {
        ClubData.Member m = byCustomerId(c.str());
        if (m == null)
            return fail("We could not find your membership. Please contact your club.");
        boolean active = isActive(m);
        return ok(m("IsValid", active, "Message", active ? "" : "Your membership is not active.", "CustomerID", m.ID,
                "CustBrandID", data.clubs.get(m.ClubID).brand, "BarcodeID", m.BarcodeID, "LastName", m.LastName, "Email", m.Email,
                "Zipcode", m.Zipcode, "IsPIF", m.pif, "HasEmail", !nz(m.Email).isEmpty(), "HasLogin", m.username != null,
                "FirstName", m.FirstName, "FirstFiveDigit", m.firstFive, "Last4Digit", m.last4));
    }

    /** The e-mailed link's token logs the member in (creating or resetting the login) and registers this device for QR check-in. */
    private Reply qrCreateLogin(Call c) {
        ClubData.Member found = null;
        for (ClubData.Member x : data.members)
            if (x.qrLoginToken.equals(s(c.obj(), "Token")))
                found = x;
        final ClubData.Member m = found;
        if (m == null)
            return fail("This link is no longer valid. Please request a new one.");
        if (m.username == null)
            m.username = "m" + m.ID;
        else if (!b(c.obj(), "Reset"))
            return fail("An online account already exists for this membership.");
        m.password = "Qr" + (100000 + random.nextInt(900000)) + "x";
        sessions.values().removeIf(x -> x.member == m);
        String token = newSession(m);
        registerQrDevice(m, c.deviceId);
        return ok(m("StatusCode", 0, "SecretKey", m.secretKey, "Token", token, "MobileBarcodeID", m.mobileBarcodeId,
                "ServerTime", UTC.format(Instant.now()), "UserName", m.username, "Password", m.password, "CustomerId", m.ID));
    }

    private Reply savePush(Call c) {
        JsonObject o = c.obj();
        String device = c.deviceId.isEmpty() ? s(o, "DeviceID") : c.deviceId;
        if (device.isEmpty())
            return fail("The device could not be identified.");
        devices.put(device, m("CustomerID", i(o, "CustomerID"), "DeviceToken", s(o, "DeviceToken"), "AppID", i(o, "AppID"),
                "PushOptInFlag", b(o, "PushOptInFlag"), "Registered", UTC.format(Instant.now())));
        return ok(null);
    }

    // ---- member ----

    private boolean isActive(ClubData.Member m) {
        return m.expDate.isEmpty() || !LocalDate.parse(m.expDate, DAY).isBefore(LocalDate.now());
    }

    private ClubData.Member basic(Call c) {
        c.member.IsCustomerDeviceActiveForQRCode = !c.member.qrDevice.isEmpty() && c.member.qrDevice.equals(c.deviceId);
        return c.member;
    }

    private List<Object> profileList(ClubData.Member m) {
        List<Object> rows = new ArrayList<>();
        // Section titles as MembershipProfileFragment shows them.
        String[] lines = {"*", "Account Information", "Member ID:", m.BarcodeID, "Home Club:", data.clubs.get(m.ClubID).name,
                "Member Since:", m.MemberSince, "Status:", isActive(m) ? "Active" : "Expired " + m.expDate,
                "*", "Billing Information", "Billing:", m.pif ? "Paid in full" : "Monthly dues by bank draft",
                "*", "Personal Information", "Name:", m.FirstName + " " + m.LastName, "Email:", m.Email, "Phone:", m.MobilePhone,
                "Address:", m.Address + ", " + m.City + ", " + m.State + " " + m.Zipcode};
        for (int k = 0; k < lines.length; k += 2)
            rows.add(m("Key", lines[k], "Value", lines[k + 1]));
        if (m.HasTraining) {
            rows.add(m("Key", "*", "Value", "Personal Training"));
            rows.add(m("Key", "60 Minute Sessions:", "Value", String.valueOf(m.Total60MinSessions)));
            rows.add(m("Key", "30 Minute Sessions:", "Value", String.valueOf(m.Total30MinSessions)));
        }
        return rows;
    }

    private Reply customerProfile(Call c) {
        ClubData.Member m = c.member;
        boolean deviceActive = basic(c).IsCustomerDeviceActiveForQRCode, active = isActive(m);
        Set<Integer> brands = new TreeSet<>();
        data.clubs.values().forEach(k -> brands.add(k.brand));
        return ok(m("CustomerBasic", m, "AccountProfileList", profileList(m),
                "MyZone", m("IsAvailableToMember", 1, "IsPTVideosEnabled", 1, "IsPilatesAvailable", 0, "WorkoutCalendar", 1,
                        "IsStretchAvailable", 0, "IsHIITAvailable", 0, "IsHotYogaAvailable", 0, "IsGroupTrainingAvailable", 0, "IsNCFITAvailable", 0,
                        "IsVideoSessionAvailable", 0, "IsEmployee", 0, "IsClubReservationAvailable", 1, "Message", "", "eCommerceToMember", 0,
                        "PilatesLandingPageURL", "", "StretchLandingPageURL", "", "HIITLandingPageURL", "", "HotYogaLandingPageURL", "",
                        "GroupTrainingLandingPageURL", "", "NCFITLandingPageURL", ""),
                "MemberStatus", m("Status", active ? "Active" : "Expired", "ExpDate", m.expDate.isEmpty() ? "" : m.expDate + "T00:00:00",
                        "StatusBgColor", active ? "FF2E7D32" : "FFC62828", "ServerTime", UTC.format(Instant.now())),
                "IsQRCodeAvailableToMember", active, "IsCustomerDeviceActiveForQRCode", deviceActive ? 1 : 0,
                "IsCustomerQRActive", m.qrDevice.isEmpty() ? 0 : 1, "QRDeviceActivationDate", m.qrActivated,
                "MobileBarcodeID", m.mobileBarcodeId, "SecretKey", deviceActive ? m.secretKey : "", "ActiveQRDeviceId", m.qrDevice,
                "BrandList", String.join(",", brands.stream().map(String::valueOf).toArray(String[]::new)), "ServiceList", m.serviceList,
                "PrimaryBrandID", data.clubs.get(m.ClubID).brand));
    }

    private Reply updateMemberInfo(Call c) {
        JsonObject o = c.obj();
        if (!s(o, "Email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            return fail("Please enter a valid e-mail address.");
        ClubData.Member m = c.member;
        m.Email = s(o, "Email");
        m.HomePhone = s(o, "HomePhone");
        m.MobilePhone = s(o, "MobilePhone");
        m.WorkPhone = s(o, "WorkPhone");
        m.Address = s(o, "Address");
        m.City = s(o, "City");
        m.State = s(o, "State");
        m.Zipcode = s(o, "Zipcode");
        return ok(null);
    }

    private void registerQrDevice(ClubData.Member m, String device) {
        if (m.secretKey.isEmpty()) {
            StringBuilder key = new StringBuilder();
            for (int k = 0; k < 16; k++)
                key.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".charAt(random.nextInt(32)));
            m.secretKey = key.toString();
            m.mobileBarcodeId = 500000 + m.ID % 100000;
        }
        if (!m.qrDevice.isEmpty() && !device.equals(m.qrDevice))
            m.deviceChanges.add(Instant.now());
        m.qrDevice = device;
        m.qrActivated = LocalDateTime.now().format(DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss a", Locale.US)); // the app parses MM/dd/yyyy HH:mm:ss aa
    }

    /** QR check-in registration: 0 done, 1 another device holds the code, 2 too many device changes (3 in 30 days) to take it over. */
    private Reply mobileSecretKey(Call c) {
        ClubData.Member m = c.member;
        String device = s(c.obj(), "DeviceID").isEmpty() ? c.deviceId : s(c.obj(), "DeviceID");
        if (!m.qrDevice.isEmpty() && !m.qrDevice.equals(device)) {
            // Checked first: the app's terms screen (no overwrite) routes 2 to "cannot reregister", 1 to the take-over screen.
            Instant limit = Instant.now().minus(Duration.ofDays(30));
            if (m.deviceChanges.stream().filter(t -> t.isAfter(limit)).count() >= 3)
                return new Reply(false, "Your membership card has moved devices too often. Please see the front desk.", GSON.toJson(m("StatusCode", 2)));
            if (!b(c.obj(), "IsOverwriteExisting"))
                return new Reply(false, "Your membership card is active on another device.", GSON.toJson(m("StatusCode", 1)));
        }
        registerQrDevice(m, device);
        return ok(m("MobileBarCodeID", m.mobileBarcodeId, "SecretKey", m.secretKey, "ServerTime", UTC.format(Instant.now()), "StatusCode", 0));
    }

    private Reply checkIntoClub(Call c) {
        ClubData.Club club = data.clubs.get(c.value.isJsonNull() ? 0 : c.num());
        if (club == null)
            return fail("We could not find that club.");
        if (!isActive(c.member))
            return fail("Your membership is not active. Please see the front desk.");
        Checkin k = new Checkin();
        k.id = ++nextId; k.member = c.member; k.clubId = club.id; k.wall = LocalDateTime.now(club.zone);
        checkins.add(k);
        return ok(null);
    }

    private List<Object> checkinRows(ClubData.Member m, LocalDateTime from, LocalDateTime until) {
        List<Object> rows = new ArrayList<>();
        checkins.stream().filter(k -> k.member == m && (from == null || !k.wall.isBefore(from)) && (until == null || k.wall.isBefore(until)))
                .sorted(Comparator.comparing((Checkin k) -> k.wall).reversed())
                .forEach(k -> rows.add(m("CheckLogID", k.id, "DateStr", WALL.format(k.wall), "Club_ID", k.clubId, "ClubName", data.clubs.get(k.clubId).name)));
        return rows;
    }

    private Reply trainingHistory(Call c) {
        List<Object> rows = new ArrayList<>();
        training.stream().filter(t -> t.member == c.member && !t.cancelled && t.wall.isBefore(LocalDateTime.now(data.clubs.get(t.clubId).zone)))
                .sorted(Comparator.comparing((Booking t) -> t.wall).reversed())
                .forEach(t -> rows.add(m("TrainingBarcode", c.member.BarcodeID, "Trainer", person(t.trainerId), "Club", club(t.clubId),
                        "StartDateTime", WALL.format(t.wall))));
        return ok(rows);
    }

    private Map<String, Object> person(int trainerId) {
        return m("ID", trainerId, "Name", data.trainers.get(trainerId).name);
    }

    private Map<String, Object> club(int clubId) {
        ClubData.Club k = data.clubs.get(clubId);
        return m("ID", clubId, "Description", k.name);
    }

    private Reply geofenceClubs(Call c) {
        Set<Integer> ids = new LinkedHashSet<>();
        ids.add(c.member.ClubID);
        for (Sync f : favorites.values())
            if (f.active && f.table.equals("CLUB") && f.data.get("member").equals(c.member.ID))
                ids.add(Integer.parseInt(f.data.get("ClubId").toString()));
        int entry = Integer.parseInt(data.texts.getOrDefault("Geofence_DefaultRadius_Entry", "150"));
        int exit = Integer.parseInt(data.texts.getOrDefault("Geofence_DefaultRadius_Exit", "300"));
        List<Object> rows = new ArrayList<>();
        for (int id : ids)
            if (data.clubs.containsKey(id))
                rows.add(m("ClubId", id, "ExitRadius", exit, "EntryRadius", entry));
        return ok(rows);
    }

    // ---- classes ----

    /** The schedule's next start that has not begun yet, in the club's zone. */
    private Instant nextStart(ClubData.Schedule s) {
        ZoneId zone = data.clubs.get(s.clubId).zone;
        LocalDateTime now = LocalDateTime.now(zone);
        LocalDateTime start = now.toLocalDate().plusDays((s.day - ClubData.dayId(now.getDayOfWeek()) + 7) % 7).atTime(ClubData.hhmm(s.start));
        if (start.isBefore(now))
            start = start.plusDays(7);
        return start.atZone(zone).toInstant();
    }

    private Instant endOf(ClubData.Schedule s, Instant start) {
        return start.plus(Duration.between(ClubData.hhmm(s.start), ClubData.hhmm(s.end)));
    }

    private long taken(ClubData.Schedule s, Instant start) {
        return reservations.stream().filter(r -> !r.cancelled && r.scheduleId == s.id && r.start.equals(start)).count();
    }

    private Reply classAvailable(Call c) {
        ClubData.Schedule s = data.schedules.get(c.num());
        if (s == null)
            return fail("This class could not be found.");
        int capacity = s.canceled ? -1 : s.canReserve ? ClubData.CLASS_CAPACITY : 0;
        return ok(m("Capacity", capacity, "AvailSpots", capacity > 0 ? capacity - taken(s, nextStart(s)) : 0));
    }

    /** UTC with a "+0000" offset: the app reads ReserveDate with pattern "...SSSz", which this JVM parses only in that form. */
    private static final DateTimeFormatter RESERVE_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'+0000'").withZone(ZoneOffset.UTC);

    private Map<String, Object> reservationRow(Booking r, int errorId) {
        ClubData.Schedule s = data.schedules.get(r.scheduleId);
        return m("ClassReservationID", r.id, "ClassSchedulesID", r.scheduleId, "IsCancelledClass", s.canceled, "ReserveDate", RESERVE_DATE.format(r.start),
                "ClassID", s.classId, "ClubID", s.clubId, "ErrorID", errorId);
    }

    /** ErrorID: 0 reserved, -1 not reservable, -2 already reserved, -3 full, -4 conflicts with another reservation, -5 not open yet. */
    private Reply reserveClass(Call c) {
        ClubData.Schedule s = data.schedules.get(i(c.obj(), "ClassSchedulesID"));
        if (s == null)
            return fail("This class could not be found.");
        Booking r = new Booking();
        r.member = c.member;
        r.scheduleId = s.id;
        r.clubId = s.clubId;
        r.start = nextStart(s);
        Instant end = endOf(s, r.start);
        if (!s.canReserve || s.canceled)
            return new Reply(true, "This class does not take reservations.", GSON.toJson(reservationRow(r, -1)));
        if (Instant.now().isBefore(r.start.minus(Duration.ofMinutes(s.minutesInAdvance))))
            return new Reply(true, "Reservations open " + s.minutesInAdvance / 60 + " hours before class.", GSON.toJson(reservationRow(r, -5)));
        for (Booking x : reservations) {
            if (x.cancelled || x.member != c.member)
                continue;
            if (x.scheduleId == s.id && x.start.equals(r.start))
                return new Reply(true, "You already have a reservation for this class.", GSON.toJson(reservationRow(x, -2)));
            ClubData.Schedule xs = data.schedules.get(x.scheduleId);
            if (x.start.isBefore(end) && endOf(xs, x.start).isAfter(r.start)) {
                if (!b(c.obj(), "IsSwapping"))
                    return new Reply(true, "You have a reservation for " + xs.className + " at the same time.", GSON.toJson(reservationRow(x, -4)));
                x.cancelled = true;
            }
        }
        if (taken(s, r.start) >= ClubData.CLASS_CAPACITY)
            return new Reply(true, "This class is full.", GSON.toJson(reservationRow(r, -3)));
        r.id = ++nextId;
        reservations.add(r);
        return ok(reservationRow(r, 0));
    }

    private Reply cancelClass(Call c) {
        int id = c.num();
        for (Booking r : reservations)
            if (r.id == id && r.member == c.member && !r.cancelled) {
                r.cancelled = true;
                return ok(null);
            }
        return fail("The reservation could not be found.");
    }

    private Reply classReservations(Call c) {
        List<Object> rows = new ArrayList<>();
        for (Booking r : reservations)
            if (r.member == c.member && !r.cancelled && endOf(data.schedules.get(r.scheduleId), r.start).isAfter(Instant.now()))
                rows.add(reservationRow(r, 0));
        return ok(rows);
    }

    // ---- personal training ----

    private List<Object> trainerBios(int clubId) {
        List<Object> rows = new ArrayList<>();
        for (ClubData.Trainer t : data.clubTrainers.getOrDefault(clubId, List.of()))
            rows.add(m("Certificates", "", "EmployeeID", t.id, "Hobbies", t.bio, "Name", t.name, "Photo", image("trainer-" + t.id, 0x546E7A), "Title", t.title));
        return rows;
    }

    private Reply trainerPhoto(Call c) {
        ClubData.Trainer t = data.trainers.get(c.num());
        return t == null ? fail("Trainer not found.") : ok(m("Name", t.name, "Photo", image("trainer-" + t.id, 0x546E7A)));
    }

    private boolean trainerBusy(int trainerId, LocalDateTime start, int minutes, ClubData.Member member) {
        for (Booking t : training)
            if (!t.cancelled && (t.trainerId == trainerId || t.member == member)
                    && t.wall.isBefore(start.plusMinutes(minutes)) && t.wall.plusMinutes(t.duration).isAfter(start))
                return true;
        return false;
    }

    /** Open 60-minute slots (weekdays 8-12 and 15-19, Saturdays 9-12) for the next two weeks, or on one day. */
    private List<Object> ptSlotRows(int clubId, int trainerId, LocalDate day) {
        ClubData.Club club = data.clubs.get(clubId);
        List<Object> rows = new ArrayList<>();
        if (club == null)
            return rows;
        LocalDateTime now = LocalDateTime.now(club.zone);
        LocalDate first = day == null ? now.toLocalDate() : day;
        for (LocalDate d = first; d.isBefore(day == null ? first.plusDays(14) : first.plusDays(1)); d = d.plusDays(1)) {
            int dow = ClubData.dayId(d.getDayOfWeek());
            int[] hours = dow == 1 ? new int[0] : dow == 7 ? new int[]{9, 10, 11} : new int[]{8, 9, 10, 11, 15, 16, 17, 18};
            for (ClubData.Trainer t : data.clubTrainers.getOrDefault(clubId, List.of())) {
                if (trainerId != 0 && t.id != trainerId)
                    continue;
                for (int h : hours) {
                    LocalDateTime start = d.atTime(h, 0);
                    if (start.isBefore(now) || trainerBusy(t.id, start, 60, null))
                        continue;
                    String key = clubId + "|" + t.id + "|" + WALL.format(start);
                    int id = ptSlotIds.computeIfAbsent(key, k -> ++nextId);
                    ptSlots.put(id, key.split("\\|"));
                    rows.add(m("ProposedScheduleID", id, "Club", club(clubId), "Trainer", person(t.id), "StartDateTime", WALL.format(start), "Durration", 60));
                }
            }
        }
        return rows;
    }

    private Reply createTraining(Call c) {
        JsonObject o = c.obj();
        String[] slot = ptSlots.get(i(o, "ProposedScheduleID"));
        ClubData.Member m = c.member;
        if (slot == null)
            return fail("This time is no longer available. Please choose another.");
        int clubId = Integer.parseInt(slot[0]), trainerId = Integer.parseInt(slot[1]), minutes = i(o, "Duration") >= 60 ? 60 : 30;
        LocalDateTime start = LocalDateTime.parse(slot[2], WALL);
        if (!m.HasTraining)
            return fail("Your membership does not include personal training.");
        if ((minutes == 60 ? m.Total60MinSessions : m.Total30MinSessions) <= 0)
            return fail("You have no " + minutes + " minute sessions left.");
        if (start.isBefore(LocalDateTime.now(data.clubs.get(clubId).zone)) || trainerBusy(trainerId, start, minutes, m))
            return fail("This time is no longer available. Please choose another.");
        Booking t = new Booking();
        t.id = ++nextId; t.member = m; t.clubId = clubId; t.trainerId = trainerId; t.wall = start; t.duration = minutes;
        training.add(t);
        if (minutes == 60) m.Total60MinSessions--;
        else m.Total30MinSessions--;
        return ok(String.valueOf(t.id));
    }

    private Reply cancelTraining(Call c) {
        int id = i(c.obj(), "AppointmentID");
        for (Booking t : training)
            if (t.id == id && t.member == c.member && !t.cancelled && t.wall.isAfter(LocalDateTime.now(data.clubs.get(t.clubId).zone))) {
                t.cancelled = true;
                if (t.duration == 60) c.member.Total60MinSessions++;
                else c.member.Total30MinSessions++;
                return ok(null);
            }
        return fail("The appointment could not be found.");
    }

    private List<Object> upcomingTraining(ClubData.Member m) {
        List<Object> rows = new ArrayList<>();
        for (Booking t : training)
            if (t.member == m && !t.cancelled && t.wall.plusMinutes(t.duration).isAfter(LocalDateTime.now(data.clubs.get(t.clubId).zone)))
                rows.add(m("ID", t.id, "TrainingCustomerID", m.ID, "FitnessCustomerID", m.ID, "Consumed", false, "StartDateTime", WALL.format(t.wall),
                        "EndDateTime", WALL.format(t.wall.plusMinutes(t.duration)), "Durration", t.duration, "Trainer", person(t.trainerId), "Club", club(t.clubId)));
        return rows;
    }

    // ---- courts ----

    private int freeMinutes(ClubData.Court court, LocalDateTime start, Booking except) {
        int[] hours = data.clubs.get(court.clubId).hours.get(ClubData.dayId(start.getDayOfWeek()));
        if (hours == null || start.toLocalTime().isBefore(ClubData.hhmm(hours[0])))
            return 0;
        LocalDateTime limit = start.toLocalDate().atTime(ClubData.hhmm(hours[1]));
        if (limit.isAfter(start.plusMinutes(120)))
            limit = start.plusMinutes(120);
        for (Booking b : courtBookings)
            if (b != except && !b.cancelled && b.courtId == court.id && b.wall.plusMinutes(b.duration).isAfter(start) && b.wall.isBefore(limit))
                limit = b.wall.isAfter(start) ? b.wall : start;
        return (int) Duration.between(start, limit).toMinutes() / 30 * 30;
    }

    private Reply courtAvailability(Call c) {
        JsonObject o = c.obj();
        ClubData.Club club = data.clubs.get(i(o, "ClubID"));
        LocalDateTime day = ClubData.parseWall(s(o, "AvailabilityDate"));
        if (club == null || day == null)
            return fail("Please choose a club and a date.");
        int[] hours = club.hours.get(ClubData.dayId(day.getDayOfWeek()));
        List<Object> rows = new ArrayList<>();
        LocalDateTime now = LocalDateTime.now(club.zone);
        for (ClubData.Court court : data.courts.values()) {
            if (court.clubId != club.id || court.amenityId != i(o, "AmenityTypeID") || hours == null)
                continue;
            for (LocalDateTime t = day.toLocalDate().atTime(ClubData.hhmm(hours[0])); t.isBefore(day.toLocalDate().atTime(ClubData.hhmm(hours[1]))); t = t.plusMinutes(30)) {
                int free = freeMinutes(court, t, null);
                if (t.isAfter(now) && free >= 30)
                    rows.add(m("DateAndTime", WALL.format(t), "MinsAvailable", free, "AmenitiesID", court.id, "Description", court.name));
            }
        }
        return ok(rows);
    }

    private Booking courtBooking(Call c) {
        int id = i(c.obj(), "AmenititesAppointmentID");
        for (Booking b : courtBookings)
            if (b.id == id && b.member == c.member && !b.cancelled)
                return b;
        return null;
    }

    private Reply createCourtBooking(Call c) {
        JsonObject o = c.obj();
        ClubData.Court court = data.courts.get(i(o, "AmenityID"));
        LocalDateTime start = ClubData.parseWall(s(o, "StartDate"));
        int minutes = i(o, "Duration");
        if (!c.member.HasCourts)
            return fail("Your membership does not include court reservations.");
        if (court == null || start == null || minutes < 30 || minutes > 120 || minutes % 30 != 0)
            return fail("Please choose a court, a time and a length of 30 to 120 minutes.");
        if (!start.isAfter(LocalDateTime.now(data.clubs.get(court.clubId).zone)) || freeMinutes(court, start, null) < minutes)
            return fail("This court is not available at that time.");
        for (Booking b : courtBookings)
            if (b.member == c.member && !b.cancelled && b.wall.isBefore(start.plusMinutes(minutes)) && b.wall.plusMinutes(b.duration).isAfter(start))
                return fail("You already have a court reserved at that time.");
        Booking b = new Booking();
        b.id = ++nextId; b.member = c.member; b.clubId = court.clubId; b.courtId = court.id; b.wall = start; b.duration = minutes;
        b.notes = s(o, "Notes");
        courtBookings.add(b);
        return ok(String.valueOf(b.id));
    }

    private List<Object> upcomingCourts(ClubData.Member m) {
        List<Object> rows = new ArrayList<>();
        for (Booking b : courtBookings)
            if (b.member == m && !b.cancelled && b.wall.plusMinutes(b.duration).isAfter(LocalDateTime.now(data.clubs.get(b.clubId).zone)))
                rows.add(m("AmenititesAppointmentID", b.id, "StartTime", WALL.format(b.wall), "EndTime", WALL.format(b.wall.plusMinutes(b.duration)),
                        "Notes", b.notes, "OtherCustomerNames", "", "ClubID", b.clubId, "ClubDescription", data.clubs.get(b.clubId).name,
                        "AmenityDescription", data.courts.get(b.courtId).name));
        return rows;
    }

    private Reply deleteCourtBooking(Call c) {
        Booking b = courtBooking(c);
        if (b == null)
            return fail("The reservation could not be found.");
        b.cancelled = true;
        return ok(null);
    }

    private Reply alternateCourts(Call c) {
        Booking b = courtBooking(c);
        if (b == null)
            return fail("The reservation could not be found.");
        List<Object> rows = new ArrayList<>();
        ClubData.Court mine = data.courts.get(b.courtId);
        for (ClubData.Court court : data.courts.values())
            if (court != mine && court.clubId == mine.clubId && court.amenityId == mine.amenityId && freeMinutes(court, b.wall, null) >= b.duration)
                rows.add(m("DateAndTime", WALL.format(b.wall), "MinsAvailable", b.duration, "AmenitiesID", court.id, "Description", court.name));
        return ok(rows);
    }

    private Reply changeCourt(Call c) {
        Booking b = courtBooking(c);
        ClubData.Court court = data.courts.get(i(c.obj(), "NewAmenityID"));
        if (b == null || court == null || court.clubId != b.clubId)
            return fail("The reservation could not be changed.");
        if (freeMinutes(court, b.wall, b) < b.duration)
            return fail("That court is not available at this time.");
        b.courtId = court.id;
        return ok(null);
    }

    // ---- guests ----

    private Reply createVipGuest(Call c) {
        JsonObject g = c.obj();
        String email = s(g, "Email").trim();
        if (!c.member.HasGuests)
            return fail("Your membership does not include VIP guests.");
        if (s(g, "FirstName").trim().isEmpty() || s(g, "LastName").trim().isEmpty() || !email.contains("@"))
            return fail("Please enter your guest's first name, last name and e-mail address.");
        for (Guest x : vipGuests)
            if (x.member == c.member && x.email.equalsIgnoreCase(email))
                return fail(s(g, "FirstName") + " is already on your guest list.");
        Instant now = Instant.now();
        boolean cell = s(g, "PhoneType").toLowerCase().startsWith("c") || s(g, "PhoneType").toLowerCase().startsWith("m");
        Guest x = new Guest();
        x.member = c.member;
        x.email = email;
        x.row = m("GuestID", ++nextId, "ClubID", data.clubs.containsKey(i(g, "ClubID")) ? i(g, "ClubID") : c.member.ClubID,
                "FirstName", s(g, "FirstName").trim(), "LastName", s(g, "LastName").trim(), "Phone", cell ? "" : s(g, "PhoneNumber"),
                "CellPhone", cell ? s(g, "PhoneNumber") : "", "Email", email, "JoinOutcomeID", 0, "CreateDate", ClubData.dotNet(now),
                "GuestPassID", ++nextId, "GuestPassTypeID", i(g, "GuestPassTypeID"), "IssueDate", ClubData.dotNet(now),
                "ExpireDate", ClubData.dotNet(now.plus(Duration.ofDays(14))));   // the app calls it a 14 day pass
        vipGuests.add(x);
        return ok(null);
    }

    /** A free pass for a prospective member; one per e-mail address every 30 days. Value is the pass barcode. */
    private Reply createGuestPass(Call c) {
        JsonObject g = c.obj();
        String email = s(g, "Email").trim();
        if (!data.clubs.containsKey(i(g, "ClubID")))
            return fail("Please choose a club.");
        if (s(g, "FirstName").trim().isEmpty() || s(g, "LastName").trim().isEmpty() || !email.contains("@"))
            return fail("Please enter your first name, last name and e-mail address.");
        Instant limit = Instant.now().minus(Duration.ofDays(30));
        for (Guest x : freePasses)
            if (x.email.equalsIgnoreCase(email) && Instant.parse((String) x.row.get("Issued")).isAfter(limit))
                return fail("A free pass was already issued to this e-mail address.");
        Guest x = new Guest();
        x.email = email;
        x.row = m("Barcode", String.format("GP%08d", ++nextId), "ClubID", i(g, "ClubID"), "GuestPassTypeID", i(g, "GuestPassTypeID"),
                "Issued", Instant.now().toString(), "ClientIP", s(g, "ClientIP"));
        freePasses.add(x);
        return ok((String) x.row.get("Barcode"));
    }

    // ---- messages, banners, logos ----

    private static final DateTimeFormatter PACIFIC = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS").withZone(ZoneId.of("US/Pacific"));

    /** New messages for the member, each handed to a device once (Action "I"); dates in US/Pacific time, as the app expects. */
    private Reply messages(Call c) {
        List<Object> rows = new ArrayList<>();
        for (Note n : notes) {
            String key = c.deviceId + "|" + n.id;
            if ((n.memberId != 0 && n.memberId != c.member.ID) || n.ends.isBefore(Instant.now()) || dismissed.contains(c.member.ID + "|" + n.id) || !delivered.add(key))
                continue;
            rows.add(m("NoticeID", n.id, "CreatedDate", PACIFIC.format(n.created), "EndDate", PACIFIC.format(n.ends), "Detail", n.detail,
                    "Summary", n.summary, "Title", n.title, "URL", n.url, "Action", "I", "Icon", null, "ReminderPeriod", new int[]{24, 72, 168}, "ExtraInfo", "",
                    "Category", "General", "MessageId", n.id, "ActionTitle", n.url.isEmpty() ? "" : "Open", "DismissTitle", "Dismiss", "RemindTitle", "Remind Me"));
        }
        return ok(rows);
    }

    private Reply messageResponse(Call c) {
        JsonObject o = c.obj();
        int id = i(o, "MessageId");
        if (notes.stream().noneMatch(n -> n.id == id))
            return fail("Message not found.");
        if (b(o, "DismissClick"))
            dismissed.add(c.member.ID + "|" + id);
        tracked.add("UpdateMessageResponse " + c.member.ID + " " + o);
        return ok(null);
    }

    private Map<String, Object> bannerList(ClubData.Member member) {
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> b : banners) {
            int customer = (Integer) b.get("CustomerID"), club = (Integer) b.get("ClubID");
            if ((customer == 0 || member != null && member.ID == customer) && (club == 0 || member != null && member.ClubID == club)) {
                Map<String, Object> row = new LinkedHashMap<>(b);
                row.put("CustomerID", member == null ? 0 : member.ID);   // the member's list: the app shows the rows bearing its ID
                rows.add(row);
            }
        }
        return m("BannerConfiguration", m("RefreshInterval", 60, "RotateInterval", 5), "Banners", rows);
    }

    private Reply bannerImage(Call c) {
        int id = c.num();
        for (Map<String, Object> b : banners)
            if (b.get("ImageID").equals(id))
                return ok(m("ImageBinary", base64("banner-" + id, 0x1F4E79 + id * 0x101010), "ImageFormat", "png", "ImageID", id));
        return fail("Image not found.");
    }

    private Reply amenityLogo(Call c) {
        ClubData.LicensedAmenity la = data.licensed.get(c.num());
        return la == null ? fail("Logo not found.")
                : ok(m("AmenityServiceID", la.serviceId, "LogoName", la.name, "ImageFormat", "png", "LogoBinary", base64("logo-" + la.id, 0xC0CA33)));
    }

    // ---- favourites, workout calendar, videos ----

    /** Sync rows changed since a time: {Action A|D, TableName, Data (JSON text, or plain text for the video filters)}. */
    private List<Object> syncRows(List<Sync> rows, Instant since) {
        List<Object> out = new ArrayList<>();
        for (Sync r : rows) {
            if (r.modified.isBefore(since))
                continue;
            Map<String, Object> d = new LinkedHashMap<>(r.data);
            d.remove("member");
            Object text = d.containsKey("text") ? d.get("text") : GSON.toJson(d);
            out.add(m("Action", r.active ? "A" : "D", "TableName", r.table, "Data", text));
        }
        return out;
    }

    private static Instant sinceUtc(String since) {
        LocalDateTime t = ClubData.parseWall(since);
        return t == null ? Instant.EPOCH : t.toInstant(ZoneOffset.UTC);
    }

    private Reply favorite(Call c, String table, String... keys) {
        JsonObject o = c.obj();
        StringBuilder key = new StringBuilder(c.member.ID + "|" + table);
        Map<String, Object> d = new LinkedHashMap<>();
        for (String k : keys) {
            key.append('|').append(s(o, k));
            d.put(k.equals("InstructorId") ? "Instructorid" : k, k.equals("ClassTime") ? s(o, k) : (Object) i(o, k));
        }
        if (table.equals("CLUB") && !data.clubs.containsKey(i(o, "ClubId")))
            return fail("Club not found.");
        Sync f = new Sync();
        f.table = table;
        f.active = i(o, "IsActive") == 1;
        f.modified = Instant.now();
        d.put("ModifiedDate", WALL.format(LocalDateTime.ofInstant(f.modified, ZoneId.systemDefault())));
        d.put("member", c.member.ID);
        f.data = d;
        favorites.remove(key.toString());
        favorites.put(key.toString(), f);
        return ok(null);
    }

    private Reply favoriteUpdates(Call c) {
        LocalDateTime since = ClubData.parseWall(c.str());
        Instant from = since == null ? Instant.EPOCH : since.atZone(ZoneId.systemDefault()).toInstant();
        List<Sync> mine = new ArrayList<>();
        for (Sync f : favorites.values())
            if (f.data.get("member").equals(c.member.ID))
                mine.add(f);
        return ok(syncRows(mine, from));
    }

    private Reply addCalendarEntry(Call c) {
        JsonObject o = c.obj();
        ClubData.Club club = data.clubs.get(i(o, "ClubId"));
        if (club == null || !o.has("StartDate"))
            return fail("Please choose a club and a time.");
        CalEvent e = new CalEvent();
        e.member = c.member; e.sourceId = ++nextId; e.eventTypeId = i(o, "EventTypeId"); e.clubId = club.id;
        e.scheduleId = i(o, "EventId"); e.instructorId = i(o, "InstructorId"); e.notes = s(o, "Note");
        e.start = LocalDateTime.ofInstant(GSON.fromJson(o.get("StartDate"), java.util.Date.class).toInstant(), ZoneId.systemDefault());
        e.end = o.has("EndDate") ? LocalDateTime.ofInstant(GSON.fromJson(o.get("EndDate"), java.util.Date.class).toInstant(), ZoneId.systemDefault()) : e.start;
        e.modified = Instant.now();
        calendar.add(e);
        return ok(m("NewId", e.sourceId, "NewNoteId", e.notes.isEmpty() ? 0 : e.sourceId, "NewInstanceId", e.sourceId));
    }

    private Reply calendarChange(Call c, boolean hide) {
        JsonObject o = c.obj();
        for (CalEvent e : calendar)
            if (e.member == c.member && e.sourceId == o.get("SourceId").getAsLong() && i(o, "SourceTableId") == 5 && !e.deleted) {
                if (hide) e.deleted = true;
                else e.notes = s(o, "Note");
                e.modified = Instant.now();
                return ok("1");
            }
        return new Reply(false, "The calendar entry could not be found.", "0");
    }

    private Reply calendarUpdates(Call c) {
        Instant since = sinceUtc(c.str());
        List<Object> rows = syncRows(eventTypes, since);
        for (CalEvent e : calendar) {
            if (e.member != c.member || e.modified.isBefore(since))
                continue;
            ClubData.Schedule s = data.schedules.get(e.scheduleId);
            ClubData.Trainer t = data.trainers.get(e.instructorId);
            String description = s != null ? s.className : eventTypes.stream().filter(x -> x.data.get("EventTypeId").equals(e.eventTypeId))
                    .map(x -> (String) x.data.get("Description")).findFirst().orElse("Workout");
            rows.add(m("Action", e.deleted ? "D" : "A", "TableName", "WorkoutCalendar", "Data", GSON.toJson(m("SourceTableId", 5, "SourceId", e.sourceId,
                    "EventTypeId", e.eventTypeId, "EventDescription", description, "ClubId", e.clubId, "ClubName", data.clubs.get(e.clubId).name,
                    "StartDate", WALL.format(e.start), "EndDate", WALL.format(e.end), "Attended", 0, "AmenityId", 0, "ClassSchedulesID", e.scheduleId,
                    "InstructorName", t == null ? "" : t.name, "InstructorId", e.instructorId, "ParentId", 0, "Notes", e.notes))));
        }
        return ok(rows);
    }

    private Sync videoRow(int videoId) {
        for (Sync r : videoCatalog)
            if (r.table.equals("video") && r.data.get("VideoID").equals(videoId))
                return r;
        return null;
    }

    private Reply videoArt(String name, int rgb) {
        for (Sync r : videoCatalog)
            if (r.data.containsValue(name) && !name.isEmpty())
                return ok(base64(name, rgb));
        return fail("Image not found.");
    }

    // ---- seed: the server's own records beside club.db ----

    private Sync sync(List<Sync> list, String table, Object... kv) {
        Sync r = new Sync();
        r.table = table;
        r.data = m(kv);
        r.modified = started;
        list.add(r);
        return r;
    }

    private void seed() {
        ZoneId here = ZoneId.systemDefault();
        String created = WALL.format(LocalDateTime.ofInstant(started, here));
        for (ClubData.Member m : data.members) {
            ClubData.Club home = data.clubs.get(m.ClubID);
            List<ClubData.Club> all = new ArrayList<>(data.clubs.values());
            int[][] visits = m.ID == 100001 ? new int[][]{{2, 730, 0}, {5, 1815, 0}, {9, 645, 1}} : m.ID == 100002 ? new int[][]{{1, 1210, 0}, {6, 1740, 0}} : new int[0][];
            for (int[] v : visits) {
                Checkin k = new Checkin();
                k.id = ++nextId; k.member = m; k.clubId = v[2] == 0 ? home.id : all.get((all.indexOf(home) + 1) % all.size()).id;
                k.wall = LocalDate.now(home.zone).minusDays(v[0]).atTime(ClubData.hhmm(v[1]));
                checkins.add(k);
            }
            if (m.ID == 100001) {   // one VIP guest already on member1's list
                Guest g = new Guest();
                g.member = m; g.email = "jordan.lee@example.com";
                g.row = m("GuestID", ++nextId, "ClubID", home.id, "FirstName", "Jordan", "LastName", "Lee", "Phone", "(555) 020-0001",
                        "CellPhone", "(555) 020-0002", "Email", g.email, "JoinOutcomeID", 0, "CreateDate", ClubData.dotNet(started),
                        "GuestPassID", ++nextId, "GuestPassTypeID", 0, "IssueDate", ClubData.dotNet(started), "ExpireDate", ClubData.dotNet(started.plus(Duration.ofDays(14))));
                vipGuests.add(g);
            }
            List<ClubData.Trainer> trainers = data.clubTrainers.getOrDefault(home.id, List.of());
            for (int week = 1; m.HasTraining && week <= 2 && trainers.size() >= 2; week++) {
                Booking t = new Booking();
                t.id = ++nextId; t.member = m; t.clubId = home.id; t.trainerId = trainers.get(week - 1).id; t.duration = 60;
                t.wall = LocalDate.now(home.zone).minusDays(7L * week).atTime(9, 0);
                training.add(t);
            }
        }
        String[][] messages = {{"0", "Welcome to the Fitness Club app", "See your membership card, book classes and more.",
                "Use the app to check in, reserve classes, courts and personal training, and keep your workouts on the calendar.", ""},
                {"100001", "Personal training sessions", "You have personal training sessions ready to book.",
                        "Book a session with a trainer at your club from the Personal Training screen.", ""}};
        for (String[] n : messages) {
            Note x = new Note();
            x.id = ++nextId; x.memberId = Integer.parseInt(n[0]); x.title = n[1]; x.summary = n[2]; x.detail = n[3]; x.url = n[4];
            x.created = started; x.ends = started.plus(Duration.ofDays(30));
            notes.add(x);
        }
        ClubData.Club closed = new ArrayList<>(data.clubs.values()).get(Math.min(2, data.clubs.size() - 1));
        LocalDate from = LocalDate.now(closed.zone).plusDays(10);
        closures.add(m("ClubID", closed.id, "Reason", "Closed for floor refinishing", "StartDate", WALL.format(from.atStartOfDay()),
                "EndDate", WALL.format(from.plusDays(1).atTime(23, 59)), "TBDFlag", false));
        String start = UTC.format(started.minus(Duration.ofDays(1))), end = UTC.format(started.plus(Duration.ofDays(365)));
        Object[][] bannerRows = {{1, 11, 0, 0, "Bring a friend", "VIP guests work out free with you."},
                {2, 12, 0, 0, "Classes for every level", "Find a class near you and reserve your spot."},
                {3, 13, 100001, 0, "Your trainer is waiting", "Book a personal training session today."}};
        for (Object[] b : bannerRows)
            banners.add(m("IsManualBanner", false, "CustomerID", b[2], "ClubID", b[3], "Priority", b[0], "StartDate", start, "EndDate", end,
                    "ImageBinary", null, "ImageiOSSize", "", "ManualBannerTitle", b[4], "ManualBannerDescription", b[5], "ManualBannerButtonName", "",
                    "ManualColorCode", "1F4E79", "BannerActionTypeID", 1, "BannerActionType", "", "ActionEndPoint", "", "BannerRotateInSeconds", 5,
                    "BannerRefreshInMinutes", 60, "ImageID", b[1], "ImageFormat", "png", "BannerID", b[0], "ImageBinaryBase64", ""));
        String[][] types = {{"1", "Group Class", "1F4E79"}, {"2", "Personal Training", "2E7D32"}, {"3", "Workout", "EF6C00"}, {"4", "Court Reservation", "6A1B9A"}};
        for (String[] t : types)
            sync(eventTypes, "EventType", "EventTypeId", Integer.parseInt(t[0]), "Description", t[1], "Color", t[2], "IsActive", 1,
                    "LocationInfo", "", "AdditionalInfo", "");
        sync(videoCatalog, "filter", "text", "1");
        sync(videoCatalog, "studiozonefilter", "text", "2");
        String[] audiences = {"At-Home Workouts", "Studio"};
        for (int a = 1; a <= 2; a++)
            sync(videoCatalog, "intendedaudience", "AudienceID", a, "Audience", audiences[a - 1], "IsActive", 1, "CreatedDate", created, "ModifiedDate", created);
        String[][] categories = {{"1", "Strength", "Build strength with little or no equipment.", "1"}, {"2", "Cardio", "Raise your heart rate at home.", "1"},
                {"3", "Studio Classes", "Classes recorded in the studio.", "2"}};
        for (String[] k : categories)
            sync(videoCatalog, "category", "CategoryID", Integer.parseInt(k[0]), "ParentCategoryID", 0, "CategoryName", k[1], "Description", k[2],
                    "Seq", Integer.parseInt(k[0]), "AudienceID", Integer.parseInt(k[3]), "IsActive", 1, "Image", "category-" + k[0] + "-image",
                    "Icon", "category-" + k[0] + "-icon", "TextColor", "1F4E79", "CreatedDate", created, "ModifiedDate", created);
        String[][] videos = {{"1", "Full Body Strength", "1", "A 20 minute strength circuit.", "1200"}, {"2", "Core Basics", "1", "Ten minutes of core work.", "600"},
                {"3", "Cardio Intervals", "2", "Intervals to raise your heart rate.", "900"}, {"4", "Studio Cycle", "3", "A studio cycle class.", "1800"}};
        for (String[] v : videos) {
            int id = Integer.parseInt(v[0]), category = Integer.parseInt(v[2]);
            sync(videoCatalog, "video", "VideoID", id, "InternalVideoID", v[0], "VideoName", v[1], "VideoDuration", Integer.parseInt(v[4]),
                    "VideoDescription", v[3], "VideoThumbnail", "video-" + id + "-thumbnail", "HDVideoSize", 2500000, "SDVideoSize", 1200000,
                    "HDVideoLink", dataUrl() + "Videos/" + id + "_HD.mp4", "SDVideoLink", dataUrl() + "Videos/" + id + "_SD.mp4",
                    "StreamLink", dataUrl() + "Videos/" + id + "_SD.mp4", "IsActive", 1, "Rating", 0.0, "StartDate", created, "EndDate", null,
                    "CreatedDate", created, "ModifiedDate", created);
            sync(videoCatalog, "videocategory", "VideoCategoryID", id, "CategoryID", category, "VideoID", id, "AudienceID", category == 3 ? 2 : 1,
                    "Seq", id, "IsActive", 1, "CreatedDate", created, "ModifiedDate", created);
        }
    }
}
