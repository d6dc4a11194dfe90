/*
 * Map fragment that requests its GoogleMap once and hands it to the host activity, which must
 * implement OnMapReady because onAttach casts the activity to it. onStart asks for the map only on
 * the first start of each fragment instance, stores it in map and then calls the activity back.
 */
package com.garrorex.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

public class GoogleMapContainer extends SupportMapFragment {

	public interface OnMapReady{
		public void onMapReady(GoogleMap map);
	}
	private boolean created=true;
	public GoogleMap map;
	private OnMapReady callbacks;
	
	@Override
	//-----------------------------------------------------------------------------
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
	//-----------------------------------------------------------------------------
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
	    return super.onCreateView(inflater, container, savedInstanceState);
	}

	//-----------------------------------------------------------------------------
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    // A host that doesn't implement OnMapReady throws ClassCastException here.
	    callbacks = (OnMapReady)activity;
	}

	//-----------------------------------------------------------------------------
	@Override
	public void onStart(){
		super.onStart();
		// The flag limits the request to the first onStart, so returning from the background
		// doesn't deliver the map again.
		if(created){
			getMapAsync(googleMap -> {
				map = googleMap;
				callbacks.onMapReady(map);
			});
			created=false;
		}
	}
}
