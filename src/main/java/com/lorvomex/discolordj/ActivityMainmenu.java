/*
 * Runs the main menu screen: a grid of six items opens the feature screens, tells the device which
 * tab is showing, and keeps a Bluetooth link to the controller. On API 18 and above it binds
 * BleService and treats the link as up once GATT discovery finds the TiUart service. Below API 18
 * it drives an SPPConnectorService, whose state messages are handled in mHandler. connectBack runs
 * on every resume and picks a target from three sources: the address returned by the device-picker
 * screen, the saved last address, or a paired device whose name matches. It stores that target in
 * connectingAddress, which the service connection, the bond receiver and the handler all read. The
 * play list and the last connected address are kept in default shared preferences.
 */
package com.lorvomex.discolordj;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.howfun.music.AudioFile;
import com.howfun.music.MusicPlayerTabWidget;
import com.howfun.music.PlayList;
import com.howfun.music.control.IMusicService;
import com.lorvomex.bluetooth.ble.sensor.TiUartSensor;
import com.lorvomex.bluetooth.ble.service.BleScanner;
import com.lorvomex.bluetooth.ble.service.BleService;
import com.lorvomex.bluetooth.spp.SPPConnectorService;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Set;

public class ActivityMainmenu extends ActionBarActivity {
	/**
	 * Gates the extra debug logging inside mHandler.
	 */
	private static final boolean D = true;
	private static final String TAG = "ActivityMainmenu";

    /**
     * Bundle key read for MESSAGE_CONNECT_STATE; only the exact string "false" marks the SPP link
     * as down.
     */
    public static final String CONNECT_STATE = "connect_state";

	/**
	 * Labels matched by index with MENU_IMG; the grid position passed to onItemClick indexes both
	 * arrays.
	 */
	static final String[] MENU_STR = new String[] { "Music", "Light",
			"TF", "Bluetooth", "Sound", "Line"};

	private static final int[] MENU_IMG = new int[] { R.drawable.music_ico,
			R.drawable.light_ico, R.drawable.tf_ico, R.drawable.bt_ico,
			R.drawable.equalizer, R.drawable.line_ico
			};

	public static final int MESSAGE_BASE = 6;
    /**
     * What codes for messages posted to mHandler by the BLE scan callback, the broadcast receiver
     * and others, handled next to SPPConnectorService's own codes.
     */
    public static final int MESSAGE_CONNECT_STATE = 8;
    public static final int MESSAGE_ON_SCAN_RESULT = 9;
    public static final int MESSAGE_GATT_DISCONNECTED = 10;
	/**
	 * Name fragments matched with contains(): the SPP ones by connectBack when no saved paired
	 * address is found, BT_BLE_NAME1 by the scan callback.
	 */
	public static final String BT_SPP_NAME1 = "MP-POWER";
	public static final String BT_SPP_NAME2 = "RDA";
	public static final String BT_BLE_NAME1 = "Home Light";
	public static final String BT_BLE_NAME2 = "BLE#0x";

	/**
	 * Request code that ties the device picker's result to onActivityResult.
	 */
	private static final int REQUEST_CONNECT_DEVICE = 7;
	private DiscolorDJ app;
	private ArrayList<AudioFile> audiofiles;

	/**
	 * These are static, so their values outlive one activity instance; onDestroy resets the
	 * service references and gattDiscovered.
	 */
	public static PlayList playList = PlayList.instance;
	public static BleService bleService = null;

	/**
	 * Carries outgoing bytes in sendBytesBLE and is enabled on the service once the UART service
	 * is discovered.
	 */
	public static TiUartSensor UartSensor = new TiUartSensor();
	public static boolean gattDiscovered = false;
	public static SPPConnectorService mSPPControlService = null;

	IMusicService mService = null;

	private GridView gridView;

	private BleScanner scanner;
	private boolean isBLE = false;
	private BluetoothAdapter mBluetoothAdapter = null;
	/**
	 * Address of the last link that reached SPP connected or a BLE UART discovery; saved under
	 * getLastAddrKey. It is "" when nothing is stored, and "" fails isValidMacAddress.
	 */
	private String lastConnectedAddress = null;

	/**
	 * Target of the attempt in progress, set by connectBack and the scan callback; read when the
	 * BLE service binds, when bonding completes and when SPP reports connected.
	 */
	private String connectingAddress = null;

	/**
	 * SPP link state, updated only from mHandler messages.
	 */
	boolean isConnected = false;

	private boolean onActivity = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);

		// Both addresses start from the stored value, so a resume with nothing new falls back to
		// the saved device.
		connectingAddress = lastConnectedAddress = sharedPreferences.getString(
				((DiscolorDJ) getApplicationContext()).getLastAddrKey(), "");
		Log.i(TAG, "LastAddre: "+lastConnectedAddress);

		app = (DiscolorDJ) this.getApplicationContext();

		// restore the saved play list
		if (playList.files.isEmpty()) {
			Type type = new TypeToken<ArrayList<AudioFile>>() {
			}.getType();
			String json = sharedPreferences.getString(
					((DiscolorDJ) getApplicationContext())
							.getLastPlayListKey(), "");
			audiofiles = (new Gson()).fromJson(json, type);

			if (audiofiles != null) {
				for (int n = 0; n < audiofiles.size(); n++) {
					AudioFile af = audiofiles.get(n);
					playList.files.add(af);
				}
			}
		}

		gridView = (GridView) findViewById(R.id.gv_mainmenu);
		gridView.setAdapter(new AdapterGridMainMenu(this, MENU_STR, MENU_IMG));

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// tab id sent to the device, -1 sends nothing
				byte val = -1;
				switch (position) {
				case 0:
					val = 3;
					Intent it;
					it = new Intent(ActivityMainmenu.this.getApplicationContext(),
							MusicPlayerTabWidget.class);
					startActivity(it);
					break;
				case 1:
                    it = new Intent(ActivityMainmenu.this
                            .getApplicationContext(),
                            ActivityLight.class);
                    startActivity(it);
					break;
				case 2:
				    val = 2;
                    it = new Intent(ActivityMainmenu.this
                            .getApplicationContext(),
                            ActivityTF.class);
                    startActivity(it);
					break;
				case 3:
					// BLE path: the current address is handed to the app only while the UART
					// service is confirmed, so the picker sees no address for a half-open link.
					if (Build.VERSION.SDK_INT > 17) {
						if (gattDiscovered && bleService != null
								&& isValidMacAddress(lastConnectedAddress)) {
							app.setLastConnectAddress(lastConnectedAddress);
						}
						it = new Intent(ActivityMainmenu.this
								.getApplicationContext(),
								ActivityDiscoverBLE.class);

					} else { // API 17 and below use SPP

						if (isConnected && mSPPControlService != null
								&& isValidMacAddress(lastConnectedAddress)) {
							app.setLastConnectAddress(lastConnectedAddress);
						}
						it = new Intent(ActivityMainmenu.this
								.getApplicationContext(),
								ActivityPairedList.class);
					}
					Log.i(TAG, "LastAddres: " + lastConnectedAddress);
					// The picker's chosen address comes back through onActivityResult under
					// REQUEST_CONNECT_DEVICE.
					startActivityForResult(it, REQUEST_CONNECT_DEVICE);
					break;
				case 4:
					it = new Intent(ActivityMainmenu.this
							.getApplicationContext(),
							ActivitySound.class);
					startActivity(it);
					break;
				case 5:
				    val = 6;
                    it = new Intent(ActivityMainmenu.this
                            .getApplicationContext(),
                            ActivityLine.class);
                    startActivity(it);
	                break;
				case 6:
				    val = 5;
                    it = new Intent(ActivityMainmenu.this
                            .getApplicationContext(),
                            ActivityFM.class);
                    startActivity(it);
	                break;	
				}

				// For example, tapping Music (position 0) sends {hi, lo, 3}; Light, Bluetooth and
				// Sound leave val at -1 and send nothing.
				if (val != -1) {
					// tab change command
	                byte hi = (byte) SmartBTCommand.COMMAND_HI(258);
	                byte lo = (byte) SmartBTCommand.COMMAND_LO(258);
					byte b[] = { hi, lo, val};
					app.commandsendBytes(b);

				}
			}

		});

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// Register for bond state changes and GATT events
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter.addAction(BleService.ACTION_GATT_CONNECTED);
		filter.addAction(BleService.ACTION_GATT_DISCONNECTED);
		filter.addAction(BleService.ACTION_GATT_SERVICES_DISCOVERED);
		filter.addAction(BleService.ACTION_DATA_AVAILABLE);
		// Registered here and unregistered in onDestroy, so events are received for the whole
		// instance, including while it is stopped.
		this.registerReceiver(mReceiver, filter);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// The SPP service is created only below API 18, and only once because the field is static;
		// onResume starts it while it is in STATE_NONE.
		if (Build.VERSION.SDK_INT < 18) {
			if (mSPPControlService == null) {
				mSPPControlService = new SPPConnectorService(this, mHandler);
			}
		}
	}

	@Override
	public synchronized void onResume() {
		super.onResume();
		if (mSPPControlService != null) {
			// Start the SPP service only if it has not been started yet
			if (mSPPControlService.getState() == SPPConnectorService.STATE_NONE) {
				mSPPControlService.start();
			}
		}

		// Runs after the SPP start so that connectBack finds a running service to connect through.
		connectBack();
	}

	@Override
	public void onStop() {
		super.onStop();
		onActivity = false;
		// Stops any BLE scan so that no scan result binds the service while the screen is hidden.
		stopScanBLE();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
		// Tears down both links and clears gattDiscovered before saving, so a new instance starts
		// unbound and connectBack binds again.
		if (mSPPControlService != null) {
			mSPPControlService.stop();
			mSPPControlService = null;
		}

		if (bleService != null) {
			unbindService(bleServiceConnection);
			bleService = null;
		}
		gattDiscovered = false;
		unregisterReceiver(mReceiver);

		// save the play list
		SharedPreferences spf = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor prefsEditor = spf.edit();
		Gson gson = new Gson();
		// Reuses audiofiles as the buffer and fills it from the current singleton list, so the
		// saved JSON mirrors playList.files at destroy time.
		if (audiofiles == null)
			audiofiles = new ArrayList<AudioFile>();
		else
			audiofiles.clear();

		for (int i = 0; i < playList.files.size(); i++)
			audiofiles.add(playList.files.get(i));
		String json = gson.toJson(audiofiles);
		prefsEditor.putString(
				((DiscolorDJ) getApplicationContext()).getLastPlayListKey(),
				json);
		prefsEditor.commit();
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.d(TAG, "--------onActivityResult--------- " + resultCode);

		switch (requestCode) {

		case REQUEST_CONNECT_DEVICE:

			// Both OK branches store the same ExtraDeviceAddress through setAddress; only the log
			// differs. onResume follows this callback, so connectBack consumes the address right
			// away.
			if (resultCode != Activity.RESULT_OK) {

			} else {

				if ((resultCode == Activity.RESULT_OK)
						&& (Build.VERSION.SDK_INT > 17)) {

					String address = data.getExtras().getString(
							"ExtraDeviceAddress");
					((DiscolorDJ) getApplicationContext()).setAddress(address);
					Log.i(TAG, "ble activityResult adress" + address);
				}

				else if (resultCode == Activity.RESULT_OK) {
					String address = data.getExtras().getString(
							"ExtraDeviceAddress");
					Log.i(TAG, "adrress: " + address);
					((DiscolorDJ) getApplicationContext()).setAddress(address);
				}
			}

			break;

		}

	}

	// Reconnects to the selected or the last connected device
	private void connectBack() {
		Log.i(TAG, "connectBack");

		// At most one flag ends true: the address search sets pairedAdress, and the name search
		// runs only when that failed.
		boolean pairedName = false;
		boolean pairedAdress = false;

		
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter
				.getBondedDevices();
		if (pairedDevices.size() > 0) {
			// look for the last connected device among the paired devices
			if (isValidMacAddress(lastConnectedAddress))
				for (BluetoothDevice device : pairedDevices) {
					String address = device.getAddress();
					if (address.equals(lastConnectedAddress)) {
						pairedAdress = true;
						connectingAddress = device.getAddress();
						// The break leaves the address loop, so pairedAdress is never true
						// together with pairedName.
						break;
					}
				}
			// otherwise look for a paired device by name
			if (!pairedAdress)
				for (BluetoothDevice device : pairedDevices) {
				    String name = device.getName();
				    if (name != null && (name.contains(BT_SPP_NAME1) || name.contains(BT_SPP_NAME2))) {
				        pairedName = true;
                        connectingAddress = device.getAddress();
                        break;
				    }
				}
		}
		
		// SPP priority: a freshly picked address first, then the saved address if paired, then a
		// paired device matched by name; each path needs the link down.
		if (Build.VERSION.SDK_INT < 18) {
			if (isValidMacAddress(((DiscolorDJ) this.getApplicationContext())
					.getAddress())) {
				Log.i(TAG, "LastAddr: " + lastConnectedAddress);
				Log.i(TAG,
						"savedAddr: "
								+ ((DiscolorDJ) this.getApplicationContext())
										.getAddress());
				// Reconnects only to a new device or when the link is down. The state check skips
				// a service that is already connecting.
				if (!lastConnectedAddress.equals(((DiscolorDJ) this
						.getApplicationContext()).getAddress())
						|| isConnected == false) {
					// The app's address is cleared after being copied, so a picked address
					// triggers at most one attempt.
					connectingAddress = ((DiscolorDJ) this.getApplicationContext())
							.getAddress();
					((DiscolorDJ) this.getApplicationContext()).setAddress("");
					BluetoothDevice d = mBluetoothAdapter
							.getRemoteDevice(connectingAddress);
					Log.i(TAG, "LastAdd: " + lastConnectedAddress);
					Log.d(TAG, "device name: " + d.getName());

					if (mSPPControlService != null
							&& mSPPControlService.getState() != SPPConnectorService.STATE_CONNECTING) {
						connectSPP(d);
					}
				}

			} else if (pairedAdress && isConnected == false) {
				if (mSPPControlService != null
						&& mSPPControlService.getState() != SPPConnectorService.STATE_CONNECTING) {
					BluetoothDevice d = mBluetoothAdapter
							.getRemoteDevice(lastConnectedAddress);
					connectSPP(d);
				}
			} else if (pairedName && isConnected == false){
				if (mSPPControlService != null
						&& mSPPControlService.getState() != SPPConnectorService.STATE_CONNECTING) {
					BluetoothDevice d = mBluetoothAdapter
							.getRemoteDevice(connectingAddress);
					connectSPP(d);
				}
			}
		} else {
			// BLE path: the service is unbound before rebinding, so onServiceConnected runs again
			// and connects to the new connectingAddress instead of keeping the old link.
			if (isValidMacAddress(((DiscolorDJ) this.getApplicationContext())
					.getAddress())) {
				Log.i(TAG, "561: " + lastConnectedAddress);
				Log.i(TAG,
						"562: "
								+ ((DiscolorDJ) this.getApplicationContext())
										.getAddress());
				Log.i(TAG, "gattDiscovered: " + gattDiscovered);

				if (!lastConnectedAddress.equals(((DiscolorDJ) this
						.getApplicationContext()).getAddress())
						|| gattDiscovered == false) {
					if (bleService != null) {
						unbindService(bleServiceConnection);
						bleService = null;
					}
					connectingAddress = ((DiscolorDJ) this.getApplicationContext())
							.getAddress();

					Intent gattServiceIntent = new Intent(this, BleService.class);
					boolean b = bindService(gattServiceIntent, bleServiceConnection,
							Context.BIND_AUTO_CREATE);

					Log.i(TAG, "bind back1: " + b);
				}

				((DiscolorDJ) this.getApplicationContext()).setAddress("");
				
			} else if (gattDiscovered == false && bleService == null) {
				
				if(isValidMacAddress(lastConnectedAddress)){
				connectingAddress = lastConnectedAddress;
			
				
				Intent gattServiceIntent = new Intent(this, BleService.class);
				boolean b = bindService(gattServiceIntent, bleServiceConnection,
						Context.BIND_AUTO_CREATE);

				Log.i(TAG, "bind back2: " + b);
				}else Log.i(TAG, "bind back3: ");
			}
		
		}

	}

	// Code to manage Service lifecycle.
	private final ServiceConnection bleServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			// Runs after each bindService; if initialize fails the activity finishes, otherwise it
			// connects to whatever connectingAddress held when the bind was issued.
			bleService = ((BleService.LocalBinder) service).getService();
			if (!bleService.initialize()) {
				finish();
			}
			// Connects to the device once the service is bound.
			bleService.connect(connectingAddress);
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			bleService = null;
		}
	};

	/**
	 * Receives bond state changes and GATT events
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		@SuppressLint("NewApi")
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Bond events drive SPP: bonding shows connecting, a finished bond to the target
			// connects, and losing the bond shows not connected.
			if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				final int state = intent.getIntExtra(
						BluetoothDevice.EXTRA_BOND_STATE, -1);
				switch (state) {
				case BluetoothDevice.BOND_BONDING:
					setStatus(R.string.connecting);
					break;
				case BluetoothDevice.BOND_BONDED:

					// Once bonding completes, connects SPP to the device that was being connected,
					// not the last one, and only when that is the device that bonded.
					BluetoothDevice device = intent
							.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					if (connectingAddress.equals(device.getAddress()))
						connectSPP(device);

					break;
				case BluetoothDevice.BOND_NONE:
					setStatus(R.string.not_connected);
					break;
				}
			}

			else if (BleService.ACTION_GATT_CONNECTED.equals(action)) {
			} else if (BleService.ACTION_GATT_DISCONNECTED.equals(action)) {

                // GATT loss is posted to mHandler, which resets discovery and unbinds.
                Message msg = new Message();
                msg.what = MESSAGE_GATT_DISCONNECTED;
	              mHandler.sendMessage(msg);

			} else if (BleService.ACTION_GATT_SERVICES_DISCOVERED
					.equals(action)) {
				setStatus(R.string.connecting);
				// check for Uart service
				boolean isFoundService = false;
				// The link counts as up only if the UART service's UUID is among the discovered
				// services. Until then the address is neither remembered nor used for
				// sending.
				for (BluetoothGattService gattService : bleService
						.getSupportedGattServices()) {
					String uuid = gattService.getUuid().toString();
					if (uuid.equals(TiUartSensor.SERVICE_UUID.toString())) {
						isFoundService = true;
						break;
					}
				}
				// Remembers and saves the address, then enables UartSensor on the service so
				// sendBytesBLE can write through it.
				if (isFoundService) {
					gattDiscovered = true;
					lastConnectedAddress = connectingAddress;

					savePreferencesString(
							((DiscolorDJ) getApplicationContext())
									.getLastAddrKey(),
							lastConnectedAddress);

					bleService.enableSensor(UartSensor, true);
					BluetoothDevice d = mBluetoothAdapter
							.getRemoteDevice(lastConnectedAddress);
					setStatus(getString(R.string.connected_to) + " \""
							+ d.getName() + "\"");

				} else {
					setStatus(R.string.not_connected);
					gattDiscovered = false;

				}
			}
			else if (BleService.ACTION_DATA_AVAILABLE.equals(action)) {
				// Incoming UART data is only logged on this screen.
				byte[] data = intent.getByteArrayExtra(BleService.EXTRA_DATA);
				Log.i(TAG, "ACTION_DATA_AVAILABLE: "
						+ BytesUtils.BytesToString(data));
			}
		}
	};

	@SuppressLint("NewApi")
    private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SPPConnectorService.MESSAGE_STATE_CHANGE:
				if (D)
					Log.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
				// SPP's none and listen states count as not connected.
				switch (msg.arg1) {
				case SPPConnectorService.STATE_CONNECTED:
					BluetoothDevice d = mBluetoothAdapter
							.getRemoteDevice(connectingAddress);
					setStatus(getString(R.string.connected_to) + " \""
							+ d.getName() + "\"");
					if (D)
						Log.i(TAG, "LastA: " + lastConnectedAddress);
					// The address is saved only once SPP reports connected, so a failed attempt
					// never replaces the saved device.
					lastConnectedAddress = connectingAddress;

					savePreferencesString(
							((DiscolorDJ) getApplicationContext())
									.getLastAddrKey(),
							lastConnectedAddress);
					isConnected = true;
					break;
				case SPPConnectorService.STATE_CONNECTING:
					setStatus(R.string.connecting);
					break;
				case SPPConnectorService.STATE_LISTEN:
				case SPPConnectorService.STATE_NONE:
					setStatus(R.string.not_connected);
					isConnected = false;
					break;
				}
				break;

			case MESSAGE_ON_SCAN_RESULT:
				// The scan stops on the first match. The bind then connects to the address the
				// scan callback put in connectingAddress.
				stopScanBLE();

				if (bleService == null) {
					Intent gattServiceIntent = new Intent(
							ActivityMainmenu.this, BleService.class);
					boolean b = bindService(gattServiceIntent,
							bleServiceConnection, Context.BIND_AUTO_CREATE);
					Log.d(TAG, "bind3: " + b);
				}

				break;
			case MESSAGE_CONNECT_STATE:
                // Any value other than "false", or a missing one, leaves isConnected unchanged.
                if ("false".equals(msg.getData().getString(CONNECT_STATE))) {
                    Log.i(TAG, "CONNECT_STATE == false");

                    isConnected = false;
                }
                break;

			case MESSAGE_GATT_DISCONNECTED:
                if (D) Log.d(TAG, BleService.ACTION_GATT_DISCONNECTED);
                // After this, gattDiscovered is false and bleService is null, so the next
                // connectBack without a picked address takes the saved-address bind branch.
                gattDiscovered = false;
                setStatus(R.string.not_connected);
                if(bleService != null) {	
                	unbindService(bleServiceConnection);
                	bleService = null;
                }
                break;
			case SPPConnectorService.MESSAGE_READ:
				break;
			}
		}
	};

	/**
	 * Calls BluetoothDevice.createBond by reflection and unboxes its Boolean result; a lookup or
	 * invoke failure is thrown to the caller.
	 */
	public boolean createBond(BluetoothDevice btDevice) throws Exception {
		Method createBondMethod = btDevice.getClass().getMethod("createBond");
		Boolean returnValue = (Boolean) createBondMethod.invoke(btDevice);
		return returnValue.booleanValue();
	}

	/**
	 * Any exception from connect is caught and dropped; the outcome is seen only through
	 * MESSAGE_STATE_CHANGE in mHandler.
	 */
	private void connectSPP(BluetoothDevice device) {
		try {
			mSPPControlService.connect(device);
		} catch (Exception e) {
		}
	}

	private void savePreferencesString(String key, String value) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	private void savePreferencesInt(String key, int value) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	/**
	 * checkBluetoothAddress accepts only "XX:XX:XX:XX:XX:XX" with uppercase hex, so null, "" and
	 * lowercase addresses count as invalid.
	 */
	private boolean isValidMacAddress(String addr) {
		return BluetoothAdapter.checkBluetoothAddress(addr);
	}



	@SuppressLint("NewApi")
	private void startScanBLE() {
		// The null check keeps a second scanner from starting. Each device whose name contains
		// BT_BLE_NAME1 sets connectingAddress and posts MESSAGE_ON_SCAN_RESULT, so binding happens
		// in the handler rather than in the scan callback.
		if (Build.VERSION.SDK_INT > 17 && scanner == null) {

			scanner = new BleScanner(mBluetoothAdapter,
					new BluetoothAdapter.LeScanCallback() {
						@Override
						public void onLeScan(final BluetoothDevice device,
								int rssi, byte[] scanRecord) {
							String name = device.getName();
							if (name != null && name.contains(BT_BLE_NAME1)){
								connectingAddress = device.getAddress();
                                Message msg = new Message();
                                msg.what = MESSAGE_ON_SCAN_RESULT;
                                mHandler.sendMessage(msg);
							}
						}
					});
			scanner.startScanning();
		}
	}

	private void stopScanBLE() {
		if (Build.VERSION.SDK_INT > 17 && scanner != null) {
			scanner.stopScanning();
			scanner = null;
		}
	}

	/**
	 * Status is shown as a short toast rather than kept in a view, so each update replaces nothing
	 * on screen.
	 */
	private void setStatus(String s) {
		Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
	}

	private void setStatus(int s) {
		Toast.makeText(getApplicationContext(), getString(s),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Writes only while bound and with the UART service found: the bytes go into UartSensor, and
	 * updateSensor pushes them to the device.
	 */
	private void sendBytesBLE(byte[] byteArray) {
		if (bleService != null && gattDiscovered == true) {
			Log.i("Mainmenu", "send: " + BytesUtils.BytesToString(byteArray));
			UartSensor.setData(byteArray);
			bleService.updateSensor(UartSensor);
		}
	}

}
