package app.di.providers;

/**
 * BlockingStubProvider calls getClass on this holder, so it must be non-null.
 */
public final class ModuleHolder {

    public final z5.d_2 contextModule;

    public ModuleHolder(z5.d_2 contextModule) {
        this.contextModule = contextModule;
    }
}
