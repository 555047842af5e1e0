/*
 * Template kinds, each flagging whether printing it is fiscal; both shown templates report
 * NON_FISKAL.
 */
package cz.solmetro.amber.printing.template;

public enum TemplateType {
    NON_FISKAL(false),
    FISKAL(true);

    private final boolean _fiscalPrint;

    TemplateType(boolean fiscalPrint) {
        _fiscalPrint = fiscalPrint;
    }

    public boolean isFiscalPrint() {
        return _fiscalPrint;
    }
}
