/*
 * Screen for editing a sale filter. The filter passed in the intent goes into a
 * SaleFilterFragment, and the Apply button returns a clone of the edited filter as the activity
 * result. IntentBuilder prepares the launching intent with a cloned filter and a mode.
 */
package cz.solmetro.sfa.ui.vanselling.sale;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.filters.SaleCustomFilter;

public class SaleFilterActivity extends FragmentActivityBase implements View.OnClickListener {

    public static final String EXTRA_FILTER = "cz.solmetro.sfa.ui.vanselling.sale.SaleFilterActivity.Filter";
    public static final String EXTRA_MODE = "cz.solmetro.sfa.ui.vanselling.sale.SaleFilterActivity.Mode";

    public static final String RESULT_FILTER = "cz.solmetro.sfa.ui.vanselling.sale.SaleFilterActivity.ResultFilter";

    @IView
    private Button btnApply;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the fragment manager restores the filter fragment, so it is created only
        // the first time.
        if (savedInstanceState == null) {
            initializeLayout();
        }

        btnApply.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        SaleCustomFilter filter = getFilterFragment().getFilter();

        Intent intent = new Intent();
        // A clone is returned so the caller does not share the instance the fragment keeps
        // editing.
        intent.putExtra(SaleFilterActivity.RESULT_FILTER, filter.cloneSafe());
        setResult(RESULT_OK, intent);

        finish();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.sale_filter_activity;
    }

    private void initializeLayout() {
        SaleFilterFragment filterFragment = SaleFilterFragment.newInstance(
                (SaleCustomFilter)getIntent().getSerializableExtra(EXTRA_FILTER),
                getIntent().getIntExtra(EXTRA_MODE, SaleFilterFragment.MODE_ALL),
                SaleFilterFragment.RESPONSE_TYPE_NONE,
                false);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.pnlContainer, filterFragment)
                .commit();
    }

    private SaleFilterFragment getFilterFragment() {
        // Finds the fragment by its container id, which works both after initializeLayout and
        // after the fragment is restored.
        return (SaleFilterFragment)getSupportFragmentManager().findFragmentById(R.id.pnlContainer);
    }

    public static class IntentBuilder {
        private Context _context;
        private SaleCustomFilter _filter;
        private int _mode;

        public IntentBuilder setContext(Context context) {
            _context = context;
            return this;
        }

        public IntentBuilder setSaleCustomFilter(SaleCustomFilter filter) {
            _filter = filter;
            return this;
        }

        public IntentBuilder setMode(int mode) {
            _mode = mode;
            return this;
        }

        /**
         * setContext and setSaleCustomFilter must be called first, since build dereferences the
         * filter to clone it.
         */
        public Intent build() {
            Intent result = new Intent(_context, SaleFilterActivity.class);
            result.putExtra(EXTRA_FILTER, _filter.cloneSafe());
            result.putExtra(EXTRA_MODE, _mode);

            return result;
        }
    }
}
