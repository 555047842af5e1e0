/*
 * ORMLite entity for tblCustomerMerchandiser. Its updateFromJson override only calls the base
 * implementation, so JSON handling is entirely the base class's.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.sfa.entities.base.CustomerMerchandiserBase;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "tblCustomerMerchandiser")
public class CustomerMerchandiser extends CustomerMerchandiserBase {

	private static final long serialVersionUID = 8321540996041801939L;

	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
		super.updateFromJson(json);
	}

}
