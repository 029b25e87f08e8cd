/*
 * Shows the success layout and nothing else; it holds no state and starts no other screen.
 */
package com.brimetro.quit.smoking;

import android.app.Activity;
import android.os.Bundle;

public class Success extends Activity  {
    private static final String TAG = "Success";
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.success);

    }
}
