// Stand-in for strongSwan's security provider of locally stored certificates: registered, no
// key store behind it (the stand-in VPN uses none).
package org.strongswan.android.security;

import java.security.Provider;

public class LocalCertificateKeyStoreProvider extends Provider {

    public LocalCertificateKeyStoreProvider() {
        super("LocalCertificateKeyStoreProvider", 1.0, "KeyStore of locally stored certificates (stand-in, empty)");
    }
}
