/*
 * Builds a list row that reports how many visits the current user has realized and how long they
 * took in total. The row is shown only when the is_hubert_custom boolean resource is true. Its
 * text is computed from the supplied activity list each time the row asks for it. Both lambdas
 * read the FragmentActivity value, so that value must hold an activity whenever the row is
 * rendered.
 */
package cz.solmetro.sfa.ui.activity;

import androidx.fragment.app.FragmentActivity;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.ui.base.controls.list.InfoTextListItemControl;
import cz.solmetro.amber.ui.base.controls.list.ListItemControlWrap;
import cz.solmetro.amber.ui.base.controls.list.VisibilitableListItemControl;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.data.ActivitySfaListData;
import cz.solmetro.sfa.data.UserDayInfoProxy;
import cz.solmetro.sfa.entities.ActivityState;
import cz.solmetro.sfa.entities.CatalogContainer;

import java.util.List;

/**
 * Adds no behaviour of its own; it only supplies the composed info-text-with-visibility control to
 * the wrapper.
 */
public class StopDayHubertCustomField extends ListItemControlWrap<UserDayInfoProxy> {
    public StopDayHubertCustomField(final Value<FragmentActivity> activity, final Value<List<ActivitySfaListData>> activities) {
        super(new VisibilitableListItemControl<UserDayInfoProxy>(
                new InfoTextListItemControl<UserDayInfoProxy>((instance) -> {

                    // The count and the minutes use different filters: the count takes only VISIT
                    // activities, while the minutes also take ACQUISITION_VISIT ones. The minutes
                    // also need both realization timestamps. So a realized acquisition visit adds
                    // time but not a visit.
                    int realizedVisits = 0;
                    int realizedVisitMinutes = 0;
                    // A null wrapper skips both loops and leaves 0 visits and 0 minutes; the list
                    // inside the wrapper is read without a null check.
                    if (activities != null) {
                        for (ActivitySfaListData a : activities.value()) {
                            // Only activities whose performer id equals User.getCurrentId() count;
                            // a null performer id is excluded before equals is called.
                            if (a.state.equals(ActivityState.REALIZED)
                                    && a.typeId.equals(CatalogContainer.ActivityTypes.VISIT)
                                    && a.getActivity().getPerformedById() != null
                                    && a.getActivity().getPerformedById().equals(User.getCurrentId()))
                                realizedVisits++;
                        }

                        for (ActivitySfaListData a : activities.value()) {
                            if (a.state.equals(ActivityState.REALIZED)
                                    && (a.typeId.equals(CatalogContainer.ActivityTypes.VISIT) || a.typeId.equals(CatalogContainer.ActivityTypes.ACQUISITION_VISIT))
                                    && a.realizationBegin != null
                                    && a.realizationEnd != null
                                    && a.getActivity().getPerformedById() != null
                                    && a.getActivity().getPerformedById().equals(User.getCurrentId())) {
                                // Each activity is cut to whole minutes before it is added. For
                                // example, 90 seconds adds 1 and 59 seconds adds 0, so the sum can
                                // be lower than the true total.
                                realizedVisitMinutes += (a.realizationEnd.getTime() - a.realizationBegin.getTime()) / 60000;

                            }
                        }
                    }
                    String duration = "";
                    // From 60 minutes up, the text is hours, a colon, then minutes with no zero
                    // padding: 125 gives "2:5" and 45 gives "45". The minutes_short string is then
                    // appended to either form.
                    if (realizedVisitMinutes > 59) {
                        duration += realizedVisitMinutes / 60 + ":";
                        realizedVisitMinutes = realizedVisitMinutes % 60;
                        duration += realizedVisitMinutes;
                    } else {
                        duration +=  realizedVisitMinutes;
                    }
                    String durationText = duration + activity.value().getString(R.string.minutes_short);
                    // Yields text like "<realized_visits>: 3 - 2:5<minutes_short>".
                    return activity.value().getString(R.string.realized_visits) + ": " + realizedVisits + " - " + durationText;
                }),
                (instance) -> {
                    return activity.value().getResources().getBoolean(R.bool.is_hubert_custom);
                })
        );
    }
}
