/*
 * ORMLite persister that stores SfaDecimal values as text. Writing uses BigDecimal.toString and
 * reading parses that string back, so 12.50 is stored as "12.50" and read as SfaDecimal(12.50)
 * with a null second argument. Null maps to null in both directions, and unparsable text becomes
 * an SQLException.
 */
package cz.solmetro.amber.dao;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.misc.SqlExceptionUtil;
import com.j256.ormlite.support.DatabaseResults;

import cz.solmetro.amber.entities.SfaDecimal;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.sql.SQLException;

public class SfaDecimalType extends BaseDataType {

    private static final SfaDecimalType singleton = new SfaDecimalType();

    public static SfaDecimalType getSingleton()
    {
        return singleton;
    }

    /**
     * Private, so getSingleton is the only way to obtain an instance.
     */
    private SfaDecimalType() {
        super(SqlType.STRING, new Class<?>[] { SfaDecimal.class });
    }

    @Override
    public Object parseDefaultString(FieldType fieldType, String defaultStr) throws SQLException {
        try {
            return new SfaDecimal(new BigDecimal(defaultStr), null);
        } catch (IllegalArgumentException e) {
            // NumberFormatException is a subclass of IllegalArgumentException, so a bad default
            // string ends up here as an SQLException naming the field.
            throw SqlExceptionUtil.create("Problems with field " + fieldType + " parsing default BigDecimal string '"
                    + defaultStr + "'", e);
        }
    }

    @Override
    public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int columnPos) throws SQLException {
        if (sqlArg == null) {
            return null;
        } else {
            try {
                return new SfaDecimal(new BigDecimal((String) sqlArg), null);
            } catch (IllegalArgumentException e) {
                throw SqlExceptionUtil.create("Problems with column " + columnPos + " parsing BigDecimal string '"
                        + sqlArg + "'", e);
            }
        }
    }

    @Override
    public Object javaToSqlArg(FieldType fieldType, Object javaObject) throws SQLException {
        if (javaObject == null) {
            return null;
        }
        
        SfaDecimal sfaDecimal = (SfaDecimal)javaObject;
        
        // BigDecimal.toString can produce exponent notation such as 1E+3, which the
        // BigDecimal(String) constructor in sqlArgToJava accepts again.
        return sfaDecimal.bigDecimalValue().toString();
    }

    @Override
    public boolean isValidForField(Field field) {
        return field.getType() == SfaDecimal.class;
    }
    
    @Override
	public Object resultToSqlArg(FieldType fieldType, DatabaseResults results, int columnPos) throws SQLException {
		return results.getString(columnPos);
	}


}
