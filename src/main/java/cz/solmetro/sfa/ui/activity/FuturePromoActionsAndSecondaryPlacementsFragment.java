/*
 * Shows, inside an activity realization, the secondary placements and promo actions that lie ahead
 * of the activity's realization date, and opens their detail screens on tap. onActivityCreated
 * attaches the adapter and starts loader 0. onCreateLoader builds the loader from the activity id
 * in the fragment arguments, and onLoadFinished hands the loaded list to the adapter. Args wraps
 * the argument Bundle, so the step id and activity id are written and read under the same keys.
 */
package cz.solmetro.sfa.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import cz.solmetro.amber.common.BundleEx;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.ActivityStart;
import cz.solmetro.amber.ui.FragmentOrActivity;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.PromoAction;
import cz.solmetro.sfa.entities.SecondaryPlacement;
import cz.solmetro.sfa.ui.promoaction.PromoActionDetailIntent;
import cz.solmetro.sfa.ui.secondaryplacement.SecondaryPlacementDetailActivity;

import java.util.List;
import java.util.UUID;

public class FuturePromoActionsAndSecondaryPlacementsFragment extends ListFragmentBase implements LoaderManager.LoaderCallbacks<EntityResult<List<Object>>> {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getListView().setDrawSelectorOnTop(true);
		// The context is passed as a method reference, so the adapter resolves it when a row needs
		// it rather than at construction.
		setListAdapter(new FuturePromoActionsAndSecondaryPlacementsAdapter(this::requireContext));

		// The adapter must be set before the loader starts, because onLoadFinished casts
		// getListAdapter() to this adapter type.
		LoaderManager.getInstance(this).initLoader(0, null, this);
	}

	@Override
	public Loader<EntityResult<List<Object>>> onCreateLoader(int id, Bundle args) {
		return new FuturePromoActionsAndSecondaryPlacementsLoader(getActivity(), new Args(getArguments()).activityId());
	}

	@Override
	public void onLoadFinished(Loader<EntityResult<List<Object>>> loader, EntityResult<List<Object>> result) {
		// The entity list is passed on as is; a null list leaves the adapter's count at zero.
		List<Object> data = result.getEntity();
		((FuturePromoActionsAndSecondaryPlacementsAdapter)getListAdapter()).setItems(data);
	}

	@Override
	public void onLoaderReset(Loader<EntityResult<List<Object>>> loader) {
	}

	@Override
	public void onListItemClick(ListView l, View v, int position) {
		super.onListItemClick(l, v, position);

		try {
			// Placements open their own detail activity through ActivityStart with the placement
			// id and activity id. Every other item is treated as a PromoAction.
			if (getListAdapter().getItem(position) instanceof SecondaryPlacement) {
				new ActivityStart<>(
					new FragmentOrActivity(() -> FuturePromoActionsAndSecondaryPlacementsFragment.this),
					new SecondaryPlacementDetailActivity.ActivityIntentFromActivity(
						getContext(),
						((SecondaryPlacement) getListAdapter().getItem(position)).getId(),
						new Args(getArguments()).activityId())).execute(null);
			} else {
				// The promo action detail also needs the customer id, so the activity is loaded
				// from the DAO here, during the click.
				ActivitySfa activity = getDao(ActivitySfa.class).load(new Args(getArguments()).activityId());
				startActivity(
					new PromoActionDetailIntent(getActivity(),
					((PromoAction) getListAdapter().getItem(position)).getId(),
					activity.getId(), activity.getCustomerId()).asIntent());
			}
		} catch (Exception ex) {
			// Errors in navigation, such as a failed load or cast, are logged and the click is
			// ignored.
			LogMessage.logException(ex);
		}
	}

	/**
	 * Typed view over the fragment's argument Bundle. Keys are prefixed with this class's name so
	 * they do not collide with other extras.
	 */
	public static final class Args implements BundleEx {
		private static final String EXTRA_STEP_ID = Args.class.getName() + ".StepId";
		private static final String EXTRA_ACTIVITY_ID = Args.class.getName() + ".ActivityId";

		private final Bundle args;

		/**
		 * Creates a fresh Bundle holding both ids; the package-private constructor instead wraps
		 * an existing Bundle such as getArguments().
		 */
		public Args(UUID stepId, UUID activityId) {
			this(new Bundle());
			args.putSerializable(EXTRA_STEP_ID, stepId);
			args.putSerializable(EXTRA_ACTIVITY_ID, activityId);
		}

		Args(Bundle args) {
			this.args = args;
		}

		public UUID stepId() {
			return (UUID) args.getSerializable(EXTRA_STEP_ID);
		}

		public UUID activityId() {
			return (UUID) args.getSerializable(EXTRA_ACTIVITY_ID);
		}

		@Override
		public Bundle asBundle() {
			// Returns the wrapped Bundle itself, so later changes to it are visible through this
			// Args.
			return args;
		}
	}
}
