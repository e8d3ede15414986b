/*
 * Supplies an RxJava Scheduler chosen by the index fixed at construction. get() sends every index
 * through createScheduler(). No scheduler is cached in this class; each call asks RxJava's static
 * factories again. Every branch first requires platformScheduler to be non-null, so a null one
 * fails before any scheduler is fetched.
 */
package app.di.providers;

import javax.inject.Provider;

import bb.p_2;

import java.util.Objects;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Index 0 returns Schedulers.io(), index 1 returns Schedulers.computation(), and any other value
 * returns AndroidSchedulers.mainThread(). The
 * held p_2 is only null-checked.
 */
public final class SchedulerSourceProvider implements Provider {

    public final p_2 platformScheduler;

    public final int index;

    public SchedulerSourceProvider(p_2 scheduler, int index) {
        this.index = index;
        this.platformScheduler = scheduler;
    }

    /**
     * default is listed first, but Java matches cases by value, so 0 and 1 still reach their own
     * branches. Only other values fall through to the main-thread scheduler.
     */
    public final Scheduler createScheduler() {
        switch (this.index) {
            default:
                Objects.requireNonNull(this.platformScheduler);
                Scheduler mainThreadScheduler = AndroidSchedulers.mainThread();
                // A null scheduler throws NullPointerException here instead of reaching the
                // caller.
                Objects.requireNonNull(mainThreadScheduler, "scheduler == null");
                return mainThreadScheduler;
            case 0:
                Objects.requireNonNull(this.platformScheduler);
                Scheduler ioScheduler = Schedulers.io();
                // This message only appears if the RxJava factory itself returns null.
                Objects.requireNonNull(ioScheduler, "Cannot return null from a non-@Nullable @Provides method");
                return ioScheduler;
            case 1:
                Objects.requireNonNull(this.platformScheduler);
                Scheduler computationScheduler = Schedulers.computation();
                Objects.requireNonNull(computationScheduler,
                        "Cannot return null from a non-@Nullable @Provides method");
                return computationScheduler;
        }
    }

    @Override
    public final Object get() {
        // All three branches call the same method, so the switch changes nothing about the result.
        switch (this.index) {
            default:
                return createScheduler();
            case 0:
                return createScheduler();
            case 1:
                return createScheduler();
        }
    }
}
