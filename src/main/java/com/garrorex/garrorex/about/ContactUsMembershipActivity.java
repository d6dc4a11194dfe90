/*
 * Hosts a new ContactUsMembershipFragment in the base activity for the membership contact screen.
 */
package com.garrorex.garrorex.about;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class ContactUsMembershipActivity extends BaseActivity {

	@Override
    protected Fragment createFragment() {
        return new ContactUsMembershipFragment();
    }

}
