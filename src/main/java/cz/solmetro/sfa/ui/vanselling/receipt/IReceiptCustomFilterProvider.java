/*
 * Supplies the current receipt custom filter to whoever asks for it.
 */
package cz.solmetro.sfa.ui.vanselling.receipt;

import cz.solmetro.sfa.filters.ReceiptCustomFilter;

public interface IReceiptCustomFilterProvider {
    ReceiptCustomFilter getReceiptCustomFilter();
}
