/*
 * Supplies the filter screen with five cursors of options read from the local database. These are
 * active SKU hierarchy levels, active categories minus one type, active brands, active tags of one
 * tag type, and price ranges of one range type headed by a localized "all" row. Every field starts
 * as an empty MatrixCursor with no columns, so the accessors return a usable cursor even before
 * load() runs. load() replaces all five through DbAdapter, and clear() closes them. Readers should
 * therefore fetch cursors after load() and stop using them once clear() has run.
 */
package cz.solmetro.sfa.ui.businesscase;

import android.database.Cursor;
import android.database.MatrixCursor;

import com.j256.ormlite.stmt.StatementBuilder;

import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.ui.base.controls.common.ControlContent;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;

public class BusinessCaseItemEditFilterContent implements ControlContent {

    /**
     * Zero-column, zero-row placeholder, so callers iterating it before load() see no rows and
     * clear() can close it safely. The same pattern is used for all five fields.
     */
    private Cursor hierarchies = new MatrixCursor(new String[0]);

    public Cursor hierarchies() {
        return hierarchies;
    }

    private Cursor categories = new MatrixCursor(new String[0]);

    public Cursor categories() {
        return categories;
    }
    private Cursor brands = new MatrixCursor(new String[0]);

    public Cursor brands() {
        return brands;
    }
    private Cursor tags = new MatrixCursor(new String[0]);

    public Cursor tags() {
        return tags;
    }
    private Cursor prices = new MatrixCursor(new String[0]);

    public Cursor prices() {
        return prices;
    }

    @Override
    public void load() throws Exception {
        // Only rows with state 'A' are returned. Hierarchy levels, categories and brands all
        // expose the same five aliases, id, name, hierarchy_index, hierarchy_path and
        // hierarchy_name, so code reading one can read the others by the same column names.
        hierarchies = DbAdapter.getInstance().getDb().getCursor("SELECT\n" +
                "\tSHL.id AS id,\n" +
                "\tSHL.name AS name,\n" +
                "\tSHL.hierarchy_index AS hierarchy_index,\n" +
                "\tSHL.hierarchy_path AS hierarchy_path,\n" +
                "\tSHL.hierarchy_name AS hierarchy_name\n" +
                "FROM\n" +
                "\ttblSkuHierarchyLevel SHL\n" +
                "WHERE\n" +
                "\tSHL.state = 'A'", StatementBuilder.StatementType.SELECT);

        // Besides the active-state check, this query drops every category whose type_id equals the
        // one fixed id in the WHERE clause.
        categories = DbAdapter.getInstance().getDb().getCursor("SELECT\n" +
                        "\tSC.id AS id,\n" +
                        "\tSC.name AS name,\n" +
                        "\tSC.hierarchy_index AS hierarchy_index,\n" +
                        "\tSC.hierarchy_path AS hierarchy_path,\n" +
                        "\tSC.hierarchy_name AS hierarchy_name\n" +
                        "FROM\n" +
                        "\ttblSkuCategory SC\n" +
                        "WHERE\n" +
                        "\tSC.state = 'A'\n" +
                        "\tAND SC.type_id <> 'cff8f989-fb89-4066-bf34-3fd2b73bf0b6'",
                StatementBuilder.StatementType.SELECT);

        brands = DbAdapter.getInstance().getDb().getCursor("SELECT\n" +
                "\tSB.id AS id,\n" +
                "\tSB.name AS name,\n" +
                "\tSB.hierarchy_index AS hierarchy_index,\n" +
                "\tSB.hierarchy_path AS hierarchy_path,\n" +
                "\tSB.hierarchy_name AS hierarchy_name\n" +
                "FROM\n" +
                "\ttblSkuBrand SB\n" +
                "WHERE\n" +
                "\tSB.state = 'A'", StatementBuilder.StatementType.SELECT);

        // Tags are limited to one tag type and ordered by name and then id, so two tags with the
        // same name still come out in a stable order.
        tags = DbAdapter.getInstance().getDb().getCursor("SELECT\n" +
                "\tET.id AS id,\n" +
                "\tET.name AS name\n" +
                "FROM\n" +
                "\ttblEntityTag ET\n" +
                "WHERE\n" +
                "\tET.state = 'A'\n" +
                "\tAND ET.tag_type_id = 'cc28a36d-0abf-4734-b05b-8b4d0ae5e33f'\n" +
                "ORDER BY\n" +
                "\tET.name,\n" +
                "\tET.id", StatementBuilder.StatementType.SELECT);

        // The first SELECT of the union makes a synthetic row with a null id, the localized "all"
        // text, position 0 and place 0. The range rows get place 1. Because the outer ORDER BY
        // sorts on place first, the synthetic row comes first even when a range also has position
        // 0. Ranges then follow by position, name and id. UNION also removes rows that are
        // identical in every selected column.
        final String prices = "SELECT id, name, position FROM (\n" +
                "\tSELECT null AS id, '".concat(SfaApp.getInstance().getString(R.string.filter_all)).concat("' AS name, 0 AS position, 0 AS place\n")
                .concat("\tUNION\n" +
                        "\tSELECT\n" +
                        "\t\tNR.id AS id,\n" +
                        "\t\tNR.name AS name,\n" +
                        "    NR.position AS position,\n" +
                        "  \t1 AS place\n" +
                        "\tFROM\n" +
                        "\t\ttblNumericRange NR\n" +
                        "\t\tJOIN tblNumericRangeType NRT ON NRT.id = NR.type_id\n" +
                        "\tWHERE\n" +
                        "\t\tNR.state = 'A'\n" +
                        "\t\tAND NRT.range_key = 'Sku_PricePerBasicUnit'\n" +
                        ")\n" +
                        "ORDER BY\n" +
                        "\tplace,\n" +
                        "\tposition,\n" +
                        "  name,\n" +
                        "  id");

        // The local String named prices shadows the field, so the field has to be assigned through
        // this.prices.
        this.prices = DbAdapter.getInstance().getDb().getCursor(prices, StatementBuilder.StatementType.SELECT);
    }

    @Override
    public void clear() throws Exception {
        // Closes every cursor, whether it is a placeholder or a loaded one. The fields still point
        // at these closed cursors until the next load() replaces them.
        hierarchies.close();
        categories.close();
        brands.close();
        tags.close();
        prices.close();
    }
}
