/*
 * Handles the cash dispensing step of the end-of-day process by reading the current cash
 * register's balance from SfaConfig and, while that balance is not zero, letting the user empty
 * the register through the printing activity. A register that requires printing gets a fiscal
 * print job directly. Otherwise a receipt for the negated balance is created in a database
 * transaction and printed as a non-fiscal job. When the printing activity returns, the balance is
 * checked again, and once it is zero the parent IEndDayProcess is told that the step is done.
 */
package cz.solmetro.sfa.ui.vanselling.endday;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.formatters.PriceFormatter;
import cz.solmetro.amber.printing.job.IPrintingJob;
import cz.solmetro.amber.printing.ui.PrintingActivity;
import cz.solmetro.amber.ui.OnSingleClickListener;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.config.SfaConfig;
import cz.solmetro.sfa.entities.CashRegister;
import cz.solmetro.sfa.entities.Receipt;
import cz.solmetro.sfa.printing.vanselling.CashDispensingFiscalPrintJob;
import cz.solmetro.sfa.printing.vanselling.CashDispensingNonFiscalPrintJob;
import cz.solmetro.sfa.ui.dialogs.InformationDialog;

import java.util.concurrent.Callable;

public class EndDayCashDispensingFragment extends FragmentBase {

    /**
     * The only request code used; onActivityResult does not compare against it.
     */
    private static final int ACTIVITY_REQUEST_CODE_PRINTING = 0;

    @IView
    private Button btnCashDispensing;
    @IView
    private TextView lblInfo;

    public static EndDayCashDispensingFragment newInstance(SfaDate userDayInfoDate) {
        EndDayCashDispensingFragment fragment = new EndDayCashDispensingFragment();

        // The date is not used by this fragment.

        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.end_day_cash_dispensing_fragment;
    }

    @Override
    protected void onConfigureView(View rootView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onConfigureView(rootView, inflater, container, savedInstanceState);

        // With a zero balance the same button reads Next and moves straight on without printing.
        btnCashDispensing.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (isCashDispensingNeeded())
                    onCashDispensing();
                else
                    getParent().onCashDispensingCompleted();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshed on every resume, so the shown amount and button label follow the register
        // balance.
        updateControls();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Neither request code nor result code is checked; the balance alone decides, so a
        // cancelled print leaves a non-zero balance and the step stays open with refreshed text.
        if (isCashDispensingNeeded())
            updateControls();
        else
            getParent().onCashDispensingCompleted();
    }

    private void updateControls() {
        if (isCashDispensingNeeded()) {
            // The balance is converted to double only for formatting the displayed amount.
            String amount = new PriceFormatter().format(getActivity(), getCurrentFinancialStatus().doubleValue());

            lblInfo.setText(getString(R.string.end_day_cash_dispensing_amount, amount));
            btnCashDispensing.setText(R.string.cash_dispensing);
        } else {
            lblInfo.setText(R.string.end_day_finish_cash_dispensing_zero);
            btnCashDispensing.setText(R.string.next);
        }
    }

    private void onCashDispensing() {
        // The fiscal path creates no receipt here; the fiscal job is built without any amount from
        // this fragment.
        if (getCurrentCashRegister().isPrintingMandatory()) {
            createFiscalReceipt();
        } else {
            Receipt receipt = createReceipt();

            // Null means the transaction failed and an error dialog is already shown, so nothing
            // is printed.
            if (receipt != null)
                printReceipt(receipt);
        }
    }

    private Receipt createReceipt() {
        try {
            // Runs receipt creation inside a database transaction; any exception lands in the
            // catch below.
            return DbAdapter.getInstance().getDb().doTransaction(new Callable<Receipt>() {
                @Override
                public Receipt call() throws Exception {
                    return createReceiptInternal();
                }
            });
        } catch (Exception e) {
            // Restores the info text and button label before reporting the error.
            updateControls();
            showInfoDialog(getString(R.string.cash_dispensing), getString(R.string.unknown_error));

            return null;
        }
    }

    protected Receipt createReceiptInternal() throws Exception {
        // Negating the balance makes the receipt take the money out: a balance of 1500 gives a
        // receipt of -1500. Protected so a subclass can change how the receipt is built.
        Receipt receipt = new Receipt(getCurrentCashRegister(), getCurrentFinancialStatus().negate());

        return receipt;
    }

    private void printReceipt(Receipt receipt) {
        // The non-fiscal job receives only the receipt id.
        CashDispensingNonFiscalPrintJob job = new CashDispensingNonFiscalPrintJob(receipt.getId());
        startPrintingActivity(job);
    }

    private void createFiscalReceipt() {
        CashDispensingFiscalPrintJob job = new CashDispensingFiscalPrintJob();
        startPrintingActivity(job);
    }

    private void startPrintingActivity(IPrintingJob job) {
        Intent intent = new PrintingActivity.IntentBuilder()
                .setContext(getActivity())
                .setPrintingJob(job)
                .build();
        startActivityForResult(intent, ACTIVITY_REQUEST_CODE_PRINTING);
    }

    private boolean isCashDispensingNeeded() {
        // Any non-zero balance, positive or negative, counts as needing dispensing.
        return !getCurrentFinancialStatus().equals(SfaDecimal.ZERO);
    }

    private SfaDecimal getCurrentFinancialStatus() {
        return getCurrentCashRegister().getCurrentFinancialStatus();
    }

    private CashRegister getCurrentCashRegister() {
        // Looked up from the config on every call; this fragment caches no register.
        SfaConfig config = (SfaConfig) getConfig(SfaConfig.class.getName());

        return config.getCurrentCashRegister();
    }

    private IEndDayProcess getParent() {
        return getParent(IEndDayProcess.class, true);
    }

    private void showInfoDialog(String title, String message) {
        InformationDialog.newInstance(title, message, getString(android.R.string.ok)).show(getChildFragmentManager(), "InfoDialog");
    }
}
