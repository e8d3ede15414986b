// Stand-in for a firebase-components internal that app/tasks/TaskRunnable names: a value that can be read.
package inject;

public interface Value<T> {
    T get();
}
