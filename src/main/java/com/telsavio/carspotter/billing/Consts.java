package com.telsavio.carspotter.billing;

/**
 * Values that the billing service reports.
 */
public class Consts {

    /** The state of a purchase. */
    public enum PurchaseState {
        PURCHASED, CANCELED, REFUNDED
    }

    /** The answer to a purchase request. */
    public enum ResponseCode {
        RESULT_OK, RESULT_USER_CANCELED
    }
}
