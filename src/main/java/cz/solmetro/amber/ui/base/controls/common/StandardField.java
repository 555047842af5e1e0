/*
 * Pairs a caption control with a value control and drives both through the same init, update and
 * clear cycle, with an optional ControlState applied to both views. Each constructor funnels into
 * the last one: an int caption becomes a CaptionControl over a ResourceText, a Text value becomes
 * a TextValueControl, and a missing state defaults to ControlState.Enabled.
 */
package cz.solmetro.amber.ui.base.controls.common;

import android.content.Context;
import android.view.View;

import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.android.text.ResourceText;
import cz.solmetro.amber.ui.base.ControlState;
import cz.solmetro.amber.ui.base.controls.Control;

public class StandardField implements Field {

    private final Control caption;
    private final Control value;
    private final Value<ControlState> state;

    public StandardField(Value<Context> context, int caption, Text value) {
        this(context, caption, value, ControlState.Enabled::new);
    }

    public StandardField(Value<Context> context, int caption, Text value, Value<ControlState> state) {
        this(context, caption, new TextValueControl(context, value), state);
    }

    public StandardField(Value<Context> context, Text caption, Text value) {
        this(new CaptionControl(context, caption), new TextValueControl(context, value));
    }

    public StandardField(Value<Context> context, int caption, Control value) {
        this(new CaptionControl(context, new ResourceText(context, caption)), value);
    }

    public StandardField(Value<Context> context, int caption, Control value, Value<ControlState> state) {
        this(new CaptionControl(context, new ResourceText(context, caption)), value, state);
    }

    public StandardField(Control caption, Control value) {
        this(caption, value, ControlState.Enabled::new);
    }

    /**
     * No null checks are made, so all three arguments must be non-null before update is called.
     */
    public StandardField(Control caption, Control value, Value<ControlState> state) {
        this.caption = caption;
        this.value = value;
        this.state = state;
    }

    @Override
    public void init() throws Exception {
        caption.init();
        value.init();
    }

    @Override
    public View caption() throws Exception {
        return caption.view();
    }

    @Override
    public View value() throws Exception {
        return value.view();
    }

    @Override
    public void update() throws Exception {
        // The state is applied to both views before the visibility checks below, so whatever it
        // changes on a view is already in effect when they run.
        state.value().update(caption());
        state.value().update(value());
        // Only a visible control is refreshed, so a view left GONE or INVISIBLE keeps its last
        // content until it is shown again and updated.
        if (caption().getVisibility() == View.VISIBLE) caption.update();
        if (value().getVisibility() == View.VISIBLE) value.update();
    }

    @Override
    public void clear() throws Exception {
        caption.clear();
        value.clear();
    }
}
