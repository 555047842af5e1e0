/*
 * Decorates an existing list item control with a questionnaire indicator as its mark. The
 * indicator gets the same context, which it later uses to start the questionnaire screen.
 */
package cz.solmetro.sfa.ui.controls.list;

import android.content.Context;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.ListItemControl;
import cz.solmetro.amber.ui.base.controls.list.ListItemControlWrap;
import cz.solmetro.amber.ui.base.controls.list.MarkedListItemControl;

public final class QuestionnaireIndicatorAsMarkListItemControl<ENTITY extends QuestionnaireIndicatorListItemControl.Entity>
        extends ListItemControlWrap<ENTITY> {

    public QuestionnaireIndicatorAsMarkListItemControl(Value<Context> context,
                                                       ListItemControl<ENTITY> wrappedItem) {
        // The wrapped item and the indicator both bind the same entity.
        super(new MarkedListItemControl<>(wrappedItem,
                new QuestionnaireIndicatorListItemControl<>(context)
        ));
    }

}
