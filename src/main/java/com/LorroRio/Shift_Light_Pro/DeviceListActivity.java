/*
 * Lists Bluetooth devices for the user to pick one, and returns the chosen address to the calling
 * activity. onCreate fills the paired list with bonded devices whose names match one of three
 * accepted names, registers mReceiver and starts discovery at once. mReceiver moves paired entries
 * seen in range to the top, adds unpaired ones to the second list and shows a pairing message, and
 * when discovery ends tags unseen paired entries with " (x)" and enables long-click removal. A
 * click passes the last 17 characters of the row, the dash-separated address, to Click, which
 * stores it in the shared MyVar, sets RESULT_OK and finishes.
 */
package com.LorroRio.Shift_Light_Pro;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceListActivity extends Activity {
	public static String EXTRA_DEVICE_ADDRESS = "device_address";
	public MyVar myVar = null;
	public int height = 0;
	public AlertDialog dialog;
	public boolean LongClick, EnableDelete;
	/**
	 * Countdown in timer ticks; the pairing dialog dialog1 is hidden on the first tick that finds
	 * it at 0.
	 */
	public int StartDialog = 0;
	public Timer myTimer2 = null;
	/**
	 * Reused for each pairing message; any previous one is dismissed before a new one is shown.
	 */
	AlertDialog dialog1 = null;
	AlertDialog.Builder builder;
	public AlertDialog.Builder dlgAlert;
	/**
	 * Address of the row chosen by long-click, in the dash-separated form shown in the list, kept
	 * until the YES button of the removal dialog uses it.
	 */
	String removeAddress;

	/**
	 * Posted to the UI thread once a second. With StartDialog set to 7, ticks bring it from 7 down
	 * to 0 and the eighth tick hides dialog1, so the message stays about seven to eight seconds,
	 * depending on where in the tick period it was shown.
	 */
	private final Runnable timerTick = new Runnable() {
		@Override
		public void run() {
			if (dialog1 != null && StartDialog == 0) {
				if (dialog1.isShowing())
					dialog1.hide();
			}
			if (StartDialog != 0)
				StartDialog = StartDialog - 1;
		}
	};
	/**
	 * Styles the buttons and centres the message of a dialog that is already shown, since
	 * getButton returns null before show(); each view is null-checked because a dialog may lack
	 * it.
	 */
	void changebutton(final AlertDialog dialog) {
		final Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		if (positiveButton != null) {

			positiveButton.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.button_background));

			positiveButton.setTextColor(getResources().getColor(
					android.R.color.black));

		}
		final Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		if (negativeButton != null) {
			negativeButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_background));

			negativeButton.setTextColor(getResources().getColor(
					android.R.color.black));

		}
		final Button neutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
		if (neutralButton != null) {

			neutralButton.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.button_background));

			neutralButton.setTextColor(getResources().getColor(
					android.R.color.black));

		}

		final TextView message = dialog
				.findViewById(android.R.id.message);
		if (message != null)
			message.setGravity(Gravity.CENTER);

	}

	private BluetoothAdapter mBtAdapter;
	private ArrayAdapter<String> mPairedDevicesArrayAdapter;
	private ArrayAdapter<String> mNewDevicesArrayAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView(R.layout.device_list);

		// Default result, so leaving with Back returns RESULT_CANCELED; only Click replaces it
		// with RESULT_OK.
		setResult(Activity.RESULT_CANCELED);

		setTitle(getResources().getString(R.string.SelectModule));

		Button scanButton = findViewById(R.id.button_scan);

		myVar = ((MyVar) getApplicationContext());

		// onCreate itself starts a scan and hides this button at its end, so this handler only
		// matters if the button is shown again.
		scanButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doDiscovery();
				v.setVisibility(View.GONE);
			}
		});

		height = getWindowManager().getDefaultDisplay().getHeight();
		builder = new AlertDialog.Builder(this);

		mPairedDevicesArrayAdapter = new ArrayAdapter<String>(this,
				R.layout.device_name);
		mNewDevicesArrayAdapter = new ArrayAdapter<String>(this,
				R.layout.device_name);

		ListView pairedListView = findViewById(R.id.paired_devices);
		pairedListView.setAdapter(mPairedDevicesArrayAdapter);
		pairedListView.setOnItemClickListener(mDeviceClickListener);
		// Only the paired list gets the long-click handler, so removal is offered just for paired
		// rows.
		pairedListView.setOnItemLongClickListener(mDeviceLongClickListener);

		ListView newDevicesListView = findViewById(R.id.new_devices);
		newDevicesListView.setAdapter(mNewDevicesArrayAdapter);
		newDevicesListView.setOnItemClickListener(mDeviceClickListener);

		// Register for broadcasts when a device is discovered
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		// One receiver handles both actions; onDestroy unregisters it once.
		this.registerReceiver(mReceiver, filter);

		// Register for broadcasts when discovery has finished
		filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		this.registerReceiver(mReceiver, filter);

		// Get the local Bluetooth adapter
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();

		// Get a set of currently paired devices
		Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();

		// If there are paired devices, add each one to the ArrayAdapter
		if (pairedDevices.size() > 0) {
			findViewById(R.id.title_paired_devices).setVisibility(View.VISIBLE);
			for (BluetoothDevice device : pairedDevices) {
				if (device.getName().length() > 5)
					if (device.getName().equals("LorroRio Shift Light")
							|| device.getName().equals(
									"LorroRio Shift Light pro")
							|| device.getName().equals("Shift Light pro")) {
						String address = device.getAddress();
						// Colons become dashes for display, e.g. "00:11:22:33:44:55" becomes
						// "00-11-22-33-44-55"; this 17-character form is what the item handlers
						// cut from the end of each row.
						address = address.replace(':', '-');
						mPairedDevicesArrayAdapter.add(device.getName() + "\n"
								+ address);
					}
			}
		} else {
			// The placeholder row is matched by its text in both item listeners, so clicking it
			// does nothing.
			String noDevices = getResources().getText(R.string.NonePaired)
					.toString();
			mPairedDevicesArrayAdapter.add(noDevices);
		}

		LongClick = false;
		EnableDelete = false;
		dlgAlert = new AlertDialog.Builder(this);

		dlgAlert.setMessage(getResources().getString(R.string.msg_Remove));

		dlgAlert.setNegativeButton(getResources().getString(R.string.YES),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// address keeps the dashed form so the list row can be matched, while
						// removeAddress is turned into the colon form that getRemoteDevice
						// expects.
						String address = removeAddress;
						removeAddress = removeAddress.replace('-', ':');
						BluetoothDevice device = mBtAdapter
								.getRemoteDevice(removeAddress);
						boolean stillBonded = true;
						try {
							// removeBond is reached by reflection. stillBonded turns false only
							// if the invoke returns without throwing.
							Method m = device.getClass().getMethod(
									"removeBond", (Class[]) null);
							m.invoke(device, (Object[]) null);
							stillBonded = false;
						} catch (Exception e) {

						}
						// Removes the row only in its tagged form "name (x)\naddress", the only
						// form the long-click handler accepts.
						if (!stillBonded)
							mPairedDevicesArrayAdapter
									.remove(device.getName() + " (x)\n"
											+ address);
						// Clearing LongClick lets item clicks work again; the NO button does the
						// same.
						LongClick = false;
					}
				});

		dlgAlert.setPositiveButton(getResources().getString(R.string.NO),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						LongClick = false;

					}
				});

		// Not cancelable, so the dialog closes only through YES or NO, each of which clears
		// LongClick.
		dlgAlert.setCancelable(false);

		if (myTimer2 == null) {
			myTimer2 = new Timer();
			// First run at once, then every 1000 ms; the task runs on the Timer's own thread, so
			// timerMethod posts timerTick to the UI thread.
			myTimer2.schedule(new TimerTask() {
				@Override
				public void run() {
					timerMethod();
				}

			}, 0, 1 * 1000);
		}

		doDiscovery();
		scanButton.setVisibility(View.GONE);
	}

	private void timerMethod() {
		this.runOnUiThread(timerTick);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the tick timer, which would otherwise keep posting timerTick after the activity is
		// gone.
		myTimer2.cancel();
		if (mBtAdapter != null) {
			mBtAdapter.cancelDiscovery();
		}
		this.unregisterReceiver(mReceiver);
	}

	private void doDiscovery() {
		setProgressBarIndeterminateVisibility(true);
		setTitle(R.string.Scanning);
		findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);

		// A scan in progress is cancelled first, so startDiscovery begins a fresh one.
		if (mBtAdapter.isDiscovering()) {
			mBtAdapter.cancelDiscovery();
		}
		mBtAdapter.startDiscovery();
	}

	private final AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> av, View v, int position, long id) {

			// Set while the removal dialog is open, so the press that opened it does not also
			// select the device.
			if (LongClick)
				return;

			String info = ((TextView) v).getText().toString();

			String noDevices = getResources().getText(R.string.NonePaired)
					.toString();

			if (info.equals(noDevices))
				return;

			noDevices = getResources().getText(R.string.NoneFound).toString();

			if (info.equals(noDevices))
				return;

			// Takes the address from the end of the row, e.g. "Shift Light pro\n00-11-22-33-44-55"
			// gives "00-11-22-33-44-55"; every selectable row must end in a 17-character address.
			String address = info.substring(info.length() - 17);
			Click(address);
		}
	};

	private final AdapterView.OnItemLongClickListener mDeviceLongClickListener = new AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> av, View v, int position,
				long id) {
			// Removal is possible only after discovery has finished, because only then are rows
			// tagged with "(x)".
			if (!EnableDelete)
				return false;
			String info = ((TextView) v).getText().toString();
			String noDevices = getResources().getText(R.string.NonePaired)
					.toString();
			if (info.equals(noDevices))
				return false;
			noDevices = getResources().getText(R.string.NoneFound).toString();
			if (info.equals(noDevices))
				return false;

			// Rows without "(x)", including those tagged InRange, were seen during the scan and
			// cannot be removed.
			String temp = info.replace("(x)", "");
			if (temp.equals(info))
				return false;

			removeAddress = info.substring(info.length() - 17);

			dialog = dlgAlert.create();
			dialog.show();
			changebutton(dialog);

			LongClick = true;

			// Returning false leaves the press unconsumed; LongClick, set just before, makes the
			// click listener ignore it.
			return false;
		}
	};

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				String address = device.getAddress();
				String name = device.getName();
				if (address == null || name == null || address.isEmpty()
						|| name.isEmpty())
					return;
				// Rejects short addresses; the full form has 17 characters.
				if (address.length() >= 16) {
					address = device.getAddress();
					address = address.replace(':', '-');
					// A listed bonded device found in range is moved to the top and tagged with InRange.
					// The found check stops duplicates if it is reported again.
					if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
						boolean found = false;
						for (int i = 0; i < mPairedDevicesArrayAdapter
								.getCount(); i++) {
							String info = mPairedDevicesArrayAdapter
									.getItem(i);
							if (info.equals(name
									+ " "
									+ getResources().getText(R.string.InRange)
									+ "\n" + address))
								found = true;
						}
						if (!found && mPairedDevicesArrayAdapter.getPosition(name + "\n" + address) >= 0) {
							mPairedDevicesArrayAdapter.remove(name + "\n"
									+ address);
							mPairedDevicesArrayAdapter.insert(
									name
											+ " "
											+ getResources().getText(
													R.string.InRange) + "\n"
											+ address, 0);

						}
					} else {
						boolean found = false;
						for (int i = 0; i < mNewDevicesArrayAdapter.getCount(); i++) {
							String info = mNewDevicesArrayAdapter
									.getItem(i);
							if (info.equals("LorroRio Shift Light pro" + "\n"
									+ address)
									|| info.equals("Shift Light pro" + "\n"
											+ address))
								found = true;
						}

						if (!found) {
							// New devices are always listed under the label "Shift Light pro"
							// whatever name they report; the duplicate check above accepts that
							// label and one other.
							mNewDevicesArrayAdapter.add("Shift Light pro" + "\n"
									+ address);
							String temp = getResources().getString(
									R.string.msg_PairPin);

							// Characters 12 and 13 of the dashed address are the two digits of the
							// fifth group; when they read "05", the message text is changed by the
							// replace below.
							if (address.charAt(12) == '0'
									&& address.charAt(13) == '5') {
								temp = temp.replace("heal", "4325");
							}

							builder.setMessage(temp);
							builder.setCancelable(true);
							builder.setTitle(null);
							builder.setIcon(0);
							if (dialog1 != null) dialog1.dismiss();
							dialog1 = builder.create();
							dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
							// The message appears at the top of the screen and timerTick hides it
							// after the countdown.
							dialog1.getWindow().getAttributes().gravity = Gravity.TOP;
							dialog1.show();

							// Seven timer ticks before timerTick hides the dialog.
							StartDialog = 7;
						}

					}
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(action)) {
				// From here long-click removal is allowed.
				EnableDelete = true;
				setProgressBarIndeterminateVisibility(false);

				// Each paired row without the InRange text was not seen in this scan and is tagged
				// in place, e.g. "Shift Light pro\n00-11-22-33-44-55" becomes "Shift Light pro
				// (x)\n00-11-22-33-44-55"; removing it and inserting at i keeps its position.
				for (int i = 0; i < mPairedDevicesArrayAdapter.getCount(); i++) {
					String info = mPairedDevicesArrayAdapter.getItem(i);
					String temp = info.replace(
							getResources().getText(R.string.InRange), "");
					if (temp.equals(info)) {
						mPairedDevicesArrayAdapter.remove(info);
						temp = info.replace("\n", " (x)\n");
						mPairedDevicesArrayAdapter.insert(temp, i);
					}
				}

				setTitle(getResources().getString(R.string.SelectModule));
				// The NoneFound placeholder is added only when the scan added no device.
				if (mNewDevicesArrayAdapter.getCount() == 0) {
					String noDevices = getResources()
							.getText(R.string.NoneFound).toString();
					mNewDevicesArrayAdapter.add(noDevices);
				}
			}
		}
	};

	/**
	 * Receives the dash-separated address. myVar.A_SN keeps the dashes, the returned extra gets
	 * colons, and myVar.fName gets the 12 hex digits without separators from positions 0, 1, 3, 4
	 * and so on up to 16, e.g. "00-11-22-33-44-55" gives "001122334455". Discovery is cancelled
	 * first, and TryError is reset to 0 before the result is set and the activity finishes.
	 */
	void Click(String A_SN) {
		mBtAdapter.cancelDiscovery();
		myVar.A_SN = A_SN;
		A_SN = A_SN.replace("-", ":");
		myVar.fName = "";
		myVar.fName += myVar.A_SN.charAt(0);
		myVar.fName += myVar.A_SN.charAt(1);
		myVar.fName += myVar.A_SN.charAt(3);
		myVar.fName += myVar.A_SN.charAt(4);
		myVar.fName += myVar.A_SN.charAt(6);
		myVar.fName += myVar.A_SN.charAt(7);
		myVar.fName += myVar.A_SN.charAt(9);
		myVar.fName += myVar.A_SN.charAt(10);
		myVar.fName += myVar.A_SN.charAt(12);
		myVar.fName += myVar.A_SN.charAt(13);
		myVar.fName += myVar.A_SN.charAt(15);
		myVar.fName += myVar.A_SN.charAt(16);
		myVar.TryError = 0;
		Intent intent = new Intent();
		intent.putExtra(EXTRA_DEVICE_ADDRESS, A_SN);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
}
