/*
 * Shows the header fields of one receipt, read-only. The receipt id comes from the arguments in
 * onCreate. onActivityCreated then starts an EntityLoader that loads that Receipt, and
 * onLoadFinished writes its values into the panels through the entity property helpers. Some
 * panels are hidden when they do not apply: the fiscal code, the simple tax flag and the five
 * customer panels. A failed load leaves every panel as it was.
 */
package cz.solmetro.sfa.ui.vanselling.receipt;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import cz.solmetro.amber.ui.base.EntityLoader;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.Receipt;
import cz.solmetro.sfa.entities.ReceiptType;
import cz.solmetro.sfa.entities.base.ReceiptBase;

import java.util.UUID;

public class ReceiptHeaderFragment extends FragmentBase
        implements LoaderManager.LoaderCallbacks<EntityResult<Receipt>> {

    public static final String EXTRA_RECEIPT_ID = "cz.solmetro.sfa.ui.vanselling.receipt.ReceiptHeaderFragment.ReceiptId";

    // IViews
    @IView private ViewGroup pnlCreateDatetime;
    @IView private ViewGroup pnlFiscalCode;
    @IView private ViewGroup pnlType;
    @IView private ViewGroup pnlKind;
    @IView private ViewGroup pnlIsSimpleTaxReceipt;
    @IView private ViewGroup pnlState;
    @IView private ViewGroup pnlCustomerName;
    @IView private ViewGroup pnlCustomerCode;
    @IView private ViewGroup pnlCustomerExternalCode;
    @IView private ViewGroup pnlTotalPriceWithoutVat;
    @IView private ViewGroup pnlTotalPriceWithVat;
    @IView private ViewGroup pnlTotalPriceWithVatRounded;
    @IView private ViewGroup pnlCustomerCity;
    @IView private ViewGroup pnlCustomerStreet;

    /**
     * Set in onCreate and read by onCreateLoader; Android runs onCreate before onActivityCreated
     * starts the loader, so the id is in place when the loader is built.
     */
    private UUID _receiptId;

    public static ReceiptHeaderFragment newInstance(UUID receiptId) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_RECEIPT_ID, receiptId);

        ReceiptHeaderFragment fragment = new ReceiptHeaderFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle inInstanceDate) {
        super.onCreate(inInstanceDate);
        // Expects arguments holding the id, as newInstance provides them.
        _receiptId = (UUID)getArguments().getSerializable(EXTRA_RECEIPT_ID);
    }

    @Override
    public void onActivityCreated(Bundle inInstanceDate){
        super.onActivityCreated(inInstanceDate);
        // initLoader with id 0 reuses an existing loader of that id, for example after a
        // configuration change, instead of starting a new one.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<EntityResult<Receipt>> onCreateLoader(int id, Bundle inInstance) {
        return new EntityLoader<>(getActivity(), Receipt.class, _receiptId);
    }

    @Override
    public void onLoadFinished(Loader<EntityResult<Receipt>> loader, EntityResult<Receipt> result) {
        // On failure nothing is updated and no error is shown.
        if (!result.isSuccess()) {
            return;
        }

        updateControls(result.getEntity());
    }

    @Override
    public void onLoaderReset(Loader<EntityResult<Receipt>> loader) {
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.receipt_header_fragment;
    }

    private void updateControls(Receipt entity) {
        ReceiptBase.Properties.CREATE_DATETIME.updateControlText(pnlCreateDatetime, entity.getCreateDatetime());

        // Shown only when the receipt has a cash register whose type uses fiscal codes; the null
        // check runs first, so getType is never called on a missing register. The text is still
        // written when the panel is hidden.
        pnlFiscalCode.setVisibility((entity.getCashRegister() != null) && entity.getCashRegister().getType().isWithFiscalCode() ? View.VISIBLE : View.GONE);
        ReceiptBase.Properties.FISCAL_CODE.updateControlText(pnlFiscalCode, entity.getFiscalCode());

        ReceiptBase.Properties.TYPE.updateControlText(pnlType, entity.getType());
        ReceiptBase.Properties.KIND.updateControlText(pnlKind, entity.getKind());

        // The simple tax receipt flag applies only to SALES_RECEIPT; for any other type the panel
        // is hidden but still filled.
        pnlIsSimpleTaxReceipt.setVisibility((entity.getType() == ReceiptType.SALES_RECEIPT) ? View.VISIBLE : View.GONE);
        ReceiptBase.Properties.IS_SIMPLE_TAX_RECEIPT.updateControlText(pnlIsSimpleTaxReceipt, entity.getIsSimpleTaxReceipt());

        ReceiptBase.Properties.STATE.updateControlText(pnlState, entity.getState());

        // Name, code, external code, city and street panels all follow the same isForCustomer
        // check.
        pnlCustomerName.setVisibility(entity.isForCustomer() ? View.VISIBLE : View.GONE);
        ReceiptBase.Properties.CUSTOMER_NAME.updateControlText(pnlCustomerName, entity.getCustomerName());

        pnlCustomerCode.setVisibility(entity.isForCustomer() ? View.VISIBLE : View.GONE);
        ReceiptBase.Properties.CUSTOMER_CODE.updateControlText(pnlCustomerCode, entity.getCustomerCode());

        pnlCustomerExternalCode.setVisibility(entity.isForCustomer() ? View.VISIBLE : View.GONE);
        ReceiptBase.Properties.CUSTOMER_EXTERNAL_CODE.updateControlText(pnlCustomerExternalCode, entity.getCustomerExternalCode());

        ReceiptBase.Properties.TOTAL_PRICE_WITHOUT_VAT.updateControlText(pnlTotalPriceWithoutVat, entity.getTotalPriceWithoutVat());
        ReceiptBase.Properties.TOTAL_PRICE_WITH_VAT.updateControlText(pnlTotalPriceWithVat, entity.getTotalPriceWithVat());
        ReceiptBase.Properties.TOTAL_PRICE_WITH_VAT_ROUNDED.updateControlText(pnlTotalPriceWithVatRounded, entity.getTotalPriceWithVatRounded());

        // The customer can be null. City and street then show "?"; the two conditions are written
        // the other way round but give the same result.
        Customer customer = entity.getCustomer();
        pnlCustomerCity.setVisibility(entity.isForCustomer() ? View.VISIBLE : View.GONE);
        Customer.Properties.ADDRESS_CITY.updateControlText(pnlCustomerCity, (customer == null) ? "?" : customer.getAddressCity());

        pnlCustomerStreet.setVisibility(entity.isForCustomer() ? View.VISIBLE : View.GONE);
        Customer.Properties.ADDRESS_STREET.updateControlText(pnlCustomerStreet, (customer != null) ? customer.getAddressStreet() : "?");
    }
}
