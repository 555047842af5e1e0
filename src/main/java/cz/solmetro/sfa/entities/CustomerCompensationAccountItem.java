/*
 * Entity mapped to tblCustomerCompensationAccountItem. getJsonData returns the local Json
 * subclass, whose constructor only delegates to CustomerCompensationAccountItemBase.Json.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.CustomerCompensationAccountItemBase;

@DatabaseTable(tableName = "tblCustomerCompensationAccountItem")
public class CustomerCompensationAccountItem extends CustomerCompensationAccountItemBase {

    private static final long serialVersionUID = 8776485622980030964L;

    /**
     * The JSON payload is an instance of this class's Json type rather than the base type.
     */
    @Override
    public Object getJsonData() {
        return new Json(this);
    }

    public static class Json extends CustomerCompensationAccountItemBase.Json {

        public Json(CustomerCompensationAccountItem entity) {
            super(entity);
        }
    }
}
