/*
 * Loads one customer's active business cases and shows them in a list with an action to add a new
 * one. The content object owns a cursor. The cursor starts empty, load replaces it with the query
 * result, and clear closes it. Control reads that cursor through the content value, opens
 * BusinessCaseEditActivity for a tapped row, and wraps the list in an AddNewEntityControl. Its
 * action creates a business case with its optimization record and phase change log, then opens the
 * case for editing. If no active type or no active in-progress phase for the user's areas exists,
 * nothing is saved and an information dialog is shown.
 */
package cz.solmetro.sfa.ui.businesscase;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.j256.ormlite.stmt.StatementBuilder;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.collection.ListOf;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dashboard.ui.CursorColor;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.iterable.Mapped;
import cz.solmetro.amber.ui.InformationDialog;
import cz.solmetro.amber.ui.base.controls.common.ControlContent;
import cz.solmetro.amber.ui.base.controls.common.ControlWrap;
import cz.solmetro.amber.ui.base.controls.list.DetailsListItemControl;
import cz.solmetro.amber.ui.base.controls.list.EntityStateListItemControl;
import cz.solmetro.amber.ui.base.controls.list.InfoRowListItemControl;
import cz.solmetro.amber.ui.base.controls.list.MainTextListItemControl;
import cz.solmetro.amber.ui.base.controls.list.StandardListItemControl;
import cz.solmetro.amber.ui.base.controls.text.Alternative;
import cz.solmetro.amber.ui.base.controls.text.DateString;
import cz.solmetro.amber.ui.base.controls.text.Money;
import cz.solmetro.amber.ui.base.controls.text.cursor.NullAlternative;
import cz.solmetro.amber.utils.DatabaseUtils;
import cz.solmetro.amber.utils.EnumUtils;
import cz.solmetro.amber.value.UncheckedValue;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.AreasForCurrentUser;
import cz.solmetro.sfa.entities.BusinessCase;
import cz.solmetro.sfa.entities.BusinessCaseOptimization;
import cz.solmetro.sfa.entities.BusinessCasePhase;
import cz.solmetro.sfa.entities.BusinessCasePhaseChangeLog;
import cz.solmetro.sfa.entities.BusinessCasePhaseType;
import cz.solmetro.sfa.entities.BusinessCaseType;
import cz.solmetro.sfa.entities.DefaultOrgUnitForBusinessCase;
import cz.solmetro.sfa.filters.BusinessCasePhaseFilter;
import cz.solmetro.sfa.filters.BusinessCaseTypeFilter;

import java.util.Date;
import java.util.List;
import java.util.UUID;

final class CustomerBusinessCaseListContent implements ControlContent {

    /**
     * Customer whose cases are listed; also becomes the customer of any case created from this
     * list.
     */
    private final UUID customerId;

    /**
     * Holds the most recent result of load. Control reaches it through a lambda on every access,
     * so a reload shows the new rows without rebuilding the control.
     */
    private Cursor cursor;

    public CustomerBusinessCaseListContent(UUID customerId) {
        this.customerId = customerId;
        // An empty cursor with no columns gives the list zero rows and gives clear something to
        // close before load has run.
        this.cursor = new MatrixCursor(new String[]{});
    }

    @Override
    public void load() throws Exception {
        // Business cases of this customer with state 'A', joined to their current phase and org
        // unit, limited to org units marked for the current user. The inner joins drop any case
        // whose phase or org unit row is missing. Order is newest created first, then expected
        // closing date, then id, which gives rows with equal keys a fixed order. The customer id
        // is inserted as the text form of the UUID.
        String sql = "" + "SELECT" +
                "\n\t" + "BC.id AS id," +
                "\n\t" + "BC.name AS name," +
                "\n\t" + "BC.expected_closing_date AS expected_closing_date," +
                "\n\t" + "BC.closed_datetime AS closed_datetime," +
                "\n\t" + "BC.nominal_revenue AS nominal_revenue," +
                "\n\t" + "BCP.color AS phase_color," +
                "\n\t" + "BCP.phase_type AS phase_type," +
                "\n\t" + "BCP.name AS phase_name," +
                "\n\t" + "OU.name AS org_unit_name" +
                "\n" + "FROM" +
                "\n\t" + "tblBusinessCase BC" +
                "\n\t" + "JOIN tblBusinessCasePhase BCP ON BCP.id = BC.current_phase_id" +
                "\n\t" + "JOIN tblOrgUnit OU ON OU.id = BC.org_unit_id" +
                "\n" + "WHERE" +
                "\n\t" + "BC.customer_id = '" + this.customerId + "'" +
                "\n\t" + "AND BC.state = 'A'" +
                "\n\t" + "AND OU.is_for_current_user = 1" +
                "\n" + "ORDER BY" +
                "\n\t" + "BC.created_datetime DESC," +
                "\n\t" + "BC.expected_closing_date," +
                "\n\t" + "BC.id";

        // Replaces the field with the new query result.
        this.cursor = DbAdapter.getInstance().getDb().getCursor(sql, StatementBuilder.StatementType.SELECT);
    }

    @Override
    public void clear() throws Exception {
        // Closes whichever cursor load stored last, or the initial empty one if load never ran.
        cursor.close();
    }

    /**
     * Builds the list of the content's cursor plus the add-new action, both bound to the given
     * activity.
     */
    public static final class Control extends ControlWrap {

        public Control(
                Value<FragmentActivity> activity,
                Value<CustomerBusinessCaseListContent> content) {

            // Each row shows the name, then the expected closing date when the phase type is
            // IN_PROGRESS, otherwise the closed date, next to the org unit name. A further row
            // shows the phase name and the nominal revenue as money. The expected closing date is
            // read as a long through SfaDate, while the closed date is read as a string through
            // DatabaseUtils.convertDate. The handshake icon takes its color from phase_color, with
            // gray01 as the fallback, and the row background is white01.
            super(
                    new AddNewEntityControl(
                            activity,
                            new cz.solmetro.amber.ui.base.controls.common.DataListControl(
                                    activity::value,
                                    () -> content.value().cursor,
                                    () -> -1,
                                    (selected) -> {

                                        // The row's id column holds the business case UUID as a
                                        // string and is parsed before opening the editor.
                                        Cursor cursor = selected.cursor();

                                        activity.value().startActivity(
                                                new BusinessCaseEditActivity.ActivityIntent(
                                                        activity.value(),
                                                        UUID.fromString(cursor.getString(cursor.getColumnIndex("id")))
                                                ).asIntent()
                                        );
                                    },
                                    new StandardListItemControl(
                                            new EntityStateListItemControl(
                                                    new DetailsListItemControl(
                                                            new MainTextListItemControl<Cursor>(
                                                                    (cursor) -> cursor.getString(cursor.getColumnIndex("name"))
                                                            ),
                                                            new InfoRowListItemControl<Cursor>(
                                                                    new Alternative<Cursor>(
                                                                            cursor -> EnumUtils.valueToEnum(BusinessCasePhaseType.class,
                                                                                    cursor.getString(cursor.getColumnIndex("phase_type"))) == BusinessCasePhaseType.IN_PROGRESS,
                                                                            new NullAlternative(
                                                                                    "expected_closing_date",
                                                                                    new DateString<Cursor>(
                                                                                            activity::value,
                                                                                            (cursor -> new SfaDate(cursor.getLong(cursor.getColumnIndex("expected_closing_date"))).toDate())
                                                                                    )
                                                                            ),
                                                                            new NullAlternative(
                                                                                    "closed_datetime",
                                                                                    new DateString<Cursor>(
                                                                                            activity::value,
                                                                                            (cursor -> DatabaseUtils.convertDate(cursor.getString(cursor.getColumnIndex("closed_datetime"))))
                                                                                    )
                                                                            )
                                                                    ),
                                                                    cursor -> cursor.getString(cursor.getColumnIndex("org_unit_name"))
                                                            ),
                                                            new InfoRowListItemControl<Cursor>(
                                                                    cursor -> cursor.getString(cursor.getColumnIndex("phase_name")),
                                                                    new Money<Cursor>(
                                                                            cursor -> new SfaDecimal(cursor.getString(cursor.getColumnIndex("nominal_revenue")))
                                                                    )
                                                            )
                                                    ),
                                                    activity::value,
                                                    R.drawable.ic_handshake,
                                                    new CursorColor(
                                                            activity::value,
                                                            "phase_color",
                                                            R.color.gray01
                                                    )
                                            ),
                                            cursor -> new ColorDrawable(ContextCompat.getColor(activity.value(), R.color.white01))
                                    )
                            ),
                    (ignored) -> {
                        // One timestamp is used for both the created and the updated time, so the
                        // two are equal on a new case.
                        Date startDate = new Date();

                        BusinessCaseTypeFilter businessCaseTypeFilter = new BusinessCaseTypeFilter();
                        // Only active business case types qualify.
                        businessCaseTypeFilter.state = EntityState.Active;

                        List<BusinessCaseType> businessCaseTypes = SfaApp.getInstance().getDao(BusinessCaseType.class).getByFilter(businessCaseTypeFilter);


                        BusinessCasePhaseFilter businessCasePhaseFilter = new BusinessCasePhaseFilter();
                        businessCasePhaseFilter.state = EntityState.Active;
                        businessCasePhaseFilter.phaseType = BusinessCasePhaseType.IN_PROGRESS;
                        // Phases must be active, in progress, and belong to one of the current
                        // user's areas, which are passed as a list of their ids.
                        businessCasePhaseFilter.orgUnitIds = new ListOf<UUID>(new Mapped<>(SfaEntity::getId, new AreasForCurrentUser()));

                        List<BusinessCasePhase> BusinessCasePhases = SfaApp.getInstance().getDao(BusinessCasePhase.class).getByFilter(businessCasePhaseFilter);

                        // Both lists must be non-empty because the first element of each is used
                        // below; for example, 1 type and 0 phases goes to the else branch.
                        if (businessCaseTypes.size() > 0 && BusinessCasePhases.size() > 0) {
                            BusinessCase businessCase = new BusinessCase();
                            // Code, name and description start empty and are left for the editor
                            // opened below.
                            businessCase.setCode("");
                            businessCase.setName("");
                            businessCase.setDescription("");
                            businessCase.setState(EntityState.Active);
                            // The first returned phase, in the order the DAO gives, becomes the
                            // starting phase, and its probability is copied with it.
                            businessCase.setCurrentPhaseId(BusinessCasePhases.get(0).getId());
                            businessCase.setProbability(BusinessCasePhases.get(0).getProbability());
                            // The revenue period starts and ends today, and both revenues start at
                            // zero.
                            businessCase.setRevenueFromDate(SfaDate.getToday());
                            businessCase.setRevenueToDate(SfaDate.getToday());
                            businessCase.setNominalRevenue(SfaDecimal.ZERO);
                            businessCase.setWeightedRevenue(SfaDecimal.ZERO);
                            businessCase.setCustomerId(content.value().customerId);
                            // Must come after setCustomerId, because the default org unit is
                            // computed from the customer id just set.
                            businessCase.setOrgUnitId(new UncheckedValue<>(new DefaultOrgUnitForBusinessCase(businessCase.getCustomerId())).value());
                            businessCase.setCreatedById(User.getCurrentId());
                            businessCase.setCreatedDatetime(startDate);
                            businessCase.setUpdatedDatetime(startDate);
                            businessCase.setTypeId(businessCaseTypes.get(0).getId());

                            // Saved before the dependent records, which read businessCase.getId()
                            // after this call.
                            businessCase.save();

                            BusinessCaseOptimization businessCaseOptimization = new BusinessCaseOptimization();
                            // One optimization record is created per new case, linked only by the
                            // case id.
                            businessCaseOptimization.setBusinessCaseId(businessCase.getId());

                            businessCaseOptimization.save();

                            // The log records the starting phase and probability, valid from today
                            // with a far-future end date.
                            BusinessCasePhaseChangeLog log = new BusinessCasePhaseChangeLog();
                            log.setCode("");
                            log.setBusinessCaseId(businessCase.getId());
                            log.setPhaseId(businessCase.getCurrentPhaseId());
                            log.setProbability(businessCase.getProbability());
                            log.setValidFrom(SfaDate.getToday());
                            log.setValidTo(new SfaDate(9999, 11, 31));
                            log.setState(EntityState.Active);
                            log.save();
                            // Opens the editor on the new case so the empty fields can be filled
                            // in.
                            activity.value().startActivity(
                                    new BusinessCaseEditActivity.ActivityIntent(
                                            activity.value(),
                                            businessCase.getId()
                                    ).asIntent()
                            );
                        } else {
                            // The counts show which list was empty, for example "1 types found. 0
                            // phases found." when the user's areas have no active in-progress
                            // phase.
                            LogMessage.logWarning("Unable to create a new business case, data not configured correctly. " + businessCaseTypes.size() + " types found. " + BusinessCasePhases.size() + " phases found.");
                            // The dialog tag "Error" is used when adding it to the activity's
                            // fragment manager.
                            InformationDialog.newInstance(
                                    null,
                                    activity.value().getString(R.string.business_case),
                                    activity.value().getString(R.string.new_business_case_error),
                                    activity.value().getString(R.string.ok)
                            )
                                    .show(activity.value().getSupportFragmentManager(), "Error");
                        }
                    }
            )
            );
        }
    }
}
