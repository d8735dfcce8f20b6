/*
 * Checks the device list that the Scan menu opens: which bonded devices it lists, how rows change
 * as discovery reports devices and then ends, when a long press offers to drop a bond, and that
 * its timer stops with the screen. Devices are shaped on the shadow adapter before the app starts
 * and then reach the screen as system broadcasts. Each broadcast is followed by a short run of the
 * main looper, so the screen's receivers have handled it before the asserts read the rows.
 */
package com.LorroRio.Shift_Light_Pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashSet;

public class DeviceListTest extends AppHost {

	/**
	 * Gets the adapter's device for the address and sets the name and bond state that the list
	 * reads from it; adding it to the adapter's bonded set is left to the caller.
	 */
	private static BluetoothDevice device(final String address, final String name, final int bond) {
		final BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(device).setName(name);
		shadowOf(device).setBondState(bond);
		return device;
	}

	/**
	 * The 20 ms run idles the main looper so the broadcast is delivered before the caller reads
	 * the rows.
	 */
	private void found(final BluetoothDevice device) {
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		run(20);
	}

	private static String row(final DeviceListActivity list, final int id, final int position) {
		return (String) ((ListView) list.findViewById(id)).getAdapter().getItem(position);
	}

	private static void longPress(final DeviceListActivity list, final int position) {
		final ListView rows = list.findViewById(R.id.paired_devices);
		// Calls the long-press listener directly with a freshly built row view, as the list would
		// for a held finger.
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getAdapter().getView(position, null, rows), position, position);
	}

	@Test
	public void scanListsModulesTagsThoseInRangeAndRemovesAnOldBond() {
		final BluetoothDevice seen = device("00:11:22:33:44:01", "Shift Light pro", BluetoothDevice.BOND_BONDED);
		final BluetoothDevice gone = device("00:11:22:33:44:02", "LorroRio Shift Light", BluetoothDevice.BOND_BONDED);
		final BluetoothDevice phone = device("00:11:22:33:44:03", "Phone", BluetoothDevice.BOND_BONDED);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Arrays.asList(seen, gone, phone)));
		start();
		shadowOf(main).clickMenuItem(R.id.Scan);
		final ActivityController<DeviceListActivity> screen = nextControlled(main);
		final DeviceListActivity list = screen.get();
		final ListAdapter paired = ((ListView) list.findViewById(R.id.paired_devices)).getAdapter();
		// Three devices are bonded, but only the two modules are listed; the one named Phone is
		// left out.
		assertEquals(2, paired.getCount());
		assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());

		found(seen);
		// A second report of the same device must neither add a row nor tag it twice.
		found(seen);
		assertEquals("Shift Light pro " + main.getString(R.string.InRange) + "\n00-11-22-33-44-01", paired.getItem(0));
		assertEquals(2, paired.getCount());
		found(device("AA:BB:CC:DD:05:FF", "SLP", BluetoothDevice.BOND_NONE));
		// A module that is not bonded goes to the other list, with its address written with
		// dashes, and a hint dialog opens.
		assertEquals("Shift Light pro\nAA-BB-CC-DD-05-FF", row(list, R.id.new_devices, 0));
		final String hint = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(hint.contains("4325") && !hint.contains("heal"));

		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		run(20);
		// When discovery ends, a bonded module that was never reported in range is marked with
		// (x).
		assertEquals("LorroRio Shift Light (x)\n00-11-22-33-44-02", paired.getItem(1));
		// only a row out of range offers to remove its bond
		final AlertDialog hintDialog = ShadowAlertDialog.getLatestAlertDialog();
		longPress(list, 0);
		assertSame(hintDialog, ShadowAlertDialog.getLatestAlertDialog());
		longPress(list, 1);
		final AlertDialog remove = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.msg_Remove), shadowOf(remove).getMessage().toString());
		// The negative button is the one that removes the bond, leaving one row.
		remove.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		run(20);
		assertEquals(1, paired.getCount());
		// the screen's ticks end with it
		screen.destroy();
		assertCancelled(list.myTimer2);
	}
}
