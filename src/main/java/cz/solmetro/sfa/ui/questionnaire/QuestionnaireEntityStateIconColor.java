/*
 * Picks the state icon color for a questionnaire list row from its completion data.
 */
package cz.solmetro.sfa.ui.questionnaire;

import android.content.Context;

import androidx.core.content.ContextCompat;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.Value;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.data.ActivityQuestionnaireListData;
import cz.solmetro.sfa.entities.ActivityQuestionnaireCompletionState;

public class QuestionnaireEntityStateIconColor implements Function<ActivityQuestionnaireListData, Integer> {
    private final Value<Context> context;

    public QuestionnaireEntityStateIconColor(Value<Context> context) {

        this.context = context;
    }

    @Override
    public Integer apply(ActivityQuestionnaireListData questionnaireDetail) throws Exception {
        if (questionnaireDetail.completionState == ActivityQuestionnaireCompletionState.COMPLETED) {
            return ContextCompat.getColor(context.value(), R.color.green02);
        }
        if (questionnaireDetail.isMandatory && questionnaireDetail.isRequireCheck()) {
            return ContextCompat.getColor(context.value(), R.color.red01);
        }

        if (questionnaireDetail.wasCompletedPast && !questionnaireDetail.isRequireCheck()) {
            return ContextCompat.getColor(context.value(), R.color.teal01);
        } else {
            return ContextCompat.getColor(context.value(), R.color.blue01);
        }
    }
}
