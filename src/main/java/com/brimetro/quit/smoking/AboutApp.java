/*
 * Shows the static about_app layout as the About screen; nothing else is set up when it is
 * created.
 */
package com.brimetro.quit.smoking;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class AboutApp extends Activity{

	TextView txtAbout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.about_app);
		
	}

}
