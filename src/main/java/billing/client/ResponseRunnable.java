/*
 * Runnable tied to a billing client holder and a response code; run() reads the holder's client
 * and the stored code.
 */
package billing.client;

public final class ResponseRunnable
implements Runnable {
    /**
     * Holds the response code passed to the constructor.
     */
    public final int index;

    public final BillingClientHolder owner;

    public ResponseRunnable(BillingClientHolder owner, int code, String message) {
        this.owner = owner;
        this.index = code;
    }

    @Override
    public final void run() {
        BillingClientImpl client = (BillingClientImpl)this.owner.client;
        int code = this.index;
        new BillingResult().responseCode = code;
        client.getClass();
    }
}
