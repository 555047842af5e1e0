/*
 * ORMLite-mapped row of tblSecondaryPlacementSize that supplies a name through INameProvider. Its
 * fields and JSON loading are in the base class, which updateFromJson calls unchanged.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.sfa.entities.base.SecondaryPlacementSizeBase;

import java.io.Serializable;
import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "tblSecondaryPlacementSize")
public class SecondaryPlacementSize extends SecondaryPlacementSizeBase implements INameProvider, Serializable
{	
	private static final long serialVersionUID = 1297478563367260239L;

	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
		super.updateFromJson(json);
	}
}
