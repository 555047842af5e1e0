/*
 * ORMLite entity mapped to tblSkuMovementReason and usable wherever a name provider is expected.
 * SkuMovementReasonBase does all the JSON parsing, and the reason ids grouped by
 * SkuMovementReasonType identify rows of this kind.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.sfa.entities.base.SkuMovementReasonBase;

import java.io.Serializable;
import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "tblSkuMovementReason")
public class SkuMovementReason extends SkuMovementReasonBase implements Serializable, INameProvider {

	private static final long serialVersionUID = 8949280390281658772L;

	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
		super.updateFromJson(json);
	}
}
