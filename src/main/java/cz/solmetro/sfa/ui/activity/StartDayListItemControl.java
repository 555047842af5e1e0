/*
 * Builds the list row for a day-info record that stands for starting the working day, by nesting
 * decorator controls. The row shows a fixed title, then either a caution that the day has not
 * begun or the short-format begin time. Its icon is tinted green once the day has started and blue
 * otherwise. Starting is offered twice, through a popup menu item and a prime action in the action
 * bar, and both pass the row's item to the same callback. The activity is held as a Value and read
 * inside each lambda rather than at construction.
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
import cz.solmetro.amber.ui.base.controls.list.PrimeListItemAction;
import cz.solmetro.amber.ui.base.controls.list.ReducedListItemIcon;
import cz.solmetro.amber.ui.base.controls.list.VisibilitableListItemControl;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.data.UserDayInfoProxy;
import cz.solmetro.sfa.entities.ActivityAction;
import cz.solmetro.sfa.entities.Setting;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Adds no behaviour of its own: all rendering and interaction come from the control tree handed to
 * the wrapper.
 */
public class StartDayListItemControl extends ListItemControlWrap<UserDayInfoProxy> {

    /**
     * onClick takes an Integer and returns a Boolean and goes unchanged to the action bar control.
     * onPopUpActionClicked receives the UserDayInfoProxy from both the popup item and the prime
     * action.
     */
    public StartDayListItemControl(Value<FragmentActivity> activity,
                                   Function<Integer, Boolean> onClick,
                                   Procedure<UserDayInfoProxy> onPopUpActionClicked) {
        // Exactly one of the two detail lines is visible, because one shows when hasStarted is
        // false and the other when it is true. The info line prints an empty string if the begin
        // time is null. The popup item and the prime action both test
        // ActivityAction.START_DAY.isAvailable with the row item, null and today's info. That test
        // enables or disables the menu entry, while the prime action's state also depends on
        // Setting.useStartEndActivityActionToBeginDay. The trailing empty IterableOf supplies no
        // further controls.
        super(new ActionBarListItemControl<>(
                new DefaultListItemControl<UserDayInfoProxy>(
                        new PopupMenuListItemControl<UserDayInfoProxy>(
                                new EntityStateListItemControl<UserDayInfoProxy>(
                                        new DetailsListItemControl<UserDayInfoProxy>(
                                                new MainTextListItemControl<UserDayInfoProxy>(
                                                        it -> activity.value().getString(R.string.start_day_title)
                                                ),
                                                new VisibilitableListItemControl<UserDayInfoProxy>(
                                                        new CautionTextListItemControl<>(
                                                                it -> activity.value().getString(R.string.day_has_not_begin)
                                                        ),
                                                        it -> !it.hasStarted()
                                                ),
                                                new VisibilitableListItemControl<UserDayInfoProxy>(
                                                        new InfoTextListItemControl<>(
                                                                it -> it.getBeginTime() == null
                                                                        ? ""
                                                                        : activity.value().getString(R.string.day_has_begin) + " " + SimpleDateFormat.getTimeInstance(DateFormat.SHORT).format(it.getBeginTime())
                                                        ),
                                                        UserDayInfoProxy::hasStarted
                                                )
                                        ),
                                        new ReducedListItemIcon(activity::value, R.drawable.ic_media_play),
                                        it -> ContextCompat.getColor(activity.value(), it.hasStarted() ? R.color.sfa_green : R.color.blue01)
                                ),
                                new PopupMenuItem[]{
                                        new PopupMenuItem<UserDayInfoProxy>(
                                                new ResourceText(activity::value, R.string.start_day),
                                                new ControlState.EnabledDisabled<>(
                                                        it -> ActivityAction.START_DAY.isAvailable(
                                                                it,
                                                                null,
                                                                UserDayInfoProxy.getTodayInfo()
                                                        )),
                                                onPopUpActionClicked
                                        )
                                }
                        )
                ),
                onClick,
                new IterableOf(new ListItemControl[]{
                        new PrimeListItemAction<UserDayInfoProxy>(
                                activity,
                                new ReducedListItemIcon(activity::value, R.drawable.ic_media_play),
                                R.string.start_day,
                                new ControlState.EnabledHidden<UserDayInfoProxy>(
                                        it -> Setting.useStartEndActivityActionToBeginDay(),
                                        it -> ActivityAction.START_DAY.isAvailable(
                                                it,
                                                null,
                                                UserDayInfoProxy.getTodayInfo()
                                        )
                                ),
                                onPopUpActionClicked
                        )
                }),
                new IterableOf(new ListItemControl[0])
        ));
    }
}
