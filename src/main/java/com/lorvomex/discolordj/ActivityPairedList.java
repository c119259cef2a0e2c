/*
 * Lets the user pick a bonded Bluetooth device and returns its address as the activity result. The
 * address last stored on the DiscolorDJ application is listed first and flagged true, if it is a
 * valid Bluetooth address. The remaining bonded devices follow, and the device with that address
 * is skipped so it is not listed twice. Tapping a row finishes with RESULT_OK and the address
 * under EXTRA_DEVICE_ADDRESS. onDestroy then overwrites the stored address on the application.
 */
package com.lorvomex.discolordj;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.Set;

public class ActivityPairedList extends ActionBarActivity {

	private static final String TAG = "PairedListActivity";
	private static final boolean D = false;
	
	/**
	 * Key for the chosen device's address in the result Intent; the caller must read the extra
	 * with this same key.
	 */
	public static final String EXTRA_DEVICE_ADDRESS = "ExtraDeviceAddress";
	
	/**
	 * Read once in onCreate and used twice: to add the first row and to keep that device out of
	 * the bonded-device loop.
	 */
	private String address;
	
	private BluetoothAdapter mBtAdapter;
	private BTDevicesAdapter deviceListAdapter;
	
	private ListView lv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paired_list);

		lv = (ListView) findViewById(R.id.lv_list);
		
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        
        address = ((DiscolorDJ) this.getApplicationContext()).getLastConnectAddress();
        
	    if (deviceListAdapter == null) {
	    	deviceListAdapter = new BTDevicesAdapter(getBaseContext());
	    	lv.setAdapter(deviceListAdapter);
	    	// getRemoteDevice throws IllegalArgumentException for a malformed address, so the
	    	// stored value is validated first; a null or invalid value just leaves the list
	    	// without a first row.
	    	if(BluetoothAdapter.checkBluetoothAddress(address))
	    		deviceListAdapter.addDevice(mBtAdapter.getRemoteDevice(address), true);
	    }

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A null device means nothing is returned: the tap is ignored and the picker stays
				// open.
				BluetoothDevice device = deviceListAdapter.getDevice(position);
                if (device != null) {
                	Intent intent = new Intent();
                	intent.putExtra(EXTRA_DEVICE_ADDRESS, device.getAddress());
                	setResult(RESULT_OK, intent);
                    finish();
                }
			}
		});
        
        Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
          for (BluetoothDevice device : pairedDevices) {
        	  // Compared by address string, not by object, because the first row was built from
        	  // getRemoteDevice rather than taken from this set.
        	  if(!device.getAddress().equals(address))
        		  deviceListAdapter.addDevice(device, false);
          }
        }
	}
	
	@Override
    protected void onDestroy() {
    	super.onDestroy();
    	((DiscolorDJ) this.getApplicationContext()).setLastConnectAddress("");
    	}

}
