/*
 * Decorates a Control with a title label by placing the wrapped control's view inside a
 * titled_control layout. The combined view is inflated lazily and only once through Cached, on the
 * first call to view() or update(). update writes the title text and then updates the wrapped
 * control. init and clear pass straight through to the wrapped control.
 */
package cz.solmetro.sfa.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.value.Cached;
import cz.solmetro.sfa.R;

public class TitledControl implements Control {

    private final Text title;
    private final Control control;

    private final Value<View> view;

    public TitledControl(Value<Context> context, Text title, Control control) {
        this.title = title;
        this.control = control;

        // Inflated with a null parent, so the root view gets its layout params from whoever later
        // adds it.
        this.view = new Cached<>(() -> {
            ViewGroup v = (ViewGroup)LayoutInflater.from(context.value()).inflate(R.layout.titled_control, null);
            ViewGroup container = v.findViewById(R.id.container);
            // Building the outer view also builds the wrapped control's view, which is stretched
            // to fill the container.
            container.addView(this.control.view(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            return v;
        });
    }

    @Override
    public void init() throws Exception {
        control.init();
    }

    @Override
    public View view() throws Exception {
        return view.value();
    }

    @Override
    public void update() throws Exception {
        // If view() has not been called yet, this call inflates the layout first.
        TextView lblTitle = view.value().findViewById(R.id.title);
        lblTitle.setText(title.asString());

        control.update();
    }

    @Override
    public void clear() throws Exception {
        control.clear();
    }
}
