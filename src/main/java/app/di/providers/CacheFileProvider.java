/*
 * Supplies a new j0_2 built from the Application and a file-name string, with the index choosing
 * the name. 0 selects the eligible-campaigns cache file, 1 the impressions store file, and any
 * other value the rate-limit store file. get() sends every index to createCacheStore(), which
 * builds a fresh j0_2 on each call.
 */
package app.di.providers;

import javax.inject.Provider;

import android.app.Application;

import p7.j0_2;

public final class CacheFileProvider implements Provider {

    public final m5.e telemetry;

    public final Provider appProvider;

    public final int index;

    public CacheFileProvider(m5.e telemetry, Provider app, int cacheIndex) {
        this.index = cacheIndex;
        this.telemetry = telemetry;
        this.appProvider = app;
    }

    public final j0_2 createCacheStore() {
        switch (this.index) {
            default:
                m5.e bridge = this.telemetry;
                // The Application is pulled from appProvider on every call, not cached in this
                // class.
                Application application = (Application) this.appProvider.get();
                // getClass() only null-checks the m5.e field; nothing else here uses it.
                bridge.getClass();
                return new j0_2(application, "rate_limit_store_file");
            case 0:
                m5.e monitor = this.telemetry;
                Application app = (Application) this.appProvider.get();
                monitor.getClass();
                return new j0_2(app, "fiam_eligible_campaigns_cache_file");
            case 1:
                m5.e telemetry = this.telemetry;
                Application application2 = (Application) this.appProvider.get();
                telemetry.getClass();
                return new j0_2(application2, "fiam_impressions_store_file");
        }
    }

    @Override
    public final Object get() {
        switch (this.index) {
            default:
                return createCacheStore();
            case 0:
                return createCacheStore();
            case 1:
                return createCacheStore();
        }
    }
}
