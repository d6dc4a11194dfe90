/*
 * Hands the widget host a new reservations list factory, built on the application context, for
 * each request.
 */
package com.garrorex.garrorex.widgets;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class LAFWidgetReservationsService extends RemoteViewsService {
	
		    @Override
		    public RemoteViewsFactory onGetViewFactory(Intent intent) {
		    	return new LAFWidgetReservationsListViewsFactory(this.getApplicationContext(), intent);
		    }		    

}
