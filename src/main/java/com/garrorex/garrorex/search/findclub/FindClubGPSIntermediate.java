/*
 * Shows a prompt before the club finder, offering three ways out. Yes opens the system location
 * settings. Continue opens FindClubActivity. The third button first stores a preference flag and
 * then also opens FindClubActivity. Every path finishes this activity, so Back does not return to
 * the prompt.
 */
package com.garrorex.garrorex.search.findclub;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.App;
import com.garrorex.lafitnesslib.R;

public class FindClubGPSIntermediate extends Activity {
    private Button btnClubGPSYes;
    private Button btnClubGPSContinue;
    private Button btnClubGPSDontAskAgain;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.findclub_gps_intermediate);

        btnClubGPSYes = (Button) findViewById(R.id.clubGPSYes);
        btnClubGPSYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent gpsOptionsIntent = new Intent(
                        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(gpsOptionsIntent);
                // Finishing here means that coming back from the settings screen lands on whatever
                // was below this prompt, not on the prompt again.
                FindClubGPSIntermediate.this.finish();
            }
        });

        btnClubGPSContinue = (Button) findViewById(R.id.clubGPSContinue);
        btnClubGPSContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent continueIntent = new Intent(FindClubGPSIntermediate.this, FindClubActivity.class);
                startActivity(continueIntent);
                FindClubGPSIntermediate.this.finish();
            }
        });

        btnClubGPSDontAskAgain = (Button) findViewById(R.id.clubGPSDontAskAgain);
        btnClubGPSDontAskAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag lives in the "private_preferences" file under "DontAskAgain_" followed
                // by the fine-location permission string; code that reads it must build the same
                // key from the same file name.
                SharedPreferences someSavedPref = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE); //Remember the user set GPS to never use
                SharedPreferences.Editor editor = someSavedPref.edit();
                editor.putBoolean("DontAskAgain_" + Manifest.permission.ACCESS_FINE_LOCATION, true);
                // commit writes synchronously, so the flag is stored before FindClubActivity
                // starts.
                editor.commit();

                Intent continueIntent = new Intent(FindClubGPSIntermediate.this, FindClubActivity.class);
                startActivity(continueIntent);

                FindClubGPSIntermediate.this.finish();
            }
        });
    }

}
