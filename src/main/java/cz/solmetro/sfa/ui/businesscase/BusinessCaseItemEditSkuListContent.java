/*
 * Builds one SQL query over active SKUs, left-joined to this business case's items, and exposes
 * the rows as a Cursor for the nested Control's DataListControl. load starts from a fixed query
 * and appends one condition for each filter field that is set, adding the bound arguments in the
 * order their placeholders appear. The cursor field is shared state: load replaces it, clear
 * closes it, positionBySkuId walks it, and the Control reads it through the content bag on each
 * access, so a reload is picked up without building the control again.
 */
package cz.solmetro.sfa.ui.businesscase;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.ui.base.BagItem;
import cz.solmetro.amber.ui.base.controls.common.ControlContent;
import cz.solmetro.amber.ui.base.controls.common.ControlWrap;
import cz.solmetro.amber.ui.base.controls.common.DataListControl;
import cz.solmetro.amber.ui.base.controls.list.DefaultActionBarPreparedListItemControl;
import cz.solmetro.amber.ui.base.controls.list.DetailsListItemControl;
import cz.solmetro.amber.ui.base.controls.list.InfoRowListItemControl;
import cz.solmetro.amber.ui.base.controls.list.MainRowListItemControl;
import cz.solmetro.amber.ui.base.controls.list.StandardListItemControl;
import cz.solmetro.amber.ui.base.controls.text.Money;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.ui.products.SkuPreviewListItemControl;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The SKUs offered for the items of one business case, with the case's item for each SKU if there
 * is one (an item counts as included while it is active). The item filter narrows the list by SKU
 * name, code or EAN, hierarchy level, category and brand (each with its sub-levels), entity tags,
 * price range and whether the SKU is included. Each row carries the SKU id in the "SkuId" column.
 */
public class BusinessCaseItemEditSkuListContent implements ControlContent {

    private final UUID businessCaseId;
    private final BusinessCaseItemCustomFilter filter;
    /**
     * Replaced on every load; the Control never holds its own reference to it.
     */
    private Cursor cursor;

    public BusinessCaseItemEditSkuListContent(UUID businessCaseId, BusinessCaseItemCustomFilter filter) {
        this.businessCaseId = businessCaseId;
        this.filter = filter;
        // An empty cursor lets the list bind and clear before load runs.
        this.cursor = new MatrixCursor(new String[] {"SkuId"});
    }

    @Override
    public void load() throws Exception {
        // The LEFT JOIN keeps SKUs that have no item in this case, leaving the item columns null.
        // The business case id sits in the JOIN clause, so it is the first placeholder and the
        // first argument.
        final StringBuilder sql = new StringBuilder("SELECT\n" +
                "\tS.id AS SkuId,\n" +
                "\tS.name AS sku_name,\n" +
                "\tS.code AS sku_code,\n" +
                "\tS.primary_photo_id AS sku_primary_photo_id,\n" +
                "\tS.price_per_basic_unit AS sku_price_per_basic_unit,\n" +
                "\tBCI.id AS item_id,\n" +
                "\tBCI.state AS item_state,\n" +
                "\tBCI.monthly_sales_amount AS item_monthly_sales_amount,\n" +
                "\tBCI.nominal_revenue AS item_nominal_revenue\n" +
                "FROM\n" +
                "\ttblSku S\n" +
                "\tLEFT JOIN tblBusinessCaseItem BCI ON BCI.business_case_id = ? AND BCI.sku_id = S.id\n" +
                "WHERE\n" +
                "\tS.state = 'A'\n");
        final List<String> args = new ArrayList<>();
        args.add(String.valueOf(businessCaseId));

        final String name = filter.name().value();
        if (!TextUtils.isEmpty(name)) {
            sql.append("\tAND S.name LIKE ?\n");
            // Substring match: the name is wrapped in % on both sides.
            args.add("%" + name + "%");
        }

        final String code = filter.code().value();
        if (!TextUtils.isEmpty(code)) {
            // The same pattern fills both placeholders, so a SKU matches when its own code or the
            // EAN of any of its packages contains the text.
            sql.append("\tAND (S.code LIKE ? OR EXISTS (SELECT 1 FROM tblSkuPackage SP WHERE SP.sku_id = S.id AND SP.ean LIKE ?))\n");
            args.add("%" + code + "%");
            args.add("%" + code + "%");
        }

        // Each of the three levels is applied only when it is set, and all of the set ones must
        // hold.
        appendHierarchy(sql, args, "S.hierarchy_level_id", "tblSkuHierarchyLevel", filter.hierarchyId().value());
        appendHierarchy(sql, args, "S.category_id", "tblSkuCategory", filter.categoryId().value());
        appendHierarchy(sql, args, "S.brand_id", "tblSkuBrand", filter.brandId().value());

        final Iterable<UUID> tagIds = filter.tagIds().value();
        // One placeholder per tag. For example, two tags give "IN (?, ?)" plus two arguments, and
        // a SKU is kept if it has either tag. A null or empty set adds no condition.
        if (tagIds != null) {
            final List<String> marks = new ArrayList<>();
            for (final UUID tagId : tagIds) {
                marks.add("?");
                args.add(tagId.toString());
            }
            if (!marks.isEmpty())
                sql.append("\tAND EXISTS (SELECT 1 FROM tblSkuEntityTag SET_ WHERE SET_.sku_id = S.id AND SET_.tag_id IN (").append(TextUtils.join(", ", marks)).append("))\n");
        }

        final UUID priceId = filter.priceId().value();
        // Example: for a range with minimum 10 and maximum 20, a price of 10 is kept and a price
        // of 20 is dropped; both sides are cast to REAL, so text values compare as numbers.
        if (priceId != null) {
            // A range includes its lower bound and excludes its upper one; a missing bound is open.
            sql.append("\tAND EXISTS (SELECT 1 FROM tblNumericRange NR WHERE NR.id = ?" +
                    " AND (NR.min_value IS NULL OR CAST(S.price_per_basic_unit AS REAL) >= CAST(NR.min_value AS REAL))" +
                    " AND (NR.max_value IS NULL OR CAST(S.price_per_basic_unit AS REAL) < CAST(NR.max_value AS REAL)))\n");
            args.add(priceId.toString());
        }

        // 1 keeps SKUs whose item is active, 0 keeps SKUs with no item or a non-active one, and
        // null or any other value adds no condition.
        final Integer included = filter.included().value();
        if (included != null && included == 1) {
            sql.append("\tAND BCI.state = 'A'\n");
        } else if (included != null && included == 0) {
            sql.append("\tAND (BCI.id IS NULL OR BCI.state <> 'A')\n");
        }

        // Sorting by id after name keeps rows with equal names in a stable order, so integer row
        // positions such as the selected index point at the same SKU after a reload.
        sql.append("ORDER BY\n" +
                "\tS.name,\n" +
                "\tS.id");

        // The new cursor replaces the old one without closing it; clear closes the current one.
        cursor = DbAdapter.getInstance().getDb().getReadableDatabase().rawQuery(sql.toString(), args.toArray(new String[0]));
    }

    /**
     * Keeps the rows whose column holds the given entity or one below it in the table's hierarchy.
     */
    private static void appendHierarchy(StringBuilder sql, List<String> args, String column, String table, UUID id) {
        // A null id adds no condition.
        if (id == null)
            return;
        // Keeps rows whose hierarchy path starts with the chosen entity's path, which includes the
        // entity itself. If the id is not in the table, the subquery yields NULL, the pattern
        // becomes NULL and no row matches.
        sql.append("\tAND ").append(column).append(" IN (SELECT H.id FROM ").append(table)
                .append(" H WHERE H.hierarchy_path LIKE (SELECT P.hierarchy_path FROM ").append(table)
                .append(" P WHERE P.id = ?) || '%')\n");
        args.add(id.toString());
    }

    @Override
    public void clear() throws Exception {
        // Closes whatever cursor load stored last; the list must not read rows from it afterwards.
        cursor.close();
    }

    /**
     * Row of the SKU in the loaded list, or -1 when the list does not hold it.
     */
    public int positionBySkuId(UUID skuId) throws Exception {
        // A closed cursor, for example after clear, reports -1 rather than throwing.
        if (skuId == null || cursor.isClosed())
            return -1;
        final int column = cursor.getColumnIndex("SkuId");
        // Linear scan from the first row. moveToPosition returns false past the last row, which
        // ends the loop, and it leaves the cursor moved. The ids compare case-insensitively, so
        // stored text in upper case still matches the lower-case UUID.toString.
        for (int position = 0; cursor.moveToPosition(position); position++) {
            if (skuId.toString().equalsIgnoreCase(cursor.getString(column)))
                return position;
        }
        return -1;
    }

    private static boolean isIncluded(Cursor cursor) {
        // item_state is null when the LEFT JOIN found no item, and such a SKU is not included.
        final int state = cursor.getColumnIndex("item_state");
        return !cursor.isNull(state) && "A".equals(cursor.getString(state));
    }

    /**
     * The SKU list; the selected row is highlighted and a tapped row goes to the given action.
     */
    public static final class Control extends ControlWrap {

        /**
         * The main row shows the SKU name and, for included SKUs only, the monthly sales amount.
         * The info rows show the code with the price, then the "included" label with the item's
         * nominal revenue, both blank when the SKU is not included. A null primary photo id gives
         * no photo, and the row whose position equals the selected value is drawn in checkedItem
         * colour, all others in white01.
         */
        public Control(final Value<? extends Context> context,
                       final Value<Integer> selected,
                       final Procedure<DataListControl.SelectedItem> selectedAction,
                       final BagItem<BusinessCaseItemEditSkuListContent> content) {
            // The cursor is fetched through content.value() on each use, so it is always the one
            // the latest load stored.
            super(new DataListControl(
                    context::value,
                    () -> content.value().cursor,
                    selected,
                    selectedAction,
                    new StandardListItemControl<Cursor>(
                            new SkuPreviewListItemControl<Cursor>(
                                    context::value,
                                    new DefaultActionBarPreparedListItemControl<Cursor>(
                                            new DetailsListItemControl<Cursor>(
                                                    new MainRowListItemControl<Cursor>(
                                                            cursor -> cursor.getString(cursor.getColumnIndex("sku_name")),
                                                            cursor -> isIncluded(cursor) ? String.valueOf(cursor.getInt(cursor.getColumnIndex("item_monthly_sales_amount"))) : ""
                                                    ),
                                                    new InfoRowListItemControl<Cursor>(
                                                            cursor -> cursor.getString(cursor.getColumnIndex("sku_code")),
                                                            new Money<Cursor>(cursor -> new SfaDecimal(cursor.getString(cursor.getColumnIndex("sku_price_per_basic_unit"))))
                                                    ),
                                                    new InfoRowListItemControl<Cursor>(
                                                            cursor -> isIncluded(cursor) ? context.value().getString(R.string.business_case_included) : "",
                                                            cursor -> isIncluded(cursor)
                                                                    ? new Money<Cursor>(c -> new SfaDecimal(c.getString(c.getColumnIndex("item_nominal_revenue")))).apply(cursor)
                                                                    : ""
                                                    )
                                            )
                                    ),
                                    cursor -> cursor.isNull(cursor.getColumnIndex("sku_primary_photo_id")) ? null : UUID.fromString(cursor.getString(cursor.getColumnIndex("sku_primary_photo_id")))
                            ),
                            cursor -> new ColorDrawable(ContextCompat.getColor(context.value(),
                                    cursor.getPosition() == selected.value() ? R.color.checkedItem : R.color.white01))
                    )
            ));
        }
    }
}
