/*
 * Shows a dialog that creates or edits one customer contact, whose contact id or owning customer
 * id arrives in the fragment arguments wrapped by the nested Args class. onCreateDialog inflates
 * the form, binds the type and state spinners, fills the fields from the stored contact when
 * editing, and wires the Apply button. On Apply the form is validated, the contact is loaded or
 * created under its customer, each widget value is copied back and the contact is saved. A
 * validation or runtime failure shows an information dialog and leaves the form open.
 */
package cz.solmetro.sfa.ui.customer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cz.solmetro.amber.common.BundleEx;
import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.formatters.DefaultContextNameFormatter;
import cz.solmetro.amber.ui.InformationDialog;
import cz.solmetro.amber.ui.SfaDateTimePicker;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.amber.utils.SimpleEntityAdapter;
import cz.solmetro.amber.utils.SimpleObjectAdapter;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ContactType;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerContact;
import cz.solmetro.sfa.entities.base.CustomerContactBase;
import cz.solmetro.sfa.filters.ContactTypeFilter;

import java.util.List;
import java.util.UUID;

public class CustomerContactEditFragment extends DialogFragmentBase {
	
	/* Args
	 * saves customer (needed to save data), customer contact related
	 *
	 */
	
	// region Fields
	private TextView txtTitle;
	/**
	 * Lists only active contact types, filled by loadTypes; its selection becomes the contact's
	 * type on Apply.
	 */
	private Spinner cbxType;
	private EditText txtFirstName;
	private EditText txtLastName;
	private EditText txtPhone;
	private EditText txtFax;
	private EditText txtCellular;
	private EditText txtEmail;
	private EditText txtComment;
	/**
	 * Offers the states from EntityState.getAllowed; choosing Inactive detaches the contact from
	 * its customer on Apply.
	 */
	private Spinner cmbState;
	private SfaDateTimePicker dpBirthdate;
	
	/**
	 * Kept as fields so updateData can map a stored type or state back to a spinner position.
	 */
	private SimpleEntityAdapter<ContactType> typeAdapter;
	private SimpleObjectAdapter<EntityState> stateAdapter;
	
	// endregion Fields
	
	// region DialogBase
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(R.layout.customer_contact_edit_fragment, null);
		
		// Views must be found before the adapters are attached, and both adapters must exist
		// before updateData asks them for positions, so this order matters.
		findViews(view);
		loadTypes();
		loadStates();
		updateData();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(view);
		// A null listener here; the real handler is attached in onShow, so a click does not close
		// the dialog by itself and a failed Apply keeps it open.
		builder.setPositiveButton(this.getString(R.string.apply), null);
		builder.setNegativeButton(R.string.cancel, null);
		
		final AlertDialog dialog = builder.create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				// The button is only available once the dialog is shown, which is why it is
				// fetched in the show listener.
				Button btnPositive = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE);
				btnPositive.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							ResultCollection result = validate();
							if (result.isSuccess()) {
								
								// Arguments are read again at click time; a contact id present
								// means editing, otherwise a new contact is created for the stored
								// customer id.
								Args args = new Args(getArguments());
								CustomerContact customerContact;
								if (args.isNew()) {
									Customer customer = getDao(Customer.class).load(args.customer());
									customerContact = new CustomerContact(customer);
									// The new contact is added to the loaded customer before its
									// fields are set.
									customer.addContact(customerContact);
								} else {
									customerContact = getDao(CustomerContact.class).load(args.customerContact());
								}
								
								customerContact.setType((ContactType) cbxType.getSelectedItem());
								customerContact.setFirstName(txtFirstName.getText().toString());
								customerContact.setLastName(txtLastName.getText().toString());
								customerContact.setPhone(txtPhone.getText().toString());
								customerContact.setFax(txtFax.getText().toString());
								customerContact.setCellular(txtCellular.getText().toString());
								customerContact.setEmail(txtEmail.getText().toString());
								customerContact.setComment(txtComment.getText().toString());
								customerContact.setState((EntityState) cmbState.getSelectedItem());
								
								// An inactive contact is removed from its customer's contact
								// collection but is still saved with the Inactive state.
								if (customerContact.getState() == EntityState.Inactive) {
									customerContact.getCustomer().removeContact(customerContact);
								}
								
								customerContact.setBirthDate(dpBirthdate.getSelectedDate());
								
								customerContact.save();
								
								// Dismissal happens only after save returns; an exception from
								// save goes to the catch below and leaves the dialog open.
								dialogInterface.dismiss();
							} else {
								// The validation descriptions are shown in a child dialog and the
								// form stays open for correction.
								InformationDialog.newInstance(null, getString(R.string.contact), result.getDescriptions(), getString(R.string.ok)).show(getChildFragmentManager(), "Err");
							}
						} catch (Exception ex) {
							// Any exception from loading, the setters or saving is logged and
							// reported with a generic message.
							LogMessage.logException(ex);
							InformationDialog.newInstance(null, getString(R.string.contact), getString(R.string.unknown_error), getString(R.string.ok)).show(getChildFragmentManager(), "Error");
						}
					}
				});
			}
		});
		return dialog;
	}
	
	// endregion DialogBase
	
	// region Initializating
	private void findViews(View view) {
		txtTitle = (TextView)view.findViewById(R.id.txtTitle);
		cbxType = (Spinner)view.findViewById(R.id.cbxType);
		txtFirstName = (EditText)view.findViewById(R.id.txtFirstName);
		txtLastName = (EditText)view.findViewById(R.id.txtLastName);
		txtPhone = (EditText)view.findViewById(R.id.txtPhone);
		txtFax = (EditText)view.findViewById(R.id.txtFax);
		txtCellular = (EditText)view.findViewById(R.id.txtCellular);
		txtEmail = (EditText)view.findViewById(R.id.txtEmail);
		cmbState = (Spinner)view.findViewById(R.id.cmbState);
		txtComment = (EditText)view.findViewById(R.id.txtComment);
		dpBirthdate = (SfaDateTimePicker)view.findViewById(R.id.dpBirthdate);
	}
	
	/**
	 * Fills the form only when editing; a new contact leaves the widgets at their defaults and the
	 * title unset.
	 */
	private void updateData() {
		CustomerContact customerContact;
		Args args = new Args(getArguments());
		if (!args.isNew()) {
			customerContact = SfaApp.getInstance().getDao(CustomerContact.class).load(args.customerContact());
			txtTitle.setText(customerContact.getCustomer().getName());
			cbxType.setSelection(typeAdapter.getPosition(customerContact.getType(), true));
			txtFirstName.setText(customerContact.getFirstName());
			txtLastName.setText(customerContact.getLastName());
			txtPhone.setText(customerContact.getPhone());
			txtFax.setText(customerContact.getFax());
			txtCellular.setText(customerContact.getCellular());
			txtEmail.setText(customerContact.getEmail());
			cmbState.setSelection(stateAdapter.getPosition(customerContact.getState(), true));
			txtComment.setText(customerContact.getComment());
			dpBirthdate.setSelectedDate(customerContact.getBirthDate());
		}
	}
	
	private void loadTypes() {
		ContactTypeFilter filter = new ContactTypeFilter();
		filter.state = EntityState.Active;
		// Active contact types are read through the ContactType DAO and shown with the TYPE
		// property's formatter.
		EntityCollection types = new EntityCollection<>(SfaApp.getInstance().getDao(ContactType.class), filter);
		typeAdapter = Utils.createSimpleEntityAdapter(
				getActivity(),
				types,
				CustomerContactBase.Properties.TYPE.getFormatter());
		cbxType.setAdapter(typeAdapter);
	}
	
	private void loadStates() {
		// States are shown by their context names, with a plain one-line row for the drop-down.
		List<EntityState> states = EntityState.getAllowed();
		stateAdapter = Utils.createSimpleObjectAdapter(getActivity(), states, new DefaultContextNameFormatter());
		stateAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
		cmbState.setAdapter(stateAdapter);
	}
	// endregion Initializating
	
	// region Helpers
	private ResultCollection validate() {
		// No checks are added, so whether Apply proceeds depends on what isSuccess reports for an
		// empty ResultCollection.
		ResultCollection result = new ResultCollection();
		return result;
	}
	
	// endregion Helpers
	
	// region Nested Types
	public static final class Args implements BundleEx {
		/**
		 * Keys carry the full class path so they don't clash with other extras in the same Bundle.
		 */
		private final static String EXTRAS_CUSTOMER_ID = "cz.solmetro.sfa.ui.customer.CustomerContactEditFragment.Args.CustomerId";
		private final static String EXTRAS_CUSTOMER_CONTACT_ID = "cz.solmetro.sfa.ui.customer.CustomerContactEditFragment.Args.CustomerContactId";
		private final Bundle args;
		
		/**
		 * Null ids are left out of the bundle: Args(customerId, null) makes isNew() true and the
		 * dialog creates a contact, while Args(null, contactId) makes it edit that contact.
		 */
		public Args(UUID customerId, UUID contactId) {
			this(new Bundle());
			if (customerId != null) {
				args.putSerializable(EXTRAS_CUSTOMER_ID, customerId);
			}
			if (contactId != null) {
				args.putSerializable(EXTRAS_CUSTOMER_CONTACT_ID, contactId);
			}
		}
		
		/**
		 * Wraps the given bundle itself, such as getArguments(), rather than a copy.
		 */
		Args(Bundle args) {
			this.args = args;
		}
		
		/**
		 * Decided by presence of the key only, not by its value.
		 */
		boolean isNew() {
			return !args.containsKey(EXTRAS_CUSTOMER_CONTACT_ID);
		}
		UUID customer() {
			return (UUID) args.getSerializable(EXTRAS_CUSTOMER_ID);
		}
		UUID customerContact() {
			return (UUID) args.getSerializable(EXTRAS_CUSTOMER_CONTACT_ID);
		}
		
		@Override
		public Bundle asBundle() {
			// Returns the same bundle instance, so later puts on it change these arguments.
			return this.args;
		}
	}
	// endregion Nested Types
}
