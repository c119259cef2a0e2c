/*
 * List adapter over ListItemAlarm rows. A title row shows its icon and first text, and any other
 * row shows both texts. The switch appears only when switchShow is set. Toggling a switch writes
 * switchOn into that row's item and reports the position and new state to the context through
 * onSwitchChecked.
 */
package com.lorvomex.discolordj;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;

import java.util.ArrayList;

/*
 * show the alarm list ,including the title and some setttings and management
 */

public class AdapterListItemAlarm extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<ListItemAlarm> al;
	public onSwitchChecked sc;
	
	public AdapterListItemAlarm(Context ctx, ArrayList<ListItemAlarm> lis ) {
		mInflater = LayoutInflater.from(ctx);		
		al = lis;
		// The context must implement onSwitchChecked; otherwise this cast throws
		// ClassCastException.
		sc = (onSwitchChecked) ctx;
	}

	@Override
	public int getCount() {

		return al.size();
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public Object getItem(int i) {
		return al.get(i);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		ListItemAlarm lis;
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_alarm, null);		//init view
			holder = new ViewHolder();
			
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.text1 = (TextView) convertView.findViewById(R.id.list_item_text1);
			holder.text2 = (TextView) convertView.findViewById(R.id.list_item_text2);
			holder.swiBtn = (SwitchButton) convertView.findViewById(R.id.power);
			
			 // The listener is attached once per inflated view and reads the row from the tag,
			 // because a recycled view serves other positions later.
			 holder.swiBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				 @Override
				 public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					 int t = (Integer)buttonView.getTag();
					 // Storing the state in the item lets a later rebind show the switch as the
					 // user left it.
					 al.get(t).switchOn = isChecked;
					 sc.onChecked(t, isChecked);
				 }
			 });
			 
			 

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		lis = al.get(position);

		if(lis.isTitle == true){
			holder.icon.setVisibility(View.VISIBLE);
			holder.text1.setVisibility(View.VISIBLE);
			holder.text2.setVisibility(View.GONE);
			holder.swiBtn.setVisibility(View.GONE);	
		}else{
			holder.icon.setVisibility(View.GONE);
			holder.text1.setVisibility(View.VISIBLE);
			holder.text2.setVisibility(View.VISIBLE);
			 holder.swiBtn.setVisibility(View.GONE);  
		}

		// Applied after the title and non-title defaults, so switchShow overrides the GONE set
		// above for either kind of row.
		if(lis.switchShow)
			 holder.swiBtn.setVisibility(View.VISIBLE);

		// The row's state is set without an event, so it triggers no onChecked call.
		if(lis.switchOn)
			holder.swiBtn.setCheckedImmediatelyNoEvent(true);
		else
			holder.swiBtn.setCheckedImmediatelyNoEvent(false);
		
		// This runs for new and recycled views alike, so each row shows its own item.
		holder.swiBtn.setTag(position);
			holder.icon.setImageResource(al.get(position).icon);
			holder.text1.setText(al.get(position).text1);
			holder.text2.setText(al.get(position).text2);
		return convertView;
	}
	static class ViewHolder {
		ImageView icon;
		TextView text1;
		TextView text2;
		SwitchButton swiBtn;
	}
	
	public interface onSegChecked{
		void onChecked(int positon);
	}
	
	public interface onSwitchChecked{
		void onChecked(int positon,boolean checked);
	}
}
