/*
 * Puts an inner control's view inside a titled container inflated from
 * R.layout.titled_control_temp, shows the title text in it, and passes init, update and clear on
 * to the inner control.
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
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.value.Cached;

public class TitledControl implements Control {

    private final Text title;
    private final Control control;
    private final Value<View> view;

    public TitledControl(Value<Context> context, Text title, Control control) {
        this.title = title;
        this.control = control;
        this.view = new Cached<>(() -> {
            ViewGroup container = (ViewGroup) LayoutInflater.from(context.value()).inflate(R.layout.titled_control_temp, null);
            ViewGroup containerView = container.findViewById(R.id.container);
            // Building the container calls the inner control's view(), so the wrapped view is
            // attached to the container at that point. The MATCH_PARENT params make it fill the
            // container.
            containerView.addView(this.control.view(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return container;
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
        ((TextView) this.view.value().findViewById(R.id.title)).setText(this.title.asString());
        this.control.update();
    }

    @Override
    public void clear() throws Exception {
        this.control.clear();
    }
}
