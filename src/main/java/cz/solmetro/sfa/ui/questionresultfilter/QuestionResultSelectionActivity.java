/*
 * Hosts a QuestionResultSelectionFeature, giving it suppliers for this activity and its suitcase
 * and bag, which are evaluated only when the feature calls them.
 */
package cz.solmetro.sfa.ui.questionresultfilter;

import cz.solmetro.amber.ui.base.ControlActivityBase;
import cz.solmetro.amber.ui.base.feature.Feature;

public final class QuestionResultSelectionActivity extends ControlActivityBase {

    @Override
    protected Feature feature() throws Exception {
        QuestionResultSelectionActivity activity = this;
        return new QuestionResultSelectionFeature(() -> this, () -> activity.suitcase(), () -> activity.bag());
    }
}
