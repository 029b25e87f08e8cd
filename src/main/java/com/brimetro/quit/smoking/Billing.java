/*
 * Screen that sells either a one-time product or a subscription, chosen by the "mode" intent
 * extra, and records what was bought in a PurchaseStore file. onCreate picks the sku, the store
 * file and the visible button, then asks BillingService whether that billing type is supported.
 * The answer reaches TestPurchaseObserver, which restores past transactions once (when the sku's
 * marker tag is absent) or else loads the stored state. Button clicks send purchase requests, and
 * observer callbacks update the progress text, re-enable buttons after a failure and record
 * purchases or refunds. The Continue button, or a purchase notification, opens RecipesList and
 * closes this screen.
 */
package com.brimetro.quit.smoking;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brimetro.quit.smoking.BillingService.RequestPurchase;
import com.brimetro.quit.smoking.BillingService.RestoreTransactions;
import com.brimetro.quit.smoking.Consts.PurchaseState;
import com.brimetro.quit.smoking.Consts.ResponseCode;

import java.util.Locale;

public class Billing extends Activity implements View.OnClickListener
{
	/**
	 * Values of the "mode" extra; onCreate finishes on -1 and treats any value other than TYPE_BUY
	 * as subscribe mode.
	 */
	public final static int TYPE_BUY = 0;
	public final static int TYPE_SUBSCRIBE = 1;
	
	/**
	 * Store file names inside the app's files directory, so one-time purchases and subscriptions
	 * are recorded separately.
	 */
	public final static String FILE_PURCHASE = "notification.ntp";
	public final static String FILE_SUBSCRIBE = "notification.nts";
	
	private PurchaseStore mStore;
	
	/**
	 * Replaced in onCreate by mSkuBuy or mSkuSubscribe whenever a mode extra is present.
	 */
	private String      mSku = "android.test.purchased";
	private String      mSkuBuy = "unlock_chapters";
	private String      mSkuSubscribe = "submag1";
	
	/**
	 * Marker entry written into the store after a successful restore or a purchase; for the buy
	 * sku it is "tagunlock_chapterstag". Its presence means restore has already run for this
	 * store.
	 */
	private String		mSkuTag;	
	/**
	 * Sent as the payload of every purchase request; it is never assigned elsewhere in this class,
	 * so it stays null.
	 */
	private String      mPayloadContents = null;

	private TestPurchaseObserver mPurchaseObserver;
	private BillingService mBillingService;
	private Handler mHandler;

	private ProgressBar mPbProgress;
	private TextView mTvProgress;

	private Button mBtSubscribe;
	private Button mBtBuy;
	private Button mBtNext;
	/**
	 * Set once billing is reported supported; decides whether the buy or subscribe button comes
	 * back enabled after a cancelled or failed request.
	 */
	private boolean purchaseSupported = false;
	private int purchaseType = TYPE_BUY; 
	
	private static final String TAG = "Billing";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		// -1 means the extra is missing. Finishing at that point leaves every billing field null,
		// which onDestroy checks for.
		purchaseType = getIntent().getIntExtra("mode", -1);
		if(purchaseType == -1)
			finish();
		else
		{
			mHandler = new Handler();
			mPurchaseObserver = new TestPurchaseObserver(mHandler);
			mBillingService = new BillingService();
			mBillingService.setContext(this);
			
			// Registered before checkBillingSupported is called below; onStart registers it again
			// and onStop removes it.
			ResponseHandler.register(mPurchaseObserver);

			mPbProgress = (ProgressBar)findViewById(R.id.progressbar);
			mTvProgress = (TextView)findViewById(R.id.progressmsg);
			mBtSubscribe = (Button)findViewById(R.id.subscribe);
			mBtSubscribe.setOnClickListener( this );
			mBtBuy = (Button)findViewById(R.id.buy);
			mBtBuy.setOnClickListener( this );
			
			mBtNext = (Button)findViewById(R.id.next);
			mBtNext.setVisibility( Button.INVISIBLE );
			mBtNext.setOnClickListener( this );
			// Both buttons start disabled; loadPurchases enables the button for this mode only if
			// the sku is not yet recorded as paid.
			mBtSubscribe.setEnabled(false);
			mBtBuy.setEnabled(false);
	
			if(purchaseType == TYPE_BUY)
			{
				mSku = mSkuBuy;
				mStore = new PurchaseStore(this, FILE_PURCHASE);
				mBtBuy.setVisibility( Button.VISIBLE );
				mBtSubscribe.setVisibility( Button.INVISIBLE );
				// A false return is handled here as failing to reach the billing service,
				// separately from a later supported=false callback.
				if(!mBillingService.checkBillingSupported("inapp"))
					showDialog(DIALOG_CANNOT_CONNECT_ID);
			}
			else
			{
				mSku = mSkuSubscribe;
				mStore = new PurchaseStore(this, FILE_SUBSCRIBE);
				mBtBuy.setVisibility( Button.INVISIBLE );
				mBtSubscribe.setVisibility( Button.VISIBLE );
				if(!mBillingService.checkBillingSupported("subs"))
					showDialog(DIALOG_SUBSCRIPTIONS_NOT_SUPPORTED_ID);
			}
			
			mSkuTag = "tag" + mSku + "tag";
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		ResponseHandler.register(mPurchaseObserver);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		ResponseHandler.unregister(mPurchaseObserver);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Null when onCreate finished early because the mode extra was missing.
		if(mBillingService != null)
			mBillingService.unbind();
	}

	/**
	 * If the database has not been initialized, we send a
	 * RESTORE_TRANSACTIONS request to Android Market to get the list of purchased items
	 * for this user. This happens if the application has just been installed
	 * or the user wiped data. We do not want to do this on every startup, rather, we want to do
	 * only when the database needs to be initialized.
	 */
	public void restorePurchases(){
	      // The progress stays visible until onRestoreTransactionsResponse calls loadPurchases.
	      mPbProgress.setVisibility( ProgressBar.VISIBLE);  
	      mTvProgress.setText("Checking for previous transactions from Google Play!");  
	      mBillingService.restoreTransactions();    	    	
	}
	
	/**
	 * Reads the stored purchases and updates the buttons and progress text
	 * depending on whether the current sku was already bought.
	 */
	public void loadPurchases(){
	      mPbProgress.setVisibility( ProgressBar.VISIBLE);  
	      mTvProgress.setText("Loading transactions!");  
	      // Looks up the real sku, not the marker tag, so a restored store without this product
	      // leaves the button enabled.
	      boolean paid = mStore.wasPurchased(mSku);
	      mPbProgress.setVisibility( ProgressBar.INVISIBLE );  	    		  
	      mTvProgress.setText(paid ? "You have already purchased! Please Select Continue":"");
	      if(purchaseType == TYPE_BUY)
	      	mBtBuy.setEnabled(!paid);
	      else
	      	mBtSubscribe.setEnabled(!paid);
	      if(paid)
	      	mBtNext.setVisibility( Button.VISIBLE );  
	      
	}
	
	/**
	 * Whether the marker tag for the current sku has been stored.
	 */
	public boolean anyPurchases(){
		return mStore.wasPurchased(mSkuTag);
	}
	
	public void removePurchase(String sku){
		Log.i(TAG, "Remove Purchase: " + sku);
		mStore.removePurchase(sku);
	}
	
	public void addPurchase(String sku, long time){
		Log.i(TAG, "Add Purchase: " + sku + " " + time);
		mStore.addPurchase(sku, time);
	}
	
	/**
	 * Reached from the Continue button or from a purchase notification; finishing removes this
	 * screen, so Back from RecipesList does not return here.
	 */
	public void purchaseOk(){
		Intent i = new Intent(this, RecipesList.class);
		startActivity(i);
		finish();
	}
	
	/**
	 * A {@link PurchaseObserver} is used to get callbacks when Android Market sends
	 * messages to this application so that we can update the UI.
	 */
	private class TestPurchaseObserver extends PurchaseObserver {
		public TestPurchaseObserver(Handler handler)
		{
			super(Billing.this, handler);
		}

		@Override
		public void onBillingSupported(boolean supported, String type)
		{
			Log.i(TAG, "supported: " + supported);
			
			// A null type is accepted along with the two known types; any other type is ignored.
			if ( type == null || type.equals("inapp") || type.equals("subs") )
			{
				if ( supported )
			    {
					purchaseSupported = true;
					// With no marker in the store (first run or cleared data), transactions are
					// restored once; later starts read only the local file.
					if(!anyPurchases())
						restorePurchases();
					else
						loadPurchases();
			    }
				else if(purchaseType == TYPE_BUY)
		    	{
			    	showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
			 	} 
				else 
			 	{
		    		showDialog(DIALOG_SUBSCRIPTIONS_NOT_SUPPORTED_ID);
			 	}
			}
		}

		@Override
		public void onPurchaseStateChange(PurchaseState purchaseState, String notifyId, String productId, long time, String payload )
		{
			Log.i(TAG, "onPurchaseStateChange() notifyId: " + notifyId + " itemId: " + productId + " " + purchaseState);
			if ( purchaseState == PurchaseState.PURCHASED )
			{
				// Both the product and the marker are recorded, so a later start skips restore.
				// Example: buying unlock_chapters appends entries for unlock_chapters and
				// tagunlock_chapterstag.
				addPurchase( productId, time);
				addPurchase( mSkuTag, time);
				// Moves on only for a non-null, non-empty notification id; otherwise the purchase
				// is just stored.
				if(notifyId != null && notifyId.length()!=0){
					purchaseOk();
				}

			}
			else if ( purchaseState == PurchaseState.REFUNDED )
			{
				// Removes the product's entries but keeps the marker, so restore is not run again
				// on the next start.
				removePurchase( productId );
			}
		}

		@Override
		public void onRequestPurchaseResponse(RequestPurchase request, ResponseCode responseCode) 
		{
			Log.d(TAG, request.mProductId + ": " + responseCode);
			if (responseCode == ResponseCode.RESULT_OK)
			{
				Log.i(TAG, "Purchase was successfully sent to server");
				mPbProgress.setVisibility(ProgressBar.VISIBLE);
				mTvProgress.setText("Please wait...");
			}
			else if (responseCode == ResponseCode.RESULT_USER_CANCELED)
			{
				Log.i(TAG, "User canceled purchase");
				mPbProgress.setVisibility(ProgressBar.GONE);
				mTvProgress.setText("Purchase cancelled!");
				// Re-enables only this mode's button, and only if billing was reported supported.
				if(purchaseType == TYPE_BUY)
					mBtBuy.setEnabled(purchaseSupported);
				else
					mBtSubscribe.setEnabled(purchaseSupported);
			}
			else
			{
				Log.i(TAG, "Purchase failed");
				mPbProgress.setVisibility(ProgressBar.GONE);
				mTvProgress.setText("Purchase cancelled!");
				if(purchaseType == TYPE_BUY)
					mBtBuy.setEnabled(purchaseSupported);
				else
					mBtSubscribe.setEnabled(purchaseSupported);
			}
		}
		
		@Override
		public void onRestoreTransactionsResponse(RestoreTransactions request, ResponseCode responseCode)
		{
			if (responseCode == ResponseCode.RESULT_OK)
			{
				Log.d(TAG, "Completed RestoreTransactions request");
				// Writing the marker only on success means a failed restore is retried the next
				// time billing is reported supported.
				addPurchase( mSkuTag, System.currentTimeMillis());
				loadPurchases();
			}
			else
			{
				Log.d(TAG, "RestoreTransactions error: " + responseCode);
				// The marker is not written here, but the screen still reflects whatever is
				// already stored locally.
				loadPurchases();
			}
		}
		
	}

	/**
	 * This is an example dialog implementation that is shown if the device
	 * cannot connect to Android Market.
	 */
	private static final int DIALOG_CANNOT_CONNECT_ID = 1;
	/**
	 * Ids passed to showDialog; onCreateDialog maps each one to a title and message pair.
	 */
	private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
	private static final int DIALOG_SUBSCRIPTIONS_NOT_SUPPORTED_ID = 3;
	@Override
	protected Dialog onCreateDialog(int id)
	{
		switch (id)
		{
			case DIALOG_CANNOT_CONNECT_ID:
				return createDialog( R.string.cannot_connect_title, R.string.cannot_connect_message );
			case DIALOG_BILLING_NOT_SUPPORTED_ID:
				return createDialog( R.string.billing_not_supported_title, R.string.billing_not_supported_message );
			case DIALOG_SUBSCRIPTIONS_NOT_SUPPORTED_ID:
				return createDialog( R.string.subscriptions_not_supported_title, R.string.subscriptions_not_supported_message );
			default:
				// Unknown ids produce no dialog.
				return null;
		}
	}

	private Dialog createDialog(int aTitle, int aTextId) 
	{
		// The help link comes from a string resource that may hold locale placeholders.
		String helpUrl = replaceLanguageAndRegion(getString(R.string.help_url));
		Log.i(TAG, helpUrl);
		final Uri helpUri = Uri.parse(helpUrl);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(aTitle)
			.setIcon(android.R.drawable.stat_sys_warning)
			.setMessage(aTextId)
			.setCancelable(false)
			.setPositiveButton(android.R.string.ok, null)
			.setNegativeButton(R.string.learn_more, new DialogInterface.OnClickListener() 
				{
					// Opens the localized help link in whatever app handles ACTION_VIEW for it;
					// the OK button only dismisses the dialog.
					public void onClick(DialogInterface dialog, int which) 
					{
						Intent intent = new Intent(Intent.ACTION_VIEW, helpUri);
						startActivity(intent);
					}
				});
		return builder.create();
	}

	private String replaceLanguageAndRegion(String str)
	{
		// Substitute language and or region if present in string
		if (str.contains("%lang%") || str.contains("%region%")) 
		{
			// Example: with default locale en_US, "%lang%-%region%" becomes "en-us"; if the locale
			// has no country, getCountry is empty and the result is "en-".
			Locale locale = Locale.getDefault();
			str = str.replace("%lang%", locale.getLanguage().toLowerCase());
			str = str.replace("%region%", locale.getCountry().toLowerCase());
		}
		return str;
	}

	@Override
	public void onClick(View view)
	{
		if(view == mBtBuy)
		{
			Log.d(TAG, "buying: " + mSku);
			// Both buttons are disabled before sending so the request cannot be sent twice;
			// onRequestPurchaseResponse re-enables one after a cancel or failure. If
			// requestPurchase returns false they stay disabled and a dialog is shown.
			mBtBuy.setEnabled(false);
			mBtSubscribe.setEnabled(false);
			if(!mBillingService.requestPurchase(mSku, "inapp", mPayloadContents))
				showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
		} 
		else if(view == mBtSubscribe)
		{     
			Log.d(TAG, "subscribing: " + mSku);
			mBtBuy.setEnabled(false);
			mBtSubscribe.setEnabled(false);
			// Same flow as buying, but the request uses the "subs" type.
			if(!mBillingService.requestPurchase(mSku, "subs", mPayloadContents))
				showDialog(DIALOG_SUBSCRIPTIONS_NOT_SUPPORTED_ID);
		} 
		else if(view == mBtNext)
		{
			purchaseOk();
		}
	}	
}
