/*
 * Row kinds; each ordinal doubles as the adapter's view type.
 */
package bd.quantum.publication.composite;

public enum CompositeObjectType {
    TYPE_ARTICLE_SINGLE,
    TYPE_ARTICLE_DUAL,
    TYPE_BUTTON,
    TYPE_LABEL,
    TYPE_TOP_VIEW;
}
