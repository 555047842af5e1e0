/*
 * Stores customer chains as a tree in tblCustomerChain: each row keeps its parent id plus a
 * server-supplied hierarchy index, path and name. getHierarchyLevel derives the depth from the
 * path through HierarchyUtils. getHierarchyChildren queries active chains whose parent is this
 * row. getParent loads the parent by id. Values come only from updateFromJson, which passes
 * everything to updateProperties; no setters exist here.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.IHierarchyEntity;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.utils.HierarchyUtils;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.entities.CustomerChain;
import cz.solmetro.sfa.filters.CustomerChainFilter;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CustomerChainBase extends UploadableEntity implements Serializable, INameProvider, IHierarchyEntity<CustomerChain> {

 private static final long serialVersionUID = -79621611537076702L;

 public final static String TABLE_NAME = "tblCustomerChain";

 public final static String FIELD_NAME_PARENT_ID = "parent_id";
 public final static String FIELD_NAME_STATE = "state";
 public final static String FIELD_NAME_CODE = "code";
 public final static String FIELD_NAME_NAME = "name";
 public final static String FIELD_NAME_DESCRIPTION = "description";

 public final static String FIELD_NAME_HIERARCHY_INDEX = "hierarchy_index";
 public final static String FIELD_NAME_HIERARCHY_PATH = "hierarchy_path";
 public final static String FIELD_NAME_HIERARCHY_NAME = "hierarchy_name";

 // DBF fields

 @DatabaseField(columnName = FIELD_NAME_CODE, canBeNull = false)
 private String code;

 @DatabaseField(columnName = FIELD_NAME_NAME, canBeNull = false)
 private String name;

 @DatabaseField(columnName = FIELD_NAME_DESCRIPTION, canBeNull = false)
 private String description;

 /**
  * The only nullable column; a chain with no parent id is a root of the tree.
  */
 @DatabaseField(columnName = FIELD_NAME_PARENT_ID, canBeNull = true)
 private UUID parentId;

 @DatabaseField(columnName = FIELD_NAME_STATE, canBeNull = false, persisterClass = SfaEnumType.class)
 private EntityState state;

 /**
  * Indexed, so queries that order or select by hierarchy position can use the index.
  */
 @DatabaseField(columnName = FIELD_NAME_HIERARCHY_INDEX, canBeNull = false, index = true)
 private int hierarchy_index;

 @DatabaseField(columnName = FIELD_NAME_HIERARCHY_PATH, canBeNull = false)
 private String hierarchy_path;

 @DatabaseField(columnName = FIELD_NAME_HIERARCHY_NAME, canBeNull = false)
 private String hierarchy_name;

 // Public methods

 public EntityState getState() {
  return state;
 }

 public String getCode() {
  return code;
 }

 @Override
 public String getName() {
  return name;
 }

 public String getDescription() {
  return description;
 }

 public UUID getParentId() {
  return parentId;
 }

 @Override
 public int getHierarchyIndex() {
  return hierarchy_index;
 }

 @Override
 public String getHierarchyPath() {
  return hierarchy_path;
 }

 @Override
 public String getHierarchyName() {
  return hierarchy_name;
 }

 @Override
 public int getHierarchyLevel() {
  // Computed from the stored path on every call; there is no level column.
  return HierarchyUtils.getLevelFromHierarchyPath(getHierarchyPath());
 }

 @Override
 public List<CustomerChain> getHierarchyChildren() {
  // A fresh filter on each call limits results to Active rows whose parentId equals this id. That
  // returns direct children only, not deeper descendants.
  CustomerChainFilter cuucf = new CustomerChainFilter();
  cuucf.state = EntityState.Active;
  cuucf.parentId = getId();
  return getDao(CustomerChain.class).getByFilter(cuucf);

 }

 public CustomerChain getParent() {
  // Loads through the DAO on each call, with nothing cached on the entity.
  return getDao(CustomerChain.class).load(parentId);
 }

 @Override
 public void updateFromJson(JSONObject jsonObject) throws JSONException, SQLException, SfaException {
  // getString throws JSONException when "Id" is missing, and so do the other plain get calls below
  // for their keys.
  setId(UUID.fromString(jsonObject.getString("Id")));
  EntityState state = JsonUtility.GetEnum(jsonObject, "State", false, EntityState.class);
  String code = jsonObject.getString("Code");
  String name = jsonObject.getString("Name");
  String description = jsonObject.getString("Description");
  // isNull is true for both a missing key and JSON null. For example, "ParentId": null gives a
  // null parentId, which makes this chain a root.
  UUID parentId = jsonObject.isNull("ParentId") ? null : UUID.fromString(jsonObject.getString("ParentId"));
  // getInt throws JSONException when the key is absent or not numeric.
  int hierarchyIndex = jsonObject.getInt("HierarchyIndex");
  String hierarchyPath = jsonObject.getString("HierarchyPath");
  String hierarchyName = jsonObject.getString("HierarchyName");

  this.updateProperties(state, code, name, description, parentId, hierarchyIndex, hierarchyPath, hierarchyName);

 }

 /**
  * Assigns all eight columns as given, with no requestUpload or save.
  */
 public void updateProperties(EntityState state, String code, String name, String description, UUID parentId, int hierarchyIndex, String hierarchyPath, String hierarchyName) {
  this.state = state;
  this.code = code;
  this.name = name;
  this.description = description;
  this.parentId = parentId;

  this.hierarchy_index = hierarchyIndex;
  this.hierarchy_path = hierarchyPath;
  this.hierarchy_name = hierarchyName;
 }

 // IUploadableEntity methods

 @Override
 public void finishUpload() {
  // Resets the inherited change tracking once an upload has completed.
  setNotChanged();
 }
}
