/*
 * Callbacks through which the end-of-day steps report each completed stage.
 */
package cz.solmetro.sfa.ui.vanselling.endday;

public interface IEndDayProcess {
    void onSynchronizationCompleted();
    void onCashDispensingCompleted();
    void onFinancialStatementCompleted();
}
