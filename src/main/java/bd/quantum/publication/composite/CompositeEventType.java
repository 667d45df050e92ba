/*
 * Actions a composite button carries to its click listener.
 */
package bd.quantum.publication.composite;

public enum  CompositeEventType {
    SHOW_ALL_FEATURED,
    SHOW_ALL_ARTICLES,
    ABOUT_US;
}
