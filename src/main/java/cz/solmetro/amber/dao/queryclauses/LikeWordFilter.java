/*
 * Word-prefix match built as an OR of five LikeFilters over the same column and value; it has no
 * generator overload of its own and hands its inner OrFilter over instead.
 */
package cz.solmetro.amber.dao.queryclauses;

import java.sql.SQLException;

public final class LikeWordFilter extends FilterClause {

    private final OrFilter clause;

    public LikeWordFilter(String columnName, Object value) {
        this("", columnName, value);
    }

    public LikeWordFilter(String tableName, String columnName, Object value) {
        clause = new OrFilter(
            new LikeFilter(tableName, columnName, value, "%s%%"),              //begin with word
            new LikeFilter(tableName, columnName, value, "%% %s%%"),           //new word in text
            new LikeFilter(tableName, columnName, value, "%%.%s%%"), //word after dot
            new LikeFilter(tableName, columnName, value, "%%,%s%%"), //word after comma
            new LikeFilter(tableName, columnName, value, "%%(%s%%")  //word after parenthesis
        );
    }

    @Override
    public boolean isDefined() {
        return clause.isDefined();
    }

    @Override
    public <RESULT> void receive(ISelectGenerator<RESULT> generator) throws SQLException {
        // The static type is OrFilter, so this binds to add(LogicOperatorFilter); with value abc
        // the patterns become abc%, % abc%, %.abc%, %,abc% and %(abc%.
        generator.add(clause);
    }

}
