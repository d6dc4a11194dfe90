/*
 * Builds a QA screen that shows device, build and account details and offers debug actions. All
 * wiring happens in onCreateView, which fills the text fields and attaches listeners. The
 * listeners change static flags on App, default SharedPreferences keys, geofence and notification
 * state, or copy files. The data dump needs storage write permission. When that permission is
 * missing, BaseActivity is asked to prompt, and OnPermessionPromptResult only shows a toast, so
 * the user must tap the button again. DeleteDir always clears the target before CopyDir runs.
 */
package com.garrorex.garrorex.about;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.App;
import com.BaseActivity;
import com.CoachMarkLib;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.api.MemberAccount;
import com.garrorex.app.AppUtil;
import com.garrorex.app.CheckinValues2;
import com.garrorex.app.Const;
import com.garrorex.app.NotificationsLib;
import com.garrorex.garrorex.util.PermissionsPromptInterface;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.GeofenceLib;
import com.garrorex.lib.GeofenceTarget;
import com.garrorex.lib.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * Implements PermissionsPromptInterface so BaseActivity.PromptForPermission can report its outcome
 * back through OnPermessionPromptResult.
 */
public class DeviceInfoFragment extends Fragment implements PermissionsPromptInterface {
    Context context;

    private boolean loggedIn;
    private BaseActivity base;

    /**
     * Inside the anonymous click listeners, this is the listener, so the fragment is kept here to
     * pass to PromptForPermission.
     */
    PermissionsPromptInterface thisObj;

    /**
     * aboutNav and icons are parallel arrays that LoadAdapterList pairs by index. They must keep
     * the same length and order, or items get the wrong icon or an index error.
     */
    private String[] aboutNav = { "Contact Us", "Share this App", "Review this App", "Privacy Policy", "Terms & Conditions", "Download latest class schedules" };
    private int[] icons = { Const.icon_ContactUs, Const.icon_ShareThisApp, Const.icon_ReviewThisApp, Const.icon_PrivacyPolicy, Const.icon_Terms, Const.icon_DownloadDB };
    private LinearLayout PermissionsPrompt;

    private Button btnRemoveNotification;
    private Button btnShowNotification;
    private Button btnTest;
    private Button btnServiceTest;
    private Button btnDumpDataToSdCard;
    private Button btnClearCoachMarks;
    private Button btnShowGeofences;
    private Button btnCheckNoticeState;

    private TextView tvShortTime;
    private TextView tvLongTime;
    private TextView tvPTVideo;
    /**
     * These hold minutes that mirror the debug_shortTime and debug_longTime preferences; the seek
     * bar listeners keep them in step.
     */
    private int shortTime;
    private int longTime;
    private int ptVideoTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        base = (BaseActivity) this.getActivity();
        setRetainInstance(true);
        context = App.AppContext();
        // The logged-in state is read once, when the fragment is created, and is not refreshed
        // when the view is rebuilt.
        loggedIn = new Lib().IsUserLoggedIn(getActivity());
        thisObj = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.deviceinfo_fragment, container, false);

        base = (BaseActivity) getActivity();
        base.getSupportActionBar().setSubtitle("QA Information");

        // The activity replaces the application context from onCreate, so the following loads and
        // the preference reads use the activity.
        context = getActivity();
        AppUtil app = new AppUtil();
        Util util = new Util();
        Lib api = new Lib();

        // The token comes from the "private_preferences" file; if it was never stored, the field
        // shows an empty string.
        final String gcm_registration_id = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE).getString("gcm_registration_id", "");

        CustomerBasic basic = (CustomerBasic) util.LoadObject(context, "CustomerBasic");
        // With no stored CustomerBasic, a new empty one is used, so the customer ID and barcode
        // rows still render with the class's default values.
        if (basic == null)
            basic = new CustomerBasic();
        // The account is used without a null check, so a missing user would fail when username is
        // filled in.
        MemberAccount account = api.GetUser(context);

        TextView txtAPI = (TextView) v.findViewById(R.id.txtAPI);
        txtAPI.setText(Integer.toString(Build.VERSION.SDK_INT));

        TextView txtOS = (TextView) v.findViewById(R.id.txtOS);
        txtOS.setText(Build.VERSION.RELEASE);

        TextView txtBootTime = (TextView) v.findViewById(R.id.txtBootTime);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        long bootDate = sp.getLong("lastBootTime", 0);
        // lastBootTime is handled as epoch milliseconds. The default of 0, which is returned when
        // the key is missing, shows "Unknown".
        if (bootDate > 0) {
            Date d = new Date();
            d.setTime(bootDate);
            txtBootTime.setText(d.toString());
        } else {
            txtBootTime.setText("Unknown");
        }

        TextView txtDeviceId = (TextView) v.findViewById(R.id.txtDeviceId);
        txtDeviceId.setText(app.GetDeviceId(App.AppContext()));

        TextView txtDeviceToken = (TextView) v.findViewById(R.id.txtDeviceToken);
        txtDeviceToken.setText(gcm_registration_id);

        TextView txtCustomerId = (TextView) v.findViewById(R.id.txtCustomerId);
        txtCustomerId.setText(Integer.toString(basic.ID));

        TextView txtUserId = (TextView) v.findViewById(R.id.txtUserId);
        txtUserId.setText(account.Username);

        TextView txtBarcode = (TextView) v.findViewById(R.id.txtBarcode);
        txtBarcode.setText(basic.BarcodeID);

        TextView txtBackend = (TextView) v.findViewById(R.id.txtBackend);
        // This is always the Url_API resource value; it does not reflect the override chosen in
        // the spinner below.
        txtBackend.setText(App.AppContext().getResources().getString(R.string.Url_API));

        TextView txtVariantId = (TextView) v.findViewById(R.id.txtVariantId);
        txtVariantId.setText(App.VariantId + "");

        // List position is the id stored in App.UrlOverideId. For example, "Test2" at index 2 sets
        // UrlOverride true and UrlOverideId 2, while "Default" at index 0 only clears UrlOverride.
        final ArrayList urlOptions = new ArrayList(Arrays.asList("Default", "Test1", "Test2", "Test3", "Test4", "Test5", "Staging"));

        Spinner selUrl = (Spinner) v.findViewById(R.id.selURL);
        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(v.getContext(), android.R.layout.simple_spinner_item, urlOptions);
        // Apply the adapter to the spinner
        selUrl.setAdapter(adapter);
        // The current override is restored before the listener is attached. Spinner reports its
        // initial selection once laid out, so that first callback writes back the same state
        // instead of resetting it to Default.
        if (App.UrlOverride) {
            selUrl.setSelection(App.UrlOverideId);
        }
        selUrl.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
                if (index == 0) {
                    App.UrlOverride = false;
                } else {
                    App.UrlOverride = true;
                    App.UrlOverideId = index;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        btnCheckNoticeState = (Button) v.findViewById(R.id.btnCheckNoticeState);
        btnCheckNoticeState.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // getNotificationsState also returns false below API 19 or when reflection fails,
                // so "OFF" can also mean the state could not be read.
                if (getNotificationsState()){
                    Toast.makeText(getActivity(), "Notifications are ON", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getActivity(), "Notifications are OFF", Toast.LENGTH_SHORT).show();
                }
            }
        });



        btnShowGeofences = (Button) v.findViewById(R.id.btnShowGeofences);
        btnShowGeofences.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GeofenceLib geofenceLib = new GeofenceLib(App.AppContext());
                // Each target becomes one line, name then latitude and longitude, each with six
                // decimals, as in "Gym : 12.345678,-98.765432". String.format uses the default
                // locale, so the decimal separator can vary.
                ArrayList<GeofenceTarget> targets = geofenceLib.getTargets().getTargets();
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Current Geofence Locations");
                // The handler is empty; a positive button dismisses the dialog on its own.
                builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                if (targets.size() == 0) {
                    builder.setMessage("No current targets.");
                } else {
                    String out = "";
                    for (int i = 0; i < targets.size(); i++) {
                        GeofenceTarget target = targets.get(i);
                        out = out + target.name + " : " + String.format("%.6f", target.latitude) + "," + String.format("%.6f", target.longitude) + "\n";
                    }
                    builder.setMessage(out);
                }
                builder.show();
            }
        });

        btnClearCoachMarks = (Button) v.findViewById(R.id.btnClearCoachMarks);
        btnClearCoachMarks.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CoachMarkLib.Clear();
                Toast.makeText(getActivity(), "Done", Toast.LENGTH_SHORT).show();
            }
        });

        btnDumpDataToSdCard = (Button) v.findViewById(R.id.btnDumpDataToSdCard);
        btnDumpDataToSdCard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Permission is checked at tap time. If it is not granted, the dump is not run;
                // the prompt is requested with objId 0 and the user must tap again.
                int hasWriteExternalStoragePermission = ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (hasWriteExternalStoragePermission == PackageManager.PERMISSION_GRANTED) {
                    DumpDataToSdCard();
                } else {
                    ((BaseActivity) getActivity()).PromptForPermission(thisObj, Manifest.permission.WRITE_EXTERNAL_STORAGE, false, 0);
                }
            }
        });

        btnServiceTest = (Button) v.findViewById(R.id.btnServiceTest);
        btnServiceTest.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Scans the internal files directory for non-directory files whose name
                    // contains "_CheckinValues". Only the first one in listFiles order is
                    // restored, and that order is not defined.
                    String internalFiles = App.AppContext().getFilesDir().getPath();
                    File dir = new File(internalFiles);
                    File[] files = dir.listFiles();
                    ArrayList<File> backups = new ArrayList<File>();
                    if (files != null) {
                        for (File file : files) {
                            Log.d("krg", file.getName());
                            if (!file.isDirectory() && file.getName().indexOf("_CheckinValues") > -1) {
                                backups.add(file);
                            }
                        }
                    }
                    if (backups.size() > 0) {
                        Log.d("krg", "Found checkin values");
                        CheckinValues2 temp = (CheckinValues2) new Util().LoadObject(App.AppContext(), backups.get(0).getName());
                        // Six fields are copied into a new CheckinValues2, which is then saved
                        // through AppUtil. Any other fields keep the values a new CheckinValues2
                        // has.
                        CheckinValues2 newValues = new CheckinValues2();
                        newValues.SecretKey = temp.SecretKey;
                        newValues.CustomerId = temp.CustomerId;
                        newValues.MemberId = temp.MemberId;
                        newValues.ShowCheckin = temp.ShowCheckin;
                        newValues.TimeDiff = temp.TimeDiff;
                        newValues.Username = temp.Username;
                        new AppUtil().SaveCheckinValues(newValues);
                    }
                } catch (Exception e) {
                    // Any exception ends the restore, and only its message is logged under the tag
                    // krg.
                    Log.d("krg", e.getMessage());
                }
            }
        });

        btnTest = (Button) v.findViewById(R.id.btnTest);
        btnTest.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each tap records the same user-track entry, built only from literal values.
                new GeofenceLib(context).InsertUserTrack(true, "GeoFenceEntryNotificationSent", "clubid=" + "918" + ",radius=" + 45+ ",lat=" + 33.674729 + ",long=" + -117.843314 + ",accuracy=" + 31 + ",distancefromclub=" + 10.4, 123);
            }
        });

        btnShowNotification = (Button) v.findViewById(R.id.btnShowNotification);
        btnShowNotification.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NotificationsLib notificationsLib = new NotificationsLib();
                Date d = new Date();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
                // The third argument is a timestamp string down to milliseconds with zone offset,
                // so it differs on each tap. The numeric id 10000 is the one the remove button
                // uses.
                String id = formatter.format(d);
                notificationsLib.PostNotification(NotificationsLib.Action.QR, "Open Membership Card", id, 10000);
            }
        });

        btnRemoveNotification = (Button) v.findViewById(R.id.btnRemoveNotification);
        btnRemoveNotification.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NotificationsLib notificationsLib = new NotificationsLib();
                // Removes whatever notification is posted under id 10000, the id used by the show
                // button.
                notificationsLib.RemoveNotification(10000);
            }
        });

        SharedPreferences sp1 = PreferenceManager.getDefaultSharedPreferences(context);
        // The defaults are 1 and 5 minutes when the keys have never been written.
        shortTime = sp1.getInt("debug_shortTime", 1);
        longTime = sp1.getInt("debug_longTime", 5);

        tvShortTime = (TextView) v.findViewById(R.id.tvShortTime);
        SeekBar sbShortTime = (SeekBar) v.findViewById(R.id.sbShortTime);
        // Progress 0..29 maps to 1..30 minutes with +1. For example, a stored 7 sets the bar to 6.
        sbShortTime.setMax(29);
        sbShortTime.setProgress(shortTime - 1);
        tvShortTime.setText(Integer.toString(shortTime) + " min.");

        tvLongTime = (TextView) v.findViewById(R.id.tvLongTime);
        SeekBar sbLongTime = (SeekBar) v.findViewById(R.id.sbLongTime);
        // Progress 0..25 maps to 5..30 minutes with +5. For example, a stored 12 sets the bar to
        // 7.
        sbLongTime.setMax(25);
        sbLongTime.setProgress(longTime - 5);
        tvLongTime.setText(Integer.toString(longTime) + " min.");

        tvPTVideo = (TextView) v.findViewById(R.id.tvPTVideo);
        SeekBar sbPTVideo = (SeekBar) v.findViewById(R.id.sbPTVideo);
        sbPTVideo.setMax(60);
        sbPTVideo.setProgress(15);
        tvPTVideo.setText(Integer.toString(longTime) + " min.");

        // The listeners are attached after the setProgress calls above, so restoring the bar
        // positions does not write the preferences back.
        sbShortTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                int newProgress = progressValue + 1;
                tvShortTime.setText(Integer.toString(newProgress) + " min.");
                shortTime = newProgress;
                SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences(App.AppContext()).edit();
                sp.putInt("debug_shortTime", shortTime);
                // apply() saves in the background, and this runs on every progress step while
                // dragging, not only when the user releases the bar.
                sp.apply();
            }
            public void onStartTrackingTouch(SeekBar seekBar) {}
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        sbLongTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                int newProgress = progressValue + 5;
                tvLongTime.setText(Integer.toString(newProgress) + " min.");
                longTime = newProgress;
                SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences(App.AppContext()).edit();
                sp.putInt("debug_longTime", longTime);
                sp.apply();
            }
            public void onStartTrackingTouch(SeekBar seekBar) {}
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        sbPTVideo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                // Progress is shifted by +5, so the 0..60 bar saves 5..65 minutes to
                // debug_ptVideoTime.
                int newProgress = progressValue + 5;
                tvPTVideo.setText(Integer.toString(newProgress) + " min.");
                ptVideoTime = newProgress;
                SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences(App.AppContext()).edit();
                sp.putInt("debug_ptVideoTime", ptVideoTime);
                sp.apply();
            }
            public void onStartTrackingTouch(SeekBar seekBar) {}
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        return (v);
    }

    /**
     * Builds one AboutItem for each entry in aboutNav, taking the name from aboutNav and the icon
     * id from icons at the same index.
     */
    private AboutAdapter.AboutItem[] LoadAdapterList() {
        AboutAdapter.AboutItem[] list = new AboutAdapter.AboutItem[aboutNav.length];
        for (int i=0; i < aboutNav.length; i++) {
            list[i] = new AboutAdapter.AboutItem();
            list[i].name = aboutNav[i];
            list[i].iconId = icons[i];
        }
        return list;
    }

    private void DumpDataToSdCard() {
        // Removes "/files" from the files path to reach the app's data root, for example
        // "/data/user/0/pkg/files" becomes "/data/user/0/pkg". replace removes every occurrence,
        // not just the last.
        String internalPath = App.AppContext().getFilesDir().getPath().replace("/files", "");
        File sourceLocation = new File(internalPath);
        // The target is the public-storage folder Data/<package name>. It is deleted first, so the
        // copy holds only the current files.
        File targetLocation = Environment.getExternalStoragePublicDirectory("/Data/" + App.AppContext().getPackageName());
        DeleteDir(targetLocation);
        CopyDir(sourceLocation, targetLocation);
    }

    private void CopyDir(File sourceLocation, File targetLocation){
        // Each recursive call has its own try, so a failing file or subdirectory is silently
        // skipped there and its siblings are still copied.
        try {
            if (sourceLocation.isDirectory()) {
                if (!targetLocation.exists()) {
                    targetLocation.mkdirs();
                }
                String[] children = sourceLocation.list();
                for (int i=0; i < sourceLocation.listFiles().length; i++) {
                    // The child name is wrapped in pipes and looked up in the pipe-delimited list,
                    // so only exact names are skipped, at any depth. For example, "cache" becomes
                    // "|cache|" and is skipped, while "cache2" becomes "|cache2|", is not found,
                    // and is copied.
                    if (!("|app_textures|app_webview|cache|code_cache|lib|".contains("|" + children[i] + "|"))) {
                        CopyDir(new File(sourceLocation, children[i]), new File(targetLocation, children[i]));
                    }
                }
            } else {
                InputStream in = new FileInputStream(sourceLocation);
                OutputStream out = new FileOutputStream(targetLocation);
                byte[] buf = new byte[1024];
                int len;
                // Copies in 1 KB chunks until read returns -1 at end of file.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();
            }
        } catch (Exception e) {
            // Do nothing
        }
    }

    private void DeleteDir(File targetLocation){
        try {
            // Deletion is depth-first because File.delete fails on a directory that is not empty.
            // A missing target is not a directory, so its delete simply returns false.
            if (targetLocation.isDirectory()) {
                String[] children = targetLocation.list();
                for (int i=0; i < targetLocation.listFiles().length; i++) {
                    DeleteDir(new File(targetLocation, children[i]));
                }
                targetLocation.delete();
            } else {
                targetLocation.delete();
            }
        } catch (Exception e) {
            // Do nothing
        }
    }

    @Override
    public void OnPermessionPromptResult(boolean thumbsUp, int objId) {
        if (thumbsUp) {
            Toast.makeText(getActivity(), "Permission granted", Toast.LENGTH_LONG).show();
        }
    }

    private boolean getNotificationsState()
    {
        Context context = App.AppContext();
        boolean enabled = false;

        // AppOpsManager exists from API 19; on older versions enabled stays false.
        if (Build.VERSION.SDK_INT >= 19) {

            final AppOpsManager appOps = (AppOpsManager)
                    context.getSystemService(Context.APP_OPS_SERVICE);
            final int uid = context.getApplicationInfo().uid;
            final String packageName = context.getApplicationContext().getPackageName();

            // checkOpNoThrow and OP_POST_NOTIFICATION are hidden APIs, so reach them through reflection
            try {
                final Class<?> cls = Class.forName(AppOpsManager.class.getName());
                // OP_POST_NOTIFICATION is a static field, so the argument to get is ignored.
                final int OP_POST_NOTIFICATION = (Integer) cls.getDeclaredField("OP_POST_NOTIFICATION").get(Integer.class);
                final Integer value = (Integer) cls.getMethod("checkOpNoThrow", int.class, int.class, String.class).invoke(appOps, OP_POST_NOTIFICATION, uid, packageName);
                // Only MODE_ALLOWED counts as enabled; every other mode gives false.
                if (value == AppOpsManager.MODE_ALLOWED) {
                    enabled = true;
                }
            } catch (ClassNotFoundException | NoSuchMethodException
                    | NoSuchFieldException | InvocationTargetException
                    | IllegalAccessException ignored) {
            }
        }
        return enabled;

    }



}
