/*
 * Supplies the rows for the list of activities linked to one business case. It starts with an
 * empty, column-less cursor so data can be read before any load. load replaces it with the query
 * result and clear closes whatever cursor is current, so after clear data returns a closed cursor
 * until the next load.
 */
package cz.solmetro.sfa.ui.businesscase;

import android.database.Cursor;
import android.database.MatrixCursor;

import com.j256.ormlite.stmt.StatementBuilder;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.ui.base.controls.common.ControlContent;

import java.util.UUID;

public class BusinessCaseEditActivitiesContent implements ControlContent {
    public BusinessCaseEditActivitiesContent(
            final Value<UUID> businessCaseId) {
        this.businessCaseId = businessCaseId;
        this.data = new MatrixCursor(new String[] {});
    }

    public Cursor data() {
        return this.data;
    }

    @Override
    public void load() throws Exception {
        // One row per link in state 'A'; the id column is the link row's id, not the activity's.
        // Scenario and user are left-joined, so their columns are null when the activity has none.
        // Rows come newest realization date first, then latest start, with the activity id
        // breaking ties.
        String sql = "SELECT\n" +
                "	ABC.id AS id,\n" +
                "	A.realization_date AS realization_date,\n" +
                "	A.realization_begin AS realization_begin,\n" +
                "	A.realization_end AS realization_end,\n" +
                "	A.performed_by_id AS performed_by_id,\n" +
                "	A.state AS state,\n" +
                "	A.is_efficient AS is_efficient,\n" +
                "	A.description AS description,\n" +
                "	S.name AS scenario_name,\n" +
                "	U.first_name AS performed_by_first_name,\n" +
                "	U.last_name AS performed_by_last_name\n" +
                "FROM\n" +
                "	tblActivityBusinessCase ABC\n" +
                "	JOIN tblActivitySfa A ON A.id = ABC.activity_id\n" +
                "	LEFT JOIN tblScenario S ON S.id = A.scenario_definition_id\n" +
                "	LEFT JOIN tblUser U ON U.id = A.performed_by_id\n" +
                "WHERE\n" +
                "	ABC.business_case_id = '" + this.businessCaseId.value() + "'\n" +
                "	AND ABC.state = 'A'\n" +
                "ORDER BY\n" +
                "	A.realization_date DESC,\n" +
                "	A.realization_begin DESC,\n" +
                "	A.id";

        // Only swaps the reference; closing cursors is left to clear.
        this.data = DbAdapter.getInstance().getDb()
                .getCursor(sql, StatementBuilder.StatementType.SELECT);
    }

    @Override
    public void clear() throws Exception {
        this.data.close();
    }

    /**
     * Not final because load replaces it.
     */
    private Cursor data;

    private final Value<UUID> businessCaseId;
}
