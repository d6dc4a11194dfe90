/*
 * Activity whose screen content is the AutoCreateAccountFragment returned by createFragment.
 */
package com.garrorex.garrorex.login;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class AutoCreateAccountActivity extends BaseActivity {

	@Override
	protected Fragment createFragment() {
		return new AutoCreateAccountFragment();
	}

}
