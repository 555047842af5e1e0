/*
 * Binds BusinessRequestTraceBase to tblBusinessRequestTrace; getJsonData returns the nested Json,
 * which only forwards the entity to BusinessRequestTraceBase.Json, so the output has no fields
 * beyond the base ones.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.BusinessRequestTraceBase;

@DatabaseTable(tableName = "tblBusinessRequestTrace")
public class BusinessRequestTrace extends BusinessRequestTraceBase {

    private static final long serialVersionUID = -1056352804324841436L;

    @Override
    public Object getJsonData() {
        return new Json(this);
    }

    public static class Json extends BusinessRequestTraceBase.Json {
        public Json(BusinessRequestTrace item) {
            super(item);
        }
    }
}
