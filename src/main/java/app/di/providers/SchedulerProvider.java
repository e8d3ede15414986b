package app.di.providers;

import b9.p0_2;

import java.util.Arrays;

public final class SchedulerProvider implements ha.a_2 {

    public final ModuleHolder holder;

    public final ha.a_2<b9.d_2> baseSchedulerProvider;

    public final ha.a_2<p0_2> schedulerSourceProvider;

    public SchedulerProvider(ModuleHolder holder, ha.a_2<b9.d_2> baseSchedulerProvider, ha.a_2<p0_2> schedulerSourceProvider) {
        this.holder = holder;
        this.baseSchedulerProvider = baseSchedulerProvider;
        this.schedulerSourceProvider = schedulerSourceProvider;
    }

    @Override
    public final Object get() {
        ModuleHolder container = holder;
        b9.d_2 scheduler = baseSchedulerProvider.get();
        p0_2 asyncScheduler = schedulerSourceProvider.get();
        // Null check on the holder. getClass throws before any scheduler is resolved.
        container.getClass();
        b9.d_2 resolvedScheduler = b9.h_2.a(scheduler, Arrays.asList(new b9.g_2[]{new h9.d_2(asyncScheduler)}));
        // The options are always BLOCKING. Each get() builds a fresh result and caches nothing.
        b9.c_2 options = b9.c_2.k.e(h9.c_2.b, h9.c_2.c_3.BLOCKING);
        return new i8.f_2.a_2(resolvedScheduler, options, null);
    }
}
