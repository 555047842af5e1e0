/*
 * ORMLite entity mapped to tblSkuOptimization. It only fixes the serialization id and passes JSON
 * updates unchanged to SkuOptimizationBase, which holds every field.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.sfa.entities.base.SkuOptimizationBase;

import java.io.Serializable;
import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "tblSkuOptimization")
public class SkuOptimization extends SkuOptimizationBase implements Serializable {

	private static final long serialVersionUID = -8704343371479355272L;

	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
		super.updateFromJson(json);
	}
}
