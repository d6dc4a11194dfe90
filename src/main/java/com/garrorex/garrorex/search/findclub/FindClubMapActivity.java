/*
 * Hosts FindClubMapFragment, and when the touch wrapper reports a finished map interaction, shows
 * the fragment's redo-search prompt through its static method.
 */
package com.garrorex.garrorex.search.findclub;

import androidx.fragment.app.Fragment;

import com.BaseActivity;
import com.garrorex.app.TouchableWrapper;

public class FindClubMapActivity extends BaseActivity implements TouchableWrapper.UpdateMapAfterUserInterection {
	@Override
	protected Fragment createFragment() {
		return new FindClubMapFragment();
	}

	@Override
	public void onUpdateMapAfterUserInterection() {
		FindClubMapFragment.showRedoSearch();
	}
}
