package module;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the shift-light module, a device that can't be had here: it keeps one module's
 * state and answers the app's protocol with it, over the Robolectric Bluetooth socket that the app
 * connects (see ShadowModuleDevice and ShadowModuleSocket). The host places a module at an address;
 * a connect to an address where none is placed fails.
 */
public class ShiftLightModule {
	private static final Map<String, ShiftLightModule> PLACED = new ConcurrentHashMap<>();

	/** The module's copy of the app's mOut[0..60]. */
	public final byte[] settings = new byte[61];
	/** Six date fields; the last three are the date last set with 'K' (0 when never set). */
	public final byte[] date = new byte[6];
	/** The bank last shown on the lights with 'T'. */
	public final byte[] lights = new byte[5];
	public volatile String firmware = "1.06";
	/** Four characters, or null when no PIN protects the module. */
	public volatile String pin;
	/** The engine's RPM that the 'C' poll reports. */
	public volatile int rpm;
	/** Set by 'X', which ends the session; the next connect wakes the module. */
	public volatile boolean asleep;
	private boolean locked;
	private OutputStream link;

	public static ShiftLightModule place(final String address) {
		final ShiftLightModule module = new ShiftLightModule();
		PLACED.put(address, module);
		return module;
	}

	static ShiftLightModule at(final String address) {
		return PLACED.get(address);
	}

	/** Takes every module away, as a new test begins. */
	public static void clear() {
		PLACED.clear();
	}

	/** Starts one session: answers each command read from the app until it sends 'X' or the link closes. */
	void serve(final InputStream fromApp, final OutputStream toApp) {
		synchronized (this) {
			locked = pin != null;
			asleep = false;
			link = toApp;
		}
		final Thread session = new Thread(() -> {
			final byte[] buffer = new byte[1024];
			try {
				int n;
				while (!asleep && (n = fromApp.read(buffer)) > 0) {
					// A read may hold several frames: 'S' ones are 66 bytes long, all others 8
					for (int at = 0, length; at < n && !asleep; at += length) {
						length = buffer[at] == 'S' ? 66 : 8;
						final byte[] reply = answer(Arrays.copyOfRange(buffer, at, at + length));
						if (reply != null) {
							toApp.write(reply);
							toApp.flush();
						}
					}
				}
			} catch (IOException e) {
				// the app closed the link
			}
		});
		session.setDaemon(true);
		session.start();
	}

	/** Takes the module's power away: its link to the app drops at once. */
	public synchronized void switchOff() throws IOException {
		link.close();
	}

	synchronized byte[] answer(final byte[] command) {
		final char letter = (char) command[0];
		if (letter == 'X') {
			asleep = true;
			return null;
		}
		if (letter == 'R') {
			locked = pin != null && !pin.equals(new String(command, 1, 4));
			return new byte[] {(byte) (locked ? 'X' : 'P')};
		}
		// A locked module answers everything but the PIN and 'X' with 'X'
		if (locked) return new byte[] {'X'};
		switch (letter) {
		case 'C':
			return new byte[] {'R', (byte) (rpm >> 8), (byte) rpm};
		case 'V':
			return ("V" + firmware).getBytes();
		case 'G':
			return reply('G', settings);
		case 'L':
			return reply('L', date);
		case 'K':
			System.arraycopy(command, 1, date, 3, 3);
			return null;
		case 'S':
			System.arraycopy(command, 1, settings, 0, 61);
			return null;
		case 'I':
			System.arraycopy(command, 1, settings, 50, 4);
			return null;
		case 'T':
			// The app leaves byte 5 out: the five values are bytes 1..4 and 6
			System.arraycopy(command, 1, lights, 0, 4);
			lights[4] = command[6];
			return null;
		case 'P':
			pin = command[1] == -1 ? null : new String(command, 1, 4);
			return new byte[] {'P'};
		default:
			return null;
		}
	}

	/** The letter followed by the data. */
	private static byte[] reply(final char letter, final byte[] data) {
		final byte[] reply = new byte[data.length + 1];
		reply[0] = (byte) letter;
		System.arraycopy(data, 0, reply, 1, data.length);
		return reply;
	}
}
