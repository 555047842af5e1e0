/*
 * Groups one or more sorting definitions into a single ORDER BY clause for a select generator. The
 * convenience constructors each build a one- or two-element array, while the varargs constructor
 * stores the array it is given. The generator renders the definitions in array order, so the first
 * one is the primary sort key.
 */
package cz.solmetro.amber.dao.queryclauses;

import java.io.Serializable;
import java.sql.SQLException;

public class SortingClause implements IClause, Serializable {


    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = 1660182178784301168L;


    private final SortingDefinition[] _definitions;


    /**
     * A passed array is stored as the same instance, not copied, so later changes to it affect
     * this clause.
     */
    public SortingClause(SortingDefinition... definitions) {
        _definitions = definitions;
    }


    public SortingClause(String columnName, SortingDirection direction, boolean isLocalized) {
        _definitions = new SortingDefinition[] {
                new SortingDefinition(columnName, direction, isLocalized)
        };
    }
    
    
    /**
     * The first column is the primary key and the second breaks ties.
     */
    public SortingClause(String columnName, SortingDirection direction, boolean isLocalized, String secondColumnName, SortingDirection secondDirection, boolean secondIsLocalized) {
        _definitions = new SortingDefinition[] {
                new SortingDefinition(columnName, direction, isLocalized),
                new SortingDefinition(secondColumnName, secondDirection, secondIsLocalized)
        };
    }


    public SortingClause(String columnName) {
        _definitions = new SortingDefinition[] {
                new SortingDefinition(columnName)
        };
    }
    
    
    public SortingClause(String columnName, SortingDirection direction) {
        _definitions = new SortingDefinition[] {
                new SortingDefinition(columnName, direction)
        };
    }
    
    
    public SortingClause(String columnName, boolean isLocalized) {
        _definitions = new SortingDefinition[] {
                new SortingDefinition(columnName, isLocalized)
        };
    }
    
    
    public SortingClause(String columnName, String secondColumnName) {
        _definitions = new SortingDefinition[] {
                new SortingDefinition(columnName),
                new SortingDefinition(secondColumnName)
        };
    }

    
    /**
     * True as soon as one entry is non-null and has a column name. A null or empty array, or
     * all-undefined entries, make the whole clause skipped.
     */
    @Override
    public boolean isDefined() {
        if ((_definitions == null) || (_definitions.length == 0))
            return false;

        for(SortingDefinition def : _definitions) {
            if ((def != null) && (def.isDefined()))
                return true;
        }

        return false;
    }


    /**
     * Returns the internal array, which may hold null or undefined entries that consumers must
     * skip.
     */
    public SortingDefinition[] getDefinitions() {
        return _definitions;
    }


    @Override
    public <RESULT> void receive(ISelectGenerator<RESULT> generator) throws SQLException {
        generator.add(this);
    }


}
