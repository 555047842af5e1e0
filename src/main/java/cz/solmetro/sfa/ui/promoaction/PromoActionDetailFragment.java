/*
 * Shows one promo action as a dialog with six panels: header, items, photos, attachments,
 * instances and questionnaires. initializeTabs builds an ordered array of tab definitions and
 * feeds it to a TabHost, a side menu, or both, depending on which views the layout contains. On
 * first creation, onActivityCreated puts a child fragment into every panel, then restores the
 * selected index. The child fragments read the promo action, customer and activity through this
 * class's provider methods. Those methods load each entity by the id in the arguments, or else ask
 * a parent provider.
 */
package cz.solmetro.sfa.ui.promoaction;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cz.solmetro.amber.ui.GroupLayout;
import cz.solmetro.amber.ui.SfaMenuView;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.utils.StrRes;
import cz.solmetro.amber.utils.TabDefinition;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.PromoAction;
import cz.solmetro.sfa.ui.listeners.IActivityProvider;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;
import cz.solmetro.sfa.ui.listeners.IPromoActionProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PromoActionDetailFragment extends DialogFragmentBase implements IPromoActionProvider, ICustomerProvider, IActivityProvider, SfaMenuView.OnMenuItemListener,
        TabHost.OnTabChangeListener {
    /**
     * The presence of each key decides where the matching getter gets its entity: a DAO load by
     * UUID, or a parent provider.
     */
    private static final String EXTRA_PROMO_ACTION_ID = "cz.solmetro.sfa.ui.secondaryplacement.PromoActionDetailFragment.PromoActiontId";
    private static final String EXTRA_CUSTOMER_ID = "cz.solmetro.sfa.ui.secondaryplacement.PromoActionDetailFragment.CustomerId";
    private static final String EXTRA_ACTIVITY_ID = "cz.solmetro.sfa.ui.secondaryplacement.PromoActionDetailFragment.ActivityId";

    /**
     * Holds the selected tab index, written from the TabHost and/or the menu in
     * onSaveInstanceState.
     */
    private static final String SAVE_STATE_CURRENT_TAB = "cz.solmetro.sfa.ui.promoaction.PromoActionDetailFragment.CurrentTab";

    @IView
    private GroupLayout lblTitle;

    /**
     * Every use of tabHost and menuItems is null-checked, so the layout may provide a TabHost, a
     * side menu, or both.
     */
    @IView
    private TabHost tabHost;

    @IView
    private SfaMenuView menuItems;

    /**
     * Tapping this view dismisses the dialog; its listener is attached in onResume.
     */
    @IView
    private View dismissArea;

    /**
     * There are no arguments, so every provider method falls back to a parent provider.
     */
    public static PromoActionDetailFragment newInstance() {
        return new PromoActionDetailFragment();
    }

    /**
     * The arguments are customer then activity here, unlike PromoActionDetailIntent. A null UUID
     * is still stored under its key, so the getter loads null instead of asking the parent.
     */
    public static PromoActionDetailFragment newInstance(UUID promoActionId, UUID customerId, UUID activityId) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(EXTRA_PROMO_ACTION_ID, promoActionId);
        arguments.putSerializable(EXTRA_ACTIVITY_ID, activityId);
        arguments.putSerializable(EXTRA_CUSTOMER_ID, customerId);

        PromoActionDetailFragment result = new PromoActionDetailFragment();
        result.setArguments(arguments);

        return result;
    }

    @Override
    protected void onConfigureView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onConfigureView(view, inflater, container, savedInstanceState);

        // tabDefinitions must exist before onActivityCreated indexes into it and initializeLayout
        // iterates it.
        initializeTabs();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog result = super.onCreateDialog(savedInstanceState);

        // The transparent window background leaves only the inflated layout's own views drawn.
        result.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        result.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A touch outside the dialog window cancels it, in addition to a tap on dismissArea.
        result.setCanceledOnTouchOutside(true);

        return result;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // On recreation the child FragmentManager restores the panel fragments itself, so adding
        // them again here would stack second copies.
        if (savedInstanceState == null) {
            initializeLayout();
        }

        // The index defaults to 0 (header) and must stay within 0..5, because it indexes
        // tabDefinitions directly.
        int currentTabIndex = 0;
        if (savedInstanceState != null) {
            currentTabIndex = savedInstanceState.getInt(SAVE_STATE_CURRENT_TAB, 0);
        }

        if (tabHost != null) {
            tabHost.setCurrentTab(currentTabIndex);
        }

        // Panels are switched manually only on the menu path; with a TabHost, the host shows each
        // tab's content view itself.
        if (menuItems != null) {
            menuItems.setItemChecked(currentTabIndex, true);
            switchTab(tabDefinitions[currentTabIndex]);
        }
    }

    @Override
    public void onResume() {
        final Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // The dialog takes 75% of each screen dimension, rounded: 1080x1920 pixels gives
            // 810x1440.
            int width = Math.round(metrics.widthPixels * 0.75f);
            int height = Math.round(metrics.heightPixels * 0.75f);

            dialog.getWindow().setLayout(width, height);

            if (dismissArea != null) {
                // The listener is set again on every resume, replacing the previous one.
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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (tabHost != null) {
            outState.putInt(SAVE_STATE_CURRENT_TAB, tabHost.getCurrentTab());
        }

        // This value is written after the TabHost one, so the menu's checked position wins when
        // both views exist.
        if (menuItems != null) {
            outState.putInt(SAVE_STATE_CURRENT_TAB, menuItems.getCheckedItemPosition());
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.promo_action_detail_fragment;
    }

    private TabDefinition[] tabDefinitions;

    private void initializeTabs() {
        // Array order is the tab index shared by the TabHost, the menu positions and the saved
        // state.
        tabDefinitions = new TabDefinition[6];

        tabDefinitions[0] = new TabDefinition(
                "tab_header",
                new StrRes(R.string.promo_action_detail_header_label),
                new StrRes(R.string.promo_action_detail_header_title),
                R.id.pnlHeader,
                new TabDefinition.FragmentCreator() {
                    @Override
                    public Fragment createFragment() {
                        return PromoActionHeaderFragment.newInstance();
                    }
                });

        tabDefinitions[1] = new TabDefinition(
                "tab_items",
                new StrRes(R.string.promo_action_detail_items_label),
                new StrRes(R.string.promo_action_detail_items_title),
                R.id.pnlItems,
                new TabDefinition.FragmentCreator() {
                    @Override
                    public Fragment createFragment() {
                        return PromoActionSkuListFragment.newInstance();
                    }
                });

        tabDefinitions[2] = new TabDefinition("tab_photos",
                new StrRes(R.string.promo_action_detail_photos_label),
                new StrRes(R.string.promo_action_detail_photos_title),
                R.id.pnlPhotos,
                new TabDefinition.FragmentCreator() {
                    @Override
                    public Fragment createFragment() {
                        return PromoActionPhotoListFragment.newInstance();
                    }
                });

        tabDefinitions[3] = new TabDefinition("tab_attachements",
                new StrRes(R.string.promo_action_detail_attachements_label),
                new StrRes(R.string.promo_action_detail_attachements_title),
                R.id.pnlAttachements,
                new TabDefinition.FragmentCreator() {
                    @Override
                    public Fragment createFragment() {
                        return PromoActionAttachementListFragment.newInstance();
                    }
                });

        tabDefinitions[4] = new TabDefinition("tab_instances",
                new StrRes(R.string.promo_action_detail_instances_label),
                new StrRes(R.string.promo_action_detail_instances_title),
                R.id.pnlInstances,
                new TabDefinition.FragmentCreator() {
                    @Override
                    public Fragment createFragment() {
                        return PromoActionInstanceListFragment.newInstance();
                    }
                });

        tabDefinitions[5] = new TabDefinition("tab_questionnaires",
                new StrRes(R.string.promo_action_detail_questionnaires_label),
                new StrRes(R.string.promo_action_detail_questionnaires_title),
                R.id.pnlQuestionnaires,
                new TabDefinition.FragmentCreator() {
                    @Override
                    public Fragment createFragment() {
                        return PromoActionQuestionnaireListFragment.newInstance();
                    }
                });

        setupTabs();
        setupMenuItems();
    }

    private void setupTabs() {
        if (tabHost == null) {
            return;
        }

        // A TabHost found in a layout needs setup() before addTab can be called.
        tabHost.setup();

        TabHost.TabSpec tab;
        for (TabDefinition tabDefinition : tabDefinitions) {
            tab = tabHost.newTabSpec(tabDefinition.tag)
                    .setIndicator(tabDefinition.label.getText(getActivity()))
                    .setContent(tabDefinition.viewId);

            tabHost.addTab(tab);
        }

        tabHost.setOnTabChangedListener(this);
    }

    private void setupMenuItems() {
        if (menuItems == null) {
            return;
        }

        List<SfaMenuView.MenuItem> items = new ArrayList<SfaMenuView.MenuItem>();
        for (TabDefinition tabDefinition : tabDefinitions) {
            // The tag becomes the menu item id, which onMenuItemSelected compares against the tags
            // to find the tab.
            items.add(new SfaMenuView.MenuItem(tabDefinition.tag, -1, tabDefinition.label.getText(getActivity())));
        }

        menuItems.initMenu(R.layout.tab_list_item);
        menuItems.setDivider(null);
        menuItems.setItems(items);
        menuItems.setOnMenuItemListener(this);
    }

    private void initializeLayout() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (TabDefinition tabDefinition : tabDefinitions) {
            // One transaction fills all six panels, so every child fragment exists even while its
            // panel is hidden.
            transaction.replace(tabDefinition.viewId, tabDefinition.fragmentCreator.createFragment());
        }

        transaction.commit();
    }

    private void switchTab(TabDefinition tab) {
        for (TabDefinition tabDefinition : tabDefinitions) {
            // Hides every panel and then shows the chosen one, so exactly one panel stays visible;
            // it needs the fragment's view to exist.
            getView().findViewById(tabDefinition.viewId).setVisibility(View.GONE);
        }

        getView().findViewById(tab.viewId).setVisibility(View.VISIBLE);
        updateTitle(tab);
    }

    private void updateTitle(TabDefinition tab) {
        // lblTitle is used without a null check, so the layout must contain it.
        lblTitle.setLabel(tab.title.getText(getActivity()));
    }

    @Override
    public void onTabChanged(String tabId) {
        // The tag is matched against tabDefinitions to update the title; an unknown tag changes
        // nothing.
        for (TabDefinition tabDefinition : tabDefinitions) {
            if (tabDefinition.tag.equals(tabId)) {
                updateTitle(tabDefinition);
            }
        }
    }

    @Override
    public void onMenuItemSelected(View anchor, SfaMenuView.MenuItem menuItem) {
        for (TabDefinition tabDefinition : tabDefinitions) {
            if (tabDefinition.tag.equals(menuItem.id)) {
                switchTab(tabDefinition);
            }
        }
    }

    @Override
    public PromoAction getPromoAction() {
        // Each call loads again or asks the parent again; no result is kept between calls.
        return getPromoActionFromParent();
    }

    @Override
    public Customer getCustomer() {
        return getCustomerFromParent();
    }

    @Override
    public ActivitySfa getActivitySfa() {
        return getActivityFromParent();
    }

    private PromoAction getPromoActionFromParent(){
        // Arguments take precedence; only when the key is absent does the lookup go to a parent
        // provider.
        if(getArguments() != null && getArguments().containsKey(EXTRA_PROMO_ACTION_ID)){
            return getDao(PromoAction.class).load((UUID) getArguments().getSerializable(EXTRA_PROMO_ACTION_ID));
        }

        // The parent's result is dereferenced directly, so without the argument a parent
        // implementing the interface must be found.
        IPromoActionProvider provider = getParent(IPromoActionProvider.class, true);
        return provider.getPromoAction();
    }

    private ActivitySfa getActivityFromParent(){
        if(getArguments() != null && getArguments().containsKey(EXTRA_ACTIVITY_ID)){
            return getDao(ActivitySfa.class).load((UUID) getArguments().getSerializable(EXTRA_ACTIVITY_ID));
        }

        // Uses the same fallback as the other two lookups, but passes false as getParent's second
        // argument.
        IActivityProvider provider = getParent(IActivityProvider.class, false);
        return provider.getActivitySfa();
    }

    private Customer getCustomerFromParent(){
        if(getArguments() != null && getArguments().containsKey(EXTRA_CUSTOMER_ID)){
            return getDao(Customer.class).load((UUID) getArguments().getSerializable(EXTRA_CUSTOMER_ID));
        }

        ICustomerProvider provider = getParent(ICustomerProvider.class, true);
        return provider.getCustomer();
    }
}
