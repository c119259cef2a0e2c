/*
 * Stand-in for the outside music player's screen, which no registry serves: it lists the shared
 * play list and plays nothing.
 */
package com.howfun.music;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class MusicPlayerTabWidget extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ArrayList<String> titles = new ArrayList<String>();
		for (AudioFile file : PlayList.instance.files)
			titles.add(file.title);
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
		setContentView(list);
	}
}
