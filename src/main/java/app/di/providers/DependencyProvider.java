/*
 * Serves parts of a ModuleBundle by type. 0 returns the bundle's z5.d_2 context module and 1 its
 * v7.d_2 settings; each throws NullPointerException if the field is null. Any other type builds a
 * new t0 around the context module on each call.
 */
package app.di.providers;

import javax.inject.Provider;

import java.util.Objects;

import p7.t0;

public final class DependencyProvider implements Provider {

    public final ModuleBundle moduleBundle;

    public final int type;

    public DependencyProvider(ModuleBundle moduleBundle, int type) {
        this.type = type;
        this.moduleBundle = moduleBundle;
    }

    @Override
    public final Object get() {
        switch (type) {
            case 0:
                z5.d_2 contextModule = moduleBundle.contextModule;
                Objects.requireNonNull(contextModule,
                        "Cannot return null from a non-@Nullable @Provides method");
                return contextModule;
            case 1:
                v7.d_2 settings = moduleBundle.settings;
                Objects.requireNonNull(settings,
                        "Cannot return null from a non-@Nullable @Provides method");
                return settings;
            default:
                ModuleBundle bundle = moduleBundle;
                // This path has no null check, so a null contextModule goes into t0 unchanged.
                return new t0(bundle.contextModule);
        }
    }
}
