// Stand-in for a Firebase Remote Config internal that app/tasks/TaskRunnable names: keeps the experiments set active; cases 8 and 9 name its Subscriber and Listener.
package config;

import com.google.firebase.abt.AbtException;
import com.google.firebase.abt.AbtExperimentInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ExperimentStore {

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
