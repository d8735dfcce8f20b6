package com.LorroRio.Shift_Light_Pro;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import module.ShiftLightModule;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

/** Does the host's part for the tests: launches screens as a phone does and lets the app's timers run. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
	/**
	 * The app names a module's stored PIN file after this address without colons: 001122330566.
	 */
	static final String ADDRESS = "00:11:22:33:05:66";
	Application app;
	ShiftLight main;

	@Before
	public void host() {
		// Each test places its own modules.
		ShiftLightModule.clear();
		app = RuntimeEnvironment.getApplication();
		// The splash asks for location unless it is granted and turned on. The test of that prompt
		// denies it itself.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
	}

	@After
	public void leave() {
		if (main != null && !main.isFinishing()) main.finish();
	}

	MyVar myVar() {
		return (MyVar) app;
	}

	/** Starts the app from its launcher intent and runs the splash that it opens to its end. */
	ShiftLight start() {
		main = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		final Activity splash = next(main);
		// The splash finishes itself when its work is done. This waits up to 5 seconds of real
		// time.
		assertTrue(runUntil(splash::isFinishing, 5000));
		return main;
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> control(final Intent intent) {
		try {
			// The intent's component names the class, so one helper launches any screen the app
			// starts.
			final Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	<T extends Activity> T launch(final Intent intent) {
		return AppHost.<T>control(intent).get();
	}

	/** Launches the activity that the given one started last. */
	<T extends Activity> T next(final Activity from) {
		// Robolectric only records a started activity. Nothing of it runs until it is launched
		// here.
		return launch(shadowOf(from).getNextStartedActivity());
	}

	/** Launches the activity that the given one started last, and keeps its controller to stop or destroy it. */
	static <T extends Activity> ActivityController<T> nextControlled(final Activity from) {
		return control(shadowOf(from).getNextStartedActivity());
	}

	void run(final long millis) {
		runUntil(() -> false, millis);
	}

	/**
	 * Runs the main looper, then sleeps 10 ms of real time before the next round, so the app's
	 * Timer and Bluetooth threads can post their messages. Gives false if the time runs out before
	 * done holds.
	 */
	boolean runUntil(final BooleanSupplier done, final long millis) {
		final long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return true;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		return false;
	}

	/** Pairs a module under the given address with the phone, as the phone's Bluetooth settings do. */
	static void bond(final String address, final String name) {
		final BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(device).setName(name);
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		// Replaces the adapter's whole bonded set with this one device.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
	}

	/** Menu Scan: the device list opens and lists the bonded modules. */
	DeviceListActivity scan() {
		shadowOf(main).clickMenuItem(R.id.Scan);
		return next(main);
	}

	static void click(final ListView list, final int position) {
		// The row's position doubles as its id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Picks the first row of the device list and hands the result to the main screen. */
	void pick(final DeviceListActivity list) {
		click(list.findViewById(R.id.paired_devices), 0);
		// The main screen's onActivityResult gets the list's result, as after
		// startActivityForResult.
		shadowOf(main).receiveResult(new Intent(main, DeviceListActivity.class),
				shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
	}

	/** Connects the started app to the module placed at ADDRESS and waits until the download has ended. */
	void connect() {
		bond(ADDRESS, "Shift Light pro");
		pick(scan());
		// Downloaded 1 with Upload 0 is taken as the end of the first exchange. Waits up to 15
		// seconds.
		assertTrue(runUntil(() -> main.Downloaded == 1 && myVar().Upload == 0, 15000));
	}

	/** A user's drag of the slider's thumb from where it is to the given position. */
	static void drag(final SeekBar bar, final int to) {
		final float from = x(bar, bar.getProgress());
		bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 1, 0));
		bar.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x(bar, to), 1, 0));
		bar.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x(bar, to), 1, 0));
	}

	private static float x(final SeekBar bar, final int progress) {
		final int width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
		// With a 100 px track, no padding and max 20, progress 5 lies at x = 100 * 5 / 20 = 25.
		return bar.getPaddingLeft() + width * progress / (float) bar.getMax();
	}

	/** Types into the field and presses the keyboard's Done. */
	static void type(final Activity activity, final int id, final String text) {
		final EditText field = activity.findViewById(id);
		field.setText(text);
		// The field's editor listener acts on Done, as when a keyboard sends it.
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
	}

	/** A cancelled timer refuses new tasks. */
	static void assertCancelled(final Timer timer) {
		// Timer.schedule throws IllegalStateException once the timer is cancelled. That is the
		// only outside sign of a cancel.
		assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {public void run() {}}, 0));
	}

	static String text(final Activity activity, final int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
