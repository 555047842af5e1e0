/*
 * Shows the items of one order as a list, loading the order by the id stored in the fragment
 * arguments. The adapter is built in onViewCreated, attached in onResume, detached in onPause and
 * dropped in onDestroy. Whenever the order changes, onObjectChanged reloads it and replaces the
 * adapter's items. Tapping an item opens the product's detail, either in a dialog or in a separate
 * activity depending on the layout size.
 */
package cz.solmetro.sfa.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.ui.base.ListItemControl;
import cz.solmetro.amber.ui.base.controls.list.ActionBarListItemControl;
import cz.solmetro.amber.ui.base.controls.list.DefaultListItemControl;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Order;
import cz.solmetro.sfa.entities.OrderItem;
import cz.solmetro.sfa.ui.DetailActivity;
import cz.solmetro.sfa.ui.listeners.ObjectChangeListener;
import cz.solmetro.sfa.ui.products.ProductDetailDialog;
import cz.solmetro.sfa.ui.products.ProductsDetailFragmentProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class OrderItemsFragment extends ListFragmentBase implements ObjectChangeListener<Order> {

    public static OrderItemsFragment newInstance() {
        OrderItemsFragment fragment = new OrderItemsFragment();
        return fragment;
    }

    private OrderItemListAdapter _adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.order_items_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Selection and expansion state start empty each time the view is created and are owned by
        // the action bar control, not saved by the fragment.
        List<Integer> selectedItems = new ArrayList<Integer>();
        List<Integer> expandedItems = new ArrayList<Integer>();

        DefaultListItemControl<OrderItem> listItemControl = new DefaultListItemControl<>(new OrderItemListItemControl());
        // Row rendering is layered: OrderItemListItemControl draws the content,
        // DefaultListItemControl wraps it, and ActionBarListItemControl adds selection and
        // expansion using the list view supplied lazily through getListView.
        _adapter = new OrderItemListAdapter(new ActionBarListItemControl(listItemControl, this::getListView, selectedItems, expandedItems));

        // Runs only after _adapter is assigned, because updateList writes the loaded items into
        // it.
        updateList();
    }


    @Override
    public void onResume() {
        super.onResume();
        setListAdapter(_adapter);
    }

    @Override
    public void onPause() {
        super.onPause();
        setListAdapter(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        _adapter = null;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position) {
        super.onListItemClick(l, v, position);

        OrderItem orderItem = (OrderItem) _adapter.getItem(position);
        // The large_layout boolean resource picks the presentation: a dialog over this fragment on
        // large screens, a full DetailActivity otherwise.
        if (getResources().getBoolean(R.bool.large_layout)) {
            ProductDetailDialog dialog = ProductDetailDialog.newInstance(this, orderItem.getSku().getId());
            dialog.show(getFragmentManager(), "detail");
        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("id", orderItem.getSku().getId());
            // DetailActivity receives the SKU id and the provider class that builds its detail
            // fragment, both passed as serializable extras.
            bundle.putSerializable("detail", ProductsDetailFragmentProvider.class);
            Intent intent = new Intent(getActivity(), DetailActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public void onObjectChanged(Order object) {
        updateList();
    }

    private void updateList() {
        // Expects the arguments to hold the order UUID under this exact key; the order is reloaded
        // from the DAO on each call so the list reflects the latest saved items.
        Order order = SfaApp.getInstance().getDao(Order.class).load((UUID) getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id"));
        _adapter.setItems(order.getItemCollection());
    }
}
