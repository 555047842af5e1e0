/*
 * Contract every query clause meets: a definedness test plus visitor-style dispatch to a
 * generator.
 */
package cz.solmetro.amber.dao.queryclauses;

import java.sql.SQLException;

public interface IClause {

    boolean isDefined();

    <RESULT> void receive(ISelectGenerator<RESULT> generator) throws SQLException;

}
