/*
 * Lists the business cases for the section's master view from one SQL query that joins each case
 * to its current phase, org unit and customer. load appends one condition for each filter field
 * that is set, and adds arguments in the same order as the placeholders; the base query binds
 * none. The cursor field is shared between load, which replaces it, clear, which closes it, and
 * the nested Control, which reads it through the content value on each access. Rows show the
 * expected closing date while the phase is in progress and the closing date otherwise.
 */
package cz.solmetro.sfa.ui.businesscase;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dashboard.ui.CursorColor;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.ui.base.controls.common.ControlContent;
import cz.solmetro.amber.ui.base.controls.common.ControlWrap;
import cz.solmetro.amber.ui.base.controls.common.DataListControl;
import cz.solmetro.amber.ui.base.controls.list.DetailsListItemControl;
import cz.solmetro.amber.ui.base.controls.list.EntityStateListItemControl;
import cz.solmetro.amber.ui.base.controls.list.InfoRowListItemControl;
import cz.solmetro.amber.ui.base.controls.list.MainRowListItemControl;
import cz.solmetro.amber.ui.base.controls.list.StandardListItemControl;
import cz.solmetro.amber.ui.base.controls.text.Alternative;
import cz.solmetro.amber.ui.base.controls.text.DateString;
import cz.solmetro.amber.ui.base.controls.text.Money;
import cz.solmetro.amber.ui.base.controls.text.cursor.NullAlternative;
import cz.solmetro.amber.utils.DatabaseUtils;
import cz.solmetro.amber.utils.EnumUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.BusinessCasePhaseType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * The master list of the business case section: the active business cases of the current user's
 * org units, newest first, narrowed by the section's filter (open cases only, owner org unit,
 * customer segment with its sub-segments, current phases, closing date range).
 */
final class BusinessCaseSectionContent implements ControlContent {

	private final BusinessCaseCustomFilter filter;
	/**
	 * Replaced by load and read by the Control on demand.
	 */
	private Cursor cursor;

	public BusinessCaseSectionContent(final BusinessCaseCustomFilter filter) {
		this.filter = filter;
		// An empty cursor lets the list bind and clear before load runs.
		this.cursor = new MatrixCursor(new String[] {});
	}

	@Override
	public void load() throws Exception {
		// The inner JOINs drop any case whose phase, org unit or customer row is missing, and only
		// org units flagged is_for_current_user are listed.
		final StringBuilder sql = new StringBuilder("SELECT\n" +
				"\tBC.id AS id,\n" +
				"\tBC.name AS name,\n" +
				"\tC.name AS customer_name,\n" +
				"\tBC.expected_closing_date AS expected_closing_date,\n" +
				"\tBC.closed_datetime AS closed_datetime,\n" +
				"\tBC.nominal_revenue AS nominal_revenue,\n" +
				"\tBCP.color AS phase_color,\n" +
				"\tBCP.phase_type AS phase_type,\n" +
				"\tBCP.name AS phase_name,\n" +
				"\tOU.name AS org_unit_name\n" +
				"FROM\n" +
				"\ttblBusinessCase BC\n" +
				"\tJOIN tblBusinessCasePhase BCP ON BCP.id = BC.current_phase_id\n" +
				"\tJOIN tblOrgUnit OU ON OU.id = BC.org_unit_id\n" +
				"\tJOIN tblCustomer C ON C.id = BC.customer_id\n" +
				"WHERE\n" +
				"\tBC.state = 'A'\n" +
				"\tAND OU.is_for_current_user = 1\n");
		// Starts empty because the base query has no placeholders.
		final List<String> args = new ArrayList<>();

		final Integer openOnly = this.filter.openOnly().value();
		// Only 1 narrows the list to phases of type IN_PROGRESS; null or any other value keeps
		// every phase type.
		if (openOnly != null && openOnly == 1) {
			sql.append("\tAND BCP.phase_type = ?\n");
			// The enum's value is bound as text and compared with phase_type.
			args.add(String.valueOf(BusinessCasePhaseType.IN_PROGRESS.getValue()));
		}

		final UUID ownerId = this.filter.ownerId().value();
		if (ownerId != null) {
			sql.append("\tAND BC.org_unit_id = ?\n");
			args.add(ownerId.toString());
		}

		final UUID segmentId = this.filter.segmentId().value();
		// If the segment id is not in the table, the path subquery is NULL and no case matches.
		if (segmentId != null) {
			// The chosen segment and every segment below it in the hierarchy.
			sql.append("\tAND C.segment_id IN (SELECT CS.id FROM tblCustomerSegment CS WHERE CS.hierarchy_path LIKE (SELECT P.hierarchy_path FROM tblCustomerSegment P WHERE P.id = ?) || '%')\n");
			args.add(segmentId.toString());
		}

		final Iterable<UUID> phaseIds = this.filter.phaseId().value();
		// One placeholder per phase, and a case in any of the chosen phases is kept. A null or
		// empty set adds no condition.
		if (phaseIds != null) {
			final List<String> marks = new ArrayList<>();
			for (final UUID phaseId : phaseIds) {
				marks.add("?");
				args.add(phaseId.toString());
			}
			if (!marks.isEmpty())
				sql.append("\tAND BC.current_phase_id IN (").append(TextUtils.join(", ", marks)).append(")\n");
		}

		// closed_datetime is stored as text starting with yyyy-MM-dd, so whole days compare as text.
		final SfaDate closedFrom = this.filter.closedFrom().value();
		// When either bound is set, cases with a null closed_datetime drop out, because substr of
		// NULL compares as NULL.
		if (closedFrom != null) {
			sql.append("\tAND substr(BC.closed_datetime, 1, 10) >= ?\n");
			args.add(day(closedFrom));
		}

		final SfaDate closedTo = this.filter.closedTo().value();
		if (closedTo != null) {
			sql.append("\tAND substr(BC.closed_datetime, 1, 10) <= ?\n");
			args.add(day(closedTo));
		}

		// Newest created cases come first. Ties fall back to the expected closing date and then
		// the id, so the order stays stable.
		sql.append("ORDER BY\n" +
				"\tBC.created_datetime DESC,\n" +
				"\tBC.expected_closing_date,\n" +
				"\tBC.id");

		// The new cursor replaces the old one without closing it; clear closes the current one.
		this.cursor = DbAdapter.getInstance().getDb().getReadableDatabase().rawQuery(sql.toString(), args.toArray(new String[0]));
	}

	private static String day(final SfaDate date) {
		// Locale.US keeps the digits ASCII so the text compares with the stored dates. The day is
		// taken in the JVM's default time zone.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date.toDate());
	}

	@Override
	public void clear() throws Exception {
		// Closes the cursor stored by the last load, or the empty one when load never ran.
		this.cursor.close();
	}

	/**
	 * The list of business cases; a tapped row goes to the given action with the cursor on it.
	 */
	public static final class Control extends ControlWrap {

		/**
		 * The selected position is always -1 and every row background is white01, so no row is
		 * highlighted. The second row picks the expected closing date, stored as a number, when
		 * the phase type is IN_PROGRESS, and otherwise the closed_datetime text converted by
		 * DatabaseUtils; each is wrapped in a NullAlternative for its column. The handshake icon
		 * is coloured from the phase_color column, with gray01 passed as the default colour.
		 */
		public Control(final Value<FragmentActivity> activity,
					   final Procedure<DataListControl.SelectedItem> selectedAction,
					   final Value<BusinessCaseSectionContent> content) {
			super(new DataListControl(
					activity::value,
					() -> content.value().cursor,
					() -> -1,
					selectedAction,
					new StandardListItemControl<Cursor>(
							new EntityStateListItemControl<Cursor>(
									new DetailsListItemControl<Cursor>(
											new MainRowListItemControl<Cursor>(
													cursor -> cursor.getString(cursor.getColumnIndex("name")),
													cursor -> cursor.getString(cursor.getColumnIndex("customer_name"))
											),
											new InfoRowListItemControl<Cursor>(
													new Alternative<Cursor>(
															cursor -> EnumUtils.valueToEnum(BusinessCasePhaseType.class,
																	cursor.getString(cursor.getColumnIndex("phase_type"))) == BusinessCasePhaseType.IN_PROGRESS,
															new NullAlternative(
																	"expected_closing_date",
																	new DateString<Cursor>(
																			activity::value,
																			cursor -> new SfaDate(cursor.getLong(cursor.getColumnIndex("expected_closing_date"))).toDate()
																	)
															),
															new NullAlternative(
																	"closed_datetime",
																	new DateString<Cursor>(
																			activity::value,
																			cursor -> DatabaseUtils.convertDate(cursor.getString(cursor.getColumnIndex("closed_datetime")))
																	)
															)
													),
													cursor -> cursor.getString(cursor.getColumnIndex("org_unit_name"))
											),
											new InfoRowListItemControl<Cursor>(
													cursor -> cursor.getString(cursor.getColumnIndex("phase_name")),
													new Money<Cursor>(cursor -> new SfaDecimal(cursor.getString(cursor.getColumnIndex("nominal_revenue"))))
											)
									),
									activity::value,
									R.drawable.ic_handshake,
									new CursorColor(activity::value, "phase_color", R.color.gray01)
							),
							cursor -> new ColorDrawable(ContextCompat.getColor(activity.value(), R.color.white01))
					)
			));
		}
	}
}
