package module;

import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;

/**
 * Part of the module stand-in: a connect takes as long as paging a real device, then reaches the
 * module placed at the socket's address, which answers over the socket's streams; with no module
 * there, the connect fails.
 */
@Implements(BluetoothSocket.class)
public class ShadowModuleSocket extends ShadowBluetoothSocket {
	/** How long paging the device takes before the link stands or fails. */
	private static final long PAGE_MS = 800;
	String address;

	@Implementation
	@Override
	protected void connect() throws IOException {
		try {
			Thread.sleep(PAGE_MS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		final ShiftLightModule module = ShiftLightModule.at(address);
		if (module == null) {
			throw new IOException("no module at " + address);
		}
		super.connect();
		module.serve(getOutputStreamSink(), getInputStreamFeeder());
	}

	@Implementation
	@Override
	protected void close() throws IOException {
		super.close();
		// A real socket's streams end with it
		getInputStreamFeeder().close();
		getOutputStreamSink().close();
	}
}
