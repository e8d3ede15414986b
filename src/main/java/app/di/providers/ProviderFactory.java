/*
 * Builds or unpacks a p7.b_2 depending on the index. Any index but 0 wraps the d6.a_2 from
 * dependencyProvider in a new p7.b_2. Index 0 expects dependencyProvider to yield a p7.b_2 and
 * returns its s_2 field b, throwing NullPointerException if that field is null.
 */
package app.di.providers;

import javax.inject.Provider;

import java.util.Objects;

import v9.s_2;

public final class ProviderFactory implements Provider {

    public final z5.a_2 module;

    public final Provider dependencyProvider;

    public final int index;

    public ProviderFactory(z5.a_2 module, Provider dependencyProvider, int index) {
        this.index = index;
        this.module = module;
        this.dependencyProvider = dependencyProvider;
    }

    @Override
    public final Object get() {
        switch (index) {
            case 0:
                z5.a_2 module = this.module;
                // This cast throws ClassCastException if the injected provider yields anything
                // other than a p7.b_2.
                p7.b_2 store = (p7.b_2) dependencyProvider.get();
                // getClass() only makes a null module fail here; the module takes no other part in
                // either branch.
                module.getClass();
                s_2 localDataPersister = store.b;
                Objects.requireNonNull(localDataPersister, "Cannot return null from a non-@Nullable @Provides method");
                return localDataPersister;
            default:
                z5.a_2 cacheModule = this.module;
                d6.a_2 publicDataCache = (d6.a_2) dependencyProvider.get();
                cacheModule.getClass();
                return new p7.b_2(publicDataCache);
        }
    }
}
