/*
 * Shows a Text in a TextView inflated from the given layout and rewrites that text on every
 * update; init and clear do nothing.
 */
package cz.solmetro.amber.ui.base.controls.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.value.Cached;

class TextControl implements Control {

    private final Text text;
    private final Value<TextView> view;

    public TextControl(Value<Context> context, Text text, int layout) {
        this.text = text;
        // The layout's root must be a TextView, otherwise the cast throws a ClassCastException
        // when the view is first requested.
        this.view = new Cached<>(() -> (TextView) LayoutInflater.from(context.value()).inflate(layout, null));
    }

    @Override
    public void init() throws Exception {

    }

    @Override
    public View view() throws Exception {
        return this.view.value();
    }

    @Override
    public void update() throws Exception {
        // The text is read again on each update, so a Text that changes shows its latest value.
        view.value().setText(text.asString());
    }

    @Override
    public void clear() throws Exception {

    }
}
