/*
 * Shows one receipt, either embedded in an activity or as a dialog, with a header tab and an item
 * list tab whose child fragments are built from the receipt id in the arguments. Tabs are switched
 * by a TabHost or by an SfaMenuView list, whichever the layout contains, and both share one
 * TabDefinition array built in onConfigureView before onActivityCreated uses it. The options menu
 * prints a copy through PrintingActivity or starts a ReceiptCancellation. That cancellation
 * reports back through the listener callbacks here, and the user confirms it in a confirmation
 * dialog. A pending cancellation is saved across recreation and released on error or destroy.
 */
package cz.solmetro.sfa.ui.vanselling.receipt;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cz.solmetro.amber.printing.ui.PrintingActivity;
import cz.solmetro.amber.ui.GroupLayout;
import cz.solmetro.amber.ui.SfaMenuView;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.amber.utils.StrRes;
import cz.solmetro.amber.utils.TabDefinition;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.IReceiptCancellationListener;
import cz.solmetro.sfa.entities.Receipt;
import cz.solmetro.sfa.entities.ReceiptCancellation;
import cz.solmetro.sfa.printing.vanselling.ReceiptCopyPrintTemplate;
import cz.solmetro.sfa.printing.vanselling.TemplatePrintingJob;
import cz.solmetro.sfa.ui.dialogs.ConfirmationDialogFragment;
import cz.solmetro.sfa.ui.dialogs.InformationDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ReceiptDetailFragment extends DialogFragmentBase implements SfaMenuView.OnMenuItemListener,
        TabHost.OnTabChangeListener, IReceiptCancellationListener, ConfirmationDialogFragment.Listener {
    /**
     * Argument key for the receipt UUID. onCreate reads it back, so the fragment must be created
     * through newInstance.
     */
    public static final String EXTRA_RECEIPT_ID = "cz.solmetro.sfa.ui.vanselling.receipt.ReceiptDetailFragment.ReceiptId";
    /**
     * Saved-state key for the selected tab index, written from either the TabHost or the menu
     * list.
     */
    private static final String SAVE_STATE_CURRENT_TAB = "cz.solmetro.sfa.ui.vanselling.receipt.ReceiptDetailFragment.CurrentTab";
    /**
     * Key for an in-progress ReceiptCancellation, saved so a pending confirmation survives
     * recreation.
     */
    private static final String SAVED_STATE_RECEIPT_CANCELLATION = "cz.solmetro.sfa.ui.vanselling.sale.ReceiptDetailFragment.ReceiptCancellation";

    /**
     * tabHost and menuItems are null-checked before each use, so a layout may supply either tab
     * control.
     */
    @IView
    private TextView lblTitle;

    @IView
    private GroupLayout lblCaption;

    @IView
    private SfaMenuView menuItems;

    @IView
    private TabHost tabHost;

    /**
     * Receipt id taken from the arguments; every load of the Receipt goes through it.
     */
    private UUID _receiptId;
    /**
     * Built in initializeTabs. Each entry's index matches its tab and menu position, so a saved
     * index of 1 selects the items tab.
     */
    private TabDefinition[] _tabDefinitions;

    /**
     * Set only while a cancellation started from the menu or restored from saved state is running;
     * it is released on error and on destroy.
     */
    private ReceiptCancellation _receiptCancellation;

    public static ReceiptDetailFragment newInstance(UUID receiptId) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(EXTRA_RECEIPT_ID, receiptId);
        ReceiptDetailFragment fragment = new ReceiptDetailFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        _receiptId = (UUID) arguments.getSerializable(EXTRA_RECEIPT_ID);
        // The restored cancellation gets this new fragment as its listener so its callbacks reach
        // the live instance.
        if(savedInstanceState != null && savedInstanceState.containsKey(SAVED_STATE_RECEIPT_CANCELLATION)) {
            _receiptCancellation = (ReceiptCancellation) savedInstanceState.getSerializable(SAVED_STATE_RECEIPT_CANCELLATION);
            _receiptCancellation.setListener(this);
        }

        // Required for onCreateOptionsMenu and onPrepareOptionsMenu to be called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A transparent background and no title bar leave only the inflated dialog layout visible;
        // touching outside dismisses the dialog.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    protected void onConfigureView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onConfigureView(view, inflater, container, savedInstanceState);
        // Tabs are set up each time the view is created, because the tab controls belong to the
        // new view. This also makes _tabDefinitions ready before onActivityCreated indexes it.
        initializeTabs();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateTitle();
        // Child fragments are added only on first creation; after a restore, the child fragment
        // manager already holds them.
        if(savedInstanceState == null) {
            initializeLayout();
        }

        // Restores the index saved in onSaveInstanceState, defaulting to 0, the header tab.
        int currentTab = 0;
        if(savedInstanceState != null) {
            currentTab = savedInstanceState.getInt(SAVE_STATE_CURRENT_TAB, 0);
        }

        if(tabHost != null) {
            tabHost.setCurrentTab(currentTab);
        }

        // With the menu list, panel visibility is handled by switchTab, while a TabHost switches
        // its content itself.
        if(menuItems != null) {
            menuItems.setItemChecked(currentTab, true);
            switchTab(_tabDefinitions[currentTab]);
        }
    }

    @Override
    public void onResume() {
        // Size is set only in dialog mode: 600 by 500 dp, converted to pixels by ScreenUtils.
        if (getDialog() != null) {
            int dialogWidth = ScreenUtils.dpToPixels(getActivity(), 600);
            int dialogHeight = ScreenUtils.dpToPixels(getActivity(), 500);
            getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches this fragment from a running cancellation so it no longer calls back into a
        // destroyed fragment.
        releaseReceiptCancellation();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both branches write the same key. If a layout held both controls, the menu position
        // would win because it is written last.
        if(tabHost != null) {
            outState.putInt(SAVE_STATE_CURRENT_TAB, tabHost.getCurrentTab());
        }

        if(menuItems != null) {
            outState.putInt(SAVE_STATE_CURRENT_TAB, menuItems.getCheckedItemPosition());
        }

        // Only a cancellation still in progress is saved; onCreate restores it.
        if(_receiptCancellation != null) {
            outState.putSerializable(SAVED_STATE_RECEIPT_CANCELLATION, _receiptCancellation);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.receipt_detail_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The receipt is reloaded each time the menu is prepared, so item visibility follows the
        // receipt's current stored flags.
        Receipt receipt = getReceipt();

        MenuItem printCopyMenuItem = menu.findItem(R.id.menu_item_print_copy);
        printCopyMenuItem.setVisible(receipt.isPrintCopyAllowed());

        MenuItem cancelMenuItem = menu.findItem(R.id.menu_item_cancel_receipt);
        cancelMenuItem.setVisible(receipt.isCancelAllowed());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Super runs first, but its result is returned only for items not handled here.
        final boolean result = super.onOptionsItemSelected(item);
        if(item.getItemId() == R.id.menu_item_print_copy) {
            onPrintCopyRequired();
            return true;
        }

        if(item.getItemId() == R.id.menu_item_cancel_receipt) {
            onReceiptCancellationRequired();
            return true;
        }
        return result;
    }

    @Override
    protected int getLayoutResId() {
        // getDialog is null when the fragment is embedded rather than shown as a dialog, which
        // selects the matching layout.
        return getDialog() == null ? R.layout.receipt_detail_fragment : R.layout.receipt_detail_dialog;
    }

    @Override
    public Context getContext(ReceiptCancellation receiptCancellation) {
        // ReceiptCancellation takes its Context from the hosting activity.
        return getActivity();
    }

    @Override
    public void onAuthorizationRequired(ReceiptCancellation receiptCancellation) {
        // Authorization is only logged; no dialog is shown here.
        log("onAuthorizationRequired");
    }

    @Override
    public void onConfirmationRequired(ReceiptCancellation receiptCancellation) {
        log("onConfirmationRequired");
        Receipt receipt = getReceipt();
        // Asks the user to confirm, and onPositiveClick then calls setConfirmed on the pending
        // cancellation. This dialog uses the parent fragment manager.
        ConfirmationDialogFragment.newInstance(this, null, null, getString(R.string.receipt_title, receipt.getDocumentNumber()),
                getString(R.string.receipt_cancel_question), getString(R.string.apply), getString(R.string.cancel)).show(getFragmentManager(), "SaleCancelDialog");
    }

    @Override
    public void onError(ReceiptCancellation receiptCancellation, String errorMessage) {
        log("onError");
        // The cancellation is dropped before the dialog is shown, so no further callbacks arrive
        // from it.
        releaseReceiptCancellation();
        showInfoDialog(getString(R.string.receipt_cancel_validation_error), errorMessage);
    }

    @Override
    public void onTabChanged(String tabId) {
        // Matches the TabHost tag against the definitions to show that tab's title in the caption.
        for (TabDefinition tabDefinition : _tabDefinitions) {
            if (tabDefinition.tag.equals(tabId)) {
                updateCaption(tabDefinition);
            }
        }
    }

    @Override
    public void onMenuItemSelected(View v, SfaMenuView.MenuItem menuItem) {
        // A menu id equal to a definition tag switches to that panel; ids with no match are
        // ignored.
        for (TabDefinition tabDefinition : _tabDefinitions) {
            if(tabDefinition.tag.equals(menuItem.id)) {
               switchTab(tabDefinition);
            }
        }
    }

    private void initializeTabs() {
        // Two tabs in fixed order: index 0 is the header and index 1 is the items. Saved tab
        // indexes rely on this order.
        _tabDefinitions = new TabDefinition[2];
        _tabDefinitions[0] = new TabDefinition("tab_header", new StrRes(R.string.receipt_detail_header_label),
                new StrRes(R.string.receipt_detail_header_title), R.id.pnlHeader,
                new TabDefinition.FragmentCreator() {
                    @Override
                    public Fragment createFragment() {
                        return ReceiptHeaderFragment.newInstance(_receiptId);
                    }
                });

        _tabDefinitions[1] = new TabDefinition("tab_items",  new StrRes(R.string.receipt_detail_items_label),
                new StrRes(R.string.receipt_detail_items_title), R.id.pnlItems,
                new TabDefinition.FragmentCreator() {
                    @Override
                    public Fragment createFragment() {
                        return ReceiptItemListFragment.newInstance(_receiptId);
                    }
                });

        // Both setups run, and each returns early if its control is absent from the layout.
        setupTabs();
        setupMenuItems();
    }

    private void setupTabs() {
        if(tabHost == null) {
            return;
        }

        // setup must precede addTab. Each tab's content is the panel with its viewId, so all child
        // fragments live in this fragment's view.
        tabHost.setup();
        for (TabDefinition definition : _tabDefinitions) {
            TabHost.TabSpec tabSpec = tabHost
                    .newTabSpec(definition.tag)
                    .setIndicator(definition.label.getText(getActivity()))
                    .setContent(definition.viewId);
            tabHost.addTab(tabSpec);
        }

        tabHost.setOnTabChangedListener(this);
    }

    private void setupMenuItems() {
        if(menuItems == null) {
            return;
        }
        List<SfaMenuView.MenuItem> menuItemList = new ArrayList<>();
        for (TabDefinition definition : _tabDefinitions) {
            // Menu ids reuse the tab tags, which onMenuItemSelected matches back to a definition.
            menuItemList.add(new SfaMenuView.MenuItem(definition.tag, -1, definition.label.getText(getActivity())));
        }
        menuItems.initMenu(R.layout.tab_list_item);
        menuItems.setDivider(null);
        menuItems.setItems(menuItemList);
        menuItems.setOnMenuItemListener(this);
    }

    private void initializeLayout() {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Every tab's fragment is placed into its own panel up front; switching tabs later only
        // changes panel visibility.
        for (TabDefinition definition : _tabDefinitions) {
            Fragment f = definition.fragmentCreator.createFragment();
            fragmentTransaction.replace(definition.viewId, f);
        }

        fragmentTransaction.commit();
    }

    private void onPrintCopyRequired() {
        Receipt receipt = getReceipt();

        // The template receives only the receipt id, and the job reuses the title built by
        // getTitle.
        TemplatePrintingJob printingJob = new TemplatePrintingJob(new ReceiptCopyPrintTemplate(receipt.getId()),
                getTitle(), CatalogContainer.PrintReports.CASH_RECEIPT_COPY);

        Intent intent = new PrintingActivity.IntentBuilder()
                .setContext(getActivity())
                .setPrintingJob(printingJob)
                .build();

        startActivity(intent);
    }

    private void updateTitle() {
        // lblTitle has no null check, so every layout used here must provide it.
        lblTitle.setText(getTitle());
    }

    private void updateCaption(TabDefinition tabDefinition) {
        lblCaption.setLabel(tabDefinition.title.getText(getActivity()));
    }

    private String getTitle() {
        Receipt receipt = getReceipt();
        // The title is the receipt string, a space and the document number.
        return getString(R.string.receipt) + " " + receipt.getDocumentNumber();
    }

    private void switchTab(TabDefinition tabDefinition) {
        for (TabDefinition definition : _tabDefinitions) {
            // Hides every panel and then shows the chosen one. getView must be non-null, so this
            // runs only after the view exists.
            View v = getView().findViewById(definition.viewId);
            v.setVisibility(View.GONE);
        }

        View view = getView().findViewById(tabDefinition.viewId);
        view.setVisibility(View.VISIBLE);

        updateCaption(tabDefinition);
    }

    private void onReceiptCancellationRequired() {
        // Each request starts a new cancellation and replaces any earlier reference. The listener
        // is attached before cancel so the first callbacks reach this fragment.
        _receiptCancellation = new ReceiptCancellation(_receiptId);
        _receiptCancellation.setListener(this);
        _receiptCancellation.cancel();
    }

    private void releaseReceiptCancellation() {
        if(_receiptCancellation != null) {
            // The listener is cleared before the reference is dropped, so the released object can
            // no longer call back.
            _receiptCancellation.setListener(null);
            _receiptCancellation = null;
        }
    }

    private void showInfoDialog(String title, String message) {
        // Shown on the child fragment manager, unlike the confirmation dialog, which uses the
        // parent manager.
        InformationDialog.newInstance(title, message, getString(android.R.string.ok)).show(getChildFragmentManager(), "InfoDialog");
    }

    private Receipt getReceipt() {
        // Loaded through the DAO on each call, with nothing cached in this fragment, so callers
        // see the stored state at that moment.
        return getDao(Receipt.class).load(_receiptId);
    }

    @Override
    public void onNegativeClick(ConfirmationDialogFragment dialogFragment, UUID dataId, Integer tag) { }

    @Override
    public void onPositiveClick(ConfirmationDialogFragment dialogFragment, UUID dataId, Integer tag) {
        // Reports the user's consent to the pending cancellation.
        _receiptCancellation.setConfirmed();
    }
}
