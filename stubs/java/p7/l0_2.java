// Stand-in for a Firebase In-App Messaging internal that app/di/providers names: the cache provider, holding the public data cache handle it is built on.
package p7;

public final class l0_2 {

    public final u7.a_2<d6.a_2> publicDataCache;

    public l0_2(u7.a_2<d6.a_2> publicDataCache) {
        this.publicDataCache = publicDataCache;
    }
}
