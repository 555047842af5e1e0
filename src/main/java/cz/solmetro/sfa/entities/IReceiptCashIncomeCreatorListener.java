/*
 * Callback contract through which a cash income creator gets a context from its host, asks for
 * authorization or an amount, and reports errors.
 */
package cz.solmetro.sfa.entities;

import android.content.Context;

public interface IReceiptCashIncomeCreatorListener {
    Context getContext(ReceiptCashIncomeCreator cashIncomeCreator);
    void onAuthorizationRequired(ReceiptCashIncomeCreator cashIncomeCreator);
    void onAmountRequired(ReceiptCashIncomeCreator cashIncomeCreator);
    void onError(ReceiptCashIncomeCreator cashIncomeCreator, String errorMessage);
}
