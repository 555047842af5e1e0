/*
 * Shows the activity's customer as a tabbed detail page inside a realization.
 * CustomerDetailFragmentProvider supplies the tab list and, for each tab id, the content fragment,
 * which switchDetail places into detail_container through the child fragment manager.
 * selectedTabId links the methods: switchDetail skips the tab already shown, onSaveInstanceState
 * stores the id, and onCreateView restores it, falls back to the first tab, or reopens a tab kept
 * while the view was rebuilt. The host must implement IRealizationActivity before onCreateView
 * runs.
 */
package cz.solmetro.sfa.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cz.solmetro.amber.ui.SfaMenuView;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ScenarioStep;
import cz.solmetro.sfa.ui.customer.CustomerDetailFragmentProvider;

public class CustomerStepEx extends FragmentBase implements IRealizationStep {

    ScenarioStep _step;

    private IRealizationActivity _realizationActivity;
    private View detail_controls;

    private CustomerDetailFragmentProvider detailProvider;

    private SfaMenuView detail_tabs;
    /**
     * An empty string means no tab has been shown yet; switchDetail compares against this value to
     * skip repeated selections.
     */
    private String selectedTabId = "";

    private void setStep(ScenarioStep step) {
        _step = step;
    }

    /**
     * The step only feeds getTitle; without one, the title falls back to the customer string
     * resource.
     */
    public static CustomerStepEx newInstance(ScenarioStep step) {
        CustomerStepEx f = new CustomerStepEx();
        f.setStep(step);
        return (f);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // Casting at attach time makes a host without IRealizationActivity fail immediately
            // with a message naming the interface.
            _realizationActivity = (IRealizationActivity) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(Utils.getMustImplementMessage(context, IRealizationActivity.class));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.realization_customer_step_ex, container, false);

        detailProvider = new CustomerDetailFragmentProvider();
        // Each view creation builds a new provider bound to the customer of the host's current
        // activity.
        detailProvider.setCustomer(_realizationActivity.getActivitySfa().getCustomer());

        layout.findViewById(R.id.detail_container);

        detail_controls = layout.findViewById(R.id.detail_controls);

        detail_tabs = layout.findViewById(R.id.detail_tabs);
        detail_tabs.initMenu(R.layout.tab_list_item);
        detail_tabs.setDivider(null);
        detail_tabs.setItems(detailProvider.getTabs());

        // Restores the saved tab after recreation. With no state and no selection, the first tab
        // opens and list position 0 is checked.
        if (savedInstanceState != null && savedInstanceState.containsKey("selectedTabId")) {
            String selected = savedInstanceState.getString("selectedTabId");
            switchDetail(selected);
        } else if (selectedTabId.equals("")) {
            switchDetail(detailProvider.getTabs().get(0).id);
            detail_tabs.setItemChecked(-1, false);
            detail_tabs.setItemChecked(0, true);
        } else {
            // When the instance survives but its view is rebuilt, selectedTabId still holds the
            // old tab. Clearing it first stops switchDetail's same-id check from returning early,
            // so the content is placed into the new container.
            String selected = selectedTabId;
            selectedTabId = "";
            switchDetail(selected);
        }

        // Taps on tabs go through switchDetail, so tapping the tab already open does nothing.
        detail_tabs.setOnMenuItemListener((view, item) -> switchDetail(item.id));

        return layout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("selectedTabId", selectedTabId);
    }

    protected void switchDetail(String tabId) {
        // Selecting the open tab again returns early, so its fragment is not replaced and keeps
        // its state.
        if (selectedTabId.equals(tabId)) {
            return;
        }

        selectedTabId = tabId;

        detail_controls.setVisibility(View.VISIBLE);

        detail_tabs.setItems(detailProvider.getTabs());

        Fragment detailContent = detailProvider.getDetailFragment(null, tabId);
        // A fresh Bundle is created when the provider's fragment has none, so the customer id can
        // always be added under the provider's item_id key.
        if (detailContent.getArguments() == null) {
            detailContent.setArguments(new Bundle());
        }
        detailContent.getArguments().putSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id", _realizationActivity.getActivitySfa().getCustomer().getId());

        // The child fragment manager resolves detail_container in this step's own layout; the
        // activity's would take the first one in the visit, which another step's page may hold.
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.detail_container, detailContent);
        ft.commit();
    }

    @Override
    public String getTitle(Context context) {
        // Uses the scenario step's name when there is one, and the generic customer string
        // otherwise.
        return (_step != null) ? _step.getName() : context.getString(R.string.customer);
    }

    @Override
    public Fragment createFragment() {
        return this;
    }

    @Override
    public Integer getIcon() {
        return R.drawable.ic_store2;
    }

    @Override
    public boolean canDisplay() {
        return true;
    }

    @Override
    public boolean canLeave() {
        return true;
    }

    @Override
    public void save(IRealizationActivity realizationContainer) {
    }

    /**
     * This step adds no finish validation, never blocks later steps, reports no mandatory task
     * count and is never considered empty.
     */
    @Override
    public ResultCollection realizationFinishValidation(ActivitySfa activity) {
        return null;
    }

    @Override
    public boolean preventNextSteps(ActivitySfa activity) {
        return false;
    }

    @Override
    public Integer getNumberOfMandatoryTask(ActivitySfa activity) {
        return null;
    }

    @Override
    public boolean isEmpty(ActivitySfa activity) throws Exception {
        return false;
    }
}
