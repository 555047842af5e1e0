/*
 * Builds the list row for a completed activity questionnaire by nesting item controls. The main
 * text is the completion date and time in medium date and short time style, and the info text is
 * the name of the person who performed the linked activity. An entity-state decoration adds a
 * question-balloon icon and a colour chosen by completion state. Every lambda reads the context
 * from the shared Value each time it runs instead of holding a Context.
 */
package cz.solmetro.sfa.ui.questionnaire;

import android.content.Context;

import androidx.core.content.ContextCompat;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.formatters.PersonNameFormatter;
import cz.solmetro.amber.ui.base.controls.adapter.EnhancedListAdapterWrap;
import cz.solmetro.amber.ui.base.controls.adapter.SimpleAdapter;
import cz.solmetro.amber.ui.base.controls.list.DetailsListItemControl;
import cz.solmetro.amber.ui.base.controls.list.EntityStateListItemControl;
import cz.solmetro.amber.ui.base.controls.list.InfoTextListItemControl;
import cz.solmetro.amber.ui.base.controls.list.MainTextListItemControl;
import cz.solmetro.amber.ui.base.controls.list.StandardListItemControl;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ActivityQuestionnaire;
import cz.solmetro.sfa.entities.ActivityQuestionnaireCompletionState;

import java.text.SimpleDateFormat;
import java.util.Objects;

public class ActivityQuestionnaireListAdapter extends EnhancedListAdapterWrap<ActivityQuestionnaire> {
    /**
     * contextSource is captured by every lambda below and read on each call, so value() must
     * return a usable Context whenever rows are bound.
     */
    public ActivityQuestionnaireListAdapter(Value<Context> contextSource) {
        // The controls wrap inside-out: MainText and InfoText feed DetailsListItemControl, and
        // EntityStateListItemControl decorates it with an icon function and a colour function.
        // StandardListItemControl is the outermost, taking the context source. SimpleAdapter binds
        // that chain for EnhancedListAdapterWrap. A null activity sends null to
        // PersonNameFormatter rather than dereferencing it.
        super(new SimpleAdapter<>(
            new StandardListItemControl<>(
                contextSource,
                new EntityStateListItemControl<>(
                    new DetailsListItemControl<>(
                        new MainTextListItemControl<>(
                            questionnaire -> SimpleDateFormat
                                .getDateTimeInstance(SimpleDateFormat.MEDIUM, SimpleDateFormat.SHORT)
                                .format(questionnaire.getCompletionDate())
                        ),
                        new InfoTextListItemControl<>(
                            questionnaire -> new PersonNameFormatter<>().format(
                                contextSource.value(),
                                questionnaire.getActivity() == null
                                    ? null
                                    : questionnaire.getActivity().getPerformedBy()
                            )
                        )
                    ),
                    questionnaire -> Objects.requireNonNull(
                        ContextCompat.getDrawable(contextSource.value(), R.drawable.ic_speech_balloon_question)
                    ),
                    questionnaire -> {
                        // Only COMPLETED gets green02, and any other state falls through to
                        // blue01. The comparison uses ==, so a null state also ends as blue01
                        // without throwing.
                        if (questionnaire.getCompletionState() == ActivityQuestionnaireCompletionState.COMPLETED) {
                            return ContextCompat.getColor(contextSource.value(), R.color.green02);
                        }

                        return ContextCompat.getColor(contextSource.value(), R.color.blue01);
                    }
                )
            )
        ));
    }

}
