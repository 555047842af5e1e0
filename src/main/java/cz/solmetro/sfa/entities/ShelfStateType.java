/*
 * ORM entity mapped to table tblShelfStateType that inherits its columns from ShelfStateTypeBase
 * and also serves as an INameProvider and a Serializable object.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.sfa.entities.base.ShelfStateTypeBase;

import java.io.Serializable;
import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "tblShelfStateType")
public class ShelfStateType extends ShelfStateTypeBase implements Serializable, INameProvider
{
	private static final long serialVersionUID = -183021460766023172L;
	
	/**
	 * Only forwards to the base class, so JSON import works exactly as ShelfStateTypeBase defines
	 * it, and its exceptions pass through unchanged.
	 */
	@Override
	public void updateFromJson(JSONObject jsonObject) throws JSONException, SQLException, SfaException
	{
		super.updateFromJson(jsonObject);
	}
}
