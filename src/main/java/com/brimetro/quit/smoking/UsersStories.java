package com.brimetro.quit.smoking;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the users' stories layout; it has no logic of its own.
 */
public class UsersStories extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ScreensTest expects this layout's first view to read Users' Stories.
		setContentView(R.layout.usersstories);
	}
}
