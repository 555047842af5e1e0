/*
 * Maps the membership of one org unit in one entity set, with both ids indexed, and answers
 * whether an org unit lies in a set's scope. Rows are filled from JSON or marked for deletion,
 * depending on the payload's RS flag.
 */
package cz.solmetro.amber.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.filters.OrgUnitSetMemberFilter;
import cz.solmetro.amber.utils.JsonUtility;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = OrgUnitSetMember.Fields.TABLE_NAME)
public class OrgUnitSetMember extends SfaEntity {
	private static final long serialVersionUID = 1L;

	public static class Fields extends SfaEntity.Fields {
		public static final String TABLE_NAME = "tblOrgUnitSetMember";
		public static final String ENTITY_SET_ID = "entity_set_id";
		public static final String ORG_UNIT_ID = "org_unit_id";
	}

	@DatabaseField(canBeNull = false, columnName = Fields.ENTITY_SET_ID, index = true)
	private UUID _entitySetId;

	@DatabaseField(canBeNull = false, columnName = Fields.ORG_UNIT_ID, index = true)
	private UUID _orgUnitId;

	/**
	 * Passes a null tenant on to the three-argument form.
	 */
	public static boolean checkAreaScope(UUID entitySetId, UUID orgUnitId) {
		return checkAreaScope(entitySetId, orgUnitId, null);
	}

	/**
	 * A null orgUnitId always counts as in scope and needs no query. Otherwise the result is true
	 * when the DAO finds at least one member row matching both ids for the given tenant.
	 */
	public static boolean checkAreaScope(UUID entitySetId, UUID orgUnitId, ITenant tenant) {
		if (orgUnitId == null)
		{
			return true;
		}
		else
		{
			OrgUnitSetMemberFilter filter = new OrgUnitSetMemberFilter();
			filter.entitySetId = entitySetId;
			filter.orgUnitId = orgUnitId;
			List<OrgUnitSetMember> entityAreaScopeMembers = Application.getInstance().getDao(OrgUnitSetMember.class).getByFilter(filter, tenant);
			return entityAreaScopeMembers.size() > 0;
		}
	}

	public UUID getEntitySetId() {
		return _entitySetId;
	}

	public UUID getOrgUnitId() {
		return _orgUnitId;
	}

	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {

		// getBoolean throws JSONException when RS is missing, so every payload must carry it. When
		// RS is false, the row is only marked for deletion and its ids stay as loaded.
		if (json.getBoolean("RS")) {

			updateProperties(
					JsonUtility.GetUUID(json, "EntitySetId", false),
					JsonUtility.GetUUID(json, "OrgUnitId", false));

		} else {
			setDeleteRequested(true);
		}
	}

	public void updateProperties(UUID entitySetId, UUID orgUnitId) {
		_entitySetId = entitySetId;
		_orgUnitId = orgUnitId;
	}
}
