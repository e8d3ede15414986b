// Stand-in for a firebase-components internal that app/tasks/TaskRunnable names: a provider whose value is provided once, later (TaskRunnable case 4 provides it and tells the handler).
package components;

import com.google.firebase.inject.Deferred;

public class Provider {

    public static final com.google.firebase.inject.Provider<Object> NOT_PROVIDED = () -> null;

    public com.google.firebase.inject.Provider<Object> delegate = NOT_PROVIDED;
    /** Hears the value when it is provided; by default nobody is waiting. */
    public Deferred.DeferredHandler<Object> listener = value -> { };
}
