/*
 * Hosts a ScanEventFragment, which it supplies to BaseActivity through createFragment.
 */
package com.garrorex.garrorex.mycalendar;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class ScanEventActivity extends BaseActivity {
    @Override
    protected Fragment createFragment() {
        return ScanEventFragment.newInstance();
    }
}
