/*
 * Wraps another Text's SQL in a SELECT COUNT(*) over it. The inner text is built again on every
 * asString call, so the count follows whatever the wrapped query produces then.
 */
package cz.solmetro.amber.dao.sql;

import cz.solmetro.amber.Text;

/**
 * SQL that counts the rows of the given query; the count is the only column of the only row.
 */
public final class CountQuery implements Text {

    private final Text query;

    public CountQuery(final Text query) {
        this.query = query;
    }

    @Override
    public String asString() throws Exception {
        // The query is used as a subquery, so its ORDER BY and column names do not matter.
        return "SELECT COUNT(*) FROM (\n" + this.query.asString() + "\n)";
    }
}
