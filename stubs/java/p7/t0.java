// Stand-in for a Firebase In-App Messaging internal that app/di/providers names: built by DependencyProvider from the context module, which it holds.
package p7;

public final class t0 {

    public final z5.d_2 contextModule;

    public t0(z5.d_2 contextModule) {
        this.contextModule = contextModule;
    }
}
