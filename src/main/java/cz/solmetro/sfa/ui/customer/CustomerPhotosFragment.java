/*
 * Shows one customer's photos, attachments, documents, presentations and activity photos in a
 * checkable list. The user can add a picked file as a new attachment, share the checked rows by
 * e-mail, or deactivate and delete the checked blobs. The customer id is fixed in onCreate, and
 * each getCustomer call reloads the customer from the DAO by that id. A CustomerPhotosLoader fills
 * the adapter, and every load result or check change runs updateButtonControls to show or hide the
 * send and delete buttons. A picked file returns through onActivityResult, which copies its
 * content and saves a new attachment Blob.
 */
package cz.solmetro.sfa.ui.customer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.BlobType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.io.BlobArticle;
import cz.solmetro.amber.io.ProbablyNewBlobArticle;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.common.SfaPreferences;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.OrgUnitSettings;
import cz.solmetro.sfa.entities.Presentation;
import cz.solmetro.sfa.entities.PresentationItem;
import cz.solmetro.sfa.ui.CheckedShareBlobs;
import cz.solmetro.sfa.ui.dialogs.ConfirmationDialogFragment;
import cz.solmetro.sfa.ui.dialogs.CustomerContactSelectDialog;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;
import cz.solmetro.sfa.ui.presentation.PresentationActivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class CustomerPhotosFragment extends ListFragmentBase implements
        CompoundButton.OnCheckedChangeListener,
        View.OnClickListener,
        ConfirmationDialogFragment.Listener,
        LoaderManager.LoaderCallbacks<EntityResult<List<CustomerPhotosAdapter.Item>>>,
        ICustomerProvider,
        CustomerContactSelectDialog.Listener {
    /**
     * Created in onViewCreated, attached to the list only between onResume and onPause, and set to
     * null in onDestroy; updateButtonControls tests it for null.
     */
    private CustomerPhotosAdapter _adapter;
    private ImageButton btnSendEmail;
    private ImageButton btnDeletePhotos;
    private FloatingActionButton fab;
    /**
     * Stays null when onCreate returns early for missing arguments, or when the activity is no
     * provider and the key is absent; getCustomer then loads with that null id.
     */
    private UUID customerId;
    /**
     * One request code serves both the NEW_ATTACHMENT row and the floating button, and
     * onActivityResult only handles results carrying it.
     */
    private static final int FILE_SELECT_CODE = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the id is left unset even when the host activity is an
        // ICustomerProvider.
        if (getArguments() == null) {
            return;
        }

        FragmentActivity activity = getActivity();
        // A provider activity takes precedence over the id in the arguments.
        if (activity instanceof ICustomerProvider) {
            customerId = ((ICustomerProvider) activity).getCustomer().getId();
        } else if (getArguments().containsKey("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id")) {
            customerId = (UUID) getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.customer_photos_list_fragment, container, false);

        TextView lblTitle = ((TextView) v.findViewById(R.id.photos_title));
        // getCustomer reloads from the DAO on every call, so this method loads the customer twice.
        lblTitle.setText(getCustomer().getName());

        btnSendEmail = (ImageButton) v.findViewById(R.id.btnSendEmail);
        btnSendEmail.setOnClickListener(this);

        btnDeletePhotos = (ImageButton) v.findViewById(R.id.btnDeletePhotos);
        btnDeletePhotos.setOnClickListener(this);

        fab = (FloatingActionButton)v.findViewById(R.id.fab);
        fab.setOnClickListener(this);
        // Adding files from the floating button is offered only for editable customers.
        fab.setVisibility(getCustomer().isEditable() ? View.VISIBLE : View.GONE);

        return v;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        getListView().setDivider(null);

        // The adapter exists from here on, but the list only sees it after onResume sets it.
        _adapter = new CustomerPhotosAdapter(getActivity(), true);
        _adapter.setOnCheckedChangeListener(this);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Prepare the loader.  Either re-connect with an existing one,
        // or start a new one.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Pairs with onPause: the list holds the adapter only while resumed, while the adapter
        // keeps its items in between.
        setListAdapter(_adapter);
    }

    @Override
    public void onPause() {
        super.onPause();

        setListAdapter(null);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        // After this, updateButtonControls does nothing, since it checks the adapter for null.
        _adapter = null;
    }

    /*Loader Cals*/

    @Override
    public Loader<EntityResult<List<CustomerPhotosAdapter.Item>>> onCreateLoader (int id, Bundle argv)
    {
        // Id 0 is the only loader started, from onActivityCreated; the customer id must already be
        // set by onCreate.
        return new CustomerPhotosLoader(getActivity(), this.customerId);
    }


    // This is called when a previously created loader has finished loading
    public void onLoadFinished (Loader<EntityResult<List<CustomerPhotosAdapter.Item>>> loader,
                                EntityResult<List<CustomerPhotosAdapter.Item>> data) {
        // A failed load empties the list rather than leaving the previous rows; no error is shown
        // here.
        List<CustomerPhotosAdapter.Item> items = data.isSuccess() ? data.getEntity() : new ArrayList<>();

        _adapter.setItems(items);

        // Checked state may have changed with the new items, so the button visibility is
        // recomputed.
        updateButtonControls();
    }
    /*End Loader calls*/

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        updateButtonControls();
    }

    @Override
    public void onListItemClick (ListView l, View v, int position)
    {
        super.onListItemClick(l, v, position);

        // The view type is used as an index into ItemType.values(), so the adapter must return
        // view types in the enum's declaration order. HEADER has no case below, so a click on a
        // header does nothing.
        int viewType = getListAdapter().getItemViewType(position);
        CustomerPhotosAdapter.ItemType itemType = CustomerPhotosAdapter.ItemType.values()[viewType];

        switch (itemType) {
            case  NEW_ATTACHMENT:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                // The starting folder comes from SfaPreferences with a wildcard MIME type;
                // CATEGORY_OPENABLE limits choices to content that can be opened as a stream,
                // which onActivityResult needs for openInputStream.
                Uri selectedUri = Uri.parse(SfaPreferences.getDefaultFolderForFilePicker());
                intent.setDataAndType(selectedUri, "*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                try {
                    startActivityForResult(Intent.createChooser(intent, getString(R.string.select_file)
                    ), FILE_SELECT_CODE);
                } catch (ActivityNotFoundException ex) {
                    // Shown when no app on the device handles the chooser.
                    ScreenUtils.showToast(getActivity(), R.string.no_file_manager_error);
                }
                break;
            case DOCUMENTS:
            case PRESENTATION: {
                    // Documents and presentations open by presentation id, while attachments and
                    // photos open by blob id with the extra argument 1.
                    UUID presId = _adapter.getItemUid(position);
                    PresentationActivity.startPresentation(getActivity(), presId);
                }
                break;
            case ATTACHMENT:
            case PHOTO:
            case ACTIVITY_PHOTO:

                    UUID blobId = _adapter.getItemUid(position);
                    PresentationActivity.startPresentation(getActivity(), blobId, 1);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled pick or another request code only reaches super.
        if (requestCode == FILE_SELECT_CODE && resultCode == Activity.RESULT_OK) {
            try {
                Customer cust = getCustomer();

                Uri uri = data.getData();
                // The picked URI is queried for its display name and MIME type, both read from its
                // first row.
                Cursor returnCursor = getActivity().getContentResolver().query(uri, null, null, null, null, null);
                try {
                    if (returnCursor != null && returnCursor.moveToFirst()) {
                        String displayName = returnCursor.getString(returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                        // The name is split only at the last dot, so "a.b.jpg" gives "a.b" and
                        // "jpg". A name without a dot yields one part, and the unique name is then
                        // built without an extension.
                        String[] splitedNames = displayName.split("\\.(?=[^\\.]+$)"); //Chytřejší jak to rozřezat
                        String contentType = returnCursor.getString(returnCursor.getColumnIndex("mime_type"));
                        // Example: "report.pdf" with a new id X becomes the unique name
                        // "report_X.pdf", while the original name stays "report.pdf".
                        Blob blob = new Blob(cust);

                        // The customer attachment type matches the type the loader queries in
                        // getAtachments, so the new file appears in the attachments group.
                        BlobType attType = SfaApp.getInstance().getDao(BlobType.class).load(CatalogContainer.BlobTypes.CUSTOMER_ATTACHMENT_TYPE);
                        blob.setType(attType);
                        blob.setId(UUID.randomUUID());
                        blob.setUniqueName(splitedNames[0]+ "_" + blob.getId().toString() + (splitedNames.length > 1 ? "." + splitedNames[1] : ""));
                        blob.setOriginalName(displayName);
                        blob.setState(EntityState.Active);
                        blob.setDateCreated(new Date());
                        blob.setSyncState(Blob.SyncState.New);
                        blob.setDescription("");
                        blob.setContentType(contentType);

                        // Content is written under the unique name with the compression set for
                        // the customer's area, before the Blob record is saved; if writing throws,
                        // the catch below runs and no record is stored.
                        ProbablyNewBlobArticle fs = new ProbablyNewBlobArticle(this::requireContext, blob.getUniqueName(), contentType, OrgUnitSettings.getPhotoCompression(getCustomer().getAreaId()));
                        fs.save(getActivity().getContentResolver().openInputStream(uri));

                        //And store reference
                        SfaApp.getInstance().getDao(Blob.class).save(blob);
                    }
                } finally {
                    // Runs whether or not a row was found.
                    returnCursor.close();
                }
            } catch (Exception ex) {
                // Any failure in the import, whether query, DAO, stream or save, is logged and
                // reported with one toast.
                LogMessage.logException(ex);
                ScreenUtils.showToast(getActivity(), R.string.file_load_error);
            }
        }
        // super runs for every request code, after the import.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLoaderReset(Loader<EntityResult<List<CustomerPhotosAdapter.Item>>> loader) {

    }

    @Override
    public void onClick(View v) {
        // The three buttons are told apart by view id.
        if (v.getId() == btnSendEmail.getId())
        {
            List<Integer> selectedRows = _adapter.getCheckedPositions();
            if (selectedRows != null && selectedRows.size() > 0) {
                try {
                    // With no e-mail contacts, sharing starts at once with an empty recipient
                    // list; otherwise the dialog lets the user pick, and onSendEmailRequested
                    // continues with the chosen recipients.
                    if (getCustomer().getEmailContacts().size() == 0) {
                        sendEmail(new ArrayList<String>());
                    } else {
                        CustomerContactSelectDialog contactDialog = CustomerContactSelectDialog.newInstance(this, getCustomer().getId());
                        contactDialog.show(getFragmentManager(), "contact_dialog");
                    }
                } catch (SQLException ex) {
                    // The exception is only logged and nothing is shared.
                    LogMessage.logException(ex);
                }
            }
        } else if (v.getId() == btnDeletePhotos.getId()) {
            List<Integer> selectedRows = _adapter.getCheckedPositions();
            if (selectedRows != null && selectedRows.size() > 0) {

                // Example: with 3 checked rows the plural string is picked and formatted for
                // quantity 3. Deletion itself happens in onPositiveClick after the user confirms.
                ConfirmationDialogFragment df = ConfirmationDialogFragment.newDeleteRecordDialogInstance(
                        this,
                        null,
                        null,
                        getResources().getQuantityString(R.plurals.selected_records, selectedRows.size(), selectedRows.size()),
                        getString(R.string.delete_photos_confirmation));
                df.show(getFragmentManager(), "delete_photo");
            }
        } else if (v.getId() == fab.getId()) {
            // Same picker as the NEW_ATTACHMENT row; the result arrives in onActivityResult with
            // FILE_SELECT_CODE.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            Uri selectedUri = Uri.parse(SfaPreferences.getDefaultFolderForFilePicker());
            intent.setDataAndType(selectedUri, "*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            try {
                startActivityForResult(Intent.createChooser(intent, getString(R.string.select_file)
                ), FILE_SELECT_CODE);
            } catch (ActivityNotFoundException ex) {
                ScreenUtils.showToast(getActivity(), R.string.no_file_manager_error);
            }
        }
    }

    /**
     * Collects blobs from the rows that are checked now, not when the button was pressed.
     * Presentations and documents contribute every item's content blob. View types are read as
     * CustomerPhotosAdapter.ItemType ordinals, as in onListItemClick.
     */
    private void sendEmail(List<String> contacts) {
        List<Integer> selectedRows = _adapter.getCheckedPositions();
        ArrayList<Blob> toSend = new ArrayList<>();

        if (selectedRows != null && selectedRows.size() > 0) {
            try {
                for (Integer position : selectedRows) {
                    int viewType = _adapter.getItemViewType(position);
                    CustomerPhotosAdapter.ItemType itemType = CustomerPhotosAdapter.ItemType.values()[viewType];
                    // Example: a checked photo plus a checked presentation with 2 items give 3
                    // blobs. HEADER and NEW_ATTACHMENT rows add nothing.
                    if (itemType == CustomerPhotosAdapter.ItemType.PHOTO
                            || itemType == CustomerPhotosAdapter.ItemType.ACTIVITY_PHOTO) {
                        //Product photo
                        toSend.add((Blob) _adapter.getItem(position).getObject());
                    } else if (itemType == CustomerPhotosAdapter.ItemType.PRESENTATION
                            || itemType == CustomerPhotosAdapter.ItemType.DOCUMENTS)
                    {
                        Presentation pres = (Presentation) _adapter.getItem(position).getObject();
                        for (PresentationItem pitem : pres.getItems()) {
                            toSend.add(pitem.getContentBlob());
                        }
                    } else if (itemType == CustomerPhotosAdapter.ItemType.ATTACHMENT)
                    {
                        toSend.add((Blob) _adapter.getItem(position).getObject());
                    }
                }
            } catch (SQLException e) {
                // Blobs collected before the exception are still shared below.
                e.printStackTrace();
            }
        }
        // Runs even when no blob was collected; it receives the activity supplier, the recipients
        // and the blob list.
        CheckedShareBlobs csb = new CheckedShareBlobs(this::getActivity, contacts, toSend);
        csb.execute(null);
    }

    @Override
    public void onPositiveClick(ConfirmationDialogFragment dialog, UUID referenceUid, Integer userInputValue) {
        // Checked positions are read again at confirmation time, not when the dialog opened.
        List<Integer> selectedRows = _adapter.getCheckedPositions();

        if (selectedRows.size() == 0)
            return;

        for (Integer position : selectedRows) {
            // Each checked row's blob is marked Inactive and saved before its file is deleted, so
            // a failing delete, which is only logged, still leaves the record inactive; the
            // loader's Active filter then leaves it out of the list.
            Blob bl = _adapter.getItemBlob(position);
            bl.setState(EntityState.Inactive);
            bl.save();
            try {
                // BlobArticle takes the blob through a Value supplier, so a lambda returning this
                // row's blob is passed.
                BlobArticle fs = new BlobArticle(this::requireContext, (Value<Blob>) () -> bl);
                fs.delete();
            } catch (Exception ex) {
                LogMessage.logException(ex);
            }
        }
    }

    @Override
    public void onNegativeClick(ConfirmationDialogFragment dialog, UUID referenceUid, Integer userInputValue) {

    }

    private void updateButtonControls()
    {
        if (_adapter != null) {
            // Send appears when any row is checked; delete also needs an editable customer.
            // INVISIBLE keeps the buttons' space in the layout.
            btnSendEmail.setVisibility(_adapter.getCheckedPositions().size() == 0 ? View.INVISIBLE : View.VISIBLE);

            boolean forDelete = _adapter.getCheckedPositions().size() > 0 && getCustomer().isEditable();
            btnDeletePhotos.setVisibility(forDelete ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public Customer getCustomer() {
        // No caching: each call is a fresh DAO load by customerId.
        return getDao(Customer.class).load(customerId);
    }

    @Override
    public void onSendEmailRequested(CustomerContactSelectDialog dialog, List<String> recipients) {
        // Called by the contact dialog opened in onClick with the recipients the user picked.
        this.sendEmail(recipients);
    }
}
