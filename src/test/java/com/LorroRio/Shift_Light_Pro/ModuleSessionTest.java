/*
 * Runs whole sessions against a simulated module placed at the shared test address: connecting and
 * downloading, failing to connect, sending settings, showing a bank on the lights, PIN entry and
 * change, the settings screen's buttons, the About screen, leaving, and a dropped link. Each test
 * shapes the module's fields before start, connects through the scan list, then polls with
 * runUntil. The Bluetooth threads report through a handler, so their results show up only as the
 * main looper is run.
 */
package com.LorroRio.Shift_Light_Pro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Timer;

import module.ShiftLightModule;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ModuleSessionTest extends AppHost {

	@Test
	public void pickedModuleConnectsDownloadsAndShowsItsRpm() {
		final ShiftLightModule module = ShiftLightModule.place(ADDRESS);
		module.settings[0] = 7;
		module.settings[3] = 23;
		module.settings[4] = 112;
		module.settings[7] = 12;
		module.firmware = "1.05";
		start();
		connect();
		assertEquals(main.getString(R.string.Con), text(main, R.id.title_right_text));
		// Module byte 0 of 7 shows as 7 * 5 = 35, and bytes 3 and 4 give 23 * 256 + 112 = 6000.
		assertEquals("35", text(main, R.id.textView6));
		assertEquals("6000", text(main, R.id.textView9));
		assertEquals("1.05", myVar().A_FW);
		// a module whose date was never set gets today's with 'K'
		final Calendar today = Calendar.getInstance();
		// The year is kept as its offset past 2000, and because Calendar.MONTH counts from 0 the
		// stored month is one more.
		assertEquals(today.get(Calendar.YEAR) - 2000, module.date[3]);
		assertEquals(today.get(Calendar.MONTH) + 1, module.date[4]);
		assertEquals(today.get(Calendar.DAY_OF_MONTH), module.date[5]);

		// firmware other than 1.06 shows the mean of the last three readings
		module.rpm = 3000;
		assertTrue(runUntil(() -> myVar().RPM != 0, 3000));
		// With the two older readings still 0, the first mean is (0 + 0 + 3000) / 3 = 1000; the
		// settings screen's readout later reaches the full 3000.
		assertEquals(1000, myVar().RPM);
		shadowOf(main).clickMenuItem(R.id.Setting);
		final Settings settings = next(main);
		assertTrue(runUntil(() -> text(settings, R.id.textView5).equals("3000"), 5000));
		settings.finish();
	}

	@Test
	public void addressWithoutModuleEndsInNoConnection() {
		start();
		bond(ADDRESS, "Shift Light pro");
		// No module is placed, so the RFCOMM connect fails; BluetoothChatService then toasts and
		// goes idle, and the main screen shows the no-connection message.
		pick(scan());
		assertTrue(runUntil(() -> main.getString(R.string.msg_NoCon).equals(
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()), 5000));
		assertEquals(main.getString(R.string.Dis), text(main, R.id.title_right_text));
	}

	@Test
	public void sendPutsTheEditedSettingsIntoTheModule() {
		final ShiftLightModule module = ShiftLightModule.place(ADDRESS);
		start();
		connect();
		drag(main.findViewById(R.id.seekBar2), 3);
		// The slider writes into the local buffer at once, and the module gets the value only
		// after Send.
		assertEquals(3, myVar().mOut[1]);
		shadowOf(main).clickMenuItem(R.id.Send);
		assertTrue(runUntil(() -> module.settings[1] == 3, 10000));
		assertEquals(35, module.settings[60]);
	}

	@Test
	public void choosingABankShowsItOnTheLights() {
		final ShiftLightModule module = ShiftLightModule.place(ADDRESS);
		module.settings[10] = 1;
		module.settings[11] = 2;
		module.settings[12] = 3;
		module.settings[15] = 4;
		module.settings[16] = 5;
		start();
		connect();
		main.findViewById(R.id.Med).performClick();
		assertTrue(runUntil(() -> module.lights[0] == 3, 2000));
		// After Med is chosen, the lights hold module bytes 12, 11, 10, 15 and 16, in that order.
		assertArrayEquals(new byte[] {3, 2, 1, 4, 5}, module.lights);
	}

	@Test
	public void lockedModuleOpensWithTheStoredPin() throws IOException {
		final ShiftLightModule module = ShiftLightModule.place(ADDRESS);
		module.pin = "1234";
		module.firmware = "1.07";
		// The stored PIN lives in a private file named after the module's address without colons.
		try (FileOutputStream out = app.openFileOutput("001122330566", 0)) {
			out.write("1234".getBytes());
		}
		start();
		connect();
		assertEquals("1.07", myVar().A_FW);
		assertEquals(main.getString(R.string.YES), myVar().A_PIN);
	}

	@Test
	public void lockedModuleWithoutAStoredPinAsksTheUser() throws IOException {
		final ShiftLightModule module = ShiftLightModule.place(ADDRESS);
		module.pin = "4321";
		module.firmware = "1.07";
		start();
		bond(ADDRESS, "Shift Light pro");
		pick(scan());
		assertTrue(runUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 10000));
		final PINCode entry = next(main);
		// With no stored PIN, mode 3 asks the user, and the PIN that is accepted is saved to that
		// address file for the next connection.
		assertEquals(3, myVar().PINMode);
		assertEquals(main.getString(R.string.S_PIN3), text(entry, R.id.textView1));
		type(entry, R.id.editText1, "4321");
		assertTrue(runUntil(() -> "1.07".equals(myVar().A_FW), 10000));
		final byte[] stored = new byte[4];
		try (FileInputStream in = app.openFileInput("001122330566")) {
			in.read(stored);
		}
		assertEquals("4321", new String(stored));
	}

	@Test
	public void wrongStoredPinIsTriedThreeTimesThenTheUserIsAsked() throws IOException {
		final ShiftLightModule module = ShiftLightModule.place(ADDRESS);
		module.pin = "4321";
		try (FileOutputStream out = app.openFileOutput("001122330566", 0)) {
			out.write("1111".getBytes());
		}
		start();
		bond(ADDRESS, "Shift Light pro");
		pick(scan());
		assertTrue(runUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 15000));
		assertEquals(PINCode.class.getName(), shadowOf(main).peekNextStartedActivity().getComponent().getClassName());
		assertEquals(3, main.PinTry);
	}

	@Test
	public void settingsPinBoxSetsAndRemovesTheModulesPin() {
		final ShiftLightModule module = ShiftLightModule.place(ADDRESS);
		start();
		connect();
		shadowOf(main).clickMenuItem(R.id.Setting);
		final Settings settings = next(main);
		// Title reaching 1 is taken as the screen being ready, as in the other settings tests.
		assertTrue(runUntil(() -> settings.Title == 1, 2000));
		settings.findViewById(R.id.checkBox1).performClick();
		PINCode entry = next(settings);
		assertEquals(1, myVar().PINMode);
		// Setting a PIN asks for it twice: the label turns to S_PIN2 after the first entry, and
		// the matching second entry sends it to the module.
		type(entry, R.id.editText1, "2468");
		assertEquals(main.getString(R.string.S_PIN2), text(entry, R.id.textView1));
		type(entry, R.id.editText1, "2468");
		assertTrue(entry.isFinishing());
		assertTrue(runUntil(() -> "2468".equals(module.pin), 5000));

		// The second click waits until BckPIN and Upload are back at 0, so the removal does not
		// overlap the PIN just sent.
		assertTrue(runUntil(() -> myVar().BckPIN == 0 && myVar().Upload == 0, 10000));
		settings.findViewById(R.id.checkBox1).performClick();
		entry = next(settings);
		assertEquals(2, myVar().PINMode);
		// Removing needs the current PIN; a wrong one brings up the S_PIN4 dialog while the entry
		// stays open for another try.
		type(entry, R.id.editText1, "1357");
		assertEquals(main.getString(R.string.S_PIN4), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		type(entry, R.id.editText1, "2468");
		assertTrue(runUntil(() -> module.pin == null, 5000));
		assertEquals(main.getString(R.string.NO), myVar().A_PIN);
		settings.finish();
	}

	@Test
	public void settingsButtonsStepWithinLimitsAndUpload() {
		final ShiftLightModule module = ShiftLightModule.place(ADDRESS);
		module.settings[52] = 1;
		module.settings[53] = 100;
		start();
		connect();
		shadowOf(main).clickMenuItem(R.id.Setting);
		final Settings settings = next(main);
		assertTrue(runUntil(() -> settings.Title == 1, 2000));
		// A press of button2 at the value 1 leaves it at 1, while button1 raises it, and the
		// change reaches module byte 52.
		press(settings, R.id.button2, 0);
		assertEquals("1", text(settings, R.id.textView4));
		press(settings, R.id.button1, 0);
		assertTrue(runUntil(() -> module.settings[52] == 2, 5000));
		// held, the sync button repeats until its lower limit
		press(settings, R.id.button4, 4500);
		// The 4.5 s hold is long enough for the repeats to run from 100 down to 90.
		assertEquals("90 %", text(settings, R.id.textView7));
		assertTrue(runUntil(() -> module.settings[53] == 90, 5000));

		assertTrue(runUntil(() -> myVar().Upload == 0, 5000));
		settings.findViewById(R.id.checkBox2).performClick();
		// The check box is clicked only once Upload is 0, and its change reaches module byte 56.
		assertTrue(runUntil(() -> module.settings[56] == 1 && myVar().Upload == 0, 10000));

		// A touch down opens the reset prompt; confirming restores 100 %, 1, 200 and the checked
		// box, and uploads the same defaults to bytes 53, 52, 51 and 56.
		settings.findViewById(R.id.button7).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		final AlertDialog reset = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.ResetConf), shadowOf(reset).getMessage().toString());
		reset.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		run(50);
		assertEquals("100 %", text(settings, R.id.textView7));
		assertEquals("1", text(settings, R.id.textView4));
		assertEquals("200", text(settings, R.id.textView2));
		assertTrue(((CheckBox) settings.findViewById(R.id.checkBox2)).isChecked());
		assertTrue(runUntil(() -> module.settings[53] == 100 && module.settings[52] == 1
				&& module.settings[51] == 2 && module.settings[56] == 1, 10000));
		settings.finish();
	}

	/** Holds the button down for the given time, as a finger does, then lets go. */
	private void press(final Settings settings, final int id, final long millis) {
		final View button = settings.findViewById(id);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// With 0 ms the loop in runUntil does not turn at all, so DOWN and UP follow each other
		// with no looper work between them.
		run(millis);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	@Test
	public void aboutShowsTheConnectedModule() {
		final ShiftLightModule module = ShiftLightModule.place(ADDRESS);
		module.firmware = "1.06";
		module.date[0] = 21;
		module.date[1] = 5;
		module.date[2] = 14;
		module.date[3] = 24;
		module.date[4] = 3;
		module.date[5] = 9;
		start();
		connect();
		shadowOf(main).clickMenuItem(R.id.About);
		final About about = next(main);
		// The address is shown with dashes and each date byte as two digits, so 5 becomes 05.
		assertEquals(main.getString(R.string.A_SN) + "00-11-22-33-05-66", text(about, R.id.A_SN));
		assertEquals(main.getString(R.string.A_FW) + "1.06", text(about, R.id.A_FW));
		assertEquals(main.getString(R.string.A_DN) + "21-05-14-24-03-09", text(about, R.id.A_DN));
		assertEquals(main.getString(R.string.A_PIN) + main.getString(R.string.NO), text(about, R.id.A_PIN));
	}

	@Test
	public void leavingSendsXAndSavesTheSettings() throws IOException {
		final ShiftLightModule module = ShiftLightModule.place(ADDRESS);
		module.settings[0] = 9;
		start();
		connect();
		main.finish();
		// Finishing the main screen puts the module to sleep and saves 68 settings bytes, whose
		// first byte is the 9 the module held.
		assertTrue(module.asleep);
		final byte[] saved = new byte[68];
		try (FileInputStream in = app.openFileInput("Settings.data")) {
			assertEquals(68, in.read(saved));
		}
		assertEquals(9, saved[0]);
		try (FileInputStream in = app.openFileInput("Language.data")) {
			assertEquals(120, in.read());
		}
	}

	@Test
	public void settingsScreenShowsTheLinkAndClosesWhenItDrops() throws IOException {
		final ShiftLightModule module = ShiftLightModule.place(ADDRESS);
		start();
		shadowOf(main).clickMenuItem(R.id.Setting);
		final ActivityController<Settings> offline = nextControlled(main);
		// the user leaves the screen and comes back: the ticks of the first start end
		final Timer first = offline.get().myTimer;
		// Stop and restart run the screen's start again, and the timer made by the first start has
		// to be cancelled rather than left ticking beside the new one.
		offline.stop().restart();
		assertCancelled(first);
		run(300);
		// Without a link the readout shows NoCon; connected but without readings it shows NoRec.
		assertEquals(main.getString(R.string.NoCon), text(offline.get(), R.id.textView5));
		offline.get().finish();

		connect();
		shadowOf(main).clickMenuItem(R.id.Setting);
		final Settings settings = next(main);
		assertTrue(runUntil(() -> settings.Title == 1, 2000));
		assertEquals(main.getString(R.string.NoRec), text(settings, R.id.textView5));
		// After switchOff the read in ConnectedThread fails, so BluetoothChatService toasts the
		// loss and goes idle, the settings screen closes, and the title returns to Dis.
		module.switchOff();
		assertTrue(runUntil(settings::isFinishing, 3000));
		assertEquals("The connection to the module was lost", ShadowToast.getTextOfLatestToast());
		assertTrue(runUntil(() -> text(main, R.id.title_right_text).equals(main.getString(R.string.Dis)), 2000));
	}
}
