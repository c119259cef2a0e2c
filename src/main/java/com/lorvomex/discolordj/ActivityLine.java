/*
 * Two buttons, off and on, each send a bare two-byte command code (1031 and 1032) through
 * app.commandsendBytes; nothing is read back.
 */
package com.lorvomex.discolordj;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import com.lorvomex.widget.button.SolidImageButton;

public class ActivityLine extends ActionBarActivity {
	
	private DiscolorDJ app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_line);
		app = (DiscolorDJ) getApplicationContext();
		app.addActivity(this);
		SolidImageButton off = (SolidImageButton) findViewById(R.id.sib_off);
		off.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// No payload follows the code; the on button below repeats this with 1032.
						byte hc = (byte) SmartBTCommand
								.COMMAND_HI(1031);
						byte lc = (byte) SmartBTCommand
								.COMMAND_LO(1031);
						byte[] tempb = { hc, lc };
						app.commandsendBytes(tempb);
						
					}
				});
		SolidImageButton on = (SolidImageButton) findViewById(R.id.sib_on);
		on.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						byte hc = (byte) SmartBTCommand
								.COMMAND_HI(1032);
						byte lc = (byte) SmartBTCommand
								.COMMAND_LO(1032);
						byte[] tempb = { hc, lc };
						app.commandsendBytes(tempb);						
					}
			
		});
	}

}
