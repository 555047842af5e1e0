/*
 * Entity mapped to tblCustomerComplaint. getJsonData returns the local Json subclass, whose
 * constructor only delegates to CustomerComplaintBase.Json.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.CustomerComplaintBase;

@DatabaseTable(tableName = "tblCustomerComplaint")
public class CustomerComplaint extends CustomerComplaintBase {

    private static final long serialVersionUID = -6532988484428650475L;

    @Override
    public Object getJsonData() {
        return new Json(this);
    }

    public static class Json extends CustomerComplaintBase.Json {

        public Json(CustomerComplaint entity) {
            super(entity);
        }

    }
}
