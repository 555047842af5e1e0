/*
 * Abstract ORMLite persister that stores a List of ISfaEnum constants as one string, with one
 * character per element taken from getValue. Subclasses supply the enum class through
 * getEnumClass, and makeConfigObject turns it into a map from character to constant that ORMLite
 * keeps as the field's config object. Reading splits the string into characters and looks each one
 * up, so "AB" becomes [constant with 'A', constant with 'B'].
 */
package cz.solmetro.amber.dao;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseEnumType;
import com.j256.ormlite.support.DatabaseResults;

import cz.solmetro.amber.entities.ISfaEnum;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SfaEnumCollectionType extends BaseEnumType {
  /**
   * Public, static and mutable; it sets the column width reported by getDefaultWidth for every
   * subclass.
   */
  public static int DEFAULT_WIDTH = 100;

  private SfaEnumCollectionType() {
    super(SqlType.STRING, new Class[] {Enum.class});
  }
  
  /**
   * Subclasses call this with their SQL type and supported classes.
   */
  protected SfaEnumCollectionType(SqlType sqlType, Class<?>[] classes) {
    super(sqlType, classes);
  }

  @Override
  public Object resultToJava(FieldType fieldType, DatabaseResults results, int columnPos) throws SQLException {
    String stringValue = results.getString(columnPos);
    // wasNull is checked after getString so that a NULL column is passed on as null.
    if (results.wasNull(columnPos)) {
      stringValue = null;
    }
    return sqlArgToJava(fieldType, stringValue, columnPos);
  }

  @SuppressWarnings("unchecked")
  @Override
  public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int columnPos) throws SQLException {
    // Without a field type there is no enum map, so the raw value is returned unchanged.
    if (fieldType == null) {
      return sqlArg;
    }

    if (sqlArg == null) {
      return null;
    }
    List<ISfaEnum> result = new ArrayList<ISfaEnum>();
    // Each character is one element, so an empty string yields an empty list.
    char[] chars = ((String) sqlArg).toCharArray();


    Map<String, Enum<?>> enumMap = (Map<String, Enum<?>>) fieldType.getDataTypeConfigObj();
    for (char str : chars) {
      if (enumMap == null) {
        // Without a config map each character is passed as a Character to enumVal together with
        // the field's unknown-enum value.
        result.add((ISfaEnum) enumVal(fieldType, Character.valueOf(str), null, fieldType.getUnknownEnumVal()));
      } else {
        // A character missing from the map adds a null element to the list.
        result.add((ISfaEnum) enumMap.get(String.valueOf(str)));
      }
    }

    return result;
  }

  @Override
  public Object javaToSqlArg(FieldType fieldType, Object javaObject) {
    // The value must be a non-null List of ISfaEnum.
    List<ISfaEnum> enumList = (List<ISfaEnum>) (javaObject);

    StringBuilder sb = new StringBuilder();
    for (ISfaEnum value : enumList) {
      // Order and duplicates are kept: [A, B, A] is stored as "ABA".
      sb.append(Character.toString(value.getValue()));
    }
    return sb.toString();
  }

  @Override
  public Object resultToSqlArg(FieldType fieldType, DatabaseResults results, int columnPos) throws SQLException {
    return results.getString(columnPos);
  }

  @Override
  public Object makeConfigObject(FieldType fieldType) throws SQLException {
    Map<String, Enum<?>> result = new HashMap<String, Enum<?>>();
    // Uses the subclass's enum class because the field's own type is a List, not an enum.
    Class<?> enumClass = getEnumClass();
    Enum[] enums = (Enum[]) enumClass.getEnumConstants();
    if (enums == null) {
      throw new SQLException("Field " + fieldType + " improperly configured as type " + this);
    } else {
      for (Enum<?> enumVal : enums) {
        // If two constants share a character, the later one replaces the earlier one in the map.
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

  protected abstract Class<?> getEnumClass();

  @Override
  public Object parseDefaultString(FieldType fieldType, String b) {
    return b;
  }
}
