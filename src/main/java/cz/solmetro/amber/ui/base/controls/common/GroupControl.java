/*
 * Stacks several child controls under one title and drives them as a single control. The view is
 * inflated from the group_control layout, and each child's view is appended to its container in
 * iteration order at full width and wrapped height. Lifecycle calls go to the children in that
 * same order. Update also rewrites the title text each time it runs.
 */
package cz.solmetro.amber.ui.base.controls.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cz.solmetro.amber.R;
import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.android.text.ResourceText;
import cz.solmetro.amber.iterable.IterableOf;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.value.Cached;

public class GroupControl implements Control {

    private final Iterable<Control> controls;
    private final Text title;
    private final Value<View> view;

    /**
     * Resolves the title from a string resource through ResourceText.
     */
    public GroupControl(Value<Context> context, int title,
                        Control... controls) {
        this(context, new ResourceText(context, title), controls);
    }

    public GroupControl(Value<Context> context, Text title,
                        Control... controls) {
        this(context, title, new IterableOf<>(controls));
    }

    public GroupControl(Value<Context> context, Text title,
                        final Iterable<Control> controls) {
        this.title = title;
        this.controls = controls;
        this.view = new Cached<>(() -> {
            // Inflated with a null parent, so the root's own layout params come from whoever later
            // adds this view.
            ViewGroup view = (ViewGroup) LayoutInflater.from(context.value()).inflate(R.layout.group_control, null);

            for (Control control : controls) {
                ((ViewGroup) view.findViewById(R.id.container)).addView(control.view(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            }

            return view;
        });
    }

    @Override
    public void init() throws Exception {
        for (Control control : controls) {
            control.init();
        }
    }

    @Override
    public View view() throws Exception {
        return view.value();
    }

    @Override
    public void update() throws Exception {
        ((TextView) view.value().findViewById(R.id.title)).setText(title.asString());
        for (Control control : controls) {
            control.update();
        }
    }

    @Override
    public void clear() throws Exception {
        for (Control control : controls) {
            control.clear();
        }
    }

}
