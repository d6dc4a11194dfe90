/*
 * Offers two PIN actions, each of which first logs an analytics event. Reset opens step one of PIN
 * creation with extra "mode"="reset". Delete clears the stored PIN, turns the creation reminder
 * off, logs a success event and opens MainActivity.
 */
package com.garrorex.garrorex.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.garrorex.api.Lib;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

public class DigitPinManageFragment extends Fragment {

    private Context context;
    Button btnDeletePin;
    Button btnResetPin;
    private Util util;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        util = new Util();


        // Retained, so the same fragment instance survives configuration changes instead of being
        // rebuilt.
        setRetainInstance(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState){

        View v = inflater.inflate(R.layout.activity_pin_manage_view,parent,false);

        btnResetPin = (Button)v.findViewById(R.id.btnResetPin);
        btnResetPin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AnalyticsLib.TrackHome(DigitPinManageFragment.this.getResources().getString(R.string.event_src_settings), "pinManagement", "changePIN");
                //Set Flag to Reset Pin
                Intent myIntent = new Intent(getActivity(),DigitPinCreateActivityStep1.class);
                // "reset" marks this flow apart from the "create" flow started by
                // DigitPinDialogFragment.
                myIntent.putExtra("mode","reset");
                startActivity(myIntent);

            }
        });

        btnDeletePin = (Button)v.findViewById(R.id.btnDeletePin);
        btnDeletePin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                 AnalyticsLib.TrackHome(DigitPinManageFragment.this.getResources().getString(R.string.event_src_settings), "pinManagement", "deletePIN");

                deletepin();
            }
        });


        return v;
    }
    private void deletepin(){
        Lib objLib = new Lib();
        objLib.clearDigitalPin();
        // The reminder is set to false here, unlike the forgot-PIN paths, which set it to true.
        new Lib().setPINReminder(getActivity(),false);
        AnalyticsLib.TrackHome(DigitPinManageFragment.this.getResources().getString(R.string.event_src_settings), "deletePIN", "successful");
        returnToHome();
    }
    private void returnToHome(){
        Intent myIntent = new Intent(getActivity(),MainActivity.class);
        startActivity(myIntent);
    }
}
