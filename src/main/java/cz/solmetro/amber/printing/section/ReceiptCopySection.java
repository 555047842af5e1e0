/*
 * Requests a copy of a receipt identified by its fiscal code, with an optional custom fiscal
 * template and a flag for whether a text copy is printed. The values are stored as given and
 * exposed through getters. The section forwards itself to the generator's overload for this class.
 */
package cz.solmetro.amber.printing.section;

import cz.solmetro.amber.printing.printer.IPrintGenerator;
import cz.solmetro.amber.printing.template.PrintTemplateBase;

public class ReceiptCopySection implements IPrintSection {
    private final String _receiptFiscalCode;
    private final PrintTemplateBase _customFiscalTemplate;
    private final boolean _isTextCopyPrinted;

    public ReceiptCopySection(String receiptFiscalCode, PrintTemplateBase customFiscalTemplate, boolean isTextCopyPrinted) {
        _receiptFiscalCode = receiptFiscalCode;
        _customFiscalTemplate = customFiscalTemplate;
        _isTextCopyPrinted = isTextCopyPrinted;
    }

    public String getReceiptFiscalCode() {
        return _receiptFiscalCode;
    }

    public PrintTemplateBase getCustomFiscalTemplate() {
        return _customFiscalTemplate;
    }

    public boolean isTextCopyPrinted() {
        return _isTextCopyPrinted;
    }

    @Override
    public <PARAM> void receive(IPrintGenerator<PARAM> generator, PARAM param) {
        generator.generateSection(this, param);
    }
}
