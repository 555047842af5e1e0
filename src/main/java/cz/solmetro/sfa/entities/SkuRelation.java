package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.sfa.entities.base.SkuRelationBase;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ORMLite persists this entity in tblSkuRelation; unlike its siblings it does not itself declare
 * Serializable.
 */
@DatabaseTable(tableName = "tblSkuRelation")
public class SkuRelation extends SkuRelationBase {

	private static final long serialVersionUID = -946957608187228954L;

	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
		super.updateFromJson(json);
	}
}
