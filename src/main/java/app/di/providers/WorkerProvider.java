/*
 * Exposes the h0_2 store held by a HolderWrapper in two forms, chosen by index. Any index but 0
 * returns the store itself, null-checked. Index 0 builds an f7.m_2 source around the wrapper, with
 * the argument 20, and returns an already-connected ConnectableFlowable created from it.
 */
package app.di.providers;

import javax.inject.Provider;

import java.util.Objects;

import p7.h0_2;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.flowables.ConnectableFlowable;

public final class WorkerProvider implements Provider {

    public final HolderWrapper holder;

    public final int index;

    public WorkerProvider(HolderWrapper holder, int index) {
        this.index = index;
        this.holder = holder;
    }

    @Override
    public final Object get() {
        switch (index) {
            default:
                h0_2 store = holder.store;
                Objects.requireNonNull(store, "Cannot return null from a non-@Nullable @Provides method");
                return store;
            case 0:
                HolderWrapper wrapper = holder;
                // getClass() only makes a null holder fail before the source is built.
                wrapper.getClass();
                f7.m_2 source = new f7.m_2(wrapper, 20);
                // BUFFER queues every emitted item without limit while downstream lags. publish()
                // shares this flowable's one upstream among its own subscribers.
                ConnectableFlowable connectable = Flowable.create(source, BackpressureStrategy.BUFFER).publish();
                // connect() runs on every get() call. Each caller receives its own object, never a
                // shared one.
                connectable.connect();
                return connectable;
        }
    }
}
