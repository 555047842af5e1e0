/*
 * Maps BusinessRequestCategoryBase onto tblBusinessRequestCategory; getJsonData returns the nested
 * Json, which adds no fields and delegates to BusinessRequestCategoryBase.Json, so the output
 * holds exactly the base fields.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.BusinessRequestCategoryBase;

@DatabaseTable(tableName = "tblBusinessRequestCategory")
public class BusinessRequestCategory extends BusinessRequestCategoryBase {

    private static final long serialVersionUID = -2485926975882696835L;

    @Override
    public Object getJsonData() {
        return new Json(this);
    }

    public static class Json extends BusinessRequestCategoryBase.Json {

        public Json(BusinessRequestCategory item) {
            super(item);
        }
    }
}
