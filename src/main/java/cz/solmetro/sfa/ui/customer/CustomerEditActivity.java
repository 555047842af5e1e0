/*
 * A form screen that creates one new customer record. It loads active lookup lists into spinners,
 * keeps the customer's ICO in step with its field, and runs a duplicate-ICO check while the user
 * types. On apply it checks the required fields and then calls save. save writes the customer, a
 * stock, an area, a compensation account and one price-list row per active sale SKU, all in one
 * database transaction. Ares lookup results arrive by local broadcast and come back through
 * showDialog. A dialog that arrives while the activity is paused is held until onResumeFragments.
 */
package cz.solmetro.sfa.ui.customer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cz.solmetro.amber.collection.ListOf;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.EntityUtils;
import cz.solmetro.amber.entities.LocationSourceType;
import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.ui.OnSingleClickListener;
import cz.solmetro.amber.ui.base.ActivityBase;
import cz.solmetro.amber.ui.treeview.TreeViewSpinner;
import cz.solmetro.amber.utils.DateUtils;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.amber.utils.SimpleEntityAdapter;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.ares.AresResultListener;
import cz.solmetro.sfa.ares.AresServiceDetails;
import cz.solmetro.sfa.ares.AresServiceResult;
import cz.solmetro.sfa.entities.AreasForCurrentUser;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerChain;
import cz.solmetro.sfa.entities.CustomerDistributor;
import cz.solmetro.sfa.entities.CustomerNetwork;
import cz.solmetro.sfa.entities.CustomerRelation;
import cz.solmetro.sfa.entities.CustomerSegment;
import cz.solmetro.sfa.entities.CustomerSku;
import cz.solmetro.sfa.entities.CustomerType;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.SkuStore;
import cz.solmetro.sfa.entities.SkuType;
import cz.solmetro.sfa.filters.CustomerChainFilter;
import cz.solmetro.sfa.filters.CustomerDistributorFilter;
import cz.solmetro.sfa.filters.CustomerFilter;
import cz.solmetro.sfa.filters.CustomerNetworkFilter;
import cz.solmetro.sfa.filters.CustomerRelationFilter;
import cz.solmetro.sfa.filters.CustomerSegmentFilter;
import cz.solmetro.sfa.filters.CustomerTypeFilter;
import cz.solmetro.sfa.filters.SkuFilter;
import cz.solmetro.sfa.ui.ares.AresButton;
import cz.solmetro.sfa.ui.dialogs.InformationDialog;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class CustomerEditActivity extends ActivityBase implements AdapterView.OnItemSelectedListener, TreeViewSpinner.TreeViewSpinnerListener, ICustomerProvider,
        AresResultListener {

    /**
     * Bundle key under which _customerSaved survives activity recreation.
     */
    private static final String SAVE_STATE_CUSTOMER_SAVED = "cz.solmetro.sfa.ui.customer.CustomerEditActivity.CustomerSaved";

    /**
     * Created in onCreate after the ICO watcher is attached; the watcher dereferences it, so the
     * ICO text must not change before that assignment.
     */
    private Customer _customer;
    /**
     * Dialog handed over by showDialog and held here while the activity is paused; cleared once
     * shown.
     */
    private DialogFragment _pendingDialog;
    /**
     * Set in onPause and cleared in onResumeFragments; showPendingDialog shows nothing while it is
     * true.
     */
    private boolean _activityIsPaused;
    /**
     * Makes save run at most once: set before the transaction, reset only when it fails, and
     * restored from the bundle.
     */
    private boolean _customerSaved;
    /**
     * When true, the next ICO text change skips the duplicate lookup; every onTextChanged call
     * resets it to false.
     */
    private boolean updatingIco;

    private EditText name, code, street, city, zip, contact, phone, email,
            ico, rabat, addressLandRegistryNumber, addressHouseNumber;
    private TreeViewSpinner type, segment, chain, network;
    private Spinner distributor, relation, cbxArea;
    private View distributorLabel;
    private Button apply;

    private SimpleEntityAdapter<OrgUnit> areaAdapter;
    private SimpleEntityAdapter<CustomerDistributor> distributorAdapter;
    private SimpleEntityAdapter<CustomerRelation> relationAdapter;

    private AresButton btnAres;

    /**
     * Registered in onCreate and unregistered in onDestroy. Each broadcast's details object
     * processes its result against this activity as the AresResultListener.
     */
    private BroadcastReceiver aresReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra key must match the one the sender uses, or asd is null and the next line
            // throws.
            AresServiceDetails asd = (AresServiceDetails) intent.getSerializableExtra("cz.solmetro.sfa.ares.AresService.Details");
            asd.processResult(CustomerEditActivity.this);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.customer_edit_view);

        // On recreation, Android restores EditText text after onCreate, which fires the ICO
        // watcher; setting updatingIco stops that restored text from raising the duplicate dialog
        // again.
        if (savedInstanceState != null) {
            _customerSaved = savedInstanceState.getBoolean(SAVE_STATE_CUSTOMER_SAVED);
            updatingIco = true;
        }

        name = (EditText) findViewById(R.id.name);
        code = (EditText) findViewById(R.id.customer_detail_data_id);
        type = (TreeViewSpinner) findViewById(R.id.customer_detail_data_type);
        segment = (TreeViewSpinner) findViewById(R.id.customer_detail_data_segment);
        chain = (TreeViewSpinner) findViewById(R.id.customer_detail_data_chain);
        network = (TreeViewSpinner) findViewById(R.id.customer_detail_data_network);
        distributor = (Spinner) findViewById(R.id.customer_detail_data_distributor);
        relation = (Spinner) findViewById(R.id.customer_detail_data_relation);
        rabat = (EditText) findViewById(R.id.customer_detail_data_rabat);
        street = (EditText) findViewById(R.id.address_data);
        city = (EditText) findViewById(R.id.city_data);
        zip = (EditText) findViewById(R.id.postNumber_data);
        contact = (EditText) findViewById(R.id.contact_data);
        phone = (EditText) findViewById(R.id.contactTelephone_data);
        email = (EditText) findViewById(R.id.email_data);
        ico = (EditText) findViewById(R.id.customer_detail_data_ico);
        apply = (Button) findViewById(R.id.apply);
        btnAres = (AresButton) findViewById(R.id.btnAres);
        cbxArea = (Spinner) findViewById(R.id.cbxArea);
        distributorLabel = findViewById(R.id.customer_detail_distributor);
        addressLandRegistryNumber = (EditText) findViewById(R.id.addressLandRegistryNumber_data);
        addressHouseNumber = (EditText) findViewById(R.id.addressHouseNumber_data);

        type.setOnItemSelectedListener(this);
        segment.setOnItemSelectedListener(this);
        chain.setOnItemSelectedListener(this);
        network.setOnItemSelectedListener(this);

        // Validation checks all three fields before returning, so every empty field gets its error
        // marker at once.
        apply.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                boolean isOk = true;
                if (name.getText().toString().isEmpty()) {
                    name.setError(getString(R.string.required_value));
                    isOk = false;
                }
                if (street.getText().toString().isEmpty()) {
                    street.setError(getString(R.string.required_value));
                    isOk = false;
                }
                if (city.getText().toString().isEmpty()) {
                    city.setError(getString(R.string.required_value));
                    isOk = false;
                }

                if (!isOk) {
                    return;
                }

                // save returns false if the customer was already saved or the transaction failed;
                // the screen closes only after a successful save.
                if (save()) {
                    finish();
                }
            }
        });

        ico.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit is copied into the customer and the Ares button, so a lookup always
                // uses the current field text.
                _customer.setICO(ico.getText().toString());
                btnAres.setIco(ico.getText().toString());

                // count is the number of inserted characters, so deletions never query. Typing one
                // digit gives count 1 and runs the lookup on the whole new text; deleting a digit
                // gives count 0 and skips it. The query stops at one matching row, and the dialog
                // shows that customer's name.
                if (count > 0 && !updatingIco && getResources().getBoolean(R.bool.is_ico_duplicities_check_enabled)) {
                    CustomerFilter customerFilter = new CustomerFilter();
                    customerFilter.states = CustomerFilter.DEFAULT_STATES;
                    customerFilter.Ico = ico.getText().toString();
                    customerFilter.limitRows = 1L;
                    List<Customer> otherCustomers = getDao(Customer.class).getByFilter(customerFilter);

                    if (otherCustomers.size() > 0)
                        InformationDialog.newInstance(otherCustomers.get(0).getName(),
                                getString(R.string.customer_already_registered, ico.getText().toString()),
                                null).show(getSupportFragmentManager(), "info");
                }

                // Reset after every change, so a suppression set elsewhere covers only a single
                // change.
                updatingIco = false;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // areaAdapter must exist before onResumeFragments calls updateControls, which looks up the
        // area position in it.
        loadAreas();
        loadTypes();
        loadSegments();
        loadChains();
        loadDistributors();
        loadRelations();
        loadNetworks();

        _customer = new Customer(true);

        btnAres.setVisibility(Setting.getDisplaySearchInRegistryButton() ? View.VISIBLE : View.GONE);

        // Paired with the unregister in onDestroy; the action string must match the broadcast the
        // Ares service sends.
        LocalBroadcastManager.getInstance(this).registerReceiver(aresReceiver, new IntentFilter("cz.solmetro.sfa.ares.AresService.Changed"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(aresReceiver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keeps a recreated activity from saving the same customer a second time.
        outState.putBoolean(SAVE_STATE_CUSTOMER_SAVED, _customerSaved);
    }

    /**
     * Pushes the customer's name and address fields back into the form. It sets updatingIco first,
     * so the next ICO change skips the duplicate check. updateControls is public and is called
     * from onResumeFragments.
     */
    public void updateControls() {
        updatingIco = true;

        name.setText(_customer.getName());
        street.setText(_customer.getAddressStreet());
        city.setText(_customer.getAddressCity());
        zip.setText(_customer.getAddressZip());
        addressLandRegistryNumber.setText(_customer.getAddressLandRegistryNumber());
        addressHouseNumber.setText(_customer.getAddressHouseNumber());

        // The distributor spinner and its label are shown only when customer-assigned distributors
        // are disabled.
        distributor.setVisibility(Setting.getCustomerAssignedDistributorsEnabled() ? View.GONE : View.VISIBLE);
        distributorLabel.setVisibility(Setting.getCustomerAssignedDistributorsEnabled() ? View.GONE : View.VISIBLE);

        // With no area set, the spinner keeps its current selection.
        if (_customer.getArea() != null)
            cbxArea.setSelection(areaAdapter.getPosition(_customer.getArea()));
    }

    /**
     * Each tree-spinner loader below follows the same pattern: query only active entries, set the
     * items, register this activity as listener, and show the not-assigned text when nothing is
     * chosen.
     */
    private void loadTypes() {
        CustomerTypeFilter ctf = new CustomerTypeFilter();
        ctf.state = EntityState.Active;

        List<CustomerType> types = SfaApp.getInstance().getDao(CustomerType.class).getByFilter(ctf);

        type.setItemsAtOnce(types);
        type.setListener(this);
        type.setDefaultText(getString(R.string.not_assigned));
    }

    private void loadSegments() {
        CustomerSegmentFilter csf = new CustomerSegmentFilter();
        csf.state = EntityState.Active;

        List<CustomerSegment> segments = SfaApp.getInstance().getDao(CustomerSegment.class).getByFilter(csf);

        segment.setItemsAtOnce(segments);
        segment.setListener(this);
        segment.setDefaultText(getString(R.string.not_assigned));
    }

    private void loadChains() {
        CustomerChainFilter ccf = new CustomerChainFilter();
        ccf.state = EntityState.Active;

        List<CustomerChain> chains = SfaApp.getInstance().getDao(CustomerChain.class).getByFilter(ccf);

        chain.setItemsAtOnce(chains);
        chain.setListener(this);
        chain.setDefaultText(getString(R.string.not_assigned));
    }

    private void loadNetworks() {
        CustomerNetworkFilter cnf = new CustomerNetworkFilter();
        cnf.state = EntityState.Active;

        List<CustomerNetwork> networks = SfaApp.getInstance().getDao(CustomerNetwork.class).getByFilter(cnf);

        network.setItemsAtOnce(networks);
        network.setListener(this);
        network.setDefaultText(getString(R.string.not_assigned));
    }

    private void loadDistributors() {
        CustomerDistributorFilter cdf = new CustomerDistributorFilter();
        cdf.state = EntityState.Active;

        // The list is built from the DAO and the filter; entries are only active distributors.
        List<CustomerDistributor> distributors = new EntityCollection<>(SfaApp.getInstance().getDao(CustomerDistributor.class), cdf);
        // A null placeholder at position 0 is rendered with the not-assigned text and means no
        // distributor; save stores it as null.
        distributors.add(0, null);

        distributorAdapter = Utils.createSimpleEntityAdapter(this, distributors, new DefaultNameFormatter(R.string.not_assigned));
        distributorAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);

        distributor.setAdapter(distributorAdapter);
    }

    private void loadRelations() {
        CustomerRelationFilter crf = new CustomerRelationFilter();
        crf.state = EntityState.Active;

        List<CustomerRelation> relations = SfaApp.getInstance().getDao(CustomerRelation.class).getByFilter(crf);
        // The same null placeholder as for distributors, so position 0 saves a null relation.
        relations.add(0, null);

        relationAdapter = Utils.createSimpleEntityAdapter(this, relations, new DefaultNameFormatter(R.string.not_assigned));

        relation.setAdapter(relationAdapter);
    }

    private void loadAreas() {
        // Areas come from the current user's area list.
        areaAdapter = Utils.createSimpleEntityAdapter(this, new ListOf(new AreasForCurrentUser()), new DefaultNameFormatter(R.string.filter_all));

        cbxArea.setAdapter(areaAdapter);
    }

    /**
     * Returns true only when the whole transaction finished without an exception. The flag is set
     * before the work starts, so a second call during or after a successful save returns false at
     * once.
     */
    private boolean save() {
        if (_customerSaved)
            return false;

        _customerSaved = true;

        try {
            DbAdapter da = DbAdapter.getInstance();

            // Every write in the lambda commits together, or is rolled back if any step throws.
            // The lambda returns null because no value is needed.
            da.getDb().doTransaction(() -> {
                SfaDecimal rabatVal = SfaDecimal.ZERO;

                // An empty field keeps zero. A comma is turned into a decimal point, so "12,5"
                // parses as 12.5. Unparseable text such as "abc" quietly leaves zero.
                if (rabat.getText().toString().length() > 0) {
                    try {
                        rabatVal = new SfaDecimal(rabat.getText().toString().replace(',', '.'));
                    } catch (NumberFormatException ignore) {
                    }
                }

                // Tree spinners return a selection list or null; only its first element is used,
                // and null means not assigned.
                CustomerType t = (type.getSelected() != null) ? (CustomerType) type.getSelected().get(0) : null;
                CustomerChain ch = (chain.getSelected() != null) ? (CustomerChain) chain.getSelected().get(0) : null;
                CustomerNetwork net = (network.getSelected() != null) ? (CustomerNetwork) network.getSelected().get(0) : null;
                // This may be the null placeholder from loadRelations, which clears the relation.
                CustomerRelation r = (CustomerRelation) relation.getSelectedItem();
                CustomerSegment s = (segment.getSelected() != null) ? (CustomerSegment) segment.getSelected().get(0) : null;

                _customer.setCode(code.getText().toString());
                _customer.setName(name.getText().toString());
                _customer.setAddressStreet(street.getText().toString());
                _customer.setAddressCity(city.getText().toString());
                _customer.setAddressZip(zip.getText().toString());
                _customer.setContactName(contact.getText().toString());
                _customer.setPhone(phone.getText().toString());
                _customer.setEmail(email.getText().toString());
                // Location source UNKNOWN and a visit frequency of 30 are fixed for every new
                // customer.
                _customer.setLocationSource(LocationSourceType.UNKNOWN);
                _customer.setType(t);
                _customer.setSegment(s);
                _customer.setChain(ch);
                _customer.setNetwork(net);
                _customer.setDistributor(distributor.getSelectedItem() == null ? null : (CustomerDistributor) distributor.getSelectedItem());
                _customer.setInvoiceRabat(rabatVal);
                _customer.setVisitFrequency(30);
                _customer.setRelation(r);
                _customer.setICO(ico.getText().toString());
                _customer.setAreaId(EntityUtils.getNullableId(((OrgUnit) cbxArea.getSelectedItem())));
                _customer.setAddressLandRegistryNumber(addressLandRegistryNumber.getText().toString());
                _customer.setAddressHouseNumber(addressHouseNumber.getText().toString());

                // Marked for upload before the save below, so the mark is stored with the record.
                _customer.requestUpload();

                // The customer is saved before the records that reference its id.
                SfaApp.getInstance().getDao(Customer.class).save(_customer);

                // A customer-type stock owned by this customer, named name plus code; for example
                // "Alfa" and "123" give "Alfa - 123".
                SkuStore stock = new SkuStore();
                stock.setOwnerId(_customer.getId());
                stock.setOwnerType("SFA;Customer");
                stock.setState(EntityState.Active);
                stock.setTypeId(CatalogContainer.SkuStoreTypes.CUSTOMER);
                stock.setCode("");
                stock.setDescription("");
                stock.setName(_customer.getName() + " - " + _customer.getCode());

                SfaApp.getInstance().getDao(SkuStore.class).save(stock);

                // The compensation account is created for the year of today's date.
                _customer.createCustomerArea();
                _customer.CreateCompensationAccount(DateUtils.getTodayCalendar().get(Calendar.YEAR));

                // vlozim vsechny produkty do ceniku zakaznika
                SkuFilter filter = new SkuFilter();
                // Only active SKUs of the sale type get a row in the customer's price list.
                filter.state = EntityState.Active;
                filter.typeUid = SkuType.SaleTypeUid;

                List<Sku> skyItems = SfaApp.getInstance().getDao(Sku.class).getByFilter(filter);

                // vdi is passed as the second argument of each row and counts up from 0 in the
                // order the query returns the SKUs: 0, 1, 2 and so on.
                int vdi = 0;
                for (Sku item : skyItems) {
                    CustomerSku customerSku = new CustomerSku();

                    // Each row copies the SKU's price per basic unit and is stamped with the
                    // current date.
                    customerSku.updateProperties("", vdi, item.getPricePerBasicUnit(), new Date(),
                            false, _customer.getId(),
                            item.getId(), "");

                    SfaApp.getInstance().getDao(CustomerSku.class).save(customerSku);

                    vdi++;
                }

                // The toast is shown from inside the transaction, before the commit.
                ScreenUtils.showToast(CustomerEditActivity.this, R.string.new_customer_created_info);

                return null;
            });

            return true;
        } catch (Exception ex) {
            // Clearing the flag lets the user press apply again after the error.
            _customerSaved = false;
            // The transaction was rolled back, so the next attempt inserts the customer again.
            _customer.setDataState(SfaEntity.DataState.NEW);
            // Every failure shows the same generic error dialog; the exception's details are not
            // shown.
            InformationDialog.newInstance(getString(R.string.new_customer),
                    getString(R.string.unknown_error),
                    getString(android.R.string.ok))
                    .show(getSupportFragmentManager(), "ErrDialog");
        }

        return false;
    }

    /**
     * This method and the two below satisfy the listener interfaces and do nothing; selections are
     * read only in save.
     */
    @Override
    public void onItemsSelectedByTreeView(Set<UUID> newSelectedIds, int requestId) {
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        _activityIsPaused = false;
        if (_pendingDialog != null) {
            showPendingDialog();
        }

        // The current field contents are kept in the customer first, so the refill below shows
        // what the user already typed.
        _customer.setName(name.getText().toString());
        _customer.setAddressStreet(street.getText().toString());
        _customer.setAddressCity(city.getText().toString());
        _customer.setAddressZip(zip.getText().toString());
        _customer.setAddressLandRegistryNumber(addressLandRegistryNumber.getText().toString());
        _customer.setAddressHouseNumber(addressHouseNumber.getText().toString());

        // Writes the values just captured back into the fields and arms the ICO suppression flag.
        updateControls();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // While paused, incoming Ares dialogs are held in _pendingDialog instead of shown.
        _activityIsPaused = true;
    }

    @Override
    public void showDialog(AresServiceResult result, DialogFragment dialog) {
        _pendingDialog = dialog;
        showPendingDialog();
    }

    private void showPendingDialog() {
        // Showing a DialogFragment after the state is saved makes the fragment manager throw, so
        // the dialog stays held until resume.
        if (!_activityIsPaused) {
            _pendingDialog.show(getSupportFragmentManager(), "pendingDialog");
            _pendingDialog = null;
        }
    }

    @Override
    public Customer getCustomer() {
        return _customer;
    }
}
