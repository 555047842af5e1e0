/*
 * Negated pattern-match filter pairing a column value with a format string exposed through
 * getFormat.
 */
package cz.solmetro.amber.dao.queryclauses;

import java.sql.SQLException;

public class NotLikeFilter extends ColumnValueFilter {

    /**
     * Same default as LikeFilter: as a Formatter pattern it turns value abc into %abc%, so text
     * containing abc is excluded.
     */
    public static final String DEFAULT_FORMAT = "%%%s%%";

    private final String _format;

    public NotLikeFilter(String columnName, Object value) {
        this(columnName, value, DEFAULT_FORMAT);
    }

    public NotLikeFilter(String columnName, Object value, String format) {
        super(columnName, value);
        _format = format;
    }

    public NotLikeFilter(String tableName, String columnName, Object value, String format) {
        super(tableName, columnName, value);
        _format = format;
    }

    public String getFormat() {
        return _format;
    }

    @Override
    public <RESULT> void receive(ISelectGenerator<RESULT> generator) throws SQLException {
        generator.add(this);
    }

}
