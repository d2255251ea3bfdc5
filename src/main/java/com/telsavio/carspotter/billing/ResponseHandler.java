/*
 * Holds one static PurchaseObserver and forwards billing answers to it: each response method posts
 * a Runnable that calls the matching callback to the observer's Handler, so callbacks run later on
 * that Handler's thread.
 */
package com.telsavio.carspotter.billing;

/**
 * Hands the billing service's answers to the registered observer, on its Handler. Answers that
 * come while no observer is registered are dropped.
 */
public class ResponseHandler {
    /**
     * Shared across threads; every read and write is inside a synchronized static method, so they
     * all lock the class.
     */
    private static PurchaseObserver sPurchaseObserver;

    public static synchronized void register(PurchaseObserver observer) {
        sPurchaseObserver = observer;
    }

    public static synchronized void unregister(PurchaseObserver observer) {
        // A late unregister from an observer that was already replaced leaves the newer one
        // registered.
        if (sPurchaseObserver == observer) {
            sPurchaseObserver = null;
        }
    }

    public static synchronized void checkBillingSupportedResponse(final boolean supported) {
        // Read once into a final local so the posted Runnable uses this observer even if it is
        // unregistered before the Handler runs it.
        final PurchaseObserver observer = sPurchaseObserver;
        if (observer != null) {
            observer.post(new Runnable() {
                public void run() {
                    observer.onBillingSupported(supported);
                }
            });
        }
    }

    public static synchronized void responseCodeReceived(
            final BillingService.RequestPurchase request, final Consts.ResponseCode responseCode) {
        final PurchaseObserver observer = sPurchaseObserver;
        if (observer != null) {
            observer.post(new Runnable() {
                public void run() {
                    observer.onRequestPurchaseResponse(request, responseCode);
                }
            });
        }
    }

    public static synchronized void purchaseResponse(final String signedData,
            final String signature, final Consts.PurchaseState purchaseState) {
        final PurchaseObserver observer = sPurchaseObserver;
        if (observer != null) {
            observer.post(new Runnable() {
                public void run() {
                    observer.onPurchaseStateChange(signedData, signature, purchaseState);
                }
            });
        }
    }
}
