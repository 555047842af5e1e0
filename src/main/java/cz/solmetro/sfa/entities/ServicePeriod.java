/*
 * ORMLite-mapped row of tblServicePeriod tying a customer to a week day. Fields and JSON loading
 * sit in the base class, and updateFromJson calls it unchanged.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.sfa.entities.base.ServicePeriodBase;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "tblServicePeriod")
public class ServicePeriod extends ServicePeriodBase
{	
	private static final long serialVersionUID = 5095500992251075295L;

	/**
	 * Creates the period for the given customer and day through the base constructor.
	 */
	public ServicePeriod(Customer customer, WeekDay day) {
		super(customer, day);
	}
	
	public ServicePeriod() {
		super();
	}

	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
		super.updateFromJson(json);
	}
}
