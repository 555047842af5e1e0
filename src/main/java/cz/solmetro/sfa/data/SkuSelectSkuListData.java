/*
 * Builds one row model per SKU for a selection list by running a single SQL query whose columns,
 * joins and conditions follow a SkuSelectCustomFilter and the base entity's items. getByFilter
 * assembles a SelectCommand, lets the SkuSelectConfig adjust it, reads each cursor row into a
 * SkuSelectSkuListData by column position, then marks rows whose SKU belongs to a promo action
 * available for the base entity's activity and date. The isInAction filter is applied in memory
 * after that marking, because promo membership is not part of the SQL. Any failure is logged and
 * rethrown as a RuntimeException.
 */
package cz.solmetro.sfa.data;

import android.database.Cursor;
import android.text.TextUtils;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dao.IWhereClause;
import cz.solmetro.amber.dao.OrWhereClause;
import cz.solmetro.amber.dao.RawSelectClause;
import cz.solmetro.amber.dao.SelectCommand;
import cz.solmetro.amber.dao.WhereClause;
import cz.solmetro.amber.dao.queryclauses.ColumnClause;
import cz.solmetro.amber.dao.queryclauses.FilterUtils;
import cz.solmetro.amber.dao.sql.FullTextFilter;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.utils.CursorUtils;
import cz.solmetro.amber.utils.EqualUtils;
import cz.solmetro.amber.utils.StringBuilderEx;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ISkuSelectable;
import cz.solmetro.sfa.entities.ISkuSelectableItem;
import cz.solmetro.sfa.entities.Order;
import cz.solmetro.sfa.entities.PromoAction;
import cz.solmetro.sfa.entities.SkuBrand;
import cz.solmetro.sfa.entities.SkuCategory;
import cz.solmetro.sfa.entities.SkuHierarchyLevel;
import cz.solmetro.sfa.entities.SkuSelectConfig;
import cz.solmetro.sfa.filters.SkuSelectCustomFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Holds one SKU row for the selection list, with its unit, category, brand, stock flags, prices
 * and photo id; most fields are final and fixed at construction.
 */
public class SkuSelectSkuListData {
    public final UUID skuId;
    public final String skuName;
    public final String skuCode;
    public final UUID skuBasicUnitId;
    public final String skuBasicUnitCode;
    public final String skuBasicUnitName;
    public final String categoryId;
    public final String categoryName;
    public final String categoryColor;
    public final String parentCategoryId;
    public final String parentCategoryName;
    public final String brandId;
    public final String brandName;
    public final String parentBrandId;
    public final String parentBrandName;
    public final boolean isInStock;
    public final boolean isOnSale;
    public final boolean isImportant;
    /**
     * Not final because getByFilter passes false to the constructor and sets it to true afterwards
     * for SKUs found in an available promo action.
     */
    public boolean isInAction;
    /**
     * Both price fields and the VAT rate are left mutable, so code holding a row can change them
     * after the query.
     */
    public SfaDecimal pricePerBasicUnit;
    public SfaDecimal pricePerBasicUnitWithDiscount;
    public SfaDecimal vatRate;
    public final String skuPrimaryPhotoId;
    public final Integer onStockCount;
    /**
     * True when the count subquery finds at least one tblSkuSubstitution row naming this SKU as
     * for_sku_id.
     */
    public boolean hasSubstitutes;
    /**
     * Not a constructor parameter; each new row starts with an empty string.
     */
    public String customNumber;

    /**
     * Copies every argument into its field in order, with no checks, so null UUIDs or decimals are
     * stored as given.
     */
    public SkuSelectSkuListData(UUID skuId, String skuName, String skuCode, UUID skuBasicUnitId,
                                 String skuBasicUnitCode, String skuBasicUnitName, String categoryId, String categoryName,
                                 String categoryColor, String parentCategoryId, String parentCategoryName,
                                 String brandId, String brandName, String parentBrandId,
                                 String parentBrandName, boolean isInStock, boolean isOnSale, boolean isImportant,
                                 boolean isInAction, SfaDecimal pricePerBasicUnit, SfaDecimal pricePerBasicUnitWithDiscount, SfaDecimal vatRate,
                                 String skuPrimaryPhotoId, Integer onStockCount, boolean hasSubstitutes) {
        this.skuId = skuId;
        this.skuName = skuName;
        this.skuCode = skuCode;
        this.skuBasicUnitId = skuBasicUnitId;
        this.skuBasicUnitCode = skuBasicUnitCode;
        this.skuBasicUnitName = skuBasicUnitName;
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.categoryColor = categoryColor;
        this.parentCategoryId = parentCategoryId;
        this.parentCategoryName = parentCategoryName;
        this.brandId = brandId;
        this.brandName = brandName;
        this.parentBrandId = parentBrandId;
        this.parentBrandName = parentBrandName;
        this.isInStock = isInStock;
        this.isOnSale = isOnSale;
        this.isImportant = isImportant;
        this.isInAction = isInAction;
        this.pricePerBasicUnit = pricePerBasicUnit;
        this.pricePerBasicUnitWithDiscount = pricePerBasicUnitWithDiscount;
        this.vatRate = vatRate;
        this.skuPrimaryPhotoId = skuPrimaryPhotoId;
        this.onStockCount = onStockCount;
        this.hasSubstitutes = hasSubstitutes;

        this.customNumber = "";
    }

    /**
     * Returns the matching rows in the order set by filter.sortingMode, or a subset of them when
     * filter.isInAction is set. The filter is read field by field and a null field adds no
     * condition; baseEntity supplies the item SKU ids for the included filter and the activity,
     * date and optional Order for the promo lookup.
     */
    public static <ENTITY extends ISkuSelectable<ITEM>, ITEM extends ISkuSelectableItem> List<SkuSelectSkuListData> getByFilter(SkuSelectConfig config, ENTITY baseEntity, SkuSelectCustomFilter filter) {
        try {
            // Obtained from SfaApp.take with the SkuNameColumnClause class, a Default instance and
            // the key "SkuName"; its table, column and alias become result column 1.
            ColumnClause skuNameColumn = (ColumnClause) SfaApp.getInstance().take(SkuNameColumnClause.class, new SkuNameColumnClause.Default(), "SkuName");
            SelectCommand sqlText = new SelectCommand();
            // The SKPCK package join for the code filter, and the relation or substitution joins,
            // can return one SKU more than once, so DISTINCT keeps one row for each distinct set
            // of selected values.
            sqlText.setDistinct();
            sqlText.addColumn("tblSku", "id", "SkuId");
            sqlText.addColumn(skuNameColumn.getTableName(), skuNameColumn.getColumnName(), skuNameColumn.getAlias());
            sqlText.addColumn("tblSku", "code", "SkuCode");
            sqlText.addColumn("BU", "id", "SkuBasicUnitId");
            sqlText.addColumn("BU", "code", "SkuBasicUnitCode");
            sqlText.addColumn("BU", "name", "SkuBasicUnitName");
            sqlText.addColumn("PC", "id", "CategoryId");
            sqlText.addColumn("PC", "name", "CategoryName");
            sqlText.addColumn("PC", "color", "CategoryColor");
            sqlText.addColumn("PPC", "id", "ParentCategoryId");
            sqlText.addColumn("PPC", "name", "ParentCategoryName");
            sqlText.addColumn("PB", "id", "BrandId");
            sqlText.addColumn("PB", "name", "BrandName");
            sqlText.addColumn("PPB", "id", "ParentBrandId");
            sqlText.addColumn("PPB", "name", "ParentBrandName");
            sqlText.addColumn("O", "is_in_stock", "IsInStock");
            sqlText.addColumn("O", "is_on_sale", "IsOnSale");
            sqlText.addColumn("tblSku", "is_important", "IsImportant");
            sqlText.addColumn("tblSku", "price_per_basic_unit", "PricePerBasicUnit");
            sqlText.addColumn("tblSku", "vat_rate", "VatRate");
            sqlText.addColumn("tblSku", "primary_photo_id", "SkuPrimaryPhotoId");
            // Column order matters: the cursor is read by position, so indexes 0 to 20 must match
            // the addColumn calls above (SkuId at 0 through SkuPrimaryPhotoId at 20).
            // SubstitutionCount is read by its alias instead.
            sqlText.addColumn(new RawSelectClause("(SELECT Count(1) FROM tblSkuSubstitution T WHERE T.for_sku_id = tblSku.id) ", "SubstitutionCount"));

            if (filter.state != null)
                sqlText.addWhere("tblSku", "state", WhereClause.Operator.EQUAL, filter.state.getValue());

            // A code match may hit either the SKU code or any package EAN; the SKPCK alias used
            // here is joined further down only under this same condition, so both checks must stay
            // in step.
            if (!TextUtils.isEmpty(filter.codeLike))
                sqlText.addWhere(new OrWhereClause(Arrays.asList(
                        new IWhereClause[]{new WhereClause("tblSku", "code", WhereClause.Operator.LIKE, filter.codeLike),
                                new WhereClause("SKPCK", "ean", WhereClause.Operator.LIKE, filter.codeLike)})));

            // The name search goes through FullTextFilter on tblSku.name rather than a plain LIKE,
            // and its output is added as raw SQL text.
            if (!TextUtils.isEmpty(filter.nameLike))
                sqlText.addWhere(new FullTextFilter("tblSku.name", filter.nameLike).asString());

            if (filter.typeUid != null)
                sqlText.addWhere("tblSku", "type_id", WhereClause.Operator.LIKE, filter.typeUid);

            // Keeps SKUs whose hierarchy level has a path starting with the chosen level's path,
            // so that level and every level beneath it are included.
            if (filter.hierarchyLevelId != null) {
                SkuHierarchyLevel hierarchyLevel = SfaApp.getInstance().getDao(SkuHierarchyLevel.class).load(filter.hierarchyLevelId);
                sqlText.addWhere("(EXISTS (SELECT 1 FROM tblSkuHierarchyLevel WHERE hierarchy_path LIKE '" + hierarchyLevel.getHierarchyPath() + "%' AND hierarchy_level_id=id))");
            }

            // Outside category mode the category filter works by path prefix, like the hierarchy
            // filter, so subcategories match too.
            if (filter.categoryUid != null && !filter.categoryMode) {
                SkuCategory skuCategory = SfaApp.getInstance().getDao(SkuCategory.class).load(filter.categoryUid);
                sqlText.addWhere("(EXISTS (SELECT 1 FROM tblSkuCategory WHERE hierarchy_path LIKE '" + skuCategory.getHierarchyPath() + "%' AND category_id=id))");
            } else if (filter.categoryMode) {
                if (filter.categoryUid != null)
                    sqlText.addWhere("tblSku", "category_id", WhereClause.Operator.EQUAL, filter.categoryUid);
                else
                    sqlText.addWhere("category_id IS NULL");
            }

            if (filter.brandUid != null) {
                SkuBrand skuBrand = SfaApp.getInstance().getDao(SkuBrand.class).load(filter.brandUid);
                sqlText.addWhere("(EXISTS (SELECT 1 FROM tblSkuBrand WHERE hierarchy_path LIKE '" + skuBrand.getHierarchyPath() + "%' AND brand_id=id))");
            }

            // Nullable Boolean flags become 1 or 0 to compare with the stored columns; a null flag
            // leaves that column unfiltered.
            if (filter.isForDirectOrder != null)
                sqlText.addWhere("tblSku", "is_for_direct_order", WhereClause.Operator.EQUAL, (filter.isForDirectOrder ? 1 : 0));

            if (filter.isForTransferOrder != null)
                sqlText.addWhere("tblSku", "is_for_transfer_order", WhereClause.Operator.EQUAL, (filter.isForTransferOrder ? 1 : 0));

            if (filter.isImportant != null)
                sqlText.addWhere("tblSku", "is_important", WhereClause.Operator.EQUAL, (filter.isImportant ? 1 : 0));

            if (filter.isOnSale != null)
                sqlText.addWhere("O", "is_on_sale", WhereClause.Operator.EQUAL, (filter.isOnSale ? 1 : 0));

            if (filter.isInStock != null)
                sqlText.addWhere("O", "is_in_stock", WhereClause.Operator.EQUAL, (filter.isInStock ? 1 : 0));

            // true keeps only SKUs already among the base entity's items, false keeps only the
            // others; the id list comes from getSkuIds.
            if (filter.included != null) {
                if (filter.included)
                    sqlText.addWhere("(tblSku.id IN (" + getSkuIds(baseEntity) + "))");
                else
                    sqlText.addWhere("(tblSku.id NOT IN (" + getSkuIds(baseEntity) + "))");
            }

            // Keeps a SKU when at least one of its tblSkuEntityTag rows has a tag id in the given
            // set.
            if (filter.entityTagIds != null) {
                sqlText.addWhere("EXISTS (SELECT sku_id FROM tblSkuEntityTag tSet WHERE tSet.sku_id = tblSku.id AND " +
                        "tSet.tag_id IN (" +
                        FilterUtils.getInFilterValues(filter.entityTagIds) +
                        "))");
            }

            if (filter.skuUid != null)
                sqlText.addWhere("tblSku", "id", WhereClause.Operator.EQUAL, filter.skuUid);

            // tblSku is the base table that every alias below joins onto.
            sqlText.addJoin("tblSku");
            // Inner join, so only SKUs with an active catalogue item in this catalogue survive; a
            // null valid_from or valid_to means that bound is open, and today's date is compared
            // in its long form.
            if (filter.catalogueUid != null) {
                sqlText.addJoin("JOIN tblSkuCatalogueItem CI ON CI.sku_catalogue_id = '" + filter.catalogueUid + "' AND CI.state = '" + EntityState.Active.getValue() + "' AND (CI.valid_to" +
                        " IS NULL OR CI.valid_to >= '" + (SfaDate.getToday().toLong()) + "'" +
                        " )AND (CI.valid_from IS NULL OR CI.valid_from <= '" +
                        (SfaDate.getToday().toLong()) + "'" + " )" +
                        "AND CI.sku_id = tblSku.id");
            }
            // Same idea for the distributor catalogue, but without the validity-date window.
            if (filter.distributorCatalogueId != null) {
                sqlText.addJoin("JOIN tblSkuCatalogueItem DI ON DI.sku_catalogue_id = '" + filter.distributorCatalogueId + "' AND DI.state = '" + EntityState.Active.getValue() + "' AND DI.sku_id = " +
                        "tblSku.id");
            }
            // This is the only non-left join among the fixed ones, so a SKU needs a
            // tblSkuOptimization row to appear; the O columns feed IsInStock and IsOnSale.
            sqlText.addJoinWithAlias("O", "tblSkuOptimization", "sku_id", "tblSku", "id");
            // Left joins keep SKUs that lack a basic unit, category, parent category, brand or
            // parent brand; the matching columns are then read as nullable.
            sqlText.addLeftJoinWithAlias("BU", "tblSkuPackageUnit", "id", "tblSku", "basic_unit_id");
            sqlText.addLeftJoinWithAlias("PC", "tblSkuCategory", "id", "tblSku", "category_id");
            sqlText.addLeftJoinWithAlias("PPC", "tblSkuCategory", "id", "tblSku", "parent_category_id");
            sqlText.addLeftJoinWithAlias("PB", "tblSkuBrand", "id", "tblSku", "brand_id");
            sqlText.addLeftJoinWithAlias("PPB", "tblSkuBrand", "id", "tblSku", "parent_brand_id");

            // Although a left join, the WHERE on REL.for_sku_id drops SKUs with no relation row,
            // so only active relations to the given SKU remain.
            if (filter.relatedWithSkuUid != null) {
                sqlText.addLeftJoinWithAlias("REL", "tblSkuRelation", "related_sku_id", "tblSku", "id");
                sqlText.addWhere("REL", "for_sku_id", WhereClause.Operator.EQUAL, filter.relatedWithSkuUid);
                sqlText.addWhere("REL", "state", WhereClause.Operator.EQUAL, EntityState.Active.getValue());
            }

            // Keeps SKUs listed as active substitutes for the given SKU, joined through
            // substituted_by_sku_id.
            if (filter.substitutedForSkuId != null) {
                sqlText.addLeftJoinWithAlias("SUB", "tblSkuSubstitution", "substituted_by_sku_id", "tblSku", "id");
                sqlText.addWhere("SUB", "for_sku_id", WhereClause.Operator.EQUAL, filter.substitutedForSkuId);
                sqlText.addWhere("SUB", "state", WhereClause.Operator.EQUAL, EntityState.Active.getValue());
            }

            if (!TextUtils.isEmpty(filter.codeLike)) {
                sqlText.addLeftJoinWithAlias("SKPCK", "tblSkuPackage", "sku_id", "tblSku", "id");
            }

            // The raw ORDER BY comes from the chosen sorting mode.
            sqlText.addOrder(filter.sortingMode.getRawOrderBy());
            // Runs after all filters, joins and ordering are in place, so the config sees the full
            // command just before createQuery builds the SQL.
            config.updateSkuSelect(sqlText);
            List<SkuSelectSkuListData> itemList = new ArrayList<>();

            // The query text already carries every value inline, so the argument array is empty.
            Cursor cursor = DbAdapter.getInstance().getDb().getReadableDatabase().rawQuery(sqlText.createQuery(), new String[]{});
            try {
                // moveToFirst on an empty result leaves the cursor after the last row, so the loop
                // body never runs and an empty list is kept.
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    try {
                        // Column 18 fills both price fields, so the discounted price starts equal
                        // to the list price. isInAction starts false and is set after the promo
                        // lookup.
                        itemList.add(new SkuSelectSkuListData(
                                CursorUtils.getUUID(cursor, 0, false),
                                CursorUtils.getString(cursor, 1, false),
                                CursorUtils.getString(cursor, 2, false),
                                CursorUtils.getUUID(cursor, 3, false),
                                CursorUtils.getString(cursor, 4, false),
                                CursorUtils.getString(cursor, 5, true),
                                CursorUtils.getString(cursor, 6, true),
                                CursorUtils.getString(cursor, 7, true),
                                CursorUtils.getString(cursor, 8, true),
                                CursorUtils.getString(cursor, 9, true),
                                CursorUtils.getString(cursor, 10, true),
                                CursorUtils.getString(cursor, 11, true),
                                CursorUtils.getString(cursor, 12, true),
                                CursorUtils.getString(cursor, 13, true),
                                CursorUtils.getString(cursor, 14, true),
                                CursorUtils.getBoolean(cursor, 15, false),
                                CursorUtils.getBoolean(cursor, 16, false),
                                CursorUtils.getBoolean(cursor, 17, false),
                                false,
                                CursorUtils.getSfaDecimal(cursor, 18, false), //pricePerBasicUnit
                                CursorUtils.getSfaDecimal(cursor, 18, false), //pricePerBasicUnitWithDiscount
                                CursorUtils.getSfaDecimal(cursor, 19, true), //vatRate
                                CursorUtils.getString(cursor, 20, true),
                                CursorUtils.getInteger(cursor, "OnStockCount", true),
                                CursorUtils.getInteger(cursor, "SubstitutionCount", true) != 0
                        ));
                    } catch (SfaException e) {
                        // A row that raises SfaException while being read is skipped and the loop
                        // continues with the next row.
                        e.printStackTrace();
                    }
                    cursor.moveToNext();
                }
            } finally {
                // Closed in finally so the cursor is released even when something other than
                // SfaException escapes the loop.
                cursor.close();
            }

            // Collects every SKU id that appears in any promo action available for the base
            // entity.
            Set<UUID> promoskuIds = new HashSet<>();

            try {
                ActivitySfa activity = baseEntity.getActivity();
                SfaDate date = baseEntity.getPriceDecisiveDate();
                // The base entity is passed as an Order only when it is one; other ISkuSelectable
                // types pass null.
                List<PromoAction> availablePromoActions = activity.getAvailablePromoActionsForOrder(PromoAction.class, date, null, baseEntity instanceof Order ? (Order) baseEntity : null);

                for (PromoAction promoAction : availablePromoActions) {
                    promoskuIds.addAll(promoAction.getPromoActionSkusIds());
                }
            } catch (Exception e) {
                LogMessage.logException(e);
                throw new RuntimeException(e);
            }
            // Marks each row whose SKU id is in the promo set; with an empty set no row changes.
            if (promoskuIds.size() > 0) {
                for (SkuSelectSkuListData skuItem : itemList) {
                    if (promoskuIds.contains(skuItem.skuId))
                        skuItem.isInAction = true;
                }
            }

            // Applied in memory because promo membership is known only after the query; for
            // example isInAction = true keeps only rows marked above, false keeps the rest.
            if (filter.isInAction != null) {
                List<SkuSelectSkuListData> filteredList = new ArrayList<>();
                for (SkuSelectSkuListData skuItem : itemList) {
                    if (EqualUtils.areEqual(filter.isInAction, skuItem.isInAction))
                        filteredList.add(skuItem);
                }
                return filteredList;
            }
            return itemList;
        } catch (Exception ex) {
            // Anything thrown in the whole build, query or promo step ends here, is logged, and
            // leaves as an unchecked exception.
            LogMessage.logException(ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Builds the literal list for the IN and NOT IN checks from the SKU id of each item of the
     * base entity, in item order.
     */
    private static <ENTITY extends ISkuSelectable<ITEM>, ITEM extends ISkuSelectableItem> String getSkuIds(ENTITY baseEntity) {
        StringBuilderEx skuIds = new StringBuilderEx();
        // The separator closes one quoted id and opens the next, and the outer quotes added on
        // return complete the first and the last.
        skuIds.setSeparator("','");
        for (ITEM item : baseEntity.getItems()) {
            skuIds.append(item.getSkuId().toString());
        }
        return ("'" + skuIds + "'");
    }
}
