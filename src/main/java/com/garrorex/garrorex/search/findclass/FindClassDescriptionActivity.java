/*
 * Opens the description screen for one class: reads the AerobicClass passed in the "classDetail"
 * extra and hands it to FindClassDescriptionFragment.
 */
package com.garrorex.garrorex.search.findclass;

import androidx.fragment.app.Fragment;

import com.BaseActivity;
import com.garrorex.app.AerobicClass;

public class FindClassDescriptionActivity extends BaseActivity {

	protected Fragment createFragment() {
		//  We will pass the class information
		AerobicClass classDetail = (AerobicClass) getIntent().getSerializableExtra("classDetail");
		
		return FindClassDescriptionFragment.newInstance(classDetail);
	}
}
