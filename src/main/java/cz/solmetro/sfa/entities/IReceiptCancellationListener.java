/*
 * Callback contract through which a receipt cancellation gets a context from its host, asks for
 * confirmation or authorization, and reports errors.
 */
package cz.solmetro.sfa.entities;

import android.content.Context;

public interface IReceiptCancellationListener {
    Context getContext(ReceiptCancellation receiptCancellation);
    void onConfirmationRequired(ReceiptCancellation receiptCancellation);
    void onAuthorizationRequired(ReceiptCancellation receiptCancellation);
    void onError(ReceiptCancellation receiptCancellation, String errorMessage);
}
