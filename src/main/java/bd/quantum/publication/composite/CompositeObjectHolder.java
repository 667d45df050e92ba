/*
 * Pairs a row kind with an untyped payload and builds the row's view by casting the payload to the
 * class its kind names. Holders come from static getHolder factories such as those on ObjectButton
 * and ObjectLabel.
 */
package bd.quantum.publication.composite;

import android.content.Context;
import android.view.View;

public class CompositeObjectHolder {
    private CompositeObjectType compositeObjectType;
    private Object object;

    public void setObjectType(CompositeObjectType compositeObjectType) {
        this.compositeObjectType = compositeObjectType;
    }

    public CompositeObjectType getObjectType() {
        return compositeObjectType;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    public View getView(Context context) {
        // Type and object must be set to match: a mismatch throws ClassCastException, and an unset
        // type makes the switch throw NullPointerException.
        switch (compositeObjectType) {
            case TYPE_TOP_VIEW:
                return ((ObjectTopView) getObject()).getView(context);
            case TYPE_LABEL:
                return ((ObjectLabel) getObject()).getView(context);
            case TYPE_ARTICLE_SINGLE:
                return ((ObjectSinglePublication) getObject()).getView(context);
            case TYPE_ARTICLE_DUAL:
                return ((ObjectDualPublication) getObject()).getView(context);
            case TYPE_BUTTON:
                return ((ObjectButton) getObject()).getView(context);
            default:
                return null;
        }
    }
}
