/*
 * Produces the print layout for a copy of a stored fiscal receipt, and reports its type as fiscal.
 * getPrintSections loads the receipt by id and picks a non-fiscal template that matches the
 * receipt type. It wraps that template, the receipt's fiscal code and the text-copy flag into a
 * single ReceiptCopySection.
 */
package cz.solmetro.sfa.printing.vanselling;

import android.content.Context;

import cz.solmetro.amber.printing.section.IPrintSection;
import cz.solmetro.amber.printing.section.ReceiptCopySection;
import cz.solmetro.amber.printing.template.PrintTemplateBase;
import cz.solmetro.amber.printing.template.TemplateType;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Receipt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ReceiptCopyPrintTemplate extends PrintTemplateBase implements Serializable {

    private static final long serialVersionUID = 1L;
    private final UUID _receiptId;
    /**
     * Set to true by the constructor. The setter can change it before getPrintSections, which
     * reads it at call time.
     */
    private boolean _isTextCopyPrinted;

    public ReceiptCopyPrintTemplate(UUID receiptId) {
        _receiptId = receiptId;
        _isTextCopyPrinted = true;
        checkParameters();
    }

    @Override
    public TemplateType getTemplateType() {
        return TemplateType.FISKAL;
    }

    public boolean isTextCopyPrinted() {
        return _isTextCopyPrinted;
    }

    public void setTextCopyPrinted(boolean isTextCopyPrinted) {
        _isTextCopyPrinted = isTextCopyPrinted;
    }

    @Override
    public List<IPrintSection> getPrintSections(Context context) {
        Receipt receipt = getReceipt();
        // Null for any receipt type other than cash income, cash dispensing and sales receipt.
        // That null is passed on to the section unchanged.
        PrintTemplateBase templateObj = getNonFiscalTemplate(receipt);

        List<IPrintSection> sections = new ArrayList<IPrintSection>();

        sections.add(new ReceiptCopySection(receipt.getFiscalCode(),
                templateObj, _isTextCopyPrinted));

        return sections;
    }

    private PrintTemplateBase getNonFiscalTemplate(Receipt receipt) {
        // Each branch hands the chosen template this template's receipt id, not the loaded entity.
        switch (receipt.getType()) {
            case CASH_INCOME:
                return new CashIncomeNonFiscalPrintTemplate(_receiptId);

            case CASH_DISPENSING:
                return new CashDispensingNonFiscalPrintTemplate(_receiptId);

            case SALES_RECEIPT:
                return new SalesReceiptNonFiscalPrintTemplate(_receiptId);

            default:
                return null;
        }
    }

    /**
     * Rejects a null id at construction with an unchecked exception.
     */
    private void checkParameters() {
        if (_receiptId == null) {
            throw new RuntimeException();
        }
    }

    /**
     * Loads from the DAO on each call, with no caching.
     */
    private Receipt getReceipt() {
        return SfaApp.getInstance().getDao(Receipt.class).load(_receiptId);
    }
}
