/*
 * Hosts the login identification screen, building its fragment from the Mode and BARCODE extras
 * that the launching intent supplies.
 */
package com.garrorex.garrorex.login;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class LoginIdentificationActivity extends BaseActivity  {

    @Override
    protected Fragment createFragment() {
        return LoginIdentificationFragment.newInstance(getIntent().getStringExtra("com.garrorex.garrorex.login.Mode"), getIntent().getStringExtra("com.garrorex.garrorex.login.BARCODE"));
    }
}
