/*
 * Fills one row per completed questionnaire with its completion date and the user who performed
 * the related activity. Formatting is left to the property descriptors' updateControlText.
 */
package cz.solmetro.sfa.ui.activitytarget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.ui.base.EntitiesAdapterBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ActivityQuestionnaire;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.base.ActivityQuestionnaireBase;

import java.util.List;

public class ActivityTargetQuestionnarieListAdapter extends EntitiesAdapterBase<ActivityQuestionnaire> {
    public ActivityTargetQuestionnarieListAdapter(Context context, List<ActivityQuestionnaire> entities) {
        super(context, entities);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_target_questionnarie_list_item;
    }

    @Override
    protected ViewHolder getNewViewHolderInstance() {
        return new ViewHolder();
    }

    @Override
    protected void updateView(View view, ActivityQuestionnaire item, int position) {
        ActivitySfa activity = item.getActivity();
        // A record may have no activity. In that case null is passed as the performer, and
        // updateControlText decides what the label shows.
        User performedBy = activity == null ? null : activity.getPerformedBy();
        ViewHolder holder = (ViewHolder)view.getTag();
        ActivityQuestionnaireBase.Properties.COMPLETION_DATE.updateControlText(holder.lblCompletionDate, item.getCompletionDate());
        ActivitySfa.Properties.PERFORMED_BY.updateControlText(holder.lblRealizedBy, performedBy);
    }

    private static class ViewHolder{
        @IView TextView lblCompletionDate;
        @IView TextView lblRealizedBy;
    }
}
