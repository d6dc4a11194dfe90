/*
 * Acts as a pass-through activity for an incoming link. It reads the intent's data URI and starts
 * the screen that matches its path, copying query values into extras. It finishes itself whether
 * or not any path matched.
 */
package com;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.garrorex.garrorex.login.AutoCreateAccountActivity;
import com.garrorex.garrorex.search.clubs.ClubDetailActivity;

import java.net.URLEncoder;

public class EmailLinkReceiver extends Activity {

    public EmailLinkReceiver() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent myForm;

        Uri data = this.getIntent().getData();

        if (data != null) {
            // The path match ignores case, so "/ClubClassScreen" also opens the club detail
            // screen, on tab 2, with the clubid query value.
            if (data.getEncodedPath().equalsIgnoreCase("/clubclassscreen")) {
                myForm = new Intent(this, ClubDetailActivity.class);
                myForm.putExtra("deeplink", true);
                myForm.putExtra("deeplinktab", 2);
                myForm.putExtra("selectedClub", data.getQueryParameter("clubid"));
                startActivity(myForm);
            }

            if (data.getEncodedPath().equalsIgnoreCase("/createlogin")) {
                myForm = new Intent(this, AutoCreateAccountActivity.class);

                String val;
                try {
                    val = data.getQueryParameter("token");
                    // The token is URL-encoded, and then each "+" that URLEncoder writes for a
                    // space becomes "%2b", so "a b" ends up as "a%2bb". A missing token makes
                    // encode throw on null, and the catch sends an empty string instead.
                    val = URLEncoder.encode(val, "UTF-8");
                    val = val.replace("+", "%2b");
                } catch (Exception ex) {
                    val = "";
                }
                myForm.putExtra("token", val);

                // conf is added only when the query carries it.
                val = data.getQueryParameter("conf");
                if (val != null)
                    myForm.putExtra("conf", val);

                startActivity(myForm);
            }
        }

        // Runs after either branch, or none, so this activity never stays on screen.
        finish();
    }

}
