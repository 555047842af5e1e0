/*
 * Hosts the complaint edit fragment for one complaint and its related ActivitySfa, with both ids
 * passed in the launch intent through ActivityIntent. The fragment is added once under the tag
 * "MainFragment", and after a recreation the restored one is kept. Every returning activity result
 * reloads the complaint and calls updateByCompensations. Back goes through close, which, when a
 * boolean resource is set, builds and stores a name for the complaint before finishing. Fragments
 * get the ActivitySfa through IActivityProvider.
 */
package cz.solmetro.sfa.ui.customercomplaint;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;

import cz.solmetro.amber.common.IntentEx;
import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.amber.ui.base.FragmentWithArgs;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.CustomerComplaint;
import cz.solmetro.sfa.ui.listeners.IActivityProvider;

import java.util.UUID;

public class CustomerComplaintEditActivity extends FragmentActivityBase implements IActivityProvider {

    /**
     * Maximum length of the name that close stores.
     */
    private int MAX_NAME_LENGHT = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.article_activity_base);
        setSupportActionBar((Toolbar)findViewById(cz.solmetro.amber.R.id.toolbar));

        // Skips the transaction when the fragment manager already restored the fragment, so a
        // second copy is not stacked on a configuration change.
        if (getSupportFragmentManager().findFragmentByTag("MainFragment") == null) {
            ActivityIntent intent = new ActivityIntent(getIntent());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.pnlContainer, new FragmentWithArgs(new CustomerComplaintEditFragment(),
                            new CustomerComplaintEditFragment.Args(intent.customerComplaintId(), intent.activityId())).asFragment(), "MainFragment")
                    .commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for any request code and any result code, cancelled ones included.
        ActivityIntent activityIntent = new ActivityIntent(getIntent());
        CustomerComplaint complaint = getDao(CustomerComplaint.class).load(activityIntent.customerComplaintId());
        complaint.updateByCompensations();
    }

    @Override
    public void onBackPressed() {
        close();
    }

    private void close() {
        // When the resource flag is false the name is left as it is and the activity just
        // finishes.
        if (getResources().getBoolean(R.bool.is_hubert_custom)) {

            ActivityIntent intent = new ActivityIntent(getIntent());
            CustomerComplaint customerComplaint = getDao(CustomerComplaint.class).load(intent.customerComplaintId());
            // When no complaint is stored under the id, the method returns before finish, so the
            // activity stays open.
            if (customerComplaint == null) {
                return;
            }

            String name;
            if (customerComplaint.getType() == null) {
                name = getResources().getString(R.string.complaint);
            } else {
                name = customerComplaint.getType().getName();
            }

            // The first item's SKU name is appended; for example, type "Damaged" with first item
            // "Juice" gives "Damaged - Juice".
            if (customerComplaint.getItems().size() > 0) {
                name = name + " - " + customerComplaint.getItems().get(0).getSku().getName();
            }
            // Cuts the name to MAX_NAME_LENGHT characters: a 150-character name keeps its first
            // 100, and a shorter one is kept whole.
            customerComplaint.setName(name.substring(0, Math.min(name.length(), MAX_NAME_LENGHT)));
            customerComplaint.save();
        }
        finish();
    }

    @Override
    public ActivitySfa getActivitySfa() {
        // Loads the ActivitySfa from the intent's id on each call.
        return getDao(ActivitySfa.class).load(new ActivityIntent(getIntent()).activityId());
    }

    /**
     * Typed wrapper over the launch intent: the Context constructor builds an intent aimed at this
     * activity with both ids, and the Intent constructor reads them back from a received one.
     */
    public final static class ActivityIntent implements IntentEx {

        private static final String CUSTOMER_COMPLAINT_ID = "cz.solmetro.sfa.ui.customercomplaintCustomerComplaintDetailActivity.Intent.CustomerComplaintId"; //$NON-NLS-1$
        private static final String CUSTOMER_ACTIVITY_ID = "cz.solmetro.sfa.ui.customercomplaintCustomerComplaintDetailActivity.Intent.ActivityId"; //$NON-NLS-1$

        private final Intent intent;

        public ActivityIntent(Context context, UUID customerComplaintId, UUID activityId){
            this(new Intent(context, CustomerComplaintEditActivity.class));
            intent.putExtra(CUSTOMER_COMPLAINT_ID, customerComplaintId);
            intent.putExtra(CUSTOMER_ACTIVITY_ID, activityId);
        }

        public ActivityIntent(Intent intent) {
            this.intent = intent;
        }

        public UUID customerComplaintId() {
            return (UUID)intent.getSerializableExtra(CUSTOMER_COMPLAINT_ID);
        }

        public UUID activityId() {
            return (UUID)intent.getSerializableExtra(CUSTOMER_ACTIVITY_ID);
        }

        @Override
        public Intent asIntent() {
            return intent;
        }
    }

}
