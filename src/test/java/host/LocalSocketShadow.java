package host;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.OutputStream;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.Channels;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host part for LocalSocket under Robolectric (registered in robolectric.properties), which has no
 * working one: a FILESYSTEM-namespace address is connected through the JDK's Unix-domain
 * SocketChannel and written through it. Descriptors set for sending are kept, but the JDK cannot
 * pass them.
 */
@Implements(LocalSocket.class)
public class LocalSocketShadow {
    private SocketChannel channel;
    private FileDescriptor[] descriptorsForSend;

    @Implementation
    protected void connect(LocalSocketAddress endpoint) throws IOException {
        if (endpoint.getNamespace() != LocalSocketAddress.Namespace.FILESYSTEM) {
            throw new IOException("only FILESYSTEM addresses are hosted here");
        }
        // A Unix-domain path holds at most 107 bytes, fewer than Robolectric's data folders take:
        // connect through a short link to the socket.
        Path link = Files.createTempDirectory("localsocket").resolve("s");
        try {
            Files.createSymbolicLink(link, Paths.get(endpoint.getName()));
            channel = SocketChannel.open(UnixDomainSocketAddress.of(link));
        } finally {
            Files.deleteIfExists(link);
            Files.delete(link.getParent());
        }
    }

    @Implementation
    protected void setFileDescriptorsForSend(FileDescriptor[] fds) {
        descriptorsForSend = fds;
    }

    @Implementation
    protected OutputStream getOutputStream() throws IOException {
        if (channel == null) {
            throw new IOException("not connected");
        }
        return Channels.newOutputStream(channel);
    }

    @Implementation
    protected void close() throws IOException {
        if (channel != null) {
            channel.close();
        }
    }
}
