/*
 * Builds a list row part that pairs a main text label with a questionnaire indicator mark. The
 * indicator is attached to the controls the caller passes in. Three constructors let callers pass
 * those controls as varargs, as an iterable or as one control. The first two chain down to the
 * last one, so the row is laid out in one place only.
 */
package cz.solmetro.sfa.ui.controls.list;

import android.content.Context;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.iterable.IterableOf;
import cz.solmetro.amber.ui.base.ListItemControl;
import cz.solmetro.amber.ui.base.controls.list.DetailsListItemControl;
import cz.solmetro.amber.ui.base.controls.list.ListItemControlWrap;
import cz.solmetro.amber.ui.base.controls.list.MainTextListItemControl;

public class LabeledQuestionnaireIndicatorListItemControl<ENTITY extends QuestionnaireIndicatorListItemControl.Entity>
        extends ListItemControlWrap<ENTITY> {

    @SafeVarargs
    public LabeledQuestionnaireIndicatorListItemControl(Value<Context> context,
                                                        Function<ENTITY, String> labelBuilder,
                                                        ListItemControl<ENTITY>... preIndicatorItem)
    {
        // Varargs are wrapped in an iterable and handed to the next constructor, so zero or more
        // controls are accepted.
        this(context, labelBuilder, new IterableOf<>(preIndicatorItem));
    }

    public LabeledQuestionnaireIndicatorListItemControl(Value<Context> context,
                                                        Function<ENTITY, String> labelBuilder,
                                                        Iterable<ListItemControl<ENTITY>> preIndicatorItem)
    {
        // Several controls are grouped into one details control so the final constructor can treat
        // them as a single item to mark.
        this(context, labelBuilder, new DetailsListItemControl<>(preIndicatorItem));
    }

    public LabeledQuestionnaireIndicatorListItemControl(Value<Context> context,
                                                        Function<ENTITY, String> labelBuilder,
                                                        ListItemControl<ENTITY> preIndicatorItem)
    {
        // Order matters: the label built from each entity comes first, then the wrapped controls
        // carrying the questionnaire indicator as their mark. labelBuilder is called per entity
        // during binding.
        super(new DetailsListItemControl<>(
                new MainTextListItemControl<>(labelBuilder),
                new QuestionnaireIndicatorAsMarkListItemControl<>(context, preIndicatorItem)
        ));
    }

}
