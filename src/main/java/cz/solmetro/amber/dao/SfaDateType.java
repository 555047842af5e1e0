/*
 * ORMLite persister that stores SfaDate values in a LONG column. Writing calls toLong and reading
 * wraps the Long in a new SfaDate, so 1234 in the column becomes new SfaDate(1234L). Null maps to
 * null in both directions, and getSingleton returns one shared instance.
 */
package cz.solmetro.amber.dao;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;

import cz.solmetro.amber.entities.SfaDate;

import java.lang.reflect.Field;
import java.sql.SQLException;

public class SfaDateType extends BaseDataType {

    private static final SfaDateType singleton = new SfaDateType();

    public static SfaDateType getSingleton()
    {
        return singleton;
    } 

    public SfaDateType() {
        super(null, new Class<?>[] { SfaDate.class });
    }

    @Override
    public Object parseDefaultString(FieldType fieldType, String defaultStr) throws SQLException {
        // The default string must be a decimal long; anything else throws NumberFormatException.
        Long value = Long.parseLong(defaultStr);
        return new SfaDate(value);  
    }

    @Override
    public Object resultToJava(FieldType fieldType, DatabaseResults results, int columnPos) throws SQLException {
        // getLong is read before wasNull is checked so that a NULL column gives null rather than a
        // date built from 0.
        long raw = results.getLong(columnPos);
        Long value= results.wasNull(columnPos) ? null : raw;
        return sqlArgToJava(fieldType, value, columnPos);
    }

    @Override
    public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int columnPos) throws SQLException {
        if (sqlArg == null) {
            return null;
        } 
        // The argument is expected to be a Long, as produced by resultToJava.
        Long value = (Long) sqlArg;
        return new SfaDate(value);  
    }

    @Override
    public Object javaToSqlArg(FieldType fieldType, Object javaObject) throws SQLException {
        if (javaObject == null) {
            return null;
        }
        
        SfaDate sfaDate = (SfaDate)javaObject;
        
        return sfaDate.toLong();
    }

    @Override
    public boolean isValidForField(Field field) {
        // Only fields declared exactly as SfaDate qualify; subclasses are not accepted.
        return field.getType() == SfaDate.class;
    }

    @Override
    public SqlType getSqlType() {
        return SqlType.LONG;
    }
    
    @Override
	public Object resultToSqlArg(FieldType fieldType, DatabaseResults results, int columnPos) throws SQLException {
		// Returns the raw column value as a String.
		return results.getString(columnPos);
	}

}
