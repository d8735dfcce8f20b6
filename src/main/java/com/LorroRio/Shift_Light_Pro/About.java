package com.LorroRio.Shift_Light_Pro;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

/**
 * Shows what the app knows of the connected module: its address, firmware, date and whether a PIN
 * protects it.
 */
public class About extends Activity {

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
		final Resources r = getResources();
		// The values come from the application object, which the connection fills in. This screen
		// reads them once, at creation, and does not refresh while it stays open.
		final MyVar myVar = (MyVar) getApplicationContext();
		((TextView) findViewById(R.id.A_SN)).setText(r.getString(R.string.A_SN) + myVar.A_SN);
		((TextView) findViewById(R.id.A_FW)).setText(r.getString(R.string.A_FW) + myVar.A_FW);
		((TextView) findViewById(R.id.A_DN)).setText(r.getString(R.string.A_DN) + myVar.A_DN);
		((TextView) findViewById(R.id.A_PIN)).setText(r.getString(R.string.A_PIN) + myVar.A_PIN);
	}
}
