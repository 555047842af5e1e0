/*
 * Picks which items a scenario step displays by reading the "DisplayItems" setting from the step's
 * argument string, and returns ALL when no such setting applies. The step id is held as a Value
 * and resolved on each call.
 */
package cz.solmetro.sfa.ui.secondaryplacement;

import cz.solmetro.amber.Value;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.DisplayItemsType;
import cz.solmetro.sfa.entities.ScenarioStep;

import java.util.UUID;

/**
 * Standard implementation of SecondaryPlacementStepArgumentsData.<br>
 */
public class StandardSecondaryPlacementStepArgumentsData implements SecondaryPlacementStepArgumentsData {
    private final Value<UUID> stepId;

    /**
     * Wraps the fixed id in a Value lambda so both constructors share the same lazy path.
     */
    public StandardSecondaryPlacementStepArgumentsData(UUID stepId) {
        this(() -> stepId);
    }

    public StandardSecondaryPlacementStepArgumentsData(Value<UUID> stepId) {
        this.stepId = stepId;
    }

    @Override
    public DisplayItemsType displayItems() throws Exception {
        // The step is reloaded on every call, so edits to its arguments show up without creating a
        // new instance.
        ScenarioStep step = SfaApp.getInstance().getDao(ScenarioStep.class).load(stepId.value());
        String args = step.getArgumentsData();
        // The arguments are parsed as "key=value" pairs split by ';'. For example, "Mode=x;
        // DisplayItems = Upcoming" gives UPCOMING. Pairs without exactly one '=' are skipped. The
        // key match is case-sensitive after trimming, while the value match ignores case. An
        // unrecognised value lets the loop go on to later pairs.
        String[] pairs = args.split(";");
        for (String pair : pairs) {
            String[] keyValue = pair.split("=");
            if (keyValue.length == 2) {
                String key = keyValue[0].trim();
                String value = keyValue[1].trim();
                if (key.equals("DisplayItems")) {
                    switch (value.toLowerCase()) {
                        case "actual":
                            return DisplayItemsType.ACTUAL;

                        case "upcoming":
                            return DisplayItemsType.UPCOMING;
                    }
                }
            }
        }
        // Reached when no pair names a recognised DisplayItems value, including when the string is
        // empty.
        return DisplayItemsType.ALL;
    }
}
