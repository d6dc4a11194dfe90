/*
 * Hosts NotificationsGeneralWebLinkFragment; the Back button opens NotificationsActivity and
 * finishes this screen.
 */
package com.garrorex.garrorex.notifications;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class NotificationsGeneralWebLinkActivity extends BaseActivity{
    
    @Override
    protected Fragment createFragment() {
        return new NotificationsGeneralWebLinkFragment();
    }
    
    public void onBackPressed()
    {
      startActivity(new Intent(this, NotificationsActivity.class));
      finish();
    }
    
}
