package com.brimetro.quit.smoking;

import com.brimetro.quit.smoking.BillingService.RequestPurchase;
import com.brimetro.quit.smoking.BillingService.RestoreTransactions;
import com.brimetro.quit.smoking.Consts.PurchaseState;
import com.brimetro.quit.smoking.Consts.ResponseCode;

/**
 * Hands each answer that BillingService gets from the billing host to the registered observer;
 * with none registered the answer is dropped.
 */
public class ResponseHandler {
    /**
     * Only one observer is held at a time.
     */
    private static PurchaseObserver sPurchaseObserver;

    /**
     * A later register replaces the earlier observer, which then gets nothing.
     */
    public static synchronized void register(PurchaseObserver observer) {
        sPurchaseObserver = observer;
    }

    /** Only the observer that is registered is let go; a null or older one leaves it in place. */
    public static synchronized void unregister(PurchaseObserver observer) {
        // This is a reference comparison, so an older activity's unregister can't remove its
        // successor.
        if (sPurchaseObserver == observer)
            sPurchaseObserver = null;
    }

    static synchronized void checkBillingSupportedResponse(boolean supported, String type) {
        // Holding the lock means a concurrent unregister can't clear the field between this check
        // and the call.
        if (sPurchaseObserver != null)
            sPurchaseObserver.postBillingSupported(supported, type);
    }

    static synchronized void purchaseResponse(PurchaseState purchaseState, String notifyId,
            String productId, long time, String payload) {
        if (sPurchaseObserver != null)
            sPurchaseObserver.postPurchaseStateChange(purchaseState, notifyId, productId, time, payload);
    }

    /**
     * The overload is picked by the request's static type; CheckBillingSupported answers go
     * through checkBillingSupportedResponse.
     */
    static synchronized void responseCodeReceived(RequestPurchase request, ResponseCode responseCode) {
        if (sPurchaseObserver != null)
            sPurchaseObserver.postRequestPurchaseResponse(request, responseCode);
    }

    static synchronized void responseCodeReceived(RestoreTransactions request, ResponseCode responseCode) {
        if (sPurchaseObserver != null)
            sPurchaseObserver.postRestoreTransactionsResponse(request, responseCode);
    }
}
