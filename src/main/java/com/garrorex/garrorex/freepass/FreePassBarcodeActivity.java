package com.garrorex.garrorex.freepass;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

/**
 * Hosts the guest pass barcode screen.
 */
public class FreePassBarcodeActivity extends BaseActivity {

    @Override
    protected Fragment createFragment() {
        // A new fragment with no arguments; it reads the activity's intent itself.
        return new FreePassBarcodeFragment();
    }

}
