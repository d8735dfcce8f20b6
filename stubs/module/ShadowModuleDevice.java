package module;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.UUID;

/**
 * Part of the module stand-in: Robolectric's device shadow hands out one shared socket; this one
 * gives each connect a socket of its own that knows the address it goes to.
 */
@Implements(BluetoothDevice.class)
public class ShadowModuleDevice extends ShadowBluetoothDevice {
	@RealObject private BluetoothDevice device;

	/**
	 * The uuid is ignored here, unlike Android, which uses it to find the service.
	 */
	@Implementation
	@Override
	protected BluetoothSocket createRfcommSocketToServiceRecord(final UUID uuid) {
		final BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
		((ShadowModuleSocket) Shadow.extract(socket)).address = device.getAddress();
		return socket;
	}
}
