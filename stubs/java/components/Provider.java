// Stand-in for a firebase-components internal that app/tasks/TaskRunnable names: a provider whose value is provided once, later (TaskRunnable case 4 provides it and tells the listener).
package components;

import inject.PendingValue.ValueListener;
import inject.Value;

public class Provider {

    public static final Value NOT_PROVIDED = () -> null;

    public Value delegate = NOT_PROVIDED;
    /** Hears the value when it is provided; by default nobody is waiting. */
    public ValueListener listener = value -> { };
}
