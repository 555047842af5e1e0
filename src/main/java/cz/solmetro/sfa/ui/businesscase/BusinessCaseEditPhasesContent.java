/*
 * Loads the phase change history of one business case with a raw SQL query and shows it as a
 * read-only list. load fills a Cursor with the phase name, color, start date and probability of
 * each active log. The nested Control reads that cursor through the content each time it needs
 * data. clear closes the cursor, so load must run again before the list is shown.
 */
package cz.solmetro.sfa.ui.businesscase;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;

import androidx.core.content.ContextCompat;

import com.j256.ormlite.stmt.StatementBuilder;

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
import cz.solmetro.amber.ui.base.controls.text.DateString;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;

import java.util.UUID;

public class BusinessCaseEditPhasesContent implements ControlContent {

	/**
	 * Read at load time, so the id may be supplied after construction.
	 */
	private final Value<UUID> businessCaseId;
	private Cursor data;

	public BusinessCaseEditPhasesContent(Value<UUID> businessCaseId) {
		this.businessCaseId = businessCaseId;
		// An empty cursor with no columns lets the list render, and lets clear close something,
		// before the first load.
		this.data = new MatrixCursor(new String[0]);
	}

	@Override
	public void load() throws Exception {
		StringBuilder sql = new StringBuilder();
		// Only active logs ('A') are returned, newest start first; ties fall to the later valid_to
		// and then to id, so the order is stable.
		sql.append("SELECT")
				.append("\n").append("\t").append("P.name AS name,")
				.append("\n").append("\t").append("P.color AS color,")
				.append("\n").append("\t").append("L.valid_from AS valid_from,")
				.append("\n").append("\t").append("L.probability AS probability")
				.append("\n").append("FROM")
				.append("\n").append("\t").append("tblBusinessCasePhaseChangeLog L")
				.append("\n").append("\t").append("JOIN tblBusinessCasePhase P ON P.id = L.phase_id")
				.append("\n").append("WHERE")
				.append("\n").append("\t").append("L.business_case_id = '").append(this.businessCaseId.value()).append("'")
				.append("\n").append("\t").append("AND L.state = 'A'")
				.append("\n").append("ORDER BY")
				.append("\n").append("\t").append("L.valid_from DESC,")
				.append("\n").append("\t").append("L.valid_to DESC,")
				.append("\n").append("\t").append("L.id");
		// The cursor is held until clear closes it.
		this.data = DbAdapter.getInstance().getDb().getCursor(sql.toString(), StatementBuilder.StatementType.SELECT);
	}

	@Override
	public void clear() throws Exception {
		this.data.close();
	}

	public static final class Control extends ControlWrap {

		public Control(Value<Context> context, Value<BusinessCaseEditPhasesContent> content) {
			// Row clicks do nothing and -1 marks no checked row, so the list is view-only. Each
			// row shows the phase name and its valid_from, which is read as a long and turned into
			// a Date via SfaDate. It also shows the probability, read as text, formatted as a
			// decimal and followed by " %". The icon takes its color from the row's color column
			// through CursorColor, which is also given gray01.
			super(new DataListControl(
					context
					, () -> content.value().data
					, () -> -1 // checkedRecordProvider
					, (cursor) -> {// onClick
					}
					, new StandardListItemControl(
							new EntityStateListItemControl(
									new DetailsListItemControl(
											new MainRowListItemControl<Cursor>(
													(cursor) -> cursor.getString(cursor.getColumnIndex("name"))
													, new DateString<Cursor>(
															context
															, (cursor) ->
																	new SfaDate(cursor.getLong(cursor.getColumnIndex("valid_from"))).toDate()
													)
											)
											, new InfoRowListItemControl<Cursor>(
													(cursor) -> ""
													, (cursor) -> TextUtils.formatDecimal(
															new SfaDecimal(cursor.getString(cursor.getColumnIndex("probability")))
													) + " %"
											)
									)
									, context
									, R.drawable.ic_graph_connection_directed
									, new CursorColor(
											context,
											"color",
											R.color.gray01
									)
							)
							, (cursor) -> new ColorDrawable(
									ContextCompat.getColor(context.value(), R.color.white01))
					)
			)
			);
		}
	}
}
