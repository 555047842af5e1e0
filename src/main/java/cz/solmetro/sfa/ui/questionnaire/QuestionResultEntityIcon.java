/*
 * Supplies, through the Chest.Source contract, a function that picks a question result's icon: a
 * check mark for answered results and a question mark otherwise. Default resolves the drawable
 * with the context current at each call.
 */
package cz.solmetro.sfa.ui.questionnaire;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import cz.solmetro.amber.Chest;
import cz.solmetro.amber.Function;
import cz.solmetro.amber.Value;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.QuestionResult;

public interface QuestionResultEntityIcon extends Chest.Source<Function<QuestionResult, Drawable>, Value<Context>> {
    final class Default implements QuestionResultEntityIcon {
        @Override
        public Function<QuestionResult, Drawable> build(Value<Context> contextSource) {
            return result -> ContextCompat.getDrawable(
                contextSource.value(),
                result.isAnswered() ? R.drawable.ic_check : R.drawable.ic_symbol_questionmark
            );
        }
    }
}
