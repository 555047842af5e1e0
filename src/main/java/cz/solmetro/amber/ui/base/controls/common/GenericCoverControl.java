/*
 * Puts one control's view inside a view inflated from a given layout resource and passes every
 * lifecycle call on to that control. The layout's root must be a ViewGroup. On its first build,
 * the wrapped view is added to it, filling it in both directions, and Cached then reuses the
 * result.
 */
package cz.solmetro.amber.ui.base.controls.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.value.Cached;

class GenericCoverControl implements Control {

    private final Control control;
    private final Value<View> view;

    public GenericCoverControl(final Value<Context> context, final Control control, final int layout) {

        this.control = control;

        this.view = new Cached<>(() -> {

            final ViewGroup view = (ViewGroup) LayoutInflater.from(context.value()).inflate(layout, null);
            
            // The wrapped control's view() runs only during this one build, so the wrapped view is
            // attached to this root only once.
            view.addView(this.control.view(), 
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            
            return view;
        });
    }

    @Override
    public void init() throws Exception {

        this.control.init();
    }

    @Override
    public View view() throws Exception {

        return this.view.value();
    }

    @Override
    public void update() throws Exception {

        this.control.update();
    }

    @Override
    public void clear() throws Exception {

        this.control.clear();
    }
}
