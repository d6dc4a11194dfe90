/*
 * Widget provider for the reservations list. Every broadcast it receives first marks the list view
 * of all its widget instances as changed, which makes each list factory reload its rows. The
 * broadcast is then passed to the base class, which dispatches update broadcasts to onUpdate.
 * onUpdate binds each instance's list to LAFWidgetReservationsService.
 */
package com.garrorex.garrorex.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.garrorex.lafitnesslib.R;

public class LAFWidgetReservationsProvider extends AppWidgetProvider {
	private static String TAG = "LAF Widget";
	public static final String UPDATE_ACTION = "com.garrorex.garrorex.widgets.UPDATE_ACTION";     
	public static final String TOAST_ACTION = "com.example.android.stackwidget.TOAST_ACTION";
	public static final String EXTRA_ITEM = "com.example.android.stackwidget.EXTRA_ITEM";	
	
	@Override
	public void onReceive(Context context, Intent intent) {
        AppWidgetManager mgr=AppWidgetManager.getInstance(context);
        Log.d(TAG,"LAF Widget Provider.Receive: " );
        // Ids come from the widget manager for this provider, not from the intent, so every placed
        // instance is refreshed.
        mgr.notifyAppWidgetViewDataChanged(mgr.getAppWidgetIds(new ComponentName(context, LAFWidgetReservationsProvider.class)), R.id.laf_widget_Reminders);
		// The base class dispatches by action, so an update broadcast reaches onUpdate only after
		// the data change has been signalled.
		super.onReceive(context, intent);
	}
	
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    	Log.d(TAG,"LAF Widget Provider.onUpdate: "+appWidgetIds.length);

        for (int i=0; i<appWidgetIds.length; i++) {
            RemoteViews row = new RemoteViews(context.getPackageName(),R.layout.laf_widget);
			Intent svcIntent=new Intent(context, LAFWidgetReservationsService.class);
	        // The widget id is attached as an extra, but the factory built from this intent does
	        // not read it.
	        svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
	        row.setRemoteAdapter(R.id.laf_widget_Reminders, svcIntent);
	        appWidgetManager.updateAppWidget(appWidgetIds[i], row);
        }      
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
    
}
