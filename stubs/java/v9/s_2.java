// Stand-in for a Firebase In-App Messaging internal that app/di/providers names: the local data persister, over the public data cache it writes to.
package v9;

public final class s_2 {

    public final d6.a_2 publicDataCache;

    public s_2(d6.a_2 publicDataCache) {
        this.publicDataCache = publicDataCache;
    }
}
