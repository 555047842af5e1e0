/*
 * Shows the store checks tied to one activity as a list, colours each row by that check's state,
 * and opens a detail screen when a row is tapped. The nested Args class writes and reads the
 * fragment's Bundle, which carries the activity id, inspection mode and display mode. onCreate
 * loads the activity and fills the adapter once. onResume only redraws it, so colours are
 * recomputed after the user returns from the detail screen, and it asks a realization host to
 * refresh its last allowed step.
 */
package cz.solmetro.sfa.ui.storecheck;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import cz.solmetro.amber.common.BundleEx;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.ui.base.controls.adapter.EnhancedListAdapter;
import cz.solmetro.amber.ui.base.controls.adapter.SimpleAdapter;
import cz.solmetro.amber.ui.base.controls.list.DetailsListItemControl;
import cz.solmetro.amber.ui.base.controls.list.EntityStateListItemControl;
import cz.solmetro.amber.ui.base.controls.list.LongTextListItemControl;
import cz.solmetro.amber.ui.base.controls.list.MainTextListItemControl;
import cz.solmetro.amber.ui.base.controls.list.StandardListItemControl;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivityStoreCheckDisplayMode;
import cz.solmetro.sfa.entities.ScenarioStepInspectionMode;
import cz.solmetro.sfa.entities.StoreCheck;
import cz.solmetro.sfa.entities.StoreCheckType;
import cz.solmetro.sfa.entities.base.StoreCheckBase;
import cz.solmetro.sfa.ui.activity.IRealizationActivity;

import java.util.UUID;

public class StoreCheckListFragment extends ListFragmentBase {
    /**
     * Created in onCreate and kept for the fragment's whole life; onResume redraws it without
     * reloading its items.
     */
    private EnhancedListAdapter<StoreCheck> _adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The activity id comes from the Bundle written by Args and is captured by the colour
        // lambda below.
        UUID activityId = new Args(getArguments()).activityId();
        // Each row shows the name, collect info and description, the same eye icon, and a state
        // colour that is computed per item when the row is drawn.
        _adapter = new SimpleAdapter<>(
                new StandardListItemControl<>(this::getContext, new EntityStateListItemControl<StoreCheck>(
                        new DetailsListItemControl<StoreCheck>(
                                new MainTextListItemControl<>(StoreCheckBase::getName),
                                new LongTextListItemControl<>(StoreCheckBase::getCollectInfo),
                                new LongTextListItemControl<>(StoreCheckBase::getDescription)
                        ),
                        storeCheck -> ContextCompat.getDrawable(getContext(), R.drawable.ic_eye),
                        storeCheck -> {
                            // Stays null when the check throws; the stack trace is printed and the
                            // row falls through to the unfinished and default colours.
                            Boolean isStoreCheckChecked = null;
                            try {
                                isStoreCheckChecked = storeCheck.isActivityStoreCheckChecked(activityId);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // A checked store check wins first and is green even if it would also
                            // count as unfinished.
                            if (isStoreCheckChecked != null && isStoreCheckChecked) {
                                return ContextCompat.getColor(getContext(), R.color.green02);
                            }
                            // The activity is loaded again through the DAO for each row whose
                            // colour gets past the checked test.
                            ActivitySfa activity = getDao(ActivitySfa.class).load(activityId);
                            if (storeCheck.isUnfinished(activity)) {
                                return ContextCompat.getColor(getContext(), R.color.red01);
                            }
                            // A store check that is neither checked nor unfinished gets the blue
                            // state colour.
                            return ContextCompat.getColor(getContext(), R.color.state_blue01);
                        }
                ))
        );
        ActivitySfa activity = getDao(ActivitySfa.class).load(activityId);
        // Lists only ACTIVITY_RELATED store checks that match the inspection mode from the
        // arguments; the list is fixed here and is not queried again on resume.
        _adapter.setItems(activity.getStoreChecks(StoreCheckType.ACTIVITY_RELATED, new Args(getArguments()).inspectionMode(), null));
        this.setListAdapter(_adapter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout must contain a view with id emptyView; the list shows it when the adapter has
        // no items.
        getListView().setDrawSelectorOnTop(true);
        getListView().setEmptyView(view.findViewById(R.id.emptyView));
    }


    @Override
    public void onResume() {
        super.onResume();

        // Redrawing runs the colour lambda again, so check states changed on the detail screen
        // appear when the user returns.
        _adapter.notifyDataSetChanged();
        // Only a host that implements IRealizationActivity is told to refresh its last allowed
        // step; other hosts are left alone.
        if (getActivity() instanceof IRealizationActivity) {
            IRealizationActivity activity = (IRealizationActivity) getActivity();
            activity.refreshLastAllowedStep();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        inflater.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.store_check_list_fragment, container, false);

    }

    @Override
    public void onListItemClick(ListView listView, View v, int position) {
        super.onListItemClick(listView, v, position);
        showDetail(position);
    }

    private void showDetail(int position) {
        // The position indexes straight into the adapter items set in onCreate.
        StoreCheck item = (StoreCheck) getListAdapter().getItem(position);
        Intent intent = new Intent(getActivity(), StoreCheckDetailActivity.class);
        // These string keys must match the ones the detail activity reads; the ids travel as UUID
        // strings and the display mode as a serializable extra.
        intent.putExtra("cz.solmetro.sfa.ui.storecheck.StoreCheckDetailActivity.StoreCheckId", item.getId().toString());
        intent.putExtra("cz.solmetro.sfa.ui.storecheck.StoreCheckDetailActivity.ActivityId", new Args(getArguments()).activityId().toString());
        intent.putExtra("cz.solmetro.sfa.ui.storecheck.StoreCheckDetailActivity.DisplayMode", new Args(getArguments()).displayMode());
        this.startActivity(intent);

    }

    /**
     * Typed wrapper over the fragment's argument Bundle: callers build it with the public
     * constructor and pass asBundle to setArguments, and the fragment reads it back through the
     * bundle constructor.
     */
    public final static class Args implements BundleEx {
        private static final String EXTRA_ACTIVITY_ID = "cz.solmetro.sfa.ui.storecheck.StoreCheckListFragment.Args.ActivityId";
        private static final String EXTRA_INSPECTION_MODE = "cz.solmetro.sfa.ui.storecheck.StoreCheckListFragment.Args.InspectionMode";
        private static final String EXTRA_DISPLAY_MODE = "cz.solmetro.sfa.ui.storecheck.StoreCheckListFragment.Args.DisplayMode";

        private final Bundle args;

        /**
         * Each value is stored as a serializable extra; a null argument is stored as null and
         * reads back as null.
         */
        public Args(UUID activityId, ScenarioStepInspectionMode inspectionMode, ActivityStoreCheckDisplayMode displayMode) {
            this(new Bundle());
            this.args.putSerializable(EXTRA_ACTIVITY_ID, activityId);
            this.args.putSerializable(EXTRA_INSPECTION_MODE, inspectionMode);
            this.args.putSerializable(EXTRA_DISPLAY_MODE, displayMode);
        }

        /*package*/ Args(Bundle args) {
            // Wraps the given bundle itself without copying it, so the getters read whatever that
            // bundle holds.
            this.args = args;
        }

        public UUID activityId() {
            // Returns null when the key is absent, as Bundle.getSerializable does.
            return (UUID) this.args.getSerializable(EXTRA_ACTIVITY_ID);
        }

        public ScenarioStepInspectionMode inspectionMode() {
            return (ScenarioStepInspectionMode) this.args.getSerializable(EXTRA_INSPECTION_MODE);
        }

        public ActivityStoreCheckDisplayMode displayMode() {
            return (ActivityStoreCheckDisplayMode) this.args.getSerializable(EXTRA_DISPLAY_MODE);
        }

        @Override
        public Bundle asBundle() {
            return args;
        }
    }
}
