/*
 * Shows twelve lighting profiles as a grid and sends the tapped one to the device through the
 * DiscolorDJ application. The names and images arrays are paired by index and handed together to
 * AdapterGridProfiles. A tap builds a three-byte packet. Its first two bytes come from
 * SmartBTCommand.COMMAND_HI and COMMAND_LO applied to 2054, and its third byte is the one-based
 * profile number. The activity also registers itself with app.addActivity.
 */
package com.lorvomex.discolordj;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

public class ActivityProfiles extends ActionBarActivity {

	private DiscolorDJ app;
	
	/**
	 * Twelve labels matched by index to the twelve drawables in images; reordering one array
	 * without the other mismatches a tile's label and picture with the number it sends.
	 */
	private int[] names = {
			R.string.profiles1,
			R.string.profiles2,
			R.string.profiles3,
			R.string.profiles4,
			R.string.profiles5,
			R.string.profiles6,
			R.string.profiles7,
			R.string.profiles8,
			R.string.profiles9,
			R.string.profiles10,
			R.string.profiles11,
			R.string.profiles12
			}; 
	private int[] images = {
			R.drawable.breath_rainbow,
			R.drawable.breath_rainbow_s,
			R.drawable.breath_heartbeat,
			R.drawable.breath_heartbeat_rs,
			R.drawable.breath_heartbeat_gs,
			R.drawable.breath_heartbeat_bs,
			R.drawable.breath_alarm,
			R.drawable.breath_twinkle,
			R.drawable.breath_twinkle_ls,
			R.drawable.breath_green_feel,
			R.drawable.breath_sunset,
			R.drawable.breath_music
			}; 
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profiles);

		app = (DiscolorDJ) getApplicationContext();
		app.addActivity(this);

		final GridView gridView = (GridView) findViewById(R.id.gv_profiles);
		gridView.setAdapter(new AdapterGridProfiles(this, names, images));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// profile numbers on the device start at 1
				byte hi = (byte) SmartBTCommand.COMMAND_HI(2054);
				byte lo = (byte) SmartBTCommand.COMMAND_LO(2054);
				// Position 0 sends 1 and position 11 sends 12, well inside a byte.
				byte val = (byte) (position+1);
				byte[] b = { hi, lo, val};
				app.commandsendBytes(b);
			}
		});
		
	}

}
