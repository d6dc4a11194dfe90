/*
 * Hosts the class detail screen, reading the selected club and class IDs from the launching intent
 * and handing them to the fragment.
 */
package com.garrorex.garrorex.search.classes;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class ClassDetailActivity extends BaseActivity {

	private String	classID;
	private String	clubID;
	
	@Override
	protected Fragment createFragment() {
		
		clubID = getIntent().getStringExtra("selectedClub");
		classID = getIntent().getStringExtra("selectedClass");
		
		return ClassDetailFragment.newInstance(clubID, classID);
	};
}
