/*
 * Drives a lighting screen: a power checkbox, a brightness seek bar, six color cells and a color
 * picker produce byte commands sent through app.commandsendBytes. Power and brightness send at
 * once, while a picked color is only stored in ledr/ledg/ledb and flagged; a Timer thread sends
 * the pending color. Brightness and color changes also re-check the power box. onDestroy cancels
 * the Timer so its thread stops with the screen.
 */
package com.lorvomex.discolordj;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.SeekBar;

import com.lorvomex.view.ColorPickerView;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityLight extends ActionBarActivity {

	private ColorPickerView cpv;
	private GridView gridView;
	
	private DiscolorDJ app;
	private SeekBar sb_lumin;
	private CheckBox sb_power;
	private int ledr;
	private int ledg;
	private int ledb;
	private boolean send_flag = true;
	/**
	 * Set on the UI thread and cleared on the timer thread; volatile so the timer sees it. Several
	 * changes between ticks collapse into one send of the latest color.
	 */
	private volatile boolean RGBsend_flag = false;
	private	int posi;
	private Timer sendrgb;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_light);
		app = (DiscolorDJ) getApplicationContext();
		app.addActivity(this);
		boolean cn = isChineseSetting();
		sb_power = (CheckBox) findViewById(R.id.sb_power);
		if(cn){
			sb_power.setButtonDrawable(R.drawable.button_power_zh);
		}else{
			sb_power.setButtonDrawable(R.drawable.button_power);
		}
		
		// Checked before the listener is attached, so this initial state sends no command.
		sb_power.setChecked(true);
		sb_power.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						byte hc = (byte) SmartBTCommand
								.COMMAND_HI(2053);
						byte lc = (byte) SmartBTCommand
								.COMMAND_LO(2053);
						// Code 2053 with one byte: 1 when checked, 0 when not.
						byte[] tempb = { hc, lc, (byte) (isChecked ? 1 : 0) };
						app.commandsendBytes(tempb);						
					}
			
		});
		
		Button btn_group = (Button) findViewById(R.id.btn_profiles);
		btn_group.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent mIntent = new Intent(getApplicationContext(),ActivityProfiles.class);
				startActivity(mIntent);
			}
		});
		
		sb_lumin = (SeekBar) findViewById(R.id.sb_lumin);
		sb_lumin.setMax(255);
		sb_lumin.setProgress(128);
		sb_lumin.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				byte hc = (byte) SmartBTCommand
						.COMMAND_HI(2049);
				byte lc = (byte) SmartBTCommand
						.COMMAND_LO(2049);

				// Progress above 127 becomes a negative byte but keeps its low eight bits, e.g.
				// 200 becomes -56 (0xC8).
				byte b = (byte) seekBar.getProgress();

				byte tempb[] = { hc, lc, b };
				app.commandsendBytes(tempb);
				// setChecked(true) fires the power listener only if the box was unchecked, which
				// then sends 2053 with 1.
				sb_power.setChecked(true);
			}
		});
		gridView = (GridView) findViewById(R.id.gv_lightcontrol);
		gridView.setAdapter(new AdapterGridLightControl(this));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions 0..5 map to fixed colors; any other position keeps 0 (black, zero
				// alpha) and passes it to the picker.
				int select_color = 0;
				switch (position) {
				case 0:
					select_color = Color.RED;
					break;
				case 1:
					select_color = Color.YELLOW;
					break;
				case 2:
					select_color = Color.GREEN;
					break;
				case 3:
					select_color = Color.CYAN;
					break;
				case 4:
					select_color = Color.BLUE;
					break;
				case 5:
					select_color = Color.MAGENTA;
					break;
				}
				cpv.setColor(select_color);
			}

		});
		cpv = (ColorPickerView) findViewById(R.id.cpv_v1);
		cpv.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
			@Override
			public void onColorChanged(int color) {
				// Components are only stored here; the timer task sends them.
				ledr = Color.red(color);
				ledg = Color.green(color);
				ledb = Color.blue(color);
				RGBsend_flag = true;

				sb_power.setChecked(true);
			}
		});
		// Sends the latest picked color at most every 200 ms, until onDestroy cancels it
		sendrgb = new Timer();

		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				if (RGBsend_flag) {
					// Cleared before sending, so a change arriving during the send sets it again
					// for the next tick.
					RGBsend_flag = false;
					byte hc = (byte) SmartBTCommand
							.COMMAND_HI(2050);
					byte lc = (byte) SmartBTCommand
							.COMMAND_LO(2050);

					byte r = (byte) ledr;
					byte g = (byte) ledg;
					byte b = (byte) ledb;
					byte tempb[] = { hc, lc, r, g, b };
					app.commandsendBytes(tempb);
				}
			}
		};
		sendrgb.schedule(task, 200, 200);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		sendrgb.cancel();
	}
	
	/**
	 * True only for the zh-CN and zh-TW tags from getLanguageEnv; other Chinese regions stay plain
	 * "zh" and give false.
	 */
	public boolean isChineseSetting(){
		String language= this.getLanguageEnv();
		if(null != language && (language.trim().equals("zh-CN")  || language.trim().equals("zh-TW"))){
			return true;
		}else{
			return false;
		}
		
		
	}
	/**
	 * Builds a tag from the default locale: zh and pt get a region suffix for cn/tw and br/pt, all
	 * else returns the bare language code.
	 */
	private String getLanguageEnv() {

		Locale l = Locale.getDefault();

		String language = l.getLanguage();

		// Lowercased so a country "CN" matches "cn".
		String country = l.getCountry().toLowerCase(l);

		if ("zh".equals(language)) {

			if ("cn".equals(country)){

				language = "zh-CN";

			}else if ("tw".equals(country)){

				language = "zh-TW";

			}

		} else if ("pt".equals(language)) {

			if ("br".equals(country)){

				language = "pt-BR";

			}else if ("pt".equals(country)) {

				language = "pt-PT";

			}

		}
		return language;

	}

}
