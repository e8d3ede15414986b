package app.di.providers;

import javax.inject.Provider;

import io.grpc.CallOptions;
import io.grpc.Channel;
import io.grpc.ClientInterceptors;
import io.grpc.Metadata;
import io.grpc.stub.MetadataUtils;

public final class BlockingStubProvider implements Provider {

    public final ModuleHolder holder;

    public final Provider<Channel> channelProvider;

    public final Provider<Metadata> metadataProvider;

    public BlockingStubProvider(ModuleHolder holder, Provider<Channel> channelProvider, Provider<Metadata> metadataProvider) {
        this.holder = holder;
        this.channelProvider = channelProvider;
        this.metadataProvider = metadataProvider;
    }

    @Override
    public final Object get() {
        Channel channel = channelProvider.get();
        Metadata metadata = metadataProvider.get();
        // Null check on the holder. getClass throws before the channel is intercepted.
        holder.getClass();
        Channel interceptedChannel = ClientInterceptors.intercept(channel, MetadataUtils.newAttachHeadersInterceptor(metadata));
        // The blocking calls tag these options BLOCKING themselves (ClientCalls.blockingUnaryCall).
        // Each get() builds a fresh result and caches nothing.
        return new i8.f_2.a_2(interceptedChannel, CallOptions.DEFAULT, null);
    }
}
