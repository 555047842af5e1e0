/*
 * Stores contact types as name and state in tblContactType, with values that arrive only from
 * server JSON. updateFromJson reads Id, Name and State and passes name and state to
 * updateProperties. There are no setters or upload hooks here.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.utils.JsonUtility;

import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ContactTypeBase extends SfaEntity implements INameProvider {

 private static final long serialVersionUID = 7428292289955132488L;

 public final static String TABLE_NAME = "tblContactType";

 public final static String FIELD_NAME_NAME = "name";
 public final static String FIELD_NAME_STATE = "state";

 // DBF fields

 @DatabaseField(columnName = FIELD_NAME_NAME, canBeNull = false)
 private String _name;

 /**
  * SfaEnumType persists the EntityState enum, and the column is non-nullable.
  */
 @DatabaseField(columnName = FIELD_NAME_STATE, canBeNull = false, persisterClass = SfaEnumType.class)
 private EntityState _state;

 // public methods

 @Override
 public String getName() {
  return this._name;
 }

 public EntityState getState() {
  return this._state;
 }

 @Override
 public void updateFromJson(JSONObject jsonObject) throws JSONException, SQLException, SfaException {
  // getString throws JSONException when "Id" is missing, and UUID.fromString throws
  // IllegalArgumentException on malformed text.
  setId(UUID.fromString(jsonObject.getString("Id")));
  String name = jsonObject.getString("Name");
  // State is read through JsonUtility with the flag false, unlike Name, which uses plain
  // getString.
  EntityState state = JsonUtility.GetEnum(jsonObject, "State", false, EntityState.class);

  this.updateProperties(name, state);
 }

 /**
  * Plain assignment, with no save; the caller persists the entity.
  */
 public void updateProperties(String name, EntityState state) {
  this._name = name;
  this._state = state;
 }

}
