/*
 * Loads, in the background work of the base loader, the completed questionnaires of one customer
 * that are linked to a given secondary placement. The related entity is matched by the server type
 * name of SecondaryPlacement plus the placement id, so only records tied to that placement are
 * returned.
 */
package cz.solmetro.sfa.ui.secondaryplacement;

import android.content.Context;

import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.ui.base.ResultLoaderBase;
import cz.solmetro.sfa.entities.ActivityQuestionnaire;
import cz.solmetro.sfa.entities.ActivityQuestionnaireCompletionState;
import cz.solmetro.sfa.entities.SecondaryPlacement;
import cz.solmetro.sfa.filters.ActivityQuestionnaireFilter;

import java.util.UUID;

public class SecondaryPlacementQuestionnaireListLoader extends ResultLoaderBase<EntityCollection<ActivityQuestionnaire>> {

    private final SecondaryPlacement _secondaryPlacement;
    private final UUID _customerId;

    public SecondaryPlacementQuestionnaireListLoader(Context context, SecondaryPlacement secondaryPlacement, UUID customerId) {
        super(context);

        setObservedClasses(ActivityQuestionnaire.class);
        _secondaryPlacement = secondaryPlacement;
        _customerId = customerId;
    }

    @Override
    protected EntityCollection<ActivityQuestionnaire> loadInBackgroundSafe() {
        ActivityQuestionnaireFilter filter = new ActivityQuestionnaireFilter();
        filter.customerId = _customerId;
        filter.relatedEntityType = getServerType(SecondaryPlacement.class);
        filter.relatedEntityId = _secondaryPlacement.getId();
        // Only COMPLETED questionnaires are listed; those in any other completion state are left
        // out.
        filter.state = ActivityQuestionnaireCompletionState.COMPLETED;

        return new EntityCollection<>(getDao(ActivityQuestionnaire.class), filter);
    }
}
