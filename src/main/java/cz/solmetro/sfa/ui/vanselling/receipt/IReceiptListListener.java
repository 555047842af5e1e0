/*
 * Callback invoked with the id of a receipt the user selects.
 */
package cz.solmetro.sfa.ui.vanselling.receipt;

import java.util.UUID;

public interface IReceiptListListener {
    void onReceiptSelected(UUID receiptId);
}
