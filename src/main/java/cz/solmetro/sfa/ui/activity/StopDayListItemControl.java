/*
 * Assembles the "end day" row of the activity list from nested list-item decorators. The details
 * body stacks the title, a caution shown while the day has not ended, the end time once it has,
 * and the visit-summary row. An icon is tinted by the day's state. A popup menu entry and an
 * action-bar button both run the same stop procedure. isDayStopped is passed to the action-bar
 * control unchanged.
 */
package cz.solmetro.sfa.ui.activity;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.android.text.ResourceText;
import cz.solmetro.amber.iterable.IterableOf;
import cz.solmetro.amber.ui.base.ControlState;
import cz.solmetro.amber.ui.base.ListItemControl;
import cz.solmetro.amber.ui.base.controls.list.ActionBarListItemControl;
import cz.solmetro.amber.ui.base.controls.list.CautionTextListItemControl;
import cz.solmetro.amber.ui.base.controls.list.DefaultListItemControl;
import cz.solmetro.amber.ui.base.controls.list.DetailsListItemControl;
import cz.solmetro.amber.ui.base.controls.list.EntityStateListItemControl;
import cz.solmetro.amber.ui.base.controls.list.InfoTextListItemControl;
import cz.solmetro.amber.ui.base.controls.list.ListItemControlWrap;
import cz.solmetro.amber.ui.base.controls.list.MainTextListItemControl;
import cz.solmetro.amber.ui.base.controls.list.PopupMenuItem;
import cz.solmetro.amber.ui.base.controls.list.PopupMenuListItemControl;
import cz.solmetro.amber.ui.base.controls.list.ReducedListItemIcon;
import cz.solmetro.amber.ui.base.controls.list.StandardListItemAction;
import cz.solmetro.amber.ui.base.controls.list.VisibilitableListItemControl;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.data.ActivitySfaListData;
import cz.solmetro.sfa.data.UserDayInfoProxy;
import cz.solmetro.sfa.entities.ActivityAction;
import cz.solmetro.sfa.entities.Setting;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class StopDayListItemControl extends ListItemControlWrap<UserDayInfoProxy> {
    /**
     * activities is only forwarded to StopDayHubertCustomField; the row's own texts come from the
     * UserDayInfoProxy instance.
     */
    public StopDayListItemControl(final Value<FragmentActivity> activity, final Value<List<ActivitySfaListData>> activities, final Function<Integer, Boolean> isDayStopped, final Procedure<UserDayInfoProxy> stopDayProcedure) {
        // The icon colour is blue before the day starts, orange once started but not ended, and
        // green once ended. The end-time text is empty when getEndTime() is null; otherwise it is
        // day_has_end followed by the time in the locale's short format. The final empty
        // IterableOf supplies no controls for the action bar's last slot.
        super(new ActionBarListItemControl<>(
                new DefaultListItemControl<UserDayInfoProxy>(
                        new PopupMenuListItemControl<>(
                                new EntityStateListItemControl<UserDayInfoProxy>(
                                        new DetailsListItemControl<UserDayInfoProxy>(
                                                new MainTextListItemControl<>((instance) -> { return activity.value().getString(R.string.end_day_title); }),
                                                new VisibilitableListItemControl<UserDayInfoProxy>(
                                                        new CautionTextListItemControl<>((instance) -> { return activity.value().getString(R.string.day_has_not_end); }),
                                                        (instance) -> { return !instance.hasEnded(); }),
                                                new VisibilitableListItemControl<UserDayInfoProxy>(
                                                        new InfoTextListItemControl<UserDayInfoProxy>((instance) -> { return instance.getEndTime() == null ? "" : activity.value().getString(R.string.day_has_end) + " " + SimpleDateFormat.getTimeInstance(DateFormat.SHORT).format(instance.getEndTime()); }),
                                                        UserDayInfoProxy::hasEnded),
                                                new StopDayHubertCustomField(activity, activities)
                                        ),
                                        new ReducedListItemIcon(() -> activity.value(), R.drawable.ic_media_stop),
                                        (instance) -> { return ContextCompat.getColor(activity.value(), instance.hasStarted() ? (instance.hasEnded() ? R.color.sfa_green : R.color.orange01) : R.color.blue01); }
                                ),
                                new PopupMenuItem<UserDayInfoProxy>(
                                        new ResourceText(() -> activity.value(), R.string.end_day),
                                        new ControlState.EnabledDisabled<>((proxy) -> {
                                            // Availability is checked against
                                            // UserDayInfoProxy.getTodayInfo() as well as the row's
                                            // proxy, with null in the middle argument, so the menu
                                            // entry follows today's state.
                                            return ActivityAction.END_DAY.isAvailable(proxy, null, UserDayInfoProxy.getTodayInfo());
                                        }),
                                        stopDayProcedure
                                )
                        )
                ),
                isDayStopped,
                new IterableOf<ListItemControl<UserDayInfoProxy>>(
                        new StandardListItemAction<>(
                                activity,
                                new ReducedListItemIcon(() -> activity.value(), R.drawable.ic_media_stop),
                                R.string.end_day,
                                new ControlState.EnabledHidden<>((proxy) -> { return Setting.useStartEndActivityActionToBeginDay(); }, (proxy) -> {
                                    // Uses the same END_DAY availability test as the popup entry,
                                    // so the two entry points agree on when ending is allowed. The
                                    // button's state also depends on
                                    // Setting.useStartEndActivityActionToBeginDay().
                                    return ActivityAction.END_DAY.isAvailable(proxy, null, UserDayInfoProxy.getTodayInfo());
                                }),
                                stopDayProcedure
                        )
                ),
                new IterableOf<>()
        ));
    }
}
