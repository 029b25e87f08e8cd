package com.brimetro.quit.smoking;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the rate and comment layout; it has no logic of its own.
 */
public class CommentInfo extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ScreensTest expects this layout's first view to read Comments.
		setContentView(R.layout.commentinfo);
	}
}
