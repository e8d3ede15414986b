/*
 * Extends the AndroidX default task executor with a public lock object and a fixed worker thread
 * pool.
 */
package app.tasks2;

import androidx.arch.core.executor.DefaultTaskExecutor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DiskIoTaskExecutor extends DefaultTaskExecutor {

    public final Object lock = new Object();

    /**
     * At most four threads run at once, so extra submitted tasks wait in the pool's queue.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(4, new WorkerThreadFactory());
}
