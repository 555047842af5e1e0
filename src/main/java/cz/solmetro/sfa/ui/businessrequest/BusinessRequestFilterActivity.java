/*
 * Hosts the business request filter fragment on its own screen. The filter arrives as an intent
 * extra, or a new empty one is used, and on first creation it is handed to a new fragment. On
 * apply, the fragment's form values are written into the filter, which is returned as the result
 * under the same extra key before the activity finishes.
 */
package cz.solmetro.sfa.ui.businessrequest;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentTransaction;

import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.filters.BusinessRequestListFilter;

public class BusinessRequestFilterActivity extends FragmentActivityBase implements View.OnClickListener {
	private Button btnApply;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.business_request_filter_activity);

		BusinessRequestListFilter filter = (BusinessRequestListFilter) getIntent().getSerializableExtra("cz.solmetro.sfa.ui.businessrequest.BusinessRequestSectionFragment.Filter");
        if (filter == null) filter = new BusinessRequestListFilter();
		btnApply = findViewById(R.id.btnApply);
		btnApply.setOnClickListener(this);
		
		// pokud jen poprv zobrazujeme fragment, tak jej vytvoříme
		if (savedInstanceState == null) {
			// Runs only on first creation; after recreation the fragment manager restores the
			// existing fragment, and that one is kept.
			initialize(filter);
			
		}
	}

	
	public BusinessRequestListFilter getBusinessRequestFilter() {
		BusinessRequestFilterFragment fragmentFilter = (BusinessRequestFilterFragment) getSupportFragmentManager()
			.findFragmentById(R.id.pnlFilterFragment);
		
		return fragmentFilter.getFilter();
	}
	
	
	@Override
	public void onClick(View v) {
		BusinessRequestFilterFragment fragment = (BusinessRequestFilterFragment) getSupportFragmentManager().findFragmentById(R.id.pnlFilterFragment);
		// updateFilter must run before getBusinessRequestFilter reads the filter, so the returned
		// filter carries the form's current values.
		fragment.updateFilter();

		Intent resultIntent = new Intent();
		resultIntent.putExtra("cz.solmetro.sfa.ui.businessrequest.BusinessRequestSectionFragment.Filter", getBusinessRequestFilter());
		setResult(RESULT_OK, resultIntent);
		finish();
	}


	private void initialize(BusinessRequestListFilter filter) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		
		// The filter is set directly on the new instance rather than passed through newInstance.
		BusinessRequestFilterFragment fragment = BusinessRequestFilterFragment.newInstance(null);
        fragment.setFilter(filter);
		ft.replace(R.id.pnlFilterFragment, fragment);
		
		ft.commit();
	}
}
