/*
 * Collects RxJava subscriptions in one CompositeSubscription so a presenter can unsubscribe them
 * together.
 */
package cn.galdetix.abase.common;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Holds a presenter's subscriptions so they can be cancelled together.
 */
public class RxManager {
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    public void add(Subscription subscription) {
        mCompositeSubscription.add(subscription);
    }

    public void clear() {
        // clear() unsubscribes every held subscription but keeps the container usable for new
        // ones.
        mCompositeSubscription.clear();
    }
}
