/*
 * ORMLite-mapped row of tblSecondaryPlacementSku listing a product assigned to a secondary
 * placement. The base class holds the fields, and updateFromJson only forwards to it.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.sfa.entities.base.SecondaryPlacementSkuBase;

import java.io.Serializable;
import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "tblSecondaryPlacementSku")
public class SecondaryPlacementSku extends SecondaryPlacementSkuBase implements Serializable
{	
	private static final long serialVersionUID = 2162070690107950535L;

	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
		super.updateFromJson(json);
	}
}
