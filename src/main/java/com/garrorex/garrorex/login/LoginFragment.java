/*
 * Runs the member login screen. The login button validates the typed username and password, then
 * starts the Login AsyncTask, which calls lib.Login off the UI thread and, on success, refreshes
 * profile, notification and widget data. Its onPostExecute sets preference resets and clears the
 * previous member's PIN, favorites and notifications when the credentials differ from the stored
 * user. It then either shows the PIN creation dialog or routes by the camefrom extra. The click
 * listener writes userName and password for the task to read, and doInBackground sets newUser
 * before onPostExecute reads it.
 */
package com.garrorex.garrorex.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.App;
import com.BaseActivity;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.CustomerProfile;
import com.garrorex.api.Lib;
import com.garrorex.api.MemberAccount;
import com.garrorex.app.AppUtil;
import com.garrorex.app.CheckinValues2;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.MobileAppLink;
import com.garrorex.app.NotificationsLib;
import com.garrorex.app.TrackingLib;
import com.garrorex.app.TrackingUploadService;
import com.garrorex.app.UpdateFavoritesService;
import com.garrorex.garrorex.navigation.ContactlessCheckinActivity;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.garrorex.notifications.NotificationsActivity;
import com.garrorex.garrorex.search.findclass.ReservationPassListActivity;
import com.garrorex.garrorex.widgets.LAFWidget;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Util;
import com.garrorex.services.ServiceUtil;
import com.lib.AnalyticsLib;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class LoginFragment extends Fragment {
    private String message;
    private static final String LOG = "Login";
    private EditText userNameEditText;
    private EditText pwdEditText;
    private Button loginButton;
    private Button createButton;
    private Button forgotButton;
    private Button btnScan;
    /**
     * Captured from the edit texts on each login click and read later by the Login task's
     * background thread, so they must be set before execute is called.
     */
    private String userName;
    private String password;
    /**
     * Name of the screen that sent the user to log in; it stays empty when the extra is missing,
     * and after a returning user's login it is matched exactly against three screen names, with
     * anything else going home.
     */
    private String cameFrom ="";
    private Util util;
    private Lib lib;
    private ProgressBar pBar;

    private ImageView imgPlayVideo;
    private FrameLayout frPlayVideo;
    private ImageView imgThumbnail;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lib = new Lib();
        util = new Util();
        // A retained fragment is not recreated on configuration changes, so the credential fields,
        // cameFrom and the instance that running AsyncTasks call back into survive a rotation.
        setRetainInstance(true);

        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            cameFrom = extras.getString("camefrom", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_fragment, container, false);
        BaseActivity act = (BaseActivity) getActivity();
        // Casts the host to BaseActivity to reach its support action bar, so this fragment
        // requires a BaseActivity host.
        act.getSupportActionBar().setSubtitle(getResources().getString(R.string.pageTitle_Login));

        pBar = (ProgressBar) view.findViewById(R.id.progressBar_login);
        frPlayVideo = (FrameLayout) view.findViewById(R.id.relativeLayout_PlayVideo);
        imgPlayVideo = (ImageView) view.findViewById(R.id.imgPlayVideo);
        imgThumbnail = (ImageView) view.findViewById(R.id.imageView_SearchClassVideo);

        try {
            ClubDBOpenHelper db = ClubDBOpenHelper.getInstance(getActivity());
            // Only the first stored link for the Login/Login pair is used for the thumbnail. With
            // no links, or on any exception, the video frame is hidden; if open returns false, the
            // frame is left as the layout defines it.
            if (db.open()) {
                ArrayList<MobileAppLink> Links = db.GetMobileLinks("Login", "Login");
                db.close();
                if (Links.size() > 0) {
                    new GetThumbnail().execute(Links.get(0).URL);
                } else {
                    frPlayVideo.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
            frPlayVideo.setVisibility(View.GONE);
        }



        loginButton = (Button) view.findViewById(R.id.button_Login);
        createButton = (Button) view.findViewById(R.id.button_LoginCreate);
        forgotButton = (Button) view.findViewById(R.id.button_LoginForgotPwd);
        btnScan = (Button) view.findViewById(R.id.btnScan);



        userNameEditText = (EditText) view.findViewById(R.id.editText_LoginUserName);
        pwdEditText = (EditText) view.findViewById(R.id.editText_LoginPassword);


        // Opens the scan prompt whose content depends on the Android version, see
        // QRScanLoginInDialog.
        btnScan.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                QRScanLoginInDialog();
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AnalyticsLib.TrackEvent(getResources().getString(R.string.event_src_login), getResources().getString(R.string.event_cat_login), "hnl_login_direct_login", "");
                StringBuilder ErrorMessage = new StringBuilder();
                com.garrorex.lib.Lib.HideKeyboard(v);

                // Each empty field appends its own message. With both empty, the dialog shows two
                // lines separated by the newline after the username message. The same text is also
                // used as the dialog's fragment tag.
                userName = userNameEditText.getText().toString();
                if (userName.equalsIgnoreCase("")) {
                    ErrorMessage.append(getString(R.string.login_userName) + "\n");
                }

                password = pwdEditText.getText().toString();
                if (password.equalsIgnoreCase("")) {
                    ErrorMessage.append(getString(R.string.login_enterpassword));
                }

                if (userName.equalsIgnoreCase("") || password.equalsIgnoreCase("")) {

                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    LoginDialogFragment alert = LoginDialogFragment.newInstance(ErrorMessage.toString());
                    alert.show(fm, ErrorMessage.toString());
                    return;
                }

                // The Login task starts only when the connection check returns true; otherwise the
                // click ends with the inputs left enabled.
                boolean connected = com.garrorex.lib.Lib.WarnIfNoConnection();

                if (connected == true) {
                    // Start login background task
                    new Login().execute();
                }

                return;
            }
        });

        // Create and forgot-password both open LoginIdentificationActivity, differing only in the
        // Mode extra ("Create" versus "Reset"). The BARCODE extra is always empty from here.
        createButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AnalyticsLib.TrackEvent(getResources().getString(R.string.event_src_login), getResources().getString(R.string.event_cat_login), "hnl_login_create_newaccount", "");
                com.garrorex.lib.Lib.HideKeyboard(v);
                Intent intent = new Intent(getActivity(), LoginIdentificationActivity.class);
                intent.putExtra("com.garrorex.garrorex.login.Mode", "Create");
                intent.putExtra("com.garrorex.garrorex.login.BARCODE", "");
                startActivity(intent);
            }
        });
        forgotButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AnalyticsLib.TrackEvent(getResources().getString(R.string.event_src_login), getResources().getString(R.string.event_cat_login), "hnl_login_forgot_username_password", "");
                com.garrorex.lib.Lib.HideKeyboard(v);
                Intent intent = new Intent(getActivity(), LoginIdentificationActivity.class);
                intent.putExtra("com.garrorex.garrorex.login.Mode", "Reset");
                intent.putExtra("com.garrorex.garrorex.login.BARCODE", "");
                startActivity(intent);
            }
        });

        com.garrorex.lib.Lib.HideKeyboard(view);
        return view;
    }

    /**
     * On API 26 (Oreo) and above, the dialog offers Continue, which opens the still-image camera,
     * plus Cancel. Below that, it shows a single Ok that only dismisses. IsContinue is effectively
     * final so the anonymous listener can capture it.
     */
    private void QRScanLoginInDialog(){
        int SDK_INT = Build.VERSION.SDK_INT;
        boolean IsContinue = SDK_INT >= Build.VERSION_CODES.O;
        String posStr = IsContinue ? "Continue" : "Ok";
        String messageText= IsContinue ? "Scan QR Code to Login In and enable Mobile Membership Card"
                : "Please download a third-party QR Scanning app and try again";

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        alert.setMessage(messageText);
        alert.setPositiveButton(posStr, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (IsContinue) {
                    Intent intent = new Intent("android.media.action.STILL_IMAGE_CAMERA");
                    startActivity(intent);
                }
                else
                    dialog.dismiss();
            }
        });
        if(IsContinue) {
            alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
        }
        alert.create().show();
    }


    /**
     * Downloads a YouTube thumbnail on a background thread and wires the video frame to play that
     * video; youTubeId is kept as a field so the click listener built in onPostExecute can use it.
     */
    private class GetThumbnail extends AsyncTask<String, Void, Bitmap> {
        String url;
        String youTubeId;
        Bitmap bitmap;
        boolean success = false;

        @Override
        protected Bitmap doInBackground(String... params) {
            try {
                url = params[0];
                if (url.indexOf("=") > 0) {
                    youTubeId = url.substring(url.indexOf("v=") + 2);
                    if (youTubeId.indexOf("&") > 0) {
                        youTubeId = youTubeId.substring(0, youTubeId.indexOf("&"));
                    }
                } else {
                    youTubeId = url;
                }
                // Builds the thumbnail address from the id and decodes the response stream into a
                // Bitmap.
                String url2 = "http://img.youtube.com/vi/" + youTubeId + "/0.jpg";
                URL conn = new URL(url2);
                URLConnection cn = conn.openConnection();
                InputStream i = cn.getInputStream();
                bitmap = BitmapFactory.decodeStream(i);
                success = true;
            } catch (Exception ex) {
                success = false;
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // The thumbnail view and click handler are set even when the download failed, but the
            // play icon appears only on success. Any exception in this method is ignored.
            try {
                imgThumbnail.setImageBitmap(result);
                if (success == true) {
                    imgPlayVideo.setVisibility(View.VISIBLE);
                }
                imgThumbnail.setVisibility(View.VISIBLE);
                frPlayVideo.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        AnalyticsLib.TrackScreenEvent("ClassDetails_PlayVideo");
                        try {
                            // Tries the standalone player with the key from resources. If that
                            // throws, it checks whether the YouTube app has a launch intent to
                            // choose between a not-installed toast and a network toast.
                            Intent videoIntent = YouTubeStandalonePlayer.createVideoIntent(getActivity(),
                                    getString(R.string.youtubeKey), youTubeId);
                            startActivity(videoIntent);
                        } catch (Exception ex) {
                            PackageManager pm = getActivity().getPackageManager();
                            Intent youTubeIntent = pm.getLaunchIntentForPackage("com.google.android.youtube");
                            if (youTubeIntent == null) {
                                Toast.makeText(getActivity(), "The YouTube player is not currently installed or is disabled.", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(), "Unable to play video at this time. Check to see that you have a network connection.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                });
            } catch (Exception ex) {
                //do nothing
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Posting the keyboard hide 200 ms later makes it run after onResume has returned, rather
        // than during it.
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            public void run() {
                com.garrorex.lib.Lib.HideKeyboard(getView());
            }
        };
        handler.postDelayed(runnable, 200);
    }

    /**
     * Toggles the login inputs and the three account buttons together while a login is in flight;
     * btnScan is not touched here.
     */
    private void enableItems(boolean enable) {
        loginButton.setEnabled(enable);
        createButton.setEnabled(enable);
        forgotButton.setEnabled(enable);
        userNameEditText.setEnabled(enable);
        pwdEditText.setEnabled(enable);
    }

    private void deletepin() {
        Lib libPin = new Lib();
        libPin.clearDigitalPin();
    }

    /**
     * Performs the login call and its follow-up work in doInBackground; onPostExecute then handles
     * UI, preferences and navigation on the main thread.
     */
    private class Login extends AsyncTask<Void, Void, ApiCallResults> {
        private CustomerProfile cp;
        private boolean newUser;

        public Login() {
            this.newUser = false;
        }

        @Override
        protected void onPreExecute() {
            // Shows progress and disables the inputs; onPostExecute re-enables them only if the
            // progress bar is still shown.
            pBar.setVisibility(View.VISIBLE);
            enableItems(false);
        }

        @Override
        protected ApiCallResults doInBackground(Void... params) {
            ApiCallResults apiResults = new ApiCallResults();
            Context context = App.AppContext();
            MemberAccount user = lib.GetUser(context);
            // newUser is true when either typed value differs from the stored user. For example,
            // the same username with a new password counts as a new user and triggers the saving
            // and clearing below.
            if (userName.equals(user.Username) && password.equals(user.Password)) {
                newUser = false;
            } else {
                newUser = true;
            }
            try{
                AppUtil appUtil = new AppUtil();
                Log.d("krg","Login: Start login call");
                apiResults = lib.Login(getActivity(), userName, password);
                Log.d("krg","Login: Finish login call - Status: " + apiResults.Success);
                // On success for a new user, the stored credentials are replaced and the check-in
                // values reset before the profile fetch that follows.
                if (apiResults.Success == true) {
                    if(newUser) {
                        user.Username = userName;
                        user.Password = password;
                        lib.SaveUser(context,user);
                        //Set the CheckinValues to their defaults.
                        CheckinValues2 iv = new CheckinValues2();
                        appUtil.SaveCheckinValues(iv);
                    }
                    Log.d("krg", "Login: Start GetCustomerProfile");
                    // The profile fetch, clearing other members' notifications, widget update and
                    // analytics event all run on the background thread after every successful
                    // login, not only for new users.
                    ServiceUtil.GetCustomerProfile(true,true);
                    NotificationsLib notesLib = new NotificationsLib();
                    notesLib.ClearNotificationsForOtherMembers();
                    LAFWidget.update();
                    AnalyticsLib.TrackEvent(getResources().getString(R.string.event_src_login), getResources().getString(R.string.event_cat_login), "hnl_login_direct_login", "");
                }
            } catch (Exception ex) {
                if (ex.getMessage() != null)
                    Log.e(LOG, ex.getMessage());
                return null;
            }
            return apiResults;
        }

        @Override
        protected void onPostExecute(ApiCallResults results) {
            try {
                Context context = App.AppContext();
                // Re-enabling is tied to the progress bar being visible, so the inputs come back
                // together with hiding the bar.
                if (pBar.isShown()) {
                    enableItems(true);
                    pBar.setVisibility(View.GONE);
                }
                if (results.Success) {
                    lib.SetLoggedInFlag(getActivity(), true);
                    util = new Util();
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    SharedPreferences.Editor editor = pref.edit();
                    SharedPreferences.Editor prefsEdit = App.AppContext().getSharedPreferences("private_preferences", 0).edit();
                    //** clear the Last Refresh time so it will reload
                    prefsEdit.putLong("HomeScreen_LastRefreshTime", 0L );

                    // Records a successful-login tracking event, then starts TrackingUploadService
                    // to send tracked events.
                    TrackingLib tLib = new TrackingLib();
                    tLib.UserTrack(App.AppContext(), "LogInSuccessful");
                    Intent intent = new Intent(App.AppContext(), TrackingUploadService.class);
                    App.AppContext().startService(intent);

                    if(newUser) {
                        // For a different user, the previous member's PIN, cached favorites
                        // and notifications are cleared. The push customer-id flag forces that
                        // registration to be updated.
                        deletepin();
                        //Reset the last processed time of the Favorites Clubs, Classes, and Instructors.
                        editor.putLong("lastProcessed_Favorites", 0L);
                        // Set push message - update_pushmsg_customerid - this will force update
                        prefsEdit.putBoolean("update_pushmsg_customerid", true);
                        // The three cached favorites files are deleted before
                        // UpdateFavoritesService is started below.
                        context.deleteFile("FavoriteClubs");
                        context.deleteFile("FavoriteClasses");
                        context.deleteFile("FavoriteInstructors");

                        Log.d("krg", "Login: Start UpdateFavoritesService");
                        Intent msgIntent = new Intent(getActivity(), UpdateFavoritesService.class);
                        getActivity().startService(msgIntent);
                        //To ensure notifications associated with non-active users are deleted.
                        NotificationsLib notesLib = new NotificationsLib();
                        notesLib.ClearNotificationsForOtherMembers();
                        LAFWidget.update();
                        AnalyticsLib.TrackEvent(getResources().getString(R.string.event_src_login), getResources().getString(R.string.event_cat_login), "hnl_login_direct_login", "");
                    }
                    // Both editors are applied only after every put, including the new-user ones,
                    // so moving these calls earlier would lose the later values; apply writes
                    // asynchronously.
                    editor.apply();
                    prefsEdit.apply();
                    Lib pinLib = new Lib();
                    pinLib.getPINReminder(getActivity());
                    // A new user gets the PIN creation dialog and no navigation from here. A
                    // returning user is routed by cameFrom, and an empty or unrecognized value
                    // falls back to returnToHome.
                    if (newUser) {
                        FragmentManager fm1 = getActivity().getSupportFragmentManager();
                        DigitPinDialogFragment.newInstance("","","","","create","").show(fm1, "");

                    } else {
                        new Lib().SetLoggedInFlag(getActivity(), true);
                        if (cameFrom.length() > 0) {
                            if (cameFrom.equals("notificationsactivity")) {
                                Intent i = new Intent(getActivity(), NotificationsActivity.class);
                                startActivity(i);
                            } else if (cameFrom.equals("contactlesscheckinactivity")) {
                                Intent i = new Intent(getActivity(), ContactlessCheckinActivity.class);
                                startActivity(i);
                            } else if (cameFrom.equals("reservationpassListactivity")) {
                                Intent i = new Intent(getActivity(), ReservationPassListActivity.class);
                                startActivity(i);
                            } else
                                returnToHome();
                        } else
                            returnToHome();
                    }

                } else {
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    // An empty failure message is replaced with a default text. The message then
                    // serves as both the single-button dialog's text and its fragment tag.
                    if (results.Message.equals("")) {
                        results.Message = "We are unable to log you in right now.  Please try again later.";
                    }
                    LoginDialogFragment alert = LoginDialogFragment.newInstance(results.Message);
                    alert.show(fm, results.Message);
                }
            } catch (Exception ex) {
                Log.d("krg","Login: Error in Login: " + ex.getMessage());
            }
            Log.d("krg","Login: done");
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing MainActivity in the task
     * instead of stacking a new one over them.
     */
    private void returnToHome() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
