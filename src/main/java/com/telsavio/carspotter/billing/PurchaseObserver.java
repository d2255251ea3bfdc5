package com.telsavio.carspotter.billing;

import android.app.Activity;
import android.os.Handler;

/**
 * Receives the billing service's answers. Each callback runs on the observer's Handler, so
 * the UI may be changed from it.
 */
public abstract class PurchaseObserver {
    private final Handler mHandler;

    public PurchaseObserver(Activity activity, Handler handler) {
        mHandler = handler;
    }

    public abstract void onBillingSupported(boolean supported);

    public abstract void onPurchaseStateChange(String signedData, String signature,
            Consts.PurchaseState purchaseState);

    public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request,
            Consts.ResponseCode responseCode);

    public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
            Consts.ResponseCode responseCode);

    void post(Runnable callback) {
        mHandler.post(callback);
    }
}
