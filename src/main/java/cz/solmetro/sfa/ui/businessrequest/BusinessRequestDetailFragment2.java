/*
 * Shows the same request screen as BusinessRequestDetailActivity as a fragment inside a host
 * layout: a title, the embedded BusinessRequestDetailFragment, document rows, a photo grid, and
 * adding and deleting photos. The request id comes from the arguments, and nested fragments and
 * dialogs go through the child fragment manager. The title label in this fragment's layout is set
 * in onCreateView and set again in onLoadFinished. Here tapping a document row also opens a
 * presentation. PhotoActivity results arrive in this fragment's onActivityResult, and delete
 * confirmations arrive in onPositiveClick, which makes the photo Inactive.
 */
package cz.solmetro.sfa.ui.businessrequest;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.utils.ObjectIdentification;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.AreasForCurrentUser;
import cz.solmetro.sfa.entities.BusinessRequest;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.ui.PhotoGridAdapter;
import cz.solmetro.sfa.ui.activity.BusinessRequestFakeLoader;
import cz.solmetro.sfa.ui.dialogs.ConfirmationDialogFragment;
import cz.solmetro.sfa.ui.photo.PhotoActivity;
import cz.solmetro.sfa.ui.presentation.PresentationActivity;

import java.util.List;
import java.util.UUID;

public class BusinessRequestDetailFragment2 extends FragmentBase implements LoaderManager.LoaderCallbacks<Void>, ConfirmationDialogFragment.Listener {
    /**
     * Request code for PhotoActivity, matched in onActivityResult.
     */
    public static final int EXTRA_TAKE_PHOTO = 0;

    private UUID requestId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments must carry the id under the key shared with the host and the nested
        // fragment.
        requestId = (UUID) getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.business_request_detail_fragment2, container, false);

        // find business request
        BusinessRequest businessRequest = getDao(BusinessRequest.class).load(requestId);

        updateTitle((TextView)rootView.findViewById(R.id.txtTitle));

        // On restoration the child fragment manager restores the nested fragment, so it is added
        // only the first time.
        if (savedInstanceState == null) {
            // show detail fragment
            Bundle arguments = new Bundle();
            arguments.putSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id", requestId);
            arguments.putBoolean(BusinessRequestDetailFragment.EXTRA_IS_PART_ACTIVITY, true);

            BusinessRequestDetailFragment fragment = new BusinessRequestDetailFragment();

            fragment.setArguments(arguments);
            // The child manager ties the nested fragment's lifecycle to this fragment, not to the
            // activity.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.detail, fragment)
                    .commit();
        }

        // show documents
        LinearLayout content = (LinearLayout) rootView.findViewById(R.id.documentsContent);
        List<Blob> items = businessRequest.getDocuments();
        if (items.size() == 0) {
            rootView.findViewById(R.id.documentsHeader).setVisibility(View.GONE);
            content.setVisibility(View.GONE);
        } else {
            BusinessRequestDocumentAdapter adapter = new BusinessRequestDocumentAdapter(getContext());
            adapter.setItems(items);

            for (int i = 0; i < adapter.getCount(); i++) {
                View view = adapter.getView(i, null, content);
                view.setTag(i);
                // The tag holds the row index, so a tap on row 2 resolves adapter.getItem(2) to
                // the document blob to present.
                view.setOnClickListener((v) ->{
                    Blob blob = (Blob) adapter.getItem((Integer)v.getTag());
                    PresentationActivity.startPresentation(getActivity(), blob.getId(), 1);
                });
                content.addView(view);
            }
        }

        // show photos
        GridView photosGrid = (GridView) rootView.findViewById(R.id.photosContent);
        // The adapter is read at click time because updatePhotos replaces it after each change.
        photosGrid.setOnItemClickListener((parent, view, position, id) -> {
            PhotoGridAdapter adapter = (PhotoGridAdapter) photosGrid.getAdapter();
            Blob blob = adapter.getItem(position);
            PresentationActivity.startPresentation(getContext(), blob.getId(), 1);
        });
        photosGrid.setEmptyView(rootView.findViewById(R.id.photosEmpty));
        updatePhotos(photosGrid);

        View addButton = rootView.findViewById(R.id.fab);
        UUID areaId;
        if (businessRequest.getCustomer() == null){
            // Without a customer the first area of the current user is used, or none if that
            // user has no areas.
            AreasForCurrentUser areas = new AreasForCurrentUser();
            areaId = areas.iterator().hasNext() ? areas.iterator().next().getId() : null;
        } else {
            areaId = businessRequest.getCustomer().getAreaId();
        }
        addButton.setOnClickListener((view) ->{
            // Calling startActivityForResult on the fragment delivers the result to this
            // fragment's onActivityResult.
            startActivityForResult(PhotoActivity.createIntent(getContext(), new ObjectIdentification(null, businessRequest.getId(), businessRequest.getServerType(), null),
                    CatalogContainer.BlobTypes.BUSINESS_REQUEST_PHOTO, null, null, true, User.getCurrent().hasPermission(CatalogContainer.Permission.PHOTO_CREATE_FROM_FILE, areaId), businessRequest.getCustomer()), EXTRA_TAKE_PHOTO);
        });
        // The add button shows only for editable requests.
        addButton.setVisibility(businessRequest.canBeEdited() ? View.VISIBLE : View.GONE);

        if (businessRequest.canBeEdited()) {
            // The grid position is passed as the dialog's index and returns as indexToRemove in
            // onPositiveClick.
            photosGrid.setOnItemLongClickListener((parent, view, position, id) -> {
                ConfirmationDialogFragment.newInstance(null,
                        true,
                        null,
                        position,
                        getString(R.string.delete_confirmation_default_title),
                        getString(R.string.delete_confirmation),
                        getString(R.string.delete_confirmation_positive),
                        getString(R.string.delete_confirmation_negative))
                        .show(getChildFragmentManager(), "delete_photo");

                // Returning true consumes the long press.
                return true;
            });
        }

        // Loader id 0 on this fragment's own LoaderManager, separate from the host activity's
        // loaders.
        LoaderManager.getInstance(this).initLoader(0, null, this);

        return rootView;
    }

    @Override
    public Loader<Void> onCreateLoader(int id, Bundle args) { return new BusinessRequestFakeLoader(getContext()); }

    @Override
    public void onLoadFinished(Loader<Void> loader, Void data) { updateTitle((TextView) getView().findViewById(R.id.txtTitle)); }

    @Override
    public void onLoaderReset(Loader<Void> loader) { }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked, so the grid reloads after the photo screen returns in any
        // way.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case EXTRA_TAKE_PHOTO:
                updatePhotos((GridView) getView().findViewById(R.id.photosContent));
                break;
        }
    }

    /**
     * Loads from the DAO each time, so a renamed request shows its new name.
     */
    private void updateTitle(TextView titleLabel) {
        BusinessRequest businessRequest = getDao(BusinessRequest.class).load(requestId);
        titleLabel.setText(getString(R.string.request) + " " + businessRequest.getName());
    }
    /**
     * A new adapter on each call, so positions index the list just loaded.
     */
    private void updatePhotos(GridView gridView) {
        BusinessRequest businessRequest = getDao(BusinessRequest.class).load(requestId);

        PhotoGridAdapter adapter = new PhotoGridAdapter(getActivity());
        adapter.setItems(businessRequest.getPhotos());
        gridView.setAdapter(adapter);
    }

    @Override
    public void onPositiveClick(ConfirmationDialogFragment dialogFragment, UUID itemId, Integer indexToRemove) {
        GridView photosGrid = (GridView) getView().findViewById(R.id.photosContent);

        // indexToRemove is the position from the long press, looked up in the adapter current at
        // confirmation.
        Blob blob = (Blob) photosGrid.getAdapter().getItem(indexToRemove);
        // Soft delete: the blob is marked Inactive and saved, and the grid is then rebuilt from
        // getPhotos.
        blob.setState(EntityState.Inactive);
        getDao(Blob.class).save(blob);

        updatePhotos(photosGrid);
    }

    @Override
    public void onNegativeClick(ConfirmationDialogFragment dialogFragment, UUID itemId, Integer indexToRemove) { }
}
