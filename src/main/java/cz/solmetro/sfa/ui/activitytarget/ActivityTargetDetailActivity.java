/*
 * Hosts the business-target detail screen. It reads the business target ID, the customer ID and a
 * floating-button flag from the launching intent, and puts an ActivityTargetDetailFragment into
 * the container on first creation. It then serves the target and customer to child fragments
 * through the provider interfaces. Both getters load the entity from the DAO on every call, so
 * nothing is cached between calls. Intents are built with the nested IntentBuilder, which writes
 * the two IDs as strings that onCreate parses back with UUID.fromString.
 */
package cz.solmetro.sfa.ui.activitytarget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.BusinessTarget;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.ui.listeners.IBusinessTargetProvider;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;

import java.util.UUID;

public class ActivityTargetDetailActivity extends FragmentActivityBase implements
        IBusinessTargetProvider,
        ICustomerProvider,
        View.OnClickListener {

    public static final String EXTRA_CUSTOMER_ID = "cz.solmetro.sfa.ui.activitytarget.ActivityTargetDetailActivity.CustomerId";
    public static final String EXTRA_BUSINESS_TARGET_ID = "cz.solmetro.sfa.ui.activitytarget.ActivityTargetDetailActivity.BusinessTargetId";
    public static final String EXTRA_ALLOW_ADD_FLOATING_BUTTON = "cz.solmetro.sfa.ui.activitytarget.ActivityTargetDetailActivity.CustomerFloatingButton";

    private UUID _customerId;
    private UUID _businessTargetId;
    private boolean _addFloatingButton;

    @IView
    View itemBack;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Both IDs travel as strings, so they are parsed here; UUID.fromString needs a string in
        // the canonical UUID form that IntentBuilder.build writes.
        _businessTargetId = UUID.fromString(getIntent().getStringExtra(EXTRA_BUSINESS_TARGET_ID));

        _customerId = UUID.fromString(getIntent().getStringExtra(EXTRA_CUSTOMER_ID));

        // Defaults to false when the extra is absent; the detail fragment reads it through
        // isAddFloatingButtonAllowed to pick its opening tab.
        _addFloatingButton = getIntent().getBooleanExtra(EXTRA_ALLOW_ADD_FLOATING_BUTTON, false);

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the existing one, and adding another here would stack a duplicate in
        // pnlContainer.
        if (savedInstanceState == null)
        {
            checkIntentExtras();
            initializeLayout();
        }

        itemBack.setOnClickListener(this);
        // The title is the customer name, or the generic detail string when no customer loads,
        // followed by " - " and the target name. For example, a customer named Alpha and a target
        // named Q1 give "Alpha - Q1". getCustomer is called twice here, and each call is a
        // separate DAO load.
        toolbar.setTitle(((getCustomer() == null) ? getString(R.string.activity_business_target_detail) : getCustomer().getName()) + " - " + getBusinessTarget().getName());

    }

    public boolean isAddFloatingButtonAllowed()
    {
        return _addFloatingButton;
    }

    @Override
    public BusinessTarget getBusinessTarget() {
        return getDao(BusinessTarget.class).load(_businessTargetId);
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.activity_target_detail_activity;
    }

    private void checkIntentExtras()
    {
        if (!getIntent().hasExtra(EXTRA_CUSTOMER_ID) || !getIntent().hasExtra(EXTRA_BUSINESS_TARGET_ID))
            throw new IllegalArgumentException("Intent must contain EXTRA_SECONDARY_PLACEMENT_ID and one of EXTRA_CUSTOMER_ID and EXTRA_ACTIVITY_ID");
    }

    private void initializeLayout()
    {
        ActivityTargetDetailFragment activityFragment = ActivityTargetDetailFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.pnlContainer, activityFragment).commit();
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.itemBack)
            finish();
    }

    @Override
    public Customer getCustomer()
    {
        return getDao(Customer.class).load(_customerId);
    }

    /**
     * Builder for create an intent for activity via builder pattern
     */
    public static class IntentBuilder
    {

        private Context _context;
        private UUID _customerId;
        private UUID _businessTargetId;
        private boolean _customerButton;

        /**
         * Set context
         *
         * @param context context
         * @return Return instance of builder
         */
        public IntentBuilder setContext(Context context)
        {
            _context = context;
            return this;
        }

        /**
         * Set businessTargetId
         *
         * @return Return instance of builder
         */
        public IntentBuilder setBusinessTargetId(UUID businessTargetId)
        {
            _businessTargetId = businessTargetId;
            return this;
        }

        /**
         * Set customer
         *
         * @param customerId Customer ID
         * @return Return instance of builder
         */
        public IntentBuilder setCustomer(UUID customerId)
        {
            _customerId = customerId;
            return this;
        }

        public IntentBuilder setCustomerButton(boolean customerButton)
        {
            _customerButton = customerButton;
            return this;
        }

        /**
         * Build intent settings from builder
         */
        public Intent build()
        {
            Intent intent = new Intent(_context, ActivityTargetDetailActivity.class);
            // Calls toString on both IDs, so setBusinessTargetId and setCustomer must be given
            // non-null values before build; the flag defaults to false when setCustomerButton is
            // not called.
            intent.putExtra(EXTRA_BUSINESS_TARGET_ID, _businessTargetId.toString());
            intent.putExtra(EXTRA_CUSTOMER_ID, _customerId.toString());
            intent.putExtra(EXTRA_ALLOW_ADD_FLOATING_BUTTON, _customerButton);
            return intent;
        }

    }

}
