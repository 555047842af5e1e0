/*
 * Builds a WHERE fragment word by word: asString splits the trimmed value and appends one LIKE
 * clause per word, joined by AND. The whole is wrapped in parentheses, so it can be combined with
 * other conditions without precedence surprises.
 */
package cz.solmetro.amber.dao.sql;

import cz.solmetro.amber.Text;

/**
 * SQL condition that the column contains every word of the value, in any order, for example
 * "(name LIKE '%big%' ESCAPE '\' AND name LIKE '%box%' ESCAPE '\')" for "big box". Words are
 * separated by white space; quotes and the LIKE wildcards % and _ in the value are matched
 * literally. A null or blank value gives a condition that is always true. The column is put in
 * as given, so it must come from code, not from the user.
 */
public final class FullTextFilter implements Text {

    private final String column;
    private final String value;

    public FullTextFilter(final String column, final String value) {
        this.column = column;
        this.value = value;
    }

    @Override
    public String asString() throws Exception {
        final StringBuilder sql = new StringBuilder();
        if (this.value != null) {
            // Trimming first stops leading white space from producing an empty first token. A
            // blank value still splits into one empty word, which the check below drops.
            for (final String word : this.value.trim().split("\\s+")) {
                if (word.isEmpty()) {
                    continue;
                }
                // AND goes only between clauses, so a single word gives just "(col LIKE '%word%'
                // ESCAPE '\')".
                if (sql.length() > 0) {
                    sql.append(" AND ");
                }
                sql.append(this.column)
                        .append(" LIKE '%")
                        .append(escaped(word))
                        .append("%' ESCAPE '\\'");
            }
        }
        // No clause was added for null, empty or all-blank input, and "(1 = 1)" keeps the fragment
        // valid SQL.
        if (sql.length() == 0) {
            return "(1 = 1)";
        }
        return "(" + sql + ")";
    }

    private static String escaped(final String word) {
        // Backslashes are doubled first; otherwise the backslashes added for % and _ would be
        // doubled again. For example, a_b becomes a\_b, and it's becomes it''s for the SQL string
        // literal.
        return word.replace("\\", "\\\\")
                .replace("%", "\\%")
                .replace("_", "\\_")
                .replace("'", "''");
    }
}
