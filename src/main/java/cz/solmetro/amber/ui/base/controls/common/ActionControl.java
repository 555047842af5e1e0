/*
 * Control that shows a button whose label comes from a Text and whose click runs a procedure. The
 * button is inflated lazily once and reused. Each update sets the label again, and init and clear
 * do nothing.
 */
package cz.solmetro.amber.ui.base.controls.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.R;
import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.OnSingleClickListener;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.value.Cached;

/**
 * Simple wrapper for button...
 */
public class ActionControl implements Control
{
    private final Text label;
    private final Value<Button> view;

    public ActionControl(Value<Context> context, Text label, Procedure<Void> action)
    {
        this.label = label;
        // Cached, so the first call to view() or update() inflates the button and later calls
        // reuse the same instance.
        view = new Cached<>(() ->
        {
            Button button = (Button)LayoutInflater.from(context.value()).inflate(R.layout.action_control, null);
            button.setOnClickListener(new OnSingleClickListener()
            {
                @Override
                public void onSingleClick(View v)
                {
                    try
                    {
                        // The procedure is called with a null argument; a failure is logged and
                        // swallowed so the click handler never throws.
                        action.execute(null);
                    }
                    catch (Exception ex)
                    {
                        LogMessage.logException(ex);
                    }
                }
            });
            return button;
        });
    }

    @Override
    public void init() throws Exception
    {

    }

    @Override
    public View view() throws Exception
    {
        return view.value();
    }

    @Override
    public void update() throws Exception
    {
        // Re-reads the label on each update, so changes to the Text appear only after update runs.
        view.value().setText(label.asString());
    }

    @Override
    public void clear() throws Exception
    {

    }
}
