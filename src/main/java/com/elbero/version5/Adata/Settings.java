/*
 * Edits tracking settings that are held as strings in V5GlobalVariables.Settings. loadSettings
 * copies them into the form's fields. The save button copies the fields back, sends a message
 * whose what is 9 over a Messenger built on MainActivity.mainMessenger's binder, and finishes the
 * screen. Cancel finishes without writing anything.
 */
package com.elbero.version5.Adata;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

public class Settings extends ActionBarActivity {


    /**
     * Set in onCreate and used for every view lookup afterwards, including in onStart, which the
     * lifecycle always runs after onCreate.
     */
    private static Settings iSettings;
    private Toolbar mToolbar;
	private static Messenger mMessenger;
	public void onStart() {
        super.onStart();        
        // Uses the refresh field's window token to hide the soft keyboard when the screen becomes
        // visible.
        EditText et = (EditText)iSettings.findViewById(R.id.refreshtime);
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
    }

    private void loadSettings() {
    	EditText et = (EditText) iSettings.findViewById(R.id.refreshtime);
    	// A null refresh time, stored when the field was saved empty, shows here as an empty
    	// field.
    	et.setText(V5GlobalVariables.Settings.networkRefreshTime);
    	
    	et = (EditText) iSettings.findViewById(R.id.movement);
    	et.setText(V5GlobalVariables.Settings.movementReport);

    	et = (EditText) iSettings.findViewById(R.id.stopped);
    	et.setText(V5GlobalVariables.Settings.stoppedReport);

    	et = (EditText) iSettings.findViewById(R.id.mfilter);
    	et.setText(V5GlobalVariables.Settings.movementFilter);

    	et = (EditText) iSettings.findViewById(R.id.oslimit);
    	et.setText(V5GlobalVariables.Settings.overspeedLimit);
    	
    	CheckBox cb = (CheckBox) iSettings.findViewById(R.id.mobileTracking);    	
    	// Only the exact string "1" checks the box; the save handler writes back "1" or "0".
    	cb.setChecked(V5GlobalVariables.Settings.mobileTracking.equals("1"));
    	
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setTitle("");
		getSupportActionBar().setLogo(R.drawable.my_logo);
		getSupportActionBar().setDisplayUseLogoEnabled(true);

		iSettings = this;
				
		// Wraps the same binder as MainActivity's messenger, so the save message reaches that
		// messenger's handler.
		mMessenger =  new Messenger(MainActivity.mainMessenger
				.getBinder());
		// Load button references
		Button save = (Button) findViewById(R.id.save);
		Button cancel = (Button) findViewById(R.id.cancel);
        // Fields are filled before the listeners are attached, so the form opens showing the
        // current values.
        loadSettings();

		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
		    	EditText et = (EditText) iSettings.findViewById(R.id.refreshtime);
		    	// Consumers parse it as whole seconds; an empty field is stored as no value, which
		    	// they read as the default.
		    	V5GlobalVariables.Settings.networkRefreshTime = et.length() > 0 ? et.getText().toString() : null;
		    	
		    	et = (EditText) iSettings.findViewById(R.id.movement);
		    	V5GlobalVariables.Settings.movementReport = et.getText().toString();

		    	et = (EditText) iSettings.findViewById(R.id.stopped);
		    	V5GlobalVariables.Settings.stoppedReport = et.getText().toString();

		    	et = (EditText) iSettings.findViewById(R.id.mfilter);
		    	V5GlobalVariables.Settings.movementFilter = et.getText().toString();

		    	et = (EditText) iSettings.findViewById(R.id.oslimit);
		    	V5GlobalVariables.Settings.overspeedLimit = et.getText().toString();

		    	CheckBox cb = (CheckBox) iSettings.findViewById(R.id.mobileTracking);
		    	// Stored as "1" or "0" so that loadSettings can read it back by string comparison.
		    	V5GlobalVariables.Settings.mobileTracking = cb.isChecked() ? "1" : "0";
		    	
				// Field values are written before this message is sent, so the receiver sees the
				// new settings when it handles what 9.
				Message msg = new Message();
		        msg.what = 9;
		        try {
					// A RemoteException is swallowed, and the screen still closes with the
					// settings already written.
					mMessenger.send(msg);
				} catch (RemoteException e) {		
				}				
				
				iSettings.finish();
			}

		});

		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				iSettings.finish();
			}
		});
		
	}	
}
