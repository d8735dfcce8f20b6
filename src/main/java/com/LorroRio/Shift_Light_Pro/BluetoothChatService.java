package com.LorroRio.Shift_Light_Pro;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * The Bluetooth link to the module: connects to it over RFCOMM on a background thread, writes what
 * the app sends and hands each read to the handler as MESSAGE_READ. States go to the handler as
 * MESSAGE_STATE_CHANGE: 0 none, 1 idle, 2 connecting, 3 connected. The module never calls the
 * phone, so there is no listening socket.
 */
public class BluetoothChatService {
	// Serial port profile, the service the module offers
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	// MyVar copies 70 bytes of every read buffer
	private static final int BUFFER_SIZE = 1024;

	private final Handler mHandler;
	/**
	 * Starts at 0 (none). Only setState changes it, and it reports every change to the handler,
	 * even a repeat of the same state.
	 */
	private int mState = 0;
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;

	public BluetoothChatService(final Handler handler) {
		mHandler = handler;
	}

	private synchronized void setState(final int state) {
		mState = state;
		mHandler.obtainMessage(MyVar.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
	}

	public synchronized int getState() {
		return mState;
	}

	/** Ends any connection and waits idle for the next connect. */
	public synchronized void start() {
		cancelThreads();
		setState(1);
	}

	public synchronized void connect(final BluetoothDevice device) {
		cancelThreads();
		setState(2);
		mConnectThread = new ConnectThread(device);
		mConnectThread.start();
	}

	public synchronized void stop() {
		cancelThreads();
		setState(0);
	}

	public void write(final byte[] out) {
		final ConnectedThread thread;
		synchronized (this) {
			// A write before state 3 is dropped without notice. The thread is taken under the lock
			// but written to outside it, so a slow write never holds up connect or stop.
			if (mState != 3) return;
			thread = mConnectedThread;
		}
		thread.write(out);
	}

	/**
	 * Callers hold the lock. Closing a socket makes a blocked connect or read throw, which ends
	 * that thread. Because its field is nulled here first, failed then ignores it and sends no
	 * toast.
	 */
	private void cancelThreads() {
		if (mConnectThread != null) {mConnectThread.cancel(); mConnectThread = null;}
		if (mConnectedThread != null) {mConnectedThread.cancel(); mConnectedThread = null;}
	}

	private synchronized void connected(final ConnectThread from, final BluetoothSocket socket, final BluetoothDevice device) {
		// A stop or a newer connect while this one was running has already dropped it
		if (mConnectThread != from) {
			try {socket.close();} catch (IOException e) {e.printStackTrace();}
			return;
		}
		mConnectThread = null;
		mConnectedThread = new ConnectedThread(socket);
		mConnectedThread.start();
		final Message msg = mHandler.obtainMessage(MyVar.MESSAGE_DEVICE_NAME);
		final Bundle bundle = new Bundle();
		bundle.putString(MyVar.DEVICE_NAME, device.getName());
		msg.setData(bundle);
		mHandler.sendMessage(msg);
		// State 3 goes out last, so the handler hears the device name before it hears connected.
		setState(3);
	}

	/** Tells the user and goes back to idle, unless the thread that failed was already dropped. */
	private synchronized void failed(final Thread from, final String text) {
		if (from != mConnectThread && from != mConnectedThread) return;
		mConnectThread = null;
		mConnectedThread = null;
		final Message msg = mHandler.obtainMessage(MyVar.MESSAGE_TOAST);
		final Bundle bundle = new Bundle();
		bundle.putString(MyVar.TOAST, text);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
		setState(1);
	}

	private class ConnectThread extends Thread {
		private final BluetoothDevice mDevice;
		private volatile BluetoothSocket mSocket;

		ConnectThread(final BluetoothDevice device) {
			mDevice = device;
		}

		@Override
		public void run() {
			// Discovery slows a connection down
			BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
			try {
				mSocket = mDevice.createRfcommSocketToServiceRecord(SPP_UUID);
				mSocket.connect();
			} catch (IOException e) {
				// The socket may exist though connect failed; it is closed so it does not stay
				// open.
				cancel();
				failed(this, "Unable to connect to the module");
				return;
			}
			connected(this, mSocket, mDevice);
		}

		void cancel() {
			try {if (mSocket != null) mSocket.close();} catch (IOException e) {e.printStackTrace();}
		}
	}

	private class ConnectedThread extends Thread {
		private final BluetoothSocket mSocket;
		private InputStream mInStream;
		private OutputStream mOutStream;

		ConnectedThread(final BluetoothSocket socket) {
			mSocket = socket;
			try {
				mInStream = socket.getInputStream();
				mOutStream = socket.getOutputStream();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void run() {
			while (true) {
				// A new buffer for each read, so a read never overwrites one the handler still holds
				final byte[] buffer = new byte[BUFFER_SIZE];
				int bytes;
				try {
					bytes = mInStream.read(buffer);
				} catch (IOException e) {
					bytes = -1;
				}
				// An end of stream is treated as a lost link, the same as an IOException.
				if (bytes < 0) {
					cancel();
					failed(this, "The connection to the module was lost");
					return;
				}
				// arg1 holds the byte count. Only that many bytes at the start of the buffer are
				// data; the rest stay zero.
				mHandler.obtainMessage(MyVar.MESSAGE_READ, bytes, -1, buffer).sendToTarget();
			}
		}

		void write(final byte[] buffer) {
			try {
				mOutStream.write(buffer);
				mOutStream.flush();
				mHandler.obtainMessage(MyVar.MESSAGE_WRITE, -1, -1, buffer).sendToTarget();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		void cancel() {
			try {mSocket.close();} catch (IOException e) {e.printStackTrace();}
		}
	}
}
