/*
 * Serves as a menu screen: onCreate inflates the selector layout, then wires each button to open
 * another screen. Four buttons start in-app activities through explicit intents, the share button
 * hands plain text to the system chooser, and the two billing buttons route through this
 * activity's own onClick, which opens Billing with a mode extra.
 */
package com.brimetro.quit.smoking;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class Selector extends Activity implements View.OnClickListener {
    public static final String TAG = "Selector";

    /**
     * Kept as fields because onClick compares the clicked view against them by reference to pick
     * the billing flow.
     */
    private Button mPurchase;
    private Button mSubscribe;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {super.onCreate(savedInstanceState);
	
	// Must run before the findViewById calls below, which search this inflated layout; without it
	// they return null and setOnClickListener throws.
	setContentView(R.layout.selector);
	
	Button stories = (Button) findViewById(R.id.storiesButton);
	stories.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		Intent storiesIntent = new Intent(Selector.this, UsersStories.class);
		Selector.this.startActivity(storiesIntent);
		
		}	});
	
	Button book = (Button) findViewById(R.id.bookButton);
	book.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		Intent bookIntent = new Intent(Selector.this, RecipesList_lite.class);
		Selector.this.startActivity(bookIntent); 
		
		}	});
	
	Button notes = (Button) findViewById(R.id.noteButton);
	notes.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		Intent noteIntent = new Intent(Selector.this, UrgeReminder.class);
		Selector.this.startActivity(noteIntent); 
		}	});

	Button rate = (Button) findViewById(R.id.rateButton);
	rate.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		Intent commentIntent = new Intent(Selector.this, CommentInfo.class);
		Selector.this.startActivity(commentIntent); 
		}	});

	Button share = (Button) findViewById(R.id.shareButton);
	share.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		// No target component is set, so any app accepting plain text can handle it; createChooser
		// makes the system show a picker each time.
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		String shareBody = "The App that helps you Quit Smoking. https://play.google.com/store/apps/details?id=com.brimetro.quit.smoking";
		sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "The App that helps you Quit Smoking.");
		startActivity(Intent.createChooser(sharingIntent, "Share..."));		
		}	});
	
    //Billing
    // Load the buttons
    mPurchase = (Button) findViewById(R.id.purchase);
    mSubscribe = (Button) findViewById(R.id.subscribe);

    // Set up the button listeners
    mPurchase.setOnClickListener(this);
    // Both buttons share this activity as listener, so their dispatch lives in onClick below
    // rather than in anonymous classes.
    mSubscribe.setOnClickListener(this);
	}
	
	    @Override
        public void onDestroy() {
            super.onDestroy();
        }
	
		@Override
		public void onPause() {
		    super.onPause();
		}

		@Override
	    public void onClick(View v) {
	        // Reference equality works because the click delivers the same View instance stored in
	        // the field; any other view falls through and does nothing.
	        if (v == mPurchase) {

	            Intent intent = new Intent(this, Billing.class);
	            // Billing reads "mode" to tell the flows apart: TYPE_BUY for a one-off purchase,
	            // TYPE_SUBSCRIBE for a subscription. Both sides must keep the same key.
	            intent.putExtra("mode", Billing.TYPE_BUY);
	            startActivity(intent);

	        } else if (v == mSubscribe) {
	            Intent intent = new Intent(this, Billing.class);
	            intent.putExtra("mode", Billing.TYPE_SUBSCRIBE);
	            startActivity(intent);
	        }
	    }	
		}
