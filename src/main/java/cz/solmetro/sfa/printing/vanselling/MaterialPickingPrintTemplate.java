/*
 * Builds the print layout of a material picking document for one stored SKU movement. It is
 * assembled like the loading template, but shows the source store instead of the target store and
 * ends after the item tables, with no closing text. getPrintSections loads the movement by the
 * kept id and appends a header, a title, property lines and two item tables. getTable,
 * getMaterialTable and createMaterialTable produce each sorted table and its heading.
 */
package cz.solmetro.sfa.printing.vanselling;

import android.content.Context;

import cz.solmetro.amber.collections.CollectionQuery;
import cz.solmetro.amber.printing.section.IPrintSection;
import cz.solmetro.amber.printing.section.PropertyPrintSection;
import cz.solmetro.amber.printing.section.TablePrintSection;
import cz.solmetro.amber.printing.section.TextPrintSection;
import cz.solmetro.amber.printing.template.PrintTemplateBase;
import cz.solmetro.amber.printing.text.TextAlignment;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.entities.SkuMovement;
import cz.solmetro.sfa.entities.SkuMovementItem;
import cz.solmetro.sfa.entities.base.PrintReportBase;
import cz.solmetro.sfa.entities.base.SkuMovementBase;
import cz.solmetro.sfa.printing.HeaderTemplate;

import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class MaterialPickingPrintTemplate extends PrintTemplateBase implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Never null after construction, because checkParameters throws on null. Only the id is
     * serialized with the template.
     */
    private final UUID _skuMovementId;

    public MaterialPickingPrintTemplate(UUID skuMovementId) {
        _skuMovementId = skuMovementId;
        checkParameters();
    }

    @Override
    public List<IPrintSection> getPrintSections(Context context) {
        // The movement is loaded fresh on every call. Its reason and purpose names are read below
        // without null checks.
        SkuMovement skuMovement = SfaApp.getInstance().getDao(SkuMovement.class).load(_skuMovementId);

        // raw list: header and title templates are added alongside print sections
        List sections = new ArrayList<IPrintSection>();

        // The header is controlled by the same flag the loading template reads.
        if (PrintTemplateConfig.isPrintHeaderInMaterialLoadingTemplateRequired) {
            sections.add(new HeaderTemplate(Setting.getVanSellingHeaderOfPrint()));
        }

        sections.add(new TitlePrintTemplate(skuMovement.getReason().getName() + " - " + skuMovement.getPurpose().getName()));
        sections.add(new TextPrintSection());

        if (PrintTemplateConfig.isPrintSkuMovementCodeInMaterialMovementTemplateRequired) {
            sections.add(new PropertyPrintSection(SkuMovementBase.Properties.CODE, skuMovement.getCode()));
        }
        if (PrintTemplateConfig.isPrintStoreInMaterialMovementTemplateRequired) {
            // The store line shows where material is taken from, the source store, and is shown
            // only when the shared store flag is on.
            sections.add(new PropertyPrintSection(SkuMovementBase.Properties.SOURCE_STORE, skuMovement.getSourceStore()));
        }
        sections.add(new PropertyPrintSection(SkuMovementBase.Properties.START_DATE_TIME, skuMovement.getStartDateTime()));

        // The print time is the current time at the call, so it differs on each reprint.
        sections.add(new PropertyPrintSection(PrintReportBase.Properties.PRINT_DATE_TIME, new Date()));

        sections.add(new TextPrintSection());

        // Items with no category or a non-packaging category go here. The filter below is its
        // complement, so each item is printed once.
        sections.addAll(getTable(context, R.string.print_material, skuMovement.getItems()
                .where(new CollectionQuery<SkuMovementItem, Boolean>() {
                    @Override
                    public Boolean apply(SkuMovementItem i) {
                        UUID categoryId = i.getSku().getCategoryUid();
                        return (categoryId == null || !categoryId.equals(CatalogContainer.SkuCategories.SALE_PACKAGING_ID));
                    }
                })));

        // Only items in the sale packaging category go here. An item with a null category never
        // matches.
        sections.addAll(getTable(context, R.string.print_sale_packagings, skuMovement.getItems()
                .where(new CollectionQuery<SkuMovementItem, Boolean>() {
                    @Override
                    public Boolean apply(SkuMovementItem i) {
                        UUID categoryId = i.getSku().getCategoryUid();
                        return (categoryId != null && categoryId.equals(CatalogContainer.SkuCategories.SALE_PACKAGING_ID));
                    }
                })));

        // Unlike the loading layout, no closing text follows the tables.
        return sections;
    }

    /**
     * Throws an unchecked exception, with no message, for a null id.
     */
    private void checkParameters() {
        if (_skuMovementId == null) {
            throw new RuntimeException();
        }
    }

    /**
     * An empty result makes the caller's addAll a no-op, so a category with no items leaves no
     * heading behind.
     */
    private List<IPrintSection> getTable(Context context, int stringId, List<SkuMovementItem> items) {
        TablePrintSection table = getMaterialTable(context, items);

        List<IPrintSection> tableSection = new ArrayList<IPrintSection>();
        if (table != null) {
            tableSection.add(new TextPrintSection(stringId));
            tableSection.add(table);
            tableSection.add(new TextPrintSection());
        }
        return tableSection;
    }

    /**
     * A null return marks the no-items case for getTable. A non-empty list is sorted in place.
     */
    private TablePrintSection getMaterialTable(Context context, List<SkuMovementItem> items) {

        if (items.size() == 0) {
            return null;
        }

        // Sorts by SKU position first, then by name in default-locale collation. For example,
        // positions 5.0 and 1.5 put the 1.5 item first, and equal positions fall back to name
        // order.
        Collections.sort(items, new Comparator<SkuMovementItem>() {
            @Override
            public int compare(SkuMovementItem obj1, SkuMovementItem obj2) {
                int positionDiff = Double.compare(obj1.getSku().getPosition(), obj2.getSku().getPosition());
                if (positionDiff == 0) {
                    Collator myCollator = Collator.getInstance();
                    return myCollator.compare(obj1.getSku().getName(), obj2.getSku().getName());
                } else {
                    return positionDiff;
                }
            }
        });

        TablePrintSection table = createMaterialTable(context);

        for (SkuMovementItem item : items) {
            // Five values per row, in column order. The empty third value matches the untitled
            // column defined in createMaterialTable.
            table.addRow(item.getSku().getName(), item.getSku().getCode(), "", item.getSku().getBasicUnit().getName(),
                    TextUtils.formatDecimal(item.getAmount()));
        }

        return table;
    }

    private TablePrintSection createMaterialTable(Context context) {
        // Five columns, with widths 60, 20, 20, 10 and 10. Any column added here needs a matching
        // value in addRow.
        TablePrintSection table = new TablePrintSection(true);

        table.addColumn(new TablePrintSection.TableColumn(context.getString(R.string.print_template_sku_name),
                60, 0));
        table.addColumn(new TablePrintSection.TableColumn(context.getString(R.string.print_template_sku_code),
                20, TextAlignment.RIGHT, 0));
        table.addColumn(new TablePrintSection.TableColumn("", 20, 1));
        table.addColumn(new TablePrintSection.TableColumn(context.getString(R.string.print_template_sku_unit),
                10, TextAlignment.RIGHT, 1));
        table.addColumn(new TablePrintSection.TableColumn(context.getString(R.string.print_template_sku_amount),
                10, TextAlignment.RIGHT, 1));

        return table;
    }
}
