/*
 * The activity owns the Order instance and a list of change listeners, and the fragment reaches
 * both through IOrderProvider. reloadOrder replaces the instance from the DAO and hands the new
 * one to every listener. The order is loaded on every creation before the fragment is added.
 */
package cz.solmetro.sfa.ui.order;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;

import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Order;
import cz.solmetro.sfa.ui.listeners.IOrderProvider;
import cz.solmetro.sfa.ui.listeners.ObjectChangeListener;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Hosts OrderEditFragment for one order. The order id comes in the extra EXTRA_ORDER_ID and the
 * activity of the visit in "activity_id"; the order is held here so the fragment and the item
 * dialogs edit one instance, and reloadOrder reads it again from the database. The activity id is
 * kept in the intent for the screens started from here.
 */
public class OrderEditActivity extends FragmentActivityBase implements IOrderProvider {

    public static final String EXTRA_ORDER_ID = "cz.solmetro.sfa.ui.order.OrderEditActivity.OrderId";

    private static final String MAIN_FRAGMENT_TAG = "MainFragment";

    private UUID _orderId;
    private Order _order;
    private final List<ObjectChangeListener<Order>> _orderChangedListeners = new ArrayList<>();

    @Override
    protected void onResolveFields() {
        super.onResolveFields();

        // Read once; reloadOrder uses it on every reload.
        _orderId = (UUID) getIntent().getSerializableExtra(EXTRA_ORDER_ID);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.article_activity_base;
    }

    @Override
    protected void onConfigureView(Bundle savedInstanceState) {
        super.onConfigureView(savedInstanceState);

        // The keyboard stays hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Runs before the fragment is added, so the order is loaded first.
        reloadOrder();

        // After a configuration change the fragment manager restores the tagged fragment.
        if (getSupportFragmentManager().findFragmentByTag(MAIN_FRAGMENT_TAG) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.pnlContainer, new OrderEditFragment(), MAIN_FRAGMENT_TAG)
                    .commit();
        }
    }

    /**
     * Reads the order again from the database, so changes other screens saved (item selection,
     * item dialogs) are seen, and tells the listeners.
     */
    public void reloadOrder() {
        // The field gets a new instance. Anyone holding the old one sees the new one only through
        // the listeners.
        _order = getDao(Order.class).load(_orderId);

        // A copy is iterated, so a listener can add or remove listeners during the notification
        // without a ConcurrentModificationException.
        for (ObjectChangeListener<Order> listener : new ArrayList<>(_orderChangedListeners)) {
            listener.onObjectChanged(_order);
        }
    }

    @Override
    public Order getOrder() {
        return _order;
    }

    @Override
    public void addOrderChangedListener(ObjectChangeListener<Order> objectChangeListener) {
        // A listener already registered is ignored, so each listener is told once per reload.
        if (!_orderChangedListeners.contains(objectChangeListener)) {
            _orderChangedListeners.add(objectChangeListener);
        }
    }

    @Override
    public void removeOrderChangedListener(ObjectChangeListener<Order> objectChangeListener) {
        // Removing a listener that is not registered does nothing.
        _orderChangedListeners.remove(objectChangeListener);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
