/*
 * Requests a copy of a report identified by its fiscal code, optionally with a custom fiscal
 * template. Both values are stored as given, without null checks, and the section forwards itself
 * to the generator's overload for this class.
 */
package cz.solmetro.amber.printing.section;

import cz.solmetro.amber.printing.printer.IPrintGenerator;
import cz.solmetro.amber.printing.template.PrintTemplateBase;

public class ReportCopySection implements IPrintSection {
    private final String _reportFiscalCode;
    private final PrintTemplateBase _customFiscalTemplate;

    public ReportCopySection(String reportFiscalCode, PrintTemplateBase customFiscalTemplate) {
        _reportFiscalCode = reportFiscalCode;
        _customFiscalTemplate = customFiscalTemplate;
    }

    public String getReportFiscalCode() {
        return _reportFiscalCode;
    }

    public PrintTemplateBase getCustomFiscalTemplate() {
        return _customFiscalTemplate;
    }

    @Override
    public <PARAM> void receive(IPrintGenerator<PARAM> generator, PARAM param) {
        generator.generateSection(this, param);
    }
}
