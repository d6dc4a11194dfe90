/*
 * Hosts InstructorDetailFragment by returning a new one from BaseActivity's createFragment hook.
 */
package com.garrorex.garrorex.instructor;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class InstructorDetailActivity extends BaseActivity {
	@Override
	protected Fragment createFragment() {
		return new InstructorDetailFragment();
	}
	
}
