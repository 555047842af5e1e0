/*
 * Code-table entity for inventory statuses stored in tblInventoryStatus, extending CodeTableBase
 * with a required integer position column. updateFromJson lets the base class fill its inherited
 * fields from the JSON object first, then reads Position. That position is the first sort key
 * InventoryStatusesForOrder uses, ahead of name and id.
 */
package cz.solmetro.sfa.entities.emco;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.entities.CodeTableBase;
import cz.solmetro.amber.utils.JsonUtility;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = InventoryStatus.Fields.TABLE_NAME)
public class InventoryStatus extends CodeTableBase {

	private static final long serialVersionUID = 1L;


	// -----------------------------------------------------------------------------
	// local data members
	// -----------------------------------------------------------------------------
	@DatabaseField(columnName = Fields.POSITION, canBeNull = false)
	private int position;


	// -----------------------------------------------------------------------------
	// properties
	// -----------------------------------------------------------------------------
	public int getPosition() { return position; }

	// -----------------------------------------------------------------------------
	// class methods
	// -----------------------------------------------------------------------------
	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
		// Base fields must be loaded first; dropping this call would leave the inherited
		// code-table columns unchanged.
		super.updateFromJson(json);
		// The JSON key is "Position", which differs in case from the column name position;
		// JSONObject keys are case-sensitive.
		this.position = JsonUtility.GetInteger(json, "Position", false);
	}

	// ----------------------------------------------------------------------------------------
	// Subclasses
	// ----------------------------------------------------------------------------------------
	public static class Fields extends CodeTableBase.Fields {
		public static final String POSITION = "position";
		public static final String TABLE_NAME = "tblInventoryStatus";
	}

}
