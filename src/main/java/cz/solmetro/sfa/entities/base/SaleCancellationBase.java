/*
 * Runs the cancellation of a sale as a flow that can stop and resume. cancel() checks the sale
 * state, asks the listener for authorization or confirmation when needed, and then either starts a
 * printing activity or cancels the sale in a database transaction and prints a cancelling receipt.
 * Each listener callback ends the current call; setAuthorized or setConfirmed set their flag and
 * call cancel() again. Only the two ids and two flags are serialized. The listener is transient,
 * so it must be set through setListener before cancel(), because the context and every error
 * report go through it.
 */
package cz.solmetro.sfa.entities.base;

import android.content.Context;

import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.eet.RegistrationJob;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.printing.job.IPrintingJob;
import cz.solmetro.amber.printing.ui.PrintingActivity;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.amber.utils.ToStringHelper;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ISaleCancellationListener;
import cz.solmetro.sfa.entities.Receipt;
import cz.solmetro.sfa.entities.Sale;
import cz.solmetro.sfa.entities.SaleCancellation;
import cz.solmetro.sfa.entities.SaleState;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.printing.vanselling.SaleCancellationEetEntity;
import cz.solmetro.sfa.printing.vanselling.SalesReceiptFiscalPrintJob;
import cz.solmetro.sfa.printing.vanselling.SalesReceiptNonFiscalPrintJob;

import java.io.Serializable;
import java.util.UUID;
import java.util.concurrent.Callable;

public abstract class SaleCancellationBase implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Only ids are kept, and the sale and activity are reloaded from the DAO each time they are
     * needed.
     */
    private final UUID _saleId;
    private final UUID _activityId;
    private boolean _isAuthorized;
    private boolean _isConfirmed;
    /**
     * Null after deserialization until setListener is called again.
     */
    private transient ISaleCancellationListener _listener;

    public SaleCancellationBase(UUID saleId_, UUID activityId_) {
        this(saleId_, activityId_, false, false);
    }

    public SaleCancellationBase(UUID saleId_, UUID activityId_, boolean isConfirmed_, boolean isAuthorized_) {
        _saleId = saleId_;
        _activityId = activityId_;
        _isConfirmed = isConfirmed_;
        _isAuthorized = isAuthorized_;
    }

    public void setListener(ISaleCancellationListener listener_) {
        _listener = listener_;
    }

    public void setAuthorized() {
        _isAuthorized = true;
        cancel();
    }

    public void setConfirmed() {
        _isConfirmed = true;
        cancel();
    }

    public void cancel() {
        // Any exception from the steps below is logged and reported to the listener as the generic
        // unknown_error text.
        try {
            // The steps run in a fixed order. When a step returns false, the listener has already
            // been told why and the flow waits for the next cancel() call.
            if (!validate()) {
                return;
            }

            if (!resolveAuthorization()) {
                return;
            }

            if (!resolveConfirmation()) {
                return;
            }

            cancelSale();
        }
        catch (Exception e) {
            LogMessage.logException(SaleCancellationBase.class.getSimpleName(), e);
            String errorMessage = getContext().getString(R.string.unknown_error);
            _listener.onError(getConcrete(), errorMessage);
        }

    }

    private boolean validate() {
        Sale sale = getSale();
        // A sale already in one of these two cancellation states skips getCancelValidation.
        if (sale.getState() == SaleState.CANCELATION_REQUESTED
                || sale.getState() == SaleState.READY_TO_PRINT_CANCELATION) {
            return true;
        } else {
            ResultCollection cancelValidation = sale.getCancelValidation(getContext(), getActivitySfa());
            if (cancelValidation.isSuccess()) {
                return true;
            } else {
                _listener.onError(getConcrete(), cancelValidation.getDescriptions());
                return false;
            }
        }
    }

    private boolean resolveAuthorization() {
        // When authorization is not required, the flag is set automatically. With the default
        // isAuthorizationRequired of false, this step never stops the flow.
        if (!_isAuthorized) {
            if (isAuthorizationRequired()) {
                _listener.onAuthorizationRequired(getConcrete());
                return false;
            } else {
                _isAuthorized = true;
            }
        }
        return _isAuthorized;
    }

    private boolean resolveConfirmation() {
        // The logic is inverted: confirmation is requested only when authorization is not
        // required. Traced with the default, the first cancel() auto-authorizes and calls
        // onConfirmationRequired, then setConfirmed re-runs cancel() and reaches cancelSale. With
        // an override returning true, onAuthorizationRequired comes first, and after setAuthorized
        // the confirmation is set automatically.
        if (!_isConfirmed) {
            if (!isAuthorizationRequired()) {
                _listener.onConfirmationRequired(getConcrete());
                return false;
            } else {
                _isConfirmed = true;
            }
        }
        return _isConfirmed;
    }

    private void cancelSale() throws Exception {
        final Sale sale = getSale();
        // A NEW sale always takes the database path. Otherwise the fiscal print job wins when the
        // payment type requires a receipt and the cash register requires printing; failing that,
        // an EET registration job is started. Both of those branches return without calling
        // sale.cancel here.
        if (sale.getState() != SaleState.NEW) {
            if (sale.getPaymentType().getIsReceiptRequired() && sale.getCashRegister().isPrintingMandatory()) {
                cancelFiscalSale();
                return;
            } else if (sale.isWithEetProcess()) {
                cancelSalesReceiptWithEetPrintActivity();
                return;
            }
        }

        // sale.cancel runs inside doTransaction so its database changes are applied as one
        // transaction.
        ResultCollection result = DbAdapter.getInstance().getDb().doTransaction(new Callable<ResultCollection>() {
            @Override
            public ResultCollection call() throws Exception {
                return sale.cancel(getContext(), getActivitySfa());
            }
        });
        if (result.isSuccess()) {
            // On success, printCancellingReceipt reloads the sale instead of reusing the instance
            // captured before the transaction.
            printCancellingReceipt();
        } else {
            _listener.onError(getConcrete(), result.getDescriptions());
        }
    }

    private void printCancellingReceipt() {
        Receipt receipt = getSale().getCancellingReceipt();
        // When the sale has no cancelling receipt, nothing is printed and the listener is not
        // notified.
        if (receipt != null) {
            startPrintingActivity(new SalesReceiptNonFiscalPrintJob(receipt.getId()));
        }
    }

    private void cancelFiscalSale() {
        startPrintingActivity(new SalesReceiptFiscalPrintJob(SalesReceiptFiscalPrintJob.Action.CANCEL, _saleId, _activityId));
    }

    private void cancelSalesReceiptWithEetPrintActivity() {
        startPrintingActivity(new RegistrationJob(new SaleCancellationEetEntity(_saleId), Setting.getVanSellingEETRegisterSaleTimeoutMs()));
    }

    /**
     * Every printing and EET path goes through PrintingActivity, started from the listener's
     * context.
     */
    private void startPrintingActivity(IPrintingJob printingJob) {
        Context context = getContext();
        context.startActivity(new PrintingActivity.IntentBuilder().setContext(context).setPrintingJob(printingJob).build());
    }

    private Sale getSale() {
        return SfaApp.getInstance().getDao(Sale.class).load(_saleId);
    }

    private ActivitySfa getActivitySfa() {
        return SfaApp.getInstance().getDao(ActivitySfa.class).load(_activityId);
    }

    private Context getContext() {
        return _listener.getContext();
    }
    
    protected boolean isAuthorizationRequired() {
        return false;
    }

    /**
     * The cast assumes every instance is a SaleCancellation, so another subclass would throw
     * ClassCastException at the first callback.
     */
    private SaleCancellation getConcrete() {
        return (SaleCancellation) this;
    }

    @Override
    public String toString() {
        // Only the sale id and authorization flag appear; the confirmation flag and activity id
        // are left out.
        return new ToStringHelper(this).add("SaleId", _saleId).add("IsAuthorized", _isAuthorized).toString();
    }
}
