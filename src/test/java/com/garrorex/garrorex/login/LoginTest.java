/*
 * Exercises member login with Robolectric: logging in from the home page, the three-step create
 * and reset of a login, PIN setup, use, lockout and removal, links that log in or open a club, and
 * logging out. Screens are followed through the application's queue of started activities. next()
 * waits for and removes the next intent any screen started, and open() builds and sets up the
 * activity it names, so an intent a test does not open must still be taken off, as the home-page
 * test does. Views are found and tapped by their shown text through click() and find(), and each
 * helper idles the main looper so posted work and dialogs appear before the asserts.
 */
package com.garrorex.garrorex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.EmailLinkReceiver;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.CreateAccountRequest;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.garrorex.checkin.CheckinActivity;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.garrorex.search.clubs.ClubDetailActivity;
import com.garrorex.garrorex.settings.SettingsActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Util;
import com.testsupport.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class LoginTest extends AppTest {

    @Test
    public void membersLogInFromTheHomePage() throws Exception {
        registerDevice();
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        click(home, "Yes"); // "Are you a member?"
        // Taking this intent off the queue keeps it from being returned for the menu's start
        // below.
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        shadowOf(home).clickMenuItem(R.id.menu_Login);
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        // The home page's Log In tile is a third way to the login screen, and the only one of the
        // three opened here.
        click(home, "Log In");
        Activity login = open(next());

        login.findViewById(R.id.button_Login).performClick();
        idle();
        // Both empty fields are reported together in one dialog, one message per line.
        assertTrue(dialogTexts().containsAll(List.of("Login Error", "Please enter your user name.\nPlease enter your password.")));
        type(login, R.id.editText_LoginUserName, "member1");
        type(login, R.id.editText_LoginPassword, "wrong");
        login.findViewById(R.id.button_Login).performClick();
        // The wrong-password message comes back from the server, so it is awaited.
        waitFor(() -> dialogTexts().contains("The username or password you entered is incorrect."));

        type(login, R.id.editText_LoginPassword, "Passw0rd1");
        login.findViewById(R.id.button_Login).performClick();
        // Success both marks the user logged in and offers a PIN; waiting for the two together
        // leaves the login state saved.
        waitFor(() -> new Lib().IsUserLoggedIn(app) && dialogTexts().contains("Create Pin"));
        // A login leaves a non-empty token in the private preferences, and the password is kept
        // with the user.
        assertFalse(app.getSharedPreferences("private_preferences", 0).getString("Token", "").isEmpty());
        assertEquals("Passw0rd1", new Lib().GetUser(app).Password);
        waitFor(() -> new Util().LoadObject(app, "CustomerBasic") != null);
        // The customer record is saved after the login completes, so it is awaited; its ID
        // identifies the logged-in member.
        assertEquals(100001, ((CustomerBasic) new Util().LoadObject(app, "CustomerBasic")).ID);
        awaitClubDbDownloads(); // the login's fresh club DB, before the home page reads it

        dialogButton(AlertDialog.BUTTON_NEGATIVE); // no PIN
        // After the login the home page shows the member tiles and no Log In tile.
        List<String> tiles = texts(open(next()).findViewById(R.id.homepageBody));
        assertTrue(tiles.toString(), tiles.containsAll(List.of("Membership Card", "My Account")) && !tiles.contains("Log In"));
    }

    @Test
    public void membersCreateAndResetTheirLoginInThreeSteps() throws Exception {
        registerDevice();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Create mode identifies the member by barcode and verifies with a five-digit proof; reset
        // below verifies with an email instead.
        Activity step3 = identifyAndVerify(login, R.id.button_LoginCreate, "2000100003", "52222");
        // The third step's title shows which mode the first button chose.
        assertEquals("Create Account", ((AppCompatActivity) step3).getSupportActionBar().getTitle());
        setLogin(step3, "jamie.n", "Secret123", "jamie@example.com");
        step3.findViewById(R.id.button_LoginNextStep).performClick();
        waitFor(() -> new Lib().IsUserLoggedIn(app) && dialogTexts().contains("Create Pin"));
        assertEquals("jamie.n", new Lib().GetUser(app).Username);

        // Logging out first means the wait below passes only once the reset has logged the member
        // in again.
        new Lib().Logout(app);
        step3 = identifyAndVerify(login, R.id.button_LoginForgotPwd, "2000100002", "member2@example.com");
        assertEquals("Reset Account", ((AppCompatActivity) step3).getSupportActionBar().getTitle());
        // An empty email leaves the email field untouched in reset mode.
        setLogin(step3, "riley_s", "NewPass99", "");
        step3.findViewById(R.id.button_LoginNextStep).performClick();
        waitFor(() -> new Lib().IsUserLoggedIn(app) && "riley_s".equals(new Lib().GetUser(app).Username));

        // Asking to create a login that exists offers to reset it instead.
        step3 = identifyAndVerify(login, R.id.button_LoginCreate, "2000100001", "41111");
        // No third step was started here, so identifyAndVerify returned the verify screen with its
        // dialog.
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Account Options"));
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        // The positive button starts the flow again in reset mode, passed as a string extra.
        assertEquals("reset", next().getStringExtra("com.garrorex.garrorex.login.Mode"));
    }

    @Test
    public void loginFieldsFollowTheRuleTexts() throws Exception {
        registerDevice();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Activity step3 = identifyAndVerify(login, R.id.button_LoginCreate, "2000100003", "52222");
        setLogin(step3, "jamie.n", "Secret124", "jamie@example.com");
        // The password and its confirmation are first typed the same, then only the password is
        // changed, so the two differ by one character.
        type(step3, R.id.editText_LoginPassword, "Secret123");
        step3.findViewById(R.id.button_LoginNextStep).performClick();
        // One idle is enough because this check shows its dialog without waiting on a reply.
        idle();
        assertTrue(dialogTexts().contains("Review your Account Information"));
        assertFalse(new Lib().IsUserLoggedIn(app));
    }

    @Test
    public void aPinIsOfferedSetUsedAndManaged() throws Exception {
        logIn("member1", "Passw0rd1");
        // Also waits for the customer record, since the PIN saved below is checked against its
        // customer ID.
        waitFor(() -> dialogTexts().contains("Create Pin") && new Util().LoadObject(app, "CustomerBasic") != null);
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        Activity step1 = open(next());
        // The two PIN steps each take the same four digits, entry then confirmation, before the
        // PIN is stored.
        keys(step1, "1234");
        Activity step2 = open(next());
        keys(step2, "1234");
        assertEquals("1234", new Lib().getDigitalPin().DigitPin);
        assertEquals(100001, new Lib().getDigitalPin().CustomerID);
        // Finishing the PIN setup returns to the home page.
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());

        new Lib().Logout(app);
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With a PIN stored, Log In opens the PIN keypad instead of the password form.
        click(home, "Log In");
        Activity pinLogin = open(next());
        keys(pinLogin, "1234");
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(new Lib().IsUserLoggedIn(app));

        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Managing the PIN asks for the current PIN before the manage screen opens.
        settings.findViewById(R.id.btnPin).performClick();
        Activity pinCheck = open(next());
        keys(pinCheck, "1234");
        Activity manage = open(next());
        assertEquals(DigitPinManageActivity.class, manage.getClass());
        manage.findViewById(R.id.btnDeletePin).performClick();
        // Deleting leaves an empty PIN string rather than no PIN object.
        assertEquals("", new Lib().getDigitalPin().DigitPin);

        // Another member logging in on this phone clears the stored PIN.
        new Lib().saveDigitalPin(pin("1234"));
        new Lib().Logout(app);
        logIn("member2", "Passw0rd2");
        assertEquals("", new Lib().getDigitalPin().DigitPin);
    }

    @Test
    public void aWrongPinLocksTheKeypadForTwoSeconds() throws Exception {
        logIn("member1", "Passw0rd1");
        new Lib().saveDigitalPin(pin("1234"));
        Activity pinLogin = Robolectric.buildActivity(DigitPinLoginActivity.class).setup().get();
        TextView status = pinLogin.findViewById(R.id.statusMessage);
        // These four digits do not match the stored PIN.
        keys(pinLogin, "9999");
        assertEquals("Wrong PIN.", status.getText().toString());
        keys(pinLogin, "1");
        assertEquals("8", ((TextView) pinLogin.findViewById(R.id.pinBox3)).getText().toString()); // locked: key ignored
        long start = System.currentTimeMillis();
        waitFor(() -> status.getText().length() == 0);
        // The status clears when the lock ends; checking for more than 1500 ms leaves slack under
        // the two seconds of the test's name.
        assertTrue(System.currentTimeMillis() - start > 1500);
    }

    @Test
    public void linksCreateALoginOpenAClubsClassesAndLogIn() throws Exception {
        Intent createLogin = new Intent(Intent.ACTION_VIEW, Uri.parse("https://members.fitnessclub.example/createlogin?token=QR-100001"));
        // The manifest routes this web link to the link receiver.
        assertEquals(EmailLinkReceiver.class.getName(), app.getPackageManager().resolveActivity(createLogin, 0).activityInfo.name);
        new Lib().saveDigitalPin(pin("2468")); // another member's PIN
        Robolectric.buildActivity(EmailLinkReceiver.class, createLogin).setup();
        open(next()); // AutoCreateAccountActivity
        // Auto-created accounts land on the check-in screen, logged in as the member the link's
        // token names.
        assertEquals(CheckinActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(new Lib().IsUserLoggedIn(app));
        assertEquals("member1", new Lib().GetUser(app).Username);
        // The PIN saved before the link belonged to another member and is cleared by this login.
        assertEquals("", new Lib().getDigitalPin().DigitPin);

        Intent classes = new Intent(Intent.ACTION_VIEW, Uri.parse("https://members.fitnessclub.example/clubclassscreen?clubid=102"));
        Robolectric.buildActivity(EmailLinkReceiver.class, classes).setup();
        Activity club = open(next());
        assertEquals(ClubDetailActivity.class, club.getClass());
        // The club link opens the club's details on page index 2, the third page.
        assertEquals(2, ((ViewPager) club.findViewById(R.id.viewPager_Search)).getCurrentItem());

        new Lib().Logout(app);
        Intent autoLogin = new Intent(Intent.ACTION_VIEW, Uri.parse("fitnessclub://login?customerid=100003"));
        // A custom-scheme link resolves to the auto-login screen.
        assertEquals(AutoLoginActivity.class.getName(), app.getPackageManager().resolveActivity(autoLogin, 0).activityInfo.name);
        Activity auto2 = Robolectric.buildActivity(AutoLoginActivity.class, autoLogin).setup().get();
        // The proof field is shown only after the screen has loaded the customer from the link, so
        // the test waits for it.
        waitFor(() -> auto2.findViewById(R.id.editText_First5Digits).isShown());
        type(auto2, R.id.editText_First5Digits, "52222");
        auto2.findViewById(R.id.button_LoginNextStep).performClick();
        type(auto2, R.id.editText_LoginUserName, "jamie.n");
        type(auto2, R.id.editText_LoginPassword, "Secret123");
        type(auto2, R.id.editText_LoginPasswordConfirm, "Secret123");
        // Creating the login ends with the PIN offer, like a normal login.
        auto2.findViewById(R.id.button_LoginCreate).performClick();
        waitFor(() -> dialogTexts().contains("Create Pin"));
        assertTrue(new Lib().IsUserLoggedIn(app));
        assertEquals("jamie.n", new Lib().GetUser(app).Username);
    }

    @Test
    public void theLinkLoginIsAllowedBeforeTheDeviceIsRegistered() {
        // A fresh test starts with the device unregistered, yet the token login call still
        // succeeds; its message is the failure text if it does not.
        assertFalse(app.getSharedPreferences("private_preferences", 0).getBoolean("DeviceRegistered", false));
        CreateAccountRequest request = new CreateAccountRequest();
        request.Token = "QR-100003";
        ApiCallResults results = new Lib().QRCodeCreateLogin(request);
        assertTrue(results.Message, results.Success);
    }

    @Test
    public void membersLogOutFromSettings() throws Exception {
        logIn("member2", "Passw0rd2");
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.menu_Settings);
        Activity settings = open(next());
        settings.findViewById(R.id.btnLogout).performClick();
        idle();
        // Logging out asks for confirmation first.
        assertTrue(dialogTexts().contains("Are you sure you want to log out?"));
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        assertFalse(new Lib().IsUserLoggedIn(app));
        // Even after logging out, the PIN offer is shown again.
        assertTrue(dialogTexts().contains("Create Pin"));
        dialogButton(AlertDialog.BUTTON_NEUTRAL); // remind me later
        // The home page shows the Log In tile again.
        assertTrue(texts(open(next()).findViewById(R.id.homepageBody)).contains("Log In"));
    }

    // ---- the three steps of creating or resetting a login ----

    private Activity identifyAndVerify(Activity login, int button, String barcode, String proof) throws Exception {
        // Runs steps one and two. The button picks create or reset mode, the barcode identifies
        // the member and the proof verifies them.
        login.findViewById(button).performClick();
        Activity identify = open(next());
        type(identify, R.id.editText_LoginMemberKeyTag, barcode);
        identify.findViewById(R.id.button_LoginNextStep).performClick();
        Activity verify = open(next());
        type(verify, R.id.editText_LoginVerificaiton, proof);
        verify.findViewById(R.id.button_LoginNextStep).performClick();
        // Step two either starts step three or, when the login already exists, shows an Account
        // Options dialog. The wait ends on whichever comes first.
        waitFor(() -> shadowOf(verify).peekNextStartedActivity() != null || dialogTexts().contains("Account Options"));
        // Returns step three opened, or the verify screen itself when only the dialog appeared.
        return shadowOf(verify).peekNextStartedActivity() == null ? verify : open(next());
    }

    private static void setLogin(Activity step3, String user, String password, String email) {
        // The password goes into both password fields, and an empty email skips the email field.
        type(step3, R.id.editText_LoginUserName, user);
        type(step3, R.id.editText_LoginPassword, password);
        type(step3, R.id.editText_LoginPasswordConfirm, password);
        if (!email.isEmpty()) type(step3, R.id.editText_LoginEmail, email);
    }

    // ---- helpers ----

    private static com.garrorex.app.DigitPin pin(String digits) {
        // Only the digits are set; CustomerID and any other fields keep their defaults.
        com.garrorex.app.DigitPin pin = new com.garrorex.app.DigitPin();
        pin.DigitPin = digits;
        return pin;
    }

    private static void idle() {
        // Runs everything posted to the main looper so far.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
        // Idling lets work posted by the field's listeners run before the next step.
        idle();
    }

    private static void keys(Activity a, String digits) {
        // Each digit is tapped as the keypad button labelled with it, so every digit must be a
        // shown button label.
        for (char d : digits.toCharArray()) click(a, String.valueOf(d));
    }

    /** Taps the shown view with this text (or the clickable view around it). */
    private static void click(Activity a, String text) {
        // A shown view with exactly this text must exist, or find returns null and the click
        // fails.
        View v = find(a.getWindow().getDecorView(), text);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    private static View find(View v, String text) {
        // Depth-first in child order, returning the first shown TextView whose whole text matches.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text) && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                View found = find(((ViewGroup) v).getChildAt(k), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static List<String> dialogTexts() {
        // Returns an empty list until any dialog has been shown.
        return ShadowDialog.getLatestDialog() == null ? List.of() : texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static void dialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    /** The next activity the app started (from any screen), once it has. */
    private Intent next() {
        // The application's queue sees activities started from any screen, so the next intent is
        // found wherever it came from; it is awaited, then taken off.
        waitFor(() -> shadowOf((Application) app).peekNextStartedActivity() != null);
        return shadowOf((Application) app).getNextStartedActivity();
    }

    private static Activity open(Intent intent) throws Exception {
        // The activity class is loaded from the intent's component name and set up with that
        // intent, then the looper is idled so its posted work has run.
        Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        idle();
        return a;
    }
}
