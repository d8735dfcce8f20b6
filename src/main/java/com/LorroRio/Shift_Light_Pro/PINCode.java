/*
 * Handles one text-entry screen whose behaviour depends on the shared PINMode value. Mode 5 takes
 * an engine speed, mode 1 sets a new PIN with a confirmation, mode 2 removes the PIN after
 * checking it, and mode 3 accepts a PIN directly. Results go back through fields of the shared
 * MyVar application object, and the overridden finish uses the Back flag to tell confirmed exits
 * from abandoned ones.
 */
package com.LorroRio.Shift_Light_Pro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

public class PINCode extends Activity {

	
	
	public MyVar myVar = null;
	private EditText Pin1 = null;	
	public TextView TV1 = null;
	/**
	 * The value 10000 marks "no first PIN entered yet" in mode 1. A four-digit entry parses to at
	 * most 9999, so it cannot equal the marker.
	 */
	public int p1 =0;
	public int showed = 0;
	/**
	 * Stays 1 unless an entry is accepted. finish reads it to report that the user left without
	 * confirming.
	 */
	public int Back = 1;
	public void onCreate(final Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pincode);
		myVar = (MyVar) getApplicationContext();
		TV1 = findViewById(R.id.textView1);
		Pin1 = findViewById(R.id.editText1);
		p1 =10000;
		Back = 1;
		// The result fields are reset on each opening, so values from an earlier visit are not
		// reported again.
		myVar.BckPIN = 0;
		myVar.ESpeed =0;
		Pin1.requestFocus();
		getWindow().setSoftInputMode(
		WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		
		if (myVar.PINMode == 5) {
			InputFilter[] FilterArray = new InputFilter[1];
			// In speed mode up to 8 characters are allowed, instead of the four-character PIN the
			// other modes check.
			FilterArray[0] = new InputFilter.LengthFilter(8);
			Pin1.setFilters(FilterArray);
	    	TV1.setText(getResources().getString(R.string.ERPM));
		}
		
		Pin1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    
			@Override
		    public boolean onEditorAction(final TextView v, final int actionId,
		            final KeyEvent event) {

		        if (actionId == EditorInfo.IME_ACTION_DONE) {
		        	if(myVar.PINMode == 5)
		        	{
		        		// Entries under 4 characters or outside 1000..18000 are cleared. For
		        		// example, "0950" parses to 950 and is cleared, while "7000" is stored as
		        		// ESpeed and closes the screen.
		        		if(Pin1.length()>=4)
		        		{
		        			p1 = Integer.parseInt(Pin1.getText().toString());
		        			if(p1<1000||p1>18000)
		        			{
		        				Pin1.setText("");
		        			}
		        			else
		        			{
		        				myVar.ESpeed = p1;
		        				finish();
		        			}
		        		}
		        		else
		        		{
		        			Pin1.setText("");
		        		}
		        	}
		        	else
		        	if (Pin1.length() == 4){
		        		
		    				if (myVar.PINMode == 1) {
		    					
		    					// The first entry is stored and the prompt changes. The second
		    					// must equal it, or both are discarded and the first prompt
		    					// returns.
		    					if(p1 ==10000)
		    					{
		    						p1 = Integer.parseInt(Pin1.getText().toString()); 
		    						myVar.PIN = Pin1.getText().toString();	
		    						TV1.setText(getResources().getString(R.string.S_PIN2));
		    						Pin1.setText("");
		    					}else	    						
		    					{
		    						if (myVar.PIN.equals(Pin1.getText().toString())) {
		    							Back = 0;
		    							myVar.MemoryPIN = myVar.PIN;
		    							myVar.PINState = 1;
		    							myVar.Upload = 27;
		    							finish();
		    						}else{
		    							msbox("",getResources().getString(R.string.S_PIN5));
		    							TV1.setText(getResources().getString(R.string.S_PIN1));	
		    							p1 =10000;	
		    							Pin1.setText("");
		    						}
		    					}
		    				}
		    				if (myVar.PINMode == 2) {
		    					
		    					// A match clears the stored PIN state. Each mismatch counts an
		    					// error, and on the third one TryError is set to 5, so the check
		    					// after the block closes the screen.
		    					if (myVar.MemoryPIN.equals(Pin1.getText().toString())) {
		    						myVar.PIN = "-1-1";
		    						Back = 0;
		    						myVar.PINState = 0;
		    						myVar.Upload = 27;
		    						finish();
		    					}
		    					else
		    					{
		    						myVar.TryError++;
		    						if(myVar.TryError>=3)
		    						{
		    							myVar.TryError = 5; 
		    						}    					
		    						msbox("",getResources().getString(R.string.S_PIN4));
		    					}
		    				}
		    				if (myVar.PINMode == 3) {
		    					// Every entry in this mode counts as an attempt. From the third
		    					// attempt on, TryError becomes 6, which does not trigger the close
		    					// check below.
		    					myVar.TryError++;
		    					if(myVar.TryError>=3)
		    					{
		    						myVar.TryError = 6; 
		    					}
		    					p1 = Integer.parseInt(Pin1.getText().toString()); 
	    						myVar.PIN = Pin1.getText().toString();	
	    						myVar.Upload = 5;	    							    						
	    						Back = 0;    										
    							// finish only schedules the close, so the assignments after it
    							// still run. Back is already 0, so finish leaves Upload at 5.
    							finish();
    							myVar.PINState = 1;
    							myVar.MemoryPIN = myVar.PIN;
		    				}
		    					    		   		        		
		        	}
		        }				
		        // The soft keyboard is requested again after each action so it stays up for the
		        // next entry.
		        getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				if(myVar.TryError == 5)finish();
		        return true;
		    }
		});
		
		if (myVar.PINMode == 1) {
	    	TV1.setText(getResources().getString(R.string.S_PIN1));
		}
		
		if (myVar.PINMode == 2) {
	    	TV1.setText(getResources().getString(R.string.S_PIN3));
		}
		if (myVar.PINMode == 3) {
	    	TV1.setText(getResources().getString(R.string.S_PIN3));
		}
	}
	

	
	 public void msbox(final String Title,final String Mess)
		{
			// Set while the message is open and cleared by its OK button.
			showed = 1;
			 AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			 
		        // set title
		        alertDialog.setTitle(Title);
		 
		        // set dialog message
		        alertDialog
		            .setMessage(Mess)
		            .setPositiveButton("OK",new DialogInterface.OnClickListener() {
		                public void onClick(final DialogInterface dialog,final int id) {
		             		showed = 0;
		                }
		            });
		        alertDialog.setCancelable(true);
		 
		            // show it
		        alertDialog.create().show();
		}
		
	
	
	public void finish() {
		// Leaving mode 3 without an accepted entry sets Upload to 100 instead of 5. Any
		// unconfirmed exit also sets BckPIN so the caller can tell the screen was backed out of.
		if(myVar.PINMode == 3 && Back == 1)
		{
			myVar.Upload = 100;
		}
		if (Back==1) {
		myVar.BckPIN = 1;
		}	    
		super.finish();
	}
}
