/*
 * Hosts DigitPinCreateFragmentStep1, creating it fresh whenever the base activity asks for its
 * fragment.
 */
package com.garrorex.garrorex.login;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class DigitPinCreateActivityStep1 extends BaseActivity {
    @Override
    protected Fragment createFragment() {

        return new DigitPinCreateFragmentStep1();
    }
}
