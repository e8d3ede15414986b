package listeners;

/**
 * Told the service name that the user picked in the service list.
 */
public interface ServiceSelectionListener {
    void onServiceSelected(String service);
}
