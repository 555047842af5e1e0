/*
 * Persisted link row that joins an inventory id to a discrepancy reason id, with both columns
 * required and indexed. updateFromJson fills the row from a JSON object, either copying the two
 * ids or marking the row for deletion.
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

@DatabaseTable(tableName = InventoryAssignedDiscrepancyReason.Fields.TABLE_NAME)
public class InventoryAssignedDiscrepancyReason extends SfaEntity {

    /**
     * Table and column names are constants so the annotations below and any other code share the
     * same strings.
     */
    public static class Fields extends SfaEntity.Fields {
        public static final String TABLE_NAME = "tblInventoryAssignedDiscrepancyReason";
        public static final String INVENTORY_ID = "inventory_id";
        public static final String DISCREPANCY_REASON_ID = "discrepancy_reason_id";
    }

    @DatabaseField(index = true, columnName = Fields.INVENTORY_ID, canBeNull = false)
    private UUID _inventoryId;

    @DatabaseField(index = true, columnName = Fields.DISCREPANCY_REASON_ID, canBeNull = false)
    private UUID _discrepancyReasonId;

    private static final long serialVersionUID = 1L;

    public UUID getinventoryId() {
        return _inventoryId;
    }

    public UUID getDiscrepancyReasonId() {
        return _discrepancyReasonId;
    }

    @Override
    public void updateFromJson(JSONObject jsonRow) throws JSONException, SQLException, SfaException {
        // The RS flag chooses between updating and deleting. The org.json getBoolean call throws
        // JSONException when RS is missing or not a boolean.
        boolean isActive = jsonRow.getBoolean("RS");
        if (isActive) {
            updateProperties(
                    JsonUtility.GetUUID(jsonRow, "InventoryId", false),
                    JsonUtility.GetUUID(jsonRow, "DiscrepancyReasonId", false)
            );
        } else {
            // An inactive row keeps its current ids, and only the delete request is set.
            setDeleteRequested(true);
        }
    }

    /**
     * Overwrites both ids with the values given, and nothing in this method rejects null.
     */
    public void updateProperties(UUID inventoryId, UUID discrepancyReasonId) {
        _inventoryId = inventoryId;
        _discrepancyReasonId = discrepancyReasonId;
    }
}
