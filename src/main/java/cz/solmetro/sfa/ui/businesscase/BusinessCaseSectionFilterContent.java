/*
 * Loads three lookup lists for a business-case filter as database cursors: active organisational
 * units, active customer segments and active business-case phases. The owning control calls load()
 * to run the three queries and clear() to close the results. The accessors return whichever cursor
 * a field holds at that moment. Before load() runs, each accessor returns an empty cursor with no
 * columns.
 */
package cz.solmetro.sfa.ui.businesscase;

import android.database.Cursor;
import android.database.MatrixCursor;

import com.j256.ormlite.stmt.StatementBuilder;

import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.ui.base.controls.common.ControlContent;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;

public class BusinessCaseSectionFilterContent implements ControlContent {

    /**
     * Each field starts as an empty MatrixCursor. The accessors therefore never return null, and
     * clear() has a cursor to close even if load() never ran.
     */
    private Cursor owners = new MatrixCursor(new String[] {});
    private Cursor segments = new MatrixCursor(new String[] {});
    private Cursor phases = new MatrixCursor(new String[] {});

    public Cursor owners() { return this.owners; }
    public Cursor segments() { return this.segments; }
    public Cursor phases() { return this.phases; }

    public BusinessCaseSectionFilterContent() {
    }

    @Override
    public void load() throws Exception {
        // The first SELECT adds a row with a null id and the localised filter_all label, which
        // gives the owners list a choice that filters nothing. UNION also drops duplicate rows,
        // and the ORDER BY sorts the combined result.
        String ownersSql = "" +
                "SELECT\n" +
                "\tnull AS id,\n" +
                "\t'" + SfaApp.getContext().getString(R.string.filter_all) + "' AS name\n" +
                "UNION\n" +
                "SELECT\n" +
                "\tOU.id AS id,\n" +
                "\tOU.name AS name\n" +
                "FROM\n" +
                "\ttblOrgUnit OU\n" +
                "WHERE\n" +
                "\tOU.state = 'A'\n" +
                "ORDER BY\n" +
                "\tOU.name,\n" +
                "\tOU.id";

        owners = DbAdapter.getInstance().getDb().getCursor(ownersSql, StatementBuilder.StatementType.SELECT);

        // Only active segments are returned. There is no ORDER BY, so rows come in whatever order
        // the database yields them. The three hierarchy columns are passed through unchanged for
        // the caller.
        String segmentsSql = "" +
                "SELECT\n" +
                "\tCS.id AS id,\n" +
                "\tCS.name AS name,\n" +
                "\tCS.hierarchy_index AS hierarchy_index,\n" +
                "\tCS.hierarchy_path AS hierarchy_path,\n" +
                "\tCS.hierarchy_name AS hierarchy_name\n" +
                "FROM\n" +
                "\ttblCustomerSegment CS\n" +
                "WHERE\n" +
                "\tCS.state = 'A'";

        segments = DbAdapter.getInstance().getDb().getCursor(segmentsSql, StatementBuilder.StatementType.SELECT);

        // Phases are restricted to state 'A' and sorted by name, with id breaking ties between
        // equal names.
        String phasesSql = "" +
                "SELECT\n" +
                "\tBCP.id AS id,\n" +
                "\tBCP.name AS name\n" +
                "FROM\n" +
                "\ttblBusinessCasePhase BCP\n" +
                "WHERE\n" +
                "\tBCP.state = 'A'\n" +
                "ORDER BY\n" +
                "\tBCP.name,\n" +
                "\tBCP.id";

        phases = DbAdapter.getInstance().getDb().getCursor(phasesSql, StatementBuilder.StatementType.SELECT);
    }

    @Override
    public void clear() throws Exception {
        // Closes the cursors that load() last assigned, or the initial empty ones if load() was
        // never called.
        owners.close();
        segments.close();
        phases.close();
    }

}
