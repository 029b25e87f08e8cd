package com.brimetro.quit.smoking;

/**
 * The billing host's response codes and purchase states, each found from the number the host
 * sends.
 */
public class Consts {

    /** The answer to a request; a number the host doesn't define reads as RESULT_ERROR. */
    public enum ResponseCode {
        RESULT_OK,
        RESULT_USER_CANCELED,
        RESULT_SERVICE_UNAVAILABLE,
        RESULT_BILLING_UNAVAILABLE,
        RESULT_ITEM_UNAVAILABLE,
        RESULT_DEVELOPER_ERROR,
        RESULT_ERROR;

        /**
         * The host's number is the constant's position, so the order must not change: 0 is
         * RESULT_OK, and 7 or -1 give RESULT_ERROR.
         */
        public static ResponseCode valueOf(int index) {
            ResponseCode[] values = ResponseCode.values();
            if (index < 0 || index >= values.length)
                return RESULT_ERROR;
            return values[index];
        }
    }

    /** A product's state at the host; a number the host doesn't define reads as CANCELED. */
    public enum PurchaseState {
        PURCHASED,
        CANCELED,
        REFUNDED;

        /**
         * The same rule applies here: 0 is PURCHASED, 1 CANCELED and 2 REFUNDED.
         */
        public static PurchaseState valueOf(int index) {
            PurchaseState[] values = PurchaseState.values();
            if (index < 0 || index >= values.length)
                return CANCELED;
            return values[index];
        }
    }
}
