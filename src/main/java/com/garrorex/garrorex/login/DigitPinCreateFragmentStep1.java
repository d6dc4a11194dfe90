/*
 * Collects a four-digit PIN from a ten-key pad, masking each digit in one of four boxes, with
 * delete-back and clear keys. When the fourth digit arrives, the entry is cleared and the PIN goes
 * to onPinEntered. This class forwards the PIN to step 2, while DigitPinCreateFragmentStep2 reuses
 * the whole keypad and overrides getPromptId and onPinEntered to compare and save. userEntered
 * holds the typed digits and the boxes mirror its length.
 */
package com.garrorex.garrorex.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.garrorex.lafitnesslib.R;

/**
 * First step of creating or resetting the 4-digit PIN (extra "mode": create or reset): the PIN is
 * typed on the same keypad as DigitPinLoginFragment and handed to step 2 as the "pin" extra.
 */
public class DigitPinCreateFragmentStep1 extends Fragment {
    /**
     * Sets the number of boxes and the length at which the PIN is handed on; the four box lookups
     * below must match it.
     */
    final int PIN_LENGTH = 4;

    TextView[] pinBoxArray;
    TextView statusView;
    /**
     * Digits typed so far, at most PIN_LENGTH characters; kept across rotation because the
     * instance is retained.
     */
    String userEntered;
    String mode;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        mode = getActivity().getIntent().getStringExtra("mode");
        // Without a "mode" extra the flow counts as creating a PIN; the mode is passed on to step
        // 2.
        if (mode == null)
            mode = "create";

        setRetainInstance(true);
        userEntered = "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState){

        View v = inflater.inflate(R.layout.activity_pin_entry_view,parent,false);

        // Forgetting a PIN does not apply while one is being made.
        v.findViewById(R.id.btnForgotPin).setVisibility(View.GONE);
        v.findViewById(R.id.progressBar_pin).setVisibility(View.GONE);

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setTitle(getString(R.string.pinCreate_title));
            activity.getSupportActionBar().setSubtitle(getString(getPromptId()));
        }

        pinBoxArray = new TextView[PIN_LENGTH];
        pinBoxArray[0] = (TextView)v.findViewById(R.id.pinBox0);
        pinBoxArray[1] = (TextView)v.findViewById(R.id.pinBox1);
        pinBoxArray[2] = (TextView)v.findViewById(R.id.pinBox2);
        pinBoxArray[3] = (TextView)v.findViewById(R.id.pinBox3);
        statusView = (TextView)v.findViewById(R.id.statusMessage);
        // Status text is only used for errors, such as the step 2 mismatch message.
        statusView.setTextColor(Color.RED);
        // A recreated view shows the digits already typed.
        for (int i = 0; i < userEntered.length(); i++)
            pinBoxArray[i].setText("8");

        View.OnClickListener keyHandler = new View.OnClickListener()
        {
            @Override
            public void onClick(View pinKey)
            {
                // Ignores extra key presses once four digits are in.
                if (userEntered.length() >= PIN_LENGTH)
                    return;
                statusView.setText("");
                // Appends the key's own label, so each button's text must be the digit it stands
                // for.
                userEntered = userEntered + ((Button) pinKey).getText();
                pinBoxArray[userEntered.length() - 1].setText("8"); //mask the entered digit in its pin box

                if (userEntered.length() == PIN_LENGTH) {
                    String pin = userEntered;
                    // Clears before handing on, so after a step 2 mismatch the boxes are empty for
                    // the next try.
                    clearEntry();
                    onPinEntered(pin);
                }
            }
        };
        int[] keys = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
                R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};
        for (int key : keys)
            v.findViewById(key).setOnClickListener(keyHandler);

        v.findViewById(R.id.buttonDeleteBack).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (userEntered.length() > 0){
                    // Drops the last digit and blanks its box; for example "12" becomes "1" and
                    // box 1 is emptied.
                    userEntered = userEntered.substring(0,userEntered.length()-1);
                    pinBoxArray[userEntered.length()].setText("");
                }
            }
        });

        v.findViewById(R.id.buttonClear).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                statusView.setText("");
                clearEntry();
            }
        });

        return v;
    }

    void clearEntry(){
        userEntered = "";
        for (TextView box : pinBoxArray)
            box.setText("");
    }

    /**
     * Step 2 overrides this to show its own prompt as the subtitle.
     */
    int getPromptId(){
        return R.string.pinCreate_step1;
    }

    /**
     * Step 2 asks for the same PIN again before it is saved.
     */
    void onPinEntered(String pin){
        // Step 2 reads the "pin" extra to check that the second entry matches.
        Intent myIntent = new Intent(getActivity(), DigitPinCreateActivityStep2.class);
        myIntent.putExtra("mode", mode);
        myIntent.putExtra("pin", pin);
        startActivity(myIntent);
    }
}
