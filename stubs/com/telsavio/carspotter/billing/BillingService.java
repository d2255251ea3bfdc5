/*
 * Stand-in for the Android Market in-app billing service, which this project can't have here.
 * It answers through ResponseHandler as the Market would. A purchase is unpaid unless a test's
 * own call to setPaidForTests(true) says otherwise.
 */
package com.telsavio.carspotter.billing;

import android.content.Context;

import java.security.MessageDigest;

public class BillingService {

    private static boolean sPaid = false;
    private static int sOrders = 0;

    /** A purchase request, as handed back in onRequestPurchaseResponse. */
    public class RequestPurchase {
        public final String mProductId;
        public final String mDeveloperPayload;

        RequestPurchase(String productId, String developerPayload) {
            mProductId = productId;
            mDeveloperPayload = developerPayload;
        }
    }

    /** A restore request; the stand-in is never asked for one. */
    public class RestoreTransactions {
    }

    /** For tests only: makes every later purchase paid (true) or unpaid (false). */
    public static void setPaidForTests(boolean paid) {
        sPaid = paid;
    }

    /** The Market service binds with the context; the stand-in needs none. */
    public void setContext(Context context) {
    }

    /** The stand-in holds no connection to release. */
    public void unbind() {
    }

    public boolean checkBillingSupported() {
        ResponseHandler.checkBillingSupportedResponse(true);
        return true;
    }

    public boolean requestPurchase(String productId, String developerPayload) {
        RequestPurchase request = new RequestPurchase(productId, developerPayload);
        if (!sPaid) {
            ResponseHandler.responseCodeReceived(request, Consts.ResponseCode.RESULT_USER_CANCELED);
            return true;
        }
        ResponseHandler.responseCodeReceived(request, Consts.ResponseCode.RESULT_OK);
        String receipt = "{\"orderId\":\"" + (++sOrders) + "\",\"productId\":\"" + productId
                + "\",\"purchaseTime\":" + System.currentTimeMillis() + "}";
        ResponseHandler.purchaseResponse(receipt, sign(receipt), Consts.PurchaseState.PURCHASED);
        return true;
    }

    private static String sign(String receipt) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(receipt.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
