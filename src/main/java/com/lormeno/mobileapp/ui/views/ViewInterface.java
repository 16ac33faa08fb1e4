package com.lormeno.mobileapp.ui.views;

import android.content.ContentValues;
import android.view.View;

/**
 * A view built by ViewFactory from a view config: its components show the values of a content row.
 */
public interface ViewInterface {

    /**
     * Each component shows the value of its config field.
     *
     * @param clearMissing true to clear the components whose field has no value in the row.
     */
    void setContentValues(ContentValues values, boolean clearMissing);

    /**
     * Components still without a value show the value of their field in these; null sets none.
     */
    void setDefaultValues(ContentValues values);

    void setTag(Object tag);

    View getView();

    /**
     * @return true when a component shows a value of one of the given fields.
     */
    boolean containsShareableFields(String[] sharableFields);

    /**
     * Sets the listener of the clicks on the view's button components.
     */
    void setOnComponentClickListener(View.OnClickListener listener);
}
