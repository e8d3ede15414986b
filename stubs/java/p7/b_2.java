// Stand-in for a Firebase In-App Messaging internal that app/di/providers names: the data store over the public data cache; b is its persister, never null.
package p7;

public final class b_2 {

    public final d6.a_2 a;
    public final v9.s_2 b;

    public b_2(d6.a_2 publicDataCache) {
        this.a = publicDataCache;
        this.b = new v9.s_2(publicDataCache);
    }
}
