/*
 * Describes one ORDER BY entry: table, column, direction, localized collation and an optional
 * nullness test. The constructors chain to the four-argument one and fill in an empty table name,
 * ascending order and no localization where they are omitted. The fluent setters return this, so a
 * definition can be configured in one expression.
 */
package cz.solmetro.amber.dao.queryclauses;

import java.io.Serializable;

public class SortingDefinition implements Serializable {


    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = -6722936955255475824L;


    private String _tableName;
    private String _columnName;
    private SortingDirection _direction;
    private boolean _isLocalized;
    /**
     * Boxed to allow three states: null adds no nullness test, and true or false order by IS NULL
     * or IS NOT NULL.
     */
    private Boolean _isNullable;


    /**
     * A null direction becomes ASC here; the nullness flag starts out null.
     */
    public SortingDefinition(String tableName, String columnName, SortingDirection direction, boolean isLocalized) {
        _tableName = tableName;
        _columnName = columnName;
        _direction = (direction == null) ? SortingDirection.ASC : direction;
        _isLocalized = isLocalized;
    }
    
    
    public SortingDefinition(String columnName, SortingDirection direction, boolean isLocalized) {
        this("", columnName, direction, isLocalized);
    }
    
    
    public SortingDefinition(String tableName, String columnName, SortingDirection direction) {
        this(tableName, columnName, direction, false);
    }


    public SortingDefinition(String columnName, SortingDirection direction) {
        this("", columnName, direction);
    }


    public SortingDefinition(String tableName, String columnName, boolean isLocalized) {
        this(tableName, columnName, SortingDirection.ASC, isLocalized);
    }
    
    
    public SortingDefinition(String columnName, boolean isLocalized) {
        this("", columnName, isLocalized);
    }
    
    
    public SortingDefinition(String tableName, String columnName) {
        this(tableName, columnName, SortingDirection.ASC, false);
    }
    
    
    public SortingDefinition(String columnName) {
        this("", columnName, SortingDirection.ASC, false);
    }
    
    
    /**
     * Leaves the column null, so the definition stays undefined until setColumnName is called.
     */
    public SortingDefinition() {
        _direction = SortingDirection.ASC;
    }
    
    
    public String getTableName() {
        return _tableName;
    }


    public SortingDefinition setTableName(String tableName) {
        this._tableName = tableName;
        return this;
    }


    public String getColumnName() {
        return _columnName;
    }


    public SortingDefinition setColumnName(String columnName) {
        this._columnName = columnName;
        return this;
    }


    public SortingDirection getDirection() {
        return _direction;
    }


    /**
     * Unlike the constructor, this stores null as given instead of replacing it with ASC.
     */
    public SortingDefinition setDirection(SortingDirection direction) {
        this._direction = direction;
        return this;
    }
    
    
    public SortingDefinition asc() {
        _direction = SortingDirection.ASC;
        return this;
    }
    
    
    public SortingDefinition desc() {
        _direction = SortingDirection.DESC;
        return this;
    }


    public boolean isLocalized() {
        return _isLocalized;
    }


    public SortingDefinition setIsLocalized(boolean isLocalized) {
        this._isLocalized = isLocalized;
        return this;
    }
    
    
    /**
     * Shorthand for setIsLocalized(true).
     */
    public SortingDefinition setIsLocalized() {
        this._isLocalized = true;
        return this;
    }
    
    
    public Boolean isNullable() {
        return _isNullable;
    }


    public SortingDefinition setIsNullable(Boolean isNullable) {
        _isNullable = isNullable;
        
        return this;
    }


    /**
     * Sets the three-state flag to true, which adds an IS NULL test to the ORDER BY entry.
     */
    public SortingDefinition setIsNull() {
        _isNullable = true;
        
        return this;
    }


    /**
     * Sets the flag to false, which adds an IS NOT NULL test to the ORDER BY entry.
     */
    public SortingDefinition setIsNotNull() {
        _isNullable = false;
        
        return this;
    }


    /**
     * A definition counts only with a non-empty column name; the table name plays no part. This is
     * protected, so only subclasses and classes in this package can call it.
     */
    protected boolean isDefined() {
        return ((_columnName != null) && (_columnName.length() > 0));
    }
    
}
