/*
 * Links a store check to a shelf state type by holding the two UUIDs in
 * tblStoreCheckShelfStateType. updateFromJson either refreshes both ids from server data or marks
 * the link for deletion, depending on the RS flag. There are getters but no setters, so the ids
 * change only through updateProperties.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.utils.JsonUtility;

import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "tblStoreCheckShelfStateType")
public class StoreCheckShelfStateType extends SfaEntity {
	private static final long serialVersionUID = 1L;

	/**
	 * Column names are PascalCase here, matching the JSON key ShelfStateTypeId, which is read
	 * through this constant.
	 */
	public static class Fields extends SfaEntity.Fields {
		public static final String SHELF_STATE_TYPE_ID = "ShelfStateTypeId";
		public static final String STORE_CHECK_ID = "StoreCheckId";

		public static final String TABLE_NAME = "tblStoreCheckShelfStateType";
	}

	/**
	 * Both id columns are indexed, which supports looking up links from either side.
	 */
	@DatabaseField(columnName = Fields.STORE_CHECK_ID, canBeNull = false, index = true)
	private UUID _storeCheckId;

	@DatabaseField(columnName = Fields.SHELF_STATE_TYPE_ID, canBeNull = false, index = true)
	private UUID _shelfStateTypeId;

	public StoreCheckShelfStateType() {
	}

	public UUID getStoreCheckId() {
		return _storeCheckId;
	}

	public UUID getShelfStateTypeId() {
		return _shelfStateTypeId;
	}

	@Override
	public void updateFromJson(final JSONObject updater) throws JSONException, SQLException, SfaException {

		// getBoolean throws a JSONException when the RS key is missing. When RS is false the
		// stored ids are left as they are and only the delete request is set.
		if (updater.getBoolean("RS")) {
			updateProperties(JsonUtility.GetUUID(updater, "StoreCheckId", false),
					JsonUtility.GetUUID(updater, Fields.SHELF_STATE_TYPE_ID, false));
		} else {
			setDeleteRequested(true);
		}
	}

	/**
	 * Assigns both ids directly; this and updateFromJson are the only writers.
	 */
	public void updateProperties(final UUID storeCheckId, final UUID shelfStateTypeId) {
		_storeCheckId = storeCheckId;
		_shelfStateTypeId = shelfStateTypeId;
	}
}
