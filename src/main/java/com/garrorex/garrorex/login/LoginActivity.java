/*
 * Supplies a new LoginFragment as this activity's fragment through the createFragment hook.
 */
package com.garrorex.garrorex.login;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class LoginActivity extends BaseActivity {

    @Override
    protected Fragment createFragment() {

        return new LoginFragment();

    }
}
