/*
 * Opened from a tapped message in the list; it only supplies a NotificationsGeneralFragment to its
 * base activity.
 */
package com.garrorex.garrorex.notifications;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class NotificationsGeneralActivity extends BaseActivity {

    @Override
    protected Fragment createFragment() {
        return new NotificationsGeneralFragment();
    }


}
