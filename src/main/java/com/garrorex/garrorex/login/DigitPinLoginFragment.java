/*
 * Implements a four-digit PIN unlock screen. A shared click handler collects digits into
 * userEntered and masks each one in one of four boxes; when the fourth digit arrives, the entry is
 * compared with the locally stored PIN. A match starts a background task that re-authenticates the
 * saved account with the backend and then opens the home or PIN-management screen. A mismatch
 * locks the keypad for about two seconds through a second background task and counts the failure
 * in a static counter. On the tenth consecutive failure the user is logged out, the PIN is deleted
 * and the login screen opens.
 */
package com.garrorex.garrorex.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.App;
import com.garrorex.api.Lib;
import com.garrorex.api.MemberAccount;
import com.garrorex.app.AppUtil;
import com.garrorex.app.DigitPin;
import com.garrorex.app.DownloadBannersService;
import com.garrorex.app.TrackingLib;
import com.garrorex.app.TrackingUploadService;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Util;
import com.garrorex.services.ServiceUtil;

public class DigitPinLoginFragment extends Fragment {
    /**
     * The view code builds, fills and clears exactly four boxes by index 0 to 3, so this value and
     * that code must change together.
     */
    final int PIN_LENGTH = 4;

    /**
     * Sets the failure limit and also, divided by 5, the lock delay in seconds: 10 / 5 gives two
     * one-second sleeps.
     */
    private final int   TOTAL_TRYS = 10;
    /**
     * Set true after a wrong PIN. Digit and delete taps are ignored until LockKeyPadOperation or
     * the Clear button resets it.
     */
    boolean keyPadLockedFlag = false;
    TextView pinBox0;
    TextView pinBox1;
    TextView pinBox2;
    TextView pinBox3;

    TextView statusView;
    TextView[] pinBoxArray;
    private ProgressBar pBar;
    Context appContext;
    String userPin;
    String userEntered;
    TextView titleView;
    /**
     * Static, so the failure count outlives this fragment and carries over to new instances in the
     * same process. It is reset to 0 on a match and at the lockout limit.
     */
    static int numOfTry ;
    Button button1;
    Button button2;
    Button button3;
    Button button4;
    Button button5;
    Button button6;
    Button button7;
    Button button8;
    Button button9;
    Button button10;
    Button button0;
    Button buttonClear;
    Button buttonDelete;
    /**
     * Stays "login" unless the arguments carry a non-null "pinlogin". Only "managepin" changes
     * where a successful unlock leads.
     */
    private String mode = "login";
    TextView btnForgotPin;

    TextView btnClearPin;
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        if(getArguments().getString("pinlogin") != null)
            mode = getArguments().getString("pinlogin");

        // A retained fragment keeps userEntered and mode across configuration changes and does not
        // rerun onCreate. So userEntered is initialized here only once per instance.
        setRetainInstance(true);
        userEntered = "";
    }

    public static DigitPinLoginFragment newInstance(String modeParam){
        Bundle args = new Bundle();
        args.putString("pinlogin", modeParam);
        DigitPinLoginFragment fragment = new DigitPinLoginFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState){

        View v = inflater.inflate(R.layout.activity_pin_entry_view,parent,false);

        btnForgotPin = (Button)v.findViewById(R.id.btnForgotPin);

        pBar = (ProgressBar)v.findViewById(R.id.progressBar_pin);
        pinBox0 = (TextView)v.findViewById(R.id.pinBox0);
        pinBox1 = (TextView)v.findViewById(R.id.pinBox1);
        pinBox2 = (TextView)v.findViewById(R.id.pinBox2);
        pinBox3 = (TextView)v.findViewById(R.id.pinBox3);
        pinBoxArray = new TextView[PIN_LENGTH];
        pinBoxArray[0] = pinBox0;
        pinBoxArray[1] = pinBox1;
        pinBoxArray[2] = pinBox2;
        pinBoxArray[3] = pinBox3;

        statusView = (TextView)v.findViewById(R.id.statusMessage);

        View.OnClickListener myClickHandler = new View.OnClickListener()
        {
            @Override
            public void onClick(View pinKey)
            {
                // While locked, taps are dropped entirely, not queued.
                if (keyPadLockedFlag ){
                    return;
                }

                Button buttonPressed = (Button) pinKey;

                // Example: with "12" entered, pressing 7 gives "127", length 3, so box index 2
                // shows the mask.
                if (userEntered.length() < PIN_LENGTH) {
                    userEntered = userEntered + buttonPressed.getText(); // append user entered to string
                    // Every filled box shows the same character, so the typed digits are never
                    // displayed.
                    pinBoxArray[userEntered.length() - 1].setText("8"); //mask the entered digit in its pin box

                     if(userEntered.length() == PIN_LENGTH){ // check total length
                        // perform processing
                        boolean status = DigitPinLogin();

                        // A match leaves userEntered full and the keypad unlocked, so the next tap
                        // goes to the else branch below and starts a fresh entry.
                        if(status){
                            numOfTry = 0;
                            new login().execute();
                        }else {
                            keyPadLockedFlag = true;
                            numOfTry++;
                            statusView.setTextColor(Color.RED);

                            // Example: failures 1 through 9 show "Wrong PIN.". The 10th raises
                            // numOfTry to 10, which fails this test and takes the logout branch.
                            if(numOfTry < TOTAL_TRYS){
                                statusView.setText("Wrong PIN.");
                            }else{
                                // too many tries: log out and delete pin.
                                Lib lib = new Lib();
                                // Logout order: clear the logged-in flag, turn the reminder on,
                                // delete the PIN, reset the counter, then open login. The lock
                                // task below still starts afterwards.
                                lib.SetLoggedInFlag(getActivity(),false);
                                lib.setPINReminder(getActivity(),true);
                                deletepin();
                                numOfTry = 0;
                                Intent myIntent = new Intent(getActivity(), LoginActivity.class);
                                startActivity(myIntent);

                            }

                            //if invalid lock the keypad.
                            LockKeyPadOperation task = new LockKeyPadOperation();
                            // Runs the wait off the UI thread. Its onPostExecute empties the boxes
                            // and unlocks the keypad.
                            task.execute("");
                        }
                    }
                }
                else{ //pin already full, start a new entry

                    // Reached when four digits are already held and the keypad is unlocked. The
                    // pressed digit becomes the first digit of a new entry.
                    pinBoxArray[0].setText("");
                    pinBoxArray[1].setText("");
                    pinBoxArray[2].setText("");
                    pinBoxArray[3].setText("");
                    userEntered = "";
                    statusView.setText("");

                    userEntered = userEntered + buttonPressed.getText(); // append user entered to string
                    pinBoxArray[userEntered.length() - 1].setText("8"); //mask the entered digit in its pin box

                }
            } //onclick
        };

        button0 = (Button) v.findViewById(R.id.button0);
        button0.setOnClickListener(myClickHandler);

        button1 = (Button) v.findViewById(R.id.button1);
        button1.setOnClickListener(myClickHandler);

        button2 = (Button) v.findViewById(R.id.button2);
        button2.setOnClickListener(myClickHandler);

        button3 = (Button) v.findViewById(R.id.button3);
        button3.setOnClickListener(myClickHandler);

        button4 = (Button) v.findViewById(R.id.button4);
        button4.setOnClickListener(myClickHandler);

        button5 = (Button) v.findViewById(R.id.button5);
        button5.setOnClickListener(myClickHandler);

        button6 = (Button) v.findViewById(R.id.button6);
        button6.setOnClickListener(myClickHandler);

        button7 = (Button) v.findViewById(R.id.button7);
        button7.setOnClickListener(myClickHandler);

        button8 = (Button) v.findViewById(R.id.button8);
        button8.setOnClickListener(myClickHandler);

        button9 = (Button) v.findViewById(R.id.button9);
        button9.setOnClickListener(myClickHandler);

        buttonDelete = (Button) v.findViewById(R.id.buttonDeleteBack);


        buttonDelete = (Button) v.findViewById(R.id.buttonDeleteBack);
        buttonDelete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                if (userEntered.length() > 0){

                    userEntered = userEntered.substring(0,userEntered.length()-1);

                    pinBoxArray[userEntered.length()].setText("");

                }

            }
        });

        buttonClear = (Button) v.findViewById(R.id.buttonClear);
        buttonClear.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // Clear also lifts the keypad lock, so it ends a lockout early. The failure count
                // is kept.
                statusView.setText("");
                pinBoxArray[0].setText("");
                pinBoxArray[1].setText("");
                pinBoxArray[2].setText("");
                pinBoxArray[3].setText("");
                userEntered = "";
                keyPadLockedFlag = false;

            }
        });

        buttonDelete = (Button) v.findViewById(R.id.buttonDeleteBack);
        // Ignores taps while locked; otherwise it removes the last digit and blanks the box at the
        // new length. For example, "123" becomes "12" and box index 2 is cleared.
        buttonDelete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(keyPadLockedFlag)
                    return;

                if (userEntered.length() > 0){

                    userEntered = userEntered.substring(0,userEntered.length()-1);

                    pinBoxArray[userEntered.length()].setText("");

                }


            }
        });


        btnForgotPin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                String message = "";
                Lib objLib = new Lib();
                // The warning text depends on whether Lib reports a logged-in user. Both variants
                // open the same "forgot" dialog.
                if (objLib.IsUserLoggedIn(getActivity())) {
                    message = "Your PIN will be deleted. You will be logged out of your account. You can re-create PIN in settings when logging in again. Do you want to continue?";
                } else {
                    message = "Your PIN will be deleted. You can re-create PIN in settings when logging in again. Do you want to continue?";
                }

                FragmentManager fm = getActivity().getSupportFragmentManager();
                // The empty neutral label leaves only Ok and Cancel, and Ok runs the dialog's
                // forgot-PIN path. The message text doubles as the fragment tag.
                DigitPinDialogFragment dialog = DigitPinDialogFragment.newInstance(message, "Ok", "Cancel", "", "forgot","Forgot your PIN");
                dialog.show(fm, message);

            }
        });

        return v;
    }
    private void deletepin(){
        Lib objLib = new Lib();
        objLib.clearDigitalPin();
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    // Local Digit Pin Login, if success returns true.
    private boolean DigitPinLogin(){

        // Starts false, so a missing stored PIN or any exception while reading it counts as a
        // wrong PIN.
        boolean status = false;

        try {

            Util objUtil = new Util();

            Lib objLib = new Lib();
            DigitPin objDigitPin = objLib.getDigitalPin();

            if(objDigitPin != null) {
                // The stored value is turned into text with String.valueOf and must equal the four
                // typed characters exactly.
                String pinFromServer = String.valueOf(objDigitPin.DigitPin);

                if (userEntered.equals(pinFromServer)) {
                    status = true;
                } else {
                    status = false;
                }
            }

        }catch(Exception e){

            System.out.println(e.getMessage());
        }

        return status;

    }

    // Re-authenticates the stored user with the backend and sets the logged in flag.
    private class login extends AsyncTask<Void, Void, Boolean>
    {
        private boolean success;
        Lib lib = new Lib();

        @Override
        protected void onPreExecute()
        {
            pBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Returns the ReAuthenticate result for the saved username and password. Any exception
            // yields null instead.
            try {

                AppUtil objUtil = new AppUtil();
                MemberAccount ma = lib.GetUser(getActivity());
                // Authorize user and user token from backend
                success = lib.ReAuthenticate(getActivity(), ma.Username, ma.Password);

                // Only on success is the logged-in flag set, a "LogInSuccessful" tracking event
                // recorded and the tracking upload service started.
                if (success == true) {
                    // set logged in flag for subsequent dashboard landings.

                    lib.SetLoggedInFlag(getActivity(), success);

                    TrackingLib trackLib = new TrackingLib();
                    trackLib.UserTrack(App.AppContext(), "LogInSuccessful");

                    Intent trackingSvc = new Intent(App.AppContext(), TrackingUploadService.class);
                    App.AppContext().startService(trackingSvc);

                    return true;
                } else {
                    return false;
                }


            } catch (Exception e) {

                return null;
            }
        }

        @Override
        protected void onPostExecute(Boolean result)

        {
            try {

                // Hides the spinner shown in onPreExecute. Any exception in this method is
                // swallowed.
                if(pBar.isShown())
                    pBar.setVisibility(View.GONE);
                // Boolean.TRUE.equals sends both false and null to the login screen. Success
                // requests the customer profile, starts the banner download and then leaves
                // through returnToHome.
                if (Boolean.TRUE.equals(result)) {
                    ServiceUtil.GetCustomerProfile(false);


                    // Get banners.
                    Intent objintent = new Intent(getActivity(), DownloadBannersService.class);
                    getActivity().startService(objintent);

                    returnToHome();


                } else {
                    Intent myIntent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(myIntent);
                }

            } catch (Exception e) {
            }
        }
    }

    /**
     * Fragment declares no such callback, so this method runs only when something calls it
     * directly.
     */
    public void onBackPressed()
    {
        // Do nothing
    }

    private void returnToHome(){

        Intent myIntent = new Intent(getActivity(),MainActivity.class);

        // "managepin" comes from DigitPinLoginActivity's "pinlogin" extra. It sends a successful
        // unlock back to PIN management instead of to MainActivity.
        if (mode.equals("managepin"))
        {
            myIntent = new Intent(getActivity(),DigitPinManageActivity.class);
        }
        startActivity(myIntent);
    }
    private class LockKeyPadOperation extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {

            // TOTAL_TRYS/5 gives 2 iterations of 1000 ms, so the keypad stays locked about two
            // seconds. An interrupt only cuts short the current iteration.
            for(int i=0;i < TOTAL_TRYS/5;i++) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // Performs the same reset as the Clear button: status, boxes and entry are emptied and
            // the keypad is unlocked. Exceptions are swallowed.
            try {
                statusView.setText("");
                pinBoxArray[0].setText("");
                pinBoxArray[1].setText("");
                pinBoxArray[2].setText("");
                pinBoxArray[3].setText("");
                userEntered = "";
                keyPadLockedFlag = false;
            }catch (Exception e){

            }

        }
    }

}
