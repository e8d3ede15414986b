package app.di.providers;

import bb.p_2;

import java.util.Objects;

/**
 * Index 0 returns fa.a_2.a, index 1 returns fa.a_2.b, and any other value returns l9.a_2.a. The
 * held p_2 is only null-checked.
 */
public final class SchedulerSourceProvider implements ha.a_2 {

    public final p_2 platformScheduler;

    public final int index;

    public SchedulerSourceProvider(p_2 scheduler, int type) {
        this.index = type;
        this.platformScheduler = scheduler;
    }

    public final k9.o createScheduler() {
        switch (this.index) {
            default:
                Objects.requireNonNull(this.platformScheduler);
                l9.b_2 defaultScheduler = l9.a_2.a;
                // A null static field throws NullPointerException here instead of reaching the
                // caller.
                Objects.requireNonNull(defaultScheduler, "scheduler == null");
                return defaultScheduler;
            case 0:
                p_2 baseScheduler = this.platformScheduler;
                Objects.requireNonNull(baseScheduler);
                k9.o uiScheduler = fa.a_2.a;
                Objects.requireNonNull(uiScheduler, "Cannot return null from a non-@Nullable @Provides method");
                return uiScheduler;
            case 1:
                p_2 backgroundScheduler = this.platformScheduler;
                Objects.requireNonNull(backgroundScheduler);
                k9.o mainScheduler = fa.a_2.b;
                Objects.requireNonNull(mainScheduler,
                        "Cannot return null from a non-@Nullable @Provides method");
                return mainScheduler;
        }
    }

    @Override
    public final Object get() {
        // All branches delegate to createScheduler, so the index alone decides the result.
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
