/*
 * Edits and exchanges the settings of a shift-light device. Six sliders edit one of three ten-byte
 * blocks of the shared myVar.mOut array, at offsets 0, 10 and 20, chosen by the Low/Med/High
 * radios through Rad. The array is kept in private files between runs. A Timer posts timerTick to
 * the UI thread every 400 ms; each tick reads the link state from myVar.GetTitle(), reads a reply
 * when connected, and advances myVar.Upload, a step counter that picks which one-letter command
 * goes out in S7 or sd. Replies are dispatched on their first byte and move Upload to the next
 * step, so a new connection runs 'V', 'G' and 'L' before idle 'C' or 'T' messages.
 */
package com.LorroRio.Shift_Light_Pro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registered as long-click listener only on Ertek[3], so onLongClick serves that view alone.
 */
public class ShiftLight extends Activity implements View.OnLongClickListener{
//----------------------------------------------------------------------------------------
	public Calendar Cal; 
	
	/**
	 * Wait spinner shown by Send while the 'S' upload and its read-back run; hidden when Upload
	 * reaches 1 or the link state is 3.
	 */
	ProgressDialog dialog1;
	/**
	 * Spinner shown on the first connected tick while the device settings are read; hidden at the
	 * same points as dialog1.
	 */
	ProgressDialog dialog2;

	public TextView mTitle;

	/**
	 * Link state copied from myVar.GetTitle() each tick; 1 is the only state in which replies are
	 * read, and 10 is the reset value used after a session ends.
	 */
	public int Title=10;
	/**
	 * State seen on the previous tick; 99 matches no state, so setting it forces the title-change
	 * block in timerTick to run again.
	 */
	public int LastTitle=99;

	/**
	 * Selected block, 1 to 3; slider edits go to mOut offset 10*(Rad-1) plus the slot, e.g. Rad 2
	 * and Seek[1] write mOut[11].
	 */
	public int Rad=1;
	
	/**
	 * 0 until the first connected tick starts the read sequence; reset on entering link state 2 so
	 * each new connection reads again.
	 */
	public int Downloaded=0;
	
	/**
	 * Orientation read before the portrait lock in onCreate; onStart goes no further unless it was
	 * portrait.
	 */
	public int orient;

	/**
	 * Last accepted position, shared by all six slider listeners; touch start sets it, and a user
	 * step farther than the slider's window from it is undone.
	 */
	public int originalProgress;
	
	public RadioButton radio_Low;
	public RadioButton radio_Med;
	public RadioButton radio_High;	
	
	public MyVar myVar				=null;

	/**
	 * Value and label views: 0 to 5 show the slider values, 11 the text for Seek[4], and 10 is
	 * reused only to colour three labels.
	 */
	public TextView Ertek[]			=new TextView[20];
	public TextView Space			=null;
	public SeekBar 	Seek[]			=new SeekBar[6];

	/**
	 * Eight-byte command: byte 0 holds the command letter and the next bytes its arguments. When
	 * Upload is 0 the tick resends it and then sets byte 0 to 'C'.
	 */
	public byte S7[] 				=new byte[8];
	/**
	 * 'S' followed by mOut[0..62], so 64 bytes are in use; sent by upload step 15.
	 */
	public byte sd[] 				=new byte[66];
	
	/**
	 * Value of Seek[3], 1000+250*progress, stored in each block as high byte at offset 3 and low
	 * byte at offset 4.
	 */
	public int ford;
	

		
	//-----------------------------------------------
	public Intent pinIntent			=null;

	public FileOutputStream fos;

	/**
	 * Number of PIN file reads since onStart; at 3 LoadConfig stops reading and reports "-1-1".
	 */
	public int PinTry				=0;
	/**
	 * Set by Upload step 11 so the read-back after a Send ends at step 1 without sending the 'T'
	 * message.
	 */
	public int NowUpload			=0;
	/**
	 * Ring index 0 to 2 into ES for the averaged reading.
	 */
	public int ESCnt				=0;

	FrameLayout frame;
	FrameLayout framemain;
	public ScrollView vScroll;
	/**
	 * Countdown in ticks for opening the options menu: a touch on the scroll view sets 2, so the
	 * menu opens about 800 ms later unless a slider or radio touch clears it first.
	 */
	int openmenu;
	//---------------------------------------------------------------
	public Timer myTimer;

	//----------------------------------------------------------------------------------------
	public void ChkLang()
	{
		// The labels are read before the locale switch below, so they follow the locale in force
		// when the method starts.
		myVar.Language_items[0]=getResources().getString(R.string.Deu);
		myVar.Language_items[1]=getResources().getString(R.string.Eng);
		myVar.Language_items[2]=getResources().getString(R.string.Esp);
		myVar.Language_items[3]=getResources().getString(R.string.Fra);
		myVar.Language_items[4]=getResources().getString(R.string.Ita);
		myVar.Language_items[5]=getResources().getString(R.string.Hun);
		myVar.Language_items[6]=getResources().getString(R.string.Rus);
		
		// Lang maps to a locale code in its own order (0 en, 1 hu, 2 ru, 3 es, 4 fr, 5 it, 6 de),
		// which differs from the label order above. Any other value, such as the 120 LoadDatas
		// sets when no language file exists, keeps "xx" and leaves the locale as it is.
		String a="xx";
		if(myVar.Lang==0){a="en";}
		if(myVar.Lang==1){a="hu";}
		if(myVar.Lang==2){a="ru";}
		if(myVar.Lang==3){a="es";}
		if(myVar.Lang==4){a="fr";}
		if(myVar.Lang==5){a="it";}
		if(myVar.Lang==6){a="de";}
		if(!a.equals("xx"))
		{
			 Locale locale = new Locale(a); 
			 Locale.setDefault(locale);
		     Configuration config = new Configuration();
		     config.locale = locale; 
		     // Updates the base context's resources, so later getString calls return the chosen
		     // language; texts already on screen change only when ReFresh sets them again.
		     getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());
		}
	}
	//----------------------------------------------------------------------------------------
	public void onCreate(Bundle savedInstanceState) 
	{
		// The theme has to be set before super.onCreate for the window to use it.
		setTheme(android.R.style.Theme_Black);
		
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView; the custom title layout itself
		// is installed after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// Read before the portrait lock below, so it records the orientation at creation.
		orient=getResources().getConfiguration().orientation;
//--------------------------------

		
		// Set up the window layout
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.main);
//----------------------------
		frame=findViewById(R.id.frame);
		framemain=findViewById(R.id.framemain);
		frame.setVisibility(View.VISIBLE);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
		// mTitle first points at the left title text to set its fixed label, then is repointed to
		// the right one, which the rest of the class uses for link-state messages.
		mTitle = findViewById(R.id.title_left_text);
		mTitle.setText("Shift Light pro");
		mTitle = findViewById(R.id.title_right_text);

		//------------------------------------------------
		pinIntent					=new Intent(this,PINCode.class);
		// Shared application object; mOut, Upload and the link calls live there, so other
		// activities of the app work on the same state.
		myVar					=((MyVar)getApplicationContext());         

		ImageView	im=findViewById(R.id.TitleImage);
		im.setClickable(true);
		im.setVisibility(View.VISIBLE);
		// Tapping the title image opens the options menu directly.
		im.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openOptionsMenu();
			}
		});
		
		// Space is reused only to hide the seven spacer views.
		Space					=findViewById(R.id.space);Space.setVisibility(View.GONE);	
		Space					=findViewById(R.id.space0);Space.setVisibility(View.GONE);
		Space					=findViewById(R.id.space1);Space.setVisibility(View.GONE);
		Space					=findViewById(R.id.space2);Space.setVisibility(View.GONE);
		Space					=findViewById(R.id.space3);Space.setVisibility(View.GONE);
		Space					=findViewById(R.id.space4);Space.setVisibility(View.GONE);
		Space					=findViewById(R.id.space5);Space.setVisibility(View.GONE);
		
		radio_Low				=findViewById(R.id.Low);
		radio_Med				=findViewById(R.id.Med);
		radio_High				=findViewById(R.id.High);

		radio_Low.setOnClickListener(radio_listener);
		radio_Med.setOnClickListener(radio_listener);
		radio_High.setOnClickListener(radio_listener);

		// Matches the default Rad of 1.
		radio_Low.setChecked(true);		
		
		vScroll					=findViewById(R.id.Scrollview1);
		
		Ertek[0]				=findViewById(R.id.textView6);Ertek[0].setTextColor(Color.RED);
		Ertek[1]				=findViewById(R.id.textView7);Ertek[1].setTextColor(Color.GREEN);
		Ertek[2]				=findViewById(R.id.textView8);Ertek[2].setTextColor(0XFF5050FF);
		Ertek[3]				=findViewById(R.id.textView9);Ertek[3].setOnLongClickListener(this);
		Ertek[4]				=findViewById(R.id.textView10);
		Ertek[5]				=findViewById(R.id.textView12);
		
		Ertek[6]				=findViewById(R.id.textView4);Ertek[6].setText(getResources().getString(R.string.Ford));
		// Ertek[10] is overwritten twice; it only serves to colour the three labels and ends
		// holding textView3.
		Ertek[10]				=findViewById(R.id.textView1);Ertek[10].setTextColor(Color.RED);
		Ertek[10]				=findViewById(R.id.textView2);Ertek[10].setTextColor(Color.GREEN);
		Ertek[10]				=findViewById(R.id.textView3);Ertek[10].setTextColor(0XFF5050FF);
		Ertek[11]				=findViewById(R.id.textView11);
		//----------------------------------
		Seek[0]					=findViewById(R.id.seekBar1);Seek[0].setMax(20);
		Seek[1]					=findViewById(R.id.seekBar2);Seek[1].setMax(20);
		Seek[2]					=findViewById(R.id.seekBar3);Seek[2].setMax(20);
		Seek[3]					=findViewById(R.id.seekBar4);
		Seek[4]					=findViewById(R.id.seekBar5);
		Seek[5]					=findViewById(R.id.seekBar6);	

		// Each slider gets its own thumb drawable, bounded at its intrinsic size, with a 10-pixel
		// thumb offset.
		Drawable Dr1			=getResources().getDrawable(R.drawable.thumb);
		Drawable Dr2			=getResources().getDrawable(R.drawable.thumb);
		Drawable Dr3			=getResources().getDrawable(R.drawable.thumb);
		Drawable Dr4			=getResources().getDrawable(R.drawable.thumb);
		Drawable Dr5			=getResources().getDrawable(R.drawable.thumb);
		Drawable Dr6			=getResources().getDrawable(R.drawable.thumb);
		Dr1.setBounds(new Rect(0, 0, Dr1.getIntrinsicWidth(), Dr1.getIntrinsicHeight()));
		Dr2.setBounds(new Rect(0, 0, Dr2.getIntrinsicWidth(), Dr2.getIntrinsicHeight()));
		Dr3.setBounds(new Rect(0, 0, Dr3.getIntrinsicWidth(), Dr3.getIntrinsicHeight()));
		Dr4.setBounds(new Rect(0, 0, Dr4.getIntrinsicWidth(), Dr4.getIntrinsicHeight()));
		Dr5.setBounds(new Rect(0, 0, Dr5.getIntrinsicWidth(), Dr5.getIntrinsicHeight()));
		Dr6.setBounds(new Rect(0, 0, Dr6.getIntrinsicWidth(), Dr6.getIntrinsicHeight()));
		Seek[0].setThumb(Dr1);Seek[0].setThumbOffset(10);	
		Seek[1].setThumb(Dr2);Seek[1].setThumbOffset(10);	
		Seek[2].setThumb(Dr3);Seek[2].setThumbOffset(10);	
		Seek[3].setThumb(Dr4);Seek[3].setThumbOffset(10);	
		Seek[4].setThumb(Dr5);Seek[4].setThumbOffset(10);	
		Seek[5].setThumb(Dr6);Seek[5].setThumbOffset(10);					

		// The six listeners share one pattern: show the value, undo a user jump larger than the
		// window around originalProgress, then write the new position into the current block.
		Seek[0].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {openmenu=0;}
			public void onStartTrackingTouch(SeekBar seekBar) {originalProgress = seekBar.getProgress();openmenu=0;} 
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				openmenu=0;
				// Shown before the checks, so programmatic moves from SetPos also update the text.
				Ertek[0].setText(Integer.toString(5*progress,10));
				if (fromUser)
				{
					// Window of 3 steps: with originalProgress 4, a tap landing on 9 exceeds 7, so
					// the slider is put back to 4 and nothing is written. That setProgress call
					// comes back here with fromUser false and only refreshes the text.
					if ((progress > originalProgress + 3) || (progress < originalProgress - 3))
					{
						seekBar.setProgress(originalProgress);
						return;
					}
					originalProgress = progress;
				}
				// Only user moves change mOut; positions set by SetPos and ReFresh must not write
				// back.
				if (!fromUser) return;

					// Every user edit clears RPM_Teszt. Rad picks the block offset 0, 10 or 20,
					// and the slot within it stays 0.
					myVar.RPM_Teszt=0;
					if(Rad==1){myVar.mOut[0]=(byte)progress;}
					if(Rad==2){myVar.mOut[10]=(byte)progress;}
					if(Rad==3){myVar.mOut[20]=(byte)progress;}
			}

		});		
		Seek[1].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {openmenu=0;}
			public void onStartTrackingTouch(SeekBar seekBar) {originalProgress = seekBar.getProgress();openmenu=0;} 
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				openmenu=0;
				Ertek[1].setText(Integer.toString(progress*5,10));
				if (fromUser)
				{
					if ((progress > originalProgress + 3) || (progress < originalProgress - 3))
					{
						seekBar.setProgress(originalProgress);
						return;
					}
					originalProgress = progress;
				}
				if (!fromUser) return;
					myVar.RPM_Teszt=0;
					// Slot 1 of the block chosen by Rad.
					if(Rad==1){myVar.mOut[1]=(byte)progress;}
					if(Rad==2){myVar.mOut[11]=(byte)progress;}
					if(Rad==3){myVar.mOut[21]=(byte)progress;}
			}
		});		
		Seek[2].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {openmenu=0;}
			public void onStartTrackingTouch(SeekBar seekBar) {originalProgress = seekBar.getProgress();openmenu=0;} 
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				openmenu=0;
				Ertek[2].setText(Integer.toString(progress*5,10));
				if (fromUser)
				{
					if ((progress > originalProgress + 3) || (progress < originalProgress - 3))
					{
						seekBar.setProgress(originalProgress);
						return;
					}
					originalProgress = progress;
				}
				if (!fromUser) return;
				myVar.RPM_Teszt=0;
				// Slot 2 of the block chosen by Rad.
				if(Rad==1){myVar.mOut[2]=(byte)progress;}
				if(Rad==2){myVar.mOut[12]=(byte)progress;}
				if(Rad==3){myVar.mOut[22]=(byte)progress;}
			}
		});		
		Seek[3].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {openmenu=0;}
			public void onStartTrackingTouch(SeekBar seekBar) {originalProgress = seekBar.getProgress();openmenu=0;} 
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				openmenu=0;
				if (fromUser)
				{
					// Wider 10-step window for this slider, whose range is 0 to 68.
					if ((progress > originalProgress + 10) || (progress < originalProgress - 10))
					{
						seekBar.setProgress(originalProgress);
						return;
					}
					originalProgress = progress;
				}
				if (!fromUser) return;
//-----------------------------------------------------------------------------
				ford=1000+250*progress;Ertek[3].setText(Integer.toString(ford,10));					
				myVar.RPM_Teszt=0;
				if(Rad==1)
				{
					// Example: progress 12 gives ford 4000, stored as 15 and 160 (15*256+160 =
					// 4000); the raw progress goes to slot 7 so the slider position can be
					// restored without dividing.
					myVar.mOut[3]=(byte)(ford>>8);
					myVar.mOut[4]=(byte)(ford & 0x00ff);
					myVar.mOut[7]=(byte)progress;
				}
				if(Rad==2)
				{
					myVar.mOut[13]=(byte)(ford>>8);
					myVar.mOut[14]=(byte)(ford & 0x00ff);
					myVar.mOut[17]=(byte)progress;
				}
				if(Rad==3)
				{
					myVar.mOut[23]=(byte)(ford>>8);
					myVar.mOut[24]=(byte)(ford & 0x00ff);
					myVar.mOut[27]=(byte)progress;
				}
			}
		});		
		Seek[4].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {openmenu=0;}
			public void onStartTrackingTouch(SeekBar seekBar) {originalProgress = seekBar.getProgress();openmenu=0;} 
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				openmenu=0;
				Ertek[4].setText(Integer.toString(progress,10));
				// 0 shows the Tod text and any other value the Nof text.
				if(progress==0){Ertek[11].setText(getResources().getString(R.string.Tod));}
				else{Ertek[11].setText(getResources().getString(R.string.Nof));}
				
				if (fromUser)
				{
					// Window of one step, so this slider moves only one position at a time from
					// its last accepted value.
					if ((progress > originalProgress + 1) || (progress < originalProgress - 1))
					{
						seekBar.setProgress(originalProgress);
						return;
					}
					originalProgress = progress;
				}
				if (!fromUser) return;
					myVar.RPM_Teszt=0;
					// Slot 5 of the block chosen by Rad.
					if(Rad==1){myVar.mOut[5]=(byte)progress;}
					if(Rad==2){myVar.mOut[15]=(byte)progress;}
					if(Rad==3){myVar.mOut[25]=(byte)progress;}
			}
		});		
		Seek[5].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {openmenu=0;}
			public void onStartTrackingTouch(SeekBar seekBar) {originalProgress = seekBar.getProgress();openmenu=0;} 
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				openmenu=0;
				Ertek[5].setText(Integer.toString(progress,10));
				if (fromUser)
				{
					// Window of 3 steps.
					if ((progress > originalProgress + 3) || (progress < originalProgress - 3))
					{
						seekBar.setProgress(originalProgress);
						return;
					}
					originalProgress = progress;
				}
				if (!fromUser) return;
					myVar.RPM_Teszt=0;
					// Slot 6 of the block chosen by Rad.
					if(Rad==1){myVar.mOut[6]=(byte)progress;}
					if(Rad==2){myVar.mOut[16]=(byte)progress;}
					if(Rad==3){myVar.mOut[26]=(byte)progress;}
			}
		});	
		
		// Touching the scroll area arms the menu countdown; returning true consumes the touch
		// event.
		findViewById(R.id.Scrollview1).setOnTouchListener(new View.OnTouchListener() {
	        @Override
			public boolean onTouch(View v, MotionEvent event) {openmenu=2;return true;}
	    });	
	}
	//----------------------------------------------------------------------------------------
	void SetPos(int mode)
	{
		// Modes 1 to 3 load that block into the radios and sliders; mode 4 clears sliders and
		// texts. The error count is cleared first.
		myVar.Error=0;
		if(mode==1)
		{
			radio_Low.setChecked(true);
			radio_Med.setChecked(false);
			radio_High.setChecked(false);
			
			Rad=1;
			// Bytes are masked to 0..255 before use as positions; each setProgress reaches the
			// listener with fromUser false, which only refreshes text.
			Seek[0].setProgress(myVar.mOut[0]&0xFF);
			Seek[1].setProgress(myVar.mOut[1]&0xFF);
			Seek[2].setProgress(myVar.mOut[2]&0xFF);
			Seek[3].setProgress(myVar.mOut[7]&0xFF);
			Seek[4].setProgress(myVar.mOut[5]&0xFF);
			Seek[5].setProgress(myVar.mOut[6]&0xFF);
			
			// ford is rebuilt from the block's high and low bytes, e.g. 19 and 136 give 5000.
			ford=myVar.mOut[3]<<8;
			ford+=myVar.mOut[4]&0x00FF;
			// While connected, S7 is prepared as a 'T' message with the block's slots 2, 1, 0 in
			// bytes 1 to 3, slot 5 in byte 4 and slot 6 in byte 6; the next idle tick sends it
			// once.
			if(Title==1){S7[0]=(byte)('T');S7[1]=myVar.mOut[2];S7[2]=myVar.mOut[1];S7[3]=myVar.mOut[0];S7[4]=myVar.mOut[5];S7[6]=myVar.mOut[6];}
		}
		if(mode==2)
		{
			radio_Low.setChecked(false);
			radio_Med.setChecked(true);
			radio_High.setChecked(false);

			Rad=2;
			Seek[0].setProgress(myVar.mOut[10]&0xFF);
			Seek[1].setProgress(myVar.mOut[11]&0xFF);
			Seek[2].setProgress(myVar.mOut[12]&0xFF);
			Seek[3].setProgress(myVar.mOut[17]&0xFF);
			Seek[4].setProgress(myVar.mOut[15]&0xFF);
			Seek[5].setProgress(myVar.mOut[16]&0xFF);

			ford=myVar.mOut[13]<<8;
			ford+=myVar.mOut[14]&0x00FF;
			if(Title==1){S7[0]=(byte)('T');S7[1]=myVar.mOut[12];S7[2]=myVar.mOut[11];S7[3]=myVar.mOut[10];S7[4]=myVar.mOut[15];S7[6]=myVar.mOut[16];}
		}
		if(mode==3)
		{
			radio_Low.setChecked(false);
			radio_Med.setChecked(false);
			radio_High.setChecked(true);
			
			Rad=3;
			Seek[0].setProgress(myVar.mOut[20]&0xFF);
			Seek[1].setProgress(myVar.mOut[21]&0xFF);
			Seek[2].setProgress(myVar.mOut[22]&0xFF);
			Seek[3].setProgress(myVar.mOut[27]&0xFF);
			Seek[4].setProgress(myVar.mOut[25]&0xFF);
			Seek[5].setProgress(myVar.mOut[26]&0xFF);
			
			ford=myVar.mOut[23]<<8;
			ford+=myVar.mOut[24]&0x00FF;
			if(Title==1){S7[0]=(byte)('T');S7[1]=myVar.mOut[22];S7[2]=myVar.mOut[21];S7[3]=myVar.mOut[20];S7[4]=myVar.mOut[25];S7[6]=myVar.mOut[26];}
		}
		
		// Mode 4 leaves Rad unchanged, so a later SetPos(Rad) restores the block that was shown.
		if(mode==4)
		{
			radio_Low.setChecked(false);
			radio_Med.setChecked(false);
			radio_High.setChecked(false);
			
			Seek[0].setProgress(0);
			Seek[1].setProgress(0);
			Seek[2].setProgress(0);
			Seek[3].setProgress(0);
			Seek[4].setProgress(0);
			Seek[5].setProgress(0);
			
			Ertek[0].setText("0");
			Ertek[1].setText("0");
			Ertek[2].setText("0");
			Ertek[3].setText("0");
			Ertek[4].setText("0");
			Ertek[5].setText("0");
			
			if(Title==1){S7[0]=(byte)('T');S7[1]=0;S7[2]=0;S7[3]=0;S7[4]=0;S7[6]=0;}
			
		}
		// Runs for every mode, so in mode 4 the "0" written above is replaced by the current ford.
		Ertek[3].setText(Integer.toString(ford,10));
	}
	//----------------------------------------------------------------------------------------
	void SaveConfig()
	{
		try {
			// Writes the four PIN characters, each cut to one byte, to the private file named by
			// myVar.fName, replacing its contents. PIN needs at least four characters, or charAt
			// throws.
			fos = openFileOutput(myVar.fName, Context.MODE_PRIVATE);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	      
		byte c[]=new byte[4];
		c[0]=(byte)(myVar.PIN.charAt(0));
		c[1]=(byte)(myVar.PIN.charAt(1));	
		c[2]=(byte)(myVar.PIN.charAt(2));
		c[3]=(byte)(myVar.PIN.charAt(3));	
		
		try {
			fos.write(c);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		try {fos.close();} catch (IOException e) {e.printStackTrace();}		
	}
	//----------------------------------------------------------------------------------------
	void LoadConfig()
	{
		// Reads the stored PIN into MemoryPIN; "-1-1" marks that none is available, and the caller
		// then opens the PIN screen.
		byte c[] = {0,0,0,0};
		myVar.MemoryPIN="";

		// After three reads since onStart the file is no longer used.
		if(PinTry>=3)
		{
			myVar.MemoryPIN="-1-1";
			return;
		}
		
		try {
			FileInputStream fis = this.openFileInput(myVar.fName);
	        fis.read(c);
	        fis.close();
	   
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// Only a missing file yields "-1-1"; a read error leaves MemoryPIN empty, so the
			// branch below still runs with whatever bytes c holds.
			myVar.MemoryPIN="-1-1";
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(myVar.MemoryPIN.length()==0)
		{
			// A PIN was found: it becomes the active PIN, the reply letter is cleared, and Upload
			// 5 makes the calling tick send it with 'R' right away.
			myVar.MemoryPIN=Character.toString((char)c[0]);	
			myVar.MemoryPIN+=Character.toString((char)c[1]);
			myVar.MemoryPIN+=Character.toString((char)c[2]);
			myVar.MemoryPIN+=Character.toString((char)c[3]);
			
			myVar.PIN=myVar.MemoryPIN;
			myVar.inbuff[0]=0;
			myVar.Upload=5;
			//--------------------------------
			PinTry++;
		}
	}
	//----------------------------------------------------------------------------------------
	void SaveDatas()
	{
		try {
			// Language.data holds one byte; write(int) keeps only the low 8 bits of Lang.
			fos = openFileOutput("Language.data", Context.MODE_PRIVATE);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	      
		try {fos.write(myVar.Lang);} catch (IOException e) {e.printStackTrace();}
		try {fos.close();} catch (IOException e) {e.printStackTrace();}		
		//-----------------------------------
		try {
			fos = openFileOutput("Settings.data", Context.MODE_PRIVATE);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		// Settings.data holds mOut followed by four flag bytes: byte 0 is 1 when Secured, byte 1
		// is always 1 and marks byte 0 as valid.
		try {fos.write(myVar.mOut);} catch (IOException e) {e.printStackTrace();}
		byte c[]=new byte[4];
		c[1]=1;
		if(myVar.Secured==true)  	{c[0]=1;}
		else							{c[0]=0;}

		
		try {fos.write(c);} catch (IOException e) {e.printStackTrace();}		
		try {fos.close();} catch (IOException e) {e.printStackTrace();}		
		
		// Makes the next onStart reload both files.
		myVar.NewStart=1;
	}
	//----------------------------------------------------------------------------------------
	void LoadDatas()
	{
		// c takes up to 64 bytes, first for the language file and then for mOut; b takes the four
		// flag bytes after them.
		byte c[] = new byte[64];
		byte b[] = new byte[4];
		boolean OK;
		
	        //Load Language-------------
		OK=false;
		// A missing file sets Lang to 120, which ChkLang ignores; a read error still counts as
		// success and uses whatever c holds.
		try 
		{
			FileInputStream fis = this.openFileInput("Language.data");
	        fis.read(c);
	        fis.close();
	        OK=true;
		} catch (FileNotFoundException e) {e.printStackTrace();OK=false;} catch (IOException e) {e.printStackTrace();OK=true;}
	        //Set lang
		if(OK==true){myVar.Lang=c[0];}else{myVar.Lang=120;}
	   	//-----------------------------------
	        
	    //Load mOut-----------------------
		OK=false;
		// Same handling: only a missing file falls back to the defaults below, while a read error
		// keeps whatever bytes were read.
		try 
		{
			FileInputStream fis = this.openFileInput("Settings.data");
			fis.read(c);
	        fis.read(b);
	        fis.close();
	        OK=true;
		} catch (FileNotFoundException e) {e.printStackTrace();OK=false;} catch (IOException e) {e.printStackTrace();OK=true;}
		if(OK==true)
		{
			int i;
			for(i=0;i<64;i++){myVar.mOut[i]=c[i];}
			// Hiszterezis here takes only mOut[51]; onStart rebuilds it from bytes 50 and 51 after
			// this call.
			myVar.Hiszterezis=myVar.mOut[51];
			myVar.Imps=myVar.mOut[52];
			myVar.Sync=myVar.mOut[53];
			// Without the marker byte (b[1] not 1) the settings are treated as secured; with it,
			// b[0] decides.
			if(b[1]!=1){myVar.Secured=true;}
			else
			{
				if(b[0]==1){myVar.Secured=true;}
				else{myVar.Secured=false;}
			}
		}
		//-----------------------------------
		if(OK==false)
		{
			// Defaults: blocks 1 to 3 start at ford 4000, 5000 and 6000 with slot 7 set to 12, 16
			// and 20, matching ford = 1000+250*progress.
			myVar.Secured=true;
			
			myVar.mOut[0]=(byte)(0);myVar.mOut[10]=(byte)(0);myVar.mOut[20]=(byte)(15);
			myVar.mOut[1]=(byte)(5);myVar.mOut[11]=(byte)(0);myVar.mOut[21]=(byte)(15);
			myVar.mOut[2]=(byte)(0);myVar.mOut[12]=(byte)(0);myVar.mOut[22]=(byte)(15);
			myVar.mOut[3]=(byte)(15);myVar.mOut[4]=(byte)(160);myVar.mOut[7]=(byte)(12);
			myVar.mOut[13]=(byte)(19);myVar.mOut[14]=(byte)(136);myVar.mOut[17]=(byte)(16);
			myVar.mOut[23]=(byte)(23);myVar.mOut[24]=(byte)(112);myVar.mOut[27]=(byte)(20);
			
			myVar.mOut[5]=(byte)(0);myVar.mOut[15]=(byte)(0);myVar.mOut[25]=(byte)(10);
			myVar.mOut[6]=(byte)(2);myVar.mOut[16]=(byte)(0);myVar.mOut[26]=(byte)(20);
			
			// Sync 100, Imps 1 and Hiszterezis 1 (bytes 50 and 51); Opened 1 makes the first
			// connected tick take these into the derived values.
			myVar.mOut[53]=100;
			myVar.mOut[52]=1;
			myVar.mOut[50]=0;
			myVar.mOut[51]=1;
			myVar.Opened=1;

			myVar.Hiszterezis=myVar.mOut[51];
			myVar.Imps=myVar.mOut[52];
			myVar.Sync=myVar.mOut[53];
			
			//Default
			myVar.mOut[55]=0;
			myVar.mOut[56]=1;
		}
		//----------------------
		myVar.NewStart=0;
		// NewStart is cleared above so the files are not read again until SaveDatas sets it;
		// ReFresh then shows block 1.
		ReFresh();
	    //----------------------
	}
	//----------------------------------------------------------------------------------------
	private final Runnable timerTick = new Runnable() {
		// Runs on the UI thread every 400 ms. Upload steps 1 to 5 are not counted down: each tick
		// resends their command until a reply moves Upload on. Most values above 10 count down one
		// per tick, giving pauses between sends.
		public void run() {
			//----------------------
			if(openmenu!=0)
			{
				// Opens the menu when the countdown reaches zero; 0 means disarmed.
				openmenu--;
				if(openmenu==0){openOptionsMenu();}
			}
			
			//We Exit
			if(myVar.Exit==true){finish();}
			//-----------------------
			
			if(myVar.ESpeed!=0)
			{
				// A nonzero ESpeed is taken once and written into the current block and the
				// slider; progress is ford/250-4, the inverse of 1000+250*progress, e.g. 4000
				// gives 12.
				ford=myVar.ESpeed;
				myVar.ESpeed=0;
				Ertek[3].setText(Integer.toString(ford,10));					
				if(Rad==1)
				{
					myVar.mOut[3]=(byte)(ford>>8);
					myVar.mOut[4]=(byte)(ford&0xFF);
					myVar.mOut[7]=(byte)((ford/250)-4);
					// This setProgress reaches the listener with fromUser false, so mOut is not
					// written twice.
					Seek[3].setProgress(myVar.mOut[7]);
				}
				if(Rad==2)
				{
					myVar.mOut[13]=(byte)(ford>>8);
					myVar.mOut[14]=(byte)(ford&0xFF);
					myVar.mOut[17]=(byte)((ford/250)-4);
					Seek[3].setProgress(myVar.mOut[17]);
				}
				if(Rad==3)
				{
					myVar.mOut[23]=(byte)(ford>>8);
					myVar.mOut[24]=(byte)(ford&0xFF);
					myVar.mOut[27]=(byte)((ford/250)-4);
					Seek[3].setProgress(myVar.mOut[27]);
				}
			}
			
			//Connect-------
			Title=myVar.GetTitle();
			myVar.Start();
			//------------------------------
			if(Title==1)
			{				
				// State 1 reads a reply each tick; once TryError reaches 6 the session is ended
				// and the state reset as after a disconnect.
				myVar.inbuff=myVar.readMessage();
				if(myVar.TryError==6)
				{
					endSession();
					myVar.Stop();
					myVar.TryError=0;
					myVar.Error=0;
					myVar.RPM=0;
					LastTitle=99;
					myVar.Upload=0;
					Title=10;
					return;
				}
			}
			//--------------------------------
			if(Title==3)
			{
				// Disconnected: any wait spinner is hidden.
				if(dialog1.isShowing()){dialog1.hide();}
				if(dialog2.isShowing()){dialog2.hide();}
			}
			//----------------------send-----------
			if(myVar.Upload!=0)
			{
			// Steps above 10: 30 ends a finished exchange, 100 ends the session, 27 and 25 are
			// one-tick pauses, and 26, 21, 20 and 15 send a message.
			if(myVar.Upload>10)
			{
				if(myVar.Upload==30){myVar.Upload=0;return;}
				//-----------------------Sleep-----------------------------
				if(myVar.Upload==100)
				{
					endSession();myVar.Stop();myVar.Error=0;myVar.RPM=0;LastTitle=99;myVar.Upload=0;Title=10;
					return;
				}
				//-----------------------Sleep-----------------------------
				if(myVar.Upload==27)
				{
					myVar.Upload=26;
					return;
				}
				//-----------------------Set PIN-----------------------------
				if(myVar.Upload==26)
				{
					// 'P' sends the PIN, or four -1 bytes when the PIN was cleared; a present PIN
					// is saved first, and step 4 then reads the version again.
					S7[0]=(byte)('P');
					if(myVar.PIN.equals("-1-1"))
					{
						S7[1]=(byte)(-1);
						S7[2]=(byte)(-1);
						S7[3]=(byte)(-1);
						S7[4]=(byte)(-1);
						myVar.A_PIN=getResources().getString(R.string.NO);
					}
					else
					{
						SaveConfig();
						S7[1]=(byte)(myVar.PIN.charAt(0));
						S7[2]=(byte)(myVar.PIN.charAt(1));	
						S7[3]=(byte)(myVar.PIN.charAt(2));
						S7[4]=(byte)(myVar.PIN.charAt(3));	
						myVar.A_PIN=getResources().getString(R.string.YES);
					}
					myVar.SendMessage(S7);
					myVar.Upload=4;
					return;
				}
				if(myVar.Upload==25)
				{
					myVar.Upload=24;
					return;
				}
				//-----------------------Send Program data---------------------------------
				if(myVar.Upload==21)
				{
					// 'I' sends Hiszterezis as high and low bytes, e.g. 300 as 1 and 44, then Imps
					// and Sync; step 1 then ends the exchange.
					S7[0]=(byte)('I');
					S7[1]=(byte)((myVar.Hiszterezis>>8)&0xFF);
					S7[2]=(byte)((myVar.Hiszterezis)&0xFF);
					S7[3]=(byte)(myVar.Imps);
					S7[4]=(byte)(myVar.Sync);
		
					myVar.SendMessage(S7);
					myVar.Upload=1;
					return;
				}
				//-----------------------Set Dat-----------------------------
				if(myVar.Upload==20)
				{
					// 'K' sends the date as year minus 2000, month 1 to 12 and day. There is no
					// return, so Upload counts down through 19 and 18 to 17, which switches to
					// step 2 and sends 'L' again.
					S7[0]=(byte)('K');
					Cal = Calendar.getInstance();
					S7[1]=(byte)(Cal.get(Calendar.YEAR)-2000);
					S7[2]=(byte)(Cal.get(Calendar.MONTH)+1);
					S7[3]=(byte)(Cal.get(Calendar.DAY_OF_MONTH));
					myVar.SendMessage(S7);
				}
				//-----------------------Send Program data---------------------------------
				if(myVar.Upload==17)
				{
					myVar.Upload=2;
					return;
				}
				if(myVar.Upload==15)
				{
					// Send sets Upload to 16, so one tick later this sends 'S' with mOut, and the
					// countdown 14 to 12 leaves time before step 11.
					sd[0]=(byte)('S');
					System.arraycopy(myVar.mOut, 0, sd, 1, 63);
					myVar.SendMessage(sd);					
				}
				//----------------------Sleep----------------------------
				if(myVar.Upload==11)
				{
					// Step 11 starts the read-back at 'V' and marks that it follows an upload.
					NowUpload=1;
					myVar.Upload=4;
					return;
				}
				//----------------------End Send Cmd---------------------
				myVar.Upload--;
				myVar.Error=0;
			}
			//-------------------------------------------------------
			if(myVar.Upload==7)
			{
				// An 'X' reply sets step 7, which loads the stored PIN once; 6 stops a repeat.
				// Without a PIN the PIN screen opens and Upload waits at 6; with one LoadConfig
				// sets 5.
				myVar.Upload=6;
				LoadConfig();
				if(myVar.MemoryPIN.equals("-1-1"))
				{
					startActivity(pinIntent);
				}
			}
			
			if(myVar.Upload==5)
			{
				SaveConfig();
				// 'R' carries the PIN; it is saved first so the file matches what is sent.
				S7[0]=(byte)('R');
				S7[1]=(byte)(myVar.PIN.charAt(0));	
				S7[2]=(byte)(myVar.PIN.charAt(1));
				S7[3]=(byte)(myVar.PIN.charAt(2));
				S7[4]=(byte)(myVar.PIN.charAt(3));
				myVar.SendMessage(S7);
			}
			
			if(myVar.Upload==4)
			{
				// 'V', 'G' and 'L' are sent in turn; the replies 'V', 'G' and 'L' below move
				// Upload to 3, 2 and 1.
				S7[0]=(byte)('V');
				myVar.SendMessage(S7);
			}
			
			if(myVar.Upload==3)
			{
				S7[0]=(byte)('G');
				myVar.SendMessage(S7);	
			}
			if(myVar.Upload==2)
			{
				S7[0]=(byte)('L');
				myVar.SendMessage(S7);
			}

			if(myVar.Upload==1)
			{
				// Step 1 ends a read-back: view scrolled to the top, spinners hidden and block 1
				// shown.
				vScroll.scrollTo(0, 0);
				if(dialog1.isShowing()){dialog1.hide();}
				if(dialog2.isShowing()){dialog2.hide();}
				SetPos(1);
				if(NowUpload==1)
				{
					NowUpload=0;
					myVar.Upload=0;
					S7[0]=(byte)('C');
					return;
				}
				// After a plain connection a 'T' message with byte 1 set to 2 goes out, then 30
				// clears Upload on the next tick; after an upload nothing is sent.
				S7[0]=(byte)('T');S7[1]=2;S7[2]=0;S7[3]=0;S7[4]=0;S7[6]=0;
				myVar.SendMessage(S7);
				S7[0]=(byte)('C');
				myVar.Upload=30;
				return;
			}	
		}
		//------------------Get data------------------------------------------
		if((Title==1)&&(LastTitle==1))
		{
			// Runs from the second connected tick, once LastTitle has caught up. A second byte of
			// 85 counts as an error; more than 20 in a row stop the link.
			if(myVar.inbuff[1]==85)
			{
				myVar.Error++;
				if(myVar.Error>20){myVar.Stop();myVar.Error=0;myVar.RPM=0;LastTitle=99;myVar.Upload=0;Title=10;return;}
			}
			else	
			{
				myVar.Error=0;
				
				if((myVar.inbuff[0]=='X'))
				{
					// 'X' sets A_PIN to yes, PINState 1 and PINMode 3, and step 7 unless the PIN
					// load is already under way.
					if(myVar.Upload!=6){myVar.Upload=7;}
					myVar.A_PIN=getResources().getString(R.string.YES);
					myVar.PINState=1;
					myVar.PINMode=3;
				}
				if((myVar.inbuff[0]=='P'))
				{
					myVar.Upload=4;
					// 'P' with 'D' clears the PIN and goes to step 27, which sends four -1 bytes;
					// any other 'P' goes to step 4.
					if(myVar.inbuff[1]=='D')
					{
						myVar.PIN="-1-1";
						myVar.A_PIN=getResources().getString(R.string.NO);
						myVar.PINState=0;
						myVar.Upload=27;
					}
				
				}
				
				if((myVar.inbuff[0]=='V'))
				{
					myVar.Upload=3;
					// Firmware text from bytes 1 to 4; ReadES compares it with "1.06".
					myVar.A_FW=Character.toString((char)(myVar.inbuff[1]));
					myVar.A_FW+=Character.toString((char)(myVar.inbuff[2]));
					myVar.A_FW+=Character.toString((char)(myVar.inbuff[3]));
					myVar.A_FW+=Character.toString((char)(myVar.inbuff[4]));
				}

				if((myVar.inbuff[0]=='G'))
				{
					myVar.Upload=2;
					myVar.TryError=0;

					int i;
					// Copies reply bytes 1 to 61 into mOut[0..60], replacing the local settings
					// with the device's. Hiszterezis is rebuilt as mOut[50]*256+mOut[51], e.g. 1
					// and 44 give 300.
					for(i=0;i<61;i++){myVar.mOut[i]=(byte)((myVar.inbuff[i+1])&0xFF);}
					myVar.PrePPR=(myVar.mOut[48]==23)?true:false;
					myVar.Imps=myVar.mOut[52]&0xFF;
					myVar.Sync=myVar.mOut[53]&0xFF;
					myVar.Hiszterezis=myVar.mOut[50]&0xFF;myVar.Hiszterezis=myVar.Hiszterezis<<8;
					myVar.Hiszterezis+=myVar.mOut[51]&0xFF;
					myVar.lUp[0]=(byte)(myVar.Imps);
					myVar.lUp[1]=(byte)(myVar.Sync);
					myVar.lUp[2]=(byte)(myVar.Hiszterezis);
					// ReFresh also sets LastTitle to 99, so the title-change block below runs
					// again in this tick.
					ReFresh();

				}
				
				if((myVar.inbuff[0]=='L'))
				{
					myVar.Upload=1;
					myVar.A_DN="";
					// Six bytes become two-digit fields joined by '-', e.g. 1,2,3,0,0,0 gives
					// 01-02-03-00-00-00.
					if(myVar.inbuff[1]<10){myVar.A_DN+='0';}myVar.A_DN+=(int)(myVar.inbuff[1]);myVar.A_DN+='-';
					if(myVar.inbuff[2]<10){myVar.A_DN+='0';}myVar.A_DN+=(int)(myVar.inbuff[2]);myVar.A_DN+='-';
					if(myVar.inbuff[3]<10){myVar.A_DN+='0';}myVar.A_DN+=(int)(myVar.inbuff[3]);myVar.A_DN+='-';
					if(myVar.inbuff[4]<10){myVar.A_DN+='0';}myVar.A_DN+=(int)(myVar.inbuff[4]);myVar.A_DN+='-';
					if(myVar.inbuff[5]<10){myVar.A_DN+='0';}myVar.A_DN+=(int)(myVar.inbuff[5]);myVar.A_DN+='-';
					if(myVar.inbuff[6]<10){myVar.A_DN+='0';}myVar.A_DN+=(int)(myVar.inbuff[6]);
					
					// Last three fields all zero: step 20 sends the date first, and the reply
					// letter is cleared.
					if((myVar.inbuff[4]==0)&&(myVar.inbuff[5]==0)&&(myVar.inbuff[6]==0))
					{	
						myVar.Upload=20;
						myVar.inbuff[0]=0;
					}
				}
				if((myVar.inbuff[0]=='R'))
				{
					ReadES();
				}					
			}
			// The first connected tick starts the read-back at step 4 and shows dialog2.
			if(Downloaded==0){myVar.Upload=4;dialog2.show();Downloaded=1;}
			if(myVar.Upload==0)
			{
				// Idle: the prepared S7 is sent once, then byte 0 becomes 'C' so later idle ticks
				// send 'C' with the remaining bytes.
				myVar.SendMessage(S7);
				S7[0]=(byte)('C');
			}
			//--------------------------------------
	}//--------------------------
		// Runs only when the state changed or LastTitle was set to 99.
		if(Title!=LastTitle)
		{
		if(Title==1)
		{
			// Opened 1, set with the defaults in LoadDatas, makes these values come from mOut
			// once.
			if(myVar.Opened==1)
			{
				myVar.Imps=myVar.mOut[52]&0xFF;
				myVar.Sync=myVar.mOut[53]&0xFF;
				myVar.Hiszterezis=myVar.mOut[50]&0xFF;myVar.Hiszterezis=myVar.Hiszterezis<<8;
				myVar.Hiszterezis+=myVar.mOut[51]&0xFF;
				myVar.Opened=0;
			}
            mTitle.setTextColor(Color.GREEN);
            mTitle.setText(getResources().getString(R.string.Con));
            // The screen stays on while connected.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		if(Title==2)
		{
			// Connecting: Downloaded is reset so the new connection reads the settings again, and
			// the PIN state is cleared.
			Downloaded=0;
			myVar.Error=0;
			myVar.A_PIN=getResources().getString(R.string.NO);
			myVar.PINState=0;
			mTitle.setTextColor(Color.YELLOW);
			mTitle.setText(getResources().getString(R.string.Try));
            
		}
		if(Title==3)
		{
			myVar.Error=0;
			mTitle.setTextColor(Color.RED);
			mTitle.setText(getResources().getString(R.string.Dis));
		}
	    //---------------------------
		if((Title==3)&&(LastTitle==2))
		{
            // State 3 straight after 2 means the attempt failed, so a notice is shown.
            AlertDialog.Builder builder = new AlertDialog.Builder(ShiftLight.this);  
            builder.setMessage(getResources().getString(R.string.msg_NoCon));  
            builder.setPositiveButton(getResources().getString(R.string.OK),  
                    new DialogInterface.OnClickListener() {  
                public void onClick(DialogInterface dialog, int which) {  
                }  
            }); 
            builder.setCancelable(true);
            AlertDialog alert = builder.create();
            alert.show();
            
            // The button exists only after show, so it is styled afterwards and checked for null.
            Button theButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
            if (theButton != null) 
            {
            	theButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background));
            	theButton.setTextColor(getResources().getColor(android.R.color.black));
            } 
            

		}
		//---------------------------
		LastTitle=Title;				
	}//------------------------------------
		}//++++++++++++++++++++++++++++++++
	};
	//----------------------------------------------------------------------------------------

	public void ReadES()
	{
		long sum=0;
		// Firmware "1.06" uses bytes 1 and 2 as RPM directly; other versions average the last
		// three readings in ES[0..2].
		if(myVar.A_FW.equalsIgnoreCase("1.06"))
		{
			myVar.RPM=((myVar.inbuff[1]&0xFF)<<8);
			myVar.RPM+=(myVar.inbuff[2]&0xFF);
		}
		else
		{
			// The index moves before the write, so the first reading lands in slot 1. The slots
			// start at 0, so early averages are low: readings 3000, 3300, 3600 give 1000, 2100,
			// then 3300.
			ESCnt++;
			if(ESCnt>=3){ESCnt=0;}
			ES[ESCnt]=((myVar.inbuff[1]&0xFF)<<8);
			ES[ESCnt]+=(myVar.inbuff[2]&0xFF);
			
			for(int i=0;i<3;i++){sum+=ES[i];}
			sum=sum/3;
			myVar.RPM=(int)sum;
		}
	}
	int[] ES =	{0,0,0,0,0,0,0,0,0,0};
	//---------------------------------------------------------------
	@Override
	public synchronized void onPause() {
		super.onPause();
	}
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onStart() 
	{
	super.onStart();	
//------------------------------------------------
		if(orient!=Configuration.ORIENTATION_PORTRAIT){return;}
		PinTry=0;	
		// While connected and with Opened not 1, the current state is kept as it is.
		if((myVar.GetTitle()==1)&&(myVar.Opened!=1)){return;}
		// The logo screen is shown when myVar.Logo is 0; finish sets it back to 0.
		if(myVar.Logo==0)
		{
			Intent intnt=new Intent(this,Logo.class);
			startActivity(intnt);
		}
		//------------------------------------------------
		frame.setVisibility(View.INVISIBLE);
		framemain.setVisibility(View.VISIBLE);
		// Files are read only when NewStart is 1, as set by SaveDatas.
		if(myVar.NewStart==1){LoadDatas();}
		ChkLang();
		//------------------------------------
		myVar.PrePPR=(myVar.mOut[48]==23)?true:false;
		myVar.Imps=myVar.mOut[52]&0xFF;
		myVar.Sync=myVar.mOut[53]&0xFF;
		myVar.Hiszterezis=myVar.mOut[50]&0xFF;myVar.Hiszterezis=myVar.Hiszterezis<<8;
		myVar.Hiszterezis+=myVar.mOut[51]&0xFF;
		ReFresh();
		//Init-----------------
		myVar.ESpeed=0;
		// ReFresh ends with SetPos(4), which empties the sliders, so the selected block is loaded
		// again here.
		SetPos(Rad);
		// The idle message is 'C' until a SetPos while connected prepares 'T'.
		S7[0]=(byte)('C');
		myVar.Error=0;
		myVar.RPM=0;
		// Timer and dialogs are created once per myVar.Timer cycle. finish clears them. The dialogs
		// are shown and hidden straight away, so they exist before the first tick uses them.
		if(myVar.Timer==0)
		{
			dialog1=ProgressDialog.show(this,"",getResources().getString(R.string.W_Data),true);dialog1.hide();
			dialog2=ProgressDialog.show(this,"",getResources().getString(R.string.R_Data),true);dialog2.hide();
			myTimer = new Timer();
			// Timer runs on its own thread; timerMethod hands each tick to the UI thread, where
			// views may be changed.
			myTimer.schedule(new TimerTask() {public void run() {timerMethod();}}, 0, 400);
			myVar.Timer=1;
		}
	}
	//----------------------------------------------------------------------------------------
	private void timerMethod(){this.runOnUiThread(timerTick);}

	@Override
	public synchronized void onResume() {super.onResume();}
	@Override
	public void onRestart() {
		super.onRestart();
	}
	//----------------------------------------------------------------------------------------
	public void endSession()
	{
		// Only when myVar.Title is 1: 'X' is sent with 100 ms pauses on each side, which block the
		// calling thread, the UI thread when called from a tick.
		if(myVar.Title==1)
		{
			try {Thread.sleep(100);} catch (InterruptedException e) {e.printStackTrace();}
			S7[0]=(byte)('X');
			myVar.SendMessage(S7);
			try {Thread.sleep(100);} catch (InterruptedException e) {e.printStackTrace();}
		}		
	}
	//----------------------------------------------------------------------------------------
	public void finish() 
	{
		// The timer is cancelled first so no tick sends after the 'X'; the dialogs made with it go.
		if(myVar.Timer==1){if(myTimer!=null){myVar.Timer=0;myTimer.cancel();dialog1.dismiss();dialog2.dismiss();}}
		endSession();
		// Bluetooth is switched off only when isBTOn is 0 and the app is not restarting; after a
		// normal close isBTOn becomes 1.
		if((myVar.isBTOn==0)&&(myVar.Exit==false))
		{
			if(BluetoothAdapter.getDefaultAdapter().isEnabled()==true)
				BluetoothAdapter.getDefaultAdapter().disable();
		}
		if(myVar.Exit==false){myVar.isBTOn=1;}
		myVar.Error=0;
		myVar.RPM=0;
		LastTitle=99;
		myVar.Upload=0;
		Title=10;
		// Settings are saved before the link stops; SaveDatas also sets NewStart so the next
		// onStart reloads them.
		SaveDatas();
		ChkLang();
		myVar.Stop();
		// Logo 0 makes the logo screen show at the next onStart.
		myVar.StartProgram=0;myVar.Logo=0;
		super.finish();
		// With Exit set, Exit is cleared and the app is launched again from its launch intent with
		// CLEAR_TOP.
		if(myVar.Exit==true)
		{
			myVar.Exit=false;
			Context context = getBaseContext();
			Intent mStartActivity = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mStartActivity);
		}
	}

	//------------------------------------------------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }
    //------------------------------------------------------------------
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		super.onPrepareOptionsMenu(menu);
		// Scan is shown but disabled while connected or connecting (Title 1 or 2) and while the
		// Bluetooth adapter is off; Send is enabled only when connected.
		MenuItem item= menu.findItem(R.id.Scan);
		//-----
		if((Title==1)||(Title==2))
		{
			item.setVisible(true);item.setEnabled(false);
		}
		else
		{
			item.setVisible(true);
			item.setEnabled(true);
		}
		//-----
		if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) 
		{
			item.setVisible(true);
			item.setEnabled(false);
		}
		//-----
		item= menu.findItem(R.id.Send);
		//-----
		item.setVisible(true);
		if(Title==1){item.setEnabled(true);}else{item.setEnabled(false);}
		//-----
		return true;
	}
	//------------------------------------------------------------------
	void Send()
	{
		// Queues an upload: the derived values go back into mOut, Hiszterezis as bytes 50 and 51,
		// then step 16 lets the tick send 'S' and read the result back through 'V', 'G' and 'L'.
		dialog1.show();
		myVar.mOut[53]=(byte)(myVar.Sync);
		myVar.mOut[52]=(byte)(myVar.Imps);	
		myVar.mOut[50]=(byte)((myVar.Hiszterezis>>8)&0xFF);
		myVar.mOut[51]=(byte)(myVar.Hiszterezis&0xFF);
		myVar.mOut[55]=0;	
		myVar.mOut[60]=35;							
		sd[0]=(byte)('S');
		myVar.Upload=16;
	}
    //------------------------------------------------------------------
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		myVar.Error=0;
		
        switch (item.getItemId()) {
        
        case R.id.Help:
			startActivity(new Intent(this,HelpInfo.class));return true;
        case R.id.File:
			startActivity(new Intent(this,Explorer.class));return true;
        case R.id.About:
			startActivity(new Intent(this,About.class));return true;
        case R.id.Setting:
			// Setting starts its screen and then falls to return false; Scan also returns false
			// when ScanDevice refuses.
			startActivity(new Intent(this,Settings.class));
			break;
        case R.id.Send: Send();return true;                                    	
        case R.id.Scan: if(ScanDevice()==true){return true;}
        }
        return false;
	}
    //------------------------------------------------------------------
    boolean ScanDevice()
    {
 		// Refused when Bluetooth is marked disabled or a link is up or being made; otherwise the
 		// device list opens with request code 1, which onActivityResult passes to myVar.connect.
 		if(myVar.DisabledBT==1){return false;}   
		if((myVar.GetTitle()==1)||(myVar.GetTitle()==2)){return false;}
		Intent serverIntent1 = new Intent(this,DeviceListActivity.class);
		startActivityForResult(serverIntent1, 1);
		return true;
    }
	public void ReFresh()
	{
		// Forces the title-change block to rerun on the next tick, or on this one when called from
		// a tick.
		LastTitle=99;
		if(Title==1){mTitle.setTextColor(Color.GREEN);mTitle.setText(getResources().getString(R.string.Con));}
		else		{mTitle.setTextColor(Color.RED);mTitle.setText(getResources().getString(R.string.Dis));}
		//------
		
		SetPos(4);
		Ertek[0].setText(Integer.toString(myVar.mOut[0],10));
		Ertek[1].setText(Integer.toString(myVar.mOut[1],10));
		Ertek[2].setText(Integer.toString(myVar.mOut[2],10));
		
		ford=myVar.mOut[3]<<8;
		ford+=myVar.mOut[4]&0xFF;
		
		Ertek[3].setText(Integer.toString(ford,10));
		
		Ertek[4].setText(Integer.toString(myVar.mOut[5],10));
		
		if(myVar.mOut[5]==0){Ertek[11].setText(getResources().getString(R.string.Tod));}
		else{Ertek[11].setText(getResources().getString(R.string.Nof));}
		
		Ertek[5].setText(Integer.toString(myVar.mOut[6],10));
		
		// Maxima set here: 68 gives ford up to 1000+250*68 = 18000.
		Seek[3].setMax(68);
		Seek[4].setMax(10);
		Seek[5].setMax(20);
		
		Seek[3].setProgress(myVar.mOut[7]);
		
		Seek[0].cancelLongPress();
		Seek[1].cancelLongPress();
		Seek[2].cancelLongPress();
		Seek[3].cancelLongPress();
		Seek[4].cancelLongPress();	
		Seek[5].cancelLongPress();
		
		((RadioButton) findViewById(R.id.Low)).setText(getResources().getString(R.string.Low));
		((RadioButton) findViewById(R.id.Med)).setText(getResources().getString(R.string.Med));
		((RadioButton) findViewById(R.id.High)).setText(getResources().getString(R.string.High));
		((TextView) findViewById(R.id.textView1)).setText(getResources().getString(R.string.Red));
		((TextView) findViewById(R.id.textView2)).setText(getResources().getString(R.string.Green));
		((TextView) findViewById(R.id.textView3)).setText(getResources().getString(R.string.Blue));
        ((TextView) findViewById(R.id.textView4)).setText(getResources().getString(R.string.Ford));
        ((TextView) findViewById(R.id.textView5)).setText(getResources().getString(R.string.Blink));

	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 connects to the chosen device; code 2 starts the chat setup once Bluetooth is on.
        switch (requestCode) {
        case 1:
            // When DeviceListActivity returns with a device to connect
            if (resultCode == Activity.RESULT_OK) {
                myVar.connect(data);
            }
            break;
        case 2:
            // When the request to enable Bluetooth returns
            if (resultCode == Activity.RESULT_OK) {
                // Bluetooth is now enabled, so set up a chat session
            	myVar.setupChat();
            } 
        }		
	}
	//-------------------------------------------------------------------
	private final View.OnClickListener radio_listener = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			// Disarms any pending menu countdown before switching blocks.
			openmenu=0;
			RadioButton rb = (RadioButton) v;
			if(rb.getId()==R.id.Low){SetPos(1);}
			if(rb.getId()==R.id.Med){SetPos(2);}
			if(rb.getId()==R.id.High){SetPos(3);}
		}	
	};
	//-----------------------------------------------
	@Override
	public boolean onLongClick(View v) 
	{
		// A long press on the ford text opens the PIN screen in mode 5; returning false leaves the
		// event unconsumed.
		myVar.PINMode=5;
		startActivity(pinIntent);
		return false;
	}
}
