/*
 * Shows a customer's entity tags and lets the user change them through a multi-select spinner. The
 * customer id comes from the hosting activity when it implements ICustomerProvider, otherwise from
 * the fragment arguments; every later step reloads the customer by that id. A child
 * EntityTagListFragment shows the current tags. A loader fetches the same customer's tags into
 * _entityTagIds, which the floating button uses to pre-check the spinner before opening it. A
 * spinner selection reconciles the stored CustomerEntityTag rows with the choice, then flags the
 * customer for upload.
 */
package cz.solmetro.sfa.ui.customer;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cz.solmetro.amber.ui.MultiSpinner;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerEntityTag;
import cz.solmetro.sfa.entities.EntityTag;
import cz.solmetro.sfa.filters.CustomerEntityTagFilter;
import cz.solmetro.sfa.ui.entitytag.EntityTagListFragment;
import cz.solmetro.sfa.ui.entitytag.EntityTagListLoader;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;
import cz.solmetro.sfa.utils.CommonListAdapterUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Fragment pro definici EntityTagu pro Customer
 */
public class CustomerEntityTagFragment extends FragmentBase implements MultiSpinner.MultiSpinnerListener, LoaderManager.LoaderCallbacks<EntityResult<List<EntityTag>>> {

    private UUID _customerId;
    /**
     * Ids of the tags the loader last delivered. The list starts empty in onCreate, so a button
     * press before loading finishes opens the spinner with nothing pre-checked.
     */
    private List<UUID> _entityTagIds;

    @IView private TextView lblTitle;
    @IView private MultiSpinner spEntityTag;
    @IView private FloatingActionButton fab;

    /**
     * Vytvoření instance fragmentu
     */
    public static CustomerEntityTagFragment newInstance() {
        return new CustomerEntityTagFragment();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.customer_entity_tag_list_fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();

        if(activity instanceof ICustomerProvider){
            _customerId = ((ICustomerProvider)activity).getCustomer().getId();
        }else{
            // Key under which a detail provider passes the item id; consulted only when the
            // activity does not supply the customer.
            if(getArguments().containsKey("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id")){
                _customerId = (UUID)getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id");
            }
        }

        _entityTagIds = new ArrayList<>();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only on first creation; after recreation the child fragment manager restores the list
        // fragment itself, so it is not added again.
        if (savedInstanceState == null) {
            EntityTagListFragment fragment = EntityTagListFragment.newInstance(getCustomer(), CatalogContainer.EntityTagTypes.CUSTOMER );
            getChildFragmentManager().beginTransaction().replace(R.id.pnlContainer, fragment).commit();
        }

        // Loader id 0 is the only loader here, with this fragment as its callbacks.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadEntityTags();
        // The add button is shown only for editable customers.
        fab.setVisibility(getCustomer().isEditable() ? View.VISIBLE : View.GONE);
        fab.setOnClickListener(v -> {
            // With an empty spinner there is nothing to choose, so a toast is shown instead of
            // opening it.
            if(spEntityTag.size() > 0) {
                List<EntityTag> entityTags = CommonListAdapterUtils.getEntityFromIds(_entityTagIds, SfaApp.getInstance().getDao(EntityTag.class));
                // Pre-checks the loaded tags before opening, so the choice starts from the current
                // assignment.
                CommonListAdapterUtils.updateSelectedItems(spEntityTag, entityTags);
                spEntityTag.performClick();
            }else{
                ScreenUtils.showToast(getContext(), R.string.no_entity_tags);
            }
        });

        updateControls();

    }

    /**
     * Update Ui podle stavu dat
     */
    private void updateControls() {
        lblTitle.setText(getCustomer().getName());
    }

    private Customer getCustomer(){
        Customer customer = getDao(Customer.class).load(_customerId);
        return customer;
    }

    /**
     * Naplní spinner s EntityTagy
     */
    private void loadEntityTags() {
        CommonListAdapterUtils.loadEntityTags(getActivity(), CatalogContainer.EntityTagTypes.CUSTOMER, spEntityTag, this);
    }

    @Override
    public void onItemsSelected(boolean[] selected, int id) {
        // Reacts only to the entity-tag spinner, recognised by its view id.
        if (id == spEntityTag.getId()) {
            Customer customer = getCustomer();
            List<UUID> requestedTagIds = CommonListAdapterUtils.getIdsFromEntity(spEntityTag.getSelected(), false);

            // Fetches this customer's existing link rows for the tag ids the customer currently
            // reports.
            CustomerEntityTagFilter filter = new CustomerEntityTagFilter();
            filter.EntityTagIds = customer.getEntityTagIds();
            filter.CustomerId = customer.getId();
            List<CustomerEntityTag> customerEntityTags = getDao(CustomerEntityTag.class).getByFilter(filter);
            for (CustomerEntityTag customerEntityTag : customerEntityTags) {
                // Rows no longer selected are not removed here; they are flagged for deletion and
                // saved along with the rest.
                if (!requestedTagIds.contains(customerEntityTag.getEntityTagId())) {
                    customerEntityTag.setDeleteRequested(true);
                }
            }

            //přidat nově zaškrtnuté tagy
            for (UUID requestedId : requestedTagIds) {
                // A new link row is created for each selected id not yet among the rows. For
                // example, stored {A, B} and selection {B, C} flags A for deletion, keeps B and
                // adds C.
                if (!CustomerEntityTag.getTagIdsFromList(customerEntityTags, false).contains(requestedId)) {
                    CustomerEntityTag newTag = new CustomerEntityTag();
                    newTag.setCustomerId(customer.getId());
                    newTag.setEntityTagId(requestedId);
                    customerEntityTags.add(newTag);
                }
            }

            // Changed and new rows are saved in one call, and then the customer is marked for
            // upload and saved.
            getDao(CustomerEntityTag.class).save(customerEntityTags);
            customer.requestUpload();
            customer.save();
        }
    }

    @Override
    public Loader<EntityResult<List<EntityTag>>> onCreateLoader(int id, Bundle args) {
        return new EntityTagListLoader(getActivity(), getCustomer().getId(), CatalogContainer.EntityTagTypes.CUSTOMER );
    }

    @Override
    public void onLoadFinished(Loader<EntityResult<List<EntityTag>>> loader, EntityResult<List<EntityTag>> listEntityResult) {
        List<EntityTag> data = listEntityResult.getEntity();
        // Cleared first so that a repeated load replaces the ids instead of appending to them.
        _entityTagIds.clear();

        for (EntityTag entityTag : data) {
            _entityTagIds.add(entityTag.getId());
        }
    }

    @Override
    public void onLoaderReset(Loader<EntityResult<List<EntityTag>>> loader) {
        //nothing here
    }
}
