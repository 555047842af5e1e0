/*
 * Decorates another Control with an add button. The view is a layout inflated once, with the
 * wrapped control's view filling its origin frame and its button running the given action. init
 * and clear are passed straight to the wrapped control. update passes through as well, then
 * applies the ControlState to the button; the shorter constructor uses ControlState.Enabled.
 */
package cz.solmetro.sfa.ui.businesscase;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.OnSingleClickListener;
import cz.solmetro.amber.ui.base.ControlState;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.value.Cached;
import cz.solmetro.sfa.R;

public final class AddNewEntityControl implements Control {

    private final Value<View> view;
    private final Value<FragmentActivity> activity;
    private final Control origin;
    private final Value<ControlState> state;

    public AddNewEntityControl(final Value<FragmentActivity> activity
            , final Control origin, final Procedure<Void> action) {
        // Without an explicit state, the button is always treated as enabled.
        this(activity, origin, ControlState.Enabled::new, action);
    }

    public AddNewEntityControl(final Value<FragmentActivity> activity
            , final Control origin
            , final Value<ControlState> state
            , final Procedure<Void> action) {
        this.activity = activity;
        this.origin = origin;
        this.state = state;
        // Cached defers inflation until the first view() or update() call and builds the layout at
        // most once. The wrapped control's view() is therefore also requested only once, at that
        // point.
        this.view = new Cached<>(() -> {
            final ViewGroup view = (ViewGroup) LayoutInflater.from(this.activity.value()).inflate(R.layout.add_new_entity_control, null);

            final ViewGroup originLayout = view.findViewById(R.id.origin);
            // -1 is MATCH_PARENT in both dimensions, so the wrapped view fills the origin frame.
            originLayout.addView(origin.view(), new FrameLayout.LayoutParams(-1,-1));

            view.findViewById(R.id.button).setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // The action receives null as its Void argument. A failure is logged and then
                    // rethrown unchecked, so it is not swallowed in the click handler.
                    try {
                        action.execute(null);
                    } catch (Exception e) {
                        LogMessage.logException(e);
                        throw new RuntimeException(e);
                    }
                }
            });

            return view;
        });
    }

    @Override
    public void init() throws Exception {
        this.origin.init();
    }

    @Override
    public View view() throws Exception {
        return this.view.value();
    }

    @Override
    public void update() throws Exception {
        this.origin.update();
        // The state is applied after the wrapped control updates, and only to the button, found by
        // its id in the cached layout.
        this.state.value().update((View) this.view.value().findViewById(R.id.button));
    }

    @Override
    public void clear() throws Exception {
        this.origin.clear();
    }

}
