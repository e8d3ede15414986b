// Stand-in for a Firebase In-App Messaging internal that app/di/providers names: the source of the stream that WorkerProvider publishes: each subscriber gets the store that the holder holds at that time, if any; the size the caller passes is held as given.
package f7;

import app.di.providers.HolderWrapper;

import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

public final class m_2 implements FlowableOnSubscribe<Object> {

    public final HolderWrapper holder;
    public final int capacity;

    public m_2(HolderWrapper holder, int capacity) {
        this.holder = holder;
        this.capacity = capacity;
    }

    @Override
    public void subscribe(FlowableEmitter<Object> emitter) {
        Object store = holder.store;
        if (store != null) {
            emitter.onNext(store);
        }
    }
}
