/*
 * Lists the items of one activity inventory, which it obtains from a parent that implements
 * `IActivityInventoryProvider`. Each `onResume` resets the filter to active items of that
 * inventory, reloads them from the DAO into the adapter and reattaches it; `onPause` detaches it
 * again. Saving, deleting, editing, filtering and returning from the photo screen all reload
 * through `updateControls`. Row taps open an edit dialog, and camera taps open the photo screen,
 * except when the inventory is FINISHED. In that state rows cannot be edited and a camera tap only
 * presents the item's first photo.
 */
package cz.solmetro.sfa.ui.activityinventory;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.utils.ObjectIdentification;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ActivityInventory;
import cz.solmetro.sfa.entities.ActivityInventoryItem;
import cz.solmetro.sfa.entities.ActivityInventoryState;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.CollectAttributeSetting;
import cz.solmetro.sfa.entities.InputType;
import cz.solmetro.sfa.filters.ActivityInventoryItemFilter;
import cz.solmetro.sfa.ui.photo.PhotoActivity;
import cz.solmetro.sfa.ui.presentation.PresentationActivity;

import java.util.UUID;

public class ActivityInventoryItemListFragment extends ListFragmentBase implements IActivityInventoryProvider, ActivityInventoryDialogFragment.IActivityInventoryDialog, IActivityInventoryItemFilterListener, ActivityInventoryItemListAdapter.Listener {

    private ActivityInventoryItemListAdapter adapter;
    private ActivityInventoryItemFilter _filter;
    private UUID _activityInventoryId;
    private LinearLayout header;

    private int firstVisiblePosition;

    public static ActivityInventoryItemListFragment newInstance() {
        return new ActivityInventoryItemListFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new ActivityInventoryItemListAdapter(getActivity());
        adapter.setListener(this);
        adapter.setEditable(true);

        // `header` is found in `onViewCreated`, which runs before this method, so the header
        // columns can be hidden here. The photo and questionnaire columns are hidden under the
        // same conditions the adapter uses for its row controls.
        if (header != null) {

            if (getActivityInventory().getInventory().getCollectItemPhoto().equals(CollectAttributeSetting.DISIABLED)) {

                header.findViewById(R.id.sepHasPhoto).setVisibility(View.GONE);
                header.findViewById(R.id.lblHasPhoto).setVisibility(View.GONE);
            }

            if (getActivityInventory().getInventory().getQuestionnaireId() == null
                    || !getActivityInventory().getInventory().getQuestionnaire().canBeAnswered(
                    getActivityInventory().getActivity(), getActivityInventory().getInventory())) {
                header.findViewById(R.id.lblHasQuestionnaire).setVisibility(View.GONE);
                header.findViewById(R.id.sepHasQuestionnaire).setVisibility(View.GONE);
            }
        }
    }

    private ActivityInventory getActivityInventoryFromParent() {
        // Passes true to getParent; what that flag controls is not shown here. The inventory is
        // looked up on every call, not stored.
        return getParent(IActivityInventoryProvider.class, true).getActivityInventory();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_inventory_item_list_fragment;
    }

    @Override
    public ActivityInventory getActivityInventory() {
        return getActivityInventoryFromParent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        header = (LinearLayout) view.findViewById(R.id.header);

    }

    @Override
    public void onListItemClick(ListView lv, View v, int position) {
        super.onListItemClick(lv, v, position);

        // A finished inventory is read-only, so tapping a row does nothing.
        if (getActivityInventory().getState().equals(ActivityInventoryState.FINISHED)) {
            return;
        }

        ActivityInventoryDialogFragment dialog = ActivityInventoryDialogFragment.newInstance(this, (ActivityInventoryItem)adapter.getItem(position), InputType.MANUAL);
        dialog.show(getFragmentManager(), "editActivityInventoryItem");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any filter set through `filterList` is replaced by the default each time the fragment
        // resumes.
        removeFilteringFromList();

        setListAdapter(adapter);

        // The stored scroll position is applied only if it does not exceed the item count.
        if (firstVisiblePosition <= adapter.getCount()) {
            getListView().setSelection(firstVisiblePosition);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Detached while paused and reattached in `onResume`. The adapter itself lives until
        // `onDestroy`.
        setListAdapter(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter = null;
    }

    private void updateControls() {
        updateList();
    }

    private void updateList() {
        // Queries the DAO with the current filter each time, and `setItems` then sorts and redraws
        // the list.
        adapter.setItems(getDao(ActivityInventoryItem.class).getByFilter(_filter));
    }

    public void onSave() {

        updateControls();
    }

    public void onDelete() {

        updateControls();
    }

    @Override
    public void editActivityInventoryItem(ActivityInventoryItem item) {

        updateControls();
    }

    @Override
    public void filterList(ActivityInventoryItemFilter filter) {
        _filter = filter;
        updateControls();

        // Rebuilds the options menu so it can reflect the new filter.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void removeFilteringFromList() {
        _filter = new ActivityInventoryItemFilter();
        _filter.state = EntityState.Active;
        // The default filter shows only active items that belong to the current activity
        // inventory.
        _filter.activityInventoryId = getActivityInventory().getId();
        updateControls();

        getActivity().invalidateOptionsMenu();
    }

    @Override
    public ActivityInventoryItemFilter getFilter() {
        return this._filter;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0 is the request code used when starting the photo activity
        if (requestCode == 0) {
            updateControls();
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void onCameraClick(ActivityInventoryItemListAdapter adapter, int position) {
        ActivityInventoryItem item = (ActivityInventoryItem)adapter.getItem(position);
        if (getActivityInventory().getState().equals(ActivityInventoryState.FINISHED)) {

            // For a finished inventory, the first photo is presented if the item has any; an item
            // without photos ignores the tap.
            if (item.getPhotos().size() > 0) {
                PresentationActivity.startPresentation(getActivity(), item.getPhotos().get(0).getId(), 1);
            }
        } else {
            startPhotoActivity(item, CatalogContainer.BlobTypes.ACTIVITY_INVENTORY_ITEM_PHOTO, position);
        }
    }

    private void startPhotoActivity(ActivityInventoryItem item, UUID blobType, int position) {
        ObjectIdentification objectIdentification = new ObjectIdentification.Builder()
                .setId(item.getId())
                .setTag(item.getServerType())
                .create();

        String photoTitle = item.getSku().getName();
        // The camera flag passed to `PhotoActivity` is whether the current user has the
        // PHOTO_CREATE_FROM_FILE permission in the activity's area.
        boolean camera = User.getCurrent()
                .hasPermission(CatalogContainer.Permission.PHOTO_CREATE_FROM_FILE, item.getActivityInventory().getActivity().getAreaId());
        startActivityForResult(PhotoActivity.createIntent(this.getActivity(), objectIdentification, blobType, photoTitle, null, true, camera, getActivityInventory().getActivity().getCustomer()), 0);
    }
}
