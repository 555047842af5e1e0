/*
 * Shows a dashboard for one activity within a realization step by nesting controls. A
 * DashboardControl locates dashboards by the step id and gets a one-row SQL text carrying the
 * activity id. It is wrapped first in DetailsControl and then in DefaultRealizationOutfitControl.
 * The step and activity ids travel in the fragment arguments through the nested Args class.
 */
package cz.solmetro.sfa.ui.activity;

import android.os.Bundle;

import androidx.annotation.NonNull;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.common.BundleEx;
import cz.solmetro.amber.dashboard.ui.DashboardControl;
import cz.solmetro.amber.text.TextOf;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.sfa.ui.DetailsControl;

import java.util.UUID;

public class ActivityDashboardFragment extends FragmentBase {
    @NonNull
    @Override
    protected Control control() throws Exception {
        // The step id is read through a Value lambda, so it is taken from the arguments only when
        // the location asks for it. The activity id is read once here and embedded as a quoted
        // string literal, giving a query with a single column named id.
        final ActivityDashboardFragment fragment = this;
        return new DefaultRealizationOutfitControl(
                this::requireContext,
                new DetailsControl(
                        this::requireContext,
                        new DashboardControl(
                                this::requireContext,
                                () -> fragment.bag(),
                                new DashboardLocationByStepArg(
                                        (Value<UUID>) () -> new Args(this.getArguments()).stepId()
                                ),
                                new TextOf(
                                        String.format(
                                                "SELECT '%s' AS id",
                                                new Args(this.getArguments()).activityId()
                                        )
                                )
                        )
                )
        );
    }

    /** Fragment arguments */
    public static final class Args implements BundleEx {
        /** Key of the step id */
        private static final String EXTRA_STEP_ID = Args.class.getName() + ".StepId";

        /** Key of the activity id */
        private static final String EXTRA_ACTIVITY_ID = Args.class.getName() + ".ActivityId";

        /**
         * The public constructor fills a new bundle, the package constructor wraps existing
         * fragment arguments so they can be read, and asBundle returns that same instance.
         */
        private final Bundle args;

        public Args(final @NonNull UUID stepId, final @NonNull UUID activityId) {
            this(new Bundle());
            args.putSerializable(EXTRA_STEP_ID, stepId);
            args.putSerializable(EXTRA_ACTIVITY_ID, activityId);
        }

        Args(final @NonNull Bundle args) {
            this.args = args;
        }

        @NonNull
        public UUID stepId() {
            return (UUID) args.getSerializable(EXTRA_STEP_ID);
        }

        @NonNull
        public UUID activityId() {
            return (UUID) args.getSerializable(EXTRA_ACTIVITY_ID);
        }

        @NonNull
        @Override
        public Bundle asBundle() {
            return args;
        }
    }
}
