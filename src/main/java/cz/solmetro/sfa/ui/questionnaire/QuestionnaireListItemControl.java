/*
 * Builds the list row for one activity questionnaire by nesting generic list controls. A
 * MainTextListItemControl shows the questionnaire name, the caller's mark control sits beside it,
 * and an InfoTextListItemControl shows the last completed date. That detail control is in turn
 * wrapped by a BlobPreviewAsMarkListItemControl, which gets the row's blob id. The same
 * FragmentActivity Value feeds both the blob preview and the date formatting.
 */
package cz.solmetro.sfa.ui.questionnaire;

import androidx.fragment.app.FragmentActivity;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.ListItemControl;
import cz.solmetro.amber.ui.base.controls.list.BlobPreviewAsMarkListItemControl;
import cz.solmetro.amber.ui.base.controls.list.DetailsListItemControl;
import cz.solmetro.amber.ui.base.controls.list.InfoTextListItemControl;
import cz.solmetro.amber.ui.base.controls.list.ListItemControlWrap;
import cz.solmetro.amber.ui.base.controls.list.MainTextListItemControl;
import cz.solmetro.amber.ui.base.controls.text.DateString;
import cz.solmetro.amber.ui.text.NullReplacement;
import cz.solmetro.sfa.data.ActivityQuestionnaireListData;

public final class QuestionnaireListItemControl extends ListItemControlWrap<ActivityQuestionnaireListData> {
    public QuestionnaireListItemControl(
            Value<FragmentActivity> activity,
            ListItemControl<ActivityQuestionnaireListData> markControl) {
        // The activity Value is not resolved here; DateString receives a supplier that calls
        // activity.value() only when the date is formatted.
        super(new BlobPreviewAsMarkListItemControl<ActivityQuestionnaireListData>(
                activity,
                new DetailsListItemControl<>(
                        new MainTextListItemControl<ActivityQuestionnaireListData>(
                                data -> data.questionnaireName),
                        markControl,
                        new InfoTextListItemControl<ActivityQuestionnaireListData>(
                                new NullReplacement<ActivityQuestionnaireListData>(
                                        data -> data.lastCompletedDate,
                                        new DateString<ActivityQuestionnaireListData>(
                                                () -> activity.value(),
                                                data -> data.lastCompletedDate),
                                        data -> "-")
                        )),
                data -> data.blobId));
    }
}
