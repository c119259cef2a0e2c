/*
 * Shows a fixed list of nine rows in three groups (auto light, auto music, alarm), each a title
 * row followed by two rows. Flipping a row's switch sends a two-byte on or off command. Picking a
 * time for a row sends a four-byte command carrying the hour and minute, then shows that time in
 * the row. Every command starts with the bytes that SmartBTCommand.COMMAND_HI and COMMAND_LO
 * return for a 16-bit code, and all commands go through app.commandsendBytes.
 */
package com.lorvomex.discolordj;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Calendar;

public class ActivityAlarm extends ActionBarActivity implements AdapterListItemAlarm.onSwitchChecked {
	private DiscolorDJ app;
	ArrayList<ListItemAlarm> al_lis;
	ListView lv;
	AdapterListItemAlarm alsi;
	/**
	 * Position of the row last clicked; the time-set listener reads it to choose which command to
	 * send.
	 */
	int item = 0;
	/**
	 * Filled with the current time on each click and then with the picked time, which the time
	 * command sends.
	 */
	int mHour,mMinute;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm);
		app = (DiscolorDJ)getApplicationContext();
		app.addActivity(this);
		al_lis = new ArrayList<ListItemAlarm>();
		
		// A row's index is its list position, and onChecked and onTimeSet switch on that index, so
		// reordering these rows changes which command each one sends.
		ListItemAlarm lis = new ListItemAlarm();
		lis.index = 0;
		lis.isTitle = true;
		lis.icon = R.drawable.list_light_ico;
		lis.text1 = "Auto Light";
		lis.text2 = "";
		lis.switchShow = true;
		al_lis.add(lis);
		
		ListItemAlarm lis1 = new ListItemAlarm();
		lis1.index = 1;
		lis1.text1 = "Open time";
		al_lis.add(lis1);
		
		ListItemAlarm lis2 = new ListItemAlarm();
		lis2.index = 2;
		lis2.text1 = "Close time";
		al_lis.add(lis2);
		
		ListItemAlarm lis3 = new ListItemAlarm();
		lis3.index = 3;
		lis3.isTitle = true;
		lis3.switchShow = true;
		lis3.icon = R.drawable.list_music_ico;
		lis3.text1 = "Auto music";
		lis3.text2 = "";
		al_lis.add(lis3);
		
		ListItemAlarm lis4 = new ListItemAlarm();
		lis4.index = 4;
		lis4.text1 = "Open time";
		al_lis.add(lis4);
		
		ListItemAlarm lis5 = new ListItemAlarm();
		lis5.index = 5;
		lis5.text1 = "Close time";
		al_lis.add(lis5);
		
		ListItemAlarm lis6 = new ListItemAlarm();
		lis6.index = 6;
		lis6.isTitle = true;
		lis6.icon = R.drawable.list_alarm_ico;
		lis6.text1 = "Alarm";
		lis6.text2 = "";
		al_lis.add(lis6);
		
		ListItemAlarm lis7 = new ListItemAlarm();
		lis7.index = 7;
		lis7.text1 = "Alarm1";
		lis7.switchShow = true;
		al_lis.add(lis7);
		
		ListItemAlarm lis8 = new ListItemAlarm();
		lis8.index = 8;
		lis8.text1 = "Alarm2";
		lis8.switchShow = true;
		al_lis.add(lis8);
		
		lv = (ListView)findViewById(R.id.lv_list);
		alsi = new AdapterListItemAlarm(this, al_lis);
		lv.setAdapter(alsi);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Calendar mcalendar = Calendar.getInstance();
				mHour = mcalendar.get(Calendar.HOUR_OF_DAY);
				mMinute = mcalendar.get(Calendar.MINUTE);
				item = position;
				// The picker opens only for rows whose text2 is non-empty; title rows set text2 to
				// "" and never open it.
				if(al_lis.get(position).text2.length()>0)
					showDialog(TIMEPICKER_DIALOG_1);
			}
		});
		
	}
	
	private static final int TIMEPICKER_DIALOG_1 = 1;
	
	@Override
	protected Dialog onCreateDialog(int id){
		Dialog tpd;
		switch (id) {
			case TIMEPICKER_DIALOG_1:
				// The activity caches the dialog it creates for an id, so the clock values read on
				// click seed the picker only when the dialog is first built.
				tpd = new TimePickerDialog(ActivityAlarm.this,otsl,mHour,mMinute,false);
			break;
			default:
				tpd = null;
		}
		return tpd;
	}

	@Override
	public void onChecked(int index, boolean isChecked) {
		boolean sendcmd = false;
		int cmd = 0;
		// Only the switch rows 0, 3, 7 and 8 map to a command. For example, checking row 3 sends
		// the two bytes for 0x0520, and unchecking it sends the bytes for 0x0521. Any other index
		// sends nothing.
		switch (index) {
		case 0:
			sendcmd = true;
			if(isChecked)cmd = 0x0516;
			else cmd = 0x0517;
			break;
		case 3:
			sendcmd = true;
			if(isChecked)cmd = 0x0520;
			else cmd = 0x0521;
			break;
		case 7:
			sendcmd = true;
			if(isChecked)cmd = 0x0505;
			else cmd = 0x0506;
			break;
		case 8:
			sendcmd = true;
			if(isChecked)cmd = 0x0509;
			else cmd = 0x050a;
			break;
		}
		if(sendcmd) {
			byte b0 = (byte) SmartBTCommand.COMMAND_HI(cmd);
			byte b1 = (byte) SmartBTCommand.COMMAND_LO(cmd);
			byte[] b = new byte[]{b0, b1};
			app.commandsendBytes(b);
		}
	}
	
	TimePickerDialog.OnTimeSetListener otsl = new TimePickerDialog.OnTimeSetListener() {
		
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHour = hourOfDay;
			mMinute = minute;
			boolean sendcmd = false;
			int cmd = 0;
			// Each row's item value picks its set-time code. For example, choosing 07:05 on row 4
			// sends the two bytes for 0x0518 followed by 7 and 5. Rows without a case send nothing
			// and keep their text.
			switch (item) {
			case 1:
				sendcmd = true;
				cmd = 0x0514;
				break;
			case 2:
				sendcmd = true;
				cmd = 0x0515;
				break;
			case 4:
				sendcmd = true;
				cmd = 0x0518;
				break;
			case 5:
				sendcmd = true;
				cmd = 0x0519;
				break;
			case 7:
				sendcmd = true;
				cmd = 0x0503;
				break;
			case 8:
				sendcmd = true;
				cmd = 0x0507;
				break;
			}
			if(sendcmd) {
				byte b0 = (byte) SmartBTCommand.COMMAND_HI(cmd);
				byte b1 = (byte) SmartBTCommand.COMMAND_LO(cmd);
				// Hours run 0 to 23 and minutes 0 to 59, so each fits in one byte unchanged.
				byte b2 = (byte) mHour;
				byte b3 = (byte) mMinute;
				byte[] b = new byte[]{b0, b1, b2, b3};
				app.commandsendBytes(b);			
				
				// The row shows the time only after the command is sent, and this text also allows
				// the picker to reopen for this row.
				al_lis.get(item).text2 = String.format("%02d:%02d", mHour,mMinute);
				alsi.notifyDataSetChanged();	
			}
		}
	};
	
}
