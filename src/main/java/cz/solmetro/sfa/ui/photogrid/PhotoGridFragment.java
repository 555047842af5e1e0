/*
 * A reusable fragment version of the photo grid, limited to one blob type under one parent entity
 * and configured through the nested Args bundle wrapper. onCreateView wires the views and
 * listeners, onViewCreated creates the adapter, and onResume and the result and deletion callbacks
 * reload it with updateList. When the host implements IRealizationActivity, it is asked to refresh
 * its last allowed step after the list changes, since the photo count may affect which steps are
 * reachable.
 */
package cz.solmetro.sfa.ui.photogrid;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cz.solmetro.amber.common.BundleEx;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.filters.BlobFilter;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.utils.ObjectIdentification;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.ui.PhotoGridAdapter;
import cz.solmetro.sfa.ui.activity.IRealizationActivity;
import cz.solmetro.sfa.ui.dialogs.ConfirmationDialogFragment;
import cz.solmetro.sfa.ui.photo.PhotoActivity;
import cz.solmetro.sfa.ui.presentation.PresentationActivity;

import java.util.UUID;

public final class PhotoGridFragment extends FragmentBase implements ConfirmationDialogFragment.Listener
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.photo_step_fragment, container, false);

		// Args wraps the fragment's arguments bundle without copying it; every method rebuilds it
		// from getArguments.
		Args args = new Args(getArguments());

		boolean readOnly = args.readOnly();

		gridView = (GridView) view.findViewById(R.id.gridView);
		emptyView = (TextView) view.findViewById(R.id.emptyView);

		fab = (FloatingActionButton) view.findViewById(R.id.fab);

		// The layout may lack a fab, so the add button is optional.
		if(fab != null)
		{
			if(readOnly)
				fab.setVisibility(View.GONE);
			else
			{
				fab.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						takePhoto();
					}
				});
			}
		}

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Blob blob = (Blob) gridView.getAdapter().getItem(position);
				PresentationActivity.startPresentation(getActivity(), blob.getId(), 1);
			}
		});

		// Long press goes straight to the delete confirmation; there is no edit action in this
		// fragment.
		if(!readOnly)
		{
			gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
			{
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
				{
					// The position is carried as the dialog's request code and used again in
					// onPositiveClick to find the blob.
					ConfirmationDialogFragment dialogFragment = ConfirmationDialogFragment.newDeleteRecordDialogInstance(PhotoGridFragment.this, null, position, null, getString(R.string.delete_confirmation));
					dialogFragment.show(getFragmentManager(), "delete_photo");
					return true;
				}
			});
		}

		gridView.setEmptyView(emptyView);

		return view;
	}


	/**
	 * Creates _adapter; this must happen before onResume, whose updateList call writes into the
	 * adapter.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		Args args = new Args(getArguments());

		BlobFilter filter = new BlobFilter();
		filter.state = EntityState.Active;
		filter.typeId = args.blobTypeId();
		filter.parentId = args.entityId();
		// Unlike the activity, the query also filters by blob type, so only photos of the
		// configured type appear.
		filter.sorting = BlobFilter.getSortingByCreatedDateDesc();

		_adapter = new PhotoGridAdapter(getActivity());
		_adapter.setItems(getDao(Blob.class).getByFilter(filter));
		gridView.setAdapter(_adapter);
	}

	/**
	 * Reloads on every resume so that photos added or changed elsewhere appear, then refreshes the
	 * host's step gating.
	 */
	@Override
	public void onResume()
	{
		super.onResume();

		updateList();

		if(getActivity() instanceof IRealizationActivity)
		{
			IRealizationActivity realizationActivity = (IRealizationActivity) getActivity();
			realizationActivity.refreshLastAllowedStep();
		}
	}

	/**
	 * Uses the same filter as onViewCreated but swaps items into the existing adapter instead of
	 * creating a new one.
	 */
	private void updateList()
	{
		Args args = new Args(getArguments());

		BlobFilter filter = new BlobFilter();
		filter.state = EntityState.Active;
		filter.typeId = args.blobTypeId();
		filter.parentId = args.entityId();
		filter.sorting = BlobFilter.getSortingByCreatedDateDesc();

		_adapter.setItems(getDao(Blob.class).getByFilter(filter));
	}

	/**
	 * The permission check uses the area of the activity from Args, while the new photo's parent
	 * is the entity resolved by Args.entity.
	 */
	private void takePhoto()
	{
		Args args = new Args(getArguments());
		ActivitySfa activitySfa = SfaApp.getInstance().<ActivitySfa>getDao(ActivitySfa.class).load(args.activityId());
		boolean canCreatePhotoFromFile = User.getCurrent().hasPermission(CatalogContainer.Permission.PHOTO_CREATE_FROM_FILE,activitySfa.getAreaId());
		Intent intent = PhotoActivity.createIntent(this.getContext(),new ObjectIdentification(null, args.entity().getId(),args.entity().getServerType(),null),args.blobTypeId(), null,null,true, canCreatePhotoFromFile, activitySfa.getCustomer());
		startActivityForResult(intent, 0);
	}

	@Override
	public void onNegativeClick(ConfirmationDialogFragment dialog, UUID entityId, Integer requestCode)
	{
	}

	@Override
	public void onPositiveClick(ConfirmationDialogFragment dialog, UUID entityId, Integer requestCode)
	{
		// requestCode is the grid position set by the long-press handler.
		Blob blob = (Blob) gridView.getAdapter().getItem(requestCode);
		blob.setState(EntityState.Inactive);
		getDao(Blob.class).save(blob);
		updateList();

		// Deleting a photo can change step availability, so the host is told to re-evaluate.
		if(getActivity() instanceof IRealizationActivity)
		{
			IRealizationActivity realizationActivity = (IRealizationActivity) getActivity();
			realizationActivity.refreshLastAllowedStep();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 0 is used by takePhoto, so a return from the photo screen reloads the list.
		if(requestCode == 0)
			updateList();
	}

	private GridView gridView;
	private PhotoGridAdapter _adapter;
	private TextView emptyView;
	private FloatingActionButton fab;

	/**
	 * A typed wrapper over the fragment's arguments Bundle; UUIDs are stored as Serializable and
	 * read back by casting.
	 */
	public static final class Args implements BundleEx
	{
		/**
		 * Creates a fresh bundle for a new fragment; pass asBundle() as the fragment arguments.
		 */
		public Args(UUID blobTypeId, UUID entityId, UUID activityId, boolean readOnly)
		{
			this(new Bundle());
			this.args.putSerializable(EXTRA_BLOB_TYPE_ID, blobTypeId);
			this.args.putSerializable(EXTRA_ENTITY_ID, entityId);
			this.args.putSerializable(EXTRA_ACTIVITY_ID,activityId);
			this.args.putBoolean(EXTRA_READ_ONLY, readOnly);
		}

		/**
		 * Wraps an existing bundle, which is used when reading arguments inside the fragment.
		 */
		Args(Bundle args)
		{
			this.args = args;
		}

		UUID blobTypeId()
		{
			return (UUID) this.args.getSerializable(EXTRA_BLOB_TYPE_ID);
		}

		UUID entityId()
		{
			return (UUID) args.getSerializable(EXTRA_ENTITY_ID);
		}

		UUID activityId()
		{
				return (UUID) args.getSerializable(EXTRA_ACTIVITY_ID);
		}

		/**
		 * Chooses the DAO by blob type: the customer blob type loads a Customer, and every other
		 * type loads an ActivitySfa with the same entity id.
		 */
		SfaEntity entity()
		{
			if(blobTypeId().equals(CatalogContainer.BlobTypes.CUSTOMER_BLOB_TYPE))
				return SfaApp.getInstance().<Customer> getDao(Customer.class).load(entityId());
			else
				return SfaApp.getInstance().<ActivitySfa> getDao(ActivitySfa.class).load(entityId());
		}

		/**
		 * Defaults to false when the key is absent, unlike the activity's read-only extra, which
		 * defaults to true.
		 */
		boolean	readOnly()
		{
			return this.args.getBoolean(EXTRA_READ_ONLY);
		}

		@Override
		public Bundle asBundle()
		{
			return this.args;
		}

		private final Bundle args;

		/**
		 * Keys are scoped to this class name so they do not clash with the activity's extras.
		 */
		private static String EXTRA_BLOB_TYPE_ID = "cz.solmetro.sfa.ui.photogrid.PhotoGridFragment.Args.BlobTypeId";
		private static String EXTRA_ENTITY_ID = "cz.solmetro.sfa.ui.photogrid.PhotoGridFragment.Args.EntityId";
		private static String EXTRA_ACTIVITY_ID = "cz.solmetro.sfa.ui.photogrid.PhotoGridFragment.Args.ActivityId";
		private static String EXTRA_READ_ONLY = "cz.solmetro.sfa.ui.photogrid.PhotoGridFragment.Args.ReadOnly";
	}
}
