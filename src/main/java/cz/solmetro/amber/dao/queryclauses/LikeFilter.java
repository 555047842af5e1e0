/*
 * Pattern-match filter pairing a column value with a format string that the generator reads
 * through getFormat.
 */
package cz.solmetro.amber.dao.queryclauses;

import java.sql.SQLException;

public class LikeFilter extends ColumnValueFilter {

    /**
     * Read as a Formatter pattern, %% gives a literal percent and %s the value, so value abc
     * becomes %abc%, a contains match.
     */
    public static final String DEFAULT_FORMAT = "%%%s%%";

    private final String _format;

    public LikeFilter(String columnName, Object value) {
        this(columnName, value, DEFAULT_FORMAT);
    }

    public LikeFilter(String columnName, Object value, String format) {
        super(columnName, value);
        _format = format;
    }

    public LikeFilter(String tableName, String columnName, Object value, String format) {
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
