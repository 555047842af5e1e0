/*
 * Builds a dialog with a tab strip and a container. Selecting a tab asks
 * OrderDetailFragmentProvider for that tab's fragment, copies the order id from the dialog's
 * arguments into it, and swaps it into the container through the child fragment manager. On a
 * fresh dialog the first tab is checked and shown. After recreation the child fragments come back
 * on their own, and only the tab id is read back from the saved state.
 */
package cz.solmetro.sfa.ui.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cz.solmetro.amber.ui.SfaMenuView;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.sfa.R;

import java.util.UUID;

/**
 * Dialog that shows one order's detail on large layouts, with the tabs of OrderDetailFragmentProvider
 * (header and items); each tab fragment reads the order id from its arguments.
 */
public class OrderDetailDialog extends DialogFragmentBase {

    /**
     * newInstance stores the order id under this key; showTab passes it on to the tab fragments
     * under the provider's item_id key.
     */
    public static final String EXTRA_ORDER_ID = "cz.solmetro.sfa.ui.order.OrderDetailDialog.OrderId";
    private static final String STATE_SELECTED_TAB = "cz.solmetro.sfa.ui.order.OrderDetailDialog.SelectedTab";

    /**
     * Built without a filter provider; the dialog uses only its tabs and tab fragments.
     */
    private final OrderDetailFragmentProvider detailProvider = new OrderDetailFragmentProvider();
    private SfaMenuView detail_tabs;
    private String selectedTabId;

    /**
     * targetFragment is required, as for the other detail dialogs; a null one throws
     * IllegalArgumentException.
     */
    public static OrderDetailDialog newInstance(Fragment targetFragment, UUID orderId) {
        if (targetFragment == null) {
            throw new IllegalArgumentException();
        }

        Bundle args = new Bundle();
        args.putSerializable(EXTRA_ORDER_ID, orderId);

        OrderDetailDialog dialog = new OrderDetailDialog();
        // Request code 0.
        dialog.setTargetFragment(targetFragment, 0);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called in onCreate, which runs before the dialog is built, as setStyle requires.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Transparent);

        if (savedInstanceState != null) {
            // Only the id is kept here; the child fragment itself is restored by the fragment
            // manager.
            selectedTabId = savedInstanceState.getString(STATE_SELECTED_TAB);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.strange_filter_dialog, container, false);

        view.findViewById(R.id.detail_controls).setVisibility(View.VISIBLE);
        detail_tabs = (SfaMenuView) view.findViewById(R.id.detail_tabs);
        // The tab strip may be missing from the layout. Then only the first tab, shown in
        // onViewCreated, is ever displayed.
        if (detail_tabs != null) {
            detail_tabs.initMenu(R.layout.tab_list_item);
            detail_tabs.setDivider(null);
            detail_tabs.setItems(detailProvider.getTabs());
            detail_tabs.setOnMenuItemListener(new SfaMenuView.OnMenuItemListener() {
                @Override
                public void onMenuItemSelected(View view, SfaMenuView.MenuItem item) {
                    showTab(item.id);
                }
            });
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(true);
        }

        // After recreation the child fragment manager restores the shown tab by itself.
        if (savedInstanceState == null) {
            // Index 0 is the header tab, "1", of OrderDetailFragmentProvider.ITEMS.
            String tabId = detailProvider.getTabs().get(0).id;
            if (detail_tabs != null) {
                detail_tabs.setItemChecked(0, true);
            }
            showTab(tabId);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_SELECTED_TAB, selectedTabId);
    }

    private void showTab(String tabId) {
        Fragment detail = detailProvider.getDetailFragment(this, tabId);
        // When the provider has no fragment for the id, nothing changes, selectedTabId included.
        if (detail == null) {
            return;
        }
        selectedTabId = tabId;

        // The provider's fragments may come without arguments, so a Bundle is created to hold the
        // id.
        if (detail.getArguments() == null) {
            detail.setArguments(new Bundle());
        }
        // The tab fragments read the order under the provider's item_id key, not under
        // EXTRA_ORDER_ID.
        detail.getArguments().putSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id", getArguments().getSerializable(EXTRA_ORDER_ID));

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // No back stack entry is added, so Back closes the dialog instead of going back to the
        // previous tab.
        transaction.replace(R.id.detail_container, detail);
        transaction.commit();
    }
}
