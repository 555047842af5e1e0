/*
 * Hosts a single SaleDetailFragment built from a sale id and an activity id read from the
 * launching intent's extras. On first creation it places that fragment in pnlContainer; after
 * recreation it relies on the fragment manager to restore it. The nested IntentBuilder creates the
 * intent that opens this activity.
 */
package cz.solmetro.sfa.ui.vanselling.sale;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.sfa.R;

import java.util.UUID;

/**
 * An activity representing a single Sale detail.
 *
 * @see SaleDetailFragment
 */
public class SaleDetailActivity extends FragmentActivityBase {

    public static final String EXTRA_SALE_ID = "cz.solmetro.sfa.ui.vanselling.sale.SaleDetailActivity.SaleId";
    public static final String EXTRA_ACTIVITY_ID = "cz.solmetro.sfa.ui.vanselling.sale.SaleDetailActivity.ActivityId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the fragment manager has already restored the detail fragment, so it is
        // created only once.
        if (savedInstanceState == null) {
            initializeLayout();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.sale_detail_activity;
    }

    private void initializeLayout() {
        UUID saleId = (UUID) getIntent().getSerializableExtra(EXTRA_SALE_ID);
        // IntentBuilder never sets this extra, so launches made through it give null here.
        UUID activityId = (UUID) getIntent().getSerializableExtra(EXTRA_ACTIVITY_ID);

        SaleDetailFragment fragment = SaleDetailFragment.newInstance(saleId, activityId);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.pnlContainer, fragment)
                .commit();
    }

    /**
     * Call setContext before build, because build uses the context to target this activity class.
     */
    public static class IntentBuilder {

        private Context _context;
        private UUID _saleId;

        public IntentBuilder setContext(Context context) {
            _context = context;
            return this;
        }

        public IntentBuilder setSaleId(UUID id) {
            _saleId = id;
            return this;
        }


        public Intent build() {
            Intent intent = new Intent(_context, SaleDetailActivity.class);
            // Only the sale id is added as an extra; EXTRA_ACTIVITY_ID is left out.
            intent.putExtra(EXTRA_SALE_ID, _saleId);
            return intent;
        }
    }
}
