/*
 * Uploadable entity for customer accessibility levels, with name, code, description and state
 * columns. Each setter passes the old and new value to requestUpload before assigning, but does
 * not call save. updateFromJson reads server JSON and assigns through updateProperties without
 * requestUpload. The flexjson @JSON annotations mark the getters for inclusion in serialization.
 * finishUpload resets change tracking after an upload.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.utils.JsonUtility;

import flexjson.JSON;

import java.io.Serializable;
import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CustomerAccessibilityBase extends UploadableEntity implements Serializable, INameProvider {

private static final long serialVersionUID = -9083608203088799800L;

 public final static String TABLE_NAME = "tblCustomerAccessibility";

 public final static String FIELD_NAME_NAME = "name";
 public final static String FIELD_NAME_CODE = "code";
 public final static String FIELD_NAME_DESCRIPTION = "description";
 public final static String FIELD_NAME_STATE = "state";

 // DBF fields

 @DatabaseField(columnName = FIELD_NAME_NAME, canBeNull = false)
 private String _name;

 /**
  * All four columns are non-nullable, so a null from JSON or a setter cannot be stored.
  */
 @DatabaseField(columnName = FIELD_NAME_CODE, canBeNull = false)
 private String _code;

 @DatabaseField(columnName = FIELD_NAME_DESCRIPTION, canBeNull = false)
 private String _description;

 @DatabaseField(columnName = FIELD_NAME_STATE, canBeNull = false, persisterClass = SfaEnumType.class)
 private EntityState _state;

 // Default constructor

 public CustomerAccessibilityBase() {
 }

 // public methods

 @Override
 @JSON(include = true)
 public String getName() {
  return this._name;
 }
 
 public void setName(String name) {
	 // The old value is read before the assignment below; reversing the two lines would pass the
	 // new value twice.
	 requestUpload(this._name, name);
	 this._name = name;
 }

 /**
  * Included explicitly in flexjson output, like the other getters marked this way.
  */
 @JSON(include = true)
 public String getCode() {
  return this._code;
 }

 public void setCode(String code) {
	// Follows the same report-then-assign order as setName, so requestUpload sees the previous
	// code.
	requestUpload(this._code, code);
	this._code = code;
 }
 
 
 @JSON(include = true)
 public String getDescription() {
  return this._description;
 }

 public void setDescription(String description) {
// Does not call save, so the new description stays in memory until the entity is saved elsewhere.
requestUpload(this._description, description);
this._description = description;
 }
 
 @JSON(include = true)
 public EntityState getState() {
  return this._state;
 }
 
 public void setState(EntityState state) {
	// Reports the old and new state, then assigns; the enum is persisted through SfaEnumType.
	requestUpload(this._state, state);
	this._state = state;
 }

 @Override
 public void updateFromJson(JSONObject jsonObject) throws JSONException, SQLException, SfaException {
  boolean required = false;

  setId(JsonUtility.GetUUID(jsonObject, "Id", required));
  // These string reads pass no required flag, unlike the UUID and enum reads around them.
  String name = JsonUtility.GetString(jsonObject, "Name");
  String code = JsonUtility.GetString(jsonObject, "Code");
  String description = JsonUtility.GetString(jsonObject, "Description");
  EntityState state = JsonUtility.GetEnum(jsonObject, "State", required, EntityState.class);

  this.updateProperties(name, code, description, state);
 }

 /**
  * Direct assignment without requestUpload, so server values do not register as local changes
  * through this path.
  */
 public void updateProperties(String name, String code, String description, EntityState state) {
  this._name = name;
  this._code = code;
  this._description = description;
  this._state = state;
 }


// IUploadableEntity methods
 @Override
 public void finishUpload() {
  // Resets the inherited change tracking once an upload has completed.
  setNotChanged();
 }


 
}
