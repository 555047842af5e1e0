/*
 * Realization-scenario step fragment that lists the receipts returned by getInvoices(false) for
 * the customer of the host's current activity. The host must implement IRealizationActivity, which
 * onAttach checks. onViewCreated builds a CustomerReceiptAdapter and loads the list, onResume
 * attaches the adapter and onPause detaches it, and onDestroy drops it. The step reports itself
 * empty when that customer has no such receipts. It never blocks leaving or later steps, reports
 * no mandatory task count or validation result, and saves nothing.
 */
package cz.solmetro.sfa.ui.invoices;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.Receipt;
import cz.solmetro.sfa.entities.ScenarioStep;
import cz.solmetro.sfa.ui.activity.IRealizationActivity;
import cz.solmetro.sfa.ui.activity.IRealizationStep;
import cz.solmetro.sfa.ui.customer.CustomerReceiptAdapter;

public class InvoicesStep extends ListFragmentBase implements IRealizationStep {


    /**
     * _step is set only through newInstance, so it stays null when the fragment is built with the
     * public no-argument constructor, and getTitle then falls back to a string resource.
     */
    ScenarioStep _step;
    private IRealizationActivity realizationActivity;
    private CustomerReceiptAdapter adapter;
    
    private void setStep(ScenarioStep step){
        _step = step;
    }
    
    public static InvoicesStep newInstance(ScenarioStep step) {
        InvoicesStep fragment = new InvoicesStep();
        fragment.setStep(step);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A failed cast is rethrown with a message naming IRealizationActivity, which points to
        // the host class that lacks the interface.
        try {
            realizationActivity = (IRealizationActivity) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(Utils.getMustImplementMessage(context, IRealizationActivity.class));
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflater.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.claim_step_fragment, container, false);         
}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // The adapter is created here, so updateList cannot run before onViewCreated without a
        // null adapter.
        adapter = new CustomerReceiptAdapter(this.getActivity());
        updateControls();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // The adapter is attached only while the fragment is resumed and detached again in
        // onPause.
        this.setListAdapter(adapter);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        this.setListAdapter(null);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter = null;
    }

    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 3 reload the list, and every other request code is left to
        // the base class.
        if (requestCode == 3)
        {
            updateList();
        }
    }
    
    private void updateControls()
    {
        updateList();
    }
    
    private void updateList()
    {
        // The customer is read from the host's activity on each call, so every reload queries that
        // customer's receipts again.
        adapter.setItems(getClaims(realizationActivity.getActivitySfa().getCustomer()));
    }
    
            

    public InvoicesStep() {
    }
    
    @Override
    public String getTitle(Context context) {
        return _step != null ? _step.getName() : context.getString(R.string.claim_step_title);
    }

    @Override
    public Fragment createFragment() {
        // The step object is itself the fragment, so no new instance is created.
        return this;
    }

    @Override
    public Integer getIcon() {
        return R.drawable.ic_invoice_euro;
    }

    @Override
    public boolean isEmpty(ActivitySfa entity) throws Exception {
        // isEmpty uses the same query as the displayed list, so a customer with zero receipts
        // gives true and the list is empty as well.
        EntityCollection<Receipt> claims = getClaims(entity.getCustomer());
        return claims.size() == 0;
    }
    
    private EntityCollection<Receipt> getClaims(Customer customer)
    {
        // The list and isEmpty both go through this helper, so they always pass the same false
        // argument to getInvoices.
        return customer.getInvoices(false);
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
    public Integer getNumberOfMandatoryTask(ActivitySfa entity) {
        // null is returned instead of a count.
        return null;
    }

    @Override
    public boolean preventNextSteps(ActivitySfa entity) {
        return false;
    }

    @Override
    public void save(IRealizationActivity activity) {
    }

    @Override
    public ResultCollection realizationFinishValidation(ActivitySfa entity) {
        // No validation result is produced when the realization finishes.
        return null;
    }
   
}
