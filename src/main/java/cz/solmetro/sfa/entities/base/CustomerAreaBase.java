/*
 * Links a customer id to an org-unit area id in tblCustomerArea, with both id columns indexed for
 * lookups. Server sync decides by the "RS" flag. When it is true, the two ids are written and the
 * state is forced to Active; otherwise the row is only marked through setDeleteRequested(true).
 * getCustomer and getArea load the linked objects through the DAO and are excluded from flexjson
 * output.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.entities.Customer;

import flexjson.JSON;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CustomerAreaBase extends UploadableEntity implements Serializable {

private static final long serialVersionUID = 878038707783409984L;


 public final static String TABLE_NAME = "tblCustomerArea";

 public final static String FIELD_NAME_CUSTOMER_UID = "customer_uid";
 public final static String FIELD_NAME_AREA_UID = "area_uid";
 public final static String FIELD_NAME_STATE = "state";

 // DBF fields

 @DatabaseField(columnName = FIELD_NAME_CUSTOMER_UID, canBeNull = false, index = true)
 private UUID _customerUid;

 /**
  * Indexed like the customer column, so filtering by either side of the link can use an index.
  */
 @DatabaseField(columnName = FIELD_NAME_AREA_UID, canBeNull = false, index = true)
 private UUID _areaUid;

 @DatabaseField(columnName = FIELD_NAME_STATE, canBeNull = false, persisterClass = SfaEnumType.class)
 private EntityState _state;

 // Default constructor

 public CustomerAreaBase() {
 }

 // public methods

 @JSON(include = true)
 public UUID getCustomerUid() {
  return this._customerUid;
 }

 @JSON(include = false)
 public Customer getCustomer() {
  // Loads on every call. Excluding it from JSON means serialization emits only the id and does not
  // trigger a load.
  return this.getDao(Customer.class).load(this._customerUid);
 }

 @JSON(include = true)
 public UUID getAreaUid() {
  // Raw area id included in flexjson output in place of the loaded OrgUnit.
  return this._areaUid;
 }

 @JSON(include = false)
 public OrgUnit getArea() {
  return this.getDao(OrgUnit.class).load(this._areaUid);
 }

 public EntityState getState() {
  return this._state;
 }
 public void setState(EntityState state){
 	// Assigns first, then calls the no-argument requestUpload rather than the old/new variant; no
 	// save follows.
 	this._state= state;
 requestUpload();	
 }
 

 @Override
 public void updateFromJson(JSONObject jsonObject) throws JSONException, SQLException, SfaException {
  boolean required = false;

  // getBoolean throws JSONException when "RS" is missing. For example, {"RS": false} reads no ids
  // and leaves every field as it was.
  boolean isInSync = jsonObject.getBoolean("RS");
  if (isInSync) {
   UUID customerId = JsonUtility.GetUUID(jsonObject, "CustomerId", required);
   UUID areaId = JsonUtility.GetUUID(jsonObject, "AreaId", required);
   // The state is always Active for a synced link, whatever the JSON holds.
   final EntityState state = EntityState.Active;
   this.updateProperties(customerId, areaId, state);
  } else {
   // Neither Id nor the link columns are read on this path; only the deletion request is set.
   setDeleteRequested(true);
  }
 }

 public void updateProperties(UUID customerUid, UUID areaUid, EntityState state) {
  this._customerUid = customerUid;
  this._areaUid = areaUid;
  this._state = state;
 }
 // IUploadableEntity methods

 @Override
 public void finishUpload() {
  // Resets the inherited change tracking once an upload has completed.
  setNotChanged();
 }
}
