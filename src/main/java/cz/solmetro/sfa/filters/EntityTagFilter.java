/*
 * Filters entity tags by name, state and tag type, and can narrow them to tags linked to one SKU
 * or one customer. Those links are checked through raw EXISTS sub-queries against the link tables.
 * Each raw fragment is null when its id is unset, and Sorting has no default, so it stays null
 * unless assigned.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.IDaoFilter;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.RawFilter;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.entities.EntityState;

import java.util.UUID;

public class EntityTagFilter implements IDaoFilter
{

    public EntityState State;

    public UUID TagTypeId;

    public String Name;

    public UUID CustomerId;

    public UUID SkuId;

    public SortingClause Sorting;


    @Override
    public IClause[] getFilter()
    {
        return new IClause[] {
            new EqualFilter("name", this.Name),
            new EqualFilter("state", this.State),
            new EqualFilter("tag_type_id", this.TagTypeId),
            new RawFilter(this.getSkuRawFilter()),
            new RawFilter(this.getCustomerRawFilter()),
            this.Sorting
        };
    }

    private String getSkuRawFilter()
    {
        if (this.SkuId == null) { return null; }

        // With SkuId set this yields EXISTS ( SELECT * FROM `tblSkuEntityTag` WHERE tag_id =
        // tblEntityTag.id AND sku_id = '<uuid>'), correlated to the outer tblEntityTag row, with
        // the UUID's text quoted as a string literal.
        return String.format("EXISTS ( SELECT * FROM `%s` WHERE %s = %s.%s AND %s = '%s')",
                "tblSkuEntityTag",
                "tag_id",
                "tblEntityTag",
                "id",
                "sku_id",
                this.SkuId);
    }

    private String getCustomerRawFilter()
    {
        if (this.CustomerId == null) { return null; }

        // Same shape as the SKU fragment, but the customer link table names its tag column
        // entity_tag_id instead of tag_id.
        return String.format("EXISTS ( SELECT * FROM `%s` WHERE %s = %s.%s AND %s = '%s')",
                "tblCustomerEntityTag",
                "entity_tag_id",
                "tblEntityTag",
                "id",
                "customer_id",
                this.CustomerId);
    }

    public static SortingClause getSortByName()
    {
        // Uses SortingClause's single-column constructor, which takes no direction argument.
        return new SortingClause("name");
    }
}
