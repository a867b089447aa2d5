package app.messaging;

import java.util.concurrent.CountDownLatch;

import E1.e_2;
import E1.j_2;

public final class CountDownCompleteListener implements e_2 {
    public final CountDownLatch latch;

    public CountDownCompleteListener(CountDownLatch latch) {
        this.latch = latch;
    }

    /**
     * Counts down once per completion whatever the outcome, so waiters wake when the count reaches
     * zero.
     */
    @Override
    public final void onComplete(j_2 task) {
        this.latch.countDown();
    }
}
