/*
 * The sale is loaded from the sale id extra each time it is needed, so the menu, the config and
 * confirmation read the stored state rather than a held instance. The confirm menu item leads to
 * requestConfirmation, which validates and asks; confirm then calls the static confirm, starts a
 * printing screen for any job it returns and finishes with RESULT_OK. Confirmation errors appear
 * in an information dialog and keep the screen open.
 */
package cz.solmetro.sfa.ui.vanselling.realization;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import cz.solmetro.amber.eet.RegistrationJob;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.printing.job.IPrintingJob;
import cz.solmetro.amber.printing.ui.PrintingActivity;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ISaleActionListener;
import cz.solmetro.sfa.entities.Receipt;
import cz.solmetro.sfa.entities.Sale;
import cz.solmetro.sfa.entities.SaleActionPrintCopy;
import cz.solmetro.sfa.entities.SaleItem;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.entities.SkuSelectConfig;
import cz.solmetro.sfa.entities.SkuSelectSaleConfig;
import cz.solmetro.sfa.printing.vanselling.SaleEetEntity;
import cz.solmetro.sfa.printing.vanselling.SalesReceiptFiscalPrintJob;
import cz.solmetro.sfa.printing.vanselling.SalesReceiptNonFiscalPrintJob;
import cz.solmetro.sfa.ui.dialogs.InformationDialog;
import cz.solmetro.sfa.ui.skuselect.SkuSelectActivity;

import java.util.UUID;

/**
 * Van sale of a visit: SKUs are picked from the stock of the cash register owner's personal store
 * (SkuSelectSaleConfig), and "Confirm sale" closes it. A receipt that must be printed on a fiscal
 * printer is confirmed by the printing job itself; otherwise the sale is confirmed here and then
 * registered in EET and printed (EET cash registers), its receipt printed, or its invoice printed.
 */
public class SaleEditActivity extends SkuSelectActivity<Sale, SaleItem> implements ISaleActionListener {

    public static final String EXTRA_SALE_ID = "cz.solmetro.sfa.ui.vanselling.realization.SaleEditActivity.SaleId";
    public static final String EXTRA_ACTIVITY_ID = "cz.solmetro.sfa.ui.vanselling.realization.SaleEditActivity.ActivityId";

    /**
     * This screen's own menu item id, matched in onOptionsItemSelected; it must not clash with ids
     * the superclass adds.
     */
    private static final int MENU_ITEM_CONFIRM = 0x5a1e;

    @Override
    protected Sale resolveEntityFromIntent() {
        return getDao(Sale.class).load(getSaleId());
    }

    @Override
    protected SkuSelectConfig createConfig() {
        // The sale is loaded here only to read its cash register id.
        return new SkuSelectSaleConfig(resolveEntityFromIntent().getCashRegisterId());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        // Order 1000 sorts the item after items with lower order values; it goes in the action bar
        // when there is room.
        menu.add(Menu.NONE, MENU_ITEM_CONFIRM, 1000, R.string.sales_confirm_sale).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_ITEM_CONFIRM) {
            // Consumed here, so the superclass never sees this id.
            requestConfirmation();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void requestConfirmation() {
        Sale sale = resolveEntityFromIntent();

        // Validation runs before the yes/no prompt; a failing sale shows its messages and the
        // prompt is skipped.
        ResultCollection validation = sale.getConfirmValidation(this);
        if (!validation.isSuccess()) {
            InformationDialog.newInstance(getString(R.string.sale_title, sale.getDocumentNumber()), validation.getDescriptions(), getString(android.R.string.ok))
                    .show(getSupportFragmentManager(), "InfoDialog");
            return;
        }

        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.sale_title, sale.getDocumentNumber()))
                .setMessage(sale.getConfirmMessage(this))
                .setPositiveButton(R.string.yes, (dialog, which) -> confirm())
                .setNegativeButton(R.string.no, null)
                .show();
    }

    private void confirm() {
        // Loaded afresh rather than reusing the instance from requestConfirmation.
        Sale sale = resolveEntityFromIntent();
        try {
            IPrintingJob job = confirm(this, sale, getActivityId());
            // Any job (fiscal receipt, EET registration or non-fiscal receipt) runs in
            // PrintingActivity, which is started before this screen finishes.
            if (job != null) {
                startActivity(new PrintingActivity.IntentBuilder().setContext(this).setPrintingJob(job).build());
            } else if (!sale.isReceiptRequired()) {
                // An invoice sale is final now; its invoice is printed by the print-copy action.
                SaleActionPrintCopy.INSTANCE.onAction(getDao(Sale.class).load(sale.getId()), this);
            }
            // Set on every successful path, so the caller sees RESULT_OK as soon as confirmation
            // succeeds or is handed to the job, since startActivity does not wait for printing.
            setResult(RESULT_OK);
            finish();
        } catch (SaleConfirmationException e) {
            InformationDialog.newInstance(getString(R.string.sale_title, sale.getDocumentNumber()), e.getMessage(), getString(android.R.string.ok))
                    .show(getSupportFragmentManager(), "InfoDialog");
        } catch (Exception e) {
            // Anything else is logged and shown as an unknown error with its message.
            LogMessage.logException(e);
            InformationDialog.newInstance(getString(R.string.sale_title, sale.getDocumentNumber()), getString(R.string.unknown_error, e.getMessage()), getString(android.R.string.ok))
                    .show(getSupportFragmentManager(), "InfoDialog");
        }
    }

    /**
     * Confirms the sale, or leaves that to the returned job, and gives the job that registers or
     * prints it: the fiscal receipt job (it confirms the sale itself), the EET registration of a
     * confirmed sale, the receipt of a finalized one; null for an invoice sale.
     */
    static IPrintingJob confirm(Context context, Sale sale, UUID activityId) throws Exception {
        // Both conditions are needed: a receipt-required payment on a register where printing is
        // not mandatory falls through and is confirmed here.
        if (sale.getPaymentType().getIsReceiptRequired() && sale.getCashRegister().isPrintingMandatory()) {
            return new SalesReceiptFiscalPrintJob(SalesReceiptFiscalPrintJob.Action.CONFIRM, sale.getId(), activityId);
        }

        // The sale is confirmed before any EET or receipt job is built, so those jobs always see a
        // confirmed sale.
        ResultCollection result = sale.confirm(context);
        if (!result.isSuccess()) {
            // The joined descriptions become the message the caller shows.
            throw new SaleConfirmationException(result.getDescriptions());
        }

        if (sale.isWithEetProcess()) {
            // EET sales get the registration job with the configured timeout; the receipt branch
            // below is never reached for them.
            return new RegistrationJob(new SaleEetEntity(sale.getId()), Setting.getVanSellingEETRegisterSaleTimeoutMs());
        }

        // With no valid receipt the result is null; the caller then prints a copy only if the sale
        // does not require a receipt, so a receipt-required sale without a receipt prints nothing.
        Receipt receipt = sale.getValidReceipt();
        return receipt == null ? null : new SalesReceiptNonFiscalPrintJob(receipt.getId());
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onSaleCancellationRequired(boolean isCancellation) {
        // A sale under editing is never cancelled from here.
    }

    private UUID getSaleId() {
        // getSerializableExtra gives null when the intent lacks the extra.
        return (UUID) getIntent().getSerializableExtra(EXTRA_SALE_ID);
    }

    private UUID getActivityId() {
        return (UUID) getIntent().getSerializableExtra(EXTRA_ACTIVITY_ID);
    }

    /**
     * Validation errors of the confirmation, already worded for the user.
     */
    static class SaleConfirmationException extends Exception {
        SaleConfirmationException(String message) {
            super(message);
        }
    }

    /**
     * Builds the start intent; setContext must be called before build.
     */
    public static class IntentBuilder {
        /**
         * Ids left unset stay null and are put into the intent as null.
         */
        private Context _context;
        private UUID _saleId;
        private UUID _activityId;

        public IntentBuilder setContext(Context context) {
            _context = context;
            return this;
        }

        public IntentBuilder setSaleId(UUID saleId) {
            _saleId = saleId;
            return this;
        }

        public IntentBuilder setActivityId(UUID activityId) {
            _activityId = activityId;
            return this;
        }

        public Intent build() {
            // _context must be set; the intent names SaleEditActivity explicitly.
            Intent intent = new Intent(_context, SaleEditActivity.class);
            intent.putExtra(EXTRA_SALE_ID, _saleId);
            intent.putExtra(EXTRA_ACTIVITY_ID, _activityId);
            return intent;
        }
    }
}
