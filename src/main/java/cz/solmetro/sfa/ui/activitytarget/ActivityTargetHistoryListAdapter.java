/*
 * Binds each ActivityBusinessTarget history record to a list row. The row shows a colored status
 * icon, the marked value, the activity's realization date, and a line with the performer and the
 * fulfilment status. The same three-way fulfilment flag drives both the icon color and the status
 * text.
 */
package cz.solmetro.sfa.ui.activitytarget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cz.solmetro.amber.ui.ListIcon;
import cz.solmetro.amber.ui.base.EntitiesAdapterBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivityBusinessTarget;

import java.util.List;

public class ActivityTargetHistoryListAdapter extends EntitiesAdapterBase<ActivityBusinessTarget> {
    public ActivityTargetHistoryListAdapter(Context context, List<ActivityBusinessTarget> entities) {
        super(context, entities);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_target_history_list_item;
    }

    @Override
    protected ViewHolder getNewViewHolderInstance() {
        return new ViewHolder();
    }

    @Override
    protected void updateView(View view, ActivityBusinessTarget item, int position) {
        ViewHolder holder = (ViewHolder)view.getTag();

        String colorIcon;
        // The flag is a nullable Boolean. true gives green, false gives red, and null (not yet
        // resolved) gives orange.
        if(item.isMarkedAsFulfilled() != null){
            colorIcon = item.isMarkedAsFulfilled() ? SfaApp.getResString(R.color.sfa_green) : SfaApp.getResString(R.color.sfa_red);
        }
        else{
            colorIcon = SfaApp.getResString(R.color.sfa_orange);
        }
        holder.imgIcon.setColor(colorIcon);
        holder.lblValue.setText(item.getMarkedValue());
        // The value label is hidden when the marked value is empty. getMarkedValue must not return
        // null, because isEmpty is called on it.
        holder.lblValue.setVisibility(item.getMarkedValue().isEmpty() ? View.GONE : View.VISIBLE);
        holder.lblDate.setText(item.getActivity().getRealizationDate().toStringFormatted());
        // The space is always inserted, so a row with no performer starts with a space before the
        // status text. Otherwise it reads as the performer's name followed by fulfilled,
        // unfulfilled or not solved.
        holder.lblUser.setText(
                (item.getActivity().getPerformedBy() != null ? item.getActivity().getPerformedBy().getName() : "")
                        + " " + (item.isMarkedAsFulfilled() != null
                            ? (item.isMarkedAsFulfilled() ? SfaApp.getResString(R.string.fulfiled) : SfaApp.getResString(R.string.unfulfilled))
                            : (SfaApp.getResString(R.string.not_solved)))
        );
    }

    /**
     * updateView reads this holder back from the row's tag.
     */
    private static class ViewHolder{
        @IView ListIcon imgIcon;
        @IView TextView lblValue;
        @IView TextView lblDate;
        @IView TextView lblUser;
    }
}
