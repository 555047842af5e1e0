/*
 * Shows the header of one sale, read-only. The sale id comes from the arguments in onCreate.
 * onActivityCreated starts loader 0, which builds an EntityLoader for that id. When loading
 * succeeds, updateControls fills each panel through the property descriptors of SaleBase and
 * Customer. A failed result is ignored, so the layout's initial content stays.
 */
package cz.solmetro.sfa.ui.vanselling.sale;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import cz.solmetro.amber.ui.base.EntityLoader;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.Sale;
import cz.solmetro.sfa.entities.base.SaleBase;

import java.util.UUID;

@SuppressWarnings("WeakerAccess")
public class SaleHeaderFragment extends FragmentBase implements LoaderManager.LoaderCallbacks<EntityResult<Sale>> {

    public static final String EXTRA_SALE_ID = "cz.solmetro.sfa.ui.vanselling.sale.SaleHeaderFragment.SaleId";

    @IView
    private TextView lblDescription;
    @IView
    private ViewGroup pnlType;
    @IView
    private ViewGroup pnlState;
    @IView
    private ViewGroup pnlSeller;
    @IView
    private ViewGroup pnlArea;
    @IView
    private ViewGroup pnlUserDayInfo;
    @IView
    private ViewGroup pnlCreateDateTime;
    @IView
    private ViewGroup pnlRealizationDateTime;
    @IView
    private ViewGroup pnlTotalDiscountAbsolute;
    @IView
    private ViewGroup pnlTotalDiscountRate;
    @IView
    private ViewGroup pnlTotalPriceWithoutVat;
    @IView
    private ViewGroup pnlTotalPriceWithVat;
    @IView
    private ViewGroup pnlCashRegister;
    @IView
    private ViewGroup pnlCustomerName;
    @IView
    private ViewGroup pnlCustomerExternalCode;
    @IView
    private ViewGroup pnlCustomerCode;

    /**
     * Set in onCreate, which runs before onActivityCreated starts the loader that reads it.
     */
    private UUID _saleId;

    /**
     * The sale id travels as a Serializable argument, so it survives recreation of the fragment.
     */
    public static SaleHeaderFragment newInstance(UUID saleId) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(EXTRA_SALE_ID, saleId);

        SaleHeaderFragment fragment = new SaleHeaderFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    ////////////////////////////////////////////////////////////////////////////
    // START: Overridden methods
    ////////////////////////////////////////////////////////////////////////////
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _saleId = (UUID) getArguments().getSerializable(EXTRA_SALE_ID);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses an existing loader with id 0 if there is one, so after a configuration
        // change the last result is delivered again instead of a new one being created.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<EntityResult<Sale>> onCreateLoader(int i, Bundle bundle) {
        return new EntityLoader<Sale>(getActivity(), Sale.class, _saleId);
    }

    @Override
    public void onLoadFinished(Loader<EntityResult<Sale>> loader, EntityResult<Sale> data) {
        // A failed load shows no error; the controls are simply left unfilled.
        if (data.isSuccess()) {
            updateControls(data.getEntity());
        }
    }

    @Override
    public void onLoaderReset(Loader<EntityResult<Sale>> loader) {

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.sale_header_fragment;
    }
    ////////////////////////////////////////////////////////////////////////////
    // END: Overridden methods
    ////////////////////////////////////////////////////////////////////////////


    private void updateControls(Sale sale) {
        SaleBase.Properties.PAYMENT_TYPE.updateControlText(pnlType, sale.getPaymentType());
        SaleBase.Properties.STATE.updateControlText(pnlState, sale.getState());
        SaleBase.Properties.SELLER.updateControlText(pnlSeller, sale.getSeller());
        SaleBase.Properties.AREA.updateControlText(pnlArea, sale.getArea());
        SaleBase.Properties.USER_DAY_INFO.updateControlText(pnlUserDayInfo, sale.getUserDayInfo());
        SaleBase.Properties.CREATE_DATETIME.updateControlText(pnlCreateDateTime, sale.getCreateDatetime());
        SaleBase.Properties.REALIZATION_DATETIME.updateControlText(pnlRealizationDateTime, sale.getRealizationDatetime());
        SaleBase.Properties.TOTAL_DISCOUNT_ABSOLUTE.updateControlText(pnlTotalDiscountAbsolute, sale
                .getTotalDiscountAbsolute());
        SaleBase.Properties.TOTAL_DISCOUNT_RATE.updateControlText(pnlTotalDiscountRate, sale.getTotalDiscountRate());
        SaleBase.Properties.TOTAL_PRICE_WITHOUT_VAT.updateControlText(pnlTotalPriceWithoutVat, sale
                .getTotalPriceWithoutVat());
        SaleBase.Properties.TOTAL_PRICE_WITH_VAT.updateControlText(pnlTotalPriceWithVat, sale.getTotalPriceWithVat());
        SaleBase.Properties.CASH_REGISTER.updateControlText(pnlCashRegister, sale.getCashRegister());

        // The customer is dereferenced below for its codes, so a sale without a customer would
        // throw a NullPointerException here.
        SaleBase.Properties.CUSTOMER.updateControlText(pnlCustomerName, sale.getCustomer());
        Customer.Properties.EXTERNAL_CODE.updateControlText(pnlCustomerExternalCode, sale.getCustomer()
                .getExternalCode());
        Customer.Properties.CODE.updateControlText(pnlCustomerCode, sale.getCustomer().getCode());
        // The description goes straight into a TextView, while the other values go into panels.
        SaleBase.Properties.DESCRIPTION.updateControlText(lblDescription, sale.getDescription());
    }

}
