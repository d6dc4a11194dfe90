/*
 * Hosts the account-creation fragment, passing along the mode string, member account and account
 * summary from the launching intent's extras.
 */
package com.garrorex.garrorex.login;

import androidx.fragment.app.Fragment;

import com.BaseActivity;
import com.garrorex.api.AccountSummary;
import com.garrorex.api.MemberAccount;

    public class LoginAccountCreationActivity extends BaseActivity {
        @Override
        protected Fragment createFragment() {
            // Missing extras arrive as null; the serializable ones are cast to their expected
            // types.
            return LoginAccountCreationFragment.newInstance(
                    getIntent().getStringExtra("com.garrorex.garrorex.login.Mode"),
                    (MemberAccount)getIntent().getSerializableExtra("com.garrorex.garrorex.login.MemberAccount"),
                    (AccountSummary)getIntent().getSerializableExtra("com.garrorex.garrorex.login.AccountSummary"));
        }


    }
