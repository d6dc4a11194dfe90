/*
 * Collects a username, password, confirmation and email to create or reset a member account,
 * checks them as the user types, and submits them. Every text change re-runs validateInput, which
 * restores the normal style of requirement messages that now pass, toggles the check marks and
 * enables the continue button. Losing focus on a field also paints its failing messages in the
 * error colour. Continuing, by the button or the keyboard Done action on the email field, runs
 * validateInputFinal, copies the trimmed values into the shared MemberAccount and starts
 * EstablishAccount. That task creates or resets the account in the background and logs in with the
 * new credentials, then offers PIN setup, returns to the main screen or shows the server's
 * message.
 */
package com.garrorex.garrorex.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.BaseActivity;
import com.garrorex.api.AccountSummary;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.Lib;
import com.garrorex.api.MemberAccount;
import com.garrorex.app.DigitPin;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.lafitnesslib.R;
import com.garrorex.lib.Util;
import com.garrorex.lib.Validators;
import com.garrorex.services.ServiceUtil;
import com.lib.AnalyticsLib;

public class LoginAccountCreationFragment extends Fragment {
	private static final String LOG= "Login - Creation";
	/**
	 * Host activity, fetched again in onCreateView because a retained fragment can outlive the
	 * activity it was first attached to.
	 */
	private BaseActivity base;
	
	private EditText userNameEditText, passwordEditText, confirmEditText, emailEditText;
	/**
	 * Trimmed field values, refreshed by validateInput and validateInputFinal; only email starts
	 * as an empty string, the rest are null until the first validation pass.
	 */
	private String userName, password, passwordConfirm, email = "";
	private LinearLayout llEmail;
	/**
	 * Check marks show which requirement groups currently pass; the Msg TextViews are requirement
	 * lines that switch between savedMessageColor with normal weight and the error colour in bold.
	 */
	private ImageView imgUsernameCheckMark, imgPasswordCheckMark1, imgPasswordCheckMark2, imgEmailCheckMark;
	private TextView txtUsernameMsg1b, txtUsernameMsg2b, txtPasswordMsg1b, txtPasswordMsg2b, txtPasswordMsg3b, txtPasswordMsg4b, txtPasswordMsg5b, txtEmailMsg1b;

	private Validators validators;
	private Util util;
	/**
	 * Performs the account, login and user-storage calls made in EstablishAccount.
	 */
	private Lib lib;
	private Button nextStepButton;
	/**
	 * Normal colour of a requirement message, read from the layout before any error styling is
	 * applied so it can be restored later.
	 */
	private int savedMessageColor;
	private AccountSummary summary;
	private ProgressBar pBar;
	/**
	 * Compared case-insensitively with "create", and with "reset" when submitting; it must be
	 * non-null because equalsIgnoreCase is called on it.
	 */
	private String mode;
	/**
	 * Account passed in by the caller; processContinueClick writes the entered credentials into it
	 * before it is sent and saved.
	 */
	private MemberAccount ma;
	
	/**
	 * Title for the error dialog, fixed once in onCreate from mode.
	 */
	private String dialogTitle;
	
	public LoginAccountCreationFragment() {}

	/**
	 * Stores the three values in the argument bundle under the same keys onCreate reads, so they
	 * survive re-creation of the fragment by the framework; both objects go in through
	 * putSerializable.
	 */
	public static LoginAccountCreationFragment newInstance(String mode, MemberAccount ma, AccountSummary as) {
		Bundle args = new Bundle();
		args.putString("com.garrorex.garrorex.login.Mode", mode);
		args.putSerializable("com.garrorex.garrorex.login.MemberAccount", ma);
		args.putSerializable("com.garrorex.garrorex.login.AccountSummary", as);
		LoginAccountCreationFragment fragment = new LoginAccountCreationFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		// Keeps this instance, and so its fields, across configuration changes; onCreate then runs
		// once while onCreateView runs again for each new view.
		setRetainInstance(true);
		base = (BaseActivity) getActivity();
		summary = (AccountSummary) getArguments().getSerializable("com.garrorex.garrorex.login.AccountSummary");
		mode = getArguments().getString("com.garrorex.garrorex.login.Mode");
		ma = (MemberAccount) getArguments().getSerializable("com.garrorex.garrorex.login.MemberAccount");
		util = new Util();
		validators = new Validators();
		lib = new Lib();
		
		// Any mode other than "create", ignoring case, gets the reset title.
		if (mode.equalsIgnoreCase("create"))
			dialogTitle = "Create Account";
		else
			dialogTitle = "Reset Account";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.login_fragment_accountcreation, container, false);
		// Fetched again because a retained instance is attached to a new activity after a
		// configuration change.
		base = (BaseActivity) getActivity();
		
		//Set the Title, Subtitle, and Toolbar Image (and color)
		if (mode.equalsIgnoreCase("create"))
			base.getSupportActionBar().setTitle("Create Account");
		else
			base.getSupportActionBar().setTitle("Reset Account");
		base.getSupportActionBar().setSubtitle(getResources().getString(R.string.pageTitle_LoginCreation));
		
		// Tints the third step indicator to mark the current step.
		ImageView img = (ImageView) view.findViewById(R.id.imgStep3);
		img.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.laf_yellow, null));
		
		//Grab all of the EditTexts, ImageViews, and TextViews
		userNameEditText = (EditText) view.findViewById(R.id.editText_LoginUserName);
		
		passwordEditText = (EditText) view.findViewById(R.id.editText_LoginPassword);
		confirmEditText = (EditText) view.findViewById(R.id.editText_LoginPasswordConfirm);
		emailEditText = (EditText) view.findViewById(R.id.editText_LoginEmail);
		
		imgUsernameCheckMark = (ImageView) view.findViewById(R.id.imgUsernameCheckMark);
		imgPasswordCheckMark1 = (ImageView) view.findViewById(R.id.imgPasswordCheckMark1);
		imgPasswordCheckMark2 = (ImageView) view.findViewById(R.id.imgPasswordCheckMark2);
		imgEmailCheckMark = (ImageView) view.findViewById(R.id.imgEmailCheckMark);
		
		txtPasswordMsg1b = (TextView) view.findViewById(R.id.txtPasswordMsg1b);
		txtPasswordMsg2b = (TextView) view.findViewById(R.id.txtPasswordMsg2b);
		txtPasswordMsg3b = (TextView) view.findViewById(R.id.txtPasswordMsg3b);
		txtPasswordMsg4b = (TextView) view.findViewById(R.id.txtPasswordMsg4b);
		txtPasswordMsg5b = (TextView) view.findViewById(R.id.txtPasswordMsg5b);
		txtUsernameMsg1b = (TextView) view.findViewById(R.id.txtUsernameMsg1b);
		txtUsernameMsg2b = (TextView) view.findViewById(R.id.txtUsernameMsg2b);
		txtEmailMsg1b = (TextView) view.findViewById(R.id.txtEmailMsg1b);		
		
		// Runs before the email TextWatcher is attached, so the pre-filled text does not trigger
		// validateInput, which needs nextStepButton, not yet assigned here.
		if (ma != null) {
			if (ma.Email != null)
				emailEditText.setText(ma.Email);
		}
		
		//Store color of a "normal" message (see validateInputFinal)
		savedMessageColor = txtUsernameMsg1b.getCurrentTextColor();

		//Add listeners to the EditTexts
		userNameEditText.addTextChangedListener(new TextWatcher() {
			// Each edit re-validates all fields; validateInput only restores passing messages to
			// normal style, so errors are not painted while the user is still typing.
			public void afterTextChanged(Editable s) { validateInput(); }
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}  
		});
		
		// On losing focus, validateInput first resets whatever now passes, then each failing
		// username rule is painted in the error colour and bold; an empty field is left unmarked.
		userNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		    public void onFocusChange(View v, boolean hasFocus) {
			    if (!hasFocus) {
			    	validateInput();   				    		
	    			String val = userNameEditText.getText().toString();
	    			if (val.length() > 0) {
	    				if (!validators.isUserNameLengthOk(val)) {
	    					txtUsernameMsg1b.setTextColor(ResourcesCompat.getColor(getResources(), R.color.laf_ErrorColor, null));
	        				txtUsernameMsg1b.setTypeface(txtUsernameMsg1b.getTypeface(), Typeface.BOLD);
	    				}
	    				if (!validators.isUserNameFormatOk(val)) {
	    					txtUsernameMsg2b.setTextColor(ResourcesCompat.getColor(getResources(), R.color.laf_ErrorColor, null));
	        				txtUsernameMsg2b.setTypeface(txtUsernameMsg1b.getTypeface(), Typeface.BOLD);
	    				}
    				} 
			    }
			}    
	    });
		
		passwordEditText.addTextChangedListener(new TextWatcher() {    		
			public void afterTextChanged(Editable s) { validateInput(); }
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});
		
		// On losing focus the password is checked for length, format, equality with the username
		// and, if a confirmation was typed, a match with it; each failing rule gets its message
		// marked. The password field used here was just refreshed and trimmed by validateInput.
		passwordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		    public void onFocusChange(View v, boolean hasFocus) {
		        if (!hasFocus) {
		        	validateInput();   				    		
        			String val = passwordEditText.getText().toString();
        			String val2 = confirmEditText.getText().toString();
        			if (val.length() > 0) {
        				if (!validators.isPasswordLengthOk(password)) {
        					txtPasswordMsg1b.setTextColor(ResourcesCompat.getColor(getResources(), R.color.laf_ErrorColor, null));
        					txtPasswordMsg1b.setTypeface(txtUsernameMsg1b.getTypeface(), Typeface.BOLD);
        				}
        				if (!validators.isPasswordFormatOk(val)) {
        					txtPasswordMsg3b.setTextColor(ResourcesCompat.getColor(getResources(), R.color.laf_ErrorColor, null));
        					txtPasswordMsg3b.setTypeface(txtUsernameMsg1b.getTypeface(), Typeface.BOLD);
        				}
        				String un = userNameEditText.getText().toString();
        				if (password.equals(un)) {
        					txtPasswordMsg4b.setTextColor(ResourcesCompat.getColor(getResources(), R.color.laf_ErrorColor, null));
        					txtPasswordMsg4b.setTypeface(txtUsernameMsg1b.getTypeface(), Typeface.BOLD);
        				}
        				if (val2.length() > 0) {
    						if (!val.equals(val2)) 
    						{
    							txtPasswordMsg5b.setTextColor(ResourcesCompat.getColor(getResources(), R.color.laf_ErrorColor, null));
    							txtPasswordMsg5b.setTypeface(txtPasswordMsg5b.getTypeface(), Typeface.BOLD);
    						}
    					}
        			} 
		        }
		    }    
		});
		
		confirmEditText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) { 	
				validateInput();  
				passwordEditText.getText().toString();
				confirmEditText.getText().toString();
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});
		
		// A mismatch is marked only when both fields hold text, so leaving an empty confirmation
		// does not flag it.
		confirmEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		    public void onFocusChange(View v, boolean hasFocus) {
		        if (!hasFocus) {
		        	validateInput();      				    		
        			String val = passwordEditText.getText().toString();
        			String val2 = confirmEditText.getText().toString();
        			if (val.length() > 0 && val2.length() > 0) {
						if (!val.equals(val2)) 
						{
							txtPasswordMsg5b.setTextColor(ResourcesCompat.getColor(getResources(), R.color.laf_ErrorColor, null));
							txtPasswordMsg5b.setTypeface(txtPasswordMsg5b.getTypeface(), Typeface.BOLD);
						}
					}
		        }
		    }    
		});
		
		emailEditText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) { validateInput(); }
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}  
		});
		
		emailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		    public void onFocusChange(View v, boolean hasFocus) {
			    if (!hasFocus) {
			    	validateInput();   				    		
    				//See if the Email is Valid
        			String val = emailEditText.getText().toString();
        			// An empty email fails validateEmailInput, so leaving this field blank marks
        			// the email message as an error, unlike the username and password fields.
        			if (!validateEmailInput(val)) {
    					txtEmailMsg1b.setTextColor(ResourcesCompat.getColor(getResources(), R.color.laf_ErrorColor, null));
        				txtEmailMsg1b.setTypeface(txtEmailMsg1b.getTypeface(), Typeface.BOLD);
        			}
			    }
			}    
	    });

		// Figure out what to do when the user hits enter or done on keyboard.
		emailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				// Returning false leaves the Done action to its default handling after the
				// keyboard is hidden; the submit is skipped while the button is disabled, so Done
				// behaves like a click.
				@Override	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (actionId==EditorInfo.IME_ACTION_DONE){
						//hide the keyboard
						com.garrorex.lib.Lib.HideKeyboard(v);  
						
						//fake the user pushing the button if button is enabled
						if (nextStepButton.isEnabled()){
							processContinueClick();
						}
					}
					return false;
			}
		});
		
		// Assigned after the listeners above are registered; they use this button through
		// validateInput but only fire once the user interacts.
		nextStepButton = (Button) view.findViewById(R.id.button_LoginNextStep);
		
			nextStepButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Records a mode-specific analytics event before submitting.
					if (mode.equalsIgnoreCase("create"))
						AnalyticsLib.TrackEvent(getResources().getString(R.string.event_src_login), getResources().getString(R.string.event_cat_login), 
								"hnl_login_step3", "hnl_login_step3_createNew_continue");
					else
						AnalyticsLib.TrackEvent(getResources().getString(R.string.event_src_login), getResources().getString(R.string.event_cat_login), 
								"hnl_login_step3", "hnl_login_step3_reset_continue");
					
					//hide the keyboard
					com.garrorex.lib.Lib.HideKeyboard(v);
					
					processContinueClick();
				}

			});
		
		nextStepButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Giving the button focus tracks the event and hides the keyboard; only a click
				// submits the form.
				if ( hasFocus==true){
					if (mode.equalsIgnoreCase("create"))
						AnalyticsLib.TrackEvent(getResources().getString(R.string.event_src_login), getResources().getString(R.string.event_cat_login), 
								"hnl_login_step3", "hnl_login_step3_createNew_continue");
					else
						AnalyticsLib.TrackEvent(getResources().getString(R.string.event_src_login), getResources().getString(R.string.event_cat_login), 
								"hnl_login_step3", "hnl_login_step3_reset_continue");
		
					//hide the keyboard
					com.garrorex.lib.Lib.HideKeyboard(v);
					
					Log.d("kg","Next got focus");
				}
				else{
					Log.d("kg","Next lost focus");
				}
				
			}
		});
		

								
			//Show a ProgressBar when attempting to send the account information on Complete
			pBar = (ProgressBar) view.findViewById(R.id.progressBar);
			
			// default to show keyboard
			com.garrorex.lib.Lib.ShowKeyboard(view);
		
	return view;
	}
	
	/**
	 * Submits only after validateInputFinal passes: the trimmed values are copied into ma, which
	 * must be non-null, and the background task runs only when WarnIfNoConnection returns true.
	 * Otherwise a dialog asks the user to review the highlighted requirements.
	 */
	private void processContinueClick(){
		
		//See if the input entered is valid
	    if (validateInputFinal())
		{
				ma.Username = userName;
				ma.Password = password;
				ma.Email = email;
			
				//We have a valid password, so submit everything if we have a connection
				if (com.garrorex.lib.Lib.WarnIfNoConnection()) new EstablishAccount().execute();
		}
		else
		{
			AlertDialog dlg = new AlertDialog.Builder(getActivity()).create();
			dlg.setTitle("Review your Account Information");
			dlg.setMessage("One or more of the requirements is not met." + "\n" + "Please update and submit again.");
			dlg.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			dlg.show();
		}
	}
	
	//Validates the Username, compares it to the password, and checks the Email
	//Compares the 2 passwords as well
	private boolean validateInput()
	{
		// Reads and trims all four fields into the shared fields, then runs all three checks
		// without short-circuiting, so every check mark and message is updated even after an
		// earlier check fails.
		boolean isValid = true;
		userName = userNameEditText.getText().toString().trim();
		password = passwordEditText.getText().toString().trim();
		passwordConfirm = confirmEditText.getText().toString().trim();
		email = emailEditText.getText().toString().trim();
		
		if (!validateUsernameInput(userName)) isValid = false;
		if (!validatePasswordInput(userName, password, passwordConfirm)) isValid = false;
		if (!validateEmailInput(email)) isValid = false;
		//The button is enabled as soon as any field has input
		if(userName.trim().length() <= 0 && password.trim().length() <= 0 && passwordConfirm.trim().length() <= 0 && email.trim().length() <= 0){
			nextStepButton.setEnabled(false);
		}
		else{
			nextStepButton.setEnabled(true);
		}
		
		return isValid;
	}
	
	/**
	 * Adds checks that mark errors rather than only clearing them: username format, password
	 * length and format, password equal to username and full password/confirmation equality, each
	 * one setting its message to the error style and the result to false.
	 */
	private boolean validateInputFinal()
	{
		boolean isValid;
		
		//See if everything is there first, enabling the button if necessary
		isValid = validateInput();
		
		//Now we need to trim all of the inputs and see if they conform to requirements
		userName = userNameEditText.getText().toString().trim();
		password = passwordEditText.getText().toString().trim();
		passwordConfirm = confirmEditText.getText().toString().trim();
		email = emailEditText.getText().toString().trim();
		
		if (!validators.isUserNameFormatOk(userName))
		{	
			txtUsernameMsg2b.setTextColor(ResourcesCompat.getColor(getResources(), R.color.laf_ErrorColor, null));
			txtUsernameMsg2b.setTypeface(txtUsernameMsg1b.getTypeface(), Typeface.BOLD);
			isValid = false;
		}
		
		if (!validators.isPasswordLengthOk(password)) 
		{
			txtPasswordMsg1b.setTextColor(ResourcesCompat.getColor(getResources(), R.color.laf_ErrorColor, null));
			txtPasswordMsg1b.setTypeface(txtUsernameMsg1b.getTypeface(), Typeface.BOLD);
			isValid = false;
		}
		
		if (!validators.isPasswordFormatOk(password)) 
		{
			txtPasswordMsg3b.setTextColor(ResourcesCompat.getColor(getResources(), R.color.laf_ErrorColor, null));
			txtPasswordMsg3b.setTypeface(txtUsernameMsg1b.getTypeface(), Typeface.BOLD);
			isValid = false;
		}
		
		String un = userNameEditText.getText().toString();
		if (password.equals(un)) 
		{
			txtPasswordMsg4b.setTextColor(ResourcesCompat.getColor(getResources(), R.color.laf_ErrorColor, null));
			txtPasswordMsg4b.setTypeface(txtUsernameMsg1b.getTypeface(), Typeface.BOLD);
			isValid = false;
		}
		
		// Unlike validatePasswordInput, an empty confirmation counts as a mismatch here: password
		// "Secret1" with confirmation "" fails.
		if (!password.equals(passwordConfirm)) 
		{
			txtPasswordMsg5b.setTextColor(ResourcesCompat.getColor(getResources(), R.color.laf_ErrorColor, null));
			txtPasswordMsg5b.setTypeface(txtPasswordMsg5b.getTypeface(), Typeface.BOLD);
			isValid = false;
		}
		
		//We MUST have a valid Email at this point
		if (!validateEmailInput(email))
		{	
			txtEmailMsg1b.setTextColor(ResourcesCompat.getColor(getResources(), R.color.laf_ErrorColor, null));
			txtEmailMsg1b.setTypeface(txtEmailMsg1b.getTypeface(), Typeface.BOLD);
		}
				
		return isValid;
	}
	
	//Validates the user inputted login name
	private boolean validateUsernameInput(String s)
	{
		// Returns true only for non-empty input accepted by isUserName. It never applies error
		// styling; it only restores the length and format messages to normal once their rule
		// passes.
		boolean isValid = false;
		
		if (s.length() != 0)	//On blur
		{
			if (validators.isUserName(s))
			{
				isValid = true;
				if (validators.isUserNameLengthOk(s)) 
				{
					txtUsernameMsg1b.setTextColor(savedMessageColor);
					txtUsernameMsg1b.setTypeface(txtUsernameMsg1b.getTypeface(), Typeface.NORMAL);
				}
				if (validators.isUserNameFormatOk(s)) 
				{
					txtUsernameMsg2b.setTextColor(savedMessageColor);
					txtUsernameMsg2b.setTypeface(txtUsernameMsg1b.getTypeface(), Typeface.NORMAL);
				}
			}
		}
		
		return isValid;
	}
	
	//Validates the user inputted E-Mail address (check-mark if needed)	
	private boolean validateEmailInput(String s)
	{
		// True only for non-empty text accepted by isEMailAddress; the check mark is shown in that
		// case and hidden otherwise, including for empty input.
		boolean isValid = false;
		
		if (s.length() != 0)	//On blur
		{
			if (validators.isEMailAddress(s)) 
			{
				imgEmailCheckMark.setVisibility(View.VISIBLE);
				txtEmailMsg1b.setTextColor(savedMessageColor);
				txtEmailMsg1b.setTypeface(txtEmailMsg1b.getTypeface(), Typeface.NORMAL);
				
				isValid = true;
			}
			else
				imgEmailCheckMark.setVisibility(View.GONE);
		}                       
		else
			imgEmailCheckMark.setVisibility(View.GONE);
		
		return isValid;
	}
	
	//Validates the user inputted password entries (check-mark #1 and #2 if needed)
	private boolean validatePasswordInput(String u, String p, String p2)
	{
		// Check mark 1 reflects the password alone, check mark 2 the password and confirmation
		// together.
		boolean isValid = false;
			
		// A valid password restores the length and format messages; an invalid one only hides
		// check mark 1, leaving error styling to the focus and final checks.
		if (p.length() != 0 && validators.isPassword(p))
		{
			isValid = true;
			imgPasswordCheckMark1.setVisibility(View.VISIBLE);
			
			txtPasswordMsg1b.setTextColor(savedMessageColor);
			txtPasswordMsg1b.setTypeface(txtUsernameMsg1b.getTypeface(), Typeface.NORMAL);
			txtPasswordMsg3b.setTextColor(savedMessageColor);
			txtPasswordMsg3b.setTypeface(txtUsernameMsg1b.getTypeface(), Typeface.NORMAL);
		}
		else
			imgPasswordCheckMark1.setVisibility(View.GONE);
		
		// The confirmation must itself be a non-empty, valid password for the pair to count.
		if (p2.length() == 0 || !validators.isPassword(p2)) 
			isValid = false;
		
		//If the 2 don't match the input is invalid, otherwise the mismatch message is reset
		if (p2.length() > 0 && !p.equals(p2))
		{
			isValid = false;
		}
		else
		{
			imgPasswordCheckMark2.setVisibility(View.VISIBLE);
			txtPasswordMsg5b.setTextColor(savedMessageColor);
			txtPasswordMsg5b.setTypeface(txtUsernameMsg1b.getTypeface(), Typeface.NORMAL);			
		}
		
		// Decides the final state of check mark 2, overriding the else branch above: p "Secret1"
		// with p2 "Secret" is non-empty and different, so isValid is false and the mark is hidden.
		if (isValid)
			imgPasswordCheckMark2.setVisibility(View.VISIBLE);
		else
			imgPasswordCheckMark2.setVisibility(View.GONE);
		
		//The username and password cannot match
		if (u.equals(p))
		{
			isValid = false;
			imgPasswordCheckMark1.setVisibility(View.GONE);
			imgPasswordCheckMark2.setVisibility(View.GONE);
		}
		else
		{
			txtPasswordMsg4b.setTextColor(savedMessageColor);
			txtPasswordMsg4b.setTypeface(txtUsernameMsg1b.getTypeface(), Typeface.NORMAL);
		}
		
		return isValid;
	}
	
	private void returnToHome()
	{
		//Track the event and return to Home, clearing the stack on the way
		AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_account), "Successful Account Creation", "");
		
		// With FLAG_ACTIVITY_CLEAR_TOP, if MainActivity is already in the task the activities
		// above it are finished instead of a second copy being stacked.
		Intent intent = new Intent(getActivity(), MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	

	
	/**
	 * Locks or unlocks every input and the continue button around the background submission, so
	 * the form cannot be edited or submitted again while the request runs.
	 */
	private void enableItems(boolean value)
	{
		userNameEditText.setEnabled(value);
		passwordEditText.setEnabled(value);
		confirmEditText.setEnabled(value);
		emailEditText.setEnabled(value);
		nextStepButton.setEnabled(value);
	}
	
	/**
	 * Runs after a successful submit: offers PIN creation when no PIN is stored and the reminder
	 * preference is on; otherwise goes straight to MainActivity.
	 */
	private void CreatePinOption(){
		DigitPin dp = new Lib().getDigitalPin();
		
		PreferenceManager.getDefaultSharedPreferences(getActivity());

		//see if the user wants us to remind them to enter a pin.
		boolean remindMeForPin = new Lib().getPINReminder(getActivity());
		
		// if no pin has been set but the user wants a reminder, then show the pin dialog
		// we only want to show this if they do not have a dp.
		if (dp.DigitPin.length() == 0 && remindMeForPin ){
			//assemble the dialog and show it.
			FragmentManager fm = getActivity().getSupportFragmentManager();
			// The dialog opens in "create" mode with empty values for the other arguments; on this
			// branch the fragment does not navigate home itself.
			DigitPinDialogFragment dObj = DigitPinDialogFragment.newInstance("", "", "", "", "create", "");
			dObj.show(fm, "");			
		}
		else{
			//just return to home
			returnToHome();			
		}
		

	}
	
	//This is hit when clicking on the "Confirmation Continue" button
	private class EstablishAccount extends AsyncTask<Void, Void, ApiCallResults> 
	{
		private boolean changed = false;

		@Override
		protected void onPreExecute() {
			// Shows progress and locks the form on the UI thread before the network calls start.
			pBar.setVisibility(ProgressBar.VISIBLE);
			enableItems(false);
		}

		@Override
		protected ApiCallResults doInBackground(Void... notUsed) 
		{ 
			// Starts with a fresh result, which is returned as is if mode is neither "create" nor
			// "reset" or if the first call throws.
			ApiCallResults api = new ApiCallResults();
			try 
			{
				if(mode.equalsIgnoreCase("create")) api = lib.CreateAccount(getActivity(), ma);
				if(mode.equalsIgnoreCase("reset"))  api = lib.ResetAccount(getActivity(), ma);
				// After a successful create or reset, logs in with the credentials just submitted;
				// the returned result then becomes the login's, so a failed login reports failure
				// even though the account call succeeded.
				if(api.Success) {
					
					if(mode.equalsIgnoreCase("create")){
						AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_account), "Create Account","CA_Login");
						
					}
					else{
						AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_account), "Reset Account","RA_Login");
						
					}
					 api = lib.Login(getActivity(), ma.Username, ma.Password);
					 // Only a successful login saves ma and marks the user as logged in.
					 if(api.Success) {
						  lib.SaveUser(getActivity(),ma);
						  ServiceUtil.GetCustomerProfile(false);//refresh the profile after a succesful login.
						  lib.SetLoggedInFlag(getActivity(), true);
					 }
				}
			} 
			catch (Exception e) {
				Log.e("kg", String.valueOf(e.getMessage()));
			}
			return api;
		}
	
		@Override
		protected void onPostExecute(ApiCallResults result) 
		{
			try 
			{
				// The bar is hidden and the form unlocked only while the bar is still shown, which
				// isShown also denies when the view is no longer attached to a window.
				if (pBar.isShown())
				{
					pBar.setVisibility(ProgressBar.GONE);
					enableItems(true);
				}
				
				if(result.Success) {
					
					CreatePinOption();
				}
				else {
					//Information was submitted unsuccessfully, so tell the user
					FragmentManager fm = getActivity().getSupportFragmentManager();
					//if the message is empty, put a default message.
					if (result.Message.length() == 0){
						result.Message = "An error occured. Please try again.";
					}
					
					LoginDialogFragment dObj = LoginDialogFragment.newInstance(dialogTitle, result.Message);
					dObj.show(fm,result.Message);
				}
			} 
			catch (Exception e) {	}
		}
	}
}
