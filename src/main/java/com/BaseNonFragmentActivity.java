/*
 * Abstract base for drawer screens that set their own content view instead of hosting a fragment.
 * onStart looks for a drawer in the layout the subclass installed and, if there is one, wires a
 * legacy ActionBarDrawerToggle and fills the drawer list. While resumed it closes the drawer on
 * BaseActivity.ACTION_CLOSE_DRAWER broadcasts. Its options menu, Up handling and permission prompt
 * flow follow BaseActivity; the prompt's result callback is delivered at once or deferred to
 * onResumeFragments.
 */
package com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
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
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.legacy.app.ActionBarDrawerToggle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrorex.api.Lib;
import com.garrorex.garrorex.about.AboutActivity;
import com.garrorex.garrorex.about.DeviceInfoActivity;
import com.garrorex.garrorex.settings.SettingsActivity;
import com.garrorex.garrorex.util.PermissionsPromptFragment;
import com.garrorex.garrorex.util.PermissionsPromptInterface;
import com.lib.AnalyticsLib;

public abstract class BaseNonFragmentActivity extends NotifyBaseActivity {

    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private LinearLayout drawerBody;

    /**
     * The legacy toggle takes an indicator drawable, ic_drawer_am, in its constructor.
     */
    private ActionBarDrawerToggle drawerToggle;
    private int drawerPosition = -1;

    /**
     * Created on the first onResume and reused across later cycles.
     */
    private BroadcastReceiver msgReceiver;  //need to unlregister this receiver in onPause()
    private boolean receiverRegistered;


    /**
     * No content view is set here, which is why the drawer lookup waits until onStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);

        // Only on API level 10 or lower; screens whose lowercase class name contains neither
        // mainactivity nor settingsactivity get the home button shown as Up, e.g. a name
        // containing settingsactivity sets showUpArrow to false and leaves the bar untouched.
        if(Build.VERSION.SDK_INT <= 10 ) {
//if page is not main page or Settings page, show up arrow, else show hamburger
            boolean showUpArrow = true;
            String classNameToCheck = this.getClass().getName().toLowerCase();
            if(classNameToCheck.indexOf("mainactivity") < 0 && classNameToCheck.indexOf("settingsactivity") < 0 )
                showUpArrow = true;
            else
                showUpArrow = false;

            if(showUpArrow) {
                ActionBar bar = getSupportActionBar();
                bar.setHomeButtonEnabled(true);
                bar.setDisplayHomeAsUpEnabled(true);
            }
        }

    }

    /**
     * Drawer views are looked up here, once the subclass's onCreate has set its layout; since
     * onStart runs each time the screen becomes visible again, the toggle and the adapter are
     * rebuilt every time.
     */
    @Override
    public void onStart() {
        super.onStart();

        drawerLayout = (DrawerLayout) findViewById(com.garrorex.lafitnesslib.R.id.drawer_layout);
        // Layouts without drawer_layout skip all drawer setup and leave these fields null; the
        // receiver's catch then absorbs the exception from its drawer calls.
        if(drawerLayout != null) {
            drawerList = (ListView) findViewById(com.garrorex.lafitnesslib.R.id.drawer_list);
            drawerBody = (LinearLayout) findViewById(com.garrorex.lafitnesslib.R.id.drawer_body);


            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                    com.garrorex.lafitnesslib.R.drawable.ic_drawer_am, com.garrorex.lafitnesslib.R.string.drawer_open, com.garrorex.lafitnesslib.R.string.drawer_close) {

                /**
                 * Called when a drawer has settled in a completely closed state.
                 */
                public void onDrawerClosed(View view) {
                    super.onDrawerClosed(view);

                }

                /**
                 * Called when a drawer has settled in a completely open state.
                 */
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);

                    Resources rs = getResources();
                    // Each time the drawer settles fully open, an analytics event with action
                    // hl_drawer is logged under the logged-in home category.
                    AnalyticsLib.TrackEvent(rs.getString(com.garrorex.lafitnesslib.R.string.event_cat_home_loggedin), "hl_drawer", "");

                }
            };

            // Set the drawer toggle as the DrawerListener
            drawerLayout.setDrawerListener(drawerToggle);
            //fill the drawer menu listview with the ues options
            DrawerAdapter adp = new DrawerAdapter(this, new DrawerLib(this).getList());
            // The adapter is rebuilt from DrawerLib's list on every onStart, so changes to that
            // list appear when the screen comes back.
            drawerList.setAdapter(adp);
        }
    }

    /**
     * Closes the drawer on the shared close action; any exception, including one from drawer
     * fields left null, is caught and ignored.
     */
    public class msgBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if( intent.getAction().equals(BaseActivity.ACTION_CLOSE_DRAWER)) {
                    if(drawerLayout.isDrawerOpen(drawerBody) )
                        drawerLayout.closeDrawer(drawerBody);
                }
            } catch (Exception ex) {

            }
        }
    }
    /**
     * Registers the close-drawer receiver once per resume, creating it on first use.
     */
    @Override
    public void onResume() {
        super.onResume();

        if(msgReceiver == null){
            msgReceiver = new msgBroadcastReceiver();
        }

        if(!receiverRegistered) {
            LocalBroadcastManager.getInstance(this).registerReceiver(msgReceiver, new IntentFilter(BaseActivity.ACTION_CLOSE_DRAWER) );
            receiverRegistered = true;
        }

    }

    /**
     * Unregisters before super.onPause so only the resumed screen reacts to close requests.
     */
    @Override
    public void onPause() {
        if(receiverRegistered){
            LocalBroadcastManager.getInstance(this).unregisterReceiver(msgReceiver);
            receiverRegistered = false;
        }

        super.onPause();
    }

    /**
     * With no user logged in the Settings item is hidden; the login check is the same on both
     * sides of the class-name test.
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


    /**
     * There is no toggle check here, so a home press goes straight to the Up handling below; About
     * has no return and falls through to the superclass handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == com.garrorex.lafitnesslib.R.id.menu_About ){
            Intent i = new Intent(this, AboutActivity.class);
            startActivity(i);
        }

        if(item.getItemId() == com.garrorex.lafitnesslib.R.id.menu_Settings ){
            Intent i = new Intent(this, SettingsActivity.class);
            startActivity(i);
            return true;
        }


        if(item.getItemId() == com.garrorex.lafitnesslib.R.id.menu_device_info ){
            Intent i = new Intent(this, DeviceInfoActivity.class);
            startActivity(i);
            return true;
        }

        if(item.getItemId() == android.R.id.home) {
            //android.R.id.home is back button for Up Navigation
            //Close activity if class detail android.R.id.home
            String classNameToCheck = this.getClass().getName().toLowerCase();

            // Class-detail, club-detail and club-map screens finish on Up; home on other screens
            // goes to the superclass.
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
    public void onStop() {

        super.onStop();

    }
    /**
     * Shows the prompt fragment under its class-name tag only when the layout has a
     * PermissionsPrompt frame and no prompt is attached; newInstance receives false as its second
     * flag here.
     */
    public void PromptForPermission(PermissionsPromptInterface PermessionCallBack,  String permissionMessage, boolean showXmark, int PermsssionsRequestId ){

        FragmentManager fm = getSupportFragmentManager();
        FrameLayout activityPromptFrameLayout = (FrameLayout)findViewById(com.garrorex.lafitnesslib.R.id.PermissionsPrompt);
        if(activityPromptFrameLayout != null) {
            //if error layout is supported
            Fragment fragment;
            fragment = fm.findFragmentByTag(PermissionsPromptFragment.class.getName());
            if (fragment == null) {
                //if there is no fragment, add it, and set callback
                fragment = PermissionsPromptFragment.newInstance(permissionMessage, false, showXmark, PermsssionsRequestId);
                ((PermissionsPromptFragment) fragment).SetCallback(PermessionCallBack);

                fm.beginTransaction()
                        .add(com.garrorex.lafitnesslib.R.id.PermissionsPrompt, fragment, PermissionsPromptFragment.class.getName())
                        .commit();
            }
        }
    }
    /**
     * Set when a hide request must wait for onResumeFragments.
     */
    boolean RemovePermissionsPromptFragment = false;
    PermissionsPromptInterface permissionsCallBack = null;
    boolean permissionsResult = false;
    int permissionsId = 0;
    /**
     * Stores the callback and result for removePermissionspromptFragment, then removes now or
     * defers; a later call before the deferred removal overwrites what was stored.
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
     * Reports the result first, clears the flag, then removes the tagged prompt; fragment-manager
     * exceptions are caught and ignored.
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

    /**
     * Finishes a deferred removal once fragments are resumed and changes can be committed.
     */
    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        if(RemovePermissionsPromptFragment)
            removePermissionspromptFragment();

    }


}
