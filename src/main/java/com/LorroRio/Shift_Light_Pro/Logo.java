/*
 * Runs a start-up splash screen that drives a progress bar from 0 to 200 before handing off to the
 * Bluetooth start-up in the shared application object. A Timer fires every 5 ms, and each tick is
 * posted to the UI thread, where timerTick advances the Second counter. The counter is held at -1
 * while location access or the location provider is missing, until the user answers one of two
 * dialogs. At 50 the tick turns Bluetooth on if needed and waits until the adapter reports it
 * enabled. The dialog buttons, onResume and onWindowFocusChanged share boolean flags that decide
 * whether the countdown restarts, skips ahead or stays frozen.
 */
package com.LorroRio.Shift_Light_Pro;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import java.util.Timer;
import java.util.TimerTask;

public class Logo extends Activity {

	TextView Launch;
	ProgressBar Pr1;
	public MyVar myVar = null;
	public Timer myTimer;
	LocationManager manager;
	AlertDialog dialogpos = null;
	/**
	 * When true, the tick keeps counting even though location is off or the permission is missing.
	 * Each dialog clears it and its Cancel button sets it.
	 */
	boolean allowNoGPS = false;
	boolean isFocused = true;
	/**
	 * Set once this screen has asked the adapter to turn Bluetooth on. onResume then jumps to 52,
	 * and the freeze check stops applying.
	 */
	boolean EnableBT = false;
	/**
	 * Set after the user opens the location settings. It restarts the count on resume and disables
	 * the freeze check.
	 */
	boolean EnableGPS = false;
	boolean EnableGPSAccess = false;
	/**
	 * Marks that the app-details settings page was opened, so the next onResume treats it as a
	 * return from that page.
	 */
	boolean PermissionBack = false;
	/**
	 * True when the device has no Bluetooth adapter, so the Bluetooth stage at 50 is skipped
	 * straight to 52.
	 */
	boolean noBT = false;
	
	
	/**
	 * Counts down one per tick after "Allow" is pressed. While it is non-zero, onResume opens the
	 * app settings page, and reaching zero arms a re-check on the next focus gain.
	 */
	int settingsCountdown = 0;
	@Override
    public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		orient = getResources().getConfiguration().orientation;
		setContentView(R.layout.logo);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		noBT = BluetoothAdapter.getDefaultAdapter() == null;
		
		
		Launch = findViewById(R.id.textView1);
		Typeface face1 = Typeface.createFromAsset(this.getAssets(), "fonts/bankgthd.ttf");
		Launch.setTypeface(face1);		
		Launch.setText(getResources().getString(R.string.Launch));
		
		Pr1 = findViewById(R.id.progressBar1);
		// The maximum equals the value of Second at which the splash completes.
		Pr1.setMax(200);
		// The application context is cast to MyVar, so the Application class must be MyVar for
		// this to work.
		myVar = (MyVar) getApplicationContext();
		manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		
		// A missing permission is reported first, and the provider check runs only when the
		// permission is already granted.
		if(ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			buildAlertMessageNoGpsAccess();
		}
		else if( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER )&&Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT)	{			
			buildAlertMessageNoGps();
		}
        myTimer = new Timer();
        // Ticks start at once and repeat every 5 ms on the timer's own thread. TimerMethod moves
        // each tick onto the UI thread because it updates views.
        myTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                    TimerMethod();
			}

		}, 0, 5);
	}
	
	 public int orient;
	/**
	 * Splash progress, from -1 (frozen) through 200 (done); the tick example below traces its
	 * values.
	 */
	public int Second=0;	
	private void buildAlertMessageNoGps() {
		// Until a button is pressed, the tick sees allowNoGPS false and holds Second at -1.
		allowNoGPS = false;
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(this,android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
		TextView tx = new TextView(this);
		tx.setText("Location is turned off");
		tx.setPadding(0, 30, 0, 0);
        tx.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		tx.setTextColor(Color.BLACK);
		tx.setTextSize(18);
        builder.setCustomTitle(tx);
		
        builder.setMessage("The SLP app can not discover new modules and can not detect the in-range status unless the Location is turned On. The app does not store and does not share the location info. \nFor best user experience we recommend to turn the Location On on the next screen. Otherwise, you need to pair a new module under the phone's Bluetooth settings. The pairing code is always: 4325.")
			   .setCancelable(false)
			   .setPositiveButton("Turn on", new DialogInterface.OnClickListener() {
			       public void onClick(final DialogInterface dialog, final int id) {
			    	   
						startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
						
						// Opening the settings page pauses this activity, and on return onResume
						// resets Second to 0 because this flag is set.
						EnableGPS = true;
			      }
			   })
			   .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			       public void onClick(final DialogInterface dialog,final int id) {
			       	
			 		    // Restarts the count and lets it run with location still off.
			 		    Second =0;
						allowNoGPS = true;
			       }
			   });
        dialogpos=builder.create();
		dialogpos.show();
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT)
        	dialogpos.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The title divider is looked up by resource name and may not exist on a given platform
        // version, hence the null check.
        int dividerId = dialogpos.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = dialogpos.findViewById(dividerId);
        if (divider != null) {
        	divider.setBackgroundColor(Color.TRANSPARENT);
        }
        dialogpos.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.rgb(0, 122, 255));
        dialogpos.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(18);
        dialogpos.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundResource(R.drawable.messagebutton_background);
        dialogpos.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.rgb(0, 122, 255));
        dialogpos.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(18);
        dialogpos.getButton(AlertDialog.BUTTON_NEGATIVE).setBackgroundResource(R.drawable.messagebutton_background); 

	}
	private void buildAlertMessageNoGpsAccess() {
		allowNoGPS = false;
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(this,android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
		TextView tx = new TextView(this);
		tx.setText("Missing permission");
		tx.setPadding(0, 30, 0, 0);
        tx.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		tx.setTextColor(Color.BLACK);
		tx.setTextSize(18);
        builder.setCustomTitle(tx);
		
        builder.setMessage("The SLP app can not discover new modules and can not detect the in-range status unless the Location permission is allowed. The app does not store and does not share the location info. \nFor best user experience we recommend to grant this permission on the next screen. Otherwise, you need to pair a new module under the phone's Bluetooth settings. The pairing code is always: 4325.")
			   .setCancelable(false)
			   .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
			       public void onClick(final DialogInterface dialog, final int id) {
			      
			    	   // After the system permission request, the countdown is set to 100 ticks
			    	   // (about 0.5 s at 5 ms), during which a resume sends the user to the app
			    	   // settings page.
			    	   ActivityCompat.requestPermissions(Logo.this, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION}, 100);
						settingsCountdown = 100;
						
						EnableGPSAccess = true;
						
			      }
			   })
			   .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			       public void onClick(final DialogInterface dialog,final int id) {
			 		   Second =0;
						allowNoGPS = true;
			       }
			   });
        dialogpos=builder.create();
		dialogpos.show();
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT)
        	dialogpos.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int dividerId = dialogpos.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = dialogpos.findViewById(dividerId);
        if (divider != null) {
        	divider.setBackgroundColor(Color.TRANSPARENT);
        }
        dialogpos.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.rgb(0, 122, 255));
        dialogpos.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(18);
        dialogpos.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundResource(R.drawable.messagebutton_background);
        dialogpos.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.rgb(0, 122, 255));
        dialogpos.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(18);
        dialogpos.getButton(AlertDialog.BUTTON_NEGATIVE).setBackgroundResource(R.drawable.messagebutton_background); 

	}
	@Override
	public void onWindowFocusChanged(final boolean hasFocus) {
		if (hasFocus) {
			if (isFocused == false) {
				isFocused = true;
				if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)&&Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {

						buildAlertMessageNoGps();
					}
				}
				else {
					allowNoGPS = true;
				}
			}
		} else {
			// Losing focus, for example to a dialog or another screen, clears allowNoGPS so the
			// count freezes again if location is unavailable.
			allowNoGPS = false;
		}
		super.onWindowFocusChanged(hasFocus);
	}
	public void onResume() {
		// The checks run in order: a return from app settings counts as a permission attempt, any
		// location attempt restarts the count, and a still-refused permission unfreezes it.
		if (PermissionBack) {
			EnableGPSAccess = true;
			PermissionBack = false;
		}
		if(EnableGPS) {
			Second = 0;
		}
		if (EnableGPSAccess) {
			Second = 0;
			if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				allowNoGPS = true;
			}
		}
		if (settingsCountdown != 0)
		{
			// Opens this app's details page in system settings so the location permission can be
			// granted by hand.
			Intent n=new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.LorroRio.Shift_Light_Pro"));
			startActivity(n);
			PermissionBack = true;
		}
		if (EnableBT) {
			// Once Bluetooth has been requested, a resume skips past the Bluetooth stage.
			Second = 52;
		}
		super.onResume();
	}
	private final Runnable timerTick = new Runnable() {
		@Override
		public void run() {
			// Reaching zero clears isFocused, so the next focus gain re-runs the location checks
			// in onWindowFocusChanged.
			if(settingsCountdown!=0) {
				settingsCountdown--;
				if(settingsCountdown==0) {
					isFocused = false;
				}
			}
			// The count freezes at -1 only when location is unusable and none of the "proceed
			// anyway" flags is set. For example, with the provider off and no dialog answered,
			// every tick resets Second to -1 and the bar shows no progress.
			if ( (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
					ActivityCompat.checkSelfPermission(Logo.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
					!allowNoGPS && Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT && !EnableBT && !EnableGPS) {
				Second =-1;
			}
		if (Second < 200) {
			// At -1 the counter is not advanced, so it stays frozen until the freeze condition
			// clears and an event resets Second.
			if(Second!=-1)Second++;		

			// With Bluetooth off, the tick reaching 50 calls enable once. Each later tick moves 50
			// to 51, and the check pulls it back to 50, so enable is not called again. The loop
			// ends when the adapter reports it enabled, and Second then jumps to 52.
			if (Second == 50 || Second == 51) {
				if(!noBT) {
					if (BluetoothAdapter.getDefaultAdapter().isEnabled() == false) {
						// If BT is not on, enable it
						if (Second == 50) {							
							BluetoothAdapter.getDefaultAdapter().enable();
							EnableBT = true;
						}

						if (Second == 51) {
							Second = 50;
						}
					} else {
						Second = 52;
					}
				}else {
					Second = 52;
				}
			}
		}
		Pr1.setProgress(Second);
		// At 200 the splash completes: it marks the logo as shown, starts Bluetooth once, stops
		// the timer and closes the screen.
		if (Second == 200) {
			myVar.Logo = 1;
			BT_On();
			myTimer.cancel();
			finish();
			}
		}
 	};	
	/**
	 * The StartProgram flag makes sure the application's Start runs only once even if this is
	 * reached again.
	 */
	void BT_On(){
	if (myVar.StartProgram==0) {
		myVar.StartProgram=1;
		myVar.Start();
	}
	}
	@Override
	public void onBackPressed() {

	}
		/**
		 * Runs on the timer thread and only posts the tick to the UI thread.
		 */
		private void TimerMethod() {
			this.runOnUiThread(timerTick);
		}
	}
