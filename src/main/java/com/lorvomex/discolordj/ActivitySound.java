/*
 * Sound screen that sends the device's volume, microphone, guitar, source and five-band equaliser
 * settings, and shows the values the device reports back. onCreate first sends four two-byte
 * packets, then sets up each slider to send [hi, lo, progress] when the user lets go. The source
 * grid sends one byte chosen per tile. Replies arrive as BleService.ACTION_DATA_AVAILABLE
 * broadcasts. mReceiver reads a 16-bit code at offset 3 and moves the matching sliders and labels,
 * which is why the views are kept in fields. The receiver is registered at the end of onCreate and
 * unregistered in onDestroy.
 */
package com.lorvomex.discolordj;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorvomex.bluetooth.ble.service.BleService;
import com.lorvomex.widget.seekbar.VerticalSeekBar;

public class ActivitySound extends ActionBarActivity {
	
	private static final String TAG = "ActivitySound";
	
	private DiscolorDJ app;
	
	private GridView gridView;
	
	private SeekBar sb_vol;
	private SeekBar sb_mic;
	private SeekBar sb_gutar;
	
	private TextView tv_eq1;
	private TextView tv_eq2;
	private TextView tv_eq3;
	private TextView tv_eq4;
	private TextView tv_eq5;
	
	private VerticalSeekBar vsb_eq1;
	private VerticalSeekBar vsb_eq2;
	private VerticalSeekBar vsb_eq3;
	private VerticalSeekBar vsb_eq4;
	private VerticalSeekBar vsb_eq5;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sound);

		app = (DiscolorDJ) getApplicationContext();
		app.addActivity(this);
		
		// Four packets with no value byte, one for each of the codes 1044, 1028, 1043 and 1042,
		// unlike the three-byte packets the sliders send.
		byte hi = (byte) SmartBTCommand.COMMAND_HI(1044);
		byte lo = (byte) SmartBTCommand.COMMAND_LO(1044);
		byte[] b = { hi, lo};
		app.commandsendBytes(b);
		
		hi = (byte) SmartBTCommand.COMMAND_HI(1028);
		lo = (byte) SmartBTCommand.COMMAND_LO(1028);
		byte[] c = { hi, lo};
		app.commandsendBytes(c);
		
		hi = (byte) SmartBTCommand.COMMAND_HI(1043);
		lo = (byte) SmartBTCommand.COMMAND_LO(1043);
		byte[] d = { hi, lo};
		app.commandsendBytes(d);
		
		hi = (byte) SmartBTCommand.COMMAND_HI(1042);
		lo = (byte) SmartBTCommand.COMMAND_LO(1042);
		byte[] e = { hi, lo};
		app.commandsendBytes(e);
		
		sb_vol = (SeekBar)findViewById(R.id.sb_vol);
		// Volume ranges 0 to 32 and starts at 16 until the device reports its value; any progress
		// fits a byte, so the cast in the listener keeps it unchanged.
		sb_vol.setMax(32);
		sb_vol.setProgress(16);
		sb_vol.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Sending only on release gives one packet per drag carrying the final value;
				// releasing at 20, for example, sends {hi, lo, 20}.
				byte hi = (byte) SmartBTCommand.COMMAND_HI(1027);
				byte lo = (byte) SmartBTCommand.COMMAND_LO(1027);
				byte val = (byte) seekBar.getProgress();
				byte[] b = { hi, lo, val};
				app.commandsendBytes(b);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			// Left empty so that dragging sends nothing; setProgress from mReceiver reaches only
			// this callback, never onStopTrackingTouch, so updates from the device are not echoed
			// back.
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});

		sb_mic = (SeekBar)findViewById(R.id.sb_mic);
		// Microphone ranges 0 to 16 and starts at the midpoint 8 until the device reports its
		// level.
		sb_mic.setMax(16);
		sb_mic.setProgress(8);
		sb_mic.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Microphone level is sent under code 1034 on release.
				byte hi = (byte) SmartBTCommand.COMMAND_HI(1034);
				byte lo = (byte) SmartBTCommand.COMMAND_LO(1034);
				byte val = (byte) seekBar.getProgress();
				byte[] b = { hi, lo, val};
				app.commandsendBytes(b);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});
		
		sb_gutar = (SeekBar)findViewById(R.id.sb_gutar);
		// Same 0 to 16 range and midpoint start as the microphone slider, but sent under its own
		// code.
		sb_gutar.setMax(16);
		sb_gutar.setProgress(8);
		sb_gutar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Guitar level is sent under code 1041 on release.
				byte hi = (byte) SmartBTCommand.COMMAND_HI(1041);
				byte lo = (byte) SmartBTCommand.COMMAND_LO(1041);
				byte val = (byte) seekBar.getProgress();
				byte[] b = { hi, lo, val};
				app.commandsendBytes(b);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});
		
		gridView = (GridView) findViewById(R.id.gv_sound);
		gridView.setAdapter(new AdapterGridSound(this));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// grid position -> sound source value expected by the device
				byte val = 0;
				// The device value is not the grid position: tapping the first tile sends 0x02 and
				// the second 0x01, and a position outside 0 to 4 keeps the default 0, the same
				// byte as position 4.
				switch(position) {
					case 0:
						val = 0x02;
						break;
					case 1:
						val = 0x01;
						break;
					case 2:
						val = 0x04;
						break;
					case 3:
						val = 0x03;
						break;
					case 4:
						val = 0x00;
						break;
				}
				
				// Every tile sends code 1029; only the third byte tells the sources apart.
				byte hi = (byte) SmartBTCommand.COMMAND_HI(1029);
				byte lo = (byte) SmartBTCommand.COMMAND_LO(1029);
				byte[] b = { hi, lo, val };
				app.commandsendBytes(b);
			}
		});
		
		tv_eq1 = (TextView)findViewById(R.id.tv_eq1);
		tv_eq2 = (TextView)findViewById(R.id.tv_eq2);
		tv_eq3 = (TextView)findViewById(R.id.tv_eq3);
		tv_eq4 = (TextView)findViewById(R.id.tv_eq4);
		tv_eq5 = (TextView)findViewById(R.id.tv_eq5);
		
		// Each band ranges 0 to 100 and starts at 50; at most 100, the progress stays positive
		// when cast to a signed byte.
		vsb_eq1 = (VerticalSeekBar)findViewById(R.id.sb_eq1);
		vsb_eq1.setMax(100);
		vsb_eq1.setProgress(50);
		// This listener mirrors the value into tv_eq1 while it moves and sends code 1036 with the
		// value on release.
		vsb_eq1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				byte hi = (byte) SmartBTCommand.COMMAND_HI(1036);
				byte lo = (byte) SmartBTCommand.COMMAND_LO(1036);
				byte val = (byte) seekBar.getProgress();
				byte[] b = { hi, lo, val };
				app.commandsendBytes(b);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				tv_eq1.setText("" + progress);
			}
		});
		
		// Also registered through VerticalSeekBar's own listener interface and sends the same 1036
		// packet on release; its onProgressChanged leaves the label alone.
		vsb_eq1.setOnTraditionalSeekBarChangeListener(new VerticalSeekBar.OnTraditionalSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				byte hi = (byte) SmartBTCommand.COMMAND_HI(1036);
				byte lo = (byte) SmartBTCommand.COMMAND_LO(1036);
				byte val = (byte) seekBar.getProgress();
				byte[] b = { hi, lo, val };
				app.commandsendBytes(b);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});
		
		// Band 2 follows the band 1 pattern with code 1037 and label tv_eq2.
		vsb_eq2 = (VerticalSeekBar)findViewById(R.id.sb_eq2);
		vsb_eq2.setMax(100);
		vsb_eq2.setProgress(50);
		vsb_eq2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				byte hi = (byte) SmartBTCommand.COMMAND_HI(1037);
				byte lo = (byte) SmartBTCommand.COMMAND_LO(1037);
				byte val = (byte) seekBar.getProgress();
				byte[] b = { hi, lo, val };
				app.commandsendBytes(b);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				tv_eq2.setText("" + progress);
			}
		});
		vsb_eq2.setOnTraditionalSeekBarChangeListener(new VerticalSeekBar.OnTraditionalSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				byte hi = (byte) SmartBTCommand.COMMAND_HI(1037);
				byte lo = (byte) SmartBTCommand.COMMAND_LO(1037);
				byte val = (byte) seekBar.getProgress();
				byte[] b = { hi, lo, val };
				app.commandsendBytes(b);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});

		// Band 3 uses code 1038 and label tv_eq3.
		vsb_eq3 = (VerticalSeekBar)findViewById(R.id.sb_eq3);
		vsb_eq3.setMax(100);
		vsb_eq3.setProgress(50);
		vsb_eq3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				byte hi = (byte) SmartBTCommand.COMMAND_HI(1038);
				byte lo = (byte) SmartBTCommand.COMMAND_LO(1038);
				byte val = (byte) seekBar.getProgress();
				byte[] b = { hi, lo, val };
				app.commandsendBytes(b);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				tv_eq3.setText("" + progress);
			}
		});
		vsb_eq3.setOnTraditionalSeekBarChangeListener(new VerticalSeekBar.OnTraditionalSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				byte hi = (byte) SmartBTCommand.COMMAND_HI(1038);
				byte lo = (byte) SmartBTCommand.COMMAND_LO(1038);
				byte val = (byte) seekBar.getProgress();
				byte[] b = { hi, lo, val };
				app.commandsendBytes(b);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});

		// Band 4 uses code 1039 and label tv_eq4.
		vsb_eq4 = (VerticalSeekBar)findViewById(R.id.sb_eq4);
		vsb_eq4.setMax(100);
		vsb_eq4.setProgress(50);
		vsb_eq4.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				byte hi = (byte) SmartBTCommand.COMMAND_HI(1039);
				byte lo = (byte) SmartBTCommand.COMMAND_LO(1039);
				byte val = (byte) seekBar.getProgress();
				byte[] b = { hi, lo, val };
				app.commandsendBytes(b);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				tv_eq4.setText("" + progress);
			}
		});
		vsb_eq4.setOnTraditionalSeekBarChangeListener(new VerticalSeekBar.OnTraditionalSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				byte hi = (byte) SmartBTCommand.COMMAND_HI(1039);
				byte lo = (byte) SmartBTCommand.COMMAND_LO(1039);
				byte val = (byte) seekBar.getProgress();
				byte[] b = { hi, lo, val };
				app.commandsendBytes(b);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});
		
		// Band 5 uses code 1040 and label tv_eq5; the five band codes run in sequence from 1036 to
		// 1040.
		vsb_eq5 = (VerticalSeekBar)findViewById(R.id.sb_eq5);
		vsb_eq5.setMax(100);
		vsb_eq5.setProgress(50);
		vsb_eq5.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				byte hi = (byte) SmartBTCommand.COMMAND_HI(1040);
				byte lo = (byte) SmartBTCommand.COMMAND_LO(1040);
				byte val = (byte) seekBar.getProgress();
				byte[] b = { hi, lo, val };
				app.commandsendBytes(b);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				tv_eq5.setText("" + progress);
			}
		});
		vsb_eq5.setOnTraditionalSeekBarChangeListener(new VerticalSeekBar.OnTraditionalSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				byte hi = (byte) SmartBTCommand.COMMAND_HI(1040);
				byte lo = (byte) SmartBTCommand.COMMAND_LO(1040);
				byte val = (byte) seekBar.getProgress();
				byte[] b = { hi, lo, val };
				app.commandsendBytes(b);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});

		// Registered only after every view field is assigned, because onReceive dereferences them
		// and would throw on a null field.
		final IntentFilter filter = new IntentFilter();
		filter.addAction(BleService.ACTION_DATA_AVAILABLE);
		registerReceiver(mReceiver, filter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate; without it the receiver would stay registered
		// after this activity is destroyed.
		unregisterReceiver(mReceiver);
	}

	/**
	 * Built as a field initializer, so it exists before onCreate registers it.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if(BleService.ACTION_DATA_AVAILABLE.equals(action)) {
				final byte[] data = intent.getByteArrayExtra(BleService.EXTRA_DATA);
				// Packets under five bytes are dropped before the code is read at offset 3; each
				// case below also checks that its payload bytes from offset 5 are present.
				if (data == null || data.length < 5) {
					return;
				}
				Log.i(TAG, "ACTION_DATA_AVAILABLE: " + BytesUtils.BytesToString(data));
				// The mask keeps the low 16 bits as a non-negative int, so a code with its top bit
				// set, such as 33796, can equal a case constant instead of sign-extending to a
				// negative value.
				int command = BytesUtils.byteToShort(data, 3) & 0xFFFF;
				switch(command) {
					// Code 33796 carries the volume in byte 5 and moves sb_vol.
					case 33796:
						if (data.length > 5)
							sb_vol.setProgress(data[5]);
						break;
					// Code 33810 updates the guitar slider and 33811 the microphone slider, each
					// from byte 5.
					case 33810:
						if (data.length > 5)
							sb_gutar.setProgress(data[5]);
						break;
					case 33811:
						if (data.length > 5)
							sb_mic.setProgress(data[5]);
						break;
					// Code 33812 carries all five bands in bytes 5 to 9, hence the ten-byte
					// minimum. Each value goes to its label and its slider in band order. Any
					// other code matches no case and is ignored.
					case 33812: {
						if (data.length < 10)
							break;
						byte eq1 = data[5];
						byte eq2 = data[6];
						byte eq3 = data[7];
						byte eq4 = data[8];
						byte eq5 = data[9];
						tv_eq1.setText("" + eq1);
						tv_eq2.setText("" + eq2);
						tv_eq3.setText("" + eq3);
						tv_eq4.setText("" + eq4);
						tv_eq5.setText("" + eq5);
						vsb_eq1.setProgress(eq1);
						vsb_eq2.setProgress(eq2);
						vsb_eq3.setProgress(eq3);
						vsb_eq4.setProgress(eq4);
						vsb_eq5.setProgress(eq5);
						break;
					}
				}
			}
		}
		
	};

}
