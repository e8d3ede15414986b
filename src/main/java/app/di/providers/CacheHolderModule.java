/*
 * Builds the l0_2 once, in the constructor, from the given u7.a_2, and keeps the c7.d_2 module for
 * HolderProvider to hand out.
 */
package app.di.providers;

import p7.l0_2;

public final class CacheHolderModule {

    public final l0_2 cacheProvider;
    public final c7.d_2 sessionModule;

    public CacheHolderModule(u7.a_2<d6.a_2> publicDataCache, c7.d_2 sessionModule) {
        this.cacheProvider = new l0_2(publicDataCache);
        this.sessionModule = sessionModule;
    }
}
