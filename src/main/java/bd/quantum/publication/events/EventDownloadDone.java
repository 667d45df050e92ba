/*
 * Immutable event that carries one file-name string to EventBus subscribers.
 */
package bd.quantum.publication.events;

public class EventDownloadDone {
    public final String fileName;
    public EventDownloadDone(String fileName) {
        this.fileName = fileName;
    }
}
