/*
 * Shows one sale in two panels, a header and an item list, either embedded or as a floating
 * dialog, and lets the user run sale actions such as cancellation. The sale and activity ids come
 * from the arguments; panels and child fragments are built in onConfigureView and
 * onActivityCreated, and a loader then refreshes the actions icon. The selected panel can be
 * picked through a TabHost or an SfaMenuView, whichever the inflated layout has. Cancellation runs
 * through a SaleCancellation object held in a field. This fragment is its listener, so it shows
 * confirmation and error dialogs, and the object is kept across state saves.
 */
package cz.solmetro.sfa.ui.vanselling.sale;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import cz.solmetro.amber.ui.GroupLayout;
import cz.solmetro.amber.ui.SfaMenuView;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.ui.base.EntityLoader;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.amber.utils.StrRes;
import cz.solmetro.amber.utils.TabDefinition;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ISaleActionListener;
import cz.solmetro.sfa.entities.ISaleCancellationListener;
import cz.solmetro.sfa.entities.Sale;
import cz.solmetro.sfa.entities.SaleAction;
import cz.solmetro.sfa.entities.SaleCancellation;
import cz.solmetro.sfa.ui.dialogs.ConfirmationDialogFragment;
import cz.solmetro.sfa.ui.dialogs.InformationDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Implements the listener interfaces of both tab widgets, the confirmation dialog, the sale loader
 * and the sale action and cancellation flow, so each of those callbacks lands here.
 */
public class SaleDetailFragment extends DialogFragmentBase implements SfaMenuView.OnMenuItemListener, TabHost.OnTabChangeListener, ISaleCancellationListener, ConfirmationDialogFragment.Listener, LoaderManager.LoaderCallbacks<EntityResult<Sale>>, ISaleActionListener{

    public static final String EXTRA_SALE_ID = "cz.solmetro.sfa.ui.vanselling.sale.SaleDetailFragment.SaleId";
    public static final String EXTRA_ACTIVITY_ID = "cz.solmetro.sfa.ui.vanselling.sale.SaleDetailFragment.ActivityId";

    private static final String SAVE_STATE_CURRENT_TAB = "cz.solmetro.sfa.ui.vanselling.sale.SaleDetailFragment.CurrentTab";
    private static final String SAVED_STATE_SALE_CANCELLATION = "cz.solmetro.sfa.ui.vanselling.sale.SaleDetailFragment.SaleCancellation";

    @IView
    private View dismissArea;
    @IView
    private TabHost tabHost;
    @IView
    private SfaMenuView menuItems;
    @IView
    private GroupLayout lblCaption;
    @IView
    private TextView lblTitle;
    @IView
    private ImageView imgSaleActions;

    /**
     * Filled by initializeTabs; array index matches the tab position saved under
     * SAVE_STATE_CURRENT_TAB.
     */
    private TabDefinition[]  _tabDefinitions;
    private UUID _saleId;
    private UUID _activityId;
    /**
     * Non-null only while a cancellation is in progress; cleared by releaseSaleCancellation.
     */
    private SaleCancellation _saleCancellation;

    /**
     * Both ids travel as Serializable arguments, so they survive fragment recreation and are read
     * back in onCreate and by the tab fragment creators.
     */
    public static SaleDetailFragment newInstance(UUID saleId, UUID activityId) {
        Bundle args = new  Bundle();
        args.putSerializable(EXTRA_SALE_ID, saleId);
        args.putSerializable(EXTRA_ACTIVITY_ID, activityId);
        SaleDetailFragment detailFragment = new SaleDetailFragment();
        detailFragment.setArguments(args);

        return detailFragment;
    }

    @Override
    protected int getLayoutResId() {
        // getDialog() is non-null only when the fragment is shown as a dialog, which selects the
        // dialog layout; otherwise the embedded layout is used.
        return getDialog() == null ? R.layout.sale_detail_fragment : R.layout.sale_detail_dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _saleId = (UUID)getArguments().getSerializable(EXTRA_SALE_ID);
        _activityId = (UUID)getArguments().getSerializable(EXTRA_ACTIVITY_ID);

        // A restored SaleCancellation is deserialized without a listener, so it is re-attached
        // here to keep receiving callbacks.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(SAVED_STATE_SALE_CANCELLATION)) {
                _saleCancellation = (SaleCancellation)savedInstanceState.getSerializable(SAVED_STATE_SALE_CANCELLATION);
                _saleCancellation.setListener(this);
            }
        }

        // Needed so onCreateOptionsMenu and onPrepareOptionsMenu are called for the sale action
        // items.
        setHasOptionsMenu(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog result = super.onCreateDialog(savedInstanceState);
        // A transparent window background with no title lets the dialog layout draw its own frame;
        // a touch outside the window cancels it.
        result.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        result.requestWindowFeature(Window.FEATURE_NO_TITLE);
        result.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        result.setCanceledOnTouchOutside(true);

        return result;
    }

    @Override
    protected void onConfigureView(View v, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onConfigureView(v, inflater, container, savedInstanceState);

        // Tabs must exist before onActivityCreated, which indexes _tabDefinitions and selects a
        // tab.
        initializeTabs();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        updateTitle();

        if (savedInstanceState == null) {
            // Child fragments are added only on first creation; after a restore the child fragment
            // manager recreates them, and replacing them again would discard their state.
            initializeLayout();
        }

        // Defaults to the first tab (header) when nothing was saved.
        int currentTab = 0;
        if (savedInstanceState != null) {
            currentTab = savedInstanceState.getInt(SAVE_STATE_CURRENT_TAB, 0);
        }

        if (tabHost != null) {
            tabHost.setCurrentTab(currentTab);
        }

        // switchTab runs only for the menu layout, because in the TabHost layout the TabHost
        // itself toggles panel visibility.
        if (menuItems != null) {
            menuItems.setItemChecked(currentTab, true);
            switchTab(_tabDefinitions[currentTab]);
        }

        if (imgSaleActions != null) {
            imgSaleActions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showOverflowMenu();
                }
            });
        }

        // Loader id 0 loads the sale asynchronously; onLoadFinished then decides whether the
        // actions icon is shown.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onResume() {
        final Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

            // The dialog takes 75% of the screen in each direction, e.g. a 1080×1920 display gives
            // an 810×1440 window.
            int width = Math.round(dm.widthPixels * 0.75f);
            int height = Math.round(dm.heightPixels * 0.75f);

            dialog.getWindow().setLayout(width, height);

            if (dismissArea != null) {
                dismissArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Detaches this fragment from any pending cancellation so it receives no callbacks after
        // destruction.
        releaseSaleCancellation();
    }

    @Override
    public Loader<EntityResult<Sale>> onCreateLoader(int id, Bundle args) {
        return new EntityLoader<Sale>(getActivity(), Sale.class, _saleId);
    }

    @Override
    public void onLoadFinished(Loader<EntityResult<Sale>> loader, EntityResult<Sale> data) {
        // A failed load changes nothing, so the actions icon keeps its layout default visibility.
        if (data.isSuccess()) {
            Sale sale = data.getEntity();

            updateControls(sale);
        }
    }

    @Override
    public void onLoaderReset(Loader<EntityResult<Sale>> loader) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Both branches write the same key; if a layout had both widgets, the menu position would
        // win because it is written last.
        if (tabHost != null) {
            outState.putInt(SAVE_STATE_CURRENT_TAB, tabHost.getCurrentTab());
        }

        if (menuItems != null) {
            outState.putInt(SAVE_STATE_CURRENT_TAB, menuItems.getCheckedItemPosition());
        }

        if (_saleCancellation != null) {
            outState.putSerializable(SAVED_STATE_SALE_CANCELLATION, _saleCancellation);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Menu order starts at 1 and rises per action, so items keep the order of
        // SaleAction.values.
        int index = 1;
        for (SaleAction saleAction : SaleAction.values) {
            MenuItem item = menu.add(Menu.NONE, saleAction.getMenuItemId(), index++, saleAction.getTitle().getText(getActivity()));
            item.setIcon(saleAction.getIconResId());
            item.setShowAsAction(saleAction.getShowAsAction());
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        for (SaleAction saleAction : SaleAction.values) {
            // Each action item is shown only when it is available for the current sale and
            // activity, which are reloaded from the DAO on every pass.
            menu.findItem(saleAction.getMenuItemId()).setVisible(saleAction.isAvailable(getSale(), getActivitySfa()));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = super.onOptionsItemSelected(item);

        // A matching SaleAction always consumes the click; otherwise the result from super is
        // kept.
        return onMenuItemClick(item.getItemId(), result);
    }

    // ISaleActionListener
    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public void onAuthorizationRequired(SaleCancellation sender) {
        log("onAuthorizationRequired");
    }

    @Override
    public void onConfirmationRequired(SaleCancellation sender) {
        log("onConfirmationRequired");

        // The sale is read synchronously from the DAO to fill the dialog title (document number)
        // and message; the dialog answer comes back through onPositiveClick or onNegativeClick.
        Sale sale = getSale();
        ConfirmationDialogFragment dialogFragment = ConfirmationDialogFragment.newInstance(
                this,
                null,
                null,
                getString(R.string.sale_title, sale.getDocumentNumber()),
                sale.getCancelMessage(getActivity()),
                getString(R.string.yes),
                getString(R.string.no));
        dialogFragment.show(getFragmentManager(), "SaleCancelDialog");
    }

    @Override
    public void onError(SaleCancellation sender, String message) {
        log("onError");

        // The failed cancellation is dropped before the dialog is shown, so a later request starts
        // a new SaleCancellation.
        releaseSaleCancellation();

        showInfoDialog(getString(R.string.sale_cancel_validation_error), message);
    }

    @Override
    public void onTabChanged(String s) {
        for (TabDefinition definition : _tabDefinitions) {
            // Tab tags are unique, so at most one definition matches and updates the caption.
            if (definition.tag.equals(s)) {
                updateCaption(definition);
            }
        }
    }

    // SfaMenuView.OnMenuItemListener
    @Override
    public void onMenuItemSelected(View sender, SfaMenuView.MenuItem item) {
        for (TabDefinition definition : _tabDefinitions) {
            // Menu item ids were set to the tab tags in setupMenuItems, which is what makes this
            // comparison find the chosen panel.
            if (definition.tag.equals(item.id)) {
                switchTab(definition);
            }
        }
    }

    // ConfirmationDialogFragment.Listener
    @Override
    public void onPositiveClick(ConfirmationDialogFragment dialog, UUID itemId, Integer index) {
        // Assumes a cancellation is pending, because this dialog is only opened from
        // onConfirmationRequired; setConfirmed lets that cancellation continue.
        _saleCancellation.setConfirmed();
    }

    @Override
    public void onNegativeClick(ConfirmationDialogFragment dialog, UUID itemId, Integer index) {

    }

    private void initializeTabs() {
        // Two tabs: index 0 is the sale header and index 1 its item list, each bound to a panel
        // view id and a creator for its child fragment.
        _tabDefinitions = new TabDefinition[2];
        _tabDefinitions[0] = new TabDefinition(
                "tab_header",
                new StrRes(R.string.sale_detail_header_label),
                new StrRes(R.string.sale_detail_header_title),
                R.id.pnlHeader,
                new TabDefinition.FragmentCreator() {
                    @Override
                    public Fragment createFragment() {
                        return SaleHeaderFragment.newInstance((UUID)getArguments().getSerializable(EXTRA_SALE_ID));
                    }
                });
        _tabDefinitions[1] = new TabDefinition(
                "tab_items",
                new StrRes(R.string.sale_detail_items_label),
                new StrRes(R.string.sale_detail_items_title),
                R.id.pnlItems,
                new TabDefinition.FragmentCreator() {
                    @Override
                    public Fragment createFragment() {
                        return SaleItemListFragment.newInstance((UUID)getArguments().getSerializable(EXTRA_SALE_ID));
                    }
                });

        // Only one of the two setups does anything, depending on which widget the layout contains.
        setupTabs();
        setupMenuItems();
    }

    private void setupTabs() {
        if (tabHost == null) {
            return;
        }

        // TabHost.setup() must run before tabs are added when the host is not managed by a
        // TabActivity.
        tabHost.setup();
        for (TabDefinition definition : _tabDefinitions) {
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(definition.tag)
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

        List<SfaMenuView.MenuItem> menuItemList = new ArrayList<SfaMenuView.MenuItem>();

        for (TabDefinition definition : _tabDefinitions) {
            // The tag doubles as menu item id; -1 is passed as the second constructor value.
            menuItemList.add(new SfaMenuView.MenuItem(definition.tag, -1, definition.label.getText(getActivity())));
        }

        menuItems.initMenu(R.layout.tab_list_item);
        menuItems.setDivider(null);
        menuItems.setItems(menuItemList);
        menuItems.setOnMenuItemListener(this);
    }

    private void initializeLayout() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (TabDefinition definition : _tabDefinitions) {
            // Each tab's child fragment goes into its own panel, so both exist at once and
            // switching only changes visibility.
            transaction.replace(definition.viewId, definition.fragmentCreator.createFragment());
        }
        transaction.commit();
    }

    private void updateTitle() {
        Sale sale = getSale();
        // Runs before the loader finishes, so the title comes from a direct DAO read of the sale.
        lblTitle.setText(getString(R.string.sale) + " " + sale.getDocumentNumber());
    }

    private void updateCaption(TabDefinition definition) {
        lblCaption.setLabel(definition.title.getText(getActivity()));
    }

    private void switchTab(TabDefinition currentDefinition) {
        for (TabDefinition definition : _tabDefinitions) {
            // Hides every panel, then shows only the chosen one, so exactly one panel is visible
            // afterwards.
            getView().findViewById(definition.viewId).setVisibility(View.GONE);
        }

        getView().findViewById(currentDefinition.viewId).setVisibility(View.VISIBLE);

        updateCaption(currentDefinition);
    }

    private void updateControls(Sale sale) {
        if (imgSaleActions != null) {
            ActivitySfa activity = getActivitySfa();

            // The actions icon is shown when at least one action is available
            boolean visible = false;
            for (SaleAction saleAction : SaleAction.values) {
                // Once one available action is found, visible stays true for the rest of the loop.
                if (visible || saleAction.isAvailable(sale, activity)) {
                    visible = true;
                }
            }

            imgSaleActions.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void showOverflowMenu() {
        final PopupMenu popup = new PopupMenu(getActivity(), imgSaleActions);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Passing false means an item that is not a SaleAction is reported as not handled.
                return SaleDetailFragment.this.onMenuItemClick(item.getItemId(), false);
            }
        });

        // Unlike the options menu, only available actions are added, and all with order 1.
        for (SaleAction saleAction : SaleAction.values) {
            if (saleAction.isAvailable(getSale(), getActivitySfa())) {
                MenuItem menuItem = popup.getMenu().add(Menu.NONE, saleAction.getMenuItemId(), 1, saleAction.getTitle().getText(getActivity()));
                menuItem.setIcon(saleAction.getIconResId());
                menuItem.setShowAsAction(saleAction.getShowAsAction());
            }
        }

        popup.show();
    }

    @Override
    public void onSaleCancellationRequired(boolean forceSend) {
        // forceSend is passed as both the third and fourth constructor values. The listener is
        // attached before cancel() so the first callback is not lost.
        _saleCancellation = new SaleCancellation(_saleId, _activityId, forceSend, forceSend);
        _saleCancellation.setListener(this);
        _saleCancellation.cancel();
    }

    private void releaseSaleCancellation() {
        if (_saleCancellation != null) {
            _saleCancellation.setListener(null);
            _saleCancellation = null;
        }
    }

    private void showInfoDialog(String title, String message) {
        // Shown through the child fragment manager, while the confirmation dialog uses
        // getFragmentManager().
        InformationDialog dialog = InformationDialog.newInstance(title, message, getString(android.R.string.ok));
        dialog.show(getChildFragmentManager(), "InfoDialog");
    }

    private boolean onMenuItemClick(int itemId, boolean currentValue) {
        // findById returns null for ids that do not belong to any SaleAction, so those fall back
        // to currentValue.
        SaleAction saleAction = SaleAction.findById(itemId);
        if (saleAction != null) {
            saleAction.onAction(getSale(), this);
            return true;
        } else {
            return currentValue;
        }
    }

    private Sale getSale() {
        // Each call performs a fresh DAO load rather than using a cached sale.
        return getDao(Sale.class).load(_saleId);
    }

    private ActivitySfa getActivitySfa() {
        return getDao(ActivitySfa.class).load(_activityId);
    }
}
