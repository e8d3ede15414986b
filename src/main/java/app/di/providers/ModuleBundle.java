/*
 * Groups the context module, settings and logger read by DependencyProvider and ServiceFactory.
 * The fields are fixed at construction and are not null-checked.
 */
package app.di.providers;

public final class ModuleBundle {

    public final z5.d_2 contextModule;
    public final v7.d_2 settings;
    public final s7.a_2 logger;

    public ModuleBundle(z5.d_2 contextModule, v7.d_2 settings, s7.a_2 logger) {
        this.contextModule = contextModule;
        this.settings = settings;
        this.logger = logger;
    }
}
