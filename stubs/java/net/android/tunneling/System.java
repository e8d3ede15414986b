// Stand-in for the tunnelling library's JNI bridge: runs nothing. Each command handed to exec,
// and each descriptor handed to jniclose, is logged and kept in a list that commands() returns.
package net.android.tunneling;

import android.util.Log;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class System {

    private static final List<String> commands = new CopyOnWriteArrayList<>();

    public static void exec(String cmd) {
        Log.i("tunneling", "exec: " + cmd);
        commands.add(cmd);
    }

    public static void jniclose(int fd) {
        Log.i("tunneling", "close: " + fd);
        commands.add("jniclose " + fd);
    }

    /** What was asked of exec and jniclose so far, oldest first. */
    public static List<String> commands() {
        return Collections.unmodifiableList(commands);
    }
}
