/*
 * Loads the completed activity questionnaires for one questionnaire ID on a background thread,
 * optionally narrowed to one customer. The result is an EntityCollection built from the DAO and a
 * filter.
 */
package cz.solmetro.sfa.ui.questionnaire;

import android.content.Context;

import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.ui.base.ResultLoaderBase;
import cz.solmetro.sfa.entities.ActivityQuestionnaire;
import cz.solmetro.sfa.entities.ActivityQuestionnaireCompletionState;
import cz.solmetro.sfa.filters.ActivityQuestionnaireFilter;

import java.util.UUID;

/**
 * Loader, který dotáhne na základě ID dotazníku (a případně zákazníka) jeho vyplněné položky
 */
public class ActivityQuestionnaireListLoader extends ResultLoaderBase<EntityCollection<ActivityQuestionnaire>> {
    private final UUID _questionnaireId;
    private final UUID _customerId;

    public ActivityQuestionnaireListLoader(Context context, UUID questionnaireId, UUID customerId) {
        super(context);

        // Declares ActivityQuestionnaire as the entity class this loader observes in
        // ResultLoaderBase.
        setObservedClasses(ActivityQuestionnaire.class);

        _questionnaireId = questionnaireId;
        _customerId = customerId;
    }

    @Override
    protected EntityCollection<ActivityQuestionnaire> loadInBackgroundSafe() {
        ActivityQuestionnaireFilter filter = new ActivityQuestionnaireFilter();

        // The ternary yields _customerId unchanged in both branches, so a null ID reaches the
        // filter as null.
        filter.customerId = _customerId == null ? null : _customerId;
        filter.questionnaireId = _questionnaireId;
        // Only COMPLETED records match, whatever the caller passed.
        filter.state = ActivityQuestionnaireCompletionState.COMPLETED;

        return new EntityCollection<>(getDao(ActivityQuestionnaire.class), filter);
    }
}
