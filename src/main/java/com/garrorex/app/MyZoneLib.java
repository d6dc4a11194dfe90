/*
 * Hands the member off to an external app named by myzonePackage, or to a web page.
 * MyZoneInstalled checks for a launch intent. LaunchMyZoneApp starts that app if needed, polls the
 * running processes until it appears, then sends the myzoneCustomPage broadcast. GoToMyZonePage
 * builds a voucher and reference id and opens the first matching mobile link in WebPageActivity.
 */
package com.garrorex.app;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.App;
import com.garrorex.garrorex.util.WebPageActivity;
import com.garrorex.lib.Lib;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyZoneLib {
    public static final String myzonePackage = "com.myzone.myzoneble";
    public static final String myzoneCustomPage = "com.myzone.lafpage";

    public boolean MyZoneInstalled(Context context) {

        PackageManager packageManager = context.getPackageManager();

        // A null launch intent means no launchable package has that name, which is taken as not
        // installed.
        Intent lookfor = packageManager.getLaunchIntentForPackage(myzonePackage);

        return lookfor != null;
    }

    public boolean LaunchMyZoneApp(Context context) {
        boolean returnValue = false;

        boolean install = MyZoneInstalled(context);

        if (install == true) {

            ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            // Scans running processes by exact name; if the app is already running, the broadcast
            // goes out at once without relaunching.
            List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();
            boolean myZoneOpen = false;
            for (int i = 0; i < procList.size(); i++) {
                if (procList.get(i).processName.equals(myzonePackage)) {
                    myZoneOpen = true;
                    break;
                }
            }
            if (myZoneOpen) {
                Intent customIntent = new Intent(myzoneCustomPage);
                context.sendBroadcast(customIntent);
                returnValue = true;
            } else {
                Intent lookfor = context.getPackageManager().getLaunchIntentForPackage(myzonePackage);
                if (lookfor != null) {
                    // A context that is not an Activity must start activities in a new task.
                    lookfor.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(lookfor);
                    int waitTime = 5000;
                    int waited = 0;
                    // Polls every 250 ms for up to 5000 ms, so at most 20 checks, and blocks the
                    // calling thread meanwhile. If the process never appears in that window, the
                    // method returns false.
                    while (waited < waitTime) {
                        try {
                            Thread.sleep(250);
                        } catch (Exception ex) {

                        }
                        waited += 250;
                        procList = am.getRunningAppProcesses();
                        for (int i = 0; i < procList.size(); i++) {
                            if (procList.get(i).processName.equals(myzonePackage)) {
                                myZoneOpen = true;
                                break;
                            }
                        }
                        if (myZoneOpen) {
                            Intent customIntent = new Intent(myzoneCustomPage);
                            context.sendBroadcast(customIntent);
                            returnValue = true;
                            break;
                        }
                    }

                }
            }

        }
        return returnValue;
    }

    public boolean GoToMyZonePage(Context context, int memberId, int clubId) {
        // Only Const.Brand LAF, CSC and ESP continue; other brands return false at once, as does a
        // failed connection check below.
        if (!(App.BrandId == Const.Brand.LAF || App.BrandId == Const.Brand.CSC || App.BrandId == Const.Brand.ESP)) {
            return false;
        }

        if (!com.garrorex.lib.Lib.WarnIfNoConnection())
        {
            return false;
        }

        Intent intent = new Intent(context, WebPageActivity.class);
        String voucher = "";
        // Joins the member id to the current time in milliseconds, so member 42 at 5000 ms gives
        // "42-5000".
        String refId = Integer.toString(memberId) + "-" + Long.toString(new Date().getTime());
        switch (App.BrandId){
            case 1:
                String provinceList = "|ab|bc|mb|nb|nl|ns|nt|nu|on|pe|qc|sk|yt|";
                Club club = ClubDBOpenHelper.getInstance(App.AppContext()).getClubByClubID(Integer.toString(clubId));
                String state = club.getState().toLowerCase();
                // The lowercased state is wrapped in bars and searched in the bar-delimited list.
                // For example, club 12 with state "ON" matches "|on|" and gives "LAFCAN12"; a
                // state not in the list gives "LAFUS12". A brand id other than 1, 2 or 4 leaves
                // the voucher empty.
                if (provinceList.indexOf("|" + state + "|") >= 0) {
                    voucher = "LAFCAN";
                }
                else{
                    voucher = "LAFUS";
                }
                voucher += Integer.toString(clubId);
                break;
            case 2:
                voucher = "CSCUS" + Integer.toString(clubId);
                break;
            case 4:
                voucher = "ESPUS" + Integer.toString(clubId);
                break;
        }

        ArrayList<MobileAppLink> links = ClubDBOpenHelper.getInstance(App.AppContext()).GetMobileLinks("Menu", "MyZone");
        if (links.size() >0) {
            String url = links.get(0).URL;
            // Fills the template placeholders with the voucher and reference id. If no link
            // exists, nothing opens, but the method still returns true.
            url = url.replace("--VOUCHER--", voucher).replace("--REF--", refId);

            intent.putExtra("url", url);
            context.startActivity(intent);
        }

        return true;
    }

}
