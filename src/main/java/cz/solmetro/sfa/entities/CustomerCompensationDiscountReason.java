/*
 * Entity mapped to tblCustomerCompensationDiscountReason. Its updateFromJson override only calls
 * the base implementation, so JSON updates behave exactly as in
 * CustomerCompensationDiscountReasonBase.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.sfa.entities.base.CustomerCompensationDiscountReasonBase;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "tblCustomerCompensationDiscountReason")
public class CustomerCompensationDiscountReason extends CustomerCompensationDiscountReasonBase {

    private static final long serialVersionUID = -1320311216645987842L;

    @Override
    public void updateFromJson(JSONObject otherJObject) throws JSONException, SQLException, SfaException {
        super.updateFromJson(otherJObject);
    }
}
