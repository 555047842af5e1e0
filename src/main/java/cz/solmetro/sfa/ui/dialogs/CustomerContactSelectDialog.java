/*
 * Shows a multi-select list of a customer's e-mail contacts and collects the addresses of the
 * checked rows when the send button is pressed. The customer id travels in the arguments Bundle.
 * onCreateDialog loads the customer through the DAO and fills the list through
 * EmailContactAdapter. onClick passes the addresses either to a serializable procedure stored in
 * the arguments, when the factory that takes one was used, or to a Listener: the target fragment
 * or, if there is none, the activity.
 */
package cz.solmetro.sfa.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.procedure.SerializableProcedure;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.EmailContact;
import cz.solmetro.sfa.entities.EmailContactCollection;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CustomerContactSelectDialog extends DialogFragmentBase implements DialogInterface.OnClickListener {
	private static final String EXTRA_CUSTOMER_ID = CustomerContactSelectDialog.class.getName() + ".CustomerId";
	private static final String EXTRA_ACTION = CustomerContactSelectDialog.class.getName() + ".Action";


	/**
	 * Binds each EmailContact to a row with two labels, reusing recycled views through a
	 * ViewHolder kept in the view's tag.
	 */
	private static class EmailContactAdapter extends ArrayAdapter<EmailContact> {
		private static class ViewHolder {
			TextView lblName;
			TextView lblEmail;
		}

		private LayoutInflater _inflater;

		public EmailContactAdapter(Context context, EmailContactCollection contacts) {
			// Resource id 0 is passed because getView inflates its own layout; the adapter works
			// on the list returned by contacts.getList().
			super(context, 0, contacts.getList());
			_inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			View returnView = convertView;
			ViewHolder holder = null;

			if (returnView == null) {
				returnView = _inflater.inflate(R.layout.email_contact_item, parent, false);
				holder = new ViewHolder();
				holder.lblName = (TextView) returnView.findViewById(R.id.lblName);
				holder.lblEmail = (TextView) returnView.findViewById(R.id.lblEmail);
				returnView.setTag(holder);
			} else {
				holder = (ViewHolder) returnView.getTag();
			}
			// The background is set on every bind, not only when a row is inflated, because a
			// recycled view may come from a row of the other parity; for example, a view from
			// index 1 reused at index 4 switches from the odd selector to the even one.
			returnView.setBackgroundResource(index % 2 == 0 ? R.drawable.list_item_selector_even : R.drawable.list_item_selector_odd);

			EmailContact item = getItem(index);
			holder.lblName.setText(item.getName());
			holder.lblEmail.setText(item.getEmail());

			return returnView;
		}
	}

	public static CustomerContactSelectDialog newInstance(Fragment parentFragment, UUID customerId) {
		Bundle args = new Bundle();
		args.putSerializable(EXTRA_CUSTOMER_ID, customerId);

		CustomerContactSelectDialog newDialog = new CustomerContactSelectDialog();
		newDialog.setArguments(args);
		// Callbacks go to the given fragment through the Listener interface.
		newDialog.setTargetFragment(parentFragment, 0);

		return newDialog;
	}

	public static CustomerContactSelectDialog newInstance(UUID customerId, SerializableProcedure<List<String>> action) {
		Bundle args = new Bundle();
		args.putSerializable(EXTRA_CUSTOMER_ID, customerId);
		// The procedure must be Serializable to be stored in the Bundle; when it is present,
		// onClick uses it instead of any Listener.
		args.putSerializable(EXTRA_ACTION, action);

		CustomerContactSelectDialog newDialog = new CustomerContactSelectDialog();
		newDialog.setArguments(args);

		return newDialog;
	}

	public CustomerContactSelectDialog() {
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Customer customer = this.getDao(Customer.class).load((UUID) getArguments().getSerializable(EXTRA_CUSTOMER_ID));

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.contact_selection);
		try {
			builder.setAdapter(new EmailContactAdapter(getActivity(), customer.getEmailContacts()), null);
		} catch (SQLException ex) {
			ex.printStackTrace();
			// On a database error the dialog still opens with an empty list, so pressing send
			// produces an empty address list.
			builder.setAdapter(new ArrayAdapter<EmailContact>(getActivity(), 0, new ArrayList<EmailContact>()), null);
		}
		builder.setPositiveButton(R.string.send, this);
		builder.setNegativeButton(R.string.cancel, null);

		AlertDialog dialog = builder.create();
		// Multiple choice is switched on after create(), because the list view is taken from the
		// built dialog; the send handler then reads its checked positions.
		dialog.getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		return dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		List<String> emails = new ArrayList<>();
		ListView lv = ((AlertDialog) dialog).getListView();
		SparseBooleanArray checked = lv.getCheckedItemPositions();
		// getCheckedItemPositions can hold positions whose value is false, so each value is
		// tested; if rows 0 and 2 are checked and row 0 is then unchecked, only row 2's e-mail is
		// added.
		for (int i = 0; i < checked.size(); i++) {
			if (checked.valueAt(i)) {
				EmailContact contact = (EmailContact) lv.getAdapter().getItem(
						checked.keyAt(i));
				emails.add(contact.getEmail());
			}
		}

		// When an action is stored, any exception it throws is logged and shown as a toast instead
		// of escaping the click handler.
		if (getArguments() != null && getArguments().containsKey(EXTRA_ACTION)) {
			try {
				SerializableProcedure<List<String>> procedure =
						(SerializableProcedure<List<String>>) getArguments().getSerializable(EXTRA_ACTION);
				procedure.execute(emails);
			} catch (Exception ex) {
				LogMessage.logException(ex);
				ScreenUtils.showToast(getContext(), R.string.unknown_error);
			}
		} else {
			// Without a stored action, the target must implement Listener, or this cast throws
			// ClassCastException.
			Listener mListener = (Listener) getTarget();
			mListener.onSendEmailRequested(this, emails);
		}
	}

	private Object getTarget() {
		return getTargetFragment() == null ? getActivity() : getTargetFragment();
	}

	public interface Listener {
		void onSendEmailRequested(CustomerContactSelectDialog dialog, List<String> emails);
	}
}
