/*
 * Builds the query clauses for SKU store items. Equality and LIKE clauses cover the item's own
 * columns, and raw SQL subqueries reach into tblSku, the hierarchy, category and brand tables,
 * tblSkuStore and tblSkuEntityTag. Callers set the public fields, directly or through
 * updateProperties, and getFilter then rebuilds every clause from the current values. Each raw
 * helper returns null when its field is unset. Some helpers load entities through SfaApp DAOs
 * while the clauses are being built, so getFilter itself touches the database.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.IDaoFilter;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.FilterClause;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.LikeFilter;
import cz.solmetro.amber.dao.queryclauses.NotEqualFilter;
import cz.solmetro.amber.dao.queryclauses.RawFilter;
import cz.solmetro.amber.dao.queryclauses.SubQueryFilter;
import cz.solmetro.amber.dao.sql.FullTextFilter;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.User;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Inventory;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.SkuBrand;
import cz.solmetro.sfa.entities.SkuCategory;
import cz.solmetro.sfa.entities.SkuHierarchyLevel;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

public class SkuStoreItemFilter extends DaoFilterBase implements IDaoFilter, Serializable {

    /**
     * A fixed id keeps serialized filters readable as long as the class stays compatible.
     */
    private static final long serialVersionUID = 3901185389906625762L;

    public UUID SkuStoreId;
    public UUID SkuId;
    public UUID PurposeId;
    public String SerialNumber;
    public String InventoryNumber;
    public EntityState State;
    public String Name;
    public String Code;
    public Boolean IsOnStore;
    public Boolean IsParticularItem;
    public UUID LevelId;
    public UUID CategoryId;
    public UUID BrandId;
    public UUID StoreOwnerId;
    public List<UUID> EntityTagIds;//Entity tags are matched via the products.
    /**
     * While this is false, getIsCustomerStoreRaw adds no condition.
     */
    public boolean isCustomerOrPersonalStore;

    /**
     * When set, this limits items to SKUs in that inventory's product scope, checked through a
     * subquery on Sku ids.
     */
    public UUID InventoryId;
    public SkuStoreItemFilter() {
    }

    /**
     * Sets eleven fields in one call, with OwnerId stored as StoreOwnerId. LevelId, CategoryId,
     * BrandId, EntityTagIds, InventoryId and isCustomerOrPersonalStore keep their current values.
     */
    public void updateProperties(String Name, String Code, String SerialNumber, String InventoryNumber, UUID SkuStoreId, UUID SkuId, UUID PurposeId, EntityState State, Boolean isParticularItem, Boolean isOnStore, UUID OwnerId) {
        this.Name = Name;
        this.Code = Code;
        this.SerialNumber = SerialNumber;
        this.InventoryNumber = InventoryNumber;
        this.SkuStoreId = SkuStoreId;
        this.SkuId = SkuId;
        this.PurposeId = PurposeId;
        this.State = State;
        this.IsParticularItem = isParticularItem;
        this.IsOnStore = isOnStore;
        this.StoreOwnerId = OwnerId;
    }

    @Override
    public IClause[] getFilter() {

        // IsOnStore true produces amount != 0, false produces amount = 0, and null passes null to
        // both amount clauses. The inventory subquery is added only when InventoryId is set;
        // otherwise that slot holds null.
        return new IClause[]
                {

                        new EqualFilter("is_particular_item", this.IsParticularItem),
                        new LikeFilter("serial_number", this.SerialNumber),
                        new LikeFilter("inventory_number", this.InventoryNumber),
                        new EqualFilter("sku_store_id", this.SkuStoreId),
                        new EqualFilter("sku_id", this.SkuId),
                        new EqualFilter("purpose_id", this.PurposeId),
                        new EqualFilter("state", this.State),
                        new NotEqualFilter("amount", (this.IsOnStore != null && this.IsOnStore ? SfaDecimal.ZERO : null)),
                        new EqualFilter("amount", (this.IsOnStore != null && !this.IsOnStore ? SfaDecimal.ZERO : null)),
                        new RawFilter(getSkuNameRaw()),
                        new RawFilter(getSkuCodeRaw()),
                        new RawFilter(getSkuLevelRaw()),
                        new RawFilter(getSkuCategoryRaw()),
                        new RawFilter(getSkuBrandRaw()),
                        new RawFilter(getStoreOwnerRaw()),
                        new RawFilter(getEnitityTagRaw()),
                        new RawFilter(getIsCustomerStoreRaw()),
                        this.InventoryId != null ?
                                new SubQueryFilter(
                                "sku_id",
                                SfaApp.getInstance().getDao(Sku.class).getDbDao(), "id",
                                new FilterClause[]{new ProductScopeDefinitionFilterClause(
                                        SfaApp.getInstance().getServerType(Inventory.class),
                                        new EqualFilter("owner_id", this.InventoryId))}
                        ) : null
                };
    }

    /**
     * Builds a full-text match on tblSku.name and wraps it as a subquery on sku_id. Any failure is
     * logged and rethrown unchecked, so getFilter fails instead of quietly dropping the name
     * condition.
     */
    private String getSkuNameRaw() {
        String fullText = null;
        try {
            if (this.Name == null) {
                return null;
            }
            fullText = new FullTextFilter("name", Name).asString();
        } catch (Exception e) {
            LogMessage.logException(e);
            throw new RuntimeException(e);
        }
        return "(sku_id IN (SELECT id FROM tblSku WHERE " + fullText + "))";
    }

    /**
     * Does a substring match on tblSku.code: a Code of AB becomes code LIKE '%AB%'.
     */
    private String getSkuCodeRaw() {
        // quotes are doubled so the code stays a single SQL literal
        return this.Code == null ? null : "(sku_id IN (SELECT id FROM tblSku WHERE code LIKE '%" + Code.replace("'", "''") + "%'))";
    }

    /**
     * Loads the chosen level, keeps every level whose hierarchy_path contains that level's path,
     * and then keeps items whose SKU sits on any of those levels.
     */
    private String getSkuLevelRaw() {
        return this.LevelId == null ?
                null : "("
                + "sku_id IN (SELECT id FROM tblSku WHERE hierarchy_level_id IN (" +
                "SELECT id " +
                " FROM tblSkuHierarchyLevel WHERE hierarchy_path " +
                "LIKE '%" +
                SfaApp.getInstance().getDao(SkuHierarchyLevel.class).load(this.LevelId).getHierarchyPath() + "%'))" +
                ")";
    }

    /**
     * Uses the same path-containment match as getSkuLevelRaw, applied to tblSkuCategory through
     * category_id.
     */
    private String getSkuCategoryRaw() {
        return this.CategoryId == null ?
                null : "("
                + "sku_id IN (SELECT id FROM tblSku WHERE category_id IN (" +
                "SELECT id " +
                " FROM tblSkuCategory WHERE hierarchy_path " +
                "LIKE '%" +
                SfaApp.getInstance().getDao(SkuCategory.class).load(this.CategoryId).getHierarchyPath() + "%'))" +
                ")";
    }

    /**
     * Uses the same path-containment match, applied to tblSkuBrand through brand_id.
     */
    private String getSkuBrandRaw() {
        return this.BrandId == null ?
                null : "("
                + "sku_id IN (SELECT id FROM tblSku WHERE brand_id IN (" +
                "SELECT id " +
                " FROM tblSkuBrand WHERE hierarchy_path " +
                "LIKE '%" +
                SfaApp.getInstance().getDao(SkuBrand.class).load(this.BrandId).getHierarchyPath() + "%'))" +
                ")";
    }


    /**
     * Restricts items to one active store of the SalesPersonStore type owned by StoreOwnerId.
     * Because of LIMIT 1, at most one such store qualifies even if the owner has several.
     */
    private String getStoreOwnerRaw() {

        if (this.StoreOwnerId == null) {
            return null;
        }
        String SalesPersonStore = "4baa4368-7980-4fc0-a585-ecc05c12399b";
        String rightInnerQuery = "SELECT id FROM tblSkuStore WHERE state='A' AND type_id = '" + SalesPersonStore + "' AND owner_id = '" + StoreOwnerId.toString() + "' LIMIT 1 ";
        return "(sku_store_id IN (" +
                rightInnerQuery +
                "))";
    }

    private String getEnitityTagRaw() {
        if (this.EntityTagIds == null) {
            return null;
        }
        // Turns the list's toString form into a quoted SQL list, so [a, b] becomes 'a', 'b'.
        String rightInnerQuery = EntityTagIds.toString().replace("[", "'").replace("]", "'").replace(", ", "', '");
        // Only active SKUs that carry at least one of the listed tags qualify.
        return "(sku_id IN ("
                + "SELECT id FROM tblSku WHERE state='A' AND id IN ("
                + "SELECT sku_id FROM tblSkuEntityTag" +

                " WHERE tag_id IN (" + rightInnerQuery + "))))";
    }

    /**
     * Restricts items to stores of the sales-person type or owned by the current user.
     */
    private String getIsCustomerStoreRaw() {

        // The flag is a primitive that defaults to false, so new filters add no store restriction.
        if (this.isCustomerOrPersonalStore == false) {
            return null;
        }
        String SalesPersonStore = "4baa4368-7980-4fc0-a585-ecc05c12399b";
        // User.getCurrentId is read when the clause is built, so the filter reflects the user who
        // is current when getFilter runs.
        String rightInnerQuery = "SELECT id FROM tblSkuStore WHERE state='A' AND (type_id = '" + SalesPersonStore + "' OR owner_id='" + User.getCurrentId() + "'" + ")";
        return "(sku_store_id IN (" +
                rightInnerQuery +
                "))";
    }
}
