/*
 * ORMLite entity for tblCustomerEntityTag that also declares Serializable. Its JSON update
 * override only delegates to the base class, so it adds no behaviour of its own.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.sfa.entities.base.CustomerEntityTagBase;

import java.io.Serializable;
import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "tblCustomerEntityTag")
public class CustomerEntityTag extends CustomerEntityTagBase implements Serializable {

	private static final long serialVersionUID = 3670764190369012890L;

	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
		super.updateFromJson(json);
	}

}
