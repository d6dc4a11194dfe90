/*
 * Hosts the club finder: createFragment builds a FindClubFragment and keeps it in a field.
 */
package com.garrorex.garrorex.search.findclub;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class FindClubActivity extends BaseActivity

{
	FindClubFragment fragment;
	@Override
	protected Fragment createFragment() {
		fragment = new FindClubFragment();
		return fragment;
	}
}
