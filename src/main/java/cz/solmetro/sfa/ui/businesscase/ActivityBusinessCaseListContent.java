/*
 * Loads and shows the active business cases of the customer that one activity belongs to, and
 * whether each is linked to that activity. load runs one SQL query into a cursor, and the nested
 * Control reads that cursor through a supplier; clear closes it. Control puts the list inside
 * AddNewEntityControl. Tapping a row opens BusinessCaseEditActivity for that case. Each row
 * carries connect and do-not-connect actions that create, reactivate or deactivate the
 * ActivityBusinessCase link. The add button creates a business case with its optimization, phase
 * log and link records, then opens it for editing.
 */
package cz.solmetro.sfa.ui.businesscase;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.j256.ormlite.stmt.StatementBuilder;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.android.text.ResourceText;
import cz.solmetro.amber.collection.ListOf;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dashboard.ui.CursorColor;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.iterable.IterableOf;
import cz.solmetro.amber.iterable.Mapped;
import cz.solmetro.amber.ui.InformationDialog;
import cz.solmetro.amber.ui.base.ListItemControl;
import cz.solmetro.amber.ui.base.controls.common.ControlContent;
import cz.solmetro.amber.ui.base.controls.common.ControlWrap;
import cz.solmetro.amber.ui.base.controls.common.DataListControl;
import cz.solmetro.amber.ui.base.controls.list.DetailsListItemControl;
import cz.solmetro.amber.ui.base.controls.list.EntityStateListItemControl;
import cz.solmetro.amber.ui.base.controls.list.InfoRowListItemControl;
import cz.solmetro.amber.ui.base.controls.list.MainTextListItemControl;
import cz.solmetro.amber.ui.base.controls.list.ResponsiveListItemControl;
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
import cz.solmetro.sfa.entities.ActivityBusinessCase;
import cz.solmetro.sfa.entities.ActivitySfa;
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

final class ActivityBusinessCaseListContent implements ControlContent {
	
	private final UUID activityId;
	private Cursor cursor;
	
	public ActivityBusinessCaseListContent(final UUID activityId) {
		this.activityId = activityId;
		// An empty MatrixCursor gives the list and clear a non-null cursor to work with before
		// load has run.
		this.cursor = new MatrixCursor(new String[] {});
	}

	@Override
	public void load() throws Exception {
		// The LEFT JOIN keeps cases that are not yet linked to this activity; for them
		// activity_business_case_id and activity_business_case_state are null. The inner joins
		// drop cases with no matching phase or org unit. Only active cases ("A") of the activity's
		// customer in org units flagged for the current user are listed, newest created first,
		// with ties ordered by expected closing date and then id.
		final String sql = "SELECT\n" +
				"	BC.id AS id,\n" +
				"	BC.name AS name,\n" +
				"	BC.expected_closing_date AS expected_closing_date,\n" +
				"	BC.closed_datetime AS closed_datetime,\n" +
				"	BC.nominal_revenue AS nominal_revenue,\n" +
				"	BCP.color AS phase_color,\n" +
				"	BCP.phase_type AS phase_type,\n" +
				"	BCP.name AS phase_name,\n" +
				"	OU.name AS org_unit_name,\n" +
				"	ABC.id AS activity_business_case_id,\n" +
				"	ABC.state AS activity_business_case_state\n" +
				"FROM\n" +
				"	tblBusinessCase BC\n" +
				"	JOIN tblBusinessCasePhase BCP ON BCP.id = BC.current_phase_id\n" +
				"	JOIN tblOrgUnit OU ON OU.id = BC.org_unit_id\n" +
				"	LEFT JOIN tblActivityBusinessCase ABC ON ABC.business_case_id = BC.id AND ABC.activity_id = '" + this.activityId + "'\n" +
				"WHERE\n" +
				"	BC.customer_id IN (SELECT customer_id FROM tblActivitySfa WHERE id = '" + this.activityId + "')\n" +
				"	AND BC.state = 'A'\n" +
				"	AND OU.is_for_current_user = 1\n" +
				"ORDER BY\n" +
				"	BC.created_datetime DESC,\n" +
				"	BC.expected_closing_date,\n" +
				"	BC.id";

		// This replaces the cursor field. The list reads it through a supplier, so it sees the new
		// cursor on its next access.
		this.cursor = DbAdapter.getInstance().getDb().getCursor(sql, StatementBuilder.StatementType.SELECT);
	}

	@Override
	public void clear() throws Exception {
		// Closes whichever cursor load last set, or the initial empty one if load never ran.
		this.cursor.close();
	}

	/**
	 * A ready-made control tree for this content. The activity and content are passed as Values
	 * and read lazily, so the content may be swapped out by the time the callbacks run.
	 */
	public static final class Control extends ControlWrap {
		public Control(final Value<FragmentActivity> activity, final Value<ActivityBusinessCaseListContent> content) {
			// The cursor supplier reads content.value().cursor on each call rather than capturing
			// it. Each row is built from nested item controls. The outer one draws an ic_handshake
			// state marker coloured from phase_color, falling back to gray01. Inside it, the
			// action bar holds a details block. The details block shows the name; then the
			// expected closing date for IN_PROGRESS phases or the closed datetime for any other
			// phase, each shown only when its column is not null, next to the org unit name; then
			// the phase name and the nominal revenue as money.
			super(new AddNewEntityControl(activity, new DataListControl(activity::value
					, () -> content.value().cursor
					, () -> -1
					, in -> {
						// The id column holds the business case id, which is parsed as a UUID for
						// the edit screen.
						final Cursor cursor = in.cursor();
						activity.value().startActivity(
								new BusinessCaseEditActivity.ActivityIntent(
										activity.value(),
										UUID.fromString(cursor.getString(cursor.getColumnIndex("id")))
								).asIntent()
						);
					}, new StandardListItemControl(
					new EntityStateListItemControl(
							new BusinessCaseActionBarListItemControl(
									new DetailsListItemControl<>(
											new MainTextListItemControl<Cursor>(cursor -> cursor.getString(cursor.getColumnIndex("name"))),
											new InfoRowListItemControl<Cursor>(
													new Alternative<>(
															cursor -> EnumUtils.valueToEnum(
																	BusinessCasePhaseType.class
																	,cursor.getString(cursor.getColumnIndex("phase_type"))
															) == BusinessCasePhaseType.IN_PROGRESS,
															new NullAlternative("expected_closing_date"
																	, new DateString<Cursor>(activity::value
																	,cursor -> new SfaDate(cursor.getLong(cursor.getColumnIndex("expected_closing_date"))).toDate()
															)),
															new NullAlternative("closed_datetime"
																	, new DateString<Cursor>(activity::value
																	,cursor -> DatabaseUtils.convertDate(cursor.getString(cursor.getColumnIndex("closed_datetime")))
															))
													),
													cursor -> cursor.getString(cursor.getColumnIndex("org_unit_name"))
											),
											new InfoRowListItemControl<Cursor>(
													cursor -> cursor.getString(cursor.getColumnIndex("phase_name")),
													new Money<>(cursor -> new SfaDecimal(cursor.getString(cursor.getColumnIndex("nominal_revenue"))))
											)
									),
									new IterableOf<>(
									new ListItemControl[] {
											new ResponsiveListItemControl<Cursor>(
													new BusinessCaseActionListItemControl<Cursor>(
															new ResourceText(activity::value, R.string.business_case_connect_action),
															cursor -> ContextCompat.getColor(activity.value(),R.color.green02),
															cursor -> !cursor.isNull(cursor.getColumnIndex("activity_business_case_state")) && cursor.getString(cursor.getColumnIndex("activity_business_case_state")).equals("A")
													),
													cursor -> {
														// The connect action's condition above is true only
														// when a link row exists in state "A", and the
														// do-not-connect condition is its exact opposite, so
														// exactly one of the two holds for each row. With no
														// link row, a new active link is created. With an
														// inactive link, that row is loaded and reactivated.
														// An already active link is left as it is.
														if (cursor.isNull(cursor.getColumnIndex("activity_business_case_id"))) {
															// Business case is NOT connected to the activity, create a new instance
															final ActivityBusinessCase activityBusinessCase = new ActivityBusinessCase();
															// The link is keyed by the row's business case id
															// and the activity this content was built for.
															activityBusinessCase.setBusinessCaseId(UUID.fromString(cursor.getString(cursor.getColumnIndex("id"))));
															activityBusinessCase.setActivityId(content.value().activityId);
															activityBusinessCase.setState(EntityState.Active);
															activityBusinessCase.setDescription("");
															activityBusinessCase.save();
														}
														else if (!cursor.getString(cursor.getColumnIndex("activity_business_case_state")).equals("A")) {
															// Business case is connected to the activity but is not Active, enable it
															final ActivityBusinessCase activityBusinessCase = SfaApp.getInstance().getDao(ActivityBusinessCase.class).load(UUID.fromString(cursor.getString(cursor.getColumnIndex("activity_business_case_id"))));
															activityBusinessCase.setState(EntityState.Active);
															activityBusinessCase.save();
														}
													}
											)
											, new ResponsiveListItemControl<Cursor>(
													new BusinessCaseActionListItemControl<Cursor>(
															new ResourceText(activity::value, R.string.business_case_do_not_connect_action),
															cursor -> ContextCompat.getColor(activity.value(),R.color.red01),
															cursor -> cursor.isNull(cursor.getColumnIndex("activity_business_case_state")) || !cursor.getString(cursor.getColumnIndex("activity_business_case_state")).equals("A")
													),
													cursor -> {
														// Only an existing active link is switched off. The
														// row is kept as Inactive rather than removed, so a
														// later connect takes the reactivate branch above. A
														// missing or already inactive link leaves the tap
														// without effect.
														if (!cursor.isNull(cursor.getColumnIndex("activity_business_case_id")) && cursor.getString(cursor.getColumnIndex("activity_business_case_state")).equals("A")) {
															// Business case is connected, disable it
															final ActivityBusinessCase activityBusinessCase = SfaApp.getInstance().getDao(ActivityBusinessCase.class).load(UUID.fromString(cursor.getString(cursor.getColumnIndex("activity_business_case_id"))));
															activityBusinessCase.setState(EntityState.Inactive);
															activityBusinessCase.save();
														}
													}
											)
									}
									)
							), activity::value, R.drawable.ic_handshake
							, new CursorColor(activity::value, "phase_color", R.color.gray01)
					), cursor -> new ColorDrawable(
					ContextCompat.getColor(activity.value(),R.color.white01)
			))
			), it -> {
				// One Date serves as both the created and the updated time, so a new case starts
				// with the two equal.
				final Date createdUpdated = new Date();

				final BusinessCaseTypeFilter businessCaseTypeFilter = new BusinessCaseTypeFilter();
				businessCaseTypeFilter.state = EntityState.Active;
				// Only active business case types are candidates. The first one returned becomes
				// the new case's type.
				final List<BusinessCaseType> businessCaseTypes = SfaApp.getInstance().getDao(BusinessCaseType.class).getByFilter(businessCaseTypeFilter);

				final BusinessCasePhaseFilter businessCasePhaseFilter = new BusinessCasePhaseFilter();
				businessCasePhaseFilter.state = EntityState.Active;
				businessCasePhaseFilter.phaseType = BusinessCasePhaseType.IN_PROGRESS;
				// Phases are limited to active IN_PROGRESS ones whose org unit id is among the ids
				// mapped from AreasForCurrentUser.
				businessCasePhaseFilter.orgUnitIds = new ListOf<>(new Mapped<>(SfaEntity::getId, new AreasForCurrentUser()));
				final List<BusinessCasePhase> businessCasePhases = SfaApp.getInstance().getDao(BusinessCasePhase.class).getByFilter(businessCasePhaseFilter);

				// The activity is loaded only to copy its customer onto the new case.
				final ActivitySfa activitySfa = SfaApp.getInstance().getDao(ActivitySfa.class).load(content.value().activityId);

				// Both lists need at least one entry because element 0 of each is used. Otherwise
				// nothing is saved. For example, 2 types and 0 phases logs "2 types found. 0
				// phases found." and shows the error dialog.
				if (businessCaseTypes.size() > 0 && businessCasePhases.size() > 0)
				{
					final BusinessCase newBusinessCase = new BusinessCase();
					newBusinessCase.setCode("");
					newBusinessCase.setName("");
					newBusinessCase.setDescription("");
					newBusinessCase.setState(EntityState.Active);
					// The phase and its probability come from the first phase in the order the DAO
					// returned them.
					newBusinessCase.setCurrentPhaseId(businessCasePhases.get(0).getId());
					newBusinessCase.setProbability(businessCasePhases.get(0).getProbability());
					// Revenue starts at zero nominal and weighted, over a period that begins and
					// ends today.
					newBusinessCase.setRevenueFromDate(SfaDate.getToday());
					newBusinessCase.setRevenueToDate(SfaDate.getToday());
					newBusinessCase.setNominalRevenue(SfaDecimal.ZERO);
					newBusinessCase.setWeightedRevenue(SfaDecimal.ZERO);
					newBusinessCase.setCustomerId(activitySfa.getCustomerId());
					// The org unit is whatever DefaultOrgUnitForBusinessCase yields for the
					// customer just set, so setCustomerId must come first.
					newBusinessCase.setOrgUnitId(
							new UncheckedValue<>(
									new DefaultOrgUnitForBusinessCase(newBusinessCase.getCustomerId())
							).value()
					);
					newBusinessCase.setCreatedById(User.getCurrentId());
					newBusinessCase.setCreatedDatetime(createdUpdated);
					newBusinessCase.setUpdatedDatetime(createdUpdated);
					newBusinessCase.setTypeId(businessCaseTypes.get(0).getId());
					// The optimization, phase log and link records below all take this case's id.
					newBusinessCase.save();

					final BusinessCaseOptimization newBusinessCaseOptimization = new BusinessCaseOptimization();
					newBusinessCaseOptimization.setBusinessCaseId(newBusinessCase.getId());
					newBusinessCaseOptimization.save();

					// A phase change log entry records the starting phase and probability, valid
					// from today.
					final BusinessCasePhaseChangeLog newPhaseChangeLog = new BusinessCasePhaseChangeLog();
					newPhaseChangeLog.setCode("");
					newPhaseChangeLog.setBusinessCaseId(newBusinessCase.getId());
					newPhaseChangeLog.setPhaseId(newBusinessCase.getCurrentPhaseId());
					newPhaseChangeLog.setProbability(newBusinessCase.getProbability());
					newPhaseChangeLog.setValidFrom(SfaDate.getToday());
					newPhaseChangeLog.setValidTo(new SfaDate(9999, 11, 31));
					newPhaseChangeLog.setState(EntityState.Active);
					newPhaseChangeLog.save();

					// Linking the new case to the activity as Active makes it show as connected in
					// this list.
					final ActivityBusinessCase newActivityBc = new ActivityBusinessCase();
					newActivityBc.setActivityId(content.value().activityId);
					newActivityBc.setBusinessCaseId(newBusinessCase.getId());
					newActivityBc.setState(EntityState.Active);
					newActivityBc.setDescription("");
					newActivityBc.save();

					// After all records are saved, the edit screen opens for the new case.
					activity.value().startActivity(
							new BusinessCaseEditActivity.ActivityIntent(
									activity.value(),
									newBusinessCase.getId()
							).asIntent()
					);
				} else {
					// The warning includes both counts, so the log shows which list was empty.
					LogMessage.logWarning("Unable to create a new business " +
							"case, data not configured correctly. " + businessCaseTypes.size()
							+ " types found. " + businessCasePhases.size() + " phases found.");
					// The dialog is shown through the activity's support fragment manager with the
					// tag "Error".
					InformationDialog.newInstance(
							null
							, activity.value().getString(R.string.business_case)
							, activity.value().getString(R.string.new_business_case_error)
							, activity.value().getString(R.string.ok)
					).show(activity.value().getSupportFragmentManager(), "Error");
				}
			}));
		}
	}
}
