/*
 * Shows one customer contact read-only. The contact UUID arrives in the fragment arguments, and a
 * loader fetches the CustomerContact entity in the background. The result fills a set of labelled
 * panels, and tapping any panel opens CustomerContactEditFragment as a dialog for the same
 * contact. The fragment must be created through newInstance, because onCreate reads the id from
 * the arguments and both the loader and the click handler need it afterwards.
 */
package cz.solmetro.sfa.ui.contacts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import cz.solmetro.amber.ui.base.EntityLoader;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.CustomerContact;
import cz.solmetro.sfa.entities.base.CustomerContactBase;
import cz.solmetro.sfa.ui.customer.CustomerContactEditFragment;

import java.util.UUID;

public class ContactDetailFragment extends FragmentBase implements LoaderManager.LoaderCallbacks<EntityResult<CustomerContact>>, View.OnClickListener {
    /**
     * newInstance writes the contact id under this key and onCreate reads it.
     */
    public final static String EXTRA_CONTAACT_ID = "cz.solmetro.sfa.ui.contacts.ContactDetailFragment.ContactId";

    @IView
    private ViewGroup pnlCustomerAddress;

    @IView
    private ViewGroup pnlType;

    @IView
    private ViewGroup pnlLastName;

    @IView
    private ViewGroup pnlFirstName;

    @IView
    private ViewGroup pnlBirthDate;

    @IView
    private ViewGroup pnlCustomerName;

    @IView
    private ViewGroup pnlPhone;

    @IView
    private ViewGroup pnlCellular;

    @IView
    private ViewGroup pnlEmail;

    @IView
    private ViewGroup pnlFax;

    @IView
    private ViewGroup pnlComment;

    /**
     * Set once in onCreate from the arguments, then read by onCreateLoader and onClick.
     */
    private UUID _contactId;

    public static ContactDetailFragment newInstance(UUID contactId){
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_CONTAACT_ID, contactId);
        ContactDetailFragment fragment = new ContactDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This line requires arguments set by newInstance. If the key is absent, the id is null.
        _contactId = (UUID)getArguments().getSerializable(EXTRA_CONTAACT_ID);
    }

    @Override
    protected void onConfigureView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onConfigureView(view, inflater, container, savedInstanceState);

        pnlType.setOnClickListener(this);
        pnlLastName.setOnClickListener(this);
        pnlFirstName.setOnClickListener(this);
        pnlBirthDate.setOnClickListener(this);
        pnlPhone.setOnClickListener(this);
        pnlCellular.setOnClickListener(this);
        pnlEmail.setOnClickListener(this);
        pnlFax.setOnClickListener(this);
        pnlComment.setOnClickListener(this);
        pnlCustomerName.setOnClickListener(this);
        pnlCustomerAddress.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LoaderManager loaderManager = getLoaderManager();
        // Loader id 0 is the only loader in this fragment. After a configuration change,
        // initLoader reuses the existing loader with that id and delivers its last result instead
        // of starting a new query.
        loaderManager.initLoader(0, null, this);
    }

    @Override
    public Loader<EntityResult<CustomerContact>> onCreateLoader(int id, Bundle args) {
        // The loader is given the entity class and the id captured in onCreate.
        return new EntityLoader<>(getActivity(), CustomerContact.class, _contactId);
    }

    @Override
    public void onLoadFinished(Loader<EntityResult<CustomerContact>> loader, EntityResult<CustomerContact> data) {
        // A failed load returns early and leaves the panels as the layout defined them; no error
        // is shown.
        if(!data.isSuccess()){
            return;
        }

        updateControls(data.getEntity());
    }

    @Override
    public void onLoaderReset(Loader<EntityResult<CustomerContact>> loader) {

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.contact_detail_fragment;
    }

    /**
     * Each Properties entry formats its value into the matching panel. The last two rows come from
     * the related customer, and the address line dereferences contact.getCustomer(), so this
     * method requires a contact that has a customer.
     */
    private void updateControls(CustomerContact contact){
        CustomerContactBase.Properties.TYPE.updateControlText(pnlType, contact.getType());
        CustomerContactBase.Properties.LAST_NAME.updateControlText(pnlLastName, contact.getLastName());
        CustomerContactBase.Properties.FIRST_NAME.updateControlText(pnlFirstName, contact.getFirstName());
        CustomerContactBase.Properties.BIRTH_DAY.updateControlText(pnlBirthDate, contact.getBirthDate());
        CustomerContactBase.Properties.PHONE.updateControlText(pnlPhone, contact.getPhone());
        CustomerContactBase.Properties.CELLULAR.updateControlText(pnlCellular, contact.getCellular());
        CustomerContactBase.Properties.EMAIL.updateControlText(pnlEmail, contact.getEmail());
        CustomerContactBase.Properties.FAX.updateControlText(pnlFax, contact.getFax());
        CustomerContactBase.Properties.COMMENT.updateControlText(pnlComment, contact.getComment());

        CustomerContactBase.Properties.CUSTOMER.updateControlText(pnlCustomerName, contact.getCustomer());
        CustomerContactBase.Properties.ADDRESS.updateControlText(pnlCustomerAddress, contact.getCustomer().getAddress());
    }

    @Override
    public void onClick(View v) {
        // The clicked view is never inspected. Every panel opens the same edit dialog for the
        // loaded contact, with the first Args value null. The dialog is tagged with the edit
        // fragment's simple class name.
        CustomerContactEditFragment dlg = new CustomerContactEditFragment();
        dlg.setArguments(new CustomerContactEditFragment.Args(null, _contactId).asBundle());
        dlg.show(getFragmentManager(), CustomerContactEditFragment.class.getSimpleName());
    }
}
