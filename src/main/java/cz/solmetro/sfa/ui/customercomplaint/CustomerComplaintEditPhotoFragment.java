/*
 * Shows the active photo attachments of one customer complaint in a grid and lets the user open,
 * add or deactivate them. The complaint id and activity id live in the fragment arguments through
 * Args. Each handler rebuilds Args from getArguments and reloads the complaint from its DAO
 * instead of keeping it in a field. onActivityCreated wires the grid and the add button and fills
 * the grid through updateControls. A confirmed delete and a return from the photo screen both call
 * updateControls again, so the grid always reflects what was last saved.
 */
package cz.solmetro.sfa.ui.customercomplaint;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cz.solmetro.amber.common.BundleEx;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.filters.BlobFilter;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.utils.ObjectIdentification;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.CustomerComplaint;
import cz.solmetro.sfa.ui.PhotoGridAdapter;
import cz.solmetro.sfa.ui.dialogs.ConfirmationDialogFragment;
import cz.solmetro.sfa.ui.photo.PhotoActivity;
import cz.solmetro.sfa.ui.presentation.PresentationActivity;

import java.util.List;
import java.util.UUID;

public class CustomerComplaintEditPhotoFragment extends FragmentBase implements ConfirmationDialogFragment.Listener {
    /**
     * Wraps a Bundle so the two ids are written and read under fixed keys. The bundle-taking
     * constructor keeps the given bundle itself, so reading getArguments this way sees exactly
     * what was stored.
     */
    public static class Args implements BundleEx {
        private final Bundle args;

        private static final String CUSTOMER_COMPLAINT_ID = "cz.solmetro.sfa.ui.customercomplaint.CustomerComplaintEditPhotoFragment.Args.CustomerComplaintId";
        private static final String ACTIVITY_ID = "cz.solmetro.sfa.ui.customercomplaint.CustomerComplaintEditPhotoFragment.Args.ActivityId";

        public Args(Bundle bundle) {
            args = bundle;
        }

        public Args(UUID customerComplaintId,UUID activityId) {
            this(new Bundle());
            args.putSerializable(CUSTOMER_COMPLAINT_ID, customerComplaintId);
            args.putSerializable(ACTIVITY_ID, activityId);
        }

        public UUID customerComplaintId(){
            // getSerializable returns null for a missing key, so an absent id comes back as null
            // rather than failing here.
            return (UUID) args.getSerializable(CUSTOMER_COMPLAINT_ID);
        }

        public UUID activityId() {
            return (UUID) args.getSerializable(ACTIVITY_ID);
        }

        @Override
        public Bundle asBundle() {
            return args;
        }
    }

    @IView
    private TextView emptyView;

    @IView
    private GridView gridView;

    @IView
    private FloatingActionButton fab;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        gridView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is looked up in the adapter most recently installed by updateControls,
                // so positions match the newest-first ordering.
                Blob blob = ((PhotoGridAdapter) gridView.getAdapter()).getItem(position);
                PresentationActivity.startPresentation(getActivity(), blob.getId(), 1);
            }
        });
        gridView.setOnItemLongClickListener(new android.widget.AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position is passed as the dialog tag, and onPositiveClick uses it to
                // find the blob again. This fragment is the dialog's listener. Returning true
                // consumes the long press, so the plain click handler above does not also open the
                // presentation.
                ConfirmationDialogFragment.newDeleteRecordDialogInstance(CustomerComplaintEditPhotoFragment.this, null, position, null, getString(R.string.delete_confirmation))
                        .show(getFragmentManager(), "delete_photo");
                return true;
            }
        });
        gridView.setEmptyView(emptyView);
        Args args = new Args(getArguments());
        CustomerComplaint customerComplaint = getDao(CustomerComplaint.class).load(args.customerComplaintId());
        updateControls(customerComplaint);
        // The add button is shown only when the complaint is not read-only for the activity passed
        // in the arguments.
        fab.setVisibility(customerComplaint.isReadOnly(args.activityId()) ? View.GONE : View.VISIBLE);
        fab.setOnClickListener(view -> {
            // The complaint is loaded again at click time instead of being captured from
            // onActivityCreated, so the photo screen gets current data.
            Args args1 = new Args(getArguments());
            CustomerComplaint customerComplaint1 = getDao(CustomerComplaint.class).load(args1.customerComplaintId());
            // Passes the complaint's id and server type as the object identification, the
            // complaint attachment blob type and the complaint's customer. Request code 0 brings
            // control back to onActivityResult.
            startActivityForResult(PhotoActivity.createIntent(getContext(), new ObjectIdentification.Builder()
                           .setId(customerComplaint1.getId())
                           .setTag(customerComplaint1.getServerType())
                           .create(),
                    CatalogContainer.BlobTypes.CUSTOMER_COMPLAINT_ATTACHEMENT, null, null, true, true, customerComplaint1.getCustomer()), 0);
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.photo_grid_fragment;
    }

    /**
     * A new adapter is built on every call. The filter keeps only Active blobs whose parentId is
     * the complaint id, sorted by created date descending, so the newest photo sits at position 0.
     */
    public void updateControls(CustomerComplaint customerComplaint) {
        BlobFilter blobFilter = new BlobFilter();
        blobFilter.state = EntityState.Active;
        blobFilter.parentId = customerComplaint.getId();
        blobFilter.sorting = BlobFilter.getSortingByCreatedDateDesc();
        List<Blob> photos = getDao(Blob.class).getByFilter(blobFilter);
        PhotoGridAdapter photoGridAdapter = new PhotoGridAdapter(getActivity());
        photoGridAdapter.setItems(photos);
        gridView.setAdapter(photoGridAdapter);
    }

    @Override
    public void onPositiveClick(ConfirmationDialogFragment dialog, UUID id, Integer tag) {
        // The tag is the grid position captured when the long press opened the dialog.
        Blob blob = (Blob) gridView.getAdapter().getItem(tag);
        // Deletion is soft: the blob is marked Inactive and saved, so the Active filter in
        // updateControls leaves it out on the reload below.
        blob.setState(EntityState.Inactive);
        getDao(Blob.class).save(blob);
        Args args = new Args(getArguments());
        updateControls(getDao(CustomerComplaint.class).load(args.customerComplaintId()));
    }

    @Override
    public void onNegativeClick(ConfirmationDialogFragment dialog, UUID id, Integer tag) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Args args = new Args(getArguments());
        updateControls(getDao(CustomerComplaint.class).load(args.customerComplaintId()));
    }
}
