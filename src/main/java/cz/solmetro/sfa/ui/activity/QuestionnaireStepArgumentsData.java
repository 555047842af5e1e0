/*
 * Resolves which standalone questionnaire a step targets, from step arguments of the form
 * SpecificItemCode=<codes>. isStepForSpecificItem is true whenever a code list is present, even if
 * none of the codes matches. specificItem returns the matching questionnaire, or null. Each call
 * loads the step from the database again.
 */
package cz.solmetro.sfa.ui.activity;

import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.ActivityQuestionnaireListData;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.Questionnaire;
import cz.solmetro.sfa.entities.QuestionnaireType;
import cz.solmetro.sfa.entities.ScenarioStep;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class QuestionnaireStepArgumentsData implements SpecificItemStepArgumentsData<Questionnaire> {

    private final UUID stepId;
    private final UUID activityId;

    public QuestionnaireStepArgumentsData(UUID stepId, UUID activityId) {
        this.stepId = stepId;
        this.activityId = activityId;
    }

    @Override
    public boolean isStepForSpecificItem() throws Exception {
        return !specificItemCodes().isEmpty();
    }

    @Override
    public Questionnaire specificItem() throws Exception {
        final String codes = specificItemCodes();
        if (codes.isEmpty()) {
            return null;
        }

        // Codes are tried in the listed order, so the first code with a match wins. For "Q1,Q2",
        // Q2's questionnaire is returned only when the activity has no standalone-step
        // questionnaire coded Q1.
        for (String code : codes.split(",")) {
            // The activity's questionnaire list is fetched again for each code.
            final List<ActivityQuestionnaireListData> allQuestionnairesForActivity = ActivityQuestionnaireListData.getData(
                    SfaApp.getInstance().getDao(ActivitySfa.class).load(activityId),
                    Collections.singletonList(QuestionnaireType.STANDALONE_ACTIVITY_STEP),
                    true,
                    null);
            for (ActivityQuestionnaireListData questionnaire : allQuestionnairesForActivity) {
                // Compared case-insensitively but without trimming, so a space after a comma stays
                // part of the code.
                if (questionnaire.questionnaireCode.equalsIgnoreCase(code)) {
                    return SfaApp.getInstance().getDao(Questionnaire.class).load(questionnaire.questionnaireId);
                }
            }
        }

        // Has not found
        return null;
    }

    private String specificItemCodes() {
        final String itemCode = SfaApp.getInstance().getDao(ScenarioStep.class).load(stepId).getArgumentsData().trim();
        if (!itemCode.isEmpty()) {
            final String[] params = itemCode.split("=");
            // The key is compared case-insensitively. Any other key, or a value that is empty or
            // contains '=', yields the empty string, which means generic mode.
            if (params.length == 2 && params[0].equalsIgnoreCase("SpecificItemCode")) {
                return params[1];
            }
        }

        return "";
    }
}
