/*
 * Edits a customer's invoice address, invoice country, payment mode and due period inside the
 * SimpleFragmentBase lifecycle. initControls fills the three spinners. updateControls loads the
 * customer by the id that CustomerArgs reads from the arguments and lets each CustomerAttribute
 * fill its panel, label and input. onFinish validates and saves, which reads the inputs back and
 * writes them through the same attributes. The nested dialog passes its arguments on, so it edits
 * the same customer.
 */
package cz.solmetro.sfa.ui.customer;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.entities.Country;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.filters.CountryFilter;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.amber.utils.SimpleEntityAdapter;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.DuePeriod;
import cz.solmetro.sfa.entities.PaymentMode;
import cz.solmetro.sfa.filters.CustomerAttribute;
import cz.solmetro.sfa.ui.AdapterUtils;
import cz.solmetro.sfa.ui.SimpleActivityBase;

import java.util.List;

public class CustomerInvoiceAddressEditFragment extends SimpleActivityBase.SimpleFragmentBase {

    private LinearLayout pnlInvoiceName;
    private TextView lblInvoiceName;
    private EditText txtInvoiceName;
    private LinearLayout pnlInvoiceCity;
    private TextView lblInvoiceCity;
    private EditText txtInvoiceCity;
    private LinearLayout pnlInvoiceStreet;
    private TextView lblInvoiceStreet;
    private EditText txtInvoiceStreet;
    private LinearLayout pnlInvoiceHouseNumber;
    private TextView lblInvoiceHouseNumber;
    private EditText txtInvoiceHouseNumber;
    private LinearLayout pnlInvoiceLandRegistryNumber;
    private TextView lblInvoiceLandRegistryNumber;
    private EditText txtInvoiceLandRegistryNumber;
    private LinearLayout pnlInvoiceZip;
    private TextView lblInvoiceZip;
    private EditText txtInvoiceZip;
    private LinearLayout pnlCountry;
    private TextView lblCountry;
    private Spinner spCountry;
    private LinearLayout pnlPaymentMode;
    private TextView lblPaymentMode;
    private Spinner spPaymentMode;
    private LinearLayout pnlDuePeriod;
    private TextView lblDuePeriod;
    private Spinner spDuePeriod;
    /**
     * Built by loadCountries with null as its first entry; spCountry shows and returns items from
     * this adapter.
     */
    private SimpleEntityAdapter<Country> _countryAdapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.customer_invoice_address_edit_fagment;
    }

    @Override
    protected void findViews(View content) {
        // Each attribute has a panel, label and input triple, and updateControls passes each
        // triple to CustomerAttribute together.
        lblInvoiceName = (TextView) content.findViewById(R.id.lblInvoiceName);
        txtInvoiceName = (EditText) content.findViewById(R.id.txtInvoiceName);
        lblInvoiceCity = (TextView) content.findViewById(R.id.lblInvoiceCity);
        txtInvoiceCity = (EditText) content.findViewById(R.id.txtInvoiceCity);
        lblInvoiceStreet = (TextView) content.findViewById(R.id.lblInvoiceStreet);
        txtInvoiceStreet = (EditText) content.findViewById(R.id.txtInvoiceStreet);
        lblInvoiceHouseNumber = (TextView) content.findViewById(R.id.lblInvoiceHouseNumber);
        txtInvoiceHouseNumber = (EditText) content.findViewById(R.id.txtInvoiceHouseNumber);
        lblInvoiceLandRegistryNumber = (TextView) content.findViewById(R.id.lblInvoiceLandRegistryNumber);
        txtInvoiceLandRegistryNumber = (EditText) content.findViewById(R.id.txtInvoiceLandRegistryNumber);
        lblInvoiceZip = (TextView) content.findViewById(R.id.lblInvoiceZip);
        txtInvoiceZip = (EditText) content.findViewById(R.id.txtInvoiceZip);
        lblCountry = (TextView) content.findViewById(R.id.lblCountry);
        spCountry = (Spinner) content.findViewById(R.id.spCountry);
        pnlInvoiceName = (LinearLayout) content.findViewById(R.id.pnlInvoiceName);
        pnlInvoiceCity = (LinearLayout) content.findViewById(R.id.pnlInvoiceCity);
        pnlInvoiceStreet = (LinearLayout) content.findViewById(R.id.pnlInvoiceStreet);
        pnlInvoiceHouseNumber = (LinearLayout) content.findViewById(R.id.pnlInvoiceHouseNumber);
        pnlInvoiceLandRegistryNumber = (LinearLayout) content.findViewById(R.id.pnlInvoiceLandRegistryNumber);
        pnlInvoiceZip = (LinearLayout) content.findViewById(R.id.pnlInvoiceZip);
        pnlCountry = (LinearLayout) content.findViewById(R.id.pnlCountry);
        lblPaymentMode = (TextView) content.findViewById(R.id.lblPaymentMode);
        spPaymentMode = (Spinner) content.findViewById(R.id.spPaymentMode);
        pnlPaymentMode = (LinearLayout) content.findViewById(R.id.pnlPaymentMode);
        lblDuePeriod = (TextView) content.findViewById(R.id.lblDuePeriod);
        spDuePeriod = (Spinner) content.findViewById(R.id.spDuePeriod);
        pnlDuePeriod = (LinearLayout) content.findViewById(R.id.pnlDuePeriod);
    }

    @Override
    protected void initControls() {
        // Fills the spinners with their choices; save later reads their selected items and casts
        // them to Country, PaymentMode and DuePeriod.
        loadCountries();
        loadPaymentModes();
        loadDuePeriods();
    }

    @Override
    protected void updateControls() {
        // The customer is reloaded by id on each fill, so the controls show its stored values;
        // each of the nine attributes decides how its own triple is filled.
        Customer customer = getDao(Customer.class).load(new CustomerArgs(getArguments()).customerId());
        CustomerAttribute.PAYMENT_MODE.updateControl(pnlPaymentMode, lblPaymentMode, spPaymentMode, customer);
        CustomerAttribute.DUE_PERIOD.updateControl(pnlDuePeriod, lblDuePeriod, spDuePeriod, customer);
        CustomerAttribute.INVOICE_NAME.updateControl(pnlInvoiceName, lblInvoiceName, txtInvoiceName, customer);
        CustomerAttribute.INVOICE_CITY.updateControl(pnlInvoiceCity, lblInvoiceCity, txtInvoiceCity, customer);
        CustomerAttribute.INVOICE_STREET.updateControl(pnlInvoiceStreet, lblInvoiceStreet, txtInvoiceStreet, customer);
        CustomerAttribute.INVOICE_HOUSE_NUMBER.updateControl(pnlInvoiceHouseNumber, lblInvoiceHouseNumber, txtInvoiceHouseNumber, customer);
        CustomerAttribute.INVOICE_LAND_REGISTRY_NUMBER.updateControl(pnlInvoiceLandRegistryNumber, lblInvoiceLandRegistryNumber, txtInvoiceLandRegistryNumber, customer);
        CustomerAttribute.INVOICE_ZIP.updateControl(pnlInvoiceZip, lblInvoiceZip, txtInvoiceZip, customer);
        CustomerAttribute.INVOICE_COUNTRY.updateControl(pnlCountry, lblCountry, spCountry, customer);
    }

    @Override
    public ResultCollection onFinish() {
        return saveWithValidation();
    }

    /**
     * Active countries, ordered by CountryFilter.getSortByPositionAndName.
     */
    private void loadCountries() {
        CountryFilter filter = new CountryFilter();
        filter.state = EntityState.Active;
        filter.sorting = CountryFilter.getSortByPositionAndName();

        List<Country> countries = SfaApp.getInstance().getDao(Country.class).getByFilter(filter);
        // A null first entry, shown as "not assigned", lets the user clear the country. For
        // example, [CZ, SK] becomes [null, CZ, SK].
        countries.add(0, null);
        _countryAdapter = Utils.createSimpleEntityAdapter(getActivity(), countries, new DefaultNameFormatter(R.string.not_assigned));
        spCountry.setAdapter(_countryAdapter);
    }

    private void loadPaymentModes() {
        // AdapterUtils chooses the spinner's adapter and items; save casts its selected item to
        // PaymentMode.
        AdapterUtils.fillPaymentModes(getActivity(), spPaymentMode, false);
    }

    private void loadDuePeriods() {
        AdapterUtils.fillDuePeriods(getActivity(), spDuePeriod, false);
    }

    /**
     * save runs only when validation succeeds. The result is returned in both cases for the caller
     * to inspect.
     */
    private ResultCollection saveWithValidation() {
        ResultCollection result = validate();
        if (result.isSuccess()) {
            this.save();
        }
        return result;
    }

    /**
     * Returns a new ResultCollection to which no results are added.
     */
    private ResultCollection validate() {
        ResultCollection result = new ResultCollection();
        return result;
    }

    private void save() {
        // Reloads the customer and writes every input through its CustomerAttribute, in the same
        // set updateControls filled.
        Customer customer = getDao(Customer.class).load(new CustomerArgs(getArguments()).customerId());
        // These casts depend on the items AdapterUtils put into the two spinners being PaymentMode
        // and DuePeriod objects.
        CustomerAttribute.PAYMENT_MODE.updateValue(customer, (PaymentMode) spPaymentMode.getSelectedItem());
        CustomerAttribute.DUE_PERIOD.updateValue(customer, (DuePeriod) spDuePeriod.getSelectedItem());
        CustomerAttribute.INVOICE_NAME.updateValue(customer, txtInvoiceName.getText().toString());
        CustomerAttribute.INVOICE_CITY.updateValue(customer, txtInvoiceCity.getText().toString());
        CustomerAttribute.INVOICE_STREET.updateValue(customer, txtInvoiceStreet.getText().toString());
        CustomerAttribute.INVOICE_HOUSE_NUMBER.updateValue(customer, txtInvoiceHouseNumber.getText().toString());
        CustomerAttribute.INVOICE_LAND_REGISTRY_NUMBER.updateValue(customer, txtInvoiceLandRegistryNumber.getText().toString());
        CustomerAttribute.INVOICE_ZIP.updateValue(customer, txtInvoiceZip.getText().toString());
        // Null is passed when the "not assigned" entry at index 0 is selected.
        CustomerAttribute.INVOICE_COUNTRY.updateValue(customer, (Country) spCountry.getSelectedItem());
    }

    /**
     * The dialog title is the customer's name. The fragment shares this dialog's arguments, so
     * both resolve the same customer id.
     */
    public static class CustomerInvoiceAddressEditDialog extends SimpleActivityBase.SimpleDialogBase {

        @Override
        protected String getDialogTitle() {
            return getDao(Customer.class).load(new CustomerArgs(getArguments()).customerId()).getName();
        }

        @Override
        protected SimpleActivityBase.SimpleFragmentBase getFragmentInstance(final Fragment targetFragment) {
            CustomerInvoiceAddressEditFragment result = new CustomerInvoiceAddressEditFragment();
            result.setArguments(getArguments());
            return result;
        }
    }
}
