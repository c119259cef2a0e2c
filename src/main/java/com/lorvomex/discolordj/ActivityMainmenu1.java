/*
 * Runs the main menu for an app that drives a remote Bluetooth device: classic SPP on API levels
 * below 18, and a BLE GATT link through BleService from 18 up. onCreate restores the last
 * connected address and the play list from default SharedPreferences, then wires nine buttons that
 * open other screens and may send a three-byte key command through the DiscolorDJ application
 * object. Each onResume runs connectBack, which picks a target address and either connects SPP or
 * binds BleService, falling back to a BLE name scan. Results come back through mReceiver
 * broadcasts and mHandler messages, which update the static DiscolorDJ.bleService and
 * DiscolorDJ.gattDiscovered, this activity's isConnected and lastConnectedAddress, and the saved
 * address. Reply frames go to parseBytes, which shows or hides mode buttons, and onDestroy
 * releases the links and saves the play list.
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
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.howfun.music.AudioFile;
import com.howfun.music.MusicPlayerTabWidget;
import com.howfun.music.PlayList;
import com.lorvomex.bluetooth.ble.sensor.TiUartSensor;
import com.lorvomex.bluetooth.ble.service.BleScanner;
import com.lorvomex.bluetooth.ble.service.BleService;
import com.lorvomex.bluetooth.spp.SPPConnectorService;
import com.lorvomex.widget.button.SolidImageButton;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ActivityMainmenu1 extends ActionBarActivity {
	private static final String TAG = "ActivityMainmenu1";
	/**
	 * When true, the debug and info logs guarded by D are written.
	 */
	private static final boolean D = true;
	
	/**
	 * Matched as substrings of bonded device names in connectBack when the last address is not
	 * among the bonded devices.
	 */
	public static final String BT_SPP_NAME1 = "MP-POWER";
	public static final String BT_SPP_NAME2 = "RDA";
	
	/**
	 * The scan callback in startScanBLE accepts a device whose advertised name contains
	 * BT_BLE_NAME1.
	 */
	public static final String BT_BLE_NAME1 = "Home Light";
	public static final String BT_BLE_NAME2 = "BLE#0x";
	
	/**
	 * Bundle key read by MESSAGE_CONNECT_STATE; only the exact string "false" clears isConnected.
	 */
	public static final String CONNECT_STATE = "connect_state";
	
	// Message types handled by mHandler
    public static final int MESSAGE_BASE = 6;
    /**
     * These codes give 8, 9 and 10. They must stay clear of SPPConnectorService's
     * MESSAGE_STATE_CHANGE and MESSAGE_READ, which mHandler also handles.
     */
    public static final int MESSAGE_CONNECT_STATE = MESSAGE_BASE + 2;
    public static final int MESSAGE_ON_SCAN_RESULT = MESSAGE_BASE + 3;
    public static final int MESSAGE_GATT_DISCONNECTED= MESSAGE_BASE + 4;
    
    /**
     * Shared play list singleton: filled from preferences in onCreate only while it is empty, and
     * written back in onDestroy.
     */
    public static PlayList playList = PlayList.instance;
    /**
     * Scratch list for Gson in both directions; it holds a copy of playList.files only around the
     * save and load steps.
     */
    private ArrayList<AudioFile> audiofiles;
    
    /**
     * Static so one SPP service outlives a single activity instance; onStart creates it only below
     * API 18 and onDestroy stops it and sets it to null.
     */
    public  static SPPConnectorService mSPPControlService = null;
    
    // Intent request codes
    private static final int REQUEST_CONNECT_DEVICE = 7;

    private boolean isBLE = false;
	private BluetoothAdapter mBluetoothAdapter = null;
	
	private DiscolorDJ app;
	
	private ArrayList<SolidImageButton> alsib;

	/**
	 * lastConnectedAddress is the address of the last link that fully came up (SPP connected or
	 * UART service found) and is saved to preferences; connectingAddress is the target of the
	 * attempt in progress, read later by bleServiceConnection, the bond receiver and the SPP
	 * connected state.
	 */
	private String lastConnectedAddress = null;
	private String connectingAddress = null;
	
	private BleScanner scanner;
	
	/**
	 * Set by the SPP state messages in mHandler; the BLE path uses DiscolorDJ.gattDiscovered
	 * instead.
	 */
	boolean isConnected = false;
	
	private boolean onActivity = false; // under activity
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main1);
		
		// get last connected device address
        final SharedPreferences lastDevice = PreferenceManager.getDefaultSharedPreferences(this);
        // The default "" fails isValidMacAddress, so on a first run every check on the saved
        // address is false and connectBack falls back to bonded names or a scan.
        connectingAddress = lastConnectedAddress = lastDevice.getString(((DiscolorDJ)getApplicationContext()).getLastAddrKey(), "");
        Log.i(TAG, "LastAddre: " + lastConnectedAddress);
        
        
        app = (DiscolorDJ) getApplicationContext();
        // Restores only when the shared list is empty, so a list already in memory is not replaced
        // by the saved copy; Gson yields null for an empty string, which the null check handles.
        if(playList.files.isEmpty()) {
            final Type type = new TypeToken<ArrayList<AudioFile>>() {}.getType();
            final String json = lastDevice.getString(((DiscolorDJ)getApplicationContext()).getLastPlayListKey(), "");
            audiofiles = new Gson().fromJson(json, type);
            if (audiofiles != null) {
                    for (AudioFile af : audiofiles) {
                            playList.files.add(af);
                    }
            }
        }
		
		// Order here does not matter: the click handler picks its action from each view's tag, not
		// from its index.
		alsib = new ArrayList<SolidImageButton>();
		
		alsib.add((SolidImageButton)findViewById(R.id.sib_music));
		alsib.add((SolidImageButton)findViewById(R.id.sib_light));
		alsib.add((SolidImageButton)findViewById(R.id.sib_bt));
		alsib.add((SolidImageButton)findViewById(R.id.sib_tf));
		alsib.add((SolidImageButton)findViewById(R.id.sib_equalizer));
		alsib.add((SolidImageButton)findViewById(R.id.sib_line));
		alsib.add((SolidImageButton)findViewById(R.id.sib_fm));
		alsib.add((SolidImageButton)findViewById(R.id.sib_SD));
		alsib.add((SolidImageButton)findViewById(R.id.sib_usb));
		
		for (SolidImageButton sib : alsib) {
			sib.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// KeyCode which sent to MCU
					byte keyCode = -1;
					// The tag must be a numeric string; cases 0 to 8 choose a screen, and keyCode
					// stays -1 for tags 1, 3 and 4, so those send no command.
					int code = Integer.valueOf((String)v.getTag());
					switch(code) {
						case 0: 
							keyCode = 3;
							Intent intent0 = new Intent(getApplicationContext(), MusicPlayerTabWidget.class);
							
							startActivity(intent0);
							break;
						case 1:
							Intent intent1 = new Intent(getApplicationContext(), ActivityLight.class);
							
							startActivity(intent1);
							break;
						case 2:
							keyCode = 2;
							Intent intent2 = new Intent(getApplicationContext(), ActivityTF.class);
							
							startActivity(intent2);
							break;
						case 3:
							Intent intent3;
							// API 18 and up uses the BLE picker; when a link is up and the last
							// address is valid, it is stored on the application before the picker
							// opens.
							if (Build.VERSION.SDK_INT > 17) {
								if(DiscolorDJ.gattDiscovered && DiscolorDJ.bleService != null) {
									// store the found mac address
									if(isValidMacAddress(lastConnectedAddress)) {
										app.setLastConnectAddress(lastConnectedAddress);
									}
								}
								intent3 = new Intent(getApplicationContext(), ActivityDiscoverBLE.class);
							}
							else {
								if(isConnected && mSPPControlService != null) {
									// store the found mac address
									if(isValidMacAddress(lastConnectedAddress)) {
										app.setLastConnectAddress(lastConnectedAddress);
									}
								}
								intent3 = new Intent(getApplicationContext(), ActivityPairedList.class);
							}
							Log.i(TAG, "LastAddres: "+lastConnectedAddress);
							// Started for a result so the chosen address returns through
							// onActivityResult.
							startActivityForResult(intent3, REQUEST_CONNECT_DEVICE);
							break;
						case 4:
							Intent intent4 = new Intent(getApplicationContext(), ActivitySound.class);
							
							startActivity(intent4);
							break;
						case 5:
							keyCode = 6;
							Intent intent5 = new Intent(getApplicationContext(), ActivityLine.class);
							
							startActivity(intent5);
							break;
						case 6:
							keyCode = 5;
							Intent intent = new Intent(getApplicationContext(), ActivityFM.class);
							
							startActivity(intent);
							break;
						case 7:
							keyCode = 2;
							Intent intent7 = new Intent(getApplicationContext(), ActivityTF.class);
							
							startActivity(intent7);
							break;
						case 8:
							keyCode = 1;
							Intent intent8 = new Intent(getApplicationContext(), ActivityTF.class);
							
							startActivity(intent8);
							break;
						default:
							break;
					}
					// if key code is valid
					if(keyCode != -1) {
						byte[] command;
						// if it is 7 or 8
						if((code == 7) || (code == 8)) {
							command = new byte[3];
							command[0] = (byte) SmartBTCommand.COMMAND_HI(2822);
							command[1] = (byte) SmartBTCommand.COMMAND_LO(2822);
							command[2] = keyCode;
							((DiscolorDJ)getApplicationContext()).commandsendBytes(command);
						}
						else {
							command = new byte[3];
							command[0] = (byte) SmartBTCommand.COMMAND_HI(258);
							command[1] = (byte) SmartBTCommand.COMMAND_LO(258);
							command[2] = keyCode;
							((DiscolorDJ)getApplicationContext()).commandsendBytes(command);
						}
					}
				}
				
			});
		}

		// connectBack and the receivers use this adapter for bonded devices, address lookups and
		// the BLE scanner.
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		
		// Registered here and unregistered in onDestroy, so broadcasts are still handled while
		// other screens from this menu are on top.
		IntentFilter filter = new IntentFilter();
	    filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter.addAction(BleService.ACTION_GATT_CONNECTED);
		filter.addAction(BleService.ACTION_GATT_DISCONNECTED);
		filter.addAction(BleService.ACTION_GATT_SERVICES_DISCOVERED);
		filter.addAction(BleService.ACTION_DATA_AVAILABLE);
		registerReceiver(mReceiver, filter);
		
	}

	
	@Override
	protected void onStart() {
		super.onStart();
		
		int platformSDK = Build.VERSION.SDK_INT;
		// Below API 18 the link is SPP, as in ActivityMainmenu.
		if (platformSDK < 18 && mSPPControlService == null) {
			// Given mHandler so that SPP state changes reach the MESSAGE_STATE_CHANGE case below.
			mSPPControlService = new SPPConnectorService(this, mHandler);
		}
		
		// sib_tf stays hidden until a 2817 reply in parseBytes selects the layout that shows it.
		findViewById(R.id.sib_tf).setVisibility(View.GONE);
		
		// Sends command 2817 each time the screen starts; parseBytes handles the reply and chooses
		// which source buttons are visible.
		byte[] command = new byte[2];
		command[0] = (byte) SmartBTCommand.COMMAND_HI(2817);
		command[1] = (byte) SmartBTCommand.COMMAND_LO(2817);
		((DiscolorDJ)getApplicationContext()).commandsendBytes(command);
		
	}

	@Override
	public synchronized void onResume() {
		super.onResume();
		// An idle service (STATE_NONE) is restarted before connectBack tries to use it.
		if (mSPPControlService != null && mSPPControlService.getState() == SPPConnectorService.STATE_NONE) {
			mSPPControlService.start();
		}
		// connect back to spp or ble
		connectBack();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Stops a scan started by connectBack so it does not keep running while the menu is
		// hidden.
		onActivity = false;
		// stop scan
		stopScanBLE();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
		// Teardown mirrors onCreate and onResume: receiver, SPP service, bound BleService,
		// discovery flag and the player service.
		unregisterReceiver(mReceiver);
		// Stop the SPP service
        if (mSPPControlService != null)
        	mSPPControlService.stop();
		mSPPControlService = null;
		
		// unbind ble
		if(DiscolorDJ.bleService != null) {
			unbindService(bleServiceConnection);
			DiscolorDJ.bleService = null;
			
		}
		// Cleared so the next connectBack treats BLE as not connected and rebinds.
		DiscolorDJ.gattDiscovered = false;
		
		if (DiscolorDJ.mService != null) {
            
				try {
					DiscolorDJ.mService.stop();
	            
				} catch (RemoteException e) {
					e.printStackTrace();
				}
	        }
		
		// save the play list
	final SharedPreferences lastDevice = PreferenceManager.getDefaultSharedPreferences(this);
       // Copies the shared play list into audiofiles and writes it as JSON under the same key
       // onCreate reads.
       final SharedPreferences.Editor editor = lastDevice.edit();
       final Gson gson = new Gson();
       if (audiofiles == null) {
               audiofiles = new ArrayList<AudioFile>();
       } else {
               audiofiles.clear();
       }
       for (int i=0; i < playList.files.size(); i++) {
               audiofiles.add(playList.files.get(i));
       }
       final String json = gson.toJson(audiofiles);
       editor.putString(((DiscolorDJ)getApplicationContext()).getLastPlayListKey(), json);
       editor.commit();
       
	} 
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The picker result only records an address; nothing connects here.
		if(D) Log.d(TAG, "--------onActivityResult--------- " + resultCode);
		
		switch (requestCode) {
		case REQUEST_CONNECT_DEVICE:
			// When DeviceListActivity returns with a device to connect
			if(Build.VERSION.SDK_INT > 17) {
				if (resultCode == Activity.RESULT_OK) {
					// Get the device MAC address
					final String address = data.getExtras().getString("ExtraDeviceAddress");
					
					((DiscolorDJ) getApplicationContext()).setAddress(address);
					
					
					Log.i(TAG,"ble activityResult adress"+address);
					
				    
				}
				
			}
			else {
				if (resultCode == Activity.RESULT_OK) {
					// Get the device MAC address
					final String address = data.getExtras().getString("ExtraDeviceAddress");
					Log.i(TAG, "adrress: " + address);
					((DiscolorDJ) getApplicationContext()).setAddress(address);
				}
			}
			break;
		}
	}
	
    /**
     * checkBytes on the application decides whether the frame is accepted. The command is bytes 3
     * and 4 as a big-endian number: bytes 0x8B, 0x01 give 0x8B01, the high bit marks a reply, and
     * masking leaves 0x0B01, which is 2817.
     */
    private void parseBytes(byte[] bytes) {
		if(((DiscolorDJ) getApplicationContext()).checkBytes(bytes)) {
			int cmd = (bytes[3]<<8 & 0xff00) + (bytes[4] & 0xff);
			// responses have the high bit set
			if((cmd & 0x8000) != 0) {
				cmd = cmd & 0x7fff;
				// Bytes 5 and 6 of a 2817 reply select a layout; three of the four branches then
				// send command 2818, while the (11, 1) branch only hides FM.
				if(cmd == 2817) {
					if((bytes[5]==11) && (bytes[6]==1)) {
						findViewById(R.id.sib_fm).setVisibility(View.GONE);
					}
					else if((bytes[5]==8) && (bytes[6]==35)) {
						findViewById(R.id.sib_tf).setVisibility(View.GONE);
						findViewById(R.id.sib_usb).setVisibility(View.VISIBLE);
						findViewById(R.id.sib_SD).setVisibility(View.VISIBLE);
						byte[] command = new byte[2];
						command[0] = (byte) SmartBTCommand.COMMAND_HI(2818);
						command[1] = (byte) SmartBTCommand.COMMAND_LO(2818);
						((DiscolorDJ)getApplicationContext()).commandsendBytes(command);
					}
					else if((bytes[5]==5) && (bytes[6]==83)) {
						findViewById(R.id.sib_tf).setVisibility(View.GONE);
						findViewById(R.id.sib_usb).setVisibility(View.VISIBLE);
						findViewById(R.id.sib_SD).setVisibility(View.GONE);
						byte[] command = new byte[2];
						command[0] = (byte) SmartBTCommand.COMMAND_HI(2818);
						command[1] = (byte) SmartBTCommand.COMMAND_LO(2818);
						((DiscolorDJ)getApplicationContext()).commandsendBytes(command);
					}
					else {
						findViewById(R.id.sib_tf).setVisibility(View.VISIBLE);
						findViewById(R.id.sib_usb).setVisibility(View.GONE);
						findViewById(R.id.sib_SD).setVisibility(View.GONE);
						byte[] command = new byte[2];
						command[0] = (byte) SmartBTCommand.COMMAND_HI(2818);
						command[1] = (byte) SmartBTCommand.COMMAND_LO(2818);
						((DiscolorDJ)getApplicationContext()).commandsendBytes(command);
					}
				}
				else if(cmd == 2818) {
					// Worked case: bytes 5 and 6 of 0x0B and 0x02 give 0x0B00 plus 2, which is
					// 2818, and FM is left unchanged; any other value shows the FM button.
					int status = ((bytes[5]<<8 & 0xff0b) + (bytes[6] & 0x02));
					if(status != 2818)
					{
						findViewById(R.id.sib_fm).setVisibility(View.VISIBLE);
					}
					
				}
			}
		}
	}
    
	/**
	 * Chooses a target and connects. Two passes over bonded devices: first an exact match on a
	 * valid lastConnectedAddress, then, only if none matched, the first device whose name contains
	 * either SPP name. Each match sets connectingAddress and one of the two flags.
	 */
	private void connectBack() {
	    Log.i(TAG, "connectBack");
    	
	    boolean pairedName = false;
	    boolean pairedAdress = false;
	    // look for paired devices
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
       // If there are paired devices
        if (pairedDevices.size() > 0) {
        			
		// Loop through paired devices
		                for (BluetoothDevice device : pairedDevices) {
		                    String address = device.getAddress();
		                    
		                    if(isValidMacAddress(lastConnectedAddress)) {
		                    	if(address.equals(lastConnectedAddress)) {
			                    	pairedAdress = true;
			                    	connectingAddress = device.getAddress();
			                    	break;
			                    }
		                    }
		                }
		                
		                if(!pairedAdress) {
		                	//look for BT_NAME1
			                for (BluetoothDevice device : pairedDevices) {
			                    String bltname = device.getName();
			                    
			                    if (bltname != null && (bltname.contains(BT_SPP_NAME1)||bltname.contains(BT_SPP_NAME2))) {
			                    	pairedName = true;
			                    	connectingAddress = device.getAddress();
			                    	break;
			                    }
			                }
		                }
        }

	    int api = Build.VERSION.SDK_INT;
        // SPP path, in priority order: an address returned by the picker, then the bonded last
        // address, then a bonded name match. Each branch skips connecting while the service is
        // already in STATE_CONNECTING.
        if(api < 18) {
        	if(isValidMacAddress(((DiscolorDJ)getApplicationContext()).getAddress()))
        	{
        		//connect successful
        		Log.i(TAG, "LastAddr: "+lastConnectedAddress);
        		Log.i(TAG, "savedAddr: "+((DiscolorDJ)getApplicationContext()).getAddress());
        		// The picker address is used when it differs from the last one or SPP is down; it
        		// is cleared on the application first so a later resume does not reuse it.
        		if(!lastConnectedAddress.equals(((DiscolorDJ)getApplicationContext()).getAddress()) || isConnected != true) {
        			connectingAddress = ((DiscolorDJ)getApplicationContext()).getAddress();
        			((DiscolorDJ) getApplicationContext()).setAddress("");
        			
					// Get the BluetoothDevice object
					BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(connectingAddress);
					Log.i(TAG, "LastAdd: "+lastConnectedAddress);
					Log.d(TAG , "device name: "+device.getName());
					if(mSPPControlService != null) {
						if (mSPPControlService.getState() != SPPConnectorService.STATE_CONNECTING) {
							connectSPP(device);
						}
					}
        		}
        	} else if(pairedAdress && !isConnected) {
			if(mSPPControlService != null) {
				if (mSPPControlService.getState() != SPPConnectorService.STATE_CONNECTING) {
					BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(lastConnectedAddress);
					connectSPP(device);
				}
			}
		} else if(pairedName && !isConnected) {
			if(mSPPControlService != null) {
				if (mSPPControlService.getState() != SPPConnectorService.STATE_CONNECTING) {
					BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(connectingAddress);
					connectSPP(device);
				}
			}
		}
        }
        else {
        	// BLE path: a picker address rebinds BleService from scratch, unbinding any current
        	// binding, and bleServiceConnection connects to connectingAddress once bound. The
        	// picker address is cleared even when no rebind was needed.
        	if(isValidMacAddress(((DiscolorDJ)getApplicationContext()).getAddress())) {
				//connect successful
        		Log.i(TAG, "561: "+lastConnectedAddress);
        		Log.i(TAG, "562: "+((DiscolorDJ)getApplicationContext()).getAddress());
        		Log.i(TAG, "gattDiscovered: "+DiscolorDJ.gattDiscovered);
        		if(!lastConnectedAddress.equals(((DiscolorDJ)getApplicationContext()).getAddress()) || DiscolorDJ.gattDiscovered != true) {
					if(DiscolorDJ.bleService != null) {
						unbindService(bleServiceConnection);
						DiscolorDJ.bleService = null;
					}
					connectingAddress = ((DiscolorDJ)getApplicationContext()).getAddress();
					// try to connect to ble devices
					Intent gattServiceIntent = new Intent(this, BleService.class);
					boolean bind3 = bindService(gattServiceIntent, bleServiceConnection, BIND_AUTO_CREATE);
			    	Log.i(TAG, "bind back1: " + bind3);
				} 
        		((DiscolorDJ) getApplicationContext()).setAddress("");
			} else if(DiscolorDJ.gattDiscovered != true && DiscolorDJ.bleService == null) {
				// With no picker address and nothing bound, this rebinds to the last connected
				// address. Without a valid address, it scans for a "Home Light" device.
				if(isValidMacAddress(lastConnectedAddress)) {
					connectingAddress = lastConnectedAddress;
					Intent gattServiceIntent = new Intent(this, BleService.class);
					boolean bind3 = bindService(gattServiceIntent, bleServiceConnection, BIND_AUTO_CREATE);
	        		Log.i(TAG, "bind back2: " + bind3);
				}
				else {
					Log.i(TAG, "bind back3: ");
					startScanBLE();
				}
				 
			}
        }
	    
	    
	}
	
	/**
	 * Called from connectBack and from the bond receiver; the result is expected back as state
	 * messages in mHandler, which was passed to the service in onStart.
	 */
	private void connectSPP(BluetoothDevice device) {
		try {
			mSPPControlService.connect(device);
		}
		catch (Exception e)
		{
			// connection failures are ignored
		}
	}
	
	/**
	 * Invokes BluetoothDevice's createBond by reflection; reflection errors propagate to the
	 * caller as the declared Exception, and the Boolean result is unboxed.
	 */
	public boolean createBond(BluetoothDevice btDevice) throws Exception
	{
	    Method createBondMethod = btDevice.getClass().getMethod("createBond");
	    Boolean returnValue = (Boolean) createBondMethod.invoke(btDevice);
	    return returnValue.booleanValue();
	}
	
	/**
	 * commit writes synchronously, so the value is on disk before the caller continues.
	 */
	private void savePreferencesString(String key, String value) {
		// save a string preference
        final SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor editor = spf.edit();
        editor.putString(key, value);
        editor.commit();
	}
	
	private void savePreferencesInt(String key, int value) {
		// save an int preference
        final SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor editor = spf.edit();
        editor.putInt(key, value);
        editor.commit();
	}
	
	/**
	 * checkBluetoothAddress accepts only the 17-character upper-case form such as
	 * "00:11:22:AA:BB:CC" and returns false for null or "", which the empty preference default
	 * relies on.
	 */
	private boolean isValidMacAddress(String addr) {
		return BluetoothAdapter.checkBluetoothAddress(addr);
	}
	
    /**
     * Code to manage Service lifecycle.
     */
    private final ServiceConnection bleServiceConnection = new ServiceConnection() {

        // Runs after bindService; the address comes from connectingAddress at that moment, so
        // every bind site sets it first. An initialize failure finishes the activity.
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
        	DiscolorDJ.bleService = ((BleService.LocalBinder) service).getService();
            if (!DiscolorDJ.bleService.initialize()) {
                finish();
            }
            // Automatically connects to the device upon successful start-up initialization.
            DiscolorDJ.bleService.connect(connectingAddress);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            DiscolorDJ.bleService = null;
        }
    };
    
    /**
     * Handles bonding and GATT broadcasts; a BOND_BONDED event connects SPP only when the bonded
     * device matches connectingAddress.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				
				final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
				switch (state) {
				case BluetoothDevice.BOND_BONDING:
					setStatus(R.string.connecting);
					break;

				case BluetoothDevice.BOND_BONDED:
					// Only the device being connected is connected once it has bonded.
					BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					if (connectingAddress.equals(device.getAddress()))
						connectSPP(device);
					break;

				case BluetoothDevice.BOND_NONE:
					setStatus(R.string.not_connected);
					break;
				}

			}else if (BleService.ACTION_GATT_CONNECTED.equals(action)) {
				// nothing to do until the services are discovered
				
            } else if (BleService.ACTION_GATT_DISCONNECTED.equals(action)) {
            	// Passed to mHandler so GATT teardown is done in the same place as the other
            	// connection state changes.
            	Message msg = new Message();
        		msg.what = MESSAGE_GATT_DISCONNECTED;
				mHandler.sendMessage(msg);
				
            } else if (BleService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
            	
            	
            	// Compares each discovered service's UUID string with TiUartSensor.SERVICE_UUID;
            	// at least one match is needed to treat the link as usable.
            	setStatus(R.string.connecting);
            	boolean isFoundService = false;
				final List<BluetoothGattService> services = DiscolorDJ.bleService.getSupportedGattServices();
				for (BluetoothGattService s : services) {
					if(s.getUuid().toString().equals(TiUartSensor.SERVICE_UUID.toString())) {
						isFoundService = true;
						break;
					}
				}
            	
				if(isFoundService) {
					// On a match the attempt becomes the last connection: saved to preferences,
					// UART sensor enabled, and the 2817 query sent again so parseBytes refreshes
					// the buttons for this device.
					DiscolorDJ.gattDiscovered = true;
					lastConnectedAddress = connectingAddress;
					// save connected device address
					savePreferencesString(((DiscolorDJ)getApplicationContext()).getLastAddrKey(), lastConnectedAddress);
					// config ble sensor to uart sensor
					DiscolorDJ.bleService.enableSensor(DiscolorDJ.UartSensor, true);
					final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(lastConnectedAddress);
					setStatus(getString(R.string.connected_to)+" \""+device.getName()+"\"");
					
					byte[] command = new byte[2];
					command[0] = (byte) SmartBTCommand.COMMAND_HI(2817);
					command[1] = (byte) SmartBTCommand.COMMAND_LO(2817);
					((DiscolorDJ)getApplicationContext()).commandsendBytes(command);
				} else {
					setStatus(R.string.not_connected);
					DiscolorDJ.gattDiscovered = false;
				}
            } else if (BleService.ACTION_DATA_AVAILABLE.equals(action)) {
            	
            	// Incoming BLE data is logged and handed to parseBytes, which ignores frames that
            	// fail checkBytes.
            	byte[] bytes = intent.getByteArrayExtra(BleService.EXTRA_DATA);
				Log.i(TAG, "ACTION_DATA_AVAILABLE: "+BytesUtils.BytesToString(bytes));
				// process commands
				parseBytes(bytes);
				
			}
			
		}
	};
	
	/**
	* Handler of connection and scan messages.
	*/
	
	private final Handler mHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	    	switch (msg.what) {
				// The bytes read are discarded.
				case SPPConnectorService.MESSAGE_READ:
					break;
				case SPPConnectorService.MESSAGE_STATE_CHANGE:
					// SPP connection state changed
					if(D) Log.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
					
					// SPP's none and listen states count as disconnected.
					switch (msg.arg1) {
						case SPPConnectorService.STATE_NONE:
						case SPPConnectorService.STATE_LISTEN:
							setStatus(R.string.not_connected);
							isConnected = false;
							break;
						case SPPConnectorService.STATE_CONNECTING:
							setStatus(R.string.connecting);
							break;
						case SPPConnectorService.STATE_CONNECTED:
							// The name comes from connectingAddress, so that field must still hold
							// the address given to connectSPP when the connected state arrives; it
							// then becomes lastConnectedAddress.
							BluetoothDevice connected = mBluetoothAdapter.getRemoteDevice(connectingAddress);
							setStatus(getString(R.string.connected_to)+" \""+connected.getName()+"\"");
							
							Log.i(TAG, "LastA: "+lastConnectedAddress);
							// save connected device address
							lastConnectedAddress = connectingAddress;
							savePreferencesString(((DiscolorDJ)getApplicationContext()).getLastAddrKey(), lastConnectedAddress);
							
							isConnected = true;
							break;
					}
					break;
	            case MESSAGE_CONNECT_STATE:
                    // Constant first, so a missing or null string simply leaves isConnected
                    // unchanged.
                    if("false".equals(msg.getData().getString(CONNECT_STATE))) {
        				if(D) Log.i(TAG, "CONNECT_STATE == false");
        				// disconnect
        				isConnected = false;
        			}
        			break;
	            // Sent by the scan callback after it sets connectingAddress; binding happens only
	            // when no BleService is bound yet.
	            case MESSAGE_ON_SCAN_RESULT:
	            	//stop SCAN
	    			stopScanBLE();
	            	
	    			// bind GATT
	    			if(DiscolorDJ.bleService == null) {
	    				Intent gattServiceIntent = new Intent(ActivityMainmenu1.this, BleService.class);
	    				boolean bind = bindService(gattServiceIntent, bleServiceConnection, BIND_AUTO_CREATE);
	    				Log.d(TAG, "bind3: " + bind);
	    			}
	            	break;
	            case MESSAGE_GATT_DISCONNECTED:
	            	if(D) Log.d(TAG, BleService.ACTION_GATT_DISCONNECTED);
	        		// Drops the discovery flag and the binding so the next connectBack starts a
	        		// fresh bind or scan.
	        		DiscolorDJ.gattDiscovered = false;
	        		setStatus(R.string.not_connected);
	    			
	            	// terminate BLE service
	    			if(DiscolorDJ.bleService != null) {
	    				unbindService(bleServiceConnection);
    	            	DiscolorDJ.bleService = null;
	    			}
	            	break;
	    	}
	    }
	};

	/**
	 * Scans for BLE devices when no BLE service is bound and no valid last address exists.
	 */
	@SuppressLint("NewApi")
	private void startScanBLE() {
		// start scan
		boolean isBLEPlatform = Build.VERSION.SDK_INT > 17;
		// isBLEPlatform is true on API 18 and above. A scanner is created only while none exists, and
		// stopScanBLE resets it to null so the next start builds a fresh one.
		if(isBLEPlatform && scanner == null) {
			scanner = new BleScanner(mBluetoothAdapter, new BluetoothAdapter.LeScanCallback() {
				
		        @Override
		        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
		                String name = device.getName();
		                // The callback can fire for several matching devices before the handler
		                // stops the scan; each match overwrites connectingAddress and posts
		                // another scan result message.
		                if(name != null && name.contains(BT_BLE_NAME1)) {        //if scanned BLE device name contains "[name]"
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
	
	@SuppressLint("NewApi")
	private void stopScanBLE() {
		boolean isBLEPlatform = Build.VERSION.SDK_INT > 17;
		if(isBLEPlatform && scanner != null)
		{
			scanner.stopScanning();
			scanner = null;
		}
	}

	/**
	 * Status is shown as a short toast; the string overload takes composed text such as the device
	 * name.
	 */
	private void setStatus(String s) {
		Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
	}
	
	private void setStatus(int s) {
		Toast.makeText(getApplicationContext(), getString(s), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Writes go out only when a BleService is bound and the UART service has been found.
	 */
	private void sendBytesBLE(byte[] byteArray) {
		if(DiscolorDJ.bleService != null && DiscolorDJ.gattDiscovered) {
			Log.i("Mainmenu", "send: " + BytesUtils.BytesToString(byteArray));
	        DiscolorDJ.UartSensor.setData(byteArray);
	        DiscolorDJ.bleService.updateSensor(DiscolorDJ.UartSensor);
		}
	}

	/**
	 * Time of the last back press that showed the exit toast; 0 makes the first press always show
	 * it.
	 */
	private long exitTime = 0;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if (keyCode == KeyEvent.KEYCODE_BACK
    			&& event.getAction() == KeyEvent.ACTION_DOWN) {

	    	// Double press to exit: a press at 10000 ms shows the toast; a second one at 11500 ms
	    	// (1500 apart) exits, while one at 12500 ms (2500 apart) shows the toast again and
	    	// resets the time.
	    	if ((System.currentTimeMillis() - exitTime) > 2000) {
	    		Toast.makeText(getApplicationContext(), R.string.click_exit_sure,Toast.LENGTH_SHORT).show();
	    		exitTime = System.currentTimeMillis();
	    		return true;
	    	}
	    	else
	    	{
	    		// Exit sequence: stop the player service, run the onDestroy teardown, ask the
	    		// application to exit, finish, then end the process.
	    		if (DiscolorDJ.mService != null) {
	                
					try {
						DiscolorDJ.mService.stop();
	                
					} catch (RemoteException e) {
						e.printStackTrace();
					}
		        }
	    		onDestroy();
	    		((DiscolorDJ) this.getApplicationContext()).exit();
	    		finish();
	    		System.exit(0);
	
	    		return false;
	    	}
    	}
    	return super.onKeyDown(keyCode, event);
    }
}
