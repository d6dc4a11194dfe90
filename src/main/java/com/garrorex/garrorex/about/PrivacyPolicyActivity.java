/*
 * Hosts PrivacyPolicyFragment by returning it from BaseActivity's createFragment hook.
 */
package com.garrorex.garrorex.about;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class PrivacyPolicyActivity extends BaseActivity {

    @Override
    protected Fragment createFragment() {
        return new PrivacyPolicyFragment();
    }

}
