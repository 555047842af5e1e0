/*
 * Binds BusinessRequestBase to tblBusinessRequest and overrides getJsonData so serialization uses
 * the nested Json, which only passes the entity to the base Json constructor.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.BusinessRequestBase;

@DatabaseTable(tableName = "tblBusinessRequest")
public class BusinessRequest extends BusinessRequestBase {

    private static final long serialVersionUID = -1373086522260258116L;

    @Override
    public Object getJsonData() {
        return new Json(this);
    }

    public static class Json extends BusinessRequestBase.Json {
        public Json(BusinessRequest item) {
            super(item);
        }
    }
}
