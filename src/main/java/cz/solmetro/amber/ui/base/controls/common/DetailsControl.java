/*
 * Stacks several child controls inside one inflated details layout. On its first build, the view
 * inflates details_control_temp and adds each child's view to the container view, in iteration
 * order, full width and wrap-content height. init, update and clear are forwarded to every child
 * in that same order. The controls Iterable is walked on each call, so it must be iterable more
 * than once.
 */
package cz.solmetro.amber.ui.base.controls.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cz.solmetro.amber.R;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.iterable.IterableOf;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.value.Cached;

public class DetailsControl implements Control {

    private final Iterable<Control> controls;
    private final Value<View> view;

    public DetailsControl(final Value<Context> context, final Control... controls) {

        this(context, new IterableOf<>(controls));
    }

    public DetailsControl(final Value<Context> context, final Iterable<Control> controls) {

        this.controls = controls;

        this.view = new Cached<>(() -> {

            final ViewGroup view = (ViewGroup) LayoutInflater.from(context.value()).inflate(R.layout.details_control_temp, null);
            
            // Each child's view() is called here only once, because the whole builder runs once
            // inside Cached.
            for (final Control child : this.controls) {
                
                ((ViewGroup) view.findViewById(R.id.container)).addView(child.view(), 
                        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            return view;
        });
    }

    @Override
    public void init() throws Exception {

        for (final Control control : this.controls) {

            control.init();
        }
    }

    @Override
    public View view() throws Exception {

        return this.view.value();
    }

    @Override
    public void update() throws Exception {

        for (final Control control : this.controls) {

            control.update();
        }
    }

    @Override
    public void clear() throws Exception {

        for (final Control control : this.controls) {

            control.clear();
        }
    }
}
