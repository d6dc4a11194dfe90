/*
 * Hosts a contactless check-in tile in its own screen with an up button, and sends users who are
 * not logged in to the login screen. The tile is built and attached in onCreate, and its click
 * action runs from onResume, so the two lifecycle steps share the widget field.
 */
package com.garrorex.garrorex.navigation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;

import com.BaseNonFragmentActivity;
import com.garrorex.api.Lib;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileContactlessWidget;
import com.garrorex.garrorex.navigation.HomepageTiles.HomepageTileWidget;
import com.garrorex.lafitnesslib.R;

public class ContactlessCheckinActivity extends BaseNonFragmentActivity{

    Context context;
    ActionBar ab;
    HomepageTileContactlessWidget homepageTileContactlessWidget;
    FrameLayout flHolder;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        context = ContactlessCheckinActivity.this;
        setContentView(R.layout.activity_contactless_checkin);

        ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);

        // The tile must be created here before onResume runs, because onResume uses it without a
        // null check.
        homepageTileContactlessWidget = new HomepageTileContactlessWidget(context, HomepageTileWidget.Style.widget);
        flHolder = findViewById(R.id.flHolder);
        flHolder.addView(homepageTileContactlessWidget);

        Lib lib = new Lib();
        // The activity is not finished after starting login, so it stays on the back stack and
        // resumes (and fires the tile again) when the user comes back.
        if(!lib.IsUserLoggedIn(context)) {
            Intent intent = new Intent(context, com.garrorex.garrorex.login.LoginActivity.class);
            intent.putExtra("camefrom", "contactlesscheckinactivity");
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume: right after onCreate, and again after returning from login or any
        // other screen.
        homepageTileContactlessWidget.processOnClick();
    }
}
