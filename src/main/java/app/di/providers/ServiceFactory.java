package app.di.providers;

import android.app.Application;

import p7.k0_2;
import p7.r_2;

public final class ServiceFactory implements ha.a_2 {

    public final ModuleBundle modules;

    public final ha.a_2<r_2> sessionProvider;

    public final ha.a_2<Application> applicationProvider;

    public final ha.a_2<k0_2> experimentProvider;

    public ServiceFactory(ModuleBundle modules,
                          ha.a_2<r_2> sessionProvider,
                          ha.a_2<Application> applicationProvider,
                          ha.a_2<k0_2> experimentProvider) {
        this.modules = modules;
        this.sessionProvider = sessionProvider;
        this.applicationProvider = applicationProvider;
        this.experimentProvider = experimentProvider;
    }

    @Override
    public final Object get() {
        // The session provider is passed as a provider, not resolved. The application and
        // experiment values are resolved here, again on every get() call.
        return new p7.c_2(sessionProvider, modules.contextModule,
                applicationProvider.get(), modules.logger, experimentProvider.get());
    }
}
