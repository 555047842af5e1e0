/*
 * Holds the identifiers and values of a receipt that travel with a receipt section as a list of
 * tagged strings. One constructor gathers them from a Receipt and an optional cancelled receipt.
 * The other rebuilds them from a string list with the inherited find helpers, each keyed by a
 * short identifier constant. toArray writes every field back with join under those same
 * identifiers. The three places must stay in step, so a new field needs an identifier, a line in
 * each constructor and an entry in toArray.
 */
package cz.solmetro.sfa.printing.vanselling;

import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.printing.section.CustomFields;
import cz.solmetro.amber.printing.section.ReceiptSection;
import cz.solmetro.sfa.entities.Receipt;
import cz.solmetro.sfa.entities.Sale;

import java.util.Date;
import java.util.List;
import java.util.UUID;

public class ReceiptSectionCustomFields extends CustomFields {

    /**
     * Each constant tags one field in the string form and is used once in the list constructor and
     * once in toArray. Renaming one changes which strings that field is read from.
     */
    private final static String RECEIPT_ID_IDENTIFIER = "R";
    private final static String SALE_ID_IDENTIFIER = "PI";
    private final static String USER_DAY_INFO_ID_IDENTIFIER = "UI";
    private final static String USER_DAY_INFO_DATE_IDENTIFIER = "UD";
    private final static String AREA_ID_IDENTIFIER = "AI";
    private final static String CUSTOMER_ID_IDENTIFIER = "CI";

    private final static String VAT_RATE_BASIC_IDENTIFIER = "VB";
    private final static String VAT_RATE_REDUCED1_IDENTIFIER = "V1";
    private final static String VAT_RATE_REDUCED2_IDENTIFIER = "V2";

    private final static String RECEIPT_TYPE_IDENTIFIER = "T";
    private final static String RECEIPT_DOCUMENT_NUMBER_IDENTIFIER = "RN";
    private final static String SALE_DOCUMENT_NUMBER_IDENTIFIER = "SN";
    private final static String CREATE_DATE_TIME_IDENTIFIER = "CD";

    private final static String CANCELLED_RECEIPT_DOCUMENT_NUMBER_IDENTIFIER = "RC";
    private final static String CANCELLED_RECEIPT_ID_IDENTIFIER = "RU";
    private final static String ACTIVITY_ID_IDENTIFIER = "AC";
    private final static String SALE_PAYMENT_TYPE_ID_IDENTIFIER = "SP";

    /**
     * Every field is final and set by exactly one of the two constructors.
     */
    public final UUID receiptId;
    public final UUID saleId;
    public final UUID userDayInfoId;
    public final SfaDate userDayInfoDate;
    public final UUID areaId;
    public final UUID customerId;

    public final SfaDecimal vatRateBasic;
    public final SfaDecimal vatRateReduced1;
    public final SfaDecimal vatRateReduced2;

    public final ReceiptSection.ReceiptType receiptType;
    public final String receiptDocumentNumber;
    public final String saleDocumentNumber;
    public final Date createDateTime;

    public final String cancelledReceiptDocumentNumber;
    public final UUID cancelledReceiptId;
    public final UUID activityId;
    public final UUID salePaymentTypeId;

    public ReceiptSectionCustomFields(Receipt receipt, Receipt cancelledReceipt) {
        // The sale may be null, and each sale-derived field below checks for it.
        Sale sale = receipt.getSale();

        receiptId = receipt.getId();
        saleId = receipt.getSaleId();
        userDayInfoId = receipt.getUserDayInfoId();
        // Unlike the sale, the user day info is dereferenced without a check, so the receipt must
        // have one.
        userDayInfoDate = receipt.getUserDayInfo().getDate();
        areaId = receipt.getAreaId();
        customerId = receipt.getCustomerId();

        vatRateBasic = receipt.getVatRateBasic();
        vatRateReduced1 = receipt.getVatRateReduced1();
        vatRateReduced2 = receipt.getVatRateReduced2();

        // The section type is taken through the receipt's kind, not read from the receipt
        // directly.
        receiptType = receipt.getKind().getReceiptSectionType();
        receiptDocumentNumber = receipt.getDocumentNumber();
        // With no sale, this field becomes an empty string, while the activity and payment type
        // ids below become null.
        saleDocumentNumber = (sale == null) ? "" : sale.getDocumentNumber();

        createDateTime = receipt.getCreateDatetime();
        // Passing null for cancelledReceipt leaves both cancellation fields null.
        cancelledReceiptDocumentNumber = (cancelledReceipt == null) ? null : cancelledReceipt.getDocumentNumber();
        cancelledReceiptId = (cancelledReceipt == null) ? null : cancelledReceipt.getId();
        activityId = (sale == null) ? null : sale.getActivityId();
        salePaymentTypeId = (sale == null) ? null : sale.getPaymentTypeId();
    }

    public ReceiptSectionCustomFields(List<String> customFields) {
        // Each field is looked up by its own identifier, which must be the same one toArray writes
        // it under.
        receiptId = findUuid(customFields, RECEIPT_ID_IDENTIFIER);
        saleId = findUuid(customFields, SALE_ID_IDENTIFIER);
        userDayInfoId = findUuid(customFields, USER_DAY_INFO_ID_IDENTIFIER);
        userDayInfoDate = findSfaDate(customFields, USER_DAY_INFO_DATE_IDENTIFIER);
        areaId = findUuid(customFields, AREA_ID_IDENTIFIER);
        customerId = findUuid(customFields, CUSTOMER_ID_IDENTIFIER);

        vatRateBasic = findSfaDecimal(customFields, VAT_RATE_BASIC_IDENTIFIER);
        vatRateReduced1 = findSfaDecimal(customFields, VAT_RATE_REDUCED1_IDENTIFIER);
        vatRateReduced2 = findSfaDecimal(customFields, VAT_RATE_REDUCED2_IDENTIFIER);

        // The receipt type, dates, decimals and strings each use a find helper matching the
        // field's type, so changing a field's type means changing its helper too.
        receiptType = findReceiptType(customFields, RECEIPT_TYPE_IDENTIFIER);
        receiptDocumentNumber = findString(customFields, RECEIPT_DOCUMENT_NUMBER_IDENTIFIER);
        saleDocumentNumber = findString(customFields, SALE_DOCUMENT_NUMBER_IDENTIFIER);
        createDateTime = findDate(customFields, CREATE_DATE_TIME_IDENTIFIER);

        cancelledReceiptDocumentNumber = findString(customFields, CANCELLED_RECEIPT_DOCUMENT_NUMBER_IDENTIFIER);
        cancelledReceiptId = findUuid(customFields, CANCELLED_RECEIPT_ID_IDENTIFIER);
        activityId = findUuid(customFields, ACTIVITY_ID_IDENTIFIER);
        salePaymentTypeId = findUuid(customFields, SALE_PAYMENT_TYPE_ID_IDENTIFIER);
    }

    @Override
    public String[] toArray() {
        // Returns seventeen tagged strings, one per field, in declaration order. The list
        // constructor reads each back by identifier.
        return new String[]{
                join(RECEIPT_ID_IDENTIFIER, receiptId),
                join(SALE_ID_IDENTIFIER, saleId),
                join(USER_DAY_INFO_ID_IDENTIFIER, userDayInfoId),
                join(USER_DAY_INFO_DATE_IDENTIFIER, userDayInfoDate),
                join(AREA_ID_IDENTIFIER, areaId),
                join(CUSTOMER_ID_IDENTIFIER, customerId),
                join(VAT_RATE_BASIC_IDENTIFIER, vatRateBasic),
                join(VAT_RATE_REDUCED1_IDENTIFIER, vatRateReduced1),
                join(VAT_RATE_REDUCED2_IDENTIFIER, vatRateReduced2),
                join(RECEIPT_TYPE_IDENTIFIER, receiptType),
                join(RECEIPT_DOCUMENT_NUMBER_IDENTIFIER, receiptDocumentNumber),
                join(SALE_DOCUMENT_NUMBER_IDENTIFIER, saleDocumentNumber),
                join(CREATE_DATE_TIME_IDENTIFIER, createDateTime),
                join(CANCELLED_RECEIPT_DOCUMENT_NUMBER_IDENTIFIER, cancelledReceiptDocumentNumber),
                join(CANCELLED_RECEIPT_ID_IDENTIFIER, cancelledReceiptId),
                join(ACTIVITY_ID_IDENTIFIER, activityId),
                join(SALE_PAYMENT_TYPE_ID_IDENTIFIER, salePaymentTypeId)
        };
    }
}
