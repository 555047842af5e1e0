/*
 * Reads a scenario step's argument text to decide whether the step targets specific store checks
 * and resolves the first matching one for the activity. The text must have the form key=value with
 * the key SpecificItemCode, matched ignoring case, and the value holds comma-separated codes. Any
 * other text means list mode. Each call reloads the step, and specificItem also reloads the
 * activity.
 */
package cz.solmetro.sfa.ui.activity;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ScenarioStep;
import cz.solmetro.sfa.entities.ScenarioStepInspectionMode;
import cz.solmetro.sfa.entities.StoreCheck;
import cz.solmetro.sfa.entities.StoreCheckType;
import cz.solmetro.sfa.filters.StoreCheckFilter;

import java.util.List;
import java.util.UUID;

public final class StoreCheckStepArgumentsData
        implements SpecificItemStepArgumentsData<StoreCheck> {
    private final UUID stepId;
    private final UUID activityId;

    public StoreCheckStepArgumentsData(UUID stepId, UUID activityId) {
        this.stepId = stepId;
        this.activityId = activityId;
    }

    @Override
    public boolean isStepForSpecificItem() throws Exception {
        // True whenever the code list is non-empty, even when no code resolves; then specificItem
        // returns null.
        return !this.specificItemCodes().isEmpty();
    }

    @Override
    public StoreCheck specificItem() throws Exception {
        String codes = this.specificItemCodes();
        if (codes.isEmpty()) {
            return null;
        } else {
            // Codes are tried in order and are not trimmed. The first code that matches an active
            // standalone-step store check which the activity also lists under ALL inspection modes
            // wins. For example, with "A,B", B is used only if A fails either lookup.
            for (String code : codes.split(",")) {
                StoreCheckFilter filter = new StoreCheckFilter();
                filter.code = code;
                filter.state = EntityState.Active;
                filter.type = StoreCheckType.STANDALONE_ACTIVITY_STEP;
                List<StoreCheck> items = SfaApp.getInstance().getDao(StoreCheck.class).getByFilter(filter);
                if (items.size() > 0) {
                    List<StoreCheck> storeChecks = SfaApp.getInstance().getDao(ActivitySfa.class).load(this.activityId).getStoreChecks(StoreCheckType.STANDALONE_ACTIVITY_STEP, ScenarioStepInspectionMode.ALL, items.get(0).getId());
                    if (storeChecks.size() > 0) {
                        return storeChecks.get(0);
                    }
                }
            }

            return null;
        }
    }

    private String specificItemCodes() {
        String argumentsData = SfaApp.getInstance().getDao(ScenarioStep.class).load(this.stepId).getArgumentsData().trim();
        String[] split;
        // Examples: "SpecificItemCode=X1,X2" gives "X1,X2". "a=b=c" splits into 3 parts and gives
        // "". "SpecificItemCode=" splits into 1 part, because split drops trailing empty strings,
        // and also gives "".
        return argumentsData.isEmpty() ? "" : (((split = argumentsData.split("=")).length == 2) && (split[0].equalsIgnoreCase("SpecificItemCode")) ? split[1] : "");
    }
}
