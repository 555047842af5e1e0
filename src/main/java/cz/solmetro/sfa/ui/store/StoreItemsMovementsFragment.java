/*
 * Lists the stock movements of one store item. onConfigureView loads the item once to show its
 * product name and the tab label in the header. Each onResume rebuilds the list with a new
 * SkuMovementAdapter. A row click opens that movement's detail as a dialog on large layouts, or
 * through DetailActivity otherwise.
 */
package cz.solmetro.sfa.ui.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cz.solmetro.amber.ui.GroupLayout;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.SkuMovement;
import cz.solmetro.sfa.entities.SkuMovementType;
import cz.solmetro.sfa.entities.SkuStoreItem;
import cz.solmetro.sfa.filters.SkuMovementFilter;
import cz.solmetro.sfa.ui.DetailActivity;

import java.util.List;
import java.util.UUID;

public class StoreItemsMovementsFragment extends ListFragmentBase {

    @Override
    protected int getLayoutResId() {
        return R.layout.store_items_movements_fragment;
    }

    @Override
    protected void onConfigureView(View view, LayoutInflater li, ViewGroup vg, Bundle sis)
    {
        super.onConfigureView(view, li, vg, sis);

        Bundle data = getArguments();
        // The item is only needed here for the header title; the list query loads it again.
        UUID itemId = (UUID) data.getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id");
        final SkuStoreItem item  = SfaApp.getInstance().getDao(SkuStoreItem.class).load(itemId);

        ((TextView) view.findViewById(R.id.lblTitle)).setText(item.getSku().getName());
        ((GroupLayout) view.findViewById(R.id.lblSubTitle)).setLabel(getString(R.string.store_items_tab_movements));

    }

    @Override
    public void onResume() {
        super.onResume();
        // Querying on every resume makes the list show changes made on a detail screen after
        // returning from it.
        updateList();
    }

    private void updateList() {

        Bundle data = getArguments();
        UUID itemId = (UUID) data.getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id");
        final SkuStoreItem item  = SfaApp.getInstance().getDao(SkuStoreItem.class).load(itemId);

        SkuMovementFilter filter = new SkuMovementFilter();
        // Keeps only movements where this item is the source or the target, and only of type
        // MOVEMENT.
        filter.sourceOrTargetItemStoreId = item.getId();
        filter.Type = SkuMovementType.MOVEMENT;
        List movements = getDao(SkuMovement.class).getByFilter(filter);

        SkuMovementAdapter adapter = new SkuMovementAdapter(getActivity());
        adapter.setItems(movements);

        setListAdapter(adapter);
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position) {
        super.onListItemClick(listView, view, position);

        // The clicked row's object is read back from whatever adapter updateList last installed.
        SkuMovement movement = (SkuMovement) getListAdapter().getItem(position);

        // The large_layout resource flag chooses between the dialog and the full-screen detail
        // activity.
        if (getResources().getBoolean(R.bool.large_layout)) {
            SkuMovementDetailDialog dialog = SkuMovementDetailDialog.newInstance(movement.getId());
            dialog.show(getFragmentManager(), "detail");
        }
        else {
            Bundle data = new Bundle();
            data.putSerializable("id", movement.getId());
            data.putSerializable("detail", SkuMovementDetailFragmentProvider.class);

            Intent intent = new Intent(this.getActivity(), DetailActivity.class);
            intent.putExtras(data);
            startActivity(intent);
        }

    }
}
