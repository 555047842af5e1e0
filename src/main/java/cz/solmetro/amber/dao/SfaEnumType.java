/*
 * ORMLite persister that stores one enum constant implementing ISfaEnum as the single-character
 * string from getValue. makeConfigObject maps each constant's character to the constant, and
 * reading looks the stored string up in that map; getSingleton returns one shared instance.
 */
package cz.solmetro.amber.dao;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseEnumType;
import com.j256.ormlite.support.DatabaseResults;

import cz.solmetro.amber.entities.ISfaEnum;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class SfaEnumType extends BaseEnumType {
  public static int DEFAULT_WIDTH = 100;
  private static final SfaEnumType singleTon  = new SfaEnumType();

  public static SfaEnumType getSingleton() {
    return singleTon;
  }

  private SfaEnumType() {
    super(SqlType.STRING, new Class[] {Enum.class});
  }
  
  protected SfaEnumType(SqlType sqlType, Class<?>[] classes) {
    super(sqlType, classes);
  }

  @Override
  public Object resultToSqlArg(FieldType fieldType, DatabaseResults results, int columnPos) throws SQLException {
    return results.getString(columnPos);
  }

  @SuppressWarnings("unchecked")
  @Override
  public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int columnPos) throws SQLException {
    if (fieldType == null) {
      return sqlArg;
    }

    String stringValue = (String) sqlArg;
    Map<String, Enum<?>> enumMap = (Map<String, Enum<?>>) fieldType.getDataTypeConfigObj();
    if (enumMap == null) {
      // Without a config map enumVal receives no match and falls back to the field's unknown-enum
      // value.
      return enumVal(fieldType, stringValue, null, fieldType.getUnknownEnumVal());
    } else {
      // A string that is not in the map passes null to enumVal, which then uses the field's
      // unknown-enum value.
      return enumVal(fieldType, stringValue, enumMap.get(stringValue), fieldType.getUnknownEnumVal());
    }
  }

  @Override
  public Object javaToSqlArg(FieldType fieldType, Object javaObject) {
    // The value must be an enum constant that implements ISfaEnum.
    ISfaEnum val = (ISfaEnum) (Enum<?>) javaObject;
    return Character.toString(val.getValue());
  }

  @Override
  public Object makeConfigObject(FieldType fieldType) throws SQLException {
    Map<String, Enum<?>> result = new HashMap<String, Enum<?>>();
    // Here the enum class is the field's own declared type.
    Class<?> enumClass = fieldType.getType();
    Enum[] enums = (Enum[]) enumClass.getEnumConstants();
    if (enums == null) {
      throw new SQLException("Field " + fieldType + " improperly configured as type " + this);
    } else {
      for (Enum<?> enumVal : enums) {
        result.put(Character.toString(((ISfaEnum) enumVal).getValue()), enumVal);
      }
      return result;
    }
  }

  @Override
  public int getDefaultWidth() {
    return DEFAULT_WIDTH;
  }

  @Override
  public Object resultStringToJava(FieldType fieldType, String stringValue, int columnPos) throws SQLException {
    return sqlArgToJava(fieldType, stringValue, columnPos);
  }

  @Override
  public Object parseDefaultString(FieldType fieldType, String b) {
    return b;
  }
}
