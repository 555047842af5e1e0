/*
 * Lets the user pick a distributor for one customer, either in a dialog or in a full activity.
 * Both hosts wrap the same list fragment and pass their own arguments to it, which carry the
 * customer id. The fragment loads active distributors in the customer's areas whose name matches
 * the search box and highlights the matched text. It reloads after every edit. A tap hands the
 * chosen distributor up to a Listener: the dialog forwards it to its target and dismisses, and the
 * activity returns the distributor id as a result and finishes.
 */
package cz.solmetro.sfa.ui.customer;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.utils.SimpleEntityAdapter;
import cz.solmetro.amber.utils.SimpleObjectAdapter;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerDistributor;
import cz.solmetro.sfa.filters.CustomerDistributorFilter;

import java.util.List;
import java.util.Locale;

public final class DistributorSelection
{
	/**
	 * Key of the result extra, which holds the chosen distributor's id as a string.
	 */
	public static String RESULT_DISTRIBUTOR_ID = "cz.solmetro.sfa.ui.customer.DistributorSelection.DistributorId";

	/**
	 * Serves only as a container for the nested types, so it is never instantiated.
	 */
	private DistributorSelection()
	{
	}

	/**
	 * Implemented by both hosts, so the fragment can report a selection to whichever host it sits
	 * in.
	 */
	public interface Listener
	{
		void onDistributorSelected(Fragment fragment, CustomerDistributor distributor);
	}

	/**
	 * Dialog host: resolves its own listener from the target fragment or the activity, and relays
	 * the fragment's selection to it.
	 */
	public static class Dialog extends DialogFragmentBase implements Listener
	{
		private Listener _listener;
		private TextView lblTitle;

		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);

			// The listener is resolved at creation, so a host that does not implement Listener
			// fails at once and not on the first tap.
			assignListeners();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			View view = inflater.inflate(R.layout.distributor_selection_dialog, container, false);

			findViews(view);
			initializeLayout();

			return view;
		}

		@Override
		public void onResume()
		{
			super.onResume();

			lblTitle.setText(R.string.distributor_selection);
		}

		@Override
		public android.app.Dialog onCreateDialog(Bundle savedInstanceState)
		{
			android.app.Dialog dialog = super.onCreateDialog(savedInstanceState);

			// The title feature must be requested on the dialog before its content is set.
			// SOFT_INPUT_ADJUST_RESIZE shrinks the dialog so the list stays visible above the
			// keyboard while typing a search.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

			return dialog;
		}

		@Override
		public void onDistributorSelected(Fragment fragment, CustomerDistributor distributor)
		{
			// The selection is forwarded before dismissing, so the target receives it while the
			// dialog is still attached.
			_listener.onDistributorSelected(fragment, distributor);
			getDialog().dismiss();
		}

		private void assignListeners()
		{
			try
			{
				_listener = (Listener)getTarget();
			}

			catch(ClassCastException ex)
			{
				// Rethrown with a message that names the target and the interface it must
				// implement.
				throw new ClassCastException(Utils.getMustImplementMessage(getTarget(), Listener.class));
			}
		}

		private void findViews(View view)
		{
			lblTitle = (TextView)view.findViewById(R.id.lblTitle);
		}

		private void initializeLayout()
		{
			Fragment fragment = getFragmentInstance();

			FragmentManager fragmentManager = getChildFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			// The fragment goes into this dialog's child fragment manager, so it lives and dies
			// with the dialog.
			transaction.replace(R.id.pnlContainer, fragment);
			transaction.commit();
		}

		private Fragment getFragmentInstance()
		{
			Fragment fragment = new Fragment();
			// The dialog's arguments are passed through unchanged; updateList reads the customer
			// id from them.
			fragment.setArguments(getArguments());

			return fragment;
		}

		private Object getTarget()
		{
			Object target;

			// A target fragment takes precedence; without one the hosting activity is the
			// listener.
			if(getTargetFragment() == null)
			{
				target = getActivity();
			}
			else
			{
				target = getTargetFragment();
			}

			return target;
		}
	}

	/**
	 * Shows the searchable distributor list. It needs arguments that CustomerArgs can read a
	 * customer id from.
	 */
	public static class Fragment extends FragmentBase implements AdapterView.OnItemClickListener, TextWatcher, SimpleObjectAdapter.TextBinder<CustomerDistributor>
	{
		private EditText txtSearch;
		private ListView list;

		public static Fragment newInstance(androidx.fragment.app.Fragment target)
		{
			Fragment fragment = new Fragment();
			fragment.setTargetFragment(target, 0);

			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			View view = createView(inflater, container);

			findViews(view);
			initControls();

			return view;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState)
		{
			super.onActivityCreated(savedInstanceState);

			// The first load happens only after the views exist and the activity is created.
			updateControls();
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			CustomerDistributor distributor = (CustomerDistributor) list.getAdapter().getItem(position);

			// getParent finds the Listener among the fragment's hosts; both Dialog and Activity
			// implement it.
			getParent(Listener.class, true).onDistributorSelected(this, distributor);
		}

		/***************************************************************************************
		 *                  +++ EVENTS OBSERVING +++
		 ****************************************************************************************/

		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
		{

		}

		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
		{

		}

		@Override
		public void afterTextChanged(Editable editable)
		{
			// Every edit runs a fresh database query and builds a new adapter.
			updateList();
		}

		@Override
		public void setTextValue(TextView view, CustomerDistributor distributor)
		{
			// Case is folded with Locale.US so matching does not change with the device language.
			// For example, a search of "Ab" in "Cabab" searches "ab" in "cabab", matches at 1 and
			// 3, and gets green spans 1 to 3 and 3 to 5.
			String distributorName = distributor.getName();
			String distEasyString = distributorName.toLowerCase(Locale.US);

			String searchedText = txtSearch.getText().toString();
			String searchedTextEasyString = searchedText.toLowerCase(Locale.US);

			Spannable substringToColorize = new SpannableString(distributorName);

			// Without this check an empty search string would match at every index and the loop
			// would never end.
			if(!TextUtils.isEmpty(searchedTextEasyString))
			{
				int currentSubstringPosition = distEasyString.indexOf(searchedTextEasyString);
				while(currentSubstringPosition >= 0)
				{
					int endSubstringPosition = currentSubstringPosition + searchedTextEasyString.length();

					substringToColorize.setSpan(new BackgroundColorSpan(Color.GREEN), currentSubstringPosition, endSubstringPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					// Search again from the next character, so overlapping matches are highlighted as well
					currentSubstringPosition = distEasyString.indexOf(searchedTextEasyString, currentSubstringPosition + 1);
				}
			}

			view.setText(substringToColorize);
		}

		/***************************************************************************************
		 *                  +++ CONTROLS INITIALIZATION +++
		 ****************************************************************************************/

		private View createView(LayoutInflater inflater, ViewGroup container)
		{
			return inflater.inflate(getLayoutResId(), container, false);
		}

		@Override
		protected int getLayoutResId()
		{
			return R.layout.distributor_selection_fragment;
		}

		private void findViews(View view)
		{
			txtSearch = (EditText) view.findViewById(R.id.txtSearch);
			list = (ListView) view.findViewById(R.id.list);
		}

		private void initControls()
		{
			list.setOnItemClickListener(this);
			txtSearch.addTextChangedListener(this);
		}

		private void updateControls()
		{
			updateList();
		}

		private void updateList()
		{
			// The customer is reloaded on each refresh so its current area ids are used.
			Customer customer = getDao(Customer.class).load(new CustomerArgs(getArguments()).customerId());

			CustomerDistributorFilter filter = new CustomerDistributorFilter();
			filter.state = EntityState.Active;
			filter.areaIds = customer.getAreaIds();
			// An empty search box means no name condition, not a match on the empty string.
			filter.nameLike = txtSearch.getText().length() > 0 ? txtSearch.getText().toString() : null;

			List<CustomerDistributor> customerDistributorsList = (SfaApp.getInstance().getDao(CustomerDistributor.class)).getByFilter(filter);

			// The fragment is passed as the text binder, so each row's text comes from
			// setTextValue.
			SimpleEntityAdapter adapter = Utils.createSimpleEntityAdapter(getActivity(), customerDistributorsList, this, true);
			list.setAdapter(adapter);
		}
	}

	/**
	 * Full-screen host that hands the chosen distributor back to its caller as an activity result.
	 */
	public static class Activity extends FragmentActivityBase implements Listener
	{
		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);

			setContentView(R.layout.distributor_selection_activity);

			// After recreation the fragment manager restores the existing fragment, so adding
			// another one would put two lists in the container.
			if (savedInstanceState == null)
				initializeLayout();
		}

		@Override
		public void onDistributorSelected(Fragment fragment, CustomerDistributor distributor)
		{
			Intent result = new Intent();
			result.putExtra(RESULT_DISTRIBUTOR_ID, distributor.getId().toString());
			setResult(RESULT_OK, result);

			finish();
		}

		private void initializeLayout()
		{
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();

			transaction.add(R.id.pnlContainer, getFragmentInstance());

			transaction.commit();
		}

		private Fragment getFragmentInstance()
		{
			Fragment fragment = new Fragment();
			// The caller's intent extras become the fragment's arguments, so the intent must carry
			// the customer id.
			fragment.setArguments(getIntent().getExtras());

			return fragment;
		}
	}
}
