/*
 * Turns the user's filter choices into the DAO query clauses for the complaint's SKU list. It is
 * passed around as a Serializable value, in saved state and fragment arguments, and copied with
 * cloneSafe. getFilter builds a new array on every call, so a field changed in between takes
 * effect at the next load.
 */
package cz.solmetro.sfa.ui.customercomplaint;

import cz.solmetro.amber.dao.IDaoFilter;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.HierarchyWithChildrenFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.InFilter;
import cz.solmetro.amber.dao.queryclauses.IsNullFilter;
import cz.solmetro.amber.dao.queryclauses.LikeFilter;
import cz.solmetro.amber.dao.queryclauses.OrFilter;
import cz.solmetro.amber.dao.queryclauses.SubQueryFilter;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.utils.ToStringHelper;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.SkuCatalogueItem;
import cz.solmetro.sfa.filters.SkuSortingMode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Filter of the SKU list of a customer complaint (ComplaintSkuListItem: tblSku left-joined with the
 * complaint's items). Every field defaults to null, meaning "no restriction"; showIncluded and
 * showExcluded hold the complaint id when only SKUs with, or without, an active item of it are
 * wanted.
 */
public class ComplaintSkuCustomFilter implements IDaoFilter, Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    public String skuName;
    public String skuCode;
    public UUID skuCategory;
    public UUID skuBrand;
    /**
     * Null and an empty list both mean any type.
     */
    public List<UUID> skuTypes;
    public UUID showIncluded;
    public UUID showExcluded;
    /**
     * When set, only SKUs with an active SkuCatalogueItem row in that catalogue are kept.
     */
    public UUID skuCatalogueId;
    /**
     * getFilter treats null as NAME.
     */
    public SkuSortingMode sorting = SkuSortingMode.NAME;

    @Override
    public IClause[] getFilter() {
        // An unset criterion adds null to the list instead of being left out, and those nulls stay
        // in the returned array.
        List<IClause> clauses = new ArrayList<>();

        clauses.add(new LikeFilter("tblSku", "name", skuName, LikeFilter.DEFAULT_FORMAT));
        clauses.add(new LikeFilter("tblSku", "code", skuCode, LikeFilter.DEFAULT_FORMAT));
        clauses.add(skuCategory == null ? null : new HierarchyWithChildrenFilter("category_id", "tblSkuCategory", skuCategory));
        clauses.add(new EqualFilter("tblSku", "brand_id", skuBrand));
        // An empty type list would give an IN with no values, so it is treated as no restriction.
        clauses.add(skuTypes == null || skuTypes.isEmpty() ? null : new InFilter("tblSku", "type_id", skuTypes));

        // The complaint's items are joined by the list query, so "included" means the join found
        // an active item; an inactive one (amount set back to zero) counts as not included.
        if (showIncluded != null) {
            clauses.add(new EqualFilter("tblCustomerComplaintItem", "state", EntityState.Active.getValue()));
        }
        if (showExcluded != null) {
            // Matches a SKU with no joined item (null id) or with an inactive one. With both
            // showIncluded and showExcluded set, this clause and the active-state one contradict
            // each other and no row matches.
            clauses.add(new OrFilter(
                    new IsNullFilter("tblCustomerComplaintItem", "id", true),
                    new EqualFilter("tblCustomerComplaintItem", "state", EntityState.Inactive.getValue())));
        }

        // tblSku.id must be among the sku_id values of the catalogue's active SkuCatalogueItem
        // rows. The DAO for that subquery is fetched through the application singleton on every
        // call.
        clauses.add(skuCatalogueId == null ? null : new SubQueryFilter<>("tblSku", "id",
                SfaApp.getInstance().getDao(SkuCatalogueItem.class).getDbDao(),
                "sku_id",
                new IClause[]{
                        new EqualFilter("sku_catalogue_id", skuCatalogueId),
                        new EqualFilter("state", EntityState.Active)}));

        // The sort clause always comes last, after all the restrictions.
        clauses.add(sorting == null ? SkuSortingMode.NAME.getClause() : sorting.getClause());

        return clauses.toArray(new IClause[0]);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        ComplaintSkuCustomFilter result = (ComplaintSkuCustomFilter) super.clone();
        // The type list is the only mutable field; the copy gets its own list.
        result.skuTypes = skuTypes == null ? null : new ArrayList<>(skuTypes);
        return result;
    }

    /**
     * clone without the checked exception; the class is Cloneable, so the catch is not expected to
     * run.
     */
    public ComplaintSkuCustomFilter cloneSafe() {
        try {
            // Delegates to clone, which gives the copy its own skuTypes list.
            return (ComplaintSkuCustomFilter) clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String toString() {
        return new ToStringHelper(this).add("skuName", skuName).add("skuCode", skuCode)
                .add("skuCategory", skuCategory).add("skuBrand", skuBrand).add("skuTypes", skuTypes)
                .add("showIncluded", showIncluded).add("showExcluded", showExcluded)
                .add("skuCatalogueId", skuCatalogueId).add("sorting", sorting).toString();
    }
}
