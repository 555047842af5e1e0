/*
 * Shows one customer's invoicing data and opens edit dialogs when those rows are tapped. The data
 * covers the invoice address, IC/DIC, bank details, payment mode, due period, order permissions,
 * credit limit, invoice rabat and hierarchy membership. The customer id is resolved once in
 * onCreate, from a hosting ICustomerProvider activity or from the fragment arguments. Every later
 * read reloads the Customer from the DAO by that id. A loader started in onActivityCreated calls
 * updateControls and updateCustomerHierarchy after each successful load. Ares results arrive as
 * local broadcasts and become dialogs through showDialog; a dialog is held in _pendingDialog while
 * the fragment is paused and shown on the next onResume.
 */
package cz.solmetro.sfa.ui.customer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.ui.GroupLayout;
import cz.solmetro.amber.ui.base.EntityLoader;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.ares.AresResultListener;
import cz.solmetro.sfa.ares.AresServiceDetails;
import cz.solmetro.sfa.ares.AresServiceResult;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerHierarchy;
import cz.solmetro.sfa.entities.CustomerHierarchyNode;
import cz.solmetro.sfa.entities.OrderType;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.filters.CustomerAttribute;
import cz.solmetro.sfa.filters.CustomerHierarchyFilter;
import cz.solmetro.sfa.ui.activity.IRealizationActivity;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;
import cz.solmetro.sfa.utils.CalculatorUtils;

import java.util.List;
import java.util.UUID;

/**
 * Acts as its own checkbox listener, customer provider, Ares result listener and loader callbacks,
 * so all registrations in this class pass this instance.
 */
public class CustomerInvoicingFragment extends FragmentBase implements CompoundButton.OnCheckedChangeListener,
        ICustomerProvider, AresResultListener, LoaderManager.LoaderCallbacks<EntityResult<Customer>> {
    /**
     * Key used by getCustomer, the loader and every edit dialog's CustomerArgs; it is assigned
     * only in onCreate, and stays unset when onCreate returns early or neither source supplies an
     * id.
     */
    private UUID _customerId;
    /**
     * Snapshot of customer.isEditable() taken once in onCreate; the address, IC/DIC, bank and
     * rabat listeners check it, while updateControls reads isEditable() afresh for the checkbox.
     */
    private boolean canEditCustomer;

    private TextView lblTitle;
    private TextView lblIsInvoiceAddressSame;
    private CheckBox chbIsInvoiceAddressSame;
    private TextView lblInvoiceNameLabel;
    private TextView lblInvoiceCityLabel;
    private TextView lblInvoiceStreetLabel;
    private TextView lblInvoiceHouseNumberLabel;
    private TextView lblInvoiceLandRegistryNumberLabel;
    private TextView lblInvoiceZipLabel;
    private TextView lblInvoiceCountryLabel;
    private TextView lblInvoiceRabatLabel;
    private TextView lblIcLabel;
    private TextView lblDicLabel;
    private TextView lblIbanLabel;

    private TextView lblBankLabel;
    private TextView lblBankAccountLabel;
    private TextView lblDuePeriodLabel;

    private TextView lblInvoiceName;
    private TextView lblInvoiceCity;
    private TextView lblInvoiceStreet;
    private TextView lblInvoiceHouseNumber;
    private TextView lblInvoiceLandRegistryNumber;
    private TextView lblInvoiceZip;
    private TextView lblInvoiceCountry;
    private TextView lblInvoiceRabat;
    private TextView lblIc;
    private TextView lblDic;
    private TextView lblIban;
    private TextView lblPaymentModeLabel;
    private TextView lblDataPaymentMode;

    private LinearLayout pnlInvoiceName;
    private LinearLayout pnlInvoiceCity;
    private LinearLayout pnlInvoiceStreet;
    private LinearLayout pnlInvoiceHouseNumber;
    private LinearLayout pnlInvoiceLandRegistryNumber;
    private LinearLayout pnlInvoiceZip;
    private LinearLayout pnlInvoiceCountry;
    private LinearLayout pnlInvoiceRabat;
    private LinearLayout pnlIc;
    private LinearLayout pnlDic;
    private LinearLayout pnlIban;
    private LinearLayout pnlIsInvoiceAddressSame;
    private LinearLayout pnlIsVATpayer;
    private LinearLayout pnlPaymentMode;

    private TextView lblBank;
    private TextView lblBankAccount;
    private TextView lblDataDuePeriod;
    private LinearLayout pnlBank;
    private LinearLayout pnlBankAccount;
    private LinearLayout pnlDuePeriod;

    private TextView lblIsVATpayer;
    private TextView lblCustomerDetailDataIsDirectOrderAllowed;
    private TextView lblCustomerDetailDataIsTransferOrderAllowed;
    private TextView lblIsSimpleTaxReceiptAllowedLabel;
    private TextView lblIsSimpleTaxReceiptAllowed;
    private LinearLayout pnlIsSimpleTaxReceiptAllowed;
    private TextView lblDirectOrderMinAllowedTotalPriceWithoutVATLabel;
    private TextView lblDirectOrderMinAllowedTotalPriceWithoutVAT;
    private LinearLayout pnlDirectOrderMinAllowedTotalPriceWithoutVAT;
    private TextView lblCreditLimit;

    private LinearLayout pnlCustomerHierarchy;

    /**
     * Dialog built from an Ares result that arrived while the fragment was paused; it waits here
     * until onResume and is set back to null once shown.
     */
    private DialogFragment _pendingDialog;
    /**
     * Set in onPause and cleared in onResume; showPendingDialog shows a dialog only while this is
     * false.
     */
    private boolean _activityIsPaused;

    /**
     * Registered in onCreate and unregistered in onDestroy, so results keep arriving while the
     * fragment is paused; that is why showDialog may have to defer the dialog.
     */
    private BroadcastReceiver aresReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast must carry the serialized details under this key; processResult then
            // calls back into this fragment through AresResultListener, for example into
            // showDialog.
            AresServiceDetails details = (AresServiceDetails) intent
                    .getSerializableExtra("cz.solmetro.sfa.ares.AresService.Details");
            details.processResult(CustomerInvoicingFragment.this);
        }
    };

    /**
     * The flag is cleared before the pending check because showPendingDialog does nothing while
     * the flag is still set; a dialog that arrived during the pause is shown here.
     */
    @Override
    public void onResume() {
        super.onResume();
        _activityIsPaused = false;
        if (_pendingDialog != null) {
            showPendingDialog();
        }
    }

    /**
     * From here until onResume, dialogs delivered by showDialog stay in _pendingDialog instead of
     * being shown.
     */
    @Override
    public void onPause() {
        super.onPause();
        _activityIsPaused = true;
    }

    /**
     * Without arguments the method returns before anything else runs, so _customerId,
     * canEditCustomer and the receiver registration are all left unset.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() == null) {
            return;
        }

        FragmentActivity activity = getActivity();
        // The hosting activity's customer takes precedence over the item id argument; the argument
        // is read only when the activity is not an ICustomerProvider.
        if (activity instanceof ICustomerProvider) {
            _customerId = ((ICustomerProvider) activity).getCustomer().getId();
        } else if (getArguments().containsKey("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id")) {
            _customerId = (UUID) getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id");
        }

        // Loads the customer synchronously here only to capture its edit permission, so
        // _customerId must already resolve to a stored customer.
        Customer customer = getCustomer();
        canEditCustomer = customer.isEditable();

        // Listens only on the local broadcast bus, for the Ares changed action; the matching
        // unregister is in onDestroy.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(aresReceiver,
                new IntentFilter("cz.solmetro.sfa.ares.AresService.Changed"));
    }

    /**
     * Only inflates and caches view references; the views get their data later, when the loader
     * delivers.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.customer_invoicing_fragment, container, false);
        findViews(view);
        return view;
    }

    /**
     * Loader id 0 takes no arguments because onCreateLoader reads _customerId from the field; on a
     * configuration change initLoader reuses an existing loader rather than starting a new one.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(0, null, this);
    }

    /**
     * Pairs with the registration in onCreate so the receiver does not outlive the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(aresReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens the invoice address edit dialog for this customer, or does nothing when
     * canEditCustomer is false. updateControls also binds it to the payment mode and due period
     * rows.
     */
    private View.OnClickListener _addressListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!canEditCustomer) {
                return;
            }
            CustomerInvoiceAddressEditFragment.CustomerInvoiceAddressEditDialog dlg = new CustomerInvoiceAddressEditFragment.CustomerInvoiceAddressEditDialog();
            dlg.setArguments(new CustomerArgs(_customerId).asBundle());
            dlg.show(getFragmentManager(), "AddressDialog");
        }
    };

    /**
     * Opens the IC/DIC edit dialog when editing is allowed; updateControls also binds it to the
     * VAT payer panel.
     */
    private View.OnClickListener _icDicListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!canEditCustomer) {
                return;
            }
            CustomerIcDicEditFragment.CustomerIcDicEditDialog dlg = new CustomerIcDicEditFragment.CustomerIcDicEditDialog();
            dlg.setArguments(new CustomerArgs(_customerId).asBundle());
            dlg.show(getFragmentManager(), "IcDicDialog");
        }
    };

    /**
     * Checking the box sets the flag and then copies the standard address into the invoice fields.
     * Unchecking only clears the flag and leaves the invoice fields as they were. Each change
     * reloads the customer and saves it at once.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        Customer customer = getCustomer();
        if (isChecked) {
            customer.setIsInvoiceAddressSame(true);
            customer.updateInvoiceAddressByStandardAddress();
        } else {
            customer.setIsInvoiceAddressSame(false);
        }
        SfaApp.getInstance().getDao(Customer.class).save(customer);
    }

    /**
     * Unlike the address, IC/DIC, bank and rabat listeners, this one ignores canEditCustomer. The
     * gate is the direct order type's client-editing flag, and when that order type cannot be
     * loaded editing is allowed. executePendingTransactions runs the show transaction at once
     * instead of leaving it queued.
     */
    private View.OnClickListener _isDirectOrderAllowedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            OrderType directType = getDao(OrderType.class).load(OrderType.DirectTypeUid);
            if (directType != null && !directType.getEditingOnClientOfCustomerThisOrderTypeAllowed()) {
                return;
            }
            CustomerIsDirectOrderAllowedEditFragment.CustomerIsDirectOrderAllowedEditDialog dlg = new CustomerIsDirectOrderAllowedEditFragment.CustomerIsDirectOrderAllowedEditDialog();
            dlg.setArguments(new CustomerArgs(_customerId).asBundle());
            dlg.show(getFragmentManager(), "IsDirectOrderAllowedDialog");
            getFragmentManager().executePendingTransactions();
        }
    };

    /**
     * Follows the same rules as the direct order listener, gated on the transfer order type's
     * client-editing flag; a missing order type again allows editing.
     */
    private View.OnClickListener _isTransferOrderAllowedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            OrderType transferType = getDao(OrderType.class).load(OrderType.TransferTypeUid);
            if (transferType != null && !transferType.getEditingOnClientOfCustomerThisOrderTypeAllowed()) {
                return;
            }
            CustomerIsTransferOrderAllowedEditFragment.CustomerIsTransferOrderAllowedEditDialog dlg = new CustomerIsTransferOrderAllowedEditFragment.CustomerIsTransferOrderAllowedEditDialog();
            dlg.setArguments(new CustomerArgs(_customerId).asBundle());
            dlg.show(getFragmentManager(), "IsTransferOrderAllowedDialog");
            getFragmentManager().executePendingTransactions();
        }
    };

    /**
     * Opens the bank edit dialog when editing is allowed; updateControls binds it to the bank,
     * bank account and IBAN rows.
     */
    private View.OnClickListener _bankListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!canEditCustomer) {
                return;
            }
            CustomerBankEditFragment.CustomerBankEditDialog dlg = new CustomerBankEditFragment.CustomerBankEditDialog();
            dlg.setArguments(new CustomerArgs(_customerId).asBundle());
            dlg.show(getFragmentManager(), "BankDialog");
        }
    };

    /**
     * Opens the invoice rabat edit dialog when editing is allowed. updateControls attaches it only
     * when the promo module is off and the client-editing setting for rabat is on.
     */
    private View.OnClickListener _invoiceRabatListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!canEditCustomer) {
                return;
            }
            CustomerInvoiceRabatEditFragment.CustomerCustomerInvoiceRabatEditDialog dlg = new CustomerInvoiceRabatEditFragment.CustomerCustomerInvoiceRabatEditDialog();
            dlg.setArguments(new CustomerArgs(_customerId).asBundle());
            dlg.show(getFragmentManager(), "InvoiceRabatDialog");
            getFragmentManager().executePendingTransactions();
        }
    };

    /**
     * Reads the customer from the DAO on every call instead of caching it, so each caller sees the
     * stored state as it is at that moment.
     */
    @Override
    public Customer getCustomer() {
        return getDao(Customer.class).load(_customerId);
    }

    /**
     * Caches view references for updateControls. The direct and transfer order captions are set
     * here once, each formatted through the R.string.label template, because they do not depend on
     * the customer.
     */
    private void findViews(View view) {
        lblTitle = (TextView) view.findViewById(R.id.lblTitle);
        chbIsInvoiceAddressSame = (CheckBox) view.findViewById(R.id.chbIsInvoiceAddressSame);
        lblInvoiceNameLabel = (TextView) view.findViewById(R.id.lblInvoiceNameLabel);
        lblInvoiceCityLabel = (TextView) view.findViewById(R.id.lblInvoiceCityLabel);
        lblInvoiceStreetLabel = (TextView) view.findViewById(R.id.lblInvoiceStreetLabel);
        lblInvoiceHouseNumberLabel = (TextView) view.findViewById(R.id.lblInvoiceHouseNumberLabel);
        lblInvoiceLandRegistryNumberLabel =(TextView) view.findViewById(R.id.lblInvoiceLandRegistryNumberLabel);
        lblInvoiceZipLabel = (TextView) view.findViewById(R.id.lblInvoiceZipLabel);
        lblInvoiceCountryLabel = (TextView) view.findViewById(R.id.lblInvoiceCountryLabel);
        lblInvoiceRabatLabel = (TextView) view.findViewById(R.id.lblInvoiceRabatLabel);
        lblIcLabel = (TextView) view.findViewById(R.id.lblIcLabel);
        lblDicLabel = (TextView) view.findViewById(R.id.lblDicLabel);
        lblBankLabel = (TextView) view.findViewById(R.id.lblBankLabel);
        lblBankAccountLabel = (TextView) view.findViewById(R.id.lblBankAccountLabel);
        lblIbanLabel = (TextView) view.findViewById(R.id.lblIbanLabel);

        lblInvoiceName = (TextView) view.findViewById(R.id.lblInvoiceName);
        lblInvoiceCity = (TextView) view.findViewById(R.id.lblInvoiceCity);
        lblInvoiceStreet = (TextView) view.findViewById(R.id.lblInvoiceStreet);
        lblInvoiceHouseNumber = (TextView) view.findViewById(R.id.lblInvoiceHouseNumber);
        lblInvoiceLandRegistryNumber = (TextView) view.findViewById(R.id.lblInvoiceLandRegistryNumber);
        lblInvoiceZip = (TextView) view.findViewById(R.id.lblInvoiceZip);
        lblInvoiceCountry = (TextView) view.findViewById(R.id.lblInvoiceCountry);
        lblInvoiceRabat = (TextView) view.findViewById(R.id.lblInvoiceRabat);
        lblIc = (TextView) view.findViewById(R.id.lblIc);
        lblDic = (TextView) view.findViewById(R.id.lblDic);
        lblBank = (TextView) view.findViewById(R.id.lblBank);
        lblBankAccount = (TextView) view.findViewById(R.id.lblBankAccount);
        lblIban = (TextView) view.findViewById(R.id.lblIban);

        pnlInvoiceName = (LinearLayout) view.findViewById(R.id.pnlInvoiceName);
        pnlInvoiceCity = (LinearLayout) view.findViewById(R.id.pnlInvoiceCity);
        pnlInvoiceStreet = (LinearLayout) view.findViewById(R.id.pnlInvoiceStreet);
        pnlInvoiceHouseNumber = (LinearLayout) view.findViewById(R.id.pnlInvoiceHouseNumber);
        pnlInvoiceLandRegistryNumber = (LinearLayout) view.findViewById(R.id.pnlInvoiceLandRegistryNumber);
        pnlInvoiceZip = (LinearLayout) view.findViewById(R.id.pnlInvoiceZip);
        pnlInvoiceCountry = (LinearLayout) view.findViewById(R.id.pnlInvoiceCountry);
        pnlInvoiceRabat = (LinearLayout) view.findViewById(R.id.pnlInvoiceRabat);
        pnlIc = (LinearLayout) view.findViewById(R.id.pnlIc);
        pnlDic = (LinearLayout) view.findViewById(R.id.pnlDic);
        pnlBank = (LinearLayout) view.findViewById(R.id.pnlBank);
        pnlBankAccount = (LinearLayout) view.findViewById(R.id.pnlBankAccount);
        pnlIban = (LinearLayout) view.findViewById(R.id.pnlIabn);
        lblIsInvoiceAddressSame = (TextView) view.findViewById(R.id.lblIsInvoiceAddressSame);
        pnlIsInvoiceAddressSame = (LinearLayout) view.findViewById(R.id.pnlIsInvoiceAddressSame);
        lblIsVATpayer = (TextView) view.findViewById(R.id.lblIsVATpayer);
        pnlIsVATpayer = (LinearLayout) view.findViewById(R.id.pnlIsVATpayer);

        lblPaymentModeLabel = (TextView) view.findViewById(R.id.lblPaymentModeLabel);
        lblDataPaymentMode = (TextView) view.findViewById(R.id.lblDataPaymentMode);
        pnlPaymentMode = (LinearLayout) view.findViewById(R.id.pnlPaymentMode);

        // The data views for the two order permission rows are kept as fields because
        // updateControls fills them and attaches their click listeners.
        lblCustomerDetailDataIsDirectOrderAllowed = (TextView) view.findViewById(R.id.customer_detail_data_is_direct_order_allowed);
        lblCustomerDetailDataIsTransferOrderAllowed = (TextView) view.findViewById(R.id.customer_detail_data_is_transfer_order_allowed);
        ((TextView) view.findViewById(R.id.customer_detail_is_direct_order_allowed)).setText(getString(R.string.label, getString(R.string.direct_order_allowed)));
        ((TextView) view.findViewById(R.id.customer_detail_is_transfer_order_allowed)).setText(getString(R.string.label, getString(R.string.transfer_order_allowed)));

        lblDuePeriodLabel = (TextView) view.findViewById(R.id.lblDuePeriodLabel);
        lblDataDuePeriod = (TextView) view.findViewById(R.id.lblDataDuePeriod);
        pnlDuePeriod = (LinearLayout) view.findViewById(R.id.pnlDuePeriod);

        pnlIsSimpleTaxReceiptAllowed = (LinearLayout) view.findViewById(R.id.pnlIsSimpleTaxReceiptAllowed);
        lblIsSimpleTaxReceiptAllowedLabel = (TextView) view.findViewById(R.id.lblIsSimpleTaxReceiptAllowedLabel);
        lblIsSimpleTaxReceiptAllowed = (TextView) view.findViewById(R.id.lblIsSimpleTaxReceiptAllowed);
        pnlDirectOrderMinAllowedTotalPriceWithoutVAT = (LinearLayout) view.findViewById(R.id.pnlDirectOrderMinAllowedTotalPriceWithoutVAT);
        lblDirectOrderMinAllowedTotalPriceWithoutVATLabel = (TextView) view.findViewById(R.id.lblDirectOrderMinAllowedTotalPriceWithoutVATLabel);
        lblDirectOrderMinAllowedTotalPriceWithoutVAT = (TextView) view.findViewById(R.id.lblDirectOrderMinAllowedTotalPriceWithoutVAT);
        lblCreditLimit = (TextView) view.findViewById(R.id.lblCreditLimit);

        // Container rebuilt by updateCustomerHierarchy on every load.
        pnlCustomerHierarchy = (LinearLayout) view.findViewById(R.id.pnl_customer_hierarchy);
    }

    /**
     * Rebinds every field from a freshly loaded customer and reattaches the click listeners. It
     * runs after each successful load, and repeating it only replaces the listeners and texts.
     */
    private void updateControls() {
        FragmentActivity activity = getActivity();
        // True only when hosted by an IRealizationActivity whose activity type id equals
        // ACQUISITION_VISIT; the flag is passed to each CustomerAttribute binding below.
        boolean isAcquisitionVisit = false;
        if (activity instanceof IRealizationActivity) {
            isAcquisitionVisit = ((IRealizationActivity) activity).getActivitySfa().getTypeId().equals(CatalogContainer.ActivityTypes.ACQUISITION_VISIT);
        }

        Customer customer = getCustomer();
        // The title has no panel, so null is passed in place of one.
        CustomerAttribute.NAME.updateControlText(null, lblTitle, customer);

        // Binds the checkbox before this fragment is attached as its listener further down.
        CustomerAttribute.IS_INVOICE_ADDRESS_SAME.updateControl(pnlIsInvoiceAddressSame, lblIsInvoiceAddressSame, chbIsInvoiceAddressSame, customer);
        CustomerAttribute.INVOICE_NAME.updateControlText(this.pnlInvoiceName,  lblInvoiceNameLabel, lblInvoiceName, customer, isAcquisitionVisit);
        CustomerAttribute.INVOICE_CITY.updateControlText(this.pnlInvoiceCity,  lblInvoiceCityLabel, lblInvoiceCity, customer, isAcquisitionVisit);
        CustomerAttribute.INVOICE_STREET.updateControlText(this.pnlInvoiceStreet,  lblInvoiceStreetLabel, lblInvoiceStreet, customer, isAcquisitionVisit);
        CustomerAttribute.INVOICE_ZIP.updateControlText(this.pnlInvoiceZip,  lblInvoiceZipLabel, lblInvoiceZip, customer, isAcquisitionVisit);
        CustomerAttribute.INVOICE_COUNTRY.updateControlText(this.pnlInvoiceCountry,  lblInvoiceCountryLabel, lblInvoiceCountry, customer, isAcquisitionVisit);

        CustomerAttribute.BANK.updateControlText(this.pnlBank,  lblBankLabel, lblBank, customer, isAcquisitionVisit);
        CustomerAttribute.BANK_ACCOUNT.updateControlText(this.pnlBankAccount,  lblBankAccountLabel, lblBankAccount, customer, isAcquisitionVisit);
        CustomerAttribute.IBAN.updateControlText(this.pnlIban,  lblIbanLabel, lblIban, customer, isAcquisitionVisit);
        CustomerAttribute.DIC.updateControlText(this.pnlDic,  lblDicLabel, lblDic, customer, isAcquisitionVisit);
        CustomerAttribute.IC.updateControlText(this.pnlIc,  lblIcLabel, lblIc, customer, isAcquisitionVisit);

        CustomerAttribute.PAYMENT_MODE.updateControlText(this.pnlPaymentMode, lblPaymentModeLabel, lblDataPaymentMode, customer, isAcquisitionVisit);
        CustomerAttribute.DUE_PERIOD.updateControlText(this.pnlDuePeriod, lblDuePeriodLabel, lblDataDuePeriod, customer, isAcquisitionVisit);

        CustomerAttribute.IS_SIMPLE_TAX_RECEIPT_ALLOWED.updateControlText(pnlIsSimpleTaxReceiptAllowed, lblIsSimpleTaxReceiptAllowedLabel, lblIsSimpleTaxReceiptAllowed, customer, isAcquisitionVisit);
        CustomerAttribute.DIRECT_ORDER_MIN_ALLOWED_TOTAL_PRICE_WITHOUT_VAT.updateControlText(pnlDirectOrderMinAllowedTotalPriceWithoutVAT, lblDirectOrderMinAllowedTotalPriceWithoutVATLabel, lblDirectOrderMinAllowedTotalPriceWithoutVAT, customer, isAcquisitionVisit);

        // Payment mode and due period rows open the invoice address dialog.
        lblPaymentModeLabel.setOnClickListener(_addressListener);
        lblDataPaymentMode.setOnClickListener(_addressListener);

        lblDuePeriodLabel.setOnClickListener(_addressListener);
        lblDataDuePeriod.setOnClickListener(_addressListener);

        lblInvoiceNameLabel.setOnClickListener(_addressListener);
        lblInvoiceCityLabel.setOnClickListener(_addressListener);
        lblInvoiceStreetLabel.setOnClickListener(_addressListener);
        lblInvoiceHouseNumberLabel.setOnClickListener(_addressListener);
        lblInvoiceLandRegistryNumberLabel.setOnClickListener(_addressListener);
        lblInvoiceZipLabel.setOnClickListener(_addressListener);
        lblInvoiceCountryLabel.setOnClickListener(_addressListener);
        lblInvoiceName.setOnClickListener(_addressListener);
        lblInvoiceCity.setOnClickListener(_addressListener);
        lblInvoiceStreet.setOnClickListener(_addressListener);
        lblInvoiceHouseNumber.setOnClickListener(_addressListener);
        lblInvoiceLandRegistryNumber.setOnClickListener(_addressListener);
        lblInvoiceZip.setOnClickListener(_addressListener);
        lblInvoiceCountry.setOnClickListener(_addressListener);

        pnlInvoiceName.setOnClickListener(_addressListener);
        pnlInvoiceCity.setOnClickListener(_addressListener);
        pnlInvoiceStreet.setOnClickListener(_addressListener);
        pnlInvoiceHouseNumber.setOnClickListener(_addressListener);
        pnlInvoiceLandRegistryNumber.setOnClickListener(_addressListener);
        pnlInvoiceZip.setOnClickListener(_addressListener);
        pnlInvoiceCountry.setOnClickListener(_addressListener);

        // IC, DIC and the VAT payer panel all open the same IC/DIC dialog.
        lblIcLabel.setOnClickListener(_icDicListener);
        lblIc.setOnClickListener(_icDicListener);
        lblDicLabel.setOnClickListener(_icDicListener);
        lblDic.setOnClickListener(_icDicListener);
        pnlIc.setOnClickListener(_icDicListener);
        pnlDic.setOnClickListener(_icDicListener);
        pnlIsVATpayer.setOnClickListener(_icDicListener);

        // Bank, bank account and IBAN rows all open the bank dialog.
        lblBankLabel.setOnClickListener(_bankListener);
        lblBank.setOnClickListener(_bankListener);
        lblBankAccountLabel.setOnClickListener(_bankListener);
        lblBankAccount.setOnClickListener(_bankListener);
        pnlBank.setOnClickListener(_bankListener);
        pnlBankAccount.setOnClickListener(_bankListener);
        lblIban.setOnClickListener(_bankListener);
        lblIbanLabel.setOnClickListener(_bankListener);
        pnlIban.setOnClickListener(_bankListener);

        // Attached after IS_INVOICE_ADDRESS_SAME has bound the checkbox, so on the first binding
        // any state set there does not reach onCheckedChanged.
        chbIsInvoiceAddressSame.setOnCheckedChangeListener(this);
        // Uses the freshly loaded isEditable() rather than the canEditCustomer snapshot taken in
        // onCreate.
        chbIsInvoiceAddressSame.setEnabled(customer.isEditable());

        // With the promo module enabled the rabat row is hidden and none of its views are bound.
        if (Setting.getPromoModulEnabled()) {
            pnlInvoiceRabat.setVisibility(View.GONE);
        } else {
            pnlInvoiceRabat.setVisibility(View.VISIBLE);
            lblInvoiceRabatLabel.setText(R.string.customer_detail_invoice_rabat_label);
            lblInvoiceRabat.setText(TextUtils.formatPercent(CalculatorUtils.convertPercentageToDecimalRate(customer.getInvoiceRabat())));
            // Passing null removes any listener left from an earlier binding, so the row cannot be
            // tapped while the setting disallows client editing.
            pnlInvoiceRabat.setOnClickListener(Setting.getCustomerAllowEditingInvoiceRabatOnClient() ? _invoiceRabatListener : null);
        }

        lblCreditLimit.setText(TextUtils.formatDecimal(customer.getCreditLimit()));

        // Replaces the street text set by INVOICE_STREET above with the street combined with the
        // land registry and house numbers, so it must run after that binding.
        lblInvoiceStreet.setText(Customer.getAddressStreetWithNumbers(customer.getInvoiceStreet(), customer.getInvoiceLandRegistryNumber(), customer.getInvoiceHouseNumber()));

        // Shows the VAT payer flag as a yes or no string.
        lblIsVATpayer.setText(customer.getIsVATPayer() ? R.string.yes : R.string.no);

        // Both order permission flags are shown as yes or no strings; their rows have their own
        // listeners below.
        lblCustomerDetailDataIsDirectOrderAllowed.setText(customer.getIsDirectOrderAllowed() ? R.string.yes : R.string.no);
        lblCustomerDetailDataIsTransferOrderAllowed.setText(customer.getIsTransferOrderAllowed() ? R.string.yes : R.string.no);

        // These listeners decide from the order type settings rather than from canEditCustomer.
        lblCustomerDetailDataIsDirectOrderAllowed.setOnClickListener(_isDirectOrderAllowedListener);
        lblCustomerDetailDataIsTransferOrderAllowed.setOnClickListener(_isTransferOrderAllowedListener);
    }

    /**
     * Called through AresServiceDetails.processResult when the receiver gets a result. The dialog
     * is always stored first, so it is kept if it cannot be shown yet.
     */
    @Override
    public void showDialog(AresServiceResult result, DialogFragment dialog) {
        _pendingDialog = dialog;
        showPendingDialog();
    }

    /**
     * Expects _pendingDialog to be set. While paused it leaves the dialog stored for onResume.
     * Otherwise it makes this fragment the dialog's target, shows it and clears the field, so each
     * dialog is shown once.
     */
    private void showPendingDialog() {
        if (!_activityIsPaused) {
            _pendingDialog.setTargetFragment(CustomerInvoicingFragment.this, 0);
            _pendingDialog.show(getFragmentManager(), "pendingDialog");
            _pendingDialog = null;
        }
    }

    /**
     * Rebuilds the hierarchy panel with one GroupLayout per active hierarchy. removeAllViews runs
     * first so repeated loads do not stack duplicate groups.
     */
    private void updateCustomerHierarchy() {
        Customer customer = getCustomer();

        CustomerHierarchyFilter filter = new CustomerHierarchyFilter();
        filter.state = EntityState.Active;
        List<CustomerHierarchy> hierarchies = getDao(CustomerHierarchy.class).getByFilter(filter);

        ViewGroup.LayoutParams layoutParamsFill = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A width of 0 with weight 0.5 gives the label and the value equal halves of each row.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.5f);

        pnlCustomerHierarchy.removeAllViews();

        for (CustomerHierarchy hierarchy : hierarchies) {
            GroupLayout grouperLayout = new GroupLayout(getContext(), null);
            grouperLayout.setLabel(hierarchy.getName());
            pnlCustomerHierarchy.addView(grouperLayout, layoutParamsFill);

            List<CustomerHierarchyNode> hierarchyNodes = customer.getCustomerHierarchyNode(hierarchy);
            // When the customer has several nodes in one hierarchy, only the first is shown; with
            // none, the else branch adds a centred note.
            if (hierarchyNodes.size() > 0) {
                CustomerHierarchyNode node = hierarchyNodes.get(0);

                LinearLayout layoutParent = new LinearLayout(getContext());
                layoutParent.setOrientation(LinearLayout.HORIZONTAL);

                TextView label = new TextView(getContext());
                label.setTextAppearance(getContext(), R.style.group_layout_label_not_editable);
                label.setText(R.string.parent);
                layoutParent.addView(label, layoutParams);

                TextView value = new TextView(getContext());
                value.setTextAppearance(getContext(), R.style.group_layout_value_not_editable);
                String parentValue;
                // Parent text has three cases. Without a parent id it shows the not assigned text.
                // With an id whose parent does not load it shows the parent not available text.
                // Otherwise it shows the parent's name.
                if (node.getParentId() == null) {
                    parentValue = getString(R.string.not_assigned);
                } else if (node.getParent() == null) {
                    parentValue = getString(R.string.hierarchy_parent_not_available);
                } else {
                    parentValue = node.getParent().getName();
                }
                value.setText(parentValue);
                layoutParent.addView(value, layoutParams);

                grouperLayout.addView(layoutParent, layoutParamsFill);

                LinearLayout layoutHierarchy = new LinearLayout(getContext());
                layoutHierarchy.setOrientation(LinearLayout.HORIZONTAL);

                TextView hierarchyLabel = new TextView(getContext());
                hierarchyLabel.setTextAppearance(getContext(), R.style.group_layout_label_not_editable);
                hierarchyLabel.setText(R.string.element_type);
                layoutHierarchy.addView(hierarchyLabel, layoutParams);

                TextView hierarchyValue = new TextView(getContext());
                hierarchyValue.setTextAppearance(getContext(), R.style.group_layout_value_not_editable);
                hierarchyValue.setText(node.getNodeType().getName());
                // The 10dp bottom padding separates this group from the next one; the placeholder
                // below uses the same padding.
                hierarchyValue.setPadding(0,0,0, ScreenUtils.dpToPx(10, getContext()));
                layoutHierarchy.addView(hierarchyValue, layoutParams);

                grouperLayout.addView(layoutHierarchy, layoutParamsFill);
            } else {
                TextView notBelongsToHierarchy = new TextView(getContext());
                notBelongsToHierarchy.setGravity(Gravity.CENTER);
                notBelongsToHierarchy.setTextAppearance(getContext(), R.style.group_layout_value_not_editable);
                notBelongsToHierarchy.setText(R.string.customer_not_belongs_to_hierarchy);
                notBelongsToHierarchy.setPadding(0,0,0, ScreenUtils.dpToPx(10, getContext()));
                grouperLayout.addView(notBelongsToHierarchy, layoutParamsFill);
            }
        }
    }

    /**
     * Ignores id and args; the loader fetches the customer by _customerId.
     */
    @Override
    public Loader<EntityResult<Customer>> onCreateLoader(int id, Bundle args) {
        return new EntityLoader<Customer>(getActivity(), Customer.class, _customerId);
    }

    /**
     * On failure nothing is bound and the views keep their inflated state. On success the binding
     * methods reload the customer through getCustomer instead of reading it from entityResult.
     */
    @Override
    public void onLoadFinished(Loader<EntityResult<Customer>> loader, EntityResult<Customer> entityResult) {
        if (entityResult.isSuccess()) {
            updateControls();
            updateCustomerHierarchy();
        }
    }

    /**
     * Nothing needs releasing, because views are bound from DAO reads rather than from references
     * to the loader's result.
     */
    @Override
    public void onLoaderReset(Loader<EntityResult<Customer>> loader) {
    }
}
