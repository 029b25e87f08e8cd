/*
 * Receives billing answers from ResponseHandler and replays each one on the Handler given at
 * construction. The abstract callbacks therefore run on that Handler's thread, not on the thread
 * the host answered on. Subclasses implement the four callbacks. Each package-private post method
 * feeds one callback, capturing its arguments into a single posted task.
 */
package com.brimetro.quit.smoking;

import android.app.Activity;
import android.os.Handler;

import com.brimetro.quit.smoking.BillingService.RequestPurchase;
import com.brimetro.quit.smoking.BillingService.RestoreTransactions;
import com.brimetro.quit.smoking.Consts.PurchaseState;
import com.brimetro.quit.smoking.Consts.ResponseCode;

/**
 * Gets the billing host's answers once registered with {@link ResponseHandler}; each callback runs
 * on the activity's thread, posted through the Handler.
 */
public abstract class PurchaseObserver {
    /**
     * Every callback is posted here; a Handler on the main looper keeps them on the UI thread.
     */
    private final Handler mHandler;

    public PurchaseObserver(Activity activity, Handler handler) {
        mHandler = handler;
    }

    public abstract void onBillingSupported(boolean supported, String type);

    public abstract void onPurchaseStateChange(PurchaseState purchaseState, String notifyId,
            String productId, long time, String payload);

    public abstract void onRequestPurchaseResponse(RequestPurchase request, ResponseCode responseCode);

    public abstract void onRestoreTransactionsResponse(RestoreTransactions request, ResponseCode responseCode);

    void postBillingSupported(final boolean supported, final String type) {
        // post only queues the task, so the callback runs after this method has returned.
        mHandler.post(() -> onBillingSupported(supported, type));
    }

    void postPurchaseStateChange(final PurchaseState purchaseState, final String notifyId,
            final String productId, final long time, final String payload) {
        mHandler.post(() -> onPurchaseStateChange(purchaseState, notifyId, productId, time, payload));
    }

    void postRequestPurchaseResponse(final RequestPurchase request, final ResponseCode responseCode) {
        mHandler.post(() -> onRequestPurchaseResponse(request, responseCode));
    }

    void postRestoreTransactionsResponse(final RestoreTransactions request, final ResponseCode responseCode) {
        mHandler.post(() -> onRestoreTransactionsResponse(request, responseCode));
    }
}
