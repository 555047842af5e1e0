/*
 * Carries a report type, a report number and a custom template as one printable section. It holds
 * no logic of its own. When visited, it hands itself to the print generator's report-section
 * overload, so the generator decides how the report is printed.
 */
package cz.solmetro.amber.printing.section;

import cz.solmetro.amber.printing.printer.IPrintGenerator;
import cz.solmetro.amber.printing.printer.pegas.statement.ReportNumber;
import cz.solmetro.amber.printing.printer.pegas.statement.ReportType;
import cz.solmetro.amber.printing.template.PrintTemplateBase;

public class ReportSection implements IPrintSection {
    private final ReportType _reportType;
    private final ReportNumber _reportNumber;
    private final PrintTemplateBase _customPrintTemplate;

    public ReportSection(ReportType reportType, ReportNumber reportNumber, PrintTemplateBase customPrintTemplate) {
        _reportType = reportType;
        _reportNumber = reportNumber;
        _customPrintTemplate = customPrintTemplate;
    }

    public ReportType getReportType() {
        return _reportType;
    }

    public ReportNumber getReportNumber() {
        return _reportNumber;
    }

    public PrintTemplateBase getCustomPrintTemplate() {
        return _customPrintTemplate;
    }

    /**
     * Double dispatch: the static type of this picks the generator overload for report sections
     * rather than a generic one.
     */
    @Override
    public <PARAM> void receive(IPrintGenerator<PARAM> printGenerator, PARAM param) {
        printGenerator.generateSection(this, param);
    }
}
