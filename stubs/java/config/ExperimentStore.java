// Stand-in for a Firebase Remote Config internal that app/tasks/TaskRunnable names: keeps the experiments set active; queue is the shared work queue that cases 8 and 9 read.
package config;

import com.google.firebase.abt.AbtException;
import com.google.firebase.abt.AbtExperimentInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public class ExperimentStore {

    public static final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();

    public interface Subscriber {
    }

    public interface Listener {
    }

    private final List<AbtExperimentInfo> active = new CopyOnWriteArrayList<>();

    public void setActive(AbtExperimentInfo info) throws AbtException {
        if (info == null) {
            throw new AbtException("No experiment to set active");
        }
        active.add(info);
    }
}
