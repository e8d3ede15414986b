/*
 * The constructor fixes the command line. run(), the thread's body, starts the process and drains
 * its output, and stop() can come from any thread, before or after the start.
 */
package vpn.monitor;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs a native binary with its arguments on {@link #thread} (started by the caller) and logs its
 * output until it exits or {@link #stop()} destroys it.
 */
public final class NativeDaemon {
    private static final String TAG = "NativeDaemon";

    public final Thread thread;
    private final List<String> command = new ArrayList<>();
    private Process process;
    private boolean stopped;

    public NativeDaemon(String binary, String... args) {
        command.add(binary);
        command.addAll(Arrays.asList(args));
        thread = new Thread(this::run, TAG);
    }

    private void run() {
        Process started;
        try {
            // This block shares its lock with stop(). If stop() came first, the process is never
            // started; otherwise stop() sees process set and destroys it.
            synchronized (this) {
                if (stopped) {
                    return;
                }
                // Merging stderr into stdout lets one reader drain both streams, so the child
                // never blocks on a full error pipe.
                process = new ProcessBuilder(command).redirectErrorStream(true).start();
                started = process;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(started.getInputStream()));
            String line;
            // readLine returns null once the process exits or is destroyed, which ends the loop
            // before waitFor collects the exit code.
            while ((line = reader.readLine()) != null) {
                Log.d(TAG, line);
            }
            Log.d(TAG, command.get(0) + " exited with " + started.waitFor());
        } catch (Exception e) {
            Log.e(TAG, "Unable to run " + command.get(0), e);
        }
    }

    public synchronized void stop() {
        stopped = true;
        if (process != null) {
            process.destroy();
        }
    }
}
