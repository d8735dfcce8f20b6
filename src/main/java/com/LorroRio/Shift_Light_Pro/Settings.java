/*
 * Shows a settings screen and edits values held in the shared application object MyVar: a
 * hysteresis slider, step buttons for pulse count and sync percentage, two checkboxes, a language
 * picker and a reset-to-defaults dialog. Each edit writes both the MyVar field and a fixed slot of
 * its mOut array, and when a press ends it sets MyVar.Upload to 25 if the value differs from the
 * copy kept in lUp. A 250 ms Timer started in onStart posts timerTick to the UI thread. timerTick
 * polls GetTitle() to enable or disable controls and show the RPM, repeats a held step button, and
 * refreshes lUp when Upload reads 21 or 26. finish cancels that timer.
 */
package com.LorroRio.Shift_Light_Pro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class Settings extends Activity {
    public TextView mTitle;
	/**
	 * Latest GetTitle() result, copied by each timer tick; it starts at 10, so the PIN checkbox
	 * listener, which needs 1, stays inactive until the first tick.
	 */
	public int Title = 10;
	/**
	 * LastTitle is reset to 99 in onStart and finish so the first tick always sees a change and
	 * applies the matching title, colour and clickable state; originalProgress is the slider
	 * position saved when a drag starts.
	 */
	public int originalProgress, LastTitle = 99;
	public MyVar myVar = null;
	public TextView[] Ertek = new TextView[8];
	public SeekBar[] Seek = new SeekBar[6];
	private Button pprU = null;
	private Button pprD = null;
	private Button SyncU = null;
	private Button SyncD = null;
	private CheckBox CB = null;
	private CheckBox CB1 = null;
	/**
	 * One hold flag per step button: 0 pulse up, 1 pulse down, 2 sync up, 3 sync down; a press
	 * sets its own flag and clears the other three, so at most one repeats.
	 */
	private final byte[] Touch = new byte[4];
	/**
	 * Counts timer ticks while a step button is held, from 0 up to 4; repeating starts only at 4.
	 */
	private short Push = 0;
	public Intent pinIntent = null;
	/**
	 * Connect becomes 1 once a tick sees Title 1 after onStart; Mod marks that a press changed a
	 * value since lUp was last refreshed; MaxImps caps the pulse count.
	 */
	public int Connect = 0, Mod = 0, MaxImps = 60;
	public Timer myTimer;
    
	private void Language(){
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(getResources().getString(R.string.Lang));
		// Maps the list position to a Lang code that is not in list order, e.g. item 0 gives 6 and
		// item 5 gives 1; then sets Exit and closes this screen.
		builder.setItems(myVar.Language_items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		        if(which==0){myVar.Lang=6;}
		        if(which==1){myVar.Lang=0;}
		        if(which==2){myVar.Lang=3;}
		        if(which==3){myVar.Lang=4;}
		        if(which==4){myVar.Lang=5;}
		        if(which==5){myVar.Lang=1;}
		        if(which==6){myVar.Lang=2;}
		        myVar.Exit=true;
		        finish();
		    }
		});

		final AlertDialog alert = builder.create();
		alert.show();
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.main);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
        mTitle = findViewById(R.id.title_left_text);
        mTitle.setText(R.string.Setting);
        mTitle = findViewById(R.id.title_right_text);
		setContentView(R.layout.settings);
		//Képernyő beállítások
		myVar = (MyVar) getApplicationContext();
		// The screen stays on only if GetTitle() is already 1 when it is created.
		if(myVar.GetTitle()==1){getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);}
        pinIntent=new Intent(this,PINCode.class);
		// An Imps of 0 is treated as never set and replaced by the defaults Imps 1, hysteresis 2
		// and sync 100.
		if(myVar.Imps==0){
			myVar.Imps=1;
			myVar.Hiszterezis=2;
			myVar.Sync=100;
		}
		// Clamps values loaded from elsewhere into the ranges the buttons enforce: sync 90 to 120,
		// pulses 1 to MaxImps. Both upper limits fit in a signed byte, so the later (byte) casts
		// keep the value.
		if(myVar.Sync<90 || myVar.Sync>120){myVar.Sync=100;}
		if(myVar.Imps<1 || myVar.Imps>MaxImps){myVar.Imps=1;}
		//Hiszterézis
		Ertek[0]=findViewById(R.id.textView2);
		// The label shows hysteresis times 100, so a stored 2 reads "200".
		Ertek[0].setText(Integer.toString(myVar.Hiszterezis*100, 10));
		//ppr
		Ertek[1]=findViewById(R.id.textView4);
		Ertek[1].setText(Integer.toString(myVar.Imps, 10));
		//sync
		Ertek[2]=findViewById(R.id.textView3);
		//%
		Ertek[3]=findViewById(R.id.textView7);
		Ertek[3].setText(Integer.toString(myVar.Sync, 10)+" %");
		//RPM
		Ertek[5]=findViewById(R.id.textView5);
		Ertek[5].setText(Integer.toString(0, 10));
		Ertek[5].setTextSize(20);
		Seek[0]=findViewById(R.id.seekBar1);
		// The slider runs from 0 to 5, so the label ranges from 0 to 500.
		Seek[0].setMax(5);
		Seek[0].setProgress(myVar.Hiszterezis);
		//Kép generálása HVGA, WVGA
		Drawable thumb = getResources().getDrawable( R.drawable.thumb ); 
		thumb.setBounds(new Rect(0,0,thumb.getIntrinsicWidth(),thumb.getIntrinsicHeight())); 
		Seek[0].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
				// Asks for an upload only if the released position differs from the copy in
				// lUp[2], so dragging back to the recorded value sends nothing.
				if (myVar.lUp[2]!=(byte)myVar.Hiszterezis) {myVar.Upload=25;}// + parancs
				}
            public void onStartTrackingTouch(SeekBar seekBar) {
				// Upload is cleared when a drag starts, and the start position is saved so a
				// rejected drag can snap back.
				myVar.Upload=0;
				originalProgress = seekBar.getProgress();
				}
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Changes are accepted only while GetTitle() is 1; otherwise the slider is forced
				// back to where the drag started, which keeps it fixed. Example: progress 3 sets
				// the label to "300", Hiszterezis to 3 and mOut[51] to 3.
				if (myVar.GetTitle()==1) {
					myVar.RPM_Teszt=0;
					Ertek[0].setText(Integer.toString(progress*100, 10));
					myVar.Hiszterezis=progress;
					myVar.mOut[50]=0;
					myVar.mOut[51]=(byte)progress;
				}
					
				else{
					seekBar.setProgress(originalProgress);
					}
			}
		});
		Seek[0].setProgress(myVar.Hiszterezis);
		pprU=findViewById(R.id.button1);
		pprD=findViewById(R.id.button2);
		SyncU=findViewById(R.id.button3);
		SyncD=findViewById(R.id.button4);
		Button resetButton=findViewById(R.id.button7);
		Button languageButton=findViewById(R.id.button8);
    	CB = findViewById(R.id.checkBox1);
    	CB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
			{
				// Acts only after the first tick has set Title to 1, and only while BckPIN is 0.
				// The tick calls setChecked while BckPIN is still 1, so that programmatic change
				// does not reopen the PIN screen. Checking asks for PIN mode 1 and unchecking for
				// mode 2.
				if(myVar.BckPIN==0 && Title==1){
					if(isChecked){myVar.PINMode=1;}
					if(!isChecked){myVar.PINMode=2;}
					startActivity(pinIntent);
				}
			}
		});
    	CB1 = findViewById(R.id.checkBox2);
    	CB1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
			{
				// mOut[56] mirrors this box as 1 or 0. An upload with code 16 is requested only
				// once a tick has set Connect to 1.
				if (isChecked){myVar.mOut[56]=1;}
				else{myVar.mOut[56]=0;}
				if(Connect==1){myVar.Upload=16;}
			}
		});
		languageButton.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the button's normal touch handling continue after the
				// dialog is opened.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {Language();}return false;
		}
		});
		pprU.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Clickability, switched by the tick on Title changes, gates the whole handler;
				// with the button not clickable the touch changes nothing.
				if(pprU.isClickable()){
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						myVar.Upload=0;
						myVar.RPM_Teszt=0;
						Touch[0]=1;
						Touch[1]=0;
						Touch[2]=0;
						Touch[3]=0;
						// At the limit the hold flag is cleared at once, so the tick does not keep
						// repeating; Mod is set only when the value really changed.
						if(myVar.Imps<MaxImps){myVar.Imps+=1;Mod=1;}else{Touch[0]=0;}
						myVar.mOut[52]=(byte)myVar.Imps;
						Ertek[1].setText(Integer.toString(myVar.Imps, 10));
						}
					if (event.getAction() == MotionEvent.ACTION_UP) {
						Touch[0]=0;
						// On release the hold flag stops the repeat. An upload is requested only
						// if this or an earlier press changed the count (Mod) and it now differs
						// from lUp[0].
						if (myVar.lUp[0]!=(byte)myVar.Imps && Mod==1){myVar.Upload=25;}// + parancs
						}
				}
				return false;
			}
		});
		pprD.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(pprD.isClickable()){
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						myVar.Upload=0;
						myVar.RPM_Teszt=0;
						Touch[1]=1;
						Touch[0]=0;
						Touch[2]=0;
						Touch[3]=0;
						// Same as the up button, with the lower limit of 1 pulse.
						if(myVar.Imps>1){myVar.Imps-=1;Mod=1;}else{Touch[1]=0;}
						myVar.mOut[52]=(byte)myVar.Imps;
						Ertek[1].setText(Integer.toString(myVar.Imps, 10));
						}
					if (event.getAction() == MotionEvent.ACTION_UP){
						Touch[1]=0;
						if (myVar.lUp[0]!=(byte)myVar.Imps && Mod==1){myVar.Upload=25;}// + parancs
						}
					}
				return false;
			}
		});
		SyncU.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(SyncU.isClickable()){
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						myVar.Upload=0;
						myVar.RPM_Teszt=0;
						Touch[2]=1;
						Touch[0]=0;
						Touch[1]=0;
						Touch[3]=0;
						// Sync steps by one within 90 to 120 and is written to mOut[53].
						if(myVar.Sync<120){myVar.Sync+=1;Mod=1;}else{Touch[2]=0;}
						myVar.mOut[53]=(byte)myVar.Sync;
						Ertek[3].setText(Integer.toString(myVar.Sync, 10)+" %");
						}
					if (event.getAction() == MotionEvent.ACTION_UP) {
						Touch[2]=0;
						if (myVar.lUp[1]!=(byte)myVar.Sync && Mod==1){myVar.Upload=25;}// + parancs
						}
				}
				return false;
			}
		});
		SyncD.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(SyncD.isClickable()){
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						myVar.Upload=0;
						myVar.RPM_Teszt=0;
						Touch[3]=1;
						Touch[0]=0;
						Touch[1]=0;
						Touch[2]=0;
						// Same as sync up, with the lower limit of 90.
						if(myVar.Sync>90){myVar.Sync-=1;Mod=1;}else{Touch[3]=0;}
						myVar.mOut[53]=(byte)myVar.Sync;
						Ertek[3].setText(Integer.toString(myVar.Sync, 10)+" %");
					}
					if (event.getAction() == MotionEvent.ACTION_UP) {
						Touch[3]=0;
						if (myVar.lUp[1]!=(byte)myVar.Sync && Mod==1){myVar.Upload=25;}// + parancs
					}
				}
				return false;
			}
		});
		resetButton.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// A touch-down opens the reset confirmation; the touch is not consumed.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					msbox(getResources().getString(R.string.ResetConf));
				}
				return false;
			}
		});
    }
    
	public void msbox(String sMessage)
	{   
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(sMessage);
		builder.setPositiveButton(getResources().getString(R.string.YES), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				//Default
				myVar.mOut[0]=0;
				myVar.mOut[1]=5;
				myVar.mOut[2]=0;
				myVar.mOut[3]=15;
				myVar.mOut[4]=-96;
				//Gomb lassu idõ
				myVar.mOut[7]=12;
				//Turn-On-Delay
				myVar.mOut[5]=0;
				myVar.mOut[6]=2;
				//Charge time
				myVar.mOut[10]=0;
				myVar.mOut[11]=0;
				myVar.mOut[12]=0;
				//Charge power
				myVar.mOut[20]=15;
				myVar.mOut[21]=15;
				myVar.mOut[22]=15;
				//Wait time
				myVar.mOut[25]=10;
				myVar.mOut[26]=20;
				//Wait power
				myVar.mOut[24]=112;
				//Erõsség
				myVar.mOut[13]=19;
				myVar.mOut[14]=-120;
				myVar.mOut[23]=23;
				//Erõsség lassu idõ
				myVar.mOut[17]=16;
				myVar.mOut[27]=20;
				//Turn-On-Delay Latch time
				myVar.mOut[15]=0;
				myVar.mOut[16]=0;
				//Sync fok
				myVar.mOut[53]=(byte)100;
				//Impulzus
				myVar.mOut[52]=1;
				//Hiszterezis
				myVar.mOut[50]=0;
				myVar.mOut[51]=2;
				myVar.Opened=1;
				// The byte slots widen back to int unchanged, since 2, 1 and 100 are all within
				// the signed byte range.
				myVar.Hiszterezis=myVar.mOut[51];
				myVar.Imps=myVar.mOut[52];
				myVar.Sync=myVar.mOut[53];
				myVar.mOut[55]=(byte) -1;
				myVar.mOut[56]=1;
				Ertek[3].setText(Integer.toString(myVar.Sync, 10)+" %");
				Ertek[1].setText(Integer.toString(myVar.Imps, 10));
				Ertek[0].setText(Integer.toString(myVar.Hiszterezis*100, 10));
				Seek[0].setProgress(myVar.Hiszterezis);
				// setChecked fires the CB1 listener, which writes mOut[56] again and may request
				// code 16. Upload is then set to 16 anyway, so the reset requests an upload
				// whether or not a tick has set Connect.
				CB1.setChecked(true);
				myVar.Upload=16;
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.NO), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
		// Not cancelable, so the dialog closes only through YES or NO.
		builder.setCancelable(false);
		final AlertDialog alert = builder.create();
		alert.show();
		// Restyled after show, because getButton returns null until the dialog has been created.
		changebutton(alert);
	}
	
    @Override
    public void onStart(){
		super.onStart();
		// Connect and LastTitle are reset so the first tick reapplies the title state and an
		// earlier connection cannot trigger the close-on-Title-3 rule.
		Connect=0;
		LastTitle=99;
		// A new Timer is made on every start because finish cancels the old one and a cancelled
		// Timer cannot be reused. One left from a start before the screen was stopped is cancelled.
		if(myTimer!=null){myTimer.cancel();}
		myTimer = new Timer();
		myVar.Error=0;
		myVar.RPM=0;
		myTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				timerMethod();
				}
		}, 0, 250);// 0ms-kor elindul, 250 msenként
		
		mTitle.setTextColor(Color.RED);
		mTitle.setText(getResources().getString(R.string.Dis));
		// The step buttons and both checkboxes are shown only if GetTitle() is 1 when the screen
		// starts; otherwise the slider loses its fill drawable and these controls are hidden until
		// the next start.
		if(myVar.GetTitle()==1){
			pprU.setVisibility(View.VISIBLE);
			pprD.setVisibility(View.VISIBLE);
			SyncU.setVisibility(View.VISIBLE);
			SyncD.setVisibility(View.VISIBLE);
			CB.setVisibility(View.VISIBLE);
			CB1.setVisibility(View.VISIBLE);
		}else{// Hiszterezis slider zöld csík eltûntetése
			Seek[0].setProgressDrawable(getResources().getDrawable(R.drawable.background_fill));
			pprU.setVisibility(View.GONE);
			pprD.setVisibility(View.GONE);
			SyncU.setVisibility(View.GONE);
			SyncD.setVisibility(View.GONE);
			CB.setVisibility(View.GONE);
			CB1.setVisibility(View.GONE);
		}
		CB.setChecked((myVar.PINState==1));
		CB1.setChecked((myVar.mOut[56]==1));
		// Clears any hold left from before the screen stopped, so no button keeps repeating.
		Touch[0]=0;
		Touch[1]=0;
		Touch[2]=0;
		Touch[3]=0;
    }
	
    private void timerMethod(){
		//This method is called directly by the timer and runs in the same thread as the timer.
		//We call the method that will work with the UI through the runOnUiThread method.
		this.runOnUiThread(timerTick);
	}
	
	private final Runnable timerTick = new Runnable()
	{
		public void run(){
			Title=myVar.GetTitle();
			if(Title==1){Connect=1;}
			// Upload codes 21 and 26 record the current pulse, sync and hysteresis as the new lUp
			// copies and clear Mod; later releases compare against these copies.
			if(myVar.Upload==21 || myVar.Upload==26){
				Mod=0;
				myVar.lUp[0]=(byte)myVar.Imps;
				myVar.lUp[1]=(byte)myVar.Sync;
				myVar.lUp[2]=(byte)myVar.Hiszterezis;
			}
			// Setting TryError to 6 makes this close happen once per TryError of 5.
			if(myVar.TryError==5){
				myVar.TryError=6;
				finish();
				}
			// Copies PINState into the checkbox before clearing BckPIN; the CB listener does not
			// react while BckPIN is 1.
			if(myVar.BckPIN==1){
				CB.setChecked((myVar.PINState==1));
				myVar.BckPIN=0;
			}
			//Touch[0] ==> Add pulser
			if(Touch[0]==1 && Push==4){
				if(myVar.Imps<MaxImps){
					myVar.Imps+=1;
				}else{
					Touch[0]=0;// Ha elérte a MaxImps értekt akkor kikapcsolja
				}
				myVar.mOut[52]=(byte)myVar.Imps;
				Ertek[1].setText(Integer.toString(myVar.Imps, 10));
			}
			// Touch[1] ==> Subtract pulser
			if(Touch[1]==1 && Push==4){
				if(myVar.Imps>1){
					myVar.Imps-=1;
				}else{
					Touch[1]=0;
				}
				myVar.mOut[52]=(byte)myVar.Imps;
				Ertek[1].setText(Integer.toString(myVar.Imps, 10));
			}
			// Touch[2] ==> At the beginning +1 then fast add
			if(Touch[2]==1 && Push==4){
				if(myVar.Sync<120){
					myVar.Sync+=1;
				}else{
					Touch[2]=0;
				}
				myVar.mOut[53]=(byte)myVar.Sync;
				Ertek[3].setText(Integer.toString(myVar.Sync, 10)+" %");
			}
			// Touch[3] ==> At the beginning -1 then fast subtract
			if(Touch[3]==1 && Push==4){
				if(myVar.Sync>90){
					myVar.Sync-=1;
				}else{
					Touch[3]=0;
				}
				myVar.mOut[53]=(byte)myVar.Sync;
				Ertek[3].setText(Integer.toString(myVar.Sync, 10)+" %");
			}
			// Push counts only while a hold flag is set and drops to 0 as soon as none is, so
			// every new hold waits the full count again.
			if(Touch[0]==1 || Touch[1]==1 || Touch[2]==1 || Touch[3]==1){
				if(Push<4){Push++;}
			}else{
				Push=0;
			}
			if(Title==1){
				// With Title 1, a non-zero RPM below 60000 is shown in large digits, 60000 or more
				// shows the NoHigh text, and 0 shows NoRec; any other Title shows NoCon.
				if(myVar.RPM!=0){
					if (myVar.RPM<60000){
						Ertek[5].setTextSize(50);
						Ertek[5].setText(Integer.toString(myVar.RPM, 10));}
					else{
						Ertek[5].setTextSize(20);
						Ertek[5].setText(getResources().getString(R.string.NoHigh));}
				}else{
					Ertek[5].setTextSize(20);
					Ertek[5].setText(getResources().getString(R.string.NoRec));}
			}else{
				Ertek[5].setTextSize(20);
				Ertek[5].setText(getResources().getString(R.string.NoCon));}
			// Runs only when Title changes. Title 1 turns the label green and makes the step
			// buttons clickable. Title 3 turns it red, zeroes RPM, makes them unclickable, and
			// closes the screen if Title was 1 earlier during this start.
			if(Title!=LastTitle){
				if(Title==1){
					mTitle.setTextColor(Color.GREEN);
					mTitle.setText(getResources().getString(R.string.Con));
					pprU.setClickable(true);
					pprD.setClickable(true);
					SyncU.setClickable(true);
					SyncD.setClickable(true);
				}
				if(Title==3){
					if(Connect==1){finish();}
					LastTitle=3;
					mTitle.setTextColor(Color.RED);
					mTitle.setText(getResources().getString(R.string.Dis));
					myVar.RPM=0;
					pprU.setClickable(false);
					pprD.setClickable(false);
					SyncU.setClickable(false);
					SyncD.setClickable(false);
				}
				LastTitle=Title;
			}
		}											
	};
	
	@Override
	public void finish(){
		Connect=0;
		LastTitle=99;
		// BckPIN set to 1 keeps the CB listener inactive until a tick copies PINState and clears
		// it.
		myVar.BckPIN=1;
		// Stops the ticks before closing, so timerTick is not posted for a closed screen.
		myTimer.cancel();
		super.finish();
	}
	
    /**
     * Gives each dialog button that exists the shared background with black text, and centres the
     * message.
     */
    void changebutton(AlertDialog dialog) {
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (positiveButton != null) {
            positiveButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background));
            positiveButton.setTextColor(getResources().getColor(android.R.color.black));
        }

        Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (negativeButton != null) {
            negativeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background));
            negativeButton.setTextColor(getResources().getColor(android.R.color.black));
        }

        Button neutralButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        if (neutralButton != null) {
            neutralButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background));
            neutralButton.setTextColor(getResources().getColor(android.R.color.black));
        }
        
        TextView messageText = dialog.findViewById(android.R.id.message);
        if (messageText != null) {
        	messageText.setGravity(Gravity.CENTER);
        }
    }

}
