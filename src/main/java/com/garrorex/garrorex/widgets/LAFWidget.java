package com.garrorex.garrorex.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RemoteViews;

import com.App;
import com.garrorex.api.Lib;
import com.garrorex.app.AppUtil;
import com.garrorex.app.NotificationsOpenHelper;
import com.garrorex.garrorex.checkin.CheckinActivity;
import com.garrorex.garrorex.notifications.NotificationsActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Util;

/**
 * Home screen widget: upcoming appointments (the list LAFWidgetReservationsService fills), the
 * unread message count and a check-in button, each shown as LAFWidgetSettings says. Appointments
 * and check-in need a logged-in member; check-in also needs a registered device with a stored key.
 */
public class LAFWidget extends AppWidgetProvider {

    /**
     * getSettings and saveSettings must use this same key with LoadObject and SaveObject.
     */
    private static final String SETTINGS_KEY = "LAFWidgetSettings";

    /**
     * Redraws every LAFWidget instance. Sends the same APPWIDGET_UPDATE broadcast that
     * LAFWidgetUpdateService sends, so it can run from background work too.
     */
    public static void update() {
        Context context = App.AppContext();
        // With no widget placed, ids is empty and onUpdate loops zero times.
        int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, LAFWidget.class));
        Intent intent = new Intent(context, LAFWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(intent);
    }

    /** The saved settings, or the defaults (everything shown) when none are saved. */
    public static LAFWidgetSettings getSettings() {
        LAFWidgetSettings settings = (LAFWidgetSettings) new Util().LoadObject(App.AppContext(), SETTINGS_KEY);
        return settings != null ? settings : new LAFWidgetSettings();
    }

    public static void saveSettings(LAFWidgetSettings settings) {
        Util.SaveObject(App.AppContext(), SETTINGS_KEY, settings);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        LAFWidgetSettings settings = getSettings();
        boolean loggedIn = new Lib().IsUserLoggedIn(context);
        SharedPreferences prefs = context.getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
        // All four conditions must hold. A missing device key counts as not registered.
        boolean canCheckin = loggedIn && settings.showContactlessCheckin
                && prefs.getBoolean("IsCustomerDeviceActiveForQRCode", false)
                && new AppUtil().GetCheckinValues().SecretKey.length() > 0;
        // Counted once and shown the same on every instance.
        int unread = NotificationsOpenHelper.getInstance(context).getUnreadNotificationCount();

        for (int id : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.laf_widget);

            Intent svcIntent = new Intent(context, LAFWidgetReservationsService.class);
            // Each instance gets its own service intent carrying its widget id.
            svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            views.setRemoteAdapter(R.id.laf_widget_Reminders, svcIntent);
            // Hidden when logged out even if showAppointments is true.
            views.setViewVisibility(R.id.laf_widget_Reminders, loggedIn && settings.showAppointments ? View.VISIBLE : View.GONE);

            views.setTextViewText(R.id.laf_widget_Messages, "Unread messages: " + unread);
            // The two buttons use different request codes. FLAG_UPDATE_CURRENT reuses the existing
            // PendingIntent on each redraw.
            views.setOnClickPendingIntent(R.id.laf_widget_Messages, PendingIntent.getActivity(context, 1,
                    new Intent(context, NotificationsActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));
            // Unlike appointments, messages are shown to logged-out users too when enabled.
            views.setViewVisibility(R.id.laf_widget_Messages, settings.showMessages ? View.VISIBLE : View.GONE);

            views.setOnClickPendingIntent(R.id.laf_widget_Checkin, PendingIntent.getActivity(context, 2,
                    new Intent(context, CheckinActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));
            // canCheckin already includes showContactlessCheckin.
            views.setViewVisibility(R.id.laf_widget_Checkin, canCheckin ? View.VISIBLE : View.GONE);

            appWidgetManager.updateAppWidget(id, views);
        }
        // The list rows come from LAFWidgetReservationsService; this makes it read them again.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.laf_widget_Reminders);
    }
}
