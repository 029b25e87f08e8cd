package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the store's in-app billing binder interface, written from BillingService's calls.
 * One call takes a request Bundle; the host answers later through the ResultReceiver that the
 * request carries: send(responseCode, null) ends a request, and send(0, bundle) with
 * PURCHASE_STATE in the bundle tells a product's state. Only an in-process binder is read.
 */
public interface IMarketBillingService extends IInterface {
    String BIND_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
    String MARKET_PACKAGE = "com.android.vending";

    /** Request keys; BILLING_REQUEST is one of the three methods below. */
    String BILLING_REQUEST = "BILLING_REQUEST";
    String CHECK_BILLING_SUPPORTED = "CHECK_BILLING_SUPPORTED";
    String REQUEST_PURCHASE = "REQUEST_PURCHASE";
    String RESTORE_TRANSACTIONS = "RESTORE_TRANSACTIONS";
    String ITEM_TYPE = "ITEM_TYPE";
    String ITEM_ID = "ITEM_ID";
    String DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
    String RESPONSE_RECEIVER = "RESPONSE_RECEIVER";

    /** Keys of a purchase state answer, beside ITEM_ID and DEVELOPER_PAYLOAD. */
    String PURCHASE_STATE = "PURCHASE_STATE";
    String NOTIFICATION_ID = "NOTIFICATION_ID";
    String PURCHASE_TIME = "PURCHASE_TIME";

    void sendBillingRequest(Bundle request) throws RemoteException;

    abstract class Stub extends Binder implements IMarketBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMarketBillingService asInterface(IBinder binder) {
            // A remote binder gives null in this stub, unlike a generated AIDL stub, which wraps
            // it in a proxy.
            return binder == null ? null : (IMarketBillingService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
