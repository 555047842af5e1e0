/*
 * Persisted planned date and time tied to a parent entity, identified by a type string and an id.
 * updateFromJson either flags the item for deletion or sets the id and all three fields from
 * server JSON. getParent looks up the parent through the DAO chosen by _parentType.
 */
package cz.solmetro.amber.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.utils.JsonUtility;

import java.sql.SQLException;
import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = SchedulingTriggerPlanItem.Fields.TABLE_NAME)
public class SchedulingTriggerPlanItem extends SfaEntity {

	public static class Fields extends SfaEntity.Fields {
		public static final String  TABLE_NAME = "tblSchedulingTriggerPlanItem", PARENT_TYPE = "parent_type", 
				PARENT_ID = "parent_id", PLANNED_DATE_TIME = "planned_date_time";
	}

	private static final long serialVersionUID = -2495041231769308830L;

	@DatabaseField(canBeNull=false, columnName=Fields.PARENT_TYPE)
	private String _parentType;

	@DatabaseField(canBeNull=false, columnName=Fields.PARENT_ID, index=true)
	private UUID _parentId;

	@DatabaseField(canBeNull=false, columnName=Fields.PLANNED_DATE_TIME)
	private Date _plannedDateTime;
	
	public Date getPlannedDateTime() {
		return _plannedDateTime;
	}
	
	public String getParentType() {
		return _parentType;
	}
	
	public UUID getParentId() {
		return _parentId;
	}
	
	/**
	 * Loads on each call, with the DAO picked by the stored type string, so _parentType must be a
	 * value that getDao(String) can resolve.
	 */
	public SfaEntity getParent() {
		return getDao(_parentType).load(_parentId);
	}
	
	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
		// A false "RS" only requests deletion and leaves the id and fields untouched.
		if(!json.getBoolean("RS")) {
			setDeleteRequested(true);
		} else {
			setId(JsonUtility.GetUUID(json, "Id", false));
			updateProperties(JsonUtility.GetString(json, "ParentType", false),
					JsonUtility.GetUUID(json, "ParentId", false),
					JsonUtility.GetDate(json, "PlannedDateTime", false));
		}
	}

	public void updateProperties(String parentType, UUID parentId, Date plannedDateTime) {
		_parentType = parentType;
		_parentId = parentId;
		_plannedDateTime = plannedDateTime;
	}

}
