/*
 * Edits one tenant's settings within the full setup map passed in by the caller and hands the
 * whole map back as the result. The map comes from saved state or, on first creation, from the
 * launch intent, while the tenant is read from the intent on every creation and supplies the
 * title. The detail fragment receives only the tenant id and reads the map through
 * getTenantSetupDefinitions. Apply and back both end in finishActivity, which sets RESULT_OK with
 * the current map, so leaving never discards edits. IntentBuilder assembles the two required
 * extras and refuses to build without them.
 */
package cz.solmetro.sfa.ui.sync;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cz.solmetro.amber.sync.setup.definition.TenantSetupDefinitionMap;
import cz.solmetro.amber.sync.setup.definition.TenantShort;
import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.utils.ToStringHelper;
import cz.solmetro.sfa.R;

/**
 * Activity that shows {@link SynchronizationSetupDetailFragment} that displays
 * detail setup for one tenant.
 * 
 */
public class SynchronizationSetupDetailActivity extends FragmentActivityBase implements
    ITenantSetupDefinitionProvider, View.OnClickListener
{
    /**
     * Extra for setup definitions map.
     */
    public static final String EXTRA_SETUP_DEFINITIONS = "cz.solmetro.sfa.ui.sync.SynchronizationSetupDetailActivity.SetupDefinitions"; 

    /**
     * Extra for {@link TenantShort}.
     */
    public static final String EXTRA_TENANT_SHORT = "cz.solmetro.sfa.ui.sync.SynchronizationSetupDetailActivity.TenantShort";

    /**
     * Key for information about setup definitions.
     */
    private static final String SAVE_STATE_SETUP_DEFINITIONS = "cz.solmetro.sfa.ui.sync.SynchronizationSetupDetailActivity.SetupDefinitions";

    /**
     * Apply button.
     */
    @IView
    private Button btnApply;

    /**
     * Setup definitions.
     */
    private TenantSetupDefinitionMap _setupDefinitions;

    /**
     * Used tenant.
     */
    private TenantShort _tenantShort;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Saved state is preferred so edits made here survive recreation; the intent only supplies
        // the initial map.
        _setupDefinitions = getSetupDefinitionsFromSaveState(savedInstanceState);
        if (_setupDefinitions == null)
        {
            _setupDefinitions = (TenantSetupDefinitionMap) getIntent().getSerializableExtra(EXTRA_SETUP_DEFINITIONS);
        }
        
        // Not saved in state, because the launch intent is available again after recreation.
        _tenantShort = (TenantShort) getIntent().getSerializableExtra(EXTRA_TENANT_SHORT);
        
        // Assumes the tenant extra is present, which IntentBuilder.build enforces.
        setTitle(_tenantShort.getName());
        
        // The fragment manager restores the detail fragment after recreation, so it is only placed
        // on first creation.
        if (savedInstanceState == null) { initializeLayout(); }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        if (_setupDefinitions != null) { outState.putSerializable(SAVE_STATE_SETUP_DEFINITIONS, _setupDefinitions); }
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.synchronization_setup_detail_activity;
    }

    @Override
    protected void onFindViews()
    {
        super.onFindViews();
        
        btnApply.setOnClickListener(this);
    }

    @Override
    public void onBackPressed()
    {
        // Back also returns the edited map with RESULT_OK, so it behaves like apply instead of
        // cancelling.
        finishActivity(true);
    }

    @Override
    public TenantSetupDefinitionMap getTenantSetupDefinitions()
    {
        return _setupDefinitions;
    }

    @Override
    public void onClick(View v)
    {
        if (v.equals(btnApply))
        {
            // False makes finishActivity call finish directly instead of the base back handling.
            finishActivity(false);
        }
    }
    
    /**
     * Finishes activity with Activity.RESULT_OK.
     */
    private void finishActivity(boolean callBase)
    {
        Intent result = new Intent();
        // The result must be set before finishing for the caller's onActivityResult to receive it.
        result.putExtra(EXTRA_SETUP_DEFINITIONS, _setupDefinitions);
        setResult(RESULT_OK, result);
        
        // True means the call came from the back button, which this class overrides, so
        // super.onBackPressed is used to avoid calling this override again.
        if (callBase) { super.onBackPressed(); }
        else { finish(); }
    }

    /**
     * Initializes layout.
     */
    private void initializeLayout()
    {
        // Only the tenant id is passed; the fragment gets the map from this activity as its
        // provider.
        SynchronizationSetupDetailFragment detailFragment = SynchronizationSetupDetailFragment.newInstance(_tenantShort.getId());

        // No tag and no back stack entry, because this activity hosts only this one fragment.
        getSupportFragmentManager().beginTransaction()
                                   .replace(R.id.pnlContainer, detailFragment)
                                   .commit();
    }

    /**
     * Tries to get setup definitions from saveState instance.
     * 
     * @param savedInstanceState Save instance state bundle.
     * @return {@link TenantSetupDefinitionMap} instance or null.
     */
    private TenantSetupDefinitionMap getSetupDefinitionsFromSaveState(Bundle savedInstanceState)
    {
        if (savedInstanceState != null && savedInstanceState.containsKey(SAVE_STATE_SETUP_DEFINITIONS))
        {
            return (TenantSetupDefinitionMap) savedInstanceState.getSerializable(SAVE_STATE_SETUP_DEFINITIONS);    
        }

        return null;
    }

    /**
     * {@link Intent} builder for {@link SynchronizationSetupDetailActivity}.
     * 
     */
    public static class IntentBuilder
    {
        /**
         * Context.
         */
        private Context _context;
        
        /**
         * Setup definitions.
         */
        private TenantSetupDefinitionMap _setupDefinitions;
        
        /**
         * Selected tenant.
         */
        private TenantShort _tenantShort;
        
        /**
         * Creates new instance of {@link IntentBuilder}.
         * 
         * @param context {@link Context} must not be null.
         */
        public IntentBuilder(Context context)
        {
            _context = context;
        }
        
        /**
         * Sets setup definitions {@link TenantSetupDefinitionMap} for all tenants that are used.
         * 
         * @param setupDefinitions Setup definitions.
         * @return This builder.
         */
        public IntentBuilder setSetupDefinitions(TenantSetupDefinitionMap setupDefinitions)
        {
            _setupDefinitions = setupDefinitions;
            return this;
        }
        
        /**
         * Sets tenant.
         * 
         * @param tenantShort Tenant.
         * @return This builder.
         */
        public IntentBuilder setTenantShort(TenantShort tenantShort)
        {
            _tenantShort = tenantShort;
            return this;
        }

        /**
         * Builds intent.
         * 
         * @return {@link Intent}.
         */
        public Intent build()
        {
            // All three values are required; a missing one throws before any intent is created.
            if (_context == null || _setupDefinitions == null || _tenantShort == null)
            {
                throw new IllegalArgumentException("Not all parameters are properly set");
            }

            Intent intent = new Intent(_context, SynchronizationSetupDetailActivity.class);

            intent.putExtra(EXTRA_SETUP_DEFINITIONS, _setupDefinitions);
            intent.putExtra(EXTRA_TENANT_SHORT, _tenantShort);

            return intent;
        }

        @Override
        public String toString()
        {
            // Unlike build, this does not check the tenant and throws NullPointerException if it
            // was never set.
            return new ToStringHelper(this)
               .add("Context", _context)
               .add("SetupDefinitions", _setupDefinitions)
               .add("TenantShort", _tenantShort.getId() + " (" + _tenantShort.getName() + ")")
               .toString();
        }
    }
}
