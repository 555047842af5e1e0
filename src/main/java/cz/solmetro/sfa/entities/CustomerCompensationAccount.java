/*
 * Entity mapped to tblCustomerCompensationAccount. getJsonData returns the local Json subclass,
 * whose constructor only delegates to the base Json.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.CustomerCompensationAccountBase;

@DatabaseTable(tableName = "tblCustomerCompensationAccount")
public class CustomerCompensationAccount extends CustomerCompensationAccountBase {

    private static final long serialVersionUID = -4963975729854282467L;

    /**
     * The JSON payload is an instance of this class's Json type rather than the base type.
     */
    @Override
    public Object getJsonData() {
        return new Json(this);
    }

    public static class Json extends CustomerCompensationAccountBase.Json {

        public Json(CustomerCompensationAccount entity) {
            super(entity);
        }
    }
}
