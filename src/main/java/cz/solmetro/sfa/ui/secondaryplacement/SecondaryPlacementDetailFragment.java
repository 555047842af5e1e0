/*
 * Fragment that shows a placement's details in tabs, either embedded in a host or shown as a
 * dialog. It builds the tab list (header, checks, and questionnaires when the placement has a
 * questionnaire), puts a child fragment into each tab's panel, and restores the selected tab.
 * Placement, activity, customer and mode are read from fragment arguments when present; otherwise
 * they come from a parent implementing the provider interfaces. Child fragments in turn query this
 * fragment through those interfaces. updateControls passes a refresh on to the header child.
 */
package cz.solmetro.sfa.ui.secondaryplacement;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;

import androidx.fragment.app.FragmentTransaction;

import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.utils.StrRes;
import cz.solmetro.amber.utils.TabDefinition;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.SecondaryPlacement;
import cz.solmetro.sfa.ui.listeners.IActivityProvider;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;
import cz.solmetro.sfa.ui.listeners.ISecondaryPlacementProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Fragment pro zobrazení detailu secondary placementu.
 */
public class SecondaryPlacementDetailFragment extends DialogFragmentBase implements ISecondaryPlacementProvider,
        ICustomerProvider, IActivityProvider, SecondaryPlacementDetailModeProvider {

    /* Konstanty */

    private static final String EXTRA_SECONDARY_PLACEMENT_ID = "cz.solmetro.sfa.ui.secondaryplacement.SecondaryPlacementDetailFragment.SecondayPlacementId";
    /**
     * Argument keys; when a key is present, its argument wins over the parent provider in the
     * FromParent methods.
     */
    private static final String EXTRA_ACTIVITY_ID = "cz.solmetro.sfa.ui.secondaryplacement.SecondaryPlacementDetailFragment.ActivityId";
    private static final String EXTRA_CUSTOMER_ID = "cz.solmetro.sfa.ui.secondaryplacement.SecondaryPlacementDetailFragment.CustomerId";
    private static final String EXTRA_MODE = "cz.solmetro.sfa.ui.secondaryplacement.SecondaryPlacementDetailFragment.Mode";

    /**
     * Saves the selected tab index so it survives recreation.
     */
    private static final String SAVE_STATE_CURRENT_TAB = "cz.solmetro.sfa.ui.SecondaryPlacement.SecondaryPlacementDetailFragment.CurrentTab";

    /* Fields */

    @IView
    private TabHost tabHost;
    /**
     * tabHost is checked for null before each use; the tab strip panel is hidden when there is
     * only one tab.
     */
    @IView
    private View pnTabs;

    /**
     * Built in initializeTabs, and its order gives the tab indices that are saved and restored.
     */
    private List<TabDefinition> tabDefinitions;

    private SecondaryPlacement _secondaryPlacement;

    /* Public metody */

    /**
     * Creates new instance of {@link SecondaryPlacementDetailFragment}.
     *
     * @return new fragment instance.
     */
    public static SecondaryPlacementDetailFragment newInstance() {
        // Has no arguments, so every value comes from parent providers.
        return new SecondaryPlacementDetailFragment();
    }

    /**
     * Creates new instance of {@link SecondaryPlacementDetailFragment}.
     *
     * @return new fragment instance.
     */
    public static SecondaryPlacementDetailFragment newInstance(UUID secondaryPlacementId, UUID customerId, UUID activityId) {
        // This factory always sets the mode to CUSTOMER, even when an activity id is passed.
        Bundle args = new Bundle();

        args.putSerializable(EXTRA_SECONDARY_PLACEMENT_ID, secondaryPlacementId);
        args.putSerializable(EXTRA_ACTIVITY_ID, activityId);
        args.putSerializable(EXTRA_CUSTOMER_ID, customerId);
        args.putSerializable(EXTRA_MODE, SecondaryPlacementDetailMode.CUSTOMER);

        SecondaryPlacementDetailFragment fragment = new SecondaryPlacementDetailFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /* Override */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // ColorDrawable(0) is fully transparent, so only the fragment's layout is visible;
        // touching outside closes the dialog.
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(0));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must run before initializeTabs, because the questionnaire tab depends on the placement.
        _secondaryPlacement = getSecondaryPlacementFromParent();

        initializeTabs();

        // Child fragments are added only on first creation; after recreation the child fragment
        // manager restores them.
        if (savedInstanceState == null) {
            initializeLayout();
        }

        // The restored index is clamped to the last tab. For example, with a saved index of 2 and
        // only two tabs built now, tab 1 is selected.
        int defaultTab = 0;

        if (savedInstanceState != null) {
            defaultTab = savedInstanceState.getInt(SAVE_STATE_CURRENT_TAB, 0);

            if (defaultTab >= tabDefinitions.size()) {
                defaultTab = tabDefinitions.size() - 1;
            }
        }

        if (tabHost != null) {
            tabHost.setCurrentTab(defaultTab);
        }

        // The tab strip is shown only when there are at least two tabs.
        pnTabs.setVisibility(tabDefinitions.size() > 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        Dialog dialog = getDialog();

        if (dialog != null) {
            Display display = getActivity().getWindowManager().getDefaultDisplay();

            // The dialog takes 75% of each screen dimension; for example, an 800x1280 display
            // gives a 600x960 dialog.
            int width = Math.round(display.getWidth() * 0.75F);
            int height = Math.round(display.getHeight() * 0.75F);

            dialog.getWindow().setLayout(width, height);
        }

        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (tabHost != null) {
            outState.putInt(SAVE_STATE_CURRENT_TAB, tabHost.getCurrentTab());
        }
    }

    @Override
    public SecondaryPlacement getSecondaryPlacement() {
        return _secondaryPlacement;
    }

    @Override
    public Customer getCustomer() {
        return getCustomerFromParent();
    }

    @Override
    public ActivitySfa getActivitySfa() {
        return getActivityFromParent();
    }

    /* Protected metody */

    @Override
    protected int getLayoutResId() {
        return R.layout.secondary_placement_detail_fragment;
    }

    /* Private metody */

    private void initializeTabs() {
        tabDefinitions = new ArrayList<>();

        // The header becomes a tab only on layouts that are not large; on large layouts
        // initializeLayout puts it into pnlHeader directly.
        if (!getResources().getBoolean(R.bool.large_layout)) {
            tabDefinitions.add(new TabDefinition(
                    "tab_header",
                    new StrRes(R.string.secondary_placement_detail_header_label),
                    new StrRes(R.string.secondary_placement_detail_header_title),
                    R.id.pnlHeader,
                    SecondaryPlacementHeaderFragment::newInstance));
        }

        tabDefinitions.add(new TabDefinition(
                "tab_checks",
                new StrRes(R.string.secondary_placement_detail_checks_label),
                new StrRes(R.string.secondary_placement_detail_checks_title),
                R.id.pnlInstances,
                SecondaryPlacementChecksFragment::newInstance));

        // The questionnaire tab exists only when the placement has a questionnaire id.
        if (_secondaryPlacement.getQuestionnaireId() != null) {
            tabDefinitions.add(new TabDefinition(
                    "tab_questionnaires",
                    new StrRes(R.string.secondary_placement_detail_questionnaires_label),
                    new StrRes(R.string.secondary_placement_detail_questionnaires_title),
                    R.id.pnlQuestionnaires,
                    SecondaryPlacementQuestionnaireListFragment::newInstance));
        }

        setupTabs();
    }

    private void setupTabs() {
        // Without a TabHost no tabs are created, but initializeLayout still fills each defined
        // panel.
        if (tabHost == null) {
            return;
        }

        // setup() must be called before addTab when the TabHost is not hosted by a TabActivity.
        tabHost.setup();

        for (TabDefinition tabDefinition : tabDefinitions) {
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabDefinition.tag)
                    .setIndicator(tabDefinition.label.getText(getActivity()))
                    .setContent(tabDefinition.viewId);

            tabHost.addTab(tabSpec);
        }
    }

    private void initializeLayout() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();

        if (getResources().getBoolean(R.bool.large_layout)) {
            // There is no header tab on large layouts, so the header fragment goes straight into
            // its panel.
            ft.replace(R.id.pnlHeader, SecondaryPlacementHeaderFragment.newInstance());
        }

        for (TabDefinition tabDefinition : tabDefinitions) {
            // Every tab panel gets a new fragment from its creator, all in one transaction.
            ft.replace(tabDefinition.viewId, tabDefinition.fragmentCreator.createFragment());
        }

        ft.commit();
    }

    private void switchTab(TabDefinition tab) {
        for (TabDefinition tabDefinition : tabDefinitions) {
            getView().findViewById(tabDefinition.viewId).setVisibility(View.GONE);
        }

        getView().findViewById(tab.viewId).setVisibility(View.VISIBLE);
    }

    private SecondaryPlacement getSecondaryPlacementFromParent() {
        // Arguments come first; only without the key is the parent provider asked.
        if (getArguments() != null && getArguments().containsKey(EXTRA_SECONDARY_PLACEMENT_ID)) {
            UUID id = (UUID) getArguments().getSerializable(EXTRA_SECONDARY_PLACEMENT_ID);

            return getDao(SecondaryPlacement.class).load(id);
        }

        ISecondaryPlacementProvider provider = getParent(ISecondaryPlacementProvider.class, true);

        return provider.getSecondaryPlacement();
    }

    private ActivitySfa getActivityFromParent() {
        if (getArguments() != null && getArguments().containsKey(EXTRA_ACTIVITY_ID)) {
            UUID id = (UUID) getArguments().getSerializable(EXTRA_ACTIVITY_ID);

            return getDao(ActivitySfa.class).load(id);
        }

        // Unlike the other lookups this passes false and allows for a null provider, so the
        // activity can be null.
        IActivityProvider provider = getParent(IActivityProvider.class, false);

        return provider != null ? provider.getActivitySfa() : null;
    }

    private SecondaryPlacementDetailMode getModeFromParent() {
        if (getArguments() != null && getArguments().containsKey(EXTRA_MODE)) {
            // Set only by the three-argument newInstance, which always stores CUSTOMER.
            return (SecondaryPlacementDetailMode) getArguments().getSerializable(EXTRA_MODE);
        }

        SecondaryPlacementDetailModeProvider provider = getParent(SecondaryPlacementDetailModeProvider.class, true);

        return provider.mode();
    }

    private Customer getCustomerFromParent() {
        if (getArguments() != null && getArguments().containsKey(EXTRA_CUSTOMER_ID)) {
            UUID id = (UUID) getArguments().getSerializable(EXTRA_CUSTOMER_ID);

            return getDao(Customer.class).load(id);
        }

        ICustomerProvider provider = getParent(ICustomerProvider.class, true);

        return provider.getCustomer();
    }

    /**
     * Called by the host activity after a placement is finished; it refreshes the header only when
     * a header fragment is in pnlHeader.
     */
    public void updateControls() {
        if (getChildFragmentManager().findFragmentById(R.id.pnlHeader) instanceof SecondaryPlacementHeaderFragment) {
            ((SecondaryPlacementHeaderFragment)getChildFragmentManager().findFragmentById(R.id.pnlHeader)).updateControls();
        }
    }

    @Override
    public SecondaryPlacementDetailMode mode() {
        return getModeFromParent();
    }
}
