/*
 * Builds the screen for choosing activities to link to a business case and then saving those
 * links. Candidate rows come from BusinessCaseSelectActivitiesContent, held in the bag. The chosen
 * ids live in a Selected object held in the suitcase. Tapping a row toggles its id and announces
 * the change, and a watchdog subscription forwards each announcement to the list. The Apply action
 * writes one ActivityBusinessCase per chosen id and then closes the activity. The layout nests an
 * app bar, a button bar, a progress control around the list, and a single action button.
 */
package cz.solmetro.sfa.ui.businesscase;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.android.text.ResourceText;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.iterable.IterableOf;
import cz.solmetro.amber.ui.InformationDialog;
import cz.solmetro.amber.ui.base.Bag;
import cz.solmetro.amber.ui.base.BagItem;
import cz.solmetro.amber.ui.base.ControlActivityBase;
import cz.solmetro.amber.ui.base.Suitcase;
import cz.solmetro.amber.ui.base.SuitcaseItem;
import cz.solmetro.amber.ui.base.controls.common.ActionControl;
import cz.solmetro.amber.ui.base.controls.common.AppBarControl;
import cz.solmetro.amber.ui.base.controls.common.ButtonBarControl;
import cz.solmetro.amber.ui.base.controls.common.ProgressControl;
import cz.solmetro.amber.ui.base.controls.common.WatchdogControl;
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
import cz.solmetro.amber.ui.base.feature.FeatureWrap;
import cz.solmetro.amber.ui.base.feature.LayoutFeature;
import cz.solmetro.amber.utils.DatabaseUtils;
import cz.solmetro.amber.utils.EnumUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivityBusinessCase;
import cz.solmetro.sfa.entities.ActivityState;
import cz.solmetro.sfa.entities.PersonText;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class BusinessCaseSelectActivitiesFeature extends FeatureWrap {

    /**
     * Ordered list of chosen activity ids. It is Serializable so the suitcase can hold it, and it
     * never holds duplicates because add toggles rather than appends.
     */
    private static final class Selected implements Serializable {

        private final List<UUID> ids;

        public Selected() {
            ids = new ArrayList<>();
        }

        public List<UUID> selectedIds() {
            return this.ids;
        }

        /**
         * Toggles membership: add(a) on an empty list gives [a], and calling add(a) again gives an
         * empty list. An id that is removed and then re-added moves to the end. Because the
         * argument is a UUID, remove(Object) is the overload used, not remove(int).
         */
        public void add(UUID id){
            if (this.ids.contains(id))
                this.ids.remove(id);
            else
                this.ids.add(id);
        }

    }

    /**
     * Maps each list row to its background drawable, evaluated from the cursor as it is positioned
     * on that row.
     */
    private static final class ItemBackground implements Function<Cursor, Drawable> {

        private final Value<Selected> selected;

        private ItemBackground(Value<Selected> selected) {
            this.selected = selected;
        }

        /**
         * The checks run in order, so a selected row gets the selection colour even when another
         * user performed it. A row whose performed_by_id is null falls through to the white
         * background, as does a row performed by the current user. Both id columns are parsed with
         * UUID.fromString, which throws if a value is not in UUID form.
         */
        @Override
        public Drawable apply(Cursor cursor) throws Exception {

            // Selected rows are highlighted, activities performed by another user are tinted
            if(this.selected.value().ids.contains(UUID.fromString(cursor.getString(cursor.getColumnIndex("id"))))){
                return new ColorDrawable(Color.parseColor("#C1DDF2"));
            }
            if (!cursor.isNull(cursor.getColumnIndex("performed_by_id")) && !UUID.fromString(cursor.getString(cursor.getColumnIndex("performed_by_id"))).equals(User.getCurrentId())) {
                return new ColorDrawable(Color.parseColor("#fff9bC"));
            }
            return new ColorDrawable(Color.parseColor("#ffffff"));

        }
    }

    /**
     * Creates the bag entry for the content, keyed by the content class name and built for this
     * case id through its supplier. It also creates the suitcase entry for the selection, with
     * Selected::new as its factory, and then delegates to the full constructor.
     */
    public BusinessCaseSelectActivitiesFeature(Value<ControlActivityBase> activity, Value<Suitcase> suitcase, Value<Bag> bag, Value<UUID> businessCaseId) {
        this(
                activity,
                suitcase,
                bag,
                new BagItem<>(
                        bag,
                        BusinessCaseSelectActivitiesContent.class::getName,
                        BusinessCaseSelectActivitiesContent.class,
                        () -> new BusinessCaseSelectActivitiesContent(businessCaseId)
                ),
                businessCaseId,
                new SuitcaseItem<>(
                        suitcase,
                        Selected.class,
                        Selected::new
                )
        );
    }

    public BusinessCaseSelectActivitiesFeature(Value<ControlActivityBase> activity, Value<Suitcase> suitcase, Value<Bag> bag, BagItem<BusinessCaseSelectActivitiesContent> content, Value<UUID> businessCaseId, SuitcaseItem<Selected> selected) {
        // All of the screen's behaviour comes from the LayoutFeature that layout() returns.
        super(
                layout(
                        activity,
                        bag,
                        content,
                        businessCaseId,
                        selected
                )
        );
    }

    /**
     * The app bar, titled connect_activities, holds a button bar. The button bar holds the list
     * section and the one Apply action. The list section is a ProgressControl, given the bag, a
     * constant string identifier and the content item, wrapped around a WatchdogControl that
     * contains the data list.
     */
    private static LayoutFeature layout(Value<ControlActivityBase> activity, Value<Bag> bag, BagItem<BusinessCaseSelectActivitiesContent> content, Value<UUID> businessCaseId, SuitcaseItem<Selected> selected) {
        // Each row's main line shows realization_date as a date, read as a long through SfaDate.
        // It then shows, joined with ", ", the begin–end range and the duration. The duration
        // appears only when both begin and end are non-null; otherwise an empty string stands in.
        // A null begin or end reaches the range formatter as a null Date. The info row shows the
        // scenario name, or the no_scenario text when it is null, followed by the performer's name
        // with any null part replaced by an empty string. The description fills the long-text
        // line. Every row uses the businessperson icon.
        return new LayoutFeature(
                activity::value,
                new AppBarControl(
                        activity,
                        R.string.connect_activities,
                        new ButtonBarControl(
                                activity::value,
                                new ProgressControl(
                                        activity::value,
                                        bag,
                                        () -> "7dda93a8-524f-454b-a1d3-497d2cdcfe17",
                                        content,
                                        new WatchdogControl(
                                                new BusinessCaseSelectActivitiesDataListControl(
                                                        activity::value,
                                                        () -> content.value().data(),
                                                        item -> {
                                                            // Reads the id from the cursor that the list control
                                                            // positioned on the clicked row and toggles it in
                                                            // the selection. Tapping the same row twice
                                                            // therefore leaves it unselected.
                                                            selected.value().add(UUID.fromString(item.cursor().getString(item.cursor().getColumnIndex("id"))));
                                                            // Notifies observers of the Selected item. This
                                                            // includes the watchdog subscription registered
                                                            // further down, which calls target.announce() on
                                                            // each change.
                                                            selected.announce();
                                                        },
                                                        new StandardListItemControl<Cursor>(
                                                                new EntityStateListItemControl<Cursor>(
                                                                        new DetailsListItemControl<>(
                                                                                new MainRowListItemControl<>(
                                                                                        new DateString<>(
                                                                                                activity::value,
                                                                                                (Function<Cursor, Date>) cursor -> new SfaDate(cursor.getLong(cursor.getColumnIndex("realization_date"))).toDate()
                                                                                        ),
                                                                                        new Joined<>(
                                                                                                cursor -> ", ",
                                                                                                new DateTimeRangeString<>(
                                                                                                        activity::value,
                                                                                                        (Function<Cursor, Date>) cursor -> cursor.isNull(cursor.getColumnIndex("realization_begin")) ? null : DatabaseUtils.convertDate(cursor.getString(cursor.getColumnIndex("realization_begin"))),
                                                                                                        (Function<Cursor, Date>) cursor -> cursor.isNull(cursor.getColumnIndex("realization_end")) ? null : DatabaseUtils.convertDate(cursor.getString(cursor.getColumnIndex("realization_end")))
                                                                                                ),
                                                                                                new Alternative<>(
                                                                                                        cursor -> !cursor.isNull(cursor.getColumnIndex("realization_begin")) && !cursor.isNull(cursor.getColumnIndex("realization_end")),
                                                                                                        new DurationString<>(
                                                                                                                activity::value,
                                                                                                                (Function<Cursor, Date>) cursor -> cursor.isNull(cursor.getColumnIndex("realization_begin")) ? null : DatabaseUtils.convertDate(cursor.getString(cursor.getColumnIndex("realization_begin"))),
                                                                                                                (Function<Cursor, Date>) cursor -> cursor.isNull(cursor.getColumnIndex("realization_end")) ? null : DatabaseUtils.convertDate(cursor.getString(cursor.getColumnIndex("realization_end")))
                                                                                                        ),
                                                                                                        cursor -> ""
                                                                                                )
                                                                                        )
                                                                                ),
                                                                                new InfoRowListItemControl<>(
                                                                                        cursor -> !cursor.isNull(cursor.getColumnIndex("scenario_name")) ? cursor.getString(cursor.getColumnIndex("scenario_name")) : SfaApp.getResString(R.string.no_scenario),
                                                                                        new PersonText.ListFunc<>(
                                                                                                cursor -> !cursor.isNull(cursor.getColumnIndex("performed_by_first_name")) ? cursor.getString(cursor.getColumnIndex("performed_by_first_name")) : "",
                                                                                                cursor -> !cursor.isNull(cursor.getColumnIndex("performed_by_last_name")) ? cursor.getString(cursor.getColumnIndex("performed_by_last_name")) : ""
                                                                                        )
                                                                                ),
                                                                                new LongTextListItemControl<>(
                                                                                        cursor -> cursor.getString(cursor.getColumnIndex("description"))
                                                                                )
                                                                        )
                                                                ,
                                                                cursor -> ContextCompat.getDrawable(activity.value(), R.drawable.ic_businessperson),
                                                                cursor -> {
                                                                    // The stored state value is converted to
                                                                    // ActivityState, and that state picks the status
                                                                    // colour.
                                                                    ActivityState activityState = EnumUtils.valueToEnum(ActivityState.class, cursor.getString(cursor.getColumnIndex("state")));
                                                                    switch (activityState){
                                                                        case STARTED:
                                                                            return ContextCompat.getColor(activity.value(), R.color.orange01);
                                                                        // Realized rows split on is_efficient. An explicit 0
                                                                        // gives teal01, while NULL or any other value gives
                                                                        // green02. For example, a realized row with
                                                                        // is_efficient NULL shows green02.
                                                                        case REALIZED:
                                                                            return ContextCompat.getColor(activity.value(),
                                                                                    !cursor.isNull(cursor.getColumnIndex("is_efficient")) && cursor.getInt(cursor.getColumnIndex("is_efficient")) == 0 ? R.color.teal01 : R.color.green02
                                                                            );
                                                                        case CANCELLED:
                                                                            return ContextCompat.getColor(activity.value(), R.color.gray01);
                                                                        // blue01 is the fallback for every state not listed
                                                                        // above.
                                                                        default:
                                                                            return ContextCompat.getColor(activity.value(), R.color.blue01);
                                                                    }
                                                                }
                                                        ),
                                                        new ItemBackground(() -> selected.value())
                                                )), target -> selected.observe(v -> target.announce(), false)
                                        )
                                ),
                                new IterableOf<>(
                                        new ActionControl(
                                                activity::value,
                                                new ResourceText(
                                                        activity::value,
                                                        R.string.apply
                                                ),
                                                v -> {
                                                    // The ids are read from the live suitcase entry, in
                                                    // the order they were last selected.
                                                    List<UUID> ids = selected.value().selectedIds();
                                                    // When nothing is chosen, an information dialog
                                                    // titled connect_activities reports that no items
                                                    // are selected. The screen stays open so the user
                                                    // can pick rows.
                                                    if(ids.isEmpty()) InformationDialog.newInstance(
                                                            null,
                                                            activity.value().getString(R.string.connect_activities),
                                                            activity.value().getString(R.string.entity_selection_no_items),
                                                            activity.value().getString(R.string.ok)
                                                    ).show(activity.value().getSupportFragmentManager(), "Error");
                                                    else {
                                                        // One link row is saved per chosen id. Each row
                                                        // points to the same business case, is marked Active
                                                        // and has an empty description. The case id supplier
                                                        // re-reads the Intent extra on each pass.
                                                        for (UUID id : ids) {
                                                            ActivityBusinessCase activityBusinessCase = new ActivityBusinessCase();
                                                            activityBusinessCase.setBusinessCaseId(businessCaseId.value());
                                                            activityBusinessCase.setActivityId(id);
                                                            activityBusinessCase.setState(EntityState.Active);
                                                            activityBusinessCase.setDescription("");
                                                            activityBusinessCase.save();
                                                        }

                                                        // finish() is called only after the loop, so the
                                                        // screen closes once every save has returned. If a
                                                        // save throws, the loop stops and finish() is not
                                                        // reached.
                                                        activity.value().finish();
                                                    }
                                                }
                                        )
                                )
                        )
                )
        );
    }

}
