/*
 * ORMLite-mapped row of tblSecondaryPlacementLocation that supplies a name through INameProvider.
 * Its fields and JSON loading come from the base class, and updateFromJson only calls it.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.sfa.entities.base.SecondaryPlacementLocationBase;

import java.io.Serializable;
import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "tblSecondaryPlacementLocation")
public class SecondaryPlacementLocation extends SecondaryPlacementLocationBase implements INameProvider, Serializable
{	
	private static final long serialVersionUID = 6304736425581801369L;

	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
		super.updateFromJson(json);
	}
}
