/*
 * Callback contract that supplies a context and requests sale cancellation.
 */
package cz.solmetro.sfa.entities;

import android.content.Context;

public interface ISaleActionListener {

    Context getContext();

    void onSaleCancellationRequired(boolean isCancellation);

}
