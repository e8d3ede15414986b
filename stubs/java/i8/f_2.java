// Stand-in for a Firebase In-App Messaging internal that app/di/providers names: the gRPC service whose blocking stub a_2 BlockingStubProvider builds on a channel with call options.
package i8;

import io.grpc.CallOptions;
import io.grpc.Channel;
import io.grpc.stub.AbstractBlockingStub;

public final class f_2 {

    public static final class a_2 extends AbstractBlockingStub<a_2> {

        /** The third argument is an unused marker (BlockingStubProvider passes null). */
        public a_2(Channel channel, CallOptions callOptions, Object marker) {
            super(channel, callOptions);
        }

        @Override
        protected a_2 build(Channel channel, CallOptions callOptions) {
            return new a_2(channel, callOptions, null);
        }
    }
}
