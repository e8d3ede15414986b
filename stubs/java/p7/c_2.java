// Stand-in for a Firebase In-App Messaging internal that app/di/providers names: the service that ServiceFactory builds, holding what it is built from.
package p7;

import android.app.Application;

import javax.inject.Provider;

public final class c_2 {

    public final Provider<r_2> sessionProvider;
    public final z5.d_2 contextModule;
    public final Application application;
    public final s7.a_2 logger;
    public final k0_2 experiment;

    public c_2(Provider<r_2> sessionProvider, z5.d_2 contextModule, Application application, s7.a_2 logger, k0_2 experiment) {
        this.sessionProvider = sessionProvider;
        this.contextModule = contextModule;
        this.application = application;
        this.logger = logger;
        this.experiment = experiment;
    }
}
