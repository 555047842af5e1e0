/*
 * Places its child controls in one group inflated from segment_control and forwards init, update
 * and clear to every child in the iterable's order. The group is built through Cached from the
 * same iterable, so that iterable has to yield the same controls on each pass; an empty one gives
 * an empty group and calls that do nothing.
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

public class SegmentControl implements Control {

    private final Iterable<Control> controls;
    private final Value<View> view;

    public SegmentControl(Value<Context> context, Control... controls) {
        this(context, new IterableOf<>(controls));
    }

    public SegmentControl(Value<Context> context, Iterable<Control> controls) {
        this.controls = controls;
        this.view = new Cached<>(() -> {
            ViewGroup group = (ViewGroup) LayoutInflater.from(context.value()).inflate(R.layout.segment_control, null);
            for (Control control : this.controls) {
                // Each child fills the width and takes its own height.
                group.addView(control.view(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return group;
        });
    }

    @Override
    public void init() throws Exception {
        // An exception from one child stops the loop, so children after it are left without init;
        // update and clear below behave the same way.
        for (Control control : this.controls) {
            control.init();
        }
    }

    @Override
    public View view() throws Exception {
        return this.view.value();
    }

    @Override
    public void update() throws Exception {
        for (Control control : this.controls) {
            control.update();
        }
    }

    @Override
    public void clear() throws Exception {
        for (Control control : this.controls) {
            control.clear();
        }
    }
}
