/*
 * Callback contract for a sale cancellation: the context is asked for without an argument, while
 * the other callbacks receive the cancellation.
 */
package cz.solmetro.sfa.entities;

import android.content.Context;

public interface ISaleCancellationListener {

    Context getContext();
    void onConfirmationRequired(SaleCancellation saleCancellation);
    void onAuthorizationRequired(SaleCancellation saleCancellation);
    void onError(SaleCancellation saleCancellation, String errorMessage);
}
