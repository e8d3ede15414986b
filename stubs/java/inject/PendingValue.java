// Stand-in for a firebase-components internal that app/tasks/TaskRunnable names: a value that arrives later; its listener hears when it does.
package inject;

public interface PendingValue {

    interface ValueListener {
        void onValueAvailable(Value value);
    }
}
