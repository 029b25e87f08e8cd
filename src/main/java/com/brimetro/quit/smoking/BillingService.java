/*
 * Sends billing requests to the host over a binder connection that is bound on demand. Each of the
 * three public methods builds a request and calls runRequest. With a live service the request is
 * sent at once; otherwise it waits in mPendingRequests until onServiceConnected drains the queue
 * in order. mService and the queue are shared by every request, and mService is cleared on a
 * remote failure, on disconnect and on unbind, so the next request binds again. Each answer comes
 * back through the request's own ResultReceiver and goes on, by request type, to ResponseHandler;
 * setContext must run before the first request, since binding and unbinding go through mContext.
 */
package com.brimetro.quit.smoking;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;
import com.brimetro.quit.smoking.Consts.PurchaseState;
import com.brimetro.quit.smoking.Consts.ResponseCode;

import java.util.LinkedList;

/**
 * Sends billing requests to the store's in-app billing service, binding it on the first request
 * and running the requests that wait once it is connected. Each answer goes on to
 * {@link ResponseHandler}.
 */
public class BillingService implements ServiceConnection {
    private static final String TAG = "BillingService";

    private Context mContext;
    /**
     * Null until the host connects, and again after a RemoteException, a disconnect or unbind;
     * runRequest reads null as not connected.
     */
    private IMarketBillingService mService;
    /**
     * Requests waiting for the connection, oldest first; while it is non-empty, a bind has already
     * been asked for.
     */
    private final LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();

    /**
     * A request to the host; the host answers through the request's receiver: a purchase state,
     * or the response code that ends the request.
     */
    abstract class BillingRequest {
        protected final Bundle mRequest = new Bundle();

        BillingRequest(String method) {
            mRequest.putString(IMarketBillingService.BILLING_REQUEST, method);
            // The receiver has no Handler, so onReceiveResult runs on whatever thread the host
            // sends from; the observer later reposts to its own Handler.
            mRequest.putParcelable(IMarketBillingService.RESPONSE_RECEIVER, new ResultReceiver(null) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle answer) {
                    // A bundle holding PURCHASE_STATE reports a product's state; anything else,
                    // including a null bundle, ends the request, with resultCode read as a
                    // ResponseCode, so an unknown code such as 9 becomes RESULT_ERROR.
                    if (answer != null && answer.containsKey(IMarketBillingService.PURCHASE_STATE))
                        ResponseHandler.purchaseResponse(
                                PurchaseState.valueOf(answer.getInt(IMarketBillingService.PURCHASE_STATE)),
                                answer.getString(IMarketBillingService.NOTIFICATION_ID),
                                answer.getString(IMarketBillingService.ITEM_ID),
                                answer.getLong(IMarketBillingService.PURCHASE_TIME),
                                answer.getString(IMarketBillingService.DEVELOPER_PAYLOAD));
                    else
                        responseCodeReceived(ResponseCode.valueOf(resultCode));
                }
            });
        }

        /** Sends the request now, or once the service is bound; false if it can't be bound. */
        boolean runRequest() {
            if (mService != null) {
                run();
                return true;
            }
            // Only the first waiting request binds: two requests before the connection give one
            // bindService call and a queue of two. If the bind is refused, the request is not
            // queued and false is returned.
            if (!mPendingRequests.isEmpty() || bindToMarketBillingService()) {
                mPendingRequests.add(this);
                return true;
            }
            return false;
        }

        void run() {
            try {
                mService.sendBillingRequest(mRequest);
            } catch (RemoteException e) {
                Log.w(TAG, "remote billing service crashed", e);
                // Dropping the dead binder makes the next runRequest bind again instead of calling
                // into it.
                mService = null;
                // The failure goes to the subclass's own handler, just as a host answer would.
                responseCodeReceived(ResponseCode.RESULT_SERVICE_UNAVAILABLE);
            }
        }

        abstract void responseCodeReceived(ResponseCode responseCode);
    }

    class CheckBillingSupported extends BillingRequest {
        private final String mType;

        CheckBillingSupported(String type) {
            super(IMarketBillingService.CHECK_BILLING_SUPPORTED);
            mType = type;
            mRequest.putString(IMarketBillingService.ITEM_TYPE, type);
        }

        @Override
        void responseCodeReceived(ResponseCode responseCode) {
            // Only RESULT_OK counts as supported; every other code, including
            // RESULT_SERVICE_UNAVAILABLE from a failed send, reports false.
            ResponseHandler.checkBillingSupportedResponse(responseCode == ResponseCode.RESULT_OK, mType);
        }
    }

    public class RequestPurchase extends BillingRequest {
        public final String mProductId;

        RequestPurchase(String productId, String type, String payload) {
            super(IMarketBillingService.REQUEST_PURCHASE);
            mProductId = productId;
            mRequest.putString(IMarketBillingService.ITEM_ID, productId);
            mRequest.putString(IMarketBillingService.ITEM_TYPE, type);
            mRequest.putString(IMarketBillingService.DEVELOPER_PAYLOAD, payload);
        }

        @Override
        void responseCodeReceived(ResponseCode responseCode) {
            ResponseHandler.responseCodeReceived(this, responseCode);
        }
    }

    public class RestoreTransactions extends BillingRequest {
        RestoreTransactions() {
            super(IMarketBillingService.RESTORE_TRANSACTIONS);
        }

        @Override
        void responseCodeReceived(ResponseCode responseCode) {
            ResponseHandler.responseCodeReceived(this, responseCode);
        }
    }

    /**
     * Must be set before any request, because bindToMarketBillingService and unbind both use it.
     */
    public void setContext(Context context) {
        mContext = context;
    }

    private boolean bindToMarketBillingService() {
        try {
            Intent intent = new Intent(IMarketBillingService.BIND_ACTION);
            // Setting the package limits the bind to the store's own package.
            intent.setPackage(IMarketBillingService.MARKET_PACKAGE);
            // True only means the bind was accepted; the binder arrives later in
            // onServiceConnected, which sends the queued requests.
            return mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            Log.e(TAG, "Security exception: " + e);
            // A SecurityException counts as a refused bind, so runRequest returns false.
            return false;
        }
    }

    public boolean checkBillingSupported(String type) {
        // The result is runRequest's: true if the request was sent or queued, false if the host
        // can't be bound.
        return new CheckBillingSupported(type).runRequest();
    }

    public boolean requestPurchase(String productId, String type, String payload) {
        return new RequestPurchase(productId, type, payload).runRequest();
    }

    public boolean restoreTransactions() {
        return new RestoreTransactions().runRequest();
    }

    public void unbind() {
        try {
            // unbindService throws IllegalArgumentException for a connection that was never bound,
            // and that is ignored here.
            mContext.unbindService(this);
        } catch (IllegalArgumentException e) {
            // never bound
        }
        // With the binder cleared, the next request binds again.
        mService = null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.d(TAG, "Billing service connected");
        // asInterface gives null for a null binder or one whose local interface isn't found under
        // the descriptor; each waiting request is then failed rather than sent.
        mService = IMarketBillingService.Stub.asInterface(service);
        // Queued requests go out in the order they were made, and the queue is empty afterwards
        // either way.
        while (!mPendingRequests.isEmpty()) {
            BillingRequest request = mPendingRequests.remove();
            if (mService != null)
                request.run();
            else
                request.responseCodeReceived(ResponseCode.RESULT_SERVICE_UNAVAILABLE);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.w(TAG, "Billing service disconnected");
        // A later runRequest sees no service and an empty queue, so it binds again.
        mService = null;
    }
}
