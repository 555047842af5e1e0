/*
 * ORMLite entity for the tblSkuMovement header row that movement items are built against. JSON
 * loading is passed unchanged to SkuMovementBase, so any parsing change belongs there.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.sfa.entities.base.SkuMovementBase;

import java.io.Serializable;
import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "tblSkuMovement")
public class SkuMovement extends SkuMovementBase implements Serializable {

	private static final long serialVersionUID = 2873996853671932141L;

	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
		super.updateFromJson(json);
	}
}
