package com.garrorex.garrorex.login;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class DigitPinLoginActivity extends BaseActivity {


    @Override
    protected Fragment createFragment() {

        // A "pinlogin" extra of "managepin" makes the fragment open PIN management after login. A
        // null extra leaves the default "login" mode.
        return DigitPinLoginFragment.newInstance(getIntent().getStringExtra("pinlogin"));

    }
    /*EXTRAs
    pinlogin = managepin - return to PIN management after login
    pinlogin = null - normal user login
    */


}
