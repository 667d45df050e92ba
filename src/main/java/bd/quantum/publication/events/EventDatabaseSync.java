/*
 * Immutable event carrying one status string; STATUS_FINISHED is the only predefined value.
 */
package bd.quantum.publication.events;

public class EventDatabaseSync {
    public static final String STATUS_FINISHED = "_status_finished";
    public final String STATUS;
    public EventDatabaseSync(final String status) {
        this.STATUS = status;
    }
}
