/*
 * ORMLite entity for one package level of a SKU in tblSkuPackage. Each level has a unit, plus an
 * optional sub-unit and count, and SkuPackageHierarchy links the levels into chains.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.sfa.entities.base.SkuPackageBase;

import java.io.Serializable;
import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "tblSkuPackage")
public class SkuPackage extends SkuPackageBase implements Serializable {

	private static final long serialVersionUID = -5883901809956127255L;

	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
		super.updateFromJson(json);
	}
}
