package app.mobile.tracker.listeners;

/** Stand-in for the tracker SDK (ad attribution and purchase reporting): the answer to a purchase report. */
public interface PurchaseResultCallback {
    void onPurchaseResult(int result);
}
