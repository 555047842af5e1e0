/*
 * Hands the activity's back presses to a procedure by registering an enabled OnBackPressedCallback
 * on the activity's dispatcher.
 */
package cz.solmetro.amber.ui.base.feature;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentActivity;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.DefaultCheckedProcedure;

public class OnBackPressedFeature implements Feature {
    private final Value<FragmentActivity> activity;
    private final DefaultCheckedProcedure<Void> procedure;

    public OnBackPressedFeature(Value<FragmentActivity> activity, Procedure<Void> procedure) {
        this.activity = activity;
        // The procedure is wrapped once here and shared by every callback that apply registers.
        this.procedure = new DefaultCheckedProcedure<>(procedure, activity);
    }

    @Override
    public void apply() throws Exception {
        // The activity is passed as the lifecycle owner, so the dispatcher drops the callback when
        // the activity is destroyed.
        activity.value().getOnBackPressedDispatcher().addCallback(activity.value(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                procedure.execute(null);
            }
        });
    }

    @Override
    public void clear() throws Exception {
    }
}
