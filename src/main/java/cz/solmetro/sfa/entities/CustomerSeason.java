/*
 * ORMLite entity for tblCustomerSeason. Its constructors and its JSON update pass straight through
 * to CustomerSeasonBase.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.sfa.entities.base.CustomerSeasonBase;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "tblCustomerSeason")
public class CustomerSeason extends CustomerSeasonBase {

    private static final long serialVersionUID = 645400174542844581L;

    public CustomerSeason() {
        super();
    }

    /**
     * Creates a season row for the given customer and month through the base constructor.
     */
    public CustomerSeason(Customer customer, MonthName month) {
        super(customer, month);
    }

    /**
     * Adds no parsing of its own beyond the base class.
     */
    @Override
    public void updateFromJson(JSONObject jData) throws JSONException, SQLException, SfaException {
        super.updateFromJson(jData);
    }
}
