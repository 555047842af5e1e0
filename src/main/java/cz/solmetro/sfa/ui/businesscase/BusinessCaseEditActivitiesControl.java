/*
 * Builds the business-case screen section that lists linked activities, stores the selected row,
 * disconnects an activity after a confirmation and starts BusinessCaseSelectActivitiesActivity for
 * the case. The selected row position and the query content live in the bag, and every part built
 * here reads the same two bag items. The progress control gets two watchdogs: the one passed in
 * and one fed by local broadcasts about ActivityBusinessCase saves; a change of the stored
 * selection also announces to the list's watchdog target. The wrapper around the list gets an
 * enabled-or-hidden state computed from IsBusinessCaseEditable for the case.
 */
package cz.solmetro.sfa.ui.businesscase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.dao.UnitOfWork;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.iterable.IterableOf;
import cz.solmetro.amber.ui.ActivityStart;
import cz.solmetro.amber.ui.FragmentOrActivity;
import cz.solmetro.amber.ui.base.Bag;
import cz.solmetro.amber.ui.base.BagItem;
import cz.solmetro.amber.ui.base.ControlState;
import cz.solmetro.amber.ui.base.ListItemControl;
import cz.solmetro.amber.ui.base.controls.Watchdog;
import cz.solmetro.amber.ui.base.controls.common.ControlWrap;
import cz.solmetro.amber.ui.base.controls.common.DataListControl;
import cz.solmetro.amber.ui.base.controls.common.ProgressControl;
import cz.solmetro.amber.ui.base.controls.common.WatchdogControl;
import cz.solmetro.amber.ui.base.controls.list.DangerousListItemAction;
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
import cz.solmetro.amber.ui.base.dialog.Confirmation;
import cz.solmetro.amber.utils.DatabaseUtils;
import cz.solmetro.amber.utils.EnumUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivityBusinessCase;
import cz.solmetro.sfa.entities.ActivityState;
import cz.solmetro.sfa.entities.PersonText;

import java.util.Date;
import java.util.UUID;

/**
 * All behaviour comes from the control tree that createControl builds and hands to ControlWrap;
 * the class adds no methods of its own.
 */
public class BusinessCaseEditActivitiesControl
    extends ControlWrap {

    /**
     * Mind the argument order: businessCaseId comes before watchDog here but after it in the
     * private constructor.
     */
    public BusinessCaseEditActivitiesControl(
            final Value<FragmentActivity> activity,
            final Value<Fragment> fragment,
            final Value<Bag> bag,
            final Value<UUID> businessCaseId,
            final Watchdog watchDog) {

        // The selection is stored under a fixed bag key with -1 as default, which matches no row
        // since positions start at 0. The content item is given a factory that builds a
        // BusinessCaseEditActivitiesContent for the case. Both items are created here so the same
        // objects reach every lambda in createControl.
        this(activity,
                fragment,
                bag,
                watchDog,
                businessCaseId,
                new BagItem<>(bag, () -> "BusinessCaseEditActivitiesControl.Selected", Integer.class, () -> -1),
                new BagItem<>(bag, () -> "BusinessCaseEditActivitiesContent", BusinessCaseEditActivitiesContent.class, () ->
                        new BusinessCaseEditActivitiesContent(businessCaseId)));
    }

    /**
     * Lets the bag items built in the public constructor be passed on, since the superclass call
     * must come first and cannot use local variables.
     */
    private BusinessCaseEditActivitiesControl(
            final Value<FragmentActivity> activity,
            final Value<Fragment> fragment,
            final Value<Bag> bag,
            final Watchdog watchDog,
            final Value<UUID> businessCaseId,
            final BagItem<Integer> selectedItem,
            final BagItem<BusinessCaseEditActivitiesContent> content) {
        // createControl is static because it runs before the instance exists.
        super(createControl(
                activity,
                fragment,
                bag,
                watchDog,
                businessCaseId,
                selectedItem,
                content));
    }

    /**
     * Each row reads cursor columns by name, so the aliases in BusinessCaseEditActivitiesContent's
     * query must keep these names. The main row shows the realization date, read as a long through
     * SfaDate, then the begin-end range and the duration joined by ", ". Begin and end are text
     * converted by DatabaseUtils and become null when the column is null, and the duration is
     * replaced by an empty string unless both are present. The info row shows the scenario name or
     * the no_scenario text, plus the performer's name with null parts as empty strings; the last
     * row shows the description.
     */
    private static ProgressControl createControl(
            final Value<FragmentActivity> activity,
            final Value<Fragment> fragment,
            final Value<Bag> bag,
            final Watchdog watchDog,
            final Value<UUID> businessCaseId,
            final BagItem<Integer> selectedItem,
            final BagItem<BusinessCaseEditActivitiesContent> content) {

        // The progress control is keyed by a fixed identifier and receives the content item and
        // the watchdog pack. Inside, rows compare their position with the stored selection, e.g. a
        // stored 2 marks the third row and the default -1 marks none, and a tap stores the tapped
        // position. Each row gets an empty action list and then one holding the disconnect action.
        // For the background, a null performed_by_id is treated like the current user and stays
        // white.
        return new ProgressControl(
                activity::value,
                bag,
                () -> "14b0cf2c-2e0f-4e8a-9a33-ce69831821a9",
                content,
                new Watchdog.Pack(new Watchdog[]{
                        watchDog,
                        // reloads the list whenever an activity-business case link is saved
                        new Watchdog() {
                            // Holds the receiver of the latest watch call; the unregister step
                            // uses a local copy instead.
                            private BroadcastReceiver receiver;

                            // Each call registers one more receiver, bound to the target passed
                            // in.
                            @Override
                            public void watch(Watchdog.Target target) throws Exception {
                                receiver = new BroadcastReceiver() {
                                    @Override
                                    public void onReceive(Context context, Intent intent) {
                                        // onReceive cannot throw checked exceptions, so a failing
                                        // announce is logged and the broadcast is otherwise
                                        // dropped.
                                        try {
                                            target.announce();
                                        } catch (Exception ex) {
                                           LogMessage.logException(ex);
                                        }
                                    }
                                };

                                // Owner and receiver are captured in locals so the destroy
                                // callback unregisters exactly this receiver from this activity's
                                // manager, even if the field or the activity value changes later.
                                final FragmentActivity owner = activity.value();
                                final BroadcastReceiver registered = receiver;
                                // Registered with the local manager only, so only broadcasts sent
                                // in-process through LocalBroadcastManager with a matching action
                                // reach it.
                                LocalBroadcastManager
                                        .getInstance(owner)
                                        .registerReceiver(
                                                registered,
                                                UnitOfWork.createSaveIntentFilter(ActivityBusinessCase.class));
                                (fragment != null ? fragment.value() : owner).getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
                                    // Unregistering is tied to the fragment's lifecycle when a
                                    // fragment Value is given, otherwise to the activity's;
                                    // without this the receiver would stay registered after the
                                    // screen is destroyed.
                                    if (event == Lifecycle.Event.ON_DESTROY) {
                                        LocalBroadcastManager.getInstance(owner).unregisterReceiver(registered);
                                    }
                                });
                            }
                        }}),
                new AddNewEntityControl(
                        activity,
                        new WatchdogControl(
                                new DataListControl(
                                        activity::value,
                                        () -> content.value().data(),
                                        selectedItem::value,
                                        // on selection
                                        (final DataListControl.SelectedItem selected) -> selectedItem.put(selected.position()),
                                        // list item view
                                        new StandardListItemControl<Cursor>(
                                                new EntityStateListItemControl<>(
                                                        new DetailsListItemControl<>(new ListItemControl[] {
                                                                new MainRowListItemControl<>(
                                                                        new DateString<>(
                                                                                activity::value,
                                                                                (final Cursor cursor) ->
                                                                                        new SfaDate(cursor.getLong(cursor.getColumnIndex("realization_date"))).toDate()),
                                                                        new Joined<>(
                                                                                (final Cursor cursor) -> ", ",
                                                                                new Function[] {
                                                                                        new DateTimeRangeString<>(
                                                                                                activity::value,
                                                                                                (final Cursor cursor) ->
                                                                                                        cursor.isNull(cursor.getColumnIndex("realization_begin"))
                                                                                                                ? null
                                                                                                                : DatabaseUtils.convertDate(cursor.getString(cursor.getColumnIndex("realization_begin"))),
                                                                                                (final Cursor cursor) ->
                                                                                                        cursor.isNull(cursor.getColumnIndex("realization_end"))
                                                                                                                ? null
                                                                                                                : DatabaseUtils.convertDate(cursor.getString(cursor.getColumnIndex("realization_end")))),
                                                                                        new Alternative<>(
                                                                                                (final Cursor cursor) ->
                                                                                                        !cursor.isNull(cursor.getColumnIndex("realization_begin"))
                                                                                                                && !cursor.isNull(cursor.getColumnIndex("realization_end")),
                                                                                                new DurationString<>(
                                                                                                        activity::value,
                                                                                                        (final Cursor cursor) ->
                                                                                                                cursor.isNull(cursor.getColumnIndex("realization_begin"))
                                                                                                                        ? null
                                                                                                                        : DatabaseUtils.convertDate(cursor.getString(cursor.getColumnIndex("realization_begin"))),
                                                                                                        (final Cursor cursor) ->
                                                                                                                cursor.isNull(cursor.getColumnIndex("realization_end"))
                                                                                                                        ? null
                                                                                                                        : DatabaseUtils.convertDate(cursor.getString(cursor.getColumnIndex("realization_end")))),
                                                                                                (final Cursor cursor) -> "")
                                                                                }
                                                                        )),
                                                                new InfoRowListItemControl<>(
                                                                        (final Cursor cursor) ->
                                                                                cursor.isNull(cursor.getColumnIndex("scenario_name"))
                                                                                        ? SfaApp.getResString(R.string.no_scenario)
                                                                                        : cursor.getString(cursor.getColumnIndex("scenario_name")),
                                                                        new PersonText.ListFunc<>(
                                                                                (final Cursor cursor) -> cursor.isNull(cursor.getColumnIndex("performed_by_first_name"))
                                                                                        ? ""
                                                                                        : cursor.getString(cursor.getColumnIndex("performed_by_first_name")),
                                                                                (final Cursor cursor) -> cursor.isNull(cursor.getColumnIndex("performed_by_last_name"))
                                                                                        ? ""
                                                                                        : cursor.getString(cursor.getColumnIndex("performed_by_last_name")))),
                                                                new LongTextListItemControl<>(
                                                                        (final Cursor cursor) ->
                                                                                cursor.getString(cursor.getColumnIndex("description")))}),
                                                        (final Cursor cursor) ->
                                                                ContextCompat.getDrawable(activity.value(), R.drawable.ic_businessperson),
                                                        (final Cursor cursor) -> {
                                                            // EnumUtils maps the stored state text to
                                                            // ActivityState; each state picks the colour handed
                                                            // to EntityStateListItemControl.
                                                            final ActivityState state = EnumUtils
                                                                    .valueToEnum(ActivityState.class, cursor.getString(cursor.getColumnIndex("state")));
                                                            switch (state) {
                                                                case STARTED:
                                                                    return ContextCompat.getColor(activity.value(), R.color.orange01);
                                                                case REALIZED:
                                                                    // A realized activity is green unless is_efficient
                                                                    // is stored as 0; a null value counts as efficient,
                                                                    // e.g. null or 1 gives green02 and 0 gives teal01.
                                                                    return cursor.isNull(cursor.getColumnIndex("is_efficient"))
                                                                            || cursor.getInt(cursor.getColumnIndex("is_efficient")) != 0
                                                                            ? ContextCompat.getColor(activity.value(), R.color.green02)
                                                                            : ContextCompat.getColor(activity.value(), R.color.teal01);
                                                                case CANCELLED:
                                                                    return ContextCompat.getColor(activity.value(), R.color.gray01);
                                                                // Any state not listed above falls back to blue01.
                                                                default:
                                                                    return ContextCompat.getColor(activity.value(), R.color.blue01);
                                                            }
                                                        }
                                                ),
                                                (final Integer id) -> id.equals(selectedItem.value()),
                                                new IterableOf<ListItemControl<Cursor>>(new ListItemControl[0]),
                                                new IterableOf<ListItemControl<Cursor>>(new ListItemControl[]{
                                                        new DangerousListItemAction<>(
                                                                activity,
                                                                R.drawable.ic_navigate_cross,
                                                                R.string.business_case_disconnect_action,
                                                                (final Cursor cursor) -> new ControlState.Enabled(),
                                                                (final Cursor cursor) -> {
                                                                    // The id column holds the link row's id, so the
                                                                    // disconnect acts on the link and leaves the
                                                                    // activity record itself untouched.
                                                                    final UUID activitybcid = UUID.fromString(cursor.getString(cursor.getColumnIndex("id")));
                                                                    // realization_date is stored as a long and converted
                                                                    // through SfaDate, unlike begin and end, which are
                                                                    // text.
                                                                    final Date date = new SfaDate(cursor.getLong(cursor.getColumnIndex("realization_date"))).toDate();

                                                                    // The title is the activity label plus the formatted
                                                                    // realization date; the yes handler performs the
                                                                    // disconnect and the no handler does nothing.
                                                                    final Confirmation.Args args = new Confirmation.Args(
                                                                            activity.value().getString(R.string.activity) + " " +
                                                                                    new DateString<>(activity::value, (final Date a) -> a).apply(date),
                                                                            activity.value().getString(R.string.business_case_disconnect_question),
                                                                            activity.value().getString(R.string.yes),
                                                                            activity.value().getString(R.string.no),
                                                                            view -> {
                                                                                // Disconnecting only marks the link Inactive and
                                                                                // saves it; the content query keeps only state 'A',
                                                                                // so the row is gone after the next load.
                                                                                final ActivityBusinessCase entity = SfaApp.getInstance().getDao(ActivityBusinessCase.class).load(activitybcid);
                                                                                entity.setState(EntityState.Inactive);
                                                                                entity.save();

                                                                                // Resetting to -1 clears the selection, and the
                                                                                // observer on the selection then announces to the
                                                                                // list's watchdog target.
                                                                                selectedItem.put(-1);
                                                                            },
                                                                            view -> {
                                                                            });
                                                                    // Shown through the activity's support fragment
                                                                    // manager, so the dialog belongs to the activity
                                                                    // even when this list sits inside a fragment.
                                                                    final Confirmation confirmation = new Confirmation();
                                                                    confirmation.setArguments(args.asBundle());
                                                                    confirmation.show(activity.value().getSupportFragmentManager(), "ConfirmationDialog");
                                                                }
                                                        )
                                                }),
                                                // activities performed by other users are highlighted
                                                (final Cursor cursor) ->
                                                        cursor.isNull(cursor.getColumnIndex("performed_by_id"))
                                                                || UUID.fromString(cursor.getString(cursor.getColumnIndex("performed_by_id"))).equals(User.getCurrentId())
                                                                ? new ColorDrawable(Color.parseColor("#ffffff"))
                                                                : new ColorDrawable(Color.parseColor("#fff9bC")))),
                                (final Watchdog.Target target) -> selectedItem.observe(value -> target.announce(), false)),
                        new ControlState
                                .EnabledHidden2(() -> new IsBusinessCaseEditable().apply(businessCaseId.value())),
                        new ActivityStart<Void>(
                                new FragmentOrActivity(activity::value),
                                new BusinessCaseSelectActivitiesActivity.ActivityIntent(activity::value, businessCaseId))));
    }
}
