// Stand-in for a Firebase Remote Config internal that app/tasks/TaskRunnable names: hands experiment updates to its store.
package config;

public class ExperimentManager {

    public final ExperimentStore store = new ExperimentStore();
}
