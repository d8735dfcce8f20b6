package com.LorroRio.Shift_Light_Pro;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * Application-wide state shared by all screens, holding the Bluetooth service and the latest
 * received frame.
 */
public class MyVar extends Application{
	// Message types sent from the BluetoothChatService Handler
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;

	// Key names received from the BluetoothChatService Handler
	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";
	public String mConnectedDeviceName = null;
	private BluetoothAdapter mBluetoothAdapter = null;
	// Member object for the chat services
	public BluetoothChatService mChatService = null;
	
	public byte[] readBuf = new byte[1024];
	public byte[] inbuff = new byte[1024];
	public byte[] mOut = new byte[64];
	public byte[] lUp = new byte[64];
	
	public int RPM;
	
	@Override
	public void onCreate() {
	
		super.onCreate();
	}
	
	/**
	 * Requires setupChat or Start to have run first; otherwise the adapter or the chat service is
	 * null here.
	 */
	public void connect(final Intent data) {
		// Get the device MAC address
		final 	String address = data.getExtras().getString(
				DeviceListActivity.EXTRA_DEVICE_ADDRESS);
		// Get the BluetoothDevice object
		final 	BluetoothDevice device = mBluetoothAdapter
					.getRemoteDevice(address);

		// Attempt to connect to the device
		mChatService.connect(device);
	}
	

	public  int Title = 100;
	public  int StartBT = 0;
	public  int Error = 0;
	public  int DisabledBT = 0;
	public  int Logo = 0;
	public  int StartProgram = 0;
	public  int Upload = 0;
	public  int BckPIN = 0;
	public  int Hiszterezis = 1;
	public  int Imps = 1;
	public  int Timer = 0;
	public  int Opened = 0;
	public  int Sync = 100;
	public  int PINMode = 0;
	public  int PINState = 0;
	public  int TryError = 0;
	public  int isBTOn=1;
	public  int RPM_Teszt=0;
	public 	int NewStart = 1;
	public 	int ESpeed=0;
	public 	int Lang=0;
	public 	String A_SN="";
	public 	String A_DN="";
	public 	String A_FW="";
	public 	String A_PIN="";
	public 	String PIN="";
	public 	String MemoryPIN="1234";
	public 	String fName = "";
	public 	boolean Exit = false;
	public 	boolean PrePPR = false;

	static boolean Secured =true;
	final CharSequence[] Language_items = new String[7];

	public void setupChat() {
		// Initialize the BluetoothChatService to perform bluetooth connections
		mChatService = new BluetoothChatService(mHandler);

	
	}
	
	/**
	 * Returns 0 with DisabledBT = 1 when Bluetooth is off; otherwise creates or starts the service
	 * once, guarded by StartBT.
	 */
	public int Start() {
		if (StartBT == 0) {

			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (!mBluetoothAdapter.isEnabled()) {
				DisabledBT = 1;
				return 0;
			} else {
				DisabledBT = 0;
			}
			// Otherwise, setup the chat session

			if (mChatService != null) {

				// Only if the state is 0 (none), do we know that we haven't
				// started already
				if (mChatService.getState() == 0) {
					mChatService.start();
				}
			}
			if (mChatService == null)
				setupChat();
			StartBT = 1;
		}
		return 1;
	}
	/**
	 * Silently drops data when no service exists.
	 */
	public void SendMessage(final byte [] inbuf){
		// Only send if the chat service exists
		if (mChatService != null) {
			mChatService.write(inbuf);
		}
	
	}
	/**
	 * Clearing StartBT lets a later Start create a fresh service.
	 */
	public void Stop() {
		if (mChatService != null)
			mChatService.stop();
		mChatService = null;
		StartBT = 0;
	
	}
	

	// The Handler that gets information back from the BluetoothChatService
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case MESSAGE_STATE_CHANGE:
				// Maps service states to Title values: 3 gives 1, 2 gives 2, 0 or 1 give 3.
				switch (msg.arg1) {
				case 2:
					Title = 2;

					break;
				case 1:
				case 0:
					Title = 3;

					break;
				case 3:
					Title = 1;

					break;
				}
				break;
			case MESSAGE_WRITE:

				break;
			case MESSAGE_READ:
                    // Copies a fixed 70 bytes, so every read buffer must hold at least 70 bytes or
                    // this throws.
                    System.arraycopy((byte[])msg.obj, 0, readBuf, 0, 70);
				break;
			case MESSAGE_DEVICE_NAME:
				// save the connected device's name
				mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);

				break;
			case MESSAGE_TOAST:
				Toast.makeText(getApplicationContext(),
						msg.getData().getString(TOAST), Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	};
	public int GetTitle() {
	
		return Title;
	}
	/**
	 * Returns a copy of the first 70 bytes and clears them; byte 1 is then set to 0x55, so every
	 * later call sees it until the next read.
	 */
	public byte[] readMessage() {
		byte[] frame = new byte[1024];

		
		System.arraycopy(readBuf, 0, frame, 0, 70);
		
		for (int ctr =0; ctr< 70;ctr++){
			readBuf[ctr] = 0;
		}
		readBuf[1] = 0x55;

		return frame;
	}


}
