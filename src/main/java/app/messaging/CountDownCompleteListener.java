/*
 * Counts its latch down once for each completed task, whatever the outcome, so a thread waiting on
 * the latch wakes after enough tasks finish.
 */
package app.messaging;

import java.util.concurrent.CountDownLatch;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class CountDownCompleteListener implements OnCompleteListener {
    public final CountDownLatch latch;

    public CountDownCompleteListener(CountDownLatch latch) {
        this.latch = latch;
    }

    @Override
    public final void onComplete(Task task) {
        this.latch.countDown();
    }
}
