/*
 * Builds the print layout of a material loading document for one stored SKU movement. The
 * constructor keeps only the movement id. Each call to getPrintSections loads the movement and
 * appends, in order: an optional header, a title made from the reason and purpose names, optional
 * code and target store lines, the start and print times, two item tables and a closing text. Each
 * table comes from getTable, which asks getMaterialTable for a sorted table built on the column
 * layout from createMaterialTable. getTable adds a heading only when that table has rows.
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

public class MaterialLoadingPrintTemplate extends PrintTemplateBase implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Only the id is kept, so a serialized template carries no entity data. It is never null once
     * the constructor returns, because checkParameters rejects null.
     */
    private final UUID _skuMovementId;

    public MaterialLoadingPrintTemplate(UUID skuMovementId) {
        _skuMovementId = skuMovementId;
        // Runs at construction, so a null id is reported before any printing starts.
        checkParameters();
    }

    @Override
    public List<IPrintSection> getPrintSections(Context context) {
        // The movement is loaded on every call, so the print shows it as currently stored. Its
        // reason and purpose are read without checks, so both must be set.
        SkuMovement skuMovement = SfaApp.getInstance().getDao(SkuMovement.class).load(_skuMovementId);

        // raw list: header and title templates are added alongside print sections
        List sections = new ArrayList<IPrintSection>();

        if (PrintTemplateConfig.isPrintHeaderInMaterialLoadingTemplateRequired) {
            sections.add(new HeaderTemplate(Setting.getVanSellingHeaderOfPrint()));
        }
        // For reason name "A" and purpose name "B", the title reads "A - B".
        sections.add(new TitlePrintTemplate(skuMovement.getReason().getName() + " - " + skuMovement.getPurpose().getName()));

        sections.add(new TextPrintSection());

        if (PrintTemplateConfig.isPrintSkuMovementCodeInMaterialMovementTemplateRequired) {
            // The code and store lines follow the static flags in PrintTemplateConfig, so changing
            // a flag affects every template that reads it.
            sections.add(new PropertyPrintSection(SkuMovementBase.Properties.CODE, skuMovement.getCode()));
        }
        if (PrintTemplateConfig.isPrintStoreInMaterialMovementTemplateRequired) {
            sections.add(new PropertyPrintSection(SkuMovementBase.Properties.TARGET_STORE, skuMovement.getTargetStore()));
        }
        sections.add(new PropertyPrintSection(SkuMovementBase.Properties.START_DATE_TIME, skuMovement.getStartDateTime()));

        // The print time is taken at the moment of the call, not from the movement, so each
        // reprint shows its own time.
        sections.add(new PropertyPrintSection(PrintReportBase.Properties.PRINT_DATE_TIME, new Date()));

        sections.add(new TextPrintSection());

        // Items whose SKU has no category, or any category other than sale packaging, go here. The
        // next filter is the exact complement, so each item lands in exactly one of the two
        // tables.
        sections.addAll(getTable(context, R.string.print_material, skuMovement.getItems()
                .where(new CollectionQuery<SkuMovementItem, Boolean>() {
                    @Override
                    public Boolean apply(SkuMovementItem i) {
                        UUID categoryId = i.getSku().getCategoryUid();
                        return (categoryId == null || !categoryId.equals(CatalogContainer.SkuCategories.SALE_PACKAGING_ID));
                    }
                })));

        // Only sale packaging items go here. A null category counts as not packaging, matching the
        // filter above.
        sections.addAll(getTable(context, R.string.print_sale_packagings, skuMovement.getItems()
                .where(new CollectionQuery<SkuMovementItem, Boolean>() {
                    @Override
                    public Boolean apply(SkuMovementItem i) {
                        UUID categoryId = i.getSku().getCategoryUid();
                        return (categoryId != null && categoryId.equals(CatalogContainer.SkuCategories.SALE_PACKAGING_ID));
                    }
                })));

        sections.add(new TextPrintSection(R.string.print_taken));
        sections.add(new TextPrintSection());
        return sections;
    }

    /**
     * Throws an unchecked exception, with no message, when the id is null.
     */
    private void checkParameters() {
        if (_skuMovementId == null) {
            throw new RuntimeException();
        }
    }

    /**
     * Returns an empty list when there are no items, so the caller's addAll adds nothing. This
     * leaves out both the heading and the blank line after it.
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
     * Returns null for an empty list, which getTable treats as the signal to skip the block.
     * Otherwise it sorts the given list in place before building the rows.
     */
    private TablePrintSection getMaterialTable(Context context, List<SkuMovementItem> items) {
        if (items.size() == 0) {
            return null;
        }

        // Orders by SKU position, ascending, and breaks ties by name with the default-locale
        // Collator. For example, items at positions 2.0 and 1.0 print the 1.0 item first. Two
        // items both at 3.0, named "Pear" and "Apple", print Apple first.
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
            // Each row gives five values in the column order set by createMaterialTable. The third
            // value stays empty to match the untitled column, so adding or removing a column needs
            // the same change here.
            table.addRow(item.getSku().getName(), item.getSku().getCode(), "",
                    item.getSku().getBasicUnit().getName(), TextUtils.formatDecimal(item.getAmount()));
        }

        return table;
    }

    private TablePrintSection createMaterialTable(Context context) {
        // The column widths are 60, 20, 20, 10 and 10. The last constructor argument is 0 for the
        // name and code columns and 1 for the blank, unit and amount columns.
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
