package com.lorvomex.discolordj;

/**
 * One row of the alarm list. A time row keeps its time in text2; title rows clear it.
 */
public class ListItemAlarm {
	public int index;
	public boolean isTitle = false;
	public int icon;
	public String text1 = "";
	public String text2 = "00:00";
	public boolean switchShow = false;
	public boolean switchOn = false;
}
