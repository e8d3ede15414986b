/*
 * Hands out the fields of a CacheHolderModule by index. 0 returns its l0_2, and any other index
 * returns its c7.d_2 module. Both paths return the same stored instance on every call, with no new
 * object built. A null field throws NullPointerException carrying the non-@Nullable message.
 */
package app.di.providers;

import javax.inject.Provider;

import java.util.Objects;

import p7.l0_2;

public final class HolderProvider implements Provider {

    public final int index;
    public final CacheHolderModule repositoryModel;

    public HolderProvider(CacheHolderModule repositoryModel, int index) {
        this.index = index;
        this.repositoryModel = repositoryModel;
    }

    @Override
    public final Object get() {
        switch (this.index) {
            case 0:
                l0_2 model = repositoryModel.cacheProvider;
                Objects.requireNonNull(model,
                        "Cannot return null from a non-@Nullable @Provides method");
                return model;
            default:
                c7.d_2 module = repositoryModel.sessionModule;
                Objects.requireNonNull(module,
                        "Cannot return null from a non-@Nullable @Provides method");
                return module;
        }
    }
}
