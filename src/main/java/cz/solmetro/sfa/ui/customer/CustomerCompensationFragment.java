/*
 * Shows a customer's current compensation account: the customer name and account balance in the
 * header, and the account's active items as a list. onCreate takes the customer id from the
 * hosting activity or from the detail item id in the arguments, then takes the id of the
 * customer's actual compensation account. It shows a toast when the customer has no such account.
 * onCreateView fills the header from those ids, and every onResume queries the items again and
 * rebuilds the list.
 */
package cz.solmetro.sfa.ui.customer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.EntityUtils;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerCompensationAccount;
import cz.solmetro.sfa.entities.CustomerCompensationAccountItem;
import cz.solmetro.sfa.filters.CustomerCompensationAccountItemFilter;
import cz.solmetro.sfa.ui.customercompensation.CustomerCompensationAccountItemListAdapter;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;

import java.util.List;
import java.util.UUID;

public class CustomerCompensationFragment extends ListFragmentBase {

	public static CustomerCompensationFragment newInstance() {
		CustomerCompensationFragment result = new CustomerCompensationFragment();
		return result;
	}

	private UUID _customerId;
	private UUID _accountId;

	public CustomerCompensationFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without arguments and without a customer provider both ids stay null. The view then shows
		// no title and updateList clears the list.
		if (getArguments() == null && !(getActivity() instanceof ICustomerProvider)) {
			return;
		}
		FragmentActivity activity = getActivity();
		if(activity instanceof ICustomerProvider) {
			_customerId = ((ICustomerProvider) activity).getCustomer().getId();
		}
		else if(getArguments().containsKey("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id")) {
			_customerId = (UUID) getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id");
		}

		// A customer with no actual account leaves _accountId null here. The balance view is then
		// left as it is in the layout, and updateList clears the list.
		_accountId = _customerId == null ? null : EntityUtils.getNullableId(getCustomer().getActualCustomerCompensationAccount());

		// The toast is shown only for a known customer, because the customer's name fills the
		// message.
		if (_customerId != null && _accountId == null) {
			ScreenUtils.showToast(getActivity(), getString(R.string.no_compensation_account_for_this_customer, getCustomer().getName()));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.customer_compensation_fragment, container, false);
		// Header fields are set only for ids that were resolved in onCreate.
		if (_customerId != null) {
			((TextView)result.findViewById(R.id.txtTitle)).setText(getCustomer().getName());
		}
		if (_accountId != null) {
			((TextView)result.findViewById(R.id.account_balance)).setText(TextUtils.formatPriceWithCurrency(
					getDao(CustomerCompensationAccount.class).load(_accountId).getActualBalance()));
		}
		return result;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Rebuilding here, rather than once at creation, runs the query again each time the
		// fragment resumes.
		this.updateList();
	}

	private void updateList() {
		// If either id is missing, the adapter is cleared instead of running a query.
		if (_customerId == null || _accountId == null) {
			setListAdapter(null);
		}
		else {
			CustomerCompensationAccountItemFilter ccai = new CustomerCompensationAccountItemFilter();
			// Only the active items of the customer's current account are listed.
			ccai.customerCompensationAccountId = _accountId;
			ccai.state = EntityState.Active;
			List<CustomerCompensationAccountItem> items =
					SfaApp.getInstance().getDao(CustomerCompensationAccountItem.class).getByFilter(ccai);

			CustomerCompensationAccountItemListAdapter adapter = new CustomerCompensationAccountItemListAdapter(getActivity());
			adapter.setItems(items);
			setListAdapter(adapter);
		}
	}
	
	private Customer getCustomer() {
		return getDao(Customer.class).load(_customerId);
	}
}
