/*
 * Holds a trace record for a scheduling trigger: the parent entity it belongs to, its org unit, an
 * optional customer, related entity and related user, and the time it last ran. Each setter
 * reports the old and new value to the inherited requestUpload. updateFromJson and
 * updateProperties assign fields directly, so loading from JSON does not go through that path, and
 * finishUpload resets the change state. The static findRelatedTrace overloads search an in-memory
 * collection for the trace matching a parent plus an optional related entity and user. getJsonData
 * wraps the current values in the nested Json class.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.collections.CollectionQuery;
import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.entities.IJsonProvider;
import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.SchedulingTriggerSfaTrace;

import java.sql.SQLException;
import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SchedulingTriggerSfaTraceBase extends UploadableEntity implements IJsonProvider
{
	//------------------------------------------------------------------------------------------------------------
	private static final long serialVersionUID = 2666055567110417599L;

	/**
	 * Column-name constants are nested in Fields, which extends UploadableEntity.Fields so the
	 * inherited column names are reachable through the same class.
	 */
	public static class Fields extends UploadableEntity.Fields
	{
		public static final String TABLE_NAME = "tblSchedulingTriggerSfaTrace";
		
		public static final String PARENT_ID = "parent_id";
		public static final String PARENT_TYPE = "parent_type";
		public static final String ORG_UNIT_ID = "org_unit_id";
		public static final String CUSTOMER_ID = "customer_id";
		public static final String LAST_RUN_DATE_TIME = "last_run_date_time";
		public static final String RELATED_ENTITY_ID = "related_entity_id";
		public static final String RELATED_ENTITY_TYPE = "related_entity_type";
		public static final String RELATED_USER_ID = "related_user_id";
	}
	
	@DatabaseField(columnName = Fields.PARENT_ID, canBeNull = false)
	private UUID _parentId;
	
	@DatabaseField(columnName = Fields.PARENT_TYPE, canBeNull = false)
	private String _parentType;
	
	@DatabaseField(columnName = Fields.ORG_UNIT_ID, canBeNull = false)
	private UUID _orgUnitId;
	
	/**
	 * Customer, related entity, related type and related user are the only nullable columns, and
	 * updateFromJson passes true as the third JsonUtility argument for exactly these keys and
	 * false for the required ones.
	 */
	@DatabaseField(columnName = Fields.CUSTOMER_ID, canBeNull = true)
	private UUID _customerId;
	
	@DatabaseField(columnName = Fields.LAST_RUN_DATE_TIME, canBeNull = false)
	private Date _lastRunDateTime;
	
	@DatabaseField(columnName = Fields.RELATED_ENTITY_ID, canBeNull = true)
	private UUID _relatedEntityId;
	
	@DatabaseField(columnName = Fields.RELATED_ENTITY_TYPE, canBeNull = true)
	private String _relatedEntityType;
	
	@DatabaseField(columnName = Fields.RELATED_USER_ID, canBeNull = true)
	private UUID _relatedUserId;
	
	//------------------------------------------------------------------------------------------------------------
	public SchedulingTriggerSfaTraceBase()
	{
		
	}
	
	//------------------------------------------------------------------------------------------------------------
	public UUID getParentId()
	{
		return this._parentId;
	}
	
	//------------------------------------------------------------------------------------------------------------
	public void setParentId(UUID value)
	{
		// The previous value is captured before assignment so requestUpload receives both old and
		// new values; every setter in this class follows this capture, assign, report order.
		UUID oldValue = this._parentId;
		this._parentId = value;
		
		this.requestUpload(oldValue, value);
	}
	
	//------------------------------------------------------------------------------------------------------------
	public String getParentType()
	{
		return this._parentType;
	}
	
	//------------------------------------------------------------------------------------------------------------
	public void setParentType(String value)
	{
		String oldValue = this._parentType;
		this._parentType = value;
		
		this.requestUpload(oldValue, value);
	}
	
	//------------------------------------------------------------------------------------------------------------
	public UUID getOrgUnitId()
	{
		return this._orgUnitId;
	}
	
	//------------------------------------------------------------------------------------------------------------
	public OrgUnit getOrgUnit()
	{
		// Loaded through the DAO on each call; no entity is cached on this object.
		return this.getDao(OrgUnit.class).load(_orgUnitId);
	}
	
	//------------------------------------------------------------------------------------------------------------
	public void setOrgUnit(OrgUnit value)
	{
		UUID oldValue = this._orgUnitId;
		// Stores whatever id getNullableId returns for the given entity, and reports that stored
		// id, not the entity, as the new value.
		this._orgUnitId = getNullableId(value);
		
		this.requestUpload(oldValue, this._orgUnitId);
	}
	
	//------------------------------------------------------------------------------------------------------------
	public void setOrgUnitId(UUID value)
	{
		UUID oldValue = this._orgUnitId;
		this._orgUnitId = value;
		this.requestUpload(oldValue, value);
	}
	
	//------------------------------------------------------------------------------------------------------------
	public UUID getCustomerId()
	{
		return this._customerId;
	}
	
	//------------------------------------------------------------------------------------------------------------
	public Customer getCustomer()
	{
		// Loaded by id on each call; the id may be null because this column is nullable.
		return this.getDao(Customer.class).load(this._customerId);
	}
	
	//------------------------------------------------------------------------------------------------------------
	public void setCustomer(Customer value)
	{
		UUID oldValue = this._customerId;
		this._customerId = getNullableId(value);
		this.requestUpload(oldValue, this._customerId);
	}
	
	//------------------------------------------------------------------------------------------------------------
	public void setCustomerId(UUID value)
	{
		UUID oldValue = this._customerId;
		this._customerId = value;
		this.requestUpload(oldValue, value);
	}
	
	//------------------------------------------------------------------------------------------------------------
	public Date getLastRunDateTime()
	{
		return this._lastRunDateTime;
	}
	
	//------------------------------------------------------------------------------------------------------------
	public void setLastRunDateTime(Date value)
	{
		Date oldValue = this._lastRunDateTime;
		this._lastRunDateTime = value;
		this.requestUpload(oldValue, value);
	}
	
	//------------------------------------------------------------------------------------------------------------
	public UUID getRelatedEntityId()
	{
		return this._relatedEntityId;
	}
	
	//------------------------------------------------------------------------------------------------------------
	public void setRelatedEntityId(UUID value)
	{
		UUID oldValue = this._relatedEntityId;
		this._relatedEntityId = value;
		this.requestUpload(oldValue, value);
	}
	
	//------------------------------------------------------------------------------------------------------------
	public String getRelatedEntityType()
	{
		return this._relatedEntityType;
	}
	
	//------------------------------------------------------------------------------------------------------------
	public void setRelatedEntityType(String value)
	{
		String oldValue = this._relatedEntityType;
		this._relatedEntityType = value;
		this.requestUpload(oldValue, value);
	}
	
	//------------------------------------------------------------------------------------------------------------
	public UUID getRelatedUserId()
	{
		return this._relatedUserId;
	}
	
	//------------------------------------------------------------------------------------------------------------
	public void setRelatedUserId(UUID value)
	{
		UUID oldValue = this._relatedUserId;
		this._relatedUserId = value;
		
		this.requestUpload(oldValue, value);
	}
	
	//------------------------------------------------------------------------------------------------------------
	@Override
	public void updateFromJson(JSONObject content) throws JSONException, SQLException, SfaException
	{
		// The id is read through JsonUtility with the required flag, while the step entities parse
		// it with UUID.fromString.
		this.setId(JsonUtility.GetUUID(content, "Id", false));
		
		UUID parentId = JsonUtility.GetUUID(content, "ParentId", false);
		String parentType = JsonUtility.GetString(content, "ParentType", false);
		UUID orgUnitId = JsonUtility.GetUUID(content, "OrgUnitId", false);
		UUID customerId = JsonUtility.GetUUID(content, "CustomerId", true);
		Date lastRunDateTime = JsonUtility.GetDate(content, "LastRunDateTime", false);
		UUID relatedEntityId = JsonUtility.GetUUID(content, "RelatedEntityId", true);
		String relatedEntityType = JsonUtility.GetString(content, "RelatedEntityType", true);
		UUID relatedUserId = JsonUtility.GetUUID(content, "RelatedUserId", true);
		
		// Fields are assigned through updateProperties, not the setters, so values loaded here are
		// not reported through requestUpload.
		this.updateProperties(parentId, 
				parentType, 
				orgUnitId, 
				customerId, 
				lastRunDateTime, 
				relatedEntityId, 
				relatedEntityType, 
				relatedUserId);
	}
	
	//------------------------------------------------------------------------------------------------------------
	public void updateProperties(UUID parentId,
									String parentType,
									UUID orgUnitId,
									UUID customerId,
									java.util.Date lastRunDateTime,
									UUID relatedEntityId,
									String relatedEntityType,
									UUID relatedUserId)
	{
		// Direct assignment of all eight fields; a null in a required field is only rejected when
		// the row is written.
		this._parentId = parentId;
		this._parentType = parentType;
		this._orgUnitId = orgUnitId;
		this._customerId = customerId;
		this._lastRunDateTime = lastRunDateTime;
		this._relatedEntityId = relatedEntityId;
		this._relatedEntityType = relatedEntityType;
		this._relatedUserId = relatedUserId;
	}

	//------------------------------------------------------------------------------------------------------------
	@Override
	public void finishUpload()
	{
		// Only calls the inherited setNotChanged; no field value is modified.
		this.setNotChanged();
	}

	//------------------------------------------------------------------------------------------------------------
	@Override
	public Object getJsonData()
	{
		// Builds a new Json snapshot on every call, so later setter calls do not alter a snapshot
		// already built, except through the shared Date object.
		return new Json(this);
	}
	
	//------------------------------------------------------------------------------------------------------------
	public static SchedulingTriggerSfaTrace findRelatedTrace(EntityCollection<SchedulingTriggerSfaTrace> collection, SfaEntity sfaEntity)
	{
		// The cast selects the SfaEntity overload; a bare null would match both three-argument
		// overloads, SfaEntity and User, and fail to compile as ambiguous.
		return findRelatedTrace(collection, sfaEntity, (SfaEntity)null);
	}
	
	//------------------------------------------------------------------------------------------------------------
	public static SchedulingTriggerSfaTrace findRelatedTrace(EntityCollection<SchedulingTriggerSfaTrace> collection, SfaEntity sfaEntity, SfaEntity relatedEntity)
	{
		// Delegates with no user, so only the parent and related entity are matched.
		return findRelatedTrace(collection, sfaEntity, relatedEntity, null);
	}
	
	//------------------------------------------------------------------------------------------------------------
	public static SchedulingTriggerSfaTrace findRelatedTrace(EntityCollection<SchedulingTriggerSfaTrace> collection, SfaEntity sfaEntity, User relatedUser)
	{
		// Delegates with no related entity, so only the parent and related user are matched.
		return findRelatedTrace(collection, sfaEntity, null, relatedUser);
	}
	
	//------------------------------------------------------------------------------------------------------------
	public static SchedulingTriggerSfaTrace findRelatedTrace(EntityCollection<SchedulingTriggerSfaTrace> collection, final SfaEntity sfaEntity, final SfaEntity relatedEntity, final User user)
	{
		// Every branch requires the trace's parentId to equal sfaEntity's id, so sfaEntity must
		// not be null. A null relatedEntity or user means that field is not checked at all. For
		// example, with relatedEntity given and user null, a trace with the right parent and
		// related entity matches whatever its related user is.
		SchedulingTriggerSfaTrace result = collection.first(new CollectionQuery<SchedulingTriggerSfaTrace, Boolean>()
		{
			//------------------------------------------------------------------------------------------------------------
			@Override
			public Boolean apply(SchedulingTriggerSfaTrace trace)
			{
				if(relatedEntity != null && user != null)
				{
					// equals is called on the argument's id, so a trace whose nullable related ids
					// are null yields false instead of throwing; trace.getParentId() is
					// dereferenced directly and relies on parentId being set.
					return trace.getParentId().equals(sfaEntity.getId()) && relatedEntity.getId().equals(trace.getRelatedEntityId()) && user.getId().equals(trace.getRelatedUserId());
				}
				else if(relatedEntity != null)
				{
					return trace.getParentId().equals(sfaEntity.getId()) && relatedEntity.getId().equals(trace.getRelatedEntityId());
				}
				else if(user != null)
				{
					return trace.getParentId().equals(sfaEntity.getId()) && user.getId().equals(trace.getRelatedUserId());
				}
				else
				{
					// With neither a related entity nor a user given, any trace for the parent
					// matches, whatever its related fields hold.
					return trace.getParentId().equals(sfaEntity.getId());
				}
			}
		});
		
		// Returned exactly as collection.first yields it for this predicate.
		return result;
	}

	/**
	 * Flat serialization form: public final fields copied through the getters at construction, on
	 * top of what SfaEntity.Json takes from the base entity.
	 */
	public static class Json extends SfaEntity.Json
	{
		public final UUID parentId;
		public final String parentType;
		public final UUID orgUnitId;
		public final UUID customerId;
		public final Date lastRunDateTime;
		public final UUID relatedEntityId;
		public final String relatedEntityType;
		public final UUID relatedUserId;

		//---------------------------------------------------------------------
		public Json(SchedulingTriggerSfaTraceBase entity)
		{
			// The super call must come first in a Java constructor; it fills the inherited fields
			// before the trace-specific ones.
			super(entity);
			this.parentId = entity.getParentId();
			this.parentType = entity.getParentType();
			this.orgUnitId = entity.getOrgUnitId();
			this.customerId = entity.getCustomerId();
			this.lastRunDateTime = entity.getLastRunDateTime();
			this.relatedEntityId = entity.getRelatedEntityId();
			this.relatedEntityType = entity.getRelatedEntityType();
			this.relatedUserId = entity.getRelatedUserId();
		}
	}
}
