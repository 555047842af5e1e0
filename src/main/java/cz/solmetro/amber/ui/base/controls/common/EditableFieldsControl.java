package cz.solmetro.amber.ui.base.controls.common;

import android.content.Context;
import android.view.Gravity;
import android.widget.GridLayout;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.iterable.IterableOf;
import cz.solmetro.amber.utils.ScreenUtils;

/**
 * Lays out editable fields as a three-column grid of caption, spacer and value. It uses
 * FieldsControl's standard caption and value layout parameters and passes the result to
 * ControlWrap.
 */
public class EditableFieldsControl extends ControlWrap {

    public EditableFieldsControl(final Value<Context> context, final Field... fields) {

        this(context, new IterableOf<>(fields));
    }

    public EditableFieldsControl(final Value<Context> context, final Iterable<Field> fields) {

        super(new FieldsControl(context, fields,
                new FieldsControl.StandardCaptionLayoutParams(),
                () -> {

                    // The spacer is 8dp wide and 40dp high. Because a grid row is as tall as its
                    // tallest cell, each visible row is at least 40dp high, which leaves room for
                    // edit boxes.
                    final GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    params.width = ScreenUtils.dpToPixels(context.value(), 8);
                    params.height = ScreenUtils.dpToPixels(context.value(), 40);
                    params.setGravity(Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL);

                    return params; 
                },
                new FieldsControl.StandardValueLayoutParams()));
    }
}
