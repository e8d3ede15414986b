/*
 * Builds a new p7.c_2 on every get(). It receives the session Provider itself, unresolved, along
 * with the bundle's context module and logger. It also receives instances fetched right then from
 * the application and experiment providers.
 */
package app.di.providers;

import javax.inject.Provider;

import android.app.Application;

import p7.k0_2;
import p7.r_2;

public final class ServiceFactory implements Provider {

    public final ModuleBundle modules;

    public final Provider<r_2> sessionProvider;

    public final Provider<Application> applicationProvider;

    public final Provider<k0_2> experimentProvider;

    public ServiceFactory(ModuleBundle modules,
                          Provider<r_2> sessionProvider,
                          Provider<Application> applicationProvider,
                          Provider<k0_2> experimentProvider) {
        this.modules = modules;
        this.sessionProvider = sessionProvider;
        this.applicationProvider = applicationProvider;
        this.experimentProvider = experimentProvider;
    }

    @Override
    public final Object get() {
        // Only sessionProvider is passed without calling get(). The other two providers are
        // resolved here, once per call.
        return new p7.c_2(sessionProvider, modules.contextModule,
                applicationProvider.get(), modules.logger, experimentProvider.get());
    }
}
