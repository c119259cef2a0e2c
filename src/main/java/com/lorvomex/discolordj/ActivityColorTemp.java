/*
 * Sends light settings from two controls. Two seek bars send a warmth value and a luminance value
 * from 0 to 255, each as a three-byte command when the user lets go. Two grids of preset swatches
 * send command 0x0809 with a preset number: the first grid's positions 0 to 2 become 1 to 3, and
 * the second grid's positions 0 to 1 become 4 to 5.
 */
package com.lorvomex.discolordj;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SeekBar;

public class ActivityColorTemp extends ActionBarActivity {
	private DiscolorDJ app;
	/**
	 * names1/colors1 and names2/colors2 are parallel arrays and must keep equal lengths.
	 */
	private int[] names1 = new int[] {
			R.string.ct1,
			R.string.ct2,
			R.string.ct3,
	};

	/**
	 * ARGB colour values with full alpha; entry i is the swatch shown for names1[i].
	 */
	private int[] colors1 = new int[] {
			0xffffffff,
			0xffe5e5fe,
			0xfffcd856,
	};
	
	private int[] names2 = new int[] {
			R.string.ct4,
			R.string.ct5,
	};

	private int[] colors2 = new int[] {
			0xfff29c27,
			0xffee8026,
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_color_temp);
		app = (DiscolorDJ) getApplicationContext();
		app.addActivity(this);
		
		SeekBar sb_cool_warm = (SeekBar) findViewById(R.id.sb_warm);
		// A maximum of 255 keeps progress within one byte. The byte cast keeps the bit pattern, so
		// 200 is sent as 0xC8 even though Java reads that byte as -56.
		sb_cool_warm.setMax(255);
		// The bar starts at mid-scale, but nothing is sent until the user moves and releases it.
		sb_cool_warm.setProgress(128);
		sb_cool_warm.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Sent only when the touch ends, so one drag produces one command rather than one
				// per progress step.
				byte b0 = (byte)SmartBTCommand.COMMAND_HI(0x0807);
				byte b1 = (byte)SmartBTCommand.COMMAND_LO(0x0807);
				byte b2 = (byte)seekBar.getProgress();
				byte[] b = new byte[]{b0,b1,b2};
				app.commandsendBytes(b);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
		});
		
		SeekBar sb_lumin = (SeekBar) findViewById(R.id.sb_lumin);
		sb_lumin.setMax(255);
		sb_lumin.setProgress(128);
		sb_lumin.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Same three-byte layout as the warmth bar, with code 0x0808 and the luminance
				// level as the third byte.
				byte b0 = (byte)SmartBTCommand.COMMAND_HI(0x0808);
				byte b1 = (byte)SmartBTCommand.COMMAND_LO(0x0808);
				byte b2 = (byte)seekBar.getProgress();
				byte[] b = new byte[]{b0,b1,b2};
				app.commandsendBytes(b);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
		});
		
		GridView gridView1 = (GridView) findViewById(R.id.gv_color_temp1);
		gridView1.setAdapter(new AdapterGridColorTemp(this, names1, colors1));
		gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				byte b0 = (byte)SmartBTCommand.COMMAND_HI(0x0809);
				byte b1 = (byte)SmartBTCommand.COMMAND_LO(0x0809);
				// Grid positions start at 0 but preset numbers start at 1, so tapping the third
				// swatch (position 2) sends 3.
				byte b2 = (byte)(position+1);
				byte[] b = new byte[]{b0,b1,b2};
				app.commandsendBytes(b);
			}
		});
		
		GridView gridView2 = (GridView) findViewById(R.id.gv_color_temp2);
		gridView2.setAdapter(new AdapterGridColorTemp(this, names2, colors2));
		gridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				byte b0 = (byte)SmartBTCommand.COMMAND_HI(0x0809);
				byte b1 = (byte)SmartBTCommand.COMMAND_LO(0x0809);
				// second grid continues the numbering after the three entries of the first
				byte b2 = (byte)(position+1+3);
				// Example: the second swatch here (position 1) sends 1+1+3 = 5.
				byte[] b = new byte[]{b0,b1,b2};
				app.commandsendBytes(b);
			}
		});

	}

}
