/*
 * Replaces the stored class reservation passes with the list fetched from the website, then
 * refreshes the widget. Nothing changes when there is no connection or the fetch returns null.
 */
package com.garrorex.app;

import android.app.IntentService;
import android.content.Intent;

import com.App;
import com.garrorex.api.ClassReservation;
import com.garrorex.garrorex.widgets.LAFWidget;
import com.garrorex.lib.Lib;

import java.util.ArrayList;

public class DownloadClassReservations extends IntentService {

	public DownloadClassReservations(String name) {
		super(name);
	}
	public DownloadClassReservations() {
		super("DownloadClassReservations");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try
		{
			if (Lib.ConnectionState() < 0)
			{
				return;
			}	
			
			com.garrorex.api.Lib apiLib = new com.garrorex.api.Lib();

			// get reservations from website
			ArrayList<ClassReservation> result = apiLib.GetClassReservations(App.AppContext());
			
			if (result == null)
			{
				return;
			}
			
			// replace existing passes
			ReservationPasses rps = new ReservationPasses();
			// Clearing before adding turns the save into a full replacement, so any reservation
			// absent from the result is dropped.
			rps.removeAll();
			ReservationPass p;
			
			ClassReservation r;	
			for (int i = 0; i < result.size(); i++)
			{
				r = result.get(i);
				
				p = new ReservationPass(ReservationPass.TYPE_CLASS, r.ReserveDate.getTime(), 
						r.ClassSchedulesID, "", r.ClassID, r.ClassReservationID, 
						r.IsCancelledClass, r.ClubID);
				
				rps.add(p);
			}
			
			rps.Save();
			
			LAFWidget.update();
		}
		catch(Exception ex){}
	}
}
