package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.sfa.entities.base.SkuPackageUnitBase;

import java.io.Serializable;
import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ORMLite persists this entity in tblSkuPackageUnit; updateFromJson only delegates to the base
 * class.
 */
@DatabaseTable(tableName = "tblSkuPackageUnit")
public class SkuPackageUnit extends SkuPackageUnitBase implements Serializable {

	private static final long serialVersionUID = -4542346449462609646L;

	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
		super.updateFromJson(json);
	}
}
