/*
 * Finds or creates the ActivityQuestionnaire that ties an activity and a questionnaire to an
 * optional related entity and SKU. It saves that record, then opens QuestionListActivity with the
 * record's id and a read-only flag. All constructors chain to the seven-argument one; those
 * without a read-only Value use ReadOnlyByActivity. When an SKU is given and GlobalDataHolder
 * holds a "StoreCheckQuestionnaires" provider, the record is kept on that provider's per-SKU info
 * and the DAO is not searched. Otherwise a filtered DAO query reuses an existing record, or a new
 * one is built, optionally seeded from a completed one.
 */
package cz.solmetro.sfa.ui.questionnaire;

import android.content.Context;
import android.content.Intent;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.sfa.GlobalDataHolder;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.StoreCheckQuestionnaireInfoProvider;
import cz.solmetro.sfa.entities.ActivityQuestionnaire;
import cz.solmetro.sfa.entities.ActivityQuestionnaireCompletionState;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.Questionnaire;
import cz.solmetro.sfa.filters.ActivityQuestionnaireFilter;

import java.util.List;
import java.util.UUID;

public class StartActivityQuestionnaireActivity implements Procedure<Void> {

    private final Value<Context> context;

    private final UUID activityId;
    private final UUID questionnaireId;
    private final String relatedEntityType;
    private final UUID relatedEntityId;
    private final UUID relatedSkuId;

    /**
     * Read through value() at launch time, not at construction, so a ReadOnlyByActivity reflects
     * the activity state when execute runs.
     */
    private final Value<Boolean> readOnly;

    public StartActivityQuestionnaireActivity(
            Value<Context> context,
            UUID activityId,
            UUID questionnaireId) {
        this(context, activityId, questionnaireId, new ReadOnlyByActivity(activityId));
    }

    public StartActivityQuestionnaireActivity(
            Value<Context> context,
            UUID activityId,
            UUID questionnaireId,
            Value<Boolean> readOnly) {
        // The related entity and SKU stay null, so execute always takes the DAO-filter path for
        // these callers.
        this(context, activityId, questionnaireId, null, null, readOnly);
    }

    public StartActivityQuestionnaireActivity(
            Value<Context> context,
            UUID activityId,
            UUID questionnaireId,
            String relatedEntityType,
            UUID relatedEntityId) {
        this(context, activityId, questionnaireId, relatedEntityType, relatedEntityId, new ReadOnlyByActivity(activityId));
    }

    public StartActivityQuestionnaireActivity(
            Value<Context> context,
            UUID activityId,
            UUID questionnaireId,
            String relatedEntityType,
            UUID relatedEntityId,
            Value<Boolean> readOnly) {
        this(context, activityId, questionnaireId, relatedEntityType, relatedEntityId, null, readOnly);
    }

    public StartActivityQuestionnaireActivity(
            Value<Context> context,
            UUID activityId,
            UUID questionnaireId,
            String relatedEntityType,
            UUID relatedEntityId,
            UUID relatedSkuId
    ) {
        this(context, activityId, questionnaireId, relatedEntityType, relatedEntityId, relatedSkuId, new ReadOnlyByActivity(activityId));
    }

    public StartActivityQuestionnaireActivity(
            Value<Context> context,
            UUID activityId,
            UUID questionnaireId,
            String relatedEntityType,
            UUID relatedEntityId,
            UUID relatedSkuId,
            Value<Boolean> readOnly
    ) {
        this.context = context;
        this.activityId = activityId;
        this.questionnaireId = questionnaireId;
        this.relatedEntityType = relatedEntityType;
        this.relatedEntityId = relatedEntityId;
        this.relatedSkuId = relatedSkuId;
        this.readOnly = readOnly;
    }

    @Override
    public void execute(Void o) throws Exception {
        final ActivitySfa activity = SfaApp.getInstance().getDao(ActivitySfa.class).load(activityId);
        final Questionnaire questionnaire = SfaApp.getInstance().getDao(Questionnaire.class).load(questionnaireId);

        final ActivityQuestionnaire instance;

        // The provider path is taken only when both an SKU and a registered provider exist; with
        // no provider, control falls through to the filter query below.
        if (relatedSkuId != null) {
            StoreCheckQuestionnaireInfoProvider provider = (StoreCheckQuestionnaireInfoProvider) GlobalDataHolder.getInstance()
                    .get("StoreCheckQuestionnaires");
            if (provider != null) {
                StoreCheckQuestionnaireInfoProvider.StoreCheckQuestionnaireInfo info = provider.getOrCreate(relatedSkuId);
                // The record is created only once per info object, so repeated starts for the same
                // SKU reopen the same unsaved-or-saved instance held by the provider.
                if (info.activityQuestionnaire == null) {
                    SfaEntity relatedEntity = loadRelatedEntity(relatedEntityType, relatedEntityId);
                    info.activityQuestionnaire = new ActivityQuestionnaire(activity, questionnaire, relatedEntity, relatedSkuId);
                }

                // Saved on every start, including reuse, so the id put in the intent refers to a
                // stored row.
                info.activityQuestionnaire.save();

                Intent intent = new Intent(this.context.value(), QuestionListActivity.class);
                intent.putExtra("cz.solmetro.sfa.ui.questionnaire.QuestionListActivity.ActivityQuestionnaireId",
                        info.activityQuestionnaire.getId());
                intent.putExtra("cz.solmetro.sfa.ui.questionnaire.QuestionListActivity.ReadOnly", readOnly.value());
                context.value().startActivity(intent);
                return;
            }
        }

        // Every field is copied, including nulls, so an activity-level questionnaire (no related
        // entity or SKU) is matched through the same filter object.
        ActivityQuestionnaireFilter filter = new ActivityQuestionnaireFilter();
        filter.activityId = activityId;
        filter.questionnaireId = questionnaireId;
        filter.relatedEntityType = relatedEntityType;
        filter.relatedEntityId = relatedEntityId;
        filter.relatedSkuId = relatedSkuId;
        List<ActivityQuestionnaire> questionnaires = SfaApp.getInstance().getDao(ActivityQuestionnaire.class).getByFilter(filter);
        // When nothing matches and the activity's realization is read-only, a toast is shown and
        // no record is created or opened. This check reads the loaded activity directly, not the
        // readOnly Value.
        if (questionnaires.size() == 0) {
            if (activity.isReadOnlyRealization()) {
                ScreenUtils.showToast(context.value(), context.value().getString(R.string.questionnaire_wasnt_answered));
                return;
            }
            SfaEntity relatedEntity = loadRelatedEntity(relatedEntityType, relatedEntityId);

            List<ActivityQuestionnaire> previousQuestionnaires = null;
            // The seed query looks for a COMPLETED record with the same questionnaire, related
            // entity and SKU. It must also match the same customer and area but belong to a
            // different activity. limitRows 1 keeps it to at most one row.
            if (questionnaire.getCopyPreviousResult()) {
                ActivityQuestionnaireFilter caqFilter = new ActivityQuestionnaireFilter();
                caqFilter.state = ActivityQuestionnaireCompletionState.COMPLETED;
                caqFilter.customerId = activity.getCustomerId();
                caqFilter.areaId = activity.getAreaId();
                caqFilter.notActivityId = activityId;
                caqFilter.questionnaireId = questionnaireId;
                caqFilter.relatedEntityType = relatedEntityType;
                caqFilter.relatedEntityId = relatedEntityId;
                caqFilter.relatedSkuId = relatedSkuId;
                caqFilter.limitRows = 1L;

                previousQuestionnaires = SfaApp.getInstance().getDao(ActivityQuestionnaire.class).getByFilter(caqFilter);
            }
            // previousQuestionnaires stays null when copying is off, so both that case and an
            // empty result build a plain new record.
            if (previousQuestionnaires != null && previousQuestionnaires.size() > 0) {
                instance = new ActivityQuestionnaire(activity, questionnaire, relatedEntity, relatedSkuId, previousQuestionnaires.get(0));
            } else {
                instance = new ActivityQuestionnaire(activity, questionnaire, relatedEntity, relatedSkuId);
            }
        } else {
            // If several records match, the first one returned by the DAO is used.
            instance = questionnaires.get(0);
        }

        instance.save();

        Intent intent = new Intent(this.context.value(), QuestionListActivity.class);
        intent.putExtra("cz.solmetro.sfa.ui.questionnaire.QuestionListActivity.ActivityQuestionnaireId",
                instance.getId());
        intent.putExtra("cz.solmetro.sfa.ui.questionnaire.QuestionListActivity.ReadOnly", readOnly.value());
        context.value().startActivity(intent);
    }

    /**
     * A null id yields a null entity without looking at the type; otherwise the DAO is chosen by
     * the entity type name string.
     */
    private SfaEntity loadRelatedEntity(String entityType, UUID entityId) {
        if (entityId == null) {
            return null;
        }
        return SfaApp.getInstance().getDao(entityType).load(entityId);
    }

    /**
     * Derives read-only from the activity's realization state, loading the activity from the DAO
     * on every value() call rather than caching it.
     */
    public static final class ReadOnlyByActivity implements Value<Boolean> {
        private final UUID activityId;

        public ReadOnlyByActivity(UUID activityId) {
            this.activityId = activityId;
        }

        @Override
        public Boolean value() throws Exception {
            ActivitySfa activity = SfaApp.getInstance().getDao(ActivitySfa.class).load(activityId);
            return activity.isReadOnlyRealization();
        }
    }
}
