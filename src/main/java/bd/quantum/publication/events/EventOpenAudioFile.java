/*
 * Immutable event that hands one FileInfoHolder reference to its EventBus subscribers.
 */
package bd.quantum.publication.events;

import bd.quantum.publication.lib.FileInfoHolder;

public class EventOpenAudioFile {
    public final FileInfoHolder fileInfoHolder;
    public EventOpenAudioFile(final FileInfoHolder fileInfoHolder) {
        this.fileInfoHolder = fileInfoHolder;
    }
}
