/*
 * Loads in the background the questionnaires of one customer that are tied to a given promo action
 * and are in the COMPLETED state. The filter states that tie as a related entity type, the server
 * type of PromoAction, plus the promo action id. Only ActivityQuestionnaire is passed to
 * setObservedClasses.
 */
package cz.solmetro.sfa.ui.promoaction;

import android.content.Context;

import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.ui.base.ResultLoaderBase;
import cz.solmetro.sfa.entities.ActivityQuestionnaire;
import cz.solmetro.sfa.entities.ActivityQuestionnaireCompletionState;
import cz.solmetro.sfa.entities.PromoAction;
import cz.solmetro.sfa.filters.ActivityQuestionnaireFilter;

import java.util.UUID;

public class PromoActionQuestionnaireListLoader extends ResultLoaderBase<EntityCollection<ActivityQuestionnaire>> {

    private final PromoAction _promoAction;
    private final UUID _customerId;

    public PromoActionQuestionnaireListLoader(Context context, PromoAction promoAction, UUID customerId) {
        super(context);
        this.setObservedClasses(ActivityQuestionnaire.class);
        _promoAction = promoAction;
        _customerId = customerId;
    }

    @Override
    protected EntityCollection<ActivityQuestionnaire> loadInBackgroundSafe() {
        ActivityQuestionnaireFilter filter = new ActivityQuestionnaireFilter();
        filter.customerId = _customerId;
        // The type comes from getServerType rather than a constant, so it matches what the
        // fragment passes when it starts a questionnaire.
        filter.relatedEntityType = this.getServerType(PromoAction.class);
        filter.relatedEntityId = _promoAction.getId();
        filter.state = ActivityQuestionnaireCompletionState.COMPLETED;
        return new EntityCollection<>(getDao(ActivityQuestionnaire.class), filter);
    }
}
