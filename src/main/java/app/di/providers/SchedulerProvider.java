package app.di.providers;

import javax.inject.Provider;

import io.grpc.CallOptions;
import io.grpc.Channel;
import io.grpc.ClientInterceptor;
import io.grpc.ClientInterceptors;
import io.grpc.Metadata;
import io.grpc.stub.MetadataUtils;

import java.util.Arrays;

public final class SchedulerProvider implements Provider {

    public final ModuleHolder holder;

    public final Provider<Channel> baseSchedulerProvider;

    public final Provider<Metadata> schedulerSourceProvider;

    public SchedulerProvider(ModuleHolder holder, Provider<Channel> baseSchedulerProvider, Provider<Metadata> schedulerSourceProvider) {
        this.holder = holder;
        this.baseSchedulerProvider = baseSchedulerProvider;
        this.schedulerSourceProvider = schedulerSourceProvider;
    }

    @Override
    public final Object get() {
        ModuleHolder container = holder;
        Channel scheduler = baseSchedulerProvider.get();
        Metadata asyncScheduler = schedulerSourceProvider.get();
        // Null check on the holder. getClass throws before any scheduler is resolved.
        container.getClass();
        Channel resolvedScheduler = ClientInterceptors.intercept(scheduler, Arrays.asList(new ClientInterceptor[]{MetadataUtils.newAttachHeadersInterceptor(asyncScheduler)}));
        // The blocking calls tag these options BLOCKING themselves (ClientCalls.blockingUnaryCall).
        // Each get() builds a fresh result and caches nothing.
        CallOptions options = CallOptions.DEFAULT;
        return new i8.f_2.a_2(resolvedScheduler, options, null);
    }
}
