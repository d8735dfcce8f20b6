/*
 * Tests the main screen with no module: the values it starts with, how a saved settings file
 * changes them, the splash's location checks, the banks and their sliders, the typed shift RPM,
 * the language choice and the help link. The screen shows one bank at a time. Low and High keep
 * their values 20 bytes apart in MyVar's mOut, and the asserts read both the labels and those
 * bytes.
 */
package com.LorroRio.Shift_Light_Pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class MainScreenTest extends AppHost {

	@Test
	public void startShowsTheDefaultsThenTheSavedSettings() throws IOException {
		start();
		assertTrue(((RadioButton) main.findViewById(R.id.Low)).isChecked());
		assertEquals(main.getString(R.string.Dis), text(main, R.id.title_right_text));
		assertEquals("25", text(main, R.id.textView7));
		assertEquals("4000", text(main, R.id.textView9));
		// Slider progress maps to RPM as 1000 plus 250 per step, so progress 12 is the 4000 shown
		// above.
		assertEquals(12, ((SeekBar) main.findViewById(R.id.seekBar4)).getProgress());
		assertEquals(main.getString(R.string.Tod), text(main, R.id.textView11));
		assertEquals("2", text(main, R.id.textView12));
		main.finish();

		// A 68-byte file is written where the app reads its settings at start; the (byte) cast is
		// needed because 136 does not fit a signed byte.
		final byte[] saved = new byte[68];
		saved[0] = 4;
		saved[3] = 19;
		saved[4] = (byte) 136;
		saved[5] = 3;
		saved[7] = 8;
		try (FileOutputStream out = app.openFileOutput("Settings.data", 0)) {
			out.write(saved);
		}
		start();
		// Byte 0 is shown times five, so 4 gives 20, and bytes 3 and 4 form the RPM with the high
		// byte first: 19 * 256 + 136 = 5000.
		assertEquals("20", text(main, R.id.textView6));
		assertEquals("5000", text(main, R.id.textView9));
		assertEquals("3", text(main, R.id.textView10));
		assertEquals(main.getString(R.string.Nof), text(main, R.id.textView11));
	}

	@Test
	public void splashAsksForLocationAndGoesOnWithoutIt() {
		shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
		main = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		final Logo splash = next(main);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(prompt).getMessage().toString().contains("Location permission"));
		run(300);
		// While the permission prompt is up, the splash countdown has not begun.
		assertEquals(-1, splash.Second);
		prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(runUntil(splash::isFinishing, 5000));
		// Declining location still lets the splash finish, with Bluetooth turned on and the chat
		// service created.
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
		assertTrue(myVar().mChatService != null);
		main.finish();

		final LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Second launch: coarse location is granted but location is turned off, so the prompt asks
		// to turn it on instead.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		shadowOf(location).setLocationEnabled(false);
		main = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		final ActivityController<Logo> second = nextControlled(main);
		prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(prompt).getMessage().toString().contains("Location is turned On"));
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		run(50);
		assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS,
				shadowOf(second.get()).getNextStartedActivity().getAction());
		// the user turns location on in the phone's settings and comes back
		second.pause();
		shadowOf(location).setLocationEnabled(true);
		second.resume();
		assertTrue(runUntil(second.get()::isFinishing, 5000));
	}

	@Test
	public void banksShowTheirValuesAndTheSlidersWriteTheirBankOnly() {
		start();
		main.findViewById(R.id.Med).performClick();
		assertEquals("5000", text(main, R.id.textView9));
		main.findViewById(R.id.High).performClick();
		assertTrue(((RadioButton) main.findViewById(R.id.High)).isChecked());
		assertEquals("6000", text(main, R.id.textView9));
		assertEquals("75", text(main, R.id.textView6));
		assertEquals("20", text(main, R.id.textView12));

		final SeekBar red = main.findViewById(R.id.seekBar1);
		drag(red, 17);
		assertEquals(17, myVar().mOut[20]);
		assertEquals(0, myVar().mOut[0]);
		// Offset 20 holds for High what offset 0 holds for Low, and the label shows 17 * 5 = 85.
		assertEquals("85", text(main, R.id.textView6));
		// a jump larger than the step of 3 snaps back
		drag(red, 5);
		assertEquals(17, red.getProgress());
		assertEquals(17, myVar().mOut[20]);

		final SeekBar rpm = main.findViewById(R.id.seekBar4);
		drag(rpm, 20);
		assertEquals("6000", text(main, R.id.textView9));
		drag(rpm, 18);
		assertEquals("5500", text(main, R.id.textView9));
		// The low byte is masked with 0xFF because Java bytes are signed; 5500 is 21 * 256 + 124,
		// and in 5000 the low byte 136 would read as -120 without the mask.
		assertEquals(5500, (myVar().mOut[23] << 8) + (myVar().mOut[24] & 0xFF));
		// Progress 18 is stored beside the RPM, at the High bank's offset 27.
		assertEquals(18, myVar().mOut[27]);
	}

	@Test
	public void exactShiftRpmTakesOnly1000To18000() {
		start();
		main.findViewById(R.id.textView9).performLongClick();
		final PINCode entry = next(main);
		// The same number entry screen serves as the RPM prompt, set by mode 5 and labelled ERPM.
		assertEquals(5, myVar().PINMode);
		assertEquals(main.getString(R.string.ERPM), text(entry, R.id.textView1));
		type(entry, R.id.editText1, "900");
		// Entries outside 1000 to 18000 are cleared and the screen stays open, leaving the main
		// screen's value unchanged.
		assertEquals("", text(entry, R.id.editText1));
		type(entry, R.id.editText1, "18001");
		assertEquals("", text(entry, R.id.editText1));
		run(500);
		assertEquals("4000", text(main, R.id.textView9));

		type(entry, R.id.editText1, "5000");
		assertTrue(entry.isFinishing());
		assertTrue(runUntil(() -> text(main, R.id.textView9).equals("5000"), 2000));
		// 5000 maps back to progress (5000 - 1000) / 250 = 16, which is written at the Low bank's
		// offset 7 next to the RPM bytes 3 and 4.
		assertEquals(16, ((SeekBar) main.findViewById(R.id.seekBar4)).getProgress());
		assertEquals(5000, (myVar().mOut[3] << 8) + (myVar().mOut[4] & 0xFF));
		assertEquals(16, myVar().mOut[7]);
	}

	@Test
	public void chosenLanguageRestartsTheAppAndStays() {
		start();
		shadowOf(main).clickMenuItem(R.id.Setting);
		final Settings settings = next(main);
		// A touch down alone opens the language list; item 0 finishes the main screen and starts
		// it again with the new texts.
		settings.findViewById(R.id.button8).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(runUntil(main::isFinishing, 2000));
		final ShiftLight restarted = next(main);
		assertEquals("Rot", text(restarted, R.id.textView1));
		restarted.finish();

		// a new process starts in the phone's language and reads the choice from Language.data
		Locale.setDefault(Locale.ENGLISH);
		RuntimeEnvironment.setQualifiers("en");
		start();
		assertEquals("Rot", text(main, R.id.textView1));
		assertEquals("Drehzahl", text(main, R.id.textView4));
	}

	@Test
	public void helpLinksTheManualForTheRegion() {
		start();
		shadowOf(main).clickMenuItem(R.id.Help);
		final HelpInfo help = next(main);
		final CharSequence shown = ((TextView) help.findViewById(R.id.link)).getText();
		final URLSpan[] links = ((Spanned) shown).getSpans(0, shown.length(), URLSpan.class);
		// The link text carries a URLSpan, and under the English qualifiers of these tests it
		// points at the English manual.
		assertEquals("http://www.product-docs.example/docs/en.pdf", links[0].getURL());
	}
}
