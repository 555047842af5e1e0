/*
 * Dialog that shows the tabbed detail of one product, taking the tab list and the fragment for
 * each tab from ProductsDetailFragmentProvider. newInstance keeps the product id both in a field
 * and in the arguments, and onCreate reads it back from the arguments. findViews builds the tab
 * strip, checks the first tab when none is chosen yet, and places that tab's fragment in the
 * detail container with the id in its arguments. Tab clicks go through switchDetail, which swaps
 * the child fragment. getCustomer answers ICustomerProvider requests by asking the target
 * fragment, or the activity when no target is set.
 */
package cz.solmetro.sfa.ui.products;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cz.solmetro.amber.ui.SfaMenuView;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;

import java.util.UUID;

public class ProductDetailDialog extends DialogFragmentBase implements ICustomerProvider {


    /**
     * Product id passed to every tab fragment; restored from the arguments in onCreate.
     */
    private UUID selectedId = null;
    /**
     * Id of the tab shown; null until findViews picks the first tab or a tab is clicked.
     */
    private String selectedTabId = null;
    private SfaMenuView detail_tabs;
    private View detail_controls;
    private ProductsDetailFragmentProvider detailProvider = new ProductsDetailFragmentProvider();


    /**
     * The target fragment is used later to resolve the customer; selectedId is also kept in the
     * arguments so it survives recreation.
     */
    public static ProductDetailDialog newInstance(Fragment targetFragment, UUID selectedId) {
        ProductDetailDialog dialog = new ProductDetailDialog();
        dialog.setTargetFragment(targetFragment, 0);
        dialog.selectedId = selectedId;
        Bundle args = new Bundle();
        args.putSerializable("selected_id", selectedId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey("selected_id"))
            selectedId = (UUID) getArguments().getSerializable("selected_id");
        // No title bar and a transparent theme; setStyle has to run before the dialog is created,
        // which is why it is called in onCreate.
        setStyle(STYLE_NO_TITLE, R.style.Theme_Transparent);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createView(inflater);
        findViews(view);
        return view;
    }

    private View createView(LayoutInflater inflater) {
        View result = inflater.inflate(R.layout.strange_filter_dialog, null);
        return result;
    }


    private void findViews(View view) {
        view.findViewById(R.id.detail_container);
        detail_controls = view.findViewById(R.id.detail_controls);
        detail_tabs = (SfaMenuView) view.findViewById(R.id.detail_tabs);
        detail_tabs.initMenu(R.layout.tab_list_item);
        detail_tabs.setDivider(null);
        detail_tabs.setOnMenuItemListener(new SfaMenuView.OnMenuItemListener() {
            @Override
            public void onMenuItemSelected(View view, SfaMenuView.MenuItem item) {
                switchDetail(item.id);
            }
        });

        detail_controls.setVisibility(View.VISIBLE);
        detail_tabs.setItems(detailProvider.getTabs());

        // The first tab is chosen only when no tab is selected yet and the provider has at least
        // one tab; with three tabs, index 0 becomes selected and checked.
        if (selectedTabId == null && detailProvider.getTabs() != null && detailProvider.getTabs().size() > 0) {
            selectedTabId = detailProvider.getTabs().get(0).id;
            detail_tabs.setItemChecked(0, true);
        }
        Fragment detailFragment = detailProvider.getDetailFragment(this, selectedTabId);
        // A bundle is created if the fragment has none, so the id can always be put under the
        // DetailFragmentProvider.item_id key that tab fragments read in onCreate.
        if (detailFragment.getArguments() == null)
            detailFragment.setArguments(new Bundle());
        detailFragment.getArguments().putSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id", selectedId);
        // The child fragment manager ties the tab fragment to this dialog's lifecycle.
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.detail_container, detailFragment);
        ft.commit();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A touch outside the dialog dismisses it.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * With a product id, records the tab, reloads the tabs and swaps in that tab's fragment
     * carrying the id; with no id, hides the tab controls and shows the provider's overview
     * fragment instead.
     */
    protected void switchDetail(String selectItemId) {
        Fragment fragment = null;
        if (selectedId != null) {
            selectedTabId = selectItemId;
            detail_controls.setVisibility(View.VISIBLE);
            detail_tabs.setItems(detailProvider.getTabs());
            fragment = detailProvider.getDetailFragment(this, selectItemId);
            if (fragment.getArguments() == null)
                fragment.setArguments(new Bundle());
            fragment.getArguments().putSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id", selectedId);
        } else {
            detail_controls.setVisibility(View.GONE);
            fragment = detailProvider.getOverview().getFragment();
        }
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.detail_container, fragment);
        ft.commit();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

    }

    @Override
    public Customer getCustomer() {
        Object target = getTarget();
        // Returns null when neither the target fragment nor the activity provides customers.
        if (target instanceof ICustomerProvider)
            return ((ICustomerProvider) target).getCustomer();
        else
            return null;
    }

    private Object getTarget() {
        // Falls back to the hosting activity when the dialog was created without a target
        // fragment.
        return getTargetFragment() == null ? getActivity() : getTargetFragment();
    }
}
