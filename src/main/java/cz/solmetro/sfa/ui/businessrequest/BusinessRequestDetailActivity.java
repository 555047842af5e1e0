/*
 * Shows one business request on its own screen. The request id travels in the launching Intent
 * through ActivityIntent, and every refresh reloads the request from the DAO by that id. onCreate
 * embeds BusinessRequestDetailFragment for the field values, adds one row per document, fills a
 * photo grid and wires a button that starts PhotoActivity for a result; onActivityResult then
 * rebuilds the grid. A long press on a photo opens a confirmation dialog, and a positive answer
 * marks that photo Inactive and saves it. The loader callbacks re-read the toolbar title, and a
 * new request opens its edit dialog on first creation.
 */
package cz.solmetro.sfa.ui.businessrequest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import cz.solmetro.amber.common.IntentEx;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.ui.base.FragmentActivityBase;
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

public class BusinessRequestDetailActivity extends FragmentActivityBase implements ConfirmationDialogFragment.Listener, LoaderManager.LoaderCallbacks<Void> {
    /**
     * Typed wrapper over an Intent. The public constructors build an Intent aimed at this
     * activity, and the private one wraps an existing Intent such as getIntent(), so the same
     * accessors read the extras back.
     */
    public static final class ActivityIntent implements IntentEx {
        /**
         * Keys are prefixed with the wrapper's class name so they cannot clash with other extras
         * in the same Intent.
         */
        private static final String EXTRA_BUSINESS_REQUEST_ID = ActivityIntent.class.getName() + ".BusinessRequestId";
        private static final String EXTRA_IS_NEW_REQUEST = ActivityIntent.class.getName() + ".IsNewRequest";

        private final Intent intent;

        private ActivityIntent(Intent intent) {
            this.intent = intent;
        }

        public ActivityIntent(Context context, UUID businessRequestId) {
            // A request opened through this constructor is treated as existing, so no edit dialog
            // pops up.
            this(context, businessRequestId, false);
        }

        public ActivityIntent(Context context, UUID businessRequestId, boolean isNewRequest) {
            this(new Intent(context, BusinessRequestDetailActivity.class));

            intent.putExtra(EXTRA_BUSINESS_REQUEST_ID, businessRequestId);
            intent.putExtra(EXTRA_IS_NEW_REQUEST, isNewRequest);
        }

        /**
         * Yields null when the extra is absent, because getSerializableExtra returns null for a
         * missing key.
         */
        public UUID businessRequestId() { return (UUID) intent.getSerializableExtra(EXTRA_BUSINESS_REQUEST_ID); }

        public boolean isNewRequest() { return intent.getBooleanExtra(EXTRA_IS_NEW_REQUEST, false); }

        @Override
        public Intent asIntent() {
            return this.intent;
        }
    }

    /**
     * Request code passed to startActivityForResult for PhotoActivity; onActivityResult matches on
     * it.
     */
    public static final int EXTRA_TAKE_PHOTO = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.business_request_detail_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // find business request
        final UUID businessRequestId = new ActivityIntent(getIntent()).businessRequestId();
        // Loaded once here and captured by the click listeners below; updateTitle and updatePhotos
        // load it again so they see later saved changes.
        BusinessRequest businessRequest = getDao(BusinessRequest.class).load(businessRequestId);

        updateTitle();

        // Only on first creation. After recreation the fragment manager restores the existing
        // fragment, and adding another would stack a second copy.
        if (savedInstanceState == null) {
            // show detail fragment
            Bundle arguments = new Bundle();
            // This key must match the one BusinessRequestDetailFragment reads in onCreate, or the
            // fragment gets no id.
            arguments.putSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id", businessRequestId);
            // Tells the fragment to hide its header and title, since the toolbar already shows the
            // request name.
            arguments.putBoolean(BusinessRequestDetailFragment.EXTRA_IS_PART_ACTIVITY, true);

            BusinessRequestDetailFragment fragment = new BusinessRequestDetailFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.detail, fragment)
                    .commit();
        }

        // show documents
        LinearLayout content = findViewById(R.id.documentsContent);
        List<Blob> items = businessRequest.getDocuments();
        // With no documents, both the header and the container are hidden instead of showing an
        // empty section.
        if (items.size() == 0) {
            findViewById(R.id.documentsHeader).setVisibility(View.GONE);
            content.setVisibility(View.GONE);
        } else {
            BusinessRequestDocumentAdapter adapter = new BusinessRequestDocumentAdapter(this);
            adapter.setItems(items);

            // Rows come from the adapter's getView and are added straight to the LinearLayout, and
            // each row's tag records its index.
            for (int i = 0; i < adapter.getCount(); i++) {
                View view = adapter.getView(i, null, content);
                view.setTag(i);
                content.addView(view);
            }
        }

        // show photos
        GridView photosGrid = (GridView) findViewById(R.id.photosContent);
        photosGrid.setOnItemClickListener((parent, view, position, id) -> {
            // The adapter is read at click time because updatePhotos replaces it, so the position
            // always indexes the current photo list.
            PhotoGridAdapter adapter1 = (PhotoGridAdapter)photosGrid.getAdapter();
            Blob blob = adapter1.getItem(position);
            PresentationActivity.startPresentation(this, blob.getId(), 1);
        });
        // The grid shows this view by itself whenever its adapter has no items.
        photosGrid.setEmptyView(findViewById(R.id.photosEmpty));
        updatePhotos(photosGrid);

        View addButton = findViewById(R.id.fab);
        // Area used for the permission check on creating photos from a file. Without a customer
        // the first area of the current user is used, or none if that user has no areas.
        UUID areaId;
        if (businessRequest.getCustomer() == null){
            AreasForCurrentUser areas = new AreasForCurrentUser();
            areaId = areas.iterator().hasNext() ? areas.iterator().next().getId() : null;
        } else {
            areaId = businessRequest.getCustomer().getAreaId();
        }
        addButton.setOnClickListener((view) ->{
            // Permission to create from a file is checked at click time with the areaId computed
            // above; the customer, possibly null, is passed along.
            startActivityForResult(PhotoActivity.createIntent(this, new ObjectIdentification(null, businessRequest.getId(), businessRequest.getServerType(), null),
                    CatalogContainer.BlobTypes.BUSINESS_REQUEST_PHOTO, null, null, true, User.getCurrent().hasPermission(CatalogContainer.Permission.PHOTO_CREATE_FROM_FILE, areaId), businessRequest.getCustomer()), EXTRA_TAKE_PHOTO);
        });
        addButton.setVisibility(businessRequest.canBeEdited() ? View.VISIBLE : View.GONE);

        // Deleting is offered only for editable requests. The grid position goes into the dialog
        // and comes back as indexToRemove in onPositiveClick.
        if (businessRequest.canBeEdited()) {
            photosGrid.setOnItemLongClickListener((parent, view, position, id) -> {
                ConfirmationDialogFragment.newDeleteRecordDialogInstance(null, null, position, null, getString(R.string.delete_confirmation))
                        .show(getSupportFragmentManager(), "delete_photo");

                // Returning true consumes the long press.
                return true;
            });
        }

        // Loader id 0 on the activity's manager; its callbacks only refresh the title.
        LoaderManager.getInstance(this).initLoader(0, null, this);

        // Skipped on recreation, so the edit dialog is not opened a second time when the activity
        // is rebuilt.
        if (savedInstanceState == null) {
            if (new ActivityIntent(getIntent()).isNewRequest())
                BusinessRequestDialogFragment.newInstance(businessRequest).show(getSupportFragmentManager(), "editRequest");
        }
    }

    @Override
    public Loader<Void> onCreateLoader(int id, Bundle args) { return new BusinessRequestFakeLoader(this); }

    @Override
    public void onLoadFinished(Loader<Void> loader, Void data) { updateTitle(); }

    @Override
    public void onLoaderReset(Loader<Void> loader) { }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked, so the grid is rebuilt even when the photo screen was
        // cancelled.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case EXTRA_TAKE_PHOTO:
                updatePhotos((GridView) findViewById(R.id.photosContent));
                break;
        }
    }

    /**
     * Loads from the DAO on every call, so a name saved through the edit dialog appears after the
     * next load callback.
     */
    private void updateTitle() {
        // find business request
        final UUID businessRequestId = new ActivityIntent(getIntent()).businessRequestId();
        BusinessRequest businessRequest = getDao(BusinessRequest.class).load(businessRequestId);
        setTitle(getString(R.string.request) + " " + businessRequest.getName());
    }
    /**
     * Sets a fresh adapter on each call, replacing the old one, so grid positions refer to the
     * latest getPhotos list.
     */
    private void updatePhotos(GridView gridView) {
        final UUID businessRequestId = new ActivityIntent(getIntent()).businessRequestId();
        BusinessRequest businessRequest = getDao(BusinessRequest.class).load(businessRequestId);

        PhotoGridAdapter adapter = new PhotoGridAdapter(this);
        adapter.setItems(businessRequest.getPhotos());
        gridView.setAdapter(adapter);
    }

    @Override
    public void onPositiveClick(ConfirmationDialogFragment dialogFragment, UUID itemId, Integer indexToRemove) {
        GridView photosGrid = (GridView) findViewById(R.id.photosContent);

        // indexToRemove is the grid position captured at the long press and is looked up in the
        // adapter current at confirmation.
        Blob blob = (Blob) photosGrid.getAdapter().getItem(indexToRemove);
        // The photo is not removed; it is set Inactive and saved, and the grid is then rebuilt
        // from getPhotos.
        blob.setState(EntityState.Inactive);
        getDao(Blob.class).save(blob);

        updatePhotos(photosGrid);
    }

    @Override
    public void onNegativeClick(ConfirmationDialogFragment dialogFragment, UUID itemId, Integer indexToRemove) { }
}
