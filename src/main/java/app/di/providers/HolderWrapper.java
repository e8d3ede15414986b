/*
 * Mutable holder for an h0_2 store, read or passed on by WorkerProvider.
 */
package app.di.providers;

import p7.h0_2;

public final class HolderWrapper {

    public h0_2 store;

    public HolderWrapper(h0_2 store) {
        this.store = store;
    }
}
