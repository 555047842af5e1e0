/*
 * Shows a small tinted icon for a questionnaire tied to an activity and opens that questionnaire
 * when tapped. view() inflates the icon layout and tags it with a generated id. update() finds it
 * again by that id, then decides visibility and colour from the entity's questionnaire, completion
 * state and whether it can still be answered.
 */
package cz.solmetro.sfa.ui.controls.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.ui.OnSingleClickListener;
import cz.solmetro.amber.ui.base.ListItemControl;
import cz.solmetro.amber.ui.base.controls.common.ControlId;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ActivityQuestionnaire;
import cz.solmetro.sfa.entities.ActivityQuestionnaireCompletionState;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.Questionnaire;
import cz.solmetro.sfa.ui.questionnaire.StartActivityQuestionnaireActivity;

public final class QuestionnaireIndicatorListItemControl<ENTITY extends QuestionnaireIndicatorListItemControl.Entity>
        implements ListItemControl<ENTITY> {

    /**
     * Contract a bound entity must fulfil: it supplies the questionnaire, its per-activity record,
     * the activity and the entity the answers belong to.
     */
    public interface Entity {
        Questionnaire getQuestionnaire();
        ActivityQuestionnaire getActivityQuestionnaire();
        boolean canBeAnswered();
        ActivitySfa getActivity();
        SfaEntity getEntity();
    }

    /**
     * The id is given to the inflated root in view() and looked up in update(), so both must run
     * on the same instance.
     */
    private final Value<Integer> controlId;
    private final Value<Context> context;

    public QuestionnaireIndicatorListItemControl(Value<Context> context) {
        this.context = context;
        this.controlId = new ControlId();
    }

    @Override
    public View view(ViewGroup container) throws Exception {
        ViewGroup res = (ViewGroup) LayoutInflater.from(container.getContext())
                .inflate(R.layout.questionnaire_indicator_list_item_control, container, false);
        res.setId(controlId.value());
        return res;
    }

    @Override
    public void update(View v, final ENTITY entity, int position) throws Exception {
        // The view passed in may be a larger row, so the root is found by the id set in view()
        // rather than used directly.
        View root = v.findViewById(controlId.value());
        ImageView icon = root.findViewById(R.id.image);

        Questionnaire q = entity.getQuestionnaire();
        // The icon shows only if there is a questionnaire and it is either flagged to stay visible
        // after the check or can still be answered. Otherwise it is hidden with GONE so it takes
        // no space.
        if(q != null && (q.getIsVisibleInActivityIfCheckDone() || entity.canBeAnswered())) {
            root.setVisibility(View.VISIBLE);

            ActivityQuestionnaire aq = entity.getActivityQuestionnaire();
            // Completion wins over everything else. For example, a mandatory questionnaire marked
            // COMPLETED is green, not red. If it is not completed and not answerable, it stays
            // teal.
            int colorId = R.color.teal01;   //  Teal01: inactive
            if(aq != null && aq.getCompletionState().equals(ActivityQuestionnaireCompletionState.COMPLETED))
                colorId = R.color.green02;  //  Green02: completed
            else if(entity.canBeAnswered())
                colorId = q.isMandatory() ? R.color.red01 : R.color.blue01; //  Red01: mandatory to answer; Blue01: voluntarily to answer

            icon.setColorFilter(ContextCompat.getColor(v.getContext(), colorId));

            // The listener is set on every update, so a recycled row always opens the
            // questionnaire of the entity it currently shows.
            icon.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    try {
                        new StartActivityQuestionnaireActivity(context, entity.getActivity().getId(),
                                entity.getQuestionnaire().getId(), entity.getEntity().getServerType(),
                                entity.getEntity().getId()).execute(null);
                    } catch (Exception e) {
                        // Any failure to start the questionnaire screen is only logged, so a bad
                        // entity does not crash the list.
                        LogMessage.logException(e);
                    }
                }
            });
        } else{
            root.setVisibility(View.GONE);
        }
    }

}
