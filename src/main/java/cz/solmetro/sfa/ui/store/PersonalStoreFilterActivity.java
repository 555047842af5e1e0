/*
 * Edits a SkuStoreItemFilter and returns it to the caller as an activity result. The filter is
 * taken from the intent extra, or newly created, and given both to a retained headless fragment
 * and to a PersonalStoreFilterFragment placed in pnlFilterFragment. Apply makes that fragment
 * write its controls into its filter, then returns the fragment's filter under the same extra key
 * with RESULT_OK and finishes.
 */
package cz.solmetro.sfa.ui.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.filters.SkuStoreItemFilter;

public class PersonalStoreFilterActivity extends FragmentActivityBase implements View.OnClickListener
{
	private Button btnApply;
	private final static String RETAINED_FRAGMENT_TAG = "RetainedFragment";
	
	/**
	 * Headless fragment that keeps the starting filter through configuration changes by way of
	 * setRetainInstance; it is found by RETAINED_FRAGMENT_TAG.
	 */
	public static class RetainedFragment extends FragmentBase{

		private SkuStoreItemFilter _filter;

		public SkuStoreItemFilter getFilter()
		{
			return _filter;
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {

			super.onCreate(savedInstanceState);
			setRetainInstance(true);
		}
		
		/**
		 * The filter goes into a field rather than the arguments bundle, so it lasts only as long
		 * as the retained instance does.
		 */
		public static RetainedFragment newInstance(SkuStoreItemFilter filter) {

			RetainedFragment fragment = new RetainedFragment();
			fragment._filter = filter;
			return fragment;
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_store_filter_activity);
		
		// The same key is used to write the result in onClick, so the caller reads back under the
		// key it sent.
		SkuStoreItemFilter filter = (SkuStoreItemFilter)getIntent().getSerializableExtra("cz.solmetro.sfa.ui.PersonalStoreSectionFragment.storefilter");
		if(filter == null)
			filter = new SkuStoreItemFilter();
		
		this.btnApply = (Button) this.findViewById(R.id.btnApply);
		this.btnApply.setOnClickListener(this);
		
		// Fragments are only created on a fresh start; on recreation they are restored
		if(savedInstanceState == null)
			this.initialize(filter);
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
	
	@Override
	public void onClick(View sender)
	{
		// updateFilter must run before getSkuStoreItemFilter, otherwise the result would lack the
		// user's latest choices.
		PersonalStoreFilterFragment filter = (PersonalStoreFilterFragment)this.getSupportFragmentManager().findFragmentById(R.id.pnlFilterFragment);
		filter.updateFilter();

		Intent intent = new Intent();
		intent.putExtra("cz.solmetro.sfa.ui.PersonalStoreSectionFragment.storefilter", this.getSkuStoreItemFilter());
		this.setResult(RESULT_OK, intent);
		this.finish();
	}
	
	private void initialize(SkuStoreItemFilter filter) 
	{
		FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        
        RetainedFragment fr = RetainedFragment.newInstance(filter);
        // add the fragment
        ft.add(fr, RETAINED_FRAGMENT_TAG);

        // The filter is handed over through setFilter after creation instead of through
        // newInstance.
        PersonalStoreFilterFragment filterFragment = PersonalStoreFilterFragment.newInstance(null);
        filterFragment.setFilter(filter);
        
        ft.replace(R.id.pnlFilterFragment, filterFragment);
        ft.commit();
	}
	
	private RetainedFragment getRetainedFragment() {
		return (RetainedFragment)getSupportFragmentManager().findFragmentByTag(RETAINED_FRAGMENT_TAG);
	}

	/**
	 * Reads the filter from the fragment in pnlFilterFragment, not from the retained fragment.
	 */
	public SkuStoreItemFilter getSkuStoreItemFilter() {
        PersonalStoreFilterFragment filterFragment = (PersonalStoreFilterFragment)this.getSupportFragmentManager().findFragmentById(R.id.pnlFilterFragment);
		return filterFragment.getFilter();
	}
}
