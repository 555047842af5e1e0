/*
 * Edits a customer's bank, bank account number and IBAN inside a simple dialog. The nested dialog
 * reads the customer id from its arguments through CustomerArgs, uses the customer's name as its
 * title, and hands the same arguments to the fragment it creates. The fragment fills the bank
 * spinner with active banks sorted by name and shows the current values through the
 * CustomerAttribute helpers. On finish it validates the input and writes the edited values back
 * through the same helpers.
 */
package cz.solmetro.sfa.ui.customer;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.amber.utils.SimpleEntityAdapter;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Bank;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.filters.BankFilter;
import cz.solmetro.sfa.filters.CustomerAttribute;
import cz.solmetro.sfa.ui.SimpleActivityBase;

import java.util.List;

public class CustomerBankEditFragment extends SimpleActivityBase.SimpleFragmentBase {

	public static class CustomerBankEditDialog extends SimpleActivityBase.SimpleDialogBase {
		@Override
		protected String getDialogTitle() {
			return getDao(Customer.class).load(new CustomerArgs(getArguments()).customerId()).getName();
		}

		@Override
		protected SimpleActivityBase.SimpleFragmentBase getFragmentInstance(Fragment parentFragment) {
			CustomerBankEditFragment fragment = new CustomerBankEditFragment();
			// Passing the dialog's own arguments on is what lets CustomerArgs inside the fragment
			// find the customer id.
			fragment.setArguments(getArguments());

			return fragment;
		}
	}

	private LinearLayout pnlBank;
	private TextView lblBank;
	private Spinner spBank;
	
	private LinearLayout pnlBankAccount;
	private TextView lblBankAccount;
	private EditText txtBankAccount;
	
	private LinearLayout pnlIban;
	private TextView lblIban;
	private EditText txtIban;
	
	private SimpleEntityAdapter<Bank> _bankAdapter;
	
	@Override
	protected int getLayoutResId() {
		return R.layout.customer_bank_edit_fagment;
	}
	
	@Override
	protected void findViews(View rootView) {
		lblBank = (TextView)rootView.findViewById(R.id.lblBank);
		spBank = (Spinner)rootView.findViewById(R.id.spBank);
		lblBankAccount = (TextView)rootView.findViewById(R.id.lblBankAccount);
		txtBankAccount = (EditText)rootView.findViewById(R.id.txtBankAccount);
		lblIban = (TextView)rootView.findViewById(R.id.lblIban);
		txtIban = (EditText)rootView.findViewById(R.id.txtIban);
		pnlBank = (LinearLayout)rootView.findViewById(R.id.pnlBank);
		pnlBankAccount = (LinearLayout)rootView.findViewById(R.id.pnlBankAccount);
		pnlIban = (LinearLayout)rootView.findViewById(R.id.pnlIabn);
	}
	
	@Override
	protected void initControls() {
		loadBanks();
	}
	
	@Override
	protected void updateControls() {
		// The customer is loaded fresh here and again in save; it is never kept in a field.
		Customer customer = getDao(Customer.class).load(new CustomerArgs(getArguments()).customerId());
		CustomerAttribute.BANK.updateControl(pnlBank, lblBank, spBank, customer);
		CustomerAttribute.BANK_ACCOUNT.updateControl(pnlBankAccount, lblBankAccount, txtBankAccount, customer);
		CustomerAttribute.IBAN.updateControl(pnlIban, lblIban, txtIban, customer);
	}
	
	@Override
	public ResultCollection onFinish() {
		return saveWithValidation();
	}
	
	private void loadBanks() {
		BankFilter bankFilter = new BankFilter();
		bankFilter.state = EntityState.Active;
		bankFilter.sorting = BankFilter.getSortByName();
		List<Bank> banks = SfaApp.getInstance().getDao(Bank.class).getByFilter(bankFilter);
		// The null at index 0 gives the spinner an empty choice, which the formatter labels with
		// the not-assigned string. Selecting it passes null as the bank to BANK.updateValue in
		// save.
		banks.add(0, null);
		_bankAdapter = Utils.createSimpleEntityAdapter(getActivity(), banks, new DefaultNameFormatter(R.string.not_assigned));
		
		spBank.setAdapter(_bankAdapter);
	}
	
	private ResultCollection saveWithValidation() {
		ResultCollection result = validate();
		// save runs only when validation reports success, but the result is returned either way so
		// the caller gets any messages.
		if(result.isSuccess()) {
			save();
		}
		return result;
	}
	
	private ResultCollection validate() {
		ResultCollection result = new ResultCollection();
		return result;
	}
	
	private void save() {
		// Each attribute helper gets the loaded customer and its control's value. The bank is the
		// spinner's selected item, which is null when the first entry is chosen.
		Customer customer = getDao(Customer.class).load(new CustomerArgs(getArguments()).customerId());
		CustomerAttribute.BANK.updateValue(customer, (Bank)spBank.getSelectedItem());
		CustomerAttribute.BANK_ACCOUNT.updateValue(customer, txtBankAccount.getText().toString());
		CustomerAttribute.IBAN.updateValue(customer, txtIban.getText().toString());
	}
}
