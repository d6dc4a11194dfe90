package com.garrorex.garrorex.login;

import android.content.Intent;
import android.widget.Toast;

import com.App;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.app.DigitPin;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

/**
 * Second step of creating or resetting the PIN: the PIN from step 1 (extra "pin") is typed again
 * and, when both match, saved with the stored customer's id; then the home screen opens.
 */
public class DigitPinCreateFragmentStep2 extends DigitPinCreateFragmentStep1 {

    @Override
    int getPromptId(){
        return R.string.pinCreate_step2;
    }

    @Override
    void onPinEntered(String pin){
        // On a mismatch the entry is already cleared and the user stays on step 2 to type again.
        String firstPin = getActivity().getIntent().getStringExtra("pin");
        if (!pin.equals(firstPin)) {
            statusView.setText(getString(R.string.pinCreate_mismatch));
            return;
        }

        DigitPin digitPin = new DigitPin();
        digitPin.DigitPin = pin;
        CustomerBasic customer = (CustomerBasic) new Util().LoadObject(App.AppContext(), "CustomerBasic");
        // Without a stored customer, CustomerID keeps its default.
        if (customer != null)
            digitPin.CustomerID = customer.ID;
        new Lib().saveDigitalPin(digitPin);
        // A new PIN starts with a fresh count of wrong tries.
        DigitPinLoginFragment.numOfTry = 0;

        AnalyticsLib.TrackHome(getResources().getString(R.string.event_src_settings), "reset".equals(mode) ? "changePIN" : "createPIN", "successful");
        Toast.makeText(getActivity(), R.string.pinCreate_saved, Toast.LENGTH_SHORT).show();

        Intent myIntent = new Intent(getActivity(), MainActivity.class);
        // CLEAR_TOP closes the PIN screens above an existing home screen in the task.
        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(myIntent);
    }
}
