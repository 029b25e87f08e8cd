package com.brimetro.quit.smoking;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the chapter list that a purchase unlocks; it has no logic of its own.
 */
public class RecipesList extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Billing starts this screen after a purchase; it shares its layout with RecipesList_lite.
		setContentView(R.layout.recipes_list);
	}
}
