package com.android.vending.billing;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the store's in-app billing host, the service that BillingService binds; not the
 * store itself. Under Robolectric the README's start and the tests plug it in for the bind intent.
 * It supports billing for "inapp" and "subs", owns nothing for the buyer, and ends every purchase
 * or subscription unpaid (RESULT_USER_CANCELED, as if the buyer backed out). Only a test's own call
 * marks a product bought or refunded, or billing unsupported; then it answers as the host does.
 * Answers are posted to the main looper, so they arrive after the request call has returned.
 */
public class MarketBillingHost extends IMarketBillingService.Stub {
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int PURCHASED = 0;
    private static final int REFUNDED = 2;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Integer> mStates = new LinkedHashMap<>();
    private boolean mSupported = true;
    private ResultReceiver mApp;
    private int mNotifications;

    /** For a test: whether the host supports billing at all. */
    public void setBillingSupported(boolean supported) {
        mSupported = supported;
    }

    /** For a test: the buyer has paid for the product; a request for it now completes. */
    public void markBought(String productId) {
        mStates.put(productId, PURCHASED);
    }

    /** For a test: the product is refunded, and the app that asked last is told so. */
    public void markRefunded(final String productId) {
        mStates.put(productId, REFUNDED);
        final ResultReceiver app = mApp;
        if (app != null)
            mHandler.post(() -> sendState(app, productId, REFUNDED, null, null));
    }

    @Override
    public void sendBillingRequest(Bundle request) {
        final ResultReceiver receiver = request.getParcelable(RESPONSE_RECEIVER);
        final String method = request.getString(BILLING_REQUEST);
        final String type = request.getString(ITEM_TYPE);
        final String productId = request.getString(ITEM_ID);
        final String payload = request.getString(DEVELOPER_PAYLOAD);
        mApp = receiver;
        mHandler.post(() -> {
            if (CHECK_BILLING_SUPPORTED.equals(method)) {
                boolean known = "inapp".equals(type) || "subs".equals(type);
                receiver.send(mSupported && known ? RESULT_OK : RESULT_BILLING_UNAVAILABLE, null);
            } else if (REQUEST_PURCHASE.equals(method)) {
                if (!Integer.valueOf(PURCHASED).equals(mStates.get(productId))) {
                    receiver.send(RESULT_USER_CANCELED, null);
                    return;
                }
                receiver.send(RESULT_OK, null);
                sendState(receiver, productId, PURCHASED, "notify" + (++mNotifications), payload);
            } else if (RESTORE_TRANSACTIONS.equals(method)) {
                for (Map.Entry<String, Integer> entry : mStates.entrySet())
                    if (entry.getValue() == PURCHASED)
                        sendState(receiver, entry.getKey(), PURCHASED, null, null);
                receiver.send(RESULT_OK, null);
            }
        });
    }

    private void sendState(ResultReceiver receiver, String productId, int state, String notifyId, String payload) {
        Bundle answer = new Bundle();
        answer.putInt(PURCHASE_STATE, state);
        answer.putString(NOTIFICATION_ID, notifyId);
        answer.putString(ITEM_ID, productId);
        // The purchase time here is the moment each answer is built, so a restore reports a new
        // time on every call, unlike the store's host, which reports when the product was bought.
        answer.putLong(PURCHASE_TIME, System.currentTimeMillis());
        answer.putString(DEVELOPER_PAYLOAD, payload);
        receiver.send(0, answer);
    }
}
