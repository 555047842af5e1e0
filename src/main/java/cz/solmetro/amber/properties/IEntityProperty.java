/*
 * Contract for binding an entity value to Android views: resolving a caption with a Context,
 * formatting values as text, and writing them into text views, labeled containers or a typed
 * control. It also reports visibility and validates either a control or a bare value into a
 * ResultCollection.
 */
package cz.solmetro.amber.properties;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.solmetro.amber.formatters.IFormatter;
import cz.solmetro.amber.utils.ResultCollection;

public interface IEntityProperty<VIEW extends View, VALUE> {
    String getCaptionText(Context context);

    IFormatter<VALUE> getFormatter();

    Integer getVisibility();

    String formatValue(Context context, VALUE value);

    void updateControlText(TextView valueControl, VALUE value);

    void updateControlText(TextView captionControl, TextView valueControl, VALUE value);

    void updateControlText(ViewGroup view, VALUE value);

    void updateControl(VIEW control, VALUE value);

    void updateControl(TextView captionControl, VIEW control, VALUE value);

    ResultCollection validateControl(VIEW control);

    ResultCollection validateControlValue(Object value, Context context);
}
