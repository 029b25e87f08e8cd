package com.brimetro.quit.smoking;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the urge reminder layout; it has no logic of its own.
 */
public class UrgeReminder extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ScreensTest expects this layout's first view to read Urge Reminder.
		setContentView(R.layout.urgereminder);
	}
}
