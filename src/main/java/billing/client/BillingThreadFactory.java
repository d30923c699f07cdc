/*
 * Thread factory that keeps the default factory's thread settings and only renames each thread
 * PlayBillingLibrary-N. N starts at 1 and comes from an atomic counter, so threads created
 * concurrently still get distinct numbers.
 */
package billing.client;

import com.android.billingclient.api.b_2;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class BillingThreadFactory
implements ThreadFactory {

    public final ThreadFactory defaultFactory = Executors.defaultThreadFactory();
    public final AtomicInteger threadCount = new AtomicInteger(1);


    public BillingThreadFactory(b_2 client) {
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        Thread thread = this.defaultFactory.newThread(runnable);
        int number = this.threadCount.getAndIncrement();
        thread.setName(new StringBuilder(30).append("PlayBillingLibrary-").append(number).toString());
        return thread;
    }

}
