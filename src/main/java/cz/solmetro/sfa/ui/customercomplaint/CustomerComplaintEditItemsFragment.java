/*
 * Lists the items of one customer complaint, with adding, editing and removing available only
 * while the complaint is not read-only for the given activity. The complaint ID and activity ID
 * come from the fragment arguments through the nested Args class. The floating button and each
 * row's edit action open ComplaintSkuIntent, and each row's remove action opens
 * RemoveComplaintItemDialog. A ComplaintItemListLoader supplies the rows. onLoadFinished builds
 * the adapter once, then only swaps its items on later loads.
 */
package cz.solmetro.sfa.ui.customercomplaint;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cz.solmetro.amber.collections.CollectionBase;
import cz.solmetro.amber.common.BundleEx;
import cz.solmetro.amber.iterable.IterableOf;
import cz.solmetro.amber.ui.base.ControlState;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.ui.base.ListItemControl;
import cz.solmetro.amber.ui.base.controls.list.ActionBarListItemControl;
import cz.solmetro.amber.ui.base.controls.list.DefaultListItemControl;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.data.ComplaintItemListItem;
import cz.solmetro.sfa.entities.CustomerComplaint;
import cz.solmetro.sfa.ui.controls.list.EditListItemAction;
import cz.solmetro.sfa.ui.controls.list.RemoveListItemAction;

import java.util.UUID;

public final class CustomerComplaintEditItemsFragment extends ListFragmentBase implements LoaderManager.LoaderCallbacks<EntityResult<CollectionBase<ComplaintItemListItem>>> {
    @Override
    protected int getLayoutResId() {
        return R.layout.customer_complaint_edit_items_fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Args args = new Args(getArguments());
        CustomerComplaint complaint = getDao(CustomerComplaint.class).load(args.customerComplaintId());

        FloatingActionButton fab = (FloatingActionButton)view.findViewById(R.id.fab);
        // The add button is hidden, not disabled, for a read-only complaint.
        fab.setVisibility(complaint.isReadOnly(args.activityId()) ? View.GONE : View.VISIBLE);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adding passes only the complaint ID, while the edit action below also passes the
                // item's SKU ID.
                startActivity(new ComplaintSkuIntent(getContext(), new Args(getArguments()).customerComplaintId()).asIntent());
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Single-choice mode keeps at most one row checked; the choice is cleared in
        // onLoadFinished when the row count changes.
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position) {
        super.onListItemClick(l, v, position);

        // Redraws all rows so that each row's look matches the new checked row.
        ComplaintItemListAdapter adapter = (ComplaintItemListAdapter)getListAdapter();
        adapter.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Loader<EntityResult<CollectionBase<ComplaintItemListItem>>> onCreateLoader(int id, @Nullable Bundle args) {
        // Loader ID 0 reads the complaint ID from the fragment arguments, like the add button
        // does.
        return new ComplaintItemListLoader(getActivity(), new Args(getArguments()).customerComplaintId());
    }

    @Override
    public void onLoadFinished(@NonNull Loader<EntityResult<CollectionBase<ComplaintItemListItem>>> loader, EntityResult<CollectionBase<ComplaintItemListItem>> result) {
        // The empty text is updated from every result before the adapter is touched.
        setEmptyText(result);
        ComplaintItemListAdapter adapter = (ComplaintItemListAdapter)getListAdapter();
        // The adapter and its row actions are created only on the first load; the complaint and
        // Args captured here are used for every later read-only check, so they reflect the
        // complaint as it was at that first load.
        if (adapter == null) {
            Args args = new Args(getArguments());
            CustomerComplaint complaint = getDao(CustomerComplaint.class).load(args.customerComplaintId());

            adapter = new ComplaintItemListAdapter(
                    new ActionBarListItemControl<>(
                            new DefaultListItemControl<>( new ComplaintItemListItemControl()),
                            this::getListView,
                            new IterableOf<ListItemControl<ComplaintItemListItem>>(
                                    new EditListItemAction<>(
                                            this::getActivity,
                                            (ComplaintItemListItem item) -> !complaint.isReadOnly(args.activityId()) ? new ControlState.Enabled() : new ControlState.Gone(),
                                            (ComplaintItemListItem item) -> startActivity(new ComplaintSkuIntent(getContext(), new Args(getArguments()).customerComplaintId(), item.getSkuId()).asIntent())
                                    )
                            ),
                            new IterableOf<ListItemControl<ComplaintItemListItem>>(
                                    new RemoveListItemAction<>(
                                            this::getActivity,
                                            (ComplaintItemListItem item) -> !complaint.isReadOnly(args.activityId()) ? new ControlState.Enabled() : new ControlState.Gone(),
                                            (ComplaintItemListItem item) -> {
                                                // The dialog gets only the complaint item ID and is
                                                // shown in this fragment's child manager under the
                                                // tag "Delete".
                                                RemoveComplaintItemDialog dialog = new RemoveComplaintItemDialog();
                                                dialog.setArguments(new RemoveComplaintItemDialog.Args(item.getComplaintItemId()).asBundle());
                                                dialog.show(getChildFragmentManager(), "Delete");
                                            }
                                    )
                            )
                    )
            );
            setListAdapter(adapter);
        }

        // Clear the selection when the number of items changes
        if (adapter.getCount() != result.getEntity().size()) {
            getListView().clearChoices();
        }
        // The items are replaced after the choice is cleared, so the list never shows the new rows
        // with a stale choice.
        adapter.setItems(result.getEntity());
    }

    @Override
    public void onLoaderReset(@NonNull Loader<EntityResult<CollectionBase<ComplaintItemListItem>>> loader) {

    }

    /**
     * Same shape as the header fragment's Args but with its own keys; the constructor with UUIDs
     * builds a fresh Bundle, the Bundle constructor wraps the given one without copying, and a
     * missing key reads back as a null ID.
     */
    public static class Args implements BundleEx {
        private static final String CUSTOMER_COMPLAINT_ID = "cz.solmetro.sfa.ui.customercomplaint.CustomerComplaintEditItemsFragment.Args.CustomerComplaintId";
        private static final String ACTIVITY_ID = "cz.solmetro.sfa.ui.customercomplaint.CustomerComplaintEditItemsFragment.Args.ActivityId";

        private final Bundle args;

        public Args(UUID customerComplaintId, UUID activityId) {
            this(new Bundle());
            args.putSerializable(CUSTOMER_COMPLAINT_ID, customerComplaintId);
            args.putSerializable(ACTIVITY_ID, activityId);
        }

        public Args(@NonNull Bundle args) {
            this.args = args;
        }

        public UUID customerComplaintId() {
            return (UUID)args.getSerializable(CUSTOMER_COMPLAINT_ID);
        }

        public UUID activityId() {
            return (UUID)args.getSerializable(ACTIVITY_ID);
        }

        @Override
        public Bundle asBundle() {
            return args;
        }
    }
}
