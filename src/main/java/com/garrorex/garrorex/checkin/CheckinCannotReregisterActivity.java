package com.garrorex.garrorex.checkin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;

import com.BaseNonFragmentActivity;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.lafitnesslib.R;

/**
 * Shown when the server answers a device registration with status 2: the membership card is
 * active on another device and cannot be moved to this one. OK returns to the home screen.
 */
public class CheckinCannotReregisterActivity extends BaseNonFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checkin_cannot_reregister);

        ActionBar ab = getSupportActionBar();
        // The subtitle is set only when the theme supplies an action bar.
        if (ab != null)
            ab.setSubtitle(getString(R.string.pageTitle_CheckIn_Reregister));

        Button btnOk = (Button) findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CheckinCannotReregisterActivity.this, MainActivity.class);
                // If MainActivity is already in the task, CLEAR_TOP closes every screen above it,
                // this one included, so Back does not return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }
}
