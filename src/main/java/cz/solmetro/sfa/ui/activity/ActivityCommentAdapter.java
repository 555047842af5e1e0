/*
 * Builds the list adapter for ActivitySfa rows out of nested item controls. It shows a main row
 * with the realization date, the time range and the duration; an info row with the scenario and
 * the performer; the description as long text; an activity icon; a colour chosen by state; and a
 * background for each row. The context arrives as a Value and is read through value() only when
 * colours are resolved, not when the adapter is built.
 */
package cz.solmetro.sfa.ui.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import androidx.core.content.ContextCompat;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.ui.base.controls.adapter.EnhancedListAdapterWrap;
import cz.solmetro.amber.ui.base.controls.adapter.SimpleAdapter;
import cz.solmetro.amber.ui.base.controls.list.DetailsListItemControl;
import cz.solmetro.amber.ui.base.controls.list.EntityStateListItemControl;
import cz.solmetro.amber.ui.base.controls.list.InfoRowListItemControl;
import cz.solmetro.amber.ui.base.controls.list.LongTextListItemControl;
import cz.solmetro.amber.ui.base.controls.list.MainRowListItemControl;
import cz.solmetro.amber.ui.base.controls.list.StandardListItemControl;
import cz.solmetro.amber.ui.base.controls.text.Alternative;
import cz.solmetro.amber.ui.base.controls.text.DateString;
import cz.solmetro.amber.ui.base.controls.text.DateTimeRangeString;
import cz.solmetro.amber.ui.base.controls.text.DurationString;
import cz.solmetro.amber.ui.base.controls.text.Joined;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivitySfa;

public class ActivityCommentAdapter extends EnhancedListAdapterWrap<ActivitySfa> {

    public ActivityCommentAdapter(Value<Context> context) {
        // Each control wraps the next. If begin or end is missing, Alternative gives an empty
        // string in place of the duration after the ", " separator. If there is no scenario, the
        // info row shows the no_scenario string, and if there is no performer it shows an empty
        // name. The outermost lambda gives a row whose performer is null or has the current user's
        // id a white background, and every other row the second colour.
        super(
                new SimpleAdapter<>(
                        new StandardListItemControl<ActivitySfa>(
                                new EntityStateListItemControl<ActivitySfa>(
                                        new DetailsListItemControl<ActivitySfa>(
                                                new MainRowListItemControl<ActivitySfa>(
                                                        new DateString<ActivitySfa>(context, x -> x.getRealizationDate().toDate()),
                                                        new Joined<ActivitySfa>(
                                                                a -> ", ",
                                                                new DateTimeRangeString<ActivitySfa>(context,
                                                                        x -> x.getRealizationBegin(),
                                                                        x -> x.getRealizationEnd()),
                                                                new Alternative<ActivitySfa>(
                                                                        x -> x.getRealizationBegin() != null && x.getRealizationEnd() != null,
                                                                        new DurationString<ActivitySfa>(context,
                                                                                x -> x.getRealizationBegin(),
                                                                                x -> x.getRealizationEnd()),
                                                                        x -> "")
                                                        )),
                                                new InfoRowListItemControl<ActivitySfa>(
                                                        x -> x.getScenarioDefinition() != null ? x.getScenarioDefinition().getName() : SfaApp.getResString(R.string.no_scenario),
                                                        x -> x.getPerformedBy() != null ? x.getPerformedBy().getName() : ""
                                                ),
                                                new LongTextListItemControl<ActivitySfa>(
                                                        x -> x.getDescription()
                                                )
                                        ),
                                        new ActivityIcon<ActivitySfa>(context, (x -> x.getIcon())),
                                        sas -> {
                                            // The state picks the colour: STARTED is orange01,
                                            // REALIZED is green02 or teal01, CANCELLED is gray01,
                                            // and any other state, including ones added later,
                                            // falls back to blue01.
                                            switch (sas.getState()) {
                                                case STARTED:
                                                    return ContextCompat.getColor(context.value(), R.color.orange01);
                                                case REALIZED:
                                                    // A null efficiency counts as efficient, so only an
                                                    // explicit false gives teal01.
                                                    return ContextCompat.getColor(context.value(),
                                                            sas.getIsEfficient() == null || sas.getIsEfficient()
                                                                    ? R.color.green02 : R.color.teal01);
                                                case CANCELLED:
                                                    return ContextCompat.getColor(context.value(), R.color.gray01);
                                                default:
                                                    return ContextCompat.getColor(context.value(), R.color.blue01);
                                            }
                                        }
                                ), x ->
                                x.getPerformedBy() == null || x.getPerformedById().equals(User.getCurrentId()) ?
                                        new ColorDrawable(Color.parseColor("#ffffff")) :
                                        new ColorDrawable(Color.parseColor("#fff9bC"))
                        )
                )
        );
    }
}
