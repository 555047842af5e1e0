/*
 * Callback reporting a changed receipt custom filter and whether it is active.
 */
package cz.solmetro.sfa.ui.vanselling.receipt;

import cz.solmetro.sfa.filters.ReceiptCustomFilter;

public interface IReceiptCustomFilterListener {
    void onReceiptCustomFilterChanged(ReceiptCustomFilter filter, boolean isActive);
}
