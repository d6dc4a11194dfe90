/*
 * On each start command, sends an explicit ACTION_APPWIDGET_UPDATE broadcast to LAFWidget. It
 * carries the widget ids from the starting intent or, when none were given, every id the manager
 * holds for LAFWidget.
 */
package com.garrorex.garrorex.widgets;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.App;

public class LAFWidgetUpdateService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {		    	
		    Log.d("krg","Widget update service");
		    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this.getApplicationContext());
		    Context context = App.AppContext();
		    int[] widetIds =  intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
		    // Without an ids extra, every placed LAFWidget instance is updated.
		    if (widetIds==null){
		    	widetIds = AppWidgetManager.getInstance(App.AppContext()).getAppWidgetIds(new ComponentName(App.AppContext(), LAFWidget.class));
		    }
		    
	        Intent widgetIntent = new Intent(context, LAFWidget.class);
	        widgetIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
	        widgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widetIds);
	        context.sendBroadcast(widgetIntent);

		    
		// Not sticky: if the process is killed, the system does not recreate the service to
		// redeliver a start.
		return START_NOT_STICKY;
	}
	
    
	@Override
	public IBinder onBind(Intent arg0) {
		// Binding is not supported.
		return null;
	}

}
