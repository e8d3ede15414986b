/*
 * Provider whose output depends on the index fixed at construction. Index 0 builds a new p7.k_2 on
 * every get(). Any other index returns the Application held by the m7.a_2 module, throwing
 * NullPointerException if it is null.
 */
package app.di.providers;

import javax.inject.Provider;

import android.app.Application;

import java.util.Objects;

public final class ApplicationProvider implements Provider {

    public final m7.a_2 holderModule;

    public final int index;

    public ApplicationProvider(m7.a_2 holderModule, int index) {
        this.index = index;
        this.holderModule = holderModule;
    }

    @Override
    public final Object get() {
        switch (index) {
            default:
                Application application = holderModule.a;
                Objects.requireNonNull(application, "Cannot return null from a non-@Nullable @Provides method");
                return application;
            case 0:
                // getClass() only makes a null holderModule throw NullPointerException before the
                // new object is built.
                holderModule.getClass();
                return new p7.k_2();
        }
    }
}
