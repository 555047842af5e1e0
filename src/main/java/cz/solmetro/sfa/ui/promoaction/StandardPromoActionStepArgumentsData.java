/*
 * Chooses a DisplayItemsType from a scenario step's argument string. Each call to displayItems
 * loads the step by id through the app's DAO. The id comes from a Value, so it is resolved only at
 * call time.
 */
package cz.solmetro.sfa.ui.promoaction;

import cz.solmetro.amber.Value;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.DisplayItemsType;
import cz.solmetro.sfa.entities.ScenarioStep;

import java.util.UUID;

public class StandardPromoActionStepArgumentsData implements PromoActionStepArgumentsData {
    private final Value<UUID> stepId;

    public StandardPromoActionStepArgumentsData(UUID stepId) {
        // A fixed id is wrapped in a lambda so both constructors share the one Value field.
        this(() -> stepId);
    }

    public StandardPromoActionStepArgumentsData(Value<UUID> stepId) {
        this.stepId = stepId;
    }

    @Override
    public DisplayItemsType displayItems() throws Exception {
        ScenarioStep step = SfaApp.getInstance()
                .getDao(ScenarioStep.class)
                .load(stepId.value());
        // Arguments are semicolon-separated key=value pairs; for example "DisplayItems = Upcoming"
        // trims to key DisplayItems and value Upcoming, which lowercases to upcoming and returns
        // UPCOMING.
        String[] params = step.getArgumentsData().split(";");
        for (String param : params) {
            String[] parts = param.split("=");
            // Pairs that don't split into exactly two parts, such as "a=b=c" or "a=", are skipped.
            if (parts.length != 2) {
                continue;
            }
            String key = parts[0].trim();
            String value = parts[1].trim();
            switch (key) {
                case "DisplayItems":
                    // Other values match no case and leave both switches, and the loop goes on to
                    // the next pair.
                    switch (value.toLowerCase()) {
                        case "actual":
                            return DisplayItemsType.ACTUAL;
                        case "upcoming":
                            return DisplayItemsType.UPCOMING;
                    }
            }
        }
        // Returned when no DisplayItems pair gives actual or upcoming.
        return DisplayItemsType.ALL;
    }
}
