/*
 * Entity mapped to tblCustomerCompensationDiscount. getJsonData returns the local Json subclass,
 * whose constructor only delegates to the base Json.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.CustomerCompensationDiscountBase;

@DatabaseTable(tableName = "tblCustomerCompensationDiscount")
public class CustomerCompensationDiscount extends CustomerCompensationDiscountBase {

    private static final long serialVersionUID = 7297770561535326752L;

    /**
     * The JSON payload is an instance of this class's Json type rather than the base type.
     */
    @Override
    public Object getJsonData() {
        return new Json(this);
    }

    public static class Json extends CustomerCompensationDiscountBase.Json {

        public Json(CustomerCompensationDiscount entity) {
            super(entity);
        }
    }
}
