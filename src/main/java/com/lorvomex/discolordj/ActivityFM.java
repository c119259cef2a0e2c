/*
 * Drives an FM tuner screen: buttons, a seek bar and a grid of 15 preset slots each build a short
 * byte command and pass it to app.commandsendBytes. Each command is a two-byte code from
 * SmartBTCommand.COMMAND_HI/COMMAND_LO, sometimes followed by a frequency and a slot number.
 * Frequencies are held as integers in tenths of a megahertz, so 875 is shown as "87.5". Replies
 * arrive as BleService broadcasts and go to parseBytes, which updates the label, seek bar and
 * preset arrays and sometimes sends the next request. onStart sends 2817; its reply leads to 2572,
 * whose reply leads to 2573, which fills the preset grid.
 */
package com.lorvomex.discolordj;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorvomex.bluetooth.ble.service.BleService;
import com.lorvomex.widget.button.SolidImageButton;

public class ActivityFM extends ActionBarActivity {
	private DiscolorDJ app;
	/**
	 * Grid labels, shared with the adapter; after each change a new adapter is built from this
	 * array.
	 */
	private String[] names = new String[15];
	private int[] images = new int[15];
	private TextView tv_freq;
	private SeekBar sb;
	/**
	 * Preset count from the last reply, capped at 14 or 15 depending on which reply set it.
	 */
	int channelCount;
	/**
	 * Preset frequencies in tenths of MHz; 0 marks an empty slot, and the loops here touch only
	 * the first 15 entries.
	 */
	int[] channelFrequencies = new int[30];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fm);
		app = (DiscolorDJ) getApplicationContext();
		app.addActivity(this);
		tv_freq = (TextView) findViewById(R.id.tv_freq);
		// Matches seek bar progress 0, since 0 + 875 = 875 is shown as 87.5.
		tv_freq.setText("87.5MHz");
		// Every slot starts empty, so clicking it sends nothing until a frequency is stored.
		for (int j = 0; j < 15; j++) {
			channelFrequencies[j] = 0;
			names[j] = "";
			images[j] = R.drawable.fre_temp;
		}
		GridView g1 = (GridView) findViewById(R.id.gv_channlefre);
		g1.setAdapter(new AdapterGridFrechanel(this, names, images));

		// Long press stores the current frequency into the pressed preset slot
		g1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Store command: code 2578, then the frequency's high and low bytes, then the slot
				// number.
				byte hc = (byte) SmartBTCommand
						.COMMAND_HI(2578);
				byte lc = (byte) SmartBTCommand
						.COMMAND_LO(2578);
				// Seek bar progress 120 gives 995, so the slot label becomes "99.5".
				channelFrequencies[position] = sb.getProgress() + 875;
				int value = channelFrequencies[position];
				byte slot = (byte) position;
				// The device gets slot numbers starting at 1, so grid position 0 is sent as 1.
				slot++;
				byte hv = (byte) SmartBTCommand.COMMAND_HI(value);
				byte lv = (byte) SmartBTCommand.COMMAND_LO(value);
				byte[] tempb = { hc, lc, hv, lv, slot };
				app.commandsendBytes(tempb);
				names[position] = (channelFrequencies[position] / 10) + "."
						+ channelFrequencies[position] % 10;
				images[position] = R.drawable.fre_temp;
				updateChannels();
				// Returning true consumes the long press, so the click listener below does not
				// also tune.
				return true;
			}
		});
		g1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Only slots holding a real frequency (at least 875) tune; empty slots hold 0 and
				// are ignored.
				if (channelFrequencies[position] >= 875) {
					byte hc = (byte) SmartBTCommand
							.COMMAND_HI(2570);
					byte lc = (byte) SmartBTCommand
							.COMMAND_LO(2570);
					int value = channelFrequencies[position];
					byte hv = (byte) SmartBTCommand.COMMAND_HI(value);
					byte lv = (byte) SmartBTCommand.COMMAND_LO(value);
					byte[] tempb = { hc, lc, hv, lv };
					tv_freq.setText(value / 10 + "." + value % 10 + "MHz");
					app.commandsendBytes(tempb);
				}
			}

		});
		Button btn_scan = (Button) findViewById(R.id.btn_play);
		// The device's country, not its language, picks the Chinese or default scan image.
		String country = getResources().getConfiguration().locale.getCountry();
		if (country.equals("CN")) {
			btn_scan.setBackgroundResource(R.drawable.scan_chinese);
		} else
			btn_scan.setBackgroundResource(R.drawable.scan);
		btn_scan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				byte hc = (byte) SmartBTCommand
						.COMMAND_HI(2567);
				byte lc = (byte) SmartBTCommand
						.COMMAND_LO(2567);
				byte[] tempb = { hc, lc };
				app.commandsendBytes(tempb);

			}
		});
		SolidImageButton btn_prev = (SolidImageButton) findViewById(R.id.btn_prev);
		btn_prev.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Like the up, down and next buttons below, this sends only a code; the label and
				// seek bar change when its reply (2566) is handled in parseBytes.
				byte hc = (byte) SmartBTCommand
						.COMMAND_HI(2566);
				byte lc = (byte) SmartBTCommand
						.COMMAND_LO(2566);
				byte[] tempb = { hc, lc };
				app.commandsendBytes(tempb);

			}
		});
		SolidImageButton btn_up = (SolidImageButton) findViewById(R.id.btn_up);
		btn_up.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				byte hc = (byte) SmartBTCommand
						.COMMAND_HI(2563);
				byte lc = (byte) SmartBTCommand
						.COMMAND_LO(2563);
				byte[] tempb = { hc, lc };
				app.commandsendBytes(tempb);
			}
		});
		SolidImageButton btn_dowm = (SolidImageButton) findViewById(R.id.btn_dowm);
		btn_dowm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				byte hc = (byte) SmartBTCommand
						.COMMAND_HI(2564);
				byte lc = (byte) SmartBTCommand
						.COMMAND_LO(2564);
				byte[] tempb = { hc, lc };
				app.commandsendBytes(tempb);
			}
		});
		SolidImageButton btn_next = (SolidImageButton) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				byte hc = (byte) SmartBTCommand
						.COMMAND_HI(2565);
				byte lc = (byte) SmartBTCommand
						.COMMAND_LO(2565);
				byte[] tempb = { hc, lc };
				app.commandsendBytes(tempb);
			}
		});
		// Progress 0..205 maps to 87.5..108.0 MHz (in 0.1 MHz units)
		sb = (SeekBar) findViewById(R.id.sb_fm);
		sb.setMax(205);
		sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The tune command goes out once, when the drag ends; onProgressChanged only
				// relabels, so positions passed during the drag send nothing.
				byte hc = (byte) SmartBTCommand
						.COMMAND_HI(2570);
				byte lc = (byte) SmartBTCommand
						.COMMAND_LO(2570);
				int value = seekBar.getProgress() + 875;
				byte hv = (byte) SmartBTCommand.COMMAND_HI(value);
				byte lv = (byte) SmartBTCommand.COMMAND_LO(value);

				byte[] tempb = { hc, lc, hv, lv };
				app.commandsendBytes(tempb);
				tv_freq.setText(value / 10 + "." + value % 10 + "MHz");
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Also fires when parseBytes calls sb.setProgress, so the label follows device
				// replies as well as the user.
				int value = seekBar.getProgress() + 875;
				tv_freq.setText(value / 10 + "." + value % 10 + "MHz");
			}
		});

		IntentFilter filter = new IntentFilter();
		filter.addAction(BleService.ACTION_DATA_AVAILABLE);
		// Registered here and removed in onDestroy, so replies are handled for as long as the
		// activity exists.
		this.registerReceiver(mReceiver, filter);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Runs on every start, not just the first, so the request chain in parseBytes restarts
		// each time the screen becomes visible.
		byte hc = (byte) SmartBTCommand.COMMAND_HI(2817);
		byte lc = (byte) SmartBTCommand.COMMAND_LO(2817);
		byte[] tempb = { hc, lc };
		app.commandsendBytes(tempb);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if (BleService.ACTION_DATA_AVAILABLE.equals(action)) {
				// The payload is passed on as is; parseBytes drops it unless app.checkBytes
				// accepts it.
				byte[] b = intent.getByteArrayExtra(BleService.EXTRA_DATA);
				parseBytes(b);
			}

		}
	};

	/**
	 * Rebuilds the grid adapter from the current names and images; parseBytes repeats the same
	 * steps inline for the preset list.
	 */
	private void updateChannels() {
		GridView g1 = (GridView) findViewById(R.id.gv_channlefre);
		g1.setAdapter(new AdapterGridFrechanel(this, names, images));
	}

	private void parseBytes(byte[] byt) {
		if (!app.checkBytes(byt))
			return;
		// Bytes 3 and 4 form the code; masking drops sign extension. Example: 0x8A, 0x0C give
		// 0x8A0C, and clearing the top bit leaves 0x0A0C = 2572.
		int command = ((byt[3] << 8) & 0xff00)
				+ (byt[4] & 0xff);
		// Only replies (high bit set) are handled
		if ((command & 0x8000) == 0)
			return;

		command = command & 0x7fff;
		switch (command) {
		// Both branches send 2572; the else branch also hides the preset grid when bytes 5 and 6
		// are neither (8, 35) nor (5, 83).
		case 2817: {
			if ((byt[5] == 8 && (byt[6] == 35))
					|| ((byt[5] == 5) && (byt[6] == 83))) {
				byte hc = (byte) SmartBTCommand
						.COMMAND_HI(2572);
				byte lc = (byte) SmartBTCommand
						.COMMAND_LO(2572);

				byte[] tempb = { hc, lc };

				app.commandsendBytes(tempb);
			} else {

				GridView g1 = (GridView) findViewById(R.id.gv_channlefre);
				g1.setVisibility(View.GONE);
				byte hc = (byte) SmartBTCommand
						.COMMAND_HI(2572);
				byte lc = (byte) SmartBTCommand
						.COMMAND_LO(2572);
				byte[] tempb = { hc, lc };
				app.commandsendBytes(tempb);
			}
			break;

		}
		// Count from byte 5, capped at 14, then the preset list is requested with 2573.
		case 2575: {
			channelCount = byt[5];
			if (channelCount > 14)
				channelCount = 14;
			byte hc = (byte) SmartBTCommand
					.COMMAND_HI(2573);
			byte lc = (byte) SmartBTCommand
					.COMMAND_LO(2573);
			byte[] tempb = { hc, lc };
			app.commandsendBytes(tempb);
			break;
		}
		case 2573: {
			// Preset list: one byte per channel, offset from 87.5 MHz
			channelCount = byt[2];
			if (channelCount > 15)
				channelCount = 15;
			int i;
			// All 15 slots are cleared first so slots beyond the new count lose their old labels.
			for (i = 0; i < 15; i++) {
				channelFrequencies[i] = 0;
				names[i] = " ";
				images[i] = R.drawable.fre_temp;
			}
			for (i = 0; i < channelCount; i++) {
				// Masking reads the byte as unsigned: 0x7C is 124, plus 875 gives 999, labelled
				// "99.9".
				channelFrequencies[i] = byt[i + 5] & 0xff;
				channelFrequencies[i] += 875;
				names[i] = (channelFrequencies[i] / 10) + "."
						+ channelFrequencies[i] % 10;
				images[i] = R.drawable.fre_temp;
			}
			GridView g1 = (GridView) findViewById(R.id.gv_channlefre);
			g1.setAdapter(new AdapterGridFrechanel(this, names, images));
			break;
		}
		// Replies to codes sent by the seek bar, preset clicks and step buttons carry the
		// frequency in bytes 5 and 6 when byte 2 exceeds 1; 0x03, 0xF3 gives 1011, shown as
		// 101.1MHz with progress 136.
		case 2566:
		case 2565:
		case 2564:
		case 2562:
		case 2570:
		case 2574:
		case 2563: {
			if (byt[2] > 1) {
				int value = (byt[5] << 8) + (byt[6] & 0xff);
				int progress = value - 875;
				tv_freq.setText(value / 10 + "." + value % 10 + "MHz");
				sb.setProgress(progress);
			}
			break;
		}
		// Either code triggers a fresh preset-list request with 2573.
		case 258:
		case 2822: {
			byte hc = (byte) SmartBTCommand
					.COMMAND_HI(2573);
			byte lc = (byte) SmartBTCommand
					.COMMAND_LO(2573);
			byte[] tempb = { hc, lc };
			app.commandsendBytes(tempb);

			break;
		}
		// Frequency sits in bytes 5 and 6, count in byte 8; label and seek bar change only within
		// 875..1080, the seek bar's range, but 2573 is sent whatever the frequency.
		case 2572: {
			if (byt[2] > 3) {

				int value = (byt[5] << 8) + (byt[6] & 0xff);
				int progress = value - 875;
				channelCount = byt[8];
				if (channelCount > 15)
					channelCount = 15;

				if ((value >= 875) && (value <= 1080)) {
					tv_freq.setText(value / 10 + "." + value % 10 + "MHz");
					sb.setProgress(progress);
				}
				byte hc = (byte) SmartBTCommand
						.COMMAND_HI(2573);
				byte lc = (byte) SmartBTCommand
						.COMMAND_LO(2573);
				byte[] tempb = { hc, lc };

				app.commandsendBytes(tempb);
			}
			break;
		}
		// Codes not listed here are ignored.
		default: {
		}
		}

	}
}
