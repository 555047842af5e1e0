/*
 * Defines the stored and uploaded form of a stock movement reason: its table and column names, its
 * mapped fields, and the JSON keys it reads from the server. Setters report each change to the
 * inherited upload tracking through requestUpload before they assign. updateFromJson and
 * updateProperties instead overwrite every field directly, and finishUpload clears the changed
 * state once an upload is done. The static findReasonForEditStoreItem queries the reason DAO
 * through a filter to pick the reason used when a store item is edited, and relaxes the state
 * condition if the first query finds nothing.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.SkuMovementReason;
import cz.solmetro.sfa.entities.SkuMovementReasonRegisterInStore;
import cz.solmetro.sfa.entities.SkuMovementReasonType;
import cz.solmetro.sfa.entities.SkuStore;
import cz.solmetro.sfa.entities.SkuStoreItem;
import cz.solmetro.sfa.entities.SkuStoreItemPurpose;
import cz.solmetro.sfa.filters.SkuMovementReasonFilter;

import flexjson.JSON;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SkuMovementReasonBase extends UploadableEntity implements Serializable, INameProvider{

	private static final long serialVersionUID = 7324558582768591642L;

	/**
	 * Column names are public constants so that filters and queries elsewhere can refer to the
	 * same names the field annotations use.
	 */
	public final static String TABLE_NAME = "tblSkuMovementReason";
	public final static String FIELD_NAME_NAME = "name";
	public final static String FIELD_NAME_DESCRIPTION = "description";
	public final static String FIELD_NAME_CODE = "code";
	public final static String FIELD_NAME_STATE = "state";
	public final static String FIELD_NAME_PURPOSE_ID = "purpose_id";
	public final static String FIELD_NAME_SOURCE_STORE_TYPE = "source_store_type_id";
	public final static String FIELD_NAME_TARGET_STORE_TYPE = "target_store_type_id";
	public final static String FIELD_NAME_IS_CANCELING = "is_canceling";
	public final static String FIELD_NAME_INTERNAL_KIND = "internal_kind";
	public final static String FIELD_NAME_IS_USER_DEFINED = "is_user_defined";
	public final static String FIELD_NAME_IS_FOR_MANUAL_USAGE = "is_for_manual_usage";

	public final static String FIELD_NAME_REGISTER_IN_SOURCE_STORE = "register_in_source_store";
	public final static String FIELD_NAME_REGISTER_IN_TARGET_STORE = "register_in_target_store";
	public final static String FIELD_NAME_PREDEFINED_TARGET_STORE_ID = "predefined_target_store_id";
	
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_NAME)
	private String _name;

	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_DESCRIPTION)
	private String _description;

	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_CODE)
	private String _code;

	/**
	 * The enum is stored through SfaEnumType rather than ORMLite's default enum handling.
	 */
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_STATE, persisterClass = SfaEnumType.class)
	private EntityState _state;

	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_PURPOSE_ID)
	private UUID _purposeId;

	/**
	 * The source and target store type ids are the only nullable columns of the three that point
	 * to other entities, and the purpose id is required.
	 */
	@DatabaseField(canBeNull = true, columnName = FIELD_NAME_SOURCE_STORE_TYPE)
	private UUID _sourceStoreTypeId;

	@DatabaseField(canBeNull = true, columnName = FIELD_NAME_TARGET_STORE_TYPE)
	private UUID _targetStoreTypeId;

	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_IS_CANCELING)
	private boolean _isCanceling;

	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_INTERNAL_KIND)
	private String _internalKind;

	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_IS_USER_DEFINED)
	private boolean _isUserDefined;

	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_IS_FOR_MANUAL_USAGE)
	private boolean _isForManualUsage;

	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_REGISTER_IN_SOURCE_STORE, persisterClass = SfaEnumType.class)
	private SkuMovementReasonRegisterInStore _registerInSourceStore; 

	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_REGISTER_IN_TARGET_STORE, persisterClass = SfaEnumType.class)
	private SkuMovementReasonRegisterInStore _registerInTargetStore;
	
	/**
	 * This is nullable, and it has no setter, so it changes only through updateProperties.
	 */
	@DatabaseField(canBeNull = true, columnName = FIELD_NAME_PREDEFINED_TARGET_STORE_ID)
	private UUID _predefinedTargetStoreId;
	
	@JSON(include = true)
	public String getCode() {
		return _code;
	}

	/**
	 * Each setter passes the old value and then the new one to requestUpload, so the call must
	 * come before the assignment or both arguments would be the new value.
	 */
	public void setCode(String code) {
		requestUpload(_code, code);
		_code = code;
	}

	@Override
	@JSON(include = true)
	public String getName() {
		return _name;
	}

	public void setName(String name) {
		requestUpload(_name, name);
		_name = name;
	}

	@JSON(include = true)
	public String getDescription() {
		return _description;
	}

	public void setDescription(String description) {
		requestUpload(_description, description);
		_description = description;
	}

	@JSON(include = true)
	public EntityState getState() {
		return _state;
	}

	public void setState(EntityState state) {
		requestUpload(_state, state);
		_state = state;
	}

	@JSON(include = true)
	public UUID getPurposeId() {
		return _purposeId;
	}

	/**
	 * A null purpose clears the stored id. Otherwise only the purpose's id is kept, not the
	 * object.
	 */
	public void setPurpose(SkuStoreItemPurpose purpose) {
		requestUpload(_purposeId, (purpose!=null?purpose.getId():null));
		_purposeId = purpose != null ? purpose.getId() : null;
	}

	public void setPurposeId(UUID purposeId) {
		requestUpload(_purposeId, purposeId);
		_purposeId = purposeId;
	}

	/**
	 * Each call loads the purpose again through the DAO, because no loaded object is cached. It is
	 * excluded from JSON so that serialising a reason does not trigger this lookup.
	 */
	@JSON(include = false)
	public SkuStoreItemPurpose getPurpose() {
		return getDao(SkuStoreItemPurpose.class).load(_purposeId);
	}

	@JSON(include = true)
	public UUID getSourceStoreTypeId() {
		return _sourceStoreTypeId;
	}
	
	public void setSourceStoreTypeId(UUID sourceStoreTypeId) {
		requestUpload(_sourceStoreTypeId, sourceStoreTypeId);
		_sourceStoreTypeId = sourceStoreTypeId;
	}

	@JSON(include = true)
	public UUID getTargetStoreTypeId() {
		return _targetStoreTypeId;
	}
	
	/**
	 * This takes the id itself, even though the name differs from its getter's.
	 */
	public void setTargetStoreType(UUID targetStoreTypeId) {
		requestUpload(_targetStoreTypeId, targetStoreTypeId);
		_targetStoreTypeId = targetStoreTypeId;
	}

	/**
	 * The flag and kind getters have no setters, so these values come only from updateFromJson or
	 * updateProperties.
	 */
	@JSON(include = true)
	public boolean getIsCanceling() {
		return _isCanceling;
	}

	@JSON(include = true)
	public String getInternalKind() {
		return _internalKind;
	}

	@JSON(include = true)
	public boolean getIsUserDefined() {
		return _isUserDefined;
	}

	@JSON(include = true)
	public boolean getIsForManualUsage() {
		return _isForManualUsage;
	}

	/**
	 * The type is looked up from this reason's id on each call, not stored in a column, and it is
	 * left out of JSON.
	 */
	@JSON(include = false)
	public SkuMovementReasonType getType() {
		return SkuMovementReasonType.getByReasonId(getId());
	}
	
	public SkuMovementReasonRegisterInStore getRegisterInSourceStore() 
	{
		return _registerInSourceStore;
	}

	public SkuMovementReasonRegisterInStore getRegisterInTargetStore() 
	{
		return _registerInTargetStore;
	}

	public UUID getPredefinedTargetStoreId() 
	{
		return _predefinedTargetStoreId;
	}
	
	/**
	 * The boolean passed to JsonUtility follows the columns: true for keys whose column is
	 * nullable, false for the rest.
	 */
	@Override
	public void updateFromJson(JSONObject jsonObject) throws JSONException, SQLException, SfaException {
		setId(JsonUtility.GetUUID(jsonObject, "Id", false));

		updateProperties(
				JsonUtility.GetString(jsonObject, "Code"),
				JsonUtility.GetString(jsonObject, "Name"),
				JsonUtility.GetString(jsonObject, "Description"),
				JsonUtility.GetEnum(jsonObject, "State", false, EntityState.class),
				JsonUtility.GetUUID(jsonObject, "PurposeId", false),
				JsonUtility.GetUUID(jsonObject, "SourceStoreTypeId", true),
				JsonUtility.GetUUID(jsonObject, "TargetStoreTypeId", true),
				JsonUtility.GetBoolean(jsonObject, "IsCanceling", false),
				JsonUtility.GetString(jsonObject, "InternalKind"),
				JsonUtility.GetBoolean(jsonObject, "IsUserDefined", false),
				JsonUtility.GetBoolean(jsonObject, "IsForManualUsage", false),
				JsonUtility.GetEnum(jsonObject, "RegisterInSourceStore", false, SkuMovementReasonRegisterInStore.class),
				JsonUtility.GetEnum(jsonObject, "RegisterInTargetStore", false, SkuMovementReasonRegisterInStore.class),
				JsonUtility.GetUUID(jsonObject, "PredefinedTargetStoreId", true)
				);
	}

	/**
	 * All fields are assigned directly, without requestUpload, so applying server data does not
	 * mark the entity as changed by the user. The argument order is code, name, description, which
	 * differs from the field declaration order.
	 */
	public void updateProperties(
		String code, 
		String name,
		String description,
		EntityState state,
		UUID purposeId,
		UUID sourceStoreTypeId,
		UUID targetStoreTypeId, 
		boolean isCanceling,
		String internalKind,
		boolean isUserDefined,
		boolean isForManualUsage,
		SkuMovementReasonRegisterInStore registerInSourceStore, 
		SkuMovementReasonRegisterInStore registerInTargetStore,
		UUID predefinedTargetStoreId
	) {
		_code = code;
		_name = name;
		_description = description;
		_state = state;
		_purposeId = purposeId;
		_sourceStoreTypeId = sourceStoreTypeId;
		_targetStoreTypeId = targetStoreTypeId;
		_isCanceling = isCanceling;
		_internalKind = internalKind;
		_isUserDefined = isUserDefined;
		_isForManualUsage = isForManualUsage;
		_registerInSourceStore = registerInSourceStore; 
		_registerInTargetStore = registerInTargetStore;
		_predefinedTargetStoreId = predefinedTargetStoreId;
	}

	@Override
	public void finishUpload() {
		setNotChanged();		
	}
	
	/**
	 * item must be non-null because its purpose id is read unconditionally. A null source or
	 * target store turns into a null type id in the filter.
	 */
	public static SkuMovementReason findReasonForEditStoreItem(
		SkuStoreItem item,
		SkuStore sourceStore,
		SkuStore targetStore
	) {
		SkuMovementReason reason = null;

		// The search criteria are the fixed internal kind "SItemModif", non-cancelling reasons,
		// the item's purpose, and the store types of both ends.
		SkuMovementReasonFilter filter = new SkuMovementReasonFilter();
		filter.state = EntityState.Active;
		filter.InternalKind = "SItemModif";
		filter.PurposeId = item.getPurposeId();
		filter.SourceStoreTypeId = sourceStore == null ? null : sourceStore.getTypeId();  
		filter.TargetStoreTypeId = targetStore == null ? null : targetStore.getTypeId();
		filter.IsCanceling = false;
		
		// First pass: only Active reasons.
		List<SkuMovementReason> reasons = SfaApp.getInstance().getDao(SkuMovementReason.class).getByFilter(filter);
		//fallback - reasons of any state, still filtered by the other criteria
		if(reasons.size() == 0)
		{
			// Only the state condition is dropped. For example, if the matching reason is
			// inactive, the first query returns an empty list, the second returns that reason, and
			// it is used.
			filter.state = null;
			reasons = SfaApp.getInstance().getDao(SkuMovementReason.class).getByFilter(filter);
		}
		
		if(reasons.size() > 0)
		{
			// When several reasons match, the first in the order getByFilter returns is chosen. If
			// neither query matches, null is returned.
			reason = reasons.get(0);
		}
		
		return reason;
	}
}
