// Stand-in for the tunnelling library's JNI bridge. It runs no command, except that it plays
// tun2socks: the libtun2socks.so command binds a Unix-domain server socket at its --sock-path and
// accepts the tun descriptor hand-over (reads the byte) on its own thread, tunnelling nothing,
// until "pkill -9 tun2socks" closes it. Each command handed to exec, and each descriptor handed to
// jniclose, is logged and kept in a list that commands() returns.
package net.android.tunneling;

import android.util.Log;

import java.io.IOException;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class System {

    private static final List<String> commands = new CopyOnWriteArrayList<>();
    private static final Pattern SOCK_PATH = Pattern.compile("--sock-path (\\S+)");
    private static ServerSocketChannel tun2socks;

    public static void exec(String cmd) {
        Log.i("tunneling", "exec: " + cmd);
        commands.add(cmd);
        Matcher sockPath = SOCK_PATH.matcher(cmd);
        if (cmd.contains("/libtun2socks.so ") && sockPath.find()) {
            startTun2socks(sockPath.group(1));
        } else if (cmd.trim().equals("pkill -9 tun2socks")) {
            stopTun2socks();
        }
    }

    public static void jniclose(int fd) {
        Log.i("tunneling", "close: " + fd);
        commands.add("jniclose " + fd);
    }

    /** What was asked of exec and jniclose so far, oldest first. */
    public static List<String> commands() {
        return Collections.unmodifiableList(commands);
    }

    private static synchronized void startTun2socks(String sockPath) {
        stopTun2socks();
        ServerSocketChannel server = null;
        try {
            server = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
            // A Unix-domain path holds at most 107 bytes, fewer than Robolectric's data folders
            // take: bind through a short link to the socket's folder.
            Path socket = Paths.get(sockPath);
            Path link = Files.createTempDirectory("tun2socks").resolve("d");
            try {
                Files.createSymbolicLink(link, socket.getParent());
                server.bind(UnixDomainSocketAddress.of(link.resolve(socket.getFileName())));
            } finally {
                Files.deleteIfExists(link);
                Files.delete(link.getParent());
            }
            ServerSocketChannel listening = server;
            tun2socks = listening;
            new Thread(() -> {
                try {
                    while (true) {
                        try (SocketChannel client = listening.accept()) {
                            client.read(ByteBuffer.allocate(1));
                            Log.i("tunneling", "tun2socks took the descriptor hand-over");
                        }
                    }
                } catch (IOException closed) {
                    Log.i("tunneling", "tun2socks stopped");
                }
            }, "tun2socks").start();
        } catch (IOException e) {
            Log.e("tunneling", "tun2socks cannot listen on " + sockPath, e);
            close(server);
        }
    }

    private static synchronized void stopTun2socks() {
        close(tun2socks);
        tun2socks = null;
    }

    private static void close(ServerSocketChannel server) {
        if (server != null) {
            try {
                server.close();
            } catch (IOException ignored) {
            }
        }
    }
}
