/*
 * Lays out Fields through FieldsControl, using GridLayout params with standard divider params
 * between them.
 */
package cz.solmetro.amber.ui.base.controls.common;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.iterable.IterableOf;

public class WideFieldsControl extends ControlWrap {

    public WideFieldsControl(Value<Context> context, Field... fields) {
        this(context, new IterableOf<>(fields));
    }

    public WideFieldsControl(Value<Context> context, Iterable<Field> fields) {
        // The first and third arguments are identical suppliers, so both views handed to
        // FieldsControl get the same sizing.
        super(new FieldsControl(context, fields,
                () -> {
                    // Each supplier call builds fresh params, because a LayoutParams object should
                    // not be shared between views. WRAP_CONTENT is converted through
                    // LinearLayout.LayoutParams to make the GridLayout form.
                    GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                            new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    // Centres the view vertically and stretches it across the available width.
                    params.setGravity(Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL);
                    return params;
                },
                new FieldsControl.StandardDividerLayoutParams(context),
                () -> {
                    GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                            new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    params.setGravity(Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL);
                    return params;
                }));
    }
}
