/*
 * Hosts the verification step and builds its fragment from the mode and the Serializable account
 * summary that the identification screen put into the launching intent.
 */
package com.garrorex.garrorex.login;

import androidx.fragment.app.Fragment;

import com.BaseActivity;
import com.garrorex.api.AccountSummary;

public class LoginVerificationActivity extends BaseActivity{

    @Override
    protected Fragment createFragment(){
        return LoginVerificationFragment.newInstance(
                getIntent().getStringExtra(LoginIdentificationFragment.MODE),
                (AccountSummary) getIntent().getSerializableExtra(LoginIdentificationFragment.ACCOUNT_SUMMARY)
        );
    }
}
