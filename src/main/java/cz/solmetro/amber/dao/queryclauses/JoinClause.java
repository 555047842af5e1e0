/*
 * Join condition between two columns using an INNER or LEFT operator; constructors without an
 * operator use INNER. The first column can be passed as a ready ColumnClause or built from table
 * and column names, while the second is always built from names. receive routes to
 * add(JoinClause).
 */
package cz.solmetro.amber.dao.queryclauses;

import java.sql.SQLException;

public class JoinClause implements IClause {

    private final JoinOperator _operator;
    private final ColumnClause _column1;
    private final ColumnClause _column2;

    public JoinClause(String tableName1, String columnName1, String tableName2, String columnName2) {
        this(JoinOperator.INNER, tableName1, columnName1, tableName2, columnName2);
    }

    public JoinClause(JoinOperator operator, String tableName1, String columnName1, String tableName2, String columnName2) {
        _operator = operator;
        _column1 = new ColumnClause(tableName1, columnName1);
        _column2 = new ColumnClause(tableName2, columnName2);
    }

    public JoinClause(ColumnClause column1, String tableName2, String columnName2) {
        this(JoinOperator.INNER, column1, tableName2, columnName2);
    }

    public JoinClause(JoinOperator operator, ColumnClause column1, String tableName2, String columnName2) {
        _operator = operator;
        _column1 = column1;
        _column2 = new ColumnClause(tableName2, columnName2);
    }

    public JoinOperator getOperator() {
        return _operator;
    }

    public ColumnClause getColumn1() {
        return _column1;
    }

    public ColumnClause getColumn2() {
        return _column2;
    }

    @Override
    public boolean isDefined() {
        // The null checks come first because the ColumnClause-accepting constructors store column1
        // as given, which may be null; the join is defined only if both columns are.
        return _column1 != null && _column2 != null && _column1.isDefined() && _column2.isDefined();
    }

    @Override
    public <RESULT> void receive(ISelectGenerator<RESULT> generator) throws SQLException {
        generator.add(this);
    }

}
