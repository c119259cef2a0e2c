/*
 * Splash screen that shows a launch image and opens ActivityMainmenu1 two seconds later, finishing
 * itself. Before that it reads the last device address from the default SharedPreferences under
 * app.getLastAddrKey(), with "" as the default. With no Bluetooth adapter it shows a toast and
 * finishes. When Bluetooth is off it cancels the timer and asks the system to turn Bluetooth on.
 * onActivityResult then starts a new two-second timer on RESULT_OK, or shows a toast and finishes
 * on any other result.
 */
package com.lorvomex.discolordj;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class ActivityWelcome extends Activity {
	
	
	// Debugging for LOGCAT
	private static final String TAG = "Welcome";
	private static final boolean D = false;
	private DiscolorDJ app;
	
	 private static final int REQUEST_ENABLE_BT = 1;
	// Member fields
	private BluetoothAdapter mBluetoothAdapter = null;
	private String lastAddress = null;
	BluetoothDevice mDevice;
	Timer timer;
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
            app = (DiscolorDJ) getApplicationContext();
            app.addActivity(this);

	        getWindow().setFlags(0x7D0, 0x7D0);
		
		
		 ImageView iv = new ImageView(this);
		    iv.setImageResource(R.drawable.lauch);
		    setContentView(iv);
		    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this); 
		    lastAddress = sharedPreferences.getString(app.getLastAddrKey(), "");
		    
		    timer = new Timer();     
			    
		// Get local Bluetooth adapter
		        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		        // If the adapter is null, then Bluetooth is not supported
		        if (mBluetoothAdapter == null) {
		            Toast.makeText(this, R.string.no_bt_device, Toast.LENGTH_LONG).show();
		            finish();
		            return;
		        }
		        
		        // The task runs on the Timer's own thread, not the UI thread, two seconds after
		        // scheduling.
		        timer.schedule(new TimerTask() {
					@Override
					public void run() {
						Intent intent = new Intent(getApplicationContext(),ActivityMainmenu1.class);	        
				        startActivity(intent);
				        ActivityWelcome.this.finish();
				        return;
					}
		    	},2*1000);
		        
		        if (!mBluetoothAdapter.isEnabled()) {
		            // The pending task is dropped and timer is set to null, so onDestroy skips it
		            // until onActivityResult makes a new one.
		            timer.cancel();
		            timer.purge();
		            timer = null;
		        	Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);		        
		            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
		        } 	
		        
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	        switch (requestCode) {
	            case REQUEST_ENABLE_BT:
	                // When the request to enable Bluetooth returns
	                if (resultCode == Activity.RESULT_OK) {
	                	// A new Timer is needed because a cancelled Timer throws
	                	// IllegalStateException on schedule.
	                	timer = new Timer();
	                	timer.schedule(new TimerTask() {
							@Override
							public void run() {
								Intent intent = new Intent(getApplicationContext(),ActivityMainmenu1.class);	        
						        startActivity(intent);
						        ActivityWelcome.this.finish();
								return;
							}
				    	},2*1000);
	                } else {
	                    // User did not enable Bluetooth or an error occurred
	                    Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
	                    // Any result other than RESULT_OK, such as the user declining, closes the
	                    // splash without opening the menu.
	                    finish();
	                }
	        }
	    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A splash left before its two seconds opens no main menu, and the timer's thread ends.
		if (timer != null)
			timer.cancel();
	}


}
