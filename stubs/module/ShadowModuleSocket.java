package module;

import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;

/**
 * Part of the module stand-in: a connect reaches the module placed at the socket's address, which
 * then answers over the socket's streams; with no module there, the connect fails after a page
 * timeout, as a real one does.
 */
@Implements(BluetoothSocket.class)
public class ShadowModuleSocket extends ShadowBluetoothSocket {
	private static final long PAGE_TIMEOUT_MS = 1000;
	String address;

	@Implementation
	@Override
	protected void connect() throws IOException {
		final ShiftLightModule module = ShiftLightModule.at(address);
		if (module == null) {
			try {
				Thread.sleep(PAGE_TIMEOUT_MS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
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

	@Resetter
	public static void reset() {
		ShiftLightModule.clear();
	}
}
