/*
 * A serializable filter that builds one equality clause for each of five id columns: sku, sku
 * category, customer, area and type. Each clause is built from its capitalized public field
 * whether that field is set or not, and they are returned in that order.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.IDaoFilter;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.entities.EntityState;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SalesSkuFilter implements Serializable, IDaoFilter {

    private static final long serialVersionUID = 8308080524972527295L;

    public EntityState State;
    public UUID SkuId;
    public UUID SkuCategoryId;
    public UUID CustomerId;
    public UUID AreaId;
    public UUID TypeId;

    @Override
    public IClause[] getFilter() {

        List<IClause> clauses = new ArrayList<>();
        clauses.add(new EqualFilter("sku_id", SkuId));
        clauses.add(new EqualFilter("sku_category_id", SkuCategoryId));
        clauses.add(new EqualFilter("customer_id", CustomerId));
        clauses.add(new EqualFilter("area_id", AreaId));
        clauses.add(new EqualFilter("type_id", TypeId));

        // Passing an array of the exact size lets toArray fill it directly instead of allocating
        // another.
        return clauses.toArray(new IClause[clauses.size()]);
    }
}
