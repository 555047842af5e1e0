/*
 * Holds a sub DAO, nested filter clauses and a flag that the generator reads to choose between the
 * exists and the not-exists form of a subquery test.
 */
package cz.solmetro.amber.dao.queryclauses;

import com.j256.ormlite.dao.Dao;

import cz.solmetro.amber.entities.SfaEntity;

import java.sql.SQLException;
import java.util.UUID;

public class ExistsFilter<U extends SfaEntity> extends FilterClause {
    private Dao<U, UUID> _subDao;
    private FilterClause[] _clauses;
    private boolean _generateAsNotExists;

    /**
     * The varargs form always uses the positive form, with the flag false.
     */
    public ExistsFilter(Dao<U, UUID> subDao, FilterClause... clauses) {
        this(subDao, clauses, false);
    }

    public ExistsFilter(Dao<U, UUID> subDao, FilterClause[] clauses, boolean generateAsNotExists) {
        _subDao = subDao;
        _clauses = clauses;
        _generateAsNotExists = generateAsNotExists;
    }

    public Dao<U, UUID> getSubDao() {
        return _subDao;
    }

    public FilterClause[] getClauses() {
        return _clauses;
    }

    public boolean getGenerateAsNotExists() {
        return _generateAsNotExists;
    }

    /**
     * Defined if at least one nested clause is defined. A null or empty array gives false, so the
     * subquery is left out.
     */
    public boolean isDefined() {
        if (_clauses == null) {
            return false;
        }

        for (FilterClause clause : _clauses) {
            if (clause.isDefined()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public <RESULT> void receive(ISelectGenerator<RESULT> generator) throws SQLException {
        generator.add(this);
    }
}
