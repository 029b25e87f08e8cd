package com.brimetro.quit.smoking;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the free book's chapter list; it has no logic of its own.
 */
public class RecipesList_lite extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This uses the same layout as RecipesList, so ScreensTest expects both to read The Book.
		setContentView(R.layout.recipes_list);
	}
}
