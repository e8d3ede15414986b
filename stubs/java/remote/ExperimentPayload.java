// Stand-in for the A/B Testing experiment payload (a protobuf message that ships with Firebase
// In-App Messaging, which no registry serves): the experiment fields that app/tasks/TaskRunnable
// hands to com.google.firebase.abt.AbtExperimentInfo.
package remote;

public final class ExperimentPayload {

    private final String id;
    private final String variantId;
    private final String name;
    private final long startTime;
    private final long source;
    private final long policy;

    /**
     * @param name      the trigger event name
     * @param startTime the experiment start, in ms since the epoch
     * @param source    the trigger timeout, in ms
     * @param policy    the time to live, in ms
     */
    public ExperimentPayload(String id, String variantId, String name, long startTime, long source, long policy) {
        this.id = id;
        this.variantId = variantId;
        this.name = name;
        this.startTime = startTime;
        this.source = source;
        this.policy = policy;
    }

    public String getId() {
        return id;
    }

    public String getVariantId() {
        return variantId;
    }

    public String getName() {
        return name;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getSource() {
        return source;
    }

    public long getPolicy() {
        return policy;
    }

    @Override
    public String toString() {
        return "ExperimentPayload{id=" + id + ", variantId=" + variantId + ", name=" + name
                + ", startTime=" + startTime + ", source=" + source + ", policy=" + policy + "}";
    }
}
