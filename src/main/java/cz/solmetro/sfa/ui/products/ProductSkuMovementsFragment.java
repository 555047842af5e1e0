/*
 * Lists the stock movements of one SKU, sorted by SkuMovementItem.dateComparator, under a title
 * with the SKU name. The SKU id comes from an ISkuProvider activity or from the detail item id
 * argument. onResume reloads the SKU and rebuilds the adapter each time, so returning to the
 * screen shows current data. It also offers the point-of-sale issue custom filter: the filter
 * object is read from the activity's retained store under this class, and PosIssueFilterActivity
 * and its dialog edit it.
 */
package cz.solmetro.sfa.ui.products;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.ui.IRetainedStore;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.SkuMovementItem;
import cz.solmetro.sfa.filters.SkuMovementItemFilter;
import cz.solmetro.sfa.ui.customfilters.CustomFilterActivity;
import cz.solmetro.sfa.ui.customfilters.ICustomFilterableFragment;
import cz.solmetro.sfa.ui.listeners.ISkuProvider;
import cz.solmetro.sfa.ui.pos.PosIssueCustomFilter;
import cz.solmetro.sfa.ui.pos.PosIssueFilterActivity;
import cz.solmetro.sfa.ui.store.SkuMovementItemListAdapter;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class ProductSkuMovementsFragment extends ListFragmentBase implements ISkuProvider, ICustomFilterableFragment {

    /**
     * Null when neither source gives an id; updateList then clears the adapter.
     */
    private UUID _skuId;
    private TextView lblTitle;

    public static ProductSkuMovementsFragment newInstance() {
        return new ProductSkuMovementsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments or a SKU-providing activity _skuId stays null and the list is left empty.
        if (getArguments() == null && !(getActivity() instanceof ISkuProvider))
            return;
        FragmentActivity activity = getActivity();
        // The activity as SKU source takes precedence over the arguments.
        if (activity instanceof ISkuProvider) {
            _skuId = ((ISkuProvider) activity).getSku().getId();
        } else if (getArguments().containsKey("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id")) {
            _skuId = (UUID) getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.customer_sku_movements_fragment, container, false);
        findViews(root);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateControls();
    }

    @Override
    public Sku getSku() {
        return getDao(Sku.class).load(_skuId);
    }

    private void findViews(View root) {
        lblTitle = (TextView) root.findViewById(R.id.lblTitle);
    }

    private void updateControls() {
        Sku sku = getSku();
        // Guards against a missing title view or a SKU that did not load, while the list is still
        // updated.
        if (lblTitle != null && sku != null)
            lblTitle.setText(sku.getName());
        updateList();
    }

    private void updateList() {
        if (_skuId == null) {
            setListAdapter(null);
            return;
        }
        SkuMovementItemFilter filter = new SkuMovementItemFilter();
        // Only active movement items of this SKU are fetched.
        filter.State = EntityState.Active;
        filter.SkuId = _skuId;
        List<SkuMovementItem> items = SfaApp.getInstance().getDao(SkuMovementItem.class).getByFilter(filter);
        // Sorts in place, so the list returned by getByFilter has to be modifiable.
        Collections.sort(items, SkuMovementItem.dateComparator);
        SkuMovementItemListAdapter adapter = new SkuMovementItemListAdapter(getActivity());
        // Enables customer display in the adapter before the items are set.
        adapter.showCustomer();
        adapter.setItems(items);
        setListAdapter(adapter);
    }

    @Override
    public PosIssueCustomFilter getCustomFilter() {
        // Returns null when detached; otherwise the activity must implement IRetainedStore and the
        // stored object must be a PosIssueCustomFilter.
        if (getActivity() == null)
            return null;
        return (PosIssueCustomFilter) ((IRetainedStore) getActivity()).getFragmentObject(getClass());
    }

    @Override
    public Class<? extends CustomFilterActivity> getCustomFilterActivityClass() {
        return PosIssueFilterActivity.class;
    }

    @Override
    public CustomFilterActivity.CustomFilterDialog getCustomFilterDialog(Bundle data) {
        return PosIssueFilterActivity.PosIssueFilterDialog.newInstance(data);
    }
}
