package app.tasks2;

import androidx.fragment.app.t_2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackgroundTaskFragment extends t_2 {

    public final Object lock = new Object();

    /**
     * At most four tasks run at once; extra ones wait queued.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(4, new WorkerThreadFactory());
}
