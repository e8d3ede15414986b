package host;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.net.InetAddress;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Host part for VpnService.Builder under Robolectric (registered in robolectric.properties, so every
 * test class keeps one sandbox configuration). The String forms call Android's own
 * InetAddress.parseNumericAddress, which the JVM lacks: parse here and hand on to the InetAddress
 * forms. establish() gives a file as the tun descriptor the system would give.
 */
@Implements(VpnService.Builder.class)
public class ProxyVpnBuilderShadow {
    @RealObject private VpnService.Builder builder;

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) throws Exception {
        return builder.addAddress(InetAddress.getByName(address), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) throws Exception {
        return builder.addRoute(InetAddress.getByName(address), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) throws Exception {
        return builder.addDnsServer(InetAddress.getByName(address));
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws Exception {
        File tun = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tun");
        tun.createNewFile();
        ParcelFileDescriptor opened = ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE);
        // Robolectric reads the number and closes through a JDK field closed to it: use /proc instead.
        return new ParcelFileDescriptor(opened) {
            @Override
            public int getFd() {
                for (File fd : new File("/proc/self/fd").listFiles()) {
                    try {
                        if (fd.toPath().toRealPath().equals(tun.toPath().toRealPath())) {
                            return Integer.parseInt(fd.getName());
                        }
                    } catch (Exception ignored) {
                    }
                }
                return -1;
            }

            @Override
            public void close() {
                try {
                    opened.close();
                } catch (Exception ignored) {
                }
            }
        };
    }
}
