/*
 * Holds the cursor of activities that can still be linked to one business case. load() runs a
 * single query built from the current case id and replaces the cursor. data() hands the cursor to
 * the list, and clear() closes it.
 */
package cz.solmetro.sfa.ui.businesscase;

import android.database.Cursor;
import android.database.MatrixCursor;

import com.j256.ormlite.stmt.StatementBuilder;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.ui.base.controls.common.ControlContent;

import java.util.UUID;

public class BusinessCaseSelectActivitiesContent implements ControlContent {

    private final Value<UUID> businessCaseId;
    /**
     * Starts as an empty cursor with no columns, so data() is non-null before load() and clear()
     * has something to close.
     */
    private Cursor data;

    public Cursor data() { return this.data; }

    public BusinessCaseSelectActivitiesContent(Value<UUID> businessCaseId) {
        this.businessCaseId = businessCaseId;
        this.data = new MatrixCursor(new String[] {});
    }

    /**
     * The case id is read twice while the SQL is built and is placed as a quoted literal in the
     * join and in the customer subquery. The LEFT JOIN with ABC.id IS NULL keeps only activities
     * that have no active link row to this case. A link row in another state therefore does not
     * hide an activity. Rows with the latest realization_begin come first.
     */
    @Override
    public void load() throws Exception {
        // Realized or started activities of the case's customer that are not yet linked to the case
        String sql = "" +
                "SELECT\n" +
                "\tA.id AS id,\n" +
                "\tA.realization_date AS realization_date,\n" +
                "\tA.realization_begin AS realization_begin,\n" +
                "\tA.realization_end AS realization_end,\n" +
                "\tA.performed_by_id AS performed_by_id,\n" +
                "\tA.state AS state,\n" +
                "\tA.is_efficient AS is_efficient,\n" +
                "\tA.description AS description,\n" +
                "\tS.name AS scenario_name,\n" +
                "\tU.first_name AS performed_by_first_name,\n" +
                "\tU.last_name AS performed_by_last_name\n" +
                "FROM\n" +
                "\ttblActivitySfa A\n" +
                "\tLEFT JOIN tblScenario S ON S.id = A.scenario_definition_id\n" +
                "\tLEFT JOIN tblUser U ON U.id = A.performed_by_id\n" +
                "\tLEFT JOIN tblActivityBusinessCase ABC ON ABC.business_case_id = '" + this.businessCaseId.value() + "' AND ABC.state = 'A' AND ABC.activity_id = A.id\n" +
                "WHERE\n" +
                "\tA.customer_id = (SELECT customer_id FROM tblBusinessCase WHERE id = '" + this.businessCaseId.value() + "')\n" +
                "\tAND A.state IN ('R', 'S')\n" +
                "\tAND ABC.id IS NULL\n" +
                "ORDER BY\n" +
                "\tA.realization_begin DESC";
        // Replaces the field, so later calls to data() return this new cursor.
        data = DbAdapter.getInstance().getDb().getCursor(sql, StatementBuilder.StatementType.SELECT);
    }

    @Override
    public void clear() throws Exception {
        // Closes only the cursor the field currently holds.
        data.close();
    }

}
