/*
 * Resolves a dashboard location id from a scenario step's argument text. The UUID constructors
 * wrap the step id in StepArgs, which loads the step and returns its trimmed argument string. The
 * Text constructor then chooses a fixed UUID when that text is empty, or a lookup by code parsed
 * from it. The step is loaded only when these lambdas call asString, not at construction.
 */
package cz.solmetro.sfa.ui.activity;

import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.dashboard.ui.DashboardLocationIdByCode;
import cz.solmetro.amber.value.Alternative;
import cz.solmetro.amber.value.ValueWrap;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ScenarioStep;

import java.util.UUID;

public class DashboardLocationByStepArg extends ValueWrap<UUID> {

    public DashboardLocationByStepArg(UUID commentStepId) {
        // The cast selects the Value<UUID> constructor for the lambda, so the fixed id is handled
        // the same way as a deferred one.
        this((Value<UUID>) () -> commentStepId);
    }

    public DashboardLocationByStepArg(Value<UUID> stepId) {
        this(new StepArgs(stepId));
    }

    public DashboardLocationByStepArg(Text stepArgs) {
        super(
                new Alternative<>(
                        () -> stepArgs.asString().isEmpty(),
                        () -> UUID.fromString("4450235c-89d6-463c-b576-e435d1c4988b"),
                        new DashboardLocationIdByCode(() -> {
                            // The argument must be a single key=value pair whose key is
                            // DashboardLocation, in any letter case and spacing. For example,
                            // "DashboardLocation = MAIN" yields "MAIN", while "Other=MAIN" or
                            // "a=b=c" yield an empty code.
                            String[] pair = stepArgs.asString().split("=");
                            return pair.length == 2 && pair[0].trim().equalsIgnoreCase("DashboardLocation")
                                    ? pair[1].trim()
                                    : "";
                        })
                )
        );
    }

    private static final class StepArgs implements Text {

        private final Value<UUID> stepId;

        private StepArgs(Value<UUID> stepId) {
            this.stepId = stepId;
        }

        @Override
        public String asString() throws Exception {
            // The step is loaded by id at each call, and surrounding whitespace is trimmed so a
            // blank argument counts as empty.
            return
                    SfaApp.getInstance().getDao(ScenarioStep.class)
                            .load(stepId.value())
                            .getArgumentsData()
                            .trim();
        }
    }
}
