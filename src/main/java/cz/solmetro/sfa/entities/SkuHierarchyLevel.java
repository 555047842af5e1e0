/*
 * ORMLite entity mapped to tblSkuHierarchyLevel; SkuHierarchyLevelBase does all field mapping and
 * JSON parsing, and this class adds only its table binding, the name-provider interface and a
 * fixed serialization id.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.sfa.entities.base.SkuHierarchyLevelBase;

import java.io.Serializable;
import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "tblSkuHierarchyLevel")
public class SkuHierarchyLevel extends SkuHierarchyLevelBase implements Serializable, INameProvider {

	/**
	 * Fixed so that serialized instances stay readable when this class is rebuilt.
	 */
	private static final long serialVersionUID = 8357568766815766332L;

	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
		super.updateFromJson(json);
	}
}
