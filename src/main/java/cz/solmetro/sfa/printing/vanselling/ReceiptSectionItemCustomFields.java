/*
 * Holds the ids, position and amounts of one receipt item as tagged strings for a receipt section.
 * The entity constructor copies them from a ReceiptItem. The list constructor reads them back by
 * identifier through the inherited find helpers, and toArray writes all seven with join. Each
 * identifier must match between the list constructor and toArray, or that field will not be read
 * back.
 */
package cz.solmetro.sfa.printing.vanselling;

import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.printing.section.CustomFields;
import cz.solmetro.sfa.entities.ReceiptItem;

import java.util.List;
import java.util.UUID;

public class ReceiptSectionItemCustomFields extends CustomFields {

    /**
     * One identifier per field, each used once when reading and once when writing.
     */
    private final static String RECEIPT_ITEM_ID_IDENTIFIER = "RI";
    private final static String SALE_ITEM_ID_IDENTIFIER = "SI";
    private final static String SKU_ID_IDENTIFIER = "S";
    private final static String ITEM_TYPE_ID_IDENTIFIER = "TI";
    private final static String POSITION_IDENTIFIER = "PS";
    private final static String AMOUNT_OF_BASIC_UNIT_IDENTIFIER = "AB";
    private final static String AMOUNT_OF_MIN_UNIT_IDENTIFIER = "AM";

    public final UUID receiptItemId;
    public final UUID saleItemId;
    public final UUID skuId;
    public final UUID itemTypeId;
    public final Integer position;
    public final SfaDecimal amountOfBasicUnit;
    public final SfaDecimal amountOfMinUnit;

    /**
     * Copies the values straight from the item, with no conversion or null checks on the copied
     * values.
     */
    public ReceiptSectionItemCustomFields(ReceiptItem receiptItem) {
        receiptItemId = receiptItem.getId();
        saleItemId = receiptItem.getSaleItemId();
        skuId = receiptItem.getSkuId();
        itemTypeId = receiptItem.getTypeId();
        // Position is an Integer, read back through findInteger, so changing its type means
        // changing both the field and that call.
        position = receiptItem.getPosition();
        amountOfBasicUnit = receiptItem.getAmountOfBasicUnits();
        amountOfMinUnit = receiptItem.getAmountOfMinUnits();
    }

    public ReceiptSectionItemCustomFields(List<String> customFields) {
        receiptItemId = findUuid(customFields, RECEIPT_ITEM_ID_IDENTIFIER);
        saleItemId = findUuid(customFields, SALE_ITEM_ID_IDENTIFIER);
        skuId = findUuid(customFields, SKU_ID_IDENTIFIER);
        itemTypeId = findUuid(customFields, ITEM_TYPE_ID_IDENTIFIER);
        position = findInteger(customFields, POSITION_IDENTIFIER);
        // The two amounts are kept as separate decimals, one in basic units and one in minimum
        // units.
        amountOfBasicUnit = findSfaDecimal(customFields, AMOUNT_OF_BASIC_UNIT_IDENTIFIER);
        amountOfMinUnit = findSfaDecimal(customFields, AMOUNT_OF_MIN_UNIT_IDENTIFIER);
    }

    @Override
    public String[] toArray() {
        // Seven strings, one per field, each to be found again under the same identifier.
        return new String[]{
                join(RECEIPT_ITEM_ID_IDENTIFIER, receiptItemId),
                join(SALE_ITEM_ID_IDENTIFIER, saleItemId),
                join(SKU_ID_IDENTIFIER, skuId),
                join(ITEM_TYPE_ID_IDENTIFIER, itemTypeId),
                join(POSITION_IDENTIFIER, position),
                join(AMOUNT_OF_BASIC_UNIT_IDENTIFIER, amountOfBasicUnit),
                join(AMOUNT_OF_MIN_UNIT_IDENTIFIER, amountOfMinUnit)
        };
    }
}
