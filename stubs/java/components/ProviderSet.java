// Stand-in for a firebase-components internal that app/tasks/TaskRunnable names: a set of providers whose values are read once values is set (TaskRunnable case 5 adds to it).
package components;

import com.google.firebase.inject.Provider;

import java.util.HashSet;
import java.util.Set;

public class ProviderSet {

    public Set<Provider<?>> providers = new HashSet<>();
    /** Null until the providers' values have been read. */
    public Set<Object> values;
}
