/*
 * Shows the active photo blobs attached to one parent entity in a grid, newest first, and lets the
 * user open any photo in a presentation. When the screen is not read-only, it can also add, edit
 * and soft-delete photos. onCreate reads the intent extras into fields and wires the listeners.
 * updateControls rebuilds the adapter from the DAO. It runs at start-up, after a deletion is
 * confirmed, and when a photo screen started with request code 0 returns, so the grid always
 * reflects stored state.
 */
package cz.solmetro.sfa.ui.photogrid;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.filters.BlobFilter;
import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.utils.ObjectIdentification;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.ui.PhotoGridAdapter;
import cz.solmetro.sfa.ui.dialogs.ConfirmationDialogFragment;
import cz.solmetro.sfa.ui.photo.PhotoActivity;
import cz.solmetro.sfa.ui.presentation.PresentationActivity;

import java.util.UUID;

public class PhotoGridActivity extends FragmentActivityBase implements ConfirmationDialogFragment.Listener
{
    /**
     * Intent extra keys that callers use to configure this screen; the entity id and activity id
     * are passed as UUID strings and parsed with UUID.fromString.
     */
    public static final String EXTRA_ENTITY_ID = "cz.solmetro.sfa.ui.photogrid.PhotoGridActivity.EntityId";
    public static final String EXTRA_ENTITY_SERVER_TYPE = "cz.solmetro.sfa.ui.photogrid.PhotoGridActivity.EntityServerType";
    public static final String EXTRA_BLOB_TYPE_ID = "cz.solmetro.sfa.ui.photogrid.PhotoGridActivity.BlobTypeId";
    public static final String EXTRA_BLOB_SUB_TYPE_ID = "cz.solmetro.sfa.ui.photogrid.PhotoGridActivity.BlobSubTypeId";
    public static final String EXTRA_CAN_BE_SUB_TYPE_CHANGED = "cz.solmetro.sfa.ui.photogrid.PhotoGridActivity.CanBeSubTypeChanged";
    public static final String EXTRA_TITLE = "cz.solmetro.sfa.ui.photogrid.PhotoGridActivity.Title";
    public static final String EXTRA_READ_ONLY = "cz.solmetro.sfa.ui.photogrid.PhotoGridActivity.ReadOnly";
    public static final String EXTRA_ACTIVITY_ID = "cz.solmetro.sfa.ui.photogrid.PhotoGridActivity.ActivityId";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        this.setSupportActionBar(findViewById(R.id.toolbar));

        // The entity id is mandatory because every query and every new photo is tied to it;
        // without it the screen fails fast instead of showing an empty grid.
        if (!getIntent().hasExtra(EXTRA_ENTITY_ID))
        {
            throw new IllegalArgumentException("Intent must contain EXTRA_ENTITY_ID");
        }
        _entityId = UUID.fromString(getIntent().getStringExtra(EXTRA_ENTITY_ID));

        // Read-only is the default, so an intent without this extra hides the add button and
        // disables long-click editing.
        _readOnly = getIntent().getBooleanExtra(EXTRA_READ_ONLY,true);
        _activityId = UUID.fromString(getIntent().getStringExtra(EXTRA_ACTIVITY_ID));

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The adapter is fetched at click time because updateControls replaces it on each
                // refresh, and a reference captured earlier would go stale.
                PhotoGridAdapter adapter = (PhotoGridAdapter) gridView.getAdapter();
                PresentationActivity.startPresentation(PhotoGridActivity.this,adapter.getItem(position).getId(), 1);
            }
        });

        // In read-only mode a null listener is installed, so a long press does nothing.
        gridView.setOnItemLongClickListener(_readOnly ? null : new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                final String[] actions = {
                        getString(R.string.edit),
                        getString(R.string.delete)};

                AlertDialog.Builder builder = new AlertDialog.Builder(PhotoGridActivity.this);

                builder.setItems(actions, (dialog, which) ->
                        {
                            // Index 0 is the first action (edit); any other index is the delete
                            // action.
                            if (which == 0)
                            {
                                Blob blob = (Blob) gridView.getAdapter().getItem(position);
                                ObjectIdentification objectId = new ObjectIdentification.Builder().setTag(blob.getServerType()).setId(blob.getId()).create();
                                // Photo-from-file permission is checked against the area of the
                                // activity loaded by _activityId, not against the photo's parent
                                // entity.
                                boolean canCreatePhotoFromFile = User.getCurrent().hasPermission(CatalogContainer.Permission.PHOTO_CREATE_FROM_FILE,SfaApp.getInstance().<ActivitySfa>getDao(ActivitySfa.class).load(_activityId).getAreaId());
                                Intent intent = PhotoActivity.createIntent(getBaseContext(),objectId,blob, "",false, canCreatePhotoFromFile);
                                startActivityForResult(intent, 0);
                            } else
                            {
                                // The grid position is passed into the dialog and returns as
                                // requestCode in onPositiveClick, where it selects the blob to
                                // deactivate.
                                ConfirmationDialogFragment dialogFragment = ConfirmationDialogFragment.newDeleteRecordDialogInstance(null, null, position, null, getString(R.string.delete_confirmation));
                                dialogFragment.show(getSupportFragmentManager(), "delete_photo");
                            }
                        }
                );

                builder.show();
                return true;
            }
        });

		gridView.setEmptyView(emptyView);
		// The add button is shown only when editing is allowed, matching the long-click behaviour.
		fab.setVisibility(_readOnly ? View.GONE : View.VISIBLE);
		fab.setOnClickListener((view) -> startPhotoActivity());
        updateControls();
	}

    @Override
    protected int getLayoutResId()
    {
        return R.layout.photo_grid;
    }

    /**
     * Builds a new adapter over active blobs whose parent is _entityId, sorted by creation date
     * descending; blob type is not filtered, so every type under the entity appears.
     */
    public void updateControls()
	{
		if(_entityId != null)
		{
			PhotoGridAdapter adapter = new PhotoGridAdapter(this);
			BlobFilter filter = new BlobFilter();
			filter.state = EntityState.Active;
			filter.parentId = _entityId;
			filter.sorting = BlobFilter.getSortingByCreatedDateDesc();
			adapter.setItems(getDao(Blob.class).getByFilter(filter));
			gridView.setAdapter(adapter);
		}
	}

	@Override
	public void onNegativeClick(ConfirmationDialogFragment dialog, UUID entityId, Integer requestCode)
	{
	}

	@Override
	public void onPositiveClick(ConfirmationDialogFragment dialog, UUID entityId, Integer requestCode)
	{
		// requestCode holds the grid position from the long-press, so it must still point at the
		// same row as when the dialog was opened.
		Blob blob = (Blob) gridView.getAdapter().getItem(requestCode);
		// Deletion is soft: the blob is marked Inactive and saved, and the Active-state filter
		// then drops it from the refreshed grid.
		blob.setState(EntityState.Inactive);
		getDao(Blob.class).save(blob);
		updateControls();
	}

	/**
	 * Opens the photo screen to create a new blob under _entityId, tagged with the server type
	 * extra.
	 */
	private void startPhotoActivity()
	{
	        ObjectIdentification identification = new ObjectIdentification.Builder()
	                .setId(_entityId)
	                .setTag(this.getIntent().getStringExtra(EXTRA_ENTITY_SERVER_TYPE))
	                .create();
                String title = getIntent().getStringExtra(EXTRA_TITLE);

                ActivitySfa activity = SfaApp.getInstance().<ActivitySfa>getDao(ActivitySfa.class).load(_activityId);

                // The sub-type is optional and becomes null when its extra is missing; the
                // sub-type may be changed unless the caller passes false.
                Intent intent = PhotoActivity.createIntent(this, identification, 
                    UUID.fromString(getIntent().getStringExtra(EXTRA_BLOB_TYPE_ID)), 
                    title,
                    getIntent().hasExtra(EXTRA_BLOB_SUB_TYPE_ID) ? UUID.fromString(getIntent().getStringExtra(EXTRA_BLOB_SUB_TYPE_ID)) : null,
                    getIntent().getBooleanExtra(EXTRA_CAN_BE_SUB_TYPE_CHANGED,true),
                    User.getCurrent().hasPermission(CatalogContainer.Permission.PHOTO_CREATE_FROM_FILE,activity.getAreaId()),
                    activity.getCustomer());
                startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request code 0 is used both for editing and for adding a photo, so either return
		// refreshes the grid.
		if(requestCode == 0)
			updateControls();
	}

        @IView
        private GridView gridView;
        @IView
        private TextView emptyView;
        @IView
        private FloatingActionButton fab;

	/**
	 * Set once in onCreate from the intent extras and used by every later handler.
	 */
	private UUID _entityId;
	private UUID _activityId;
	private boolean _readOnly;
}
