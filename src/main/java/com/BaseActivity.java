/*
 * Abstract base for screens with a navigation drawer. onCreate installs the drawer layout, puts
 * the subclass's fragment from createFragment into the content frame, fills the drawer list and
 * wires an ActionBarDrawerToggle. onPostCreate, onConfigurationChanged and onOptionsItemSelected
 * keep that toggle in sync. While the screen is resumed, a local broadcast receiver closes an open
 * drawer on ACTION_CLOSE_DRAWER. Screen tracking, the drawer indicator and Up handling branch on
 * the lowercase name of the running subclass, and a permission prompt fragment is shown in its own
 * frame and removed at once or on onResumeFragments.
 */
package com;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.R;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrorex.api.Lib;
import com.garrorex.garrorex.about.AboutActivity;
import com.garrorex.garrorex.about.DeviceInfoActivity;
import com.garrorex.garrorex.settings.SettingsActivity;
import com.garrorex.garrorex.util.PermissionsPromptFragment;
import com.garrorex.garrorex.util.PermissionsPromptInterface;
import com.lib.AnalyticsLib;

public abstract class BaseActivity extends NotifyBaseActivity {

    /**
     * Action string sent through LocalBroadcastManager to ask the resumed screen to close its
     * drawer; BaseNonFragmentActivity listens for this same constant.
     */
    public static final String ACTION_CLOSE_DRAWER = "com.garrorex.drawer.action.CLOSE";
    /**
     * Assigned at the very start of onCreate, before super.onCreate runs.
     */
    Activity activity;

    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private LinearLayout drawerBody;


    private ActionBarDrawerToggle drawerToggle;
    private int drawerPosition = -1;

    /**
     * Created on the first onResume and reused across later resume and pause cycles.
     */
    private BroadcastReceiver msgReceiver;  //need to unlregister this receiver in onPause()
    /**
     * Guards the pairing so onResume never registers the receiver twice and onPause only
     * unregisters a registered one.
     */
    private boolean receiverRegistered;

    /**
     * The tracked screen name is the runtime class name; when the lowercase name contains
     * mainactivity, .member or .guest is appended from the login check, e.g. com.MainActivity with
     * no logged-in user is tracked as com.MainActivity.guest.
     */
    @Override
    public void onStart() {
        super.onStart();
        String className = this.getClass().getName().toLowerCase();
        if(className.indexOf("mainactivity") < 0)
            AnalyticsLib.TrackScreen(this.getClass().getName() );      //override parent class to get every screen
        else {
            if(new Lib().IsUserLoggedIn(App.AppContext()))
                AnalyticsLib.TrackScreen(this.getClass().getName() + ".member");      //override parent class to get every screen
            else
                AnalyticsLib.TrackScreen(this.getClass().getName() + ".guest");      //override parent class to get every screen
        }
    }

    /**
     * Order matters: the content view must be set before findViewById can find the drawer and
     * content frame, and the fragment lookup stops a second copy being added when the system
     * recreates the activity with its fragments restored.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;

        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);

        setContentView(com.garrorex.lafitnesslib.R.layout.drawer_layout);

        drawerLayout = (DrawerLayout) findViewById(com.garrorex.lafitnesslib.R.id.drawer_layout);
        // The drawer views and toggle are only assigned inside this branch, while code further
        // down and the later callbacks use drawerToggle and drawerList directly, so this class
        // relies on the layout containing drawer_layout.
        if(drawerLayout!=null) {
            drawerList = (ListView) findViewById(com.garrorex.lafitnesslib.R.id.drawer_list);
            drawerBody = (LinearLayout) findViewById(com.garrorex.lafitnesslib.R.id.drawer_body);
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                                                     com.garrorex.lafitnesslib.R.string.drawer_open, com.garrorex.lafitnesslib.R.string.drawer_close) {

                /** Called when a drawer has settled in a completely closed state. */
                public void onDrawerClosed(View view) {
                    super.onDrawerClosed(view);
                }

                /** Called when a drawer has settled in a completely open state. */
                public void onDrawerOpened(View drawerView) {

                    super.onDrawerOpened(drawerView);

                    Resources rs = getResources();
                    // Each time the drawer settles fully open, an analytics event with action
                    // hl_drawer is logged under the logged-in home category.
                    AnalyticsLib.TrackEvent(rs.getString(com.garrorex.lafitnesslib.R.string.event_cat_home_loggedin), "hl_drawer", "");

                }
            };

            // Set the drawer toggle as the DrawerListener
            drawerLayout.addDrawerListener(drawerToggle);
        }

        // Lookup comes first because after a configuration change the fragment manager restores
        // the previous fragment; createFragment is only called when the frame is empty.
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(com.garrorex.lafitnesslib.R.id.content_frame);
        if (fragment == null) {
            fragment = createFragment();
            fm.beginTransaction()
                    .add(com.garrorex.lafitnesslib.R.id.content_frame, fragment)
                    .commit();
        }


        //fill the drawer menu listview with the ues options
        DrawerAdapter adp = new DrawerAdapter(this, new DrawerLib(this).getList());
        drawerList.setAdapter(adp);

        // The double negative makes this branch run when the lowercase class name contains
        // mainactivity; only those screens show the drawer indicator, and elsewhere the disabled
        // indicator lets home presses fall through to the Up handling in onOptionsItemSelected.
        if(!(this.getClass().getName().toLowerCase().indexOf("mainactivity") < 0)) {
            ActionBar bar = getSupportActionBar();
            bar.setHomeButtonEnabled(true);
            bar.setDisplayHomeAsUpEnabled(true);
            drawerToggle.setDrawerIndicatorEnabled(true);
        } else {
            drawerToggle.setDrawerIndicatorEnabled(false);

        }

    }

    /**
     * Closes the drawer on ACTION_CLOSE_DRAWER; any exception, such as from a null action or
     * missing drawer views, is caught and ignored.
     */
    public class msgBroadcastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if( intent.getAction().equals(ACTION_CLOSE_DRAWER)) {
                    // Closing only when open makes repeated broadcasts harmless.
                    if(drawerLayout.isDrawerOpen(drawerBody) )
                        drawerLayout.closeDrawer(drawerBody);
                }
            } catch (Exception ex) {

            }
        }
    }

    protected int getLayoutResId() {
        return com.garrorex.lafitnesslib.R.layout.drawer_layout;
    }

    /**
     * Supplies the fragment shown in the content frame; onCreate calls it only when no fragment is
     * attached there yet.
     */
    protected abstract Fragment createFragment();


    @Override

    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Runs after the instance state has been restored, so the indicator matches whether the
        // drawer was left open or closed.
        drawerToggle.syncState();
    }


    @Override
    public void onResume() {
        super.onResume();

        if(msgReceiver == null){
            msgReceiver = new msgBroadcastReceiver();
        }

        if(!receiverRegistered) {
            // The filter matches only ACTION_CLOSE_DRAWER, and local broadcasts stay within this
            // process.
            LocalBroadcastManager.getInstance(this).registerReceiver(msgReceiver, new IntentFilter(ACTION_CLOSE_DRAWER) );
            receiverRegistered = true;
        }

    }

    @Override
    public void onPause() {
        // Unregistering before super.onPause means a paused screen stops reacting to close
        // requests, leaving them to whichever screen is resumed.
        if(receiverRegistered){
            LocalBroadcastManager.getInstance(this).unregisterReceiver(msgReceiver);
            receiverRegistered = false;
        }

        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
    }

    @Override
    public void onStop() {

        super.onStop();

    }



    /**
     * Inflates the shared app menu; the login check is the same whichever way the class-name test
     * goes, and with no user logged in the Settings item is hidden while the other items stay
     * visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(com.garrorex.lafitnesslib.R.menu.app, menu);

        boolean isLoungedIn;
        Lib lib = new Lib();
        if(this.getClass().getName().toLowerCase().indexOf("mainactivity") < 0)
            isLoungedIn = lib.IsUserLoggedIn(this);
        else
            isLoungedIn = lib.IsUserLoggedIn(this);


        if(!isLoungedIn){
            MenuItem menuItem = menu.findItem(com.garrorex.lafitnesslib.R.id.menu_Settings);
            menuItem.setVisible(false);
        }

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toggle consumes the home press, opening or closing the drawer, only while its
        // indicator is enabled, which onCreate does just for mainactivity screens.
        if (drawerToggle.onOptionsItemSelected(item)) {

            return true;
        }


        // This branch has no return, so after starting AboutActivity control continues through the
        // remaining checks and reaches the superclass handler.
        if(item.getItemId() == com.garrorex.lafitnesslib.R.id.menu_About ){
            Intent i = new Intent(this, AboutActivity.class);
            startActivity(i);
        }

        if(item.getItemId() == com.garrorex.lafitnesslib.R.id.menu_Settings ){
            Intent i = new Intent(this, SettingsActivity.class);
            startActivity(i);
            return true;
        }


        if(item.getItemId() == com.garrorex.lafitnesslib.R.id.menu_device_info) {
            Intent i = new Intent(this, DeviceInfoActivity.class);
            startActivity(i);
            return true;
        }

        if(item.getItemId() == android.R.id.home) {
            //android.R.id.home is back button for Up Navigation
            //Close activity if class detail android.R.id.home
            String classNameToCheck = this.getClass().getName().toLowerCase();

            // Class-detail, club-detail and club-map screens finish on Up, returning to the screen
            // that started them; home on other screens goes to the superclass.
            if( classNameToCheck.indexOf("classdetailactivity") > -1
                    ||  classNameToCheck.indexOf("clubdetailactivity")> -1
                    ||  classNameToCheck.indexOf("clubmapactivity")> -1 ) {
                finish();
                return true;
            }


        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Lets the toggle refresh its indicator for the new configuration.
        drawerToggle.onConfigurationChanged(newConfig);

    }

    /**
     * Adds a PermissionsPromptFragment to the PermissionsPrompt frame under its class-name tag, so
     * a call while one is already attached does nothing and its callback is not used. Layouts
     * without that frame get no prompt. This class passes true as the second argument to
     * newInstance, where BaseNonFragmentActivity passes false.
     */
    public void PromptForPermission(PermissionsPromptInterface PermessionCallBack,  String permissionMessage, boolean showXmark, int PermsssionsRequestId ){

        FragmentManager fm = getSupportFragmentManager();
        FrameLayout activityPromptFrameLayout = findViewById(com.garrorex.lafitnesslib.R.id.PermissionsPrompt);
        if(activityPromptFrameLayout != null) {
            //if error layout is supported
            Fragment fragment;
            fragment = fm.findFragmentByTag(PermissionsPromptFragment.class.getName());
            if (fragment == null) {
                //if there is no fragment, add it, and set callback
                fragment = PermissionsPromptFragment.newInstance(permissionMessage, true, showXmark, PermsssionsRequestId);
                ((PermissionsPromptFragment) fragment).SetCallback(PermessionCallBack);

                fm.beginTransaction()
                        .add(com.garrorex.lafitnesslib.R.id.PermissionsPrompt, fragment, PermissionsPromptFragment.class.getName())
                        .commit();
            }
        }
    }
    /**
     * Set when a hide request arrives that must wait; onResumeFragments then carries out the
     * removal.
     */
    boolean RemovePermissionsPromptFragment = false;
    /**
     * Callback and its arguments are held in fields so a deferred removal still reports the values
     * passed to HidePermissionPrompt.
     */
    PermissionsPromptInterface permissionsCallBack = null;
    boolean permissionsResult = false;
    int permissionsId = 0;
    /**
     * Stores the callback and result, then removes the prompt now when OnActivityResultCalled is
     * true, or defers to onResumeFragments otherwise. A second call before a deferred removal
     * overwrites the stored values, so only the latest is reported.
     */
    public void HidePermissionPrompt(boolean OnActivityResultCalled, PermissionsPromptInterface callBack, boolean userDeniedPermissions, int permissionRequestID){
        permissionsCallBack = callBack;
        permissionsResult = userDeniedPermissions;
        permissionsId = permissionRequestID;

        if(OnActivityResultCalled)
            removePermissionspromptFragment();
        else
            RemovePermissionsPromptFragment = true;

    }

    /**
     * Reports the stored result before touching fragments, clears the deferral flag, then removes
     * the tagged prompt if present; exceptions from the fragment manager, such as committing after
     * state has been saved, are caught and ignored.
     */
    private void removePermissionspromptFragment(){

        if(permissionsCallBack != null)
            permissionsCallBack.OnPermessionPromptResult(permissionsResult, permissionsId);

        RemovePermissionsPromptFragment = false;
        try {
            FragmentManager fm = getSupportFragmentManager();

            Fragment permissionsFragment = fm.findFragmentByTag(PermissionsPromptFragment.class.getName());
            if(permissionsFragment!= null){
                //hide dialog fragment

                fm.beginTransaction()
                        .remove(permissionsFragment)
                        .commit();
            }
        } catch (Exception ex){
        }
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        // Runs once the fragments have resumed, so the deferred commit happens when fragment
        // changes are allowed again.
        if(RemovePermissionsPromptFragment)
            removePermissionspromptFragment();

    }
}
