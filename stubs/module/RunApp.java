package module;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The run example: Robolectric as the app's host, doing what a phone does at the start. It launches
 * the activity that the manifest's launcher intent names (location permission given and location
 * services on, as a user would have left them), brings up the splash that it starts and lets it run
 * out, then prints what the main screen shows. Not a test: started with -Dtest=RunApp.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
	@Test
	public void run() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
		final Activity main = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		final Activity splash = launch(shadowOf(main).getNextStartedActivity());
		// Robolectric's main looper runs queued work only when idled from here, unlike a phone's,
		// which runs by itself.
		while (!splash.isFinishing()) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		for (int tick = 0; tick < 20; tick++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		System.out.println("Status: " + text(main, "title_right_text"));
		for (final String bank : new String[] {"Low", "Med", "High"}) {
			final RadioButton radio = main.findViewById(id(main, bank));
			System.out.println((radio.isChecked() ? "(*) " : "( ) ") + radio.getText());
		}
		final String[][] rows = {{"textView1", "textView6"}, {"textView2", "textView7"}, {"textView3", "textView8"},
				{"textView4", "textView9"}, {"textView11", "textView10"}, {"textView5", "textView12"}};
		for (int i = 0; i < rows.length; i++) {
			final SeekBar slider = main.findViewById(id(main, "seekBar" + (i + 1)));
			System.out.println(text(main, rows[i][0]) + ": " + text(main, rows[i][1])
					+ "  [slider " + slider.getProgress() + "/" + slider.getMax() + "]");
		}
		main.finish();
	}

	private static Activity launch(final Intent intent) throws ClassNotFoundException {
		final ActivityController<? extends Activity> controller = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		// setup() drives the create-to-resume steps that a phone's system would run itself.
		return controller.setup().get();
	}

	private static int id(final Activity activity, final String name) {
		return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
	}

	private static String text(final Activity activity, final String name) {
		return ((TextView) activity.findViewById(id(activity, name))).getText().toString();
	}
}
