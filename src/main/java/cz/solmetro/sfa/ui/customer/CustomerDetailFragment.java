/*
 * Shows one customer's details and lets the user edit them through dialogs, saving each change
 * back through the customer DAO. onCreate resolves the customer id, preferring the hosting
 * activity's customer over the fragment argument, and decides once whether editing is allowed.
 * onCreateView labels the rows and attaches click listeners only when editing is allowed. The
 * loader started in onActivityCreated delivers the customer to updateControls, which fills in the
 * values. Each edit dialog reports back through a Listener callback that reloads the customer,
 * changes the chosen fields and saves it; only the type/segment and chain/network callbacks redraw
 * their rows right away.
 */
package cz.solmetro.sfa.ui.customer;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.ui.PhoneNumberView;
import cz.solmetro.amber.ui.base.EntityLoader;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.utils.BitmapUtils;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.amber.utils.LogUtils;
import cz.solmetro.amber.utils.ObjectIdentification;
import cz.solmetro.amber.value.LengthOf;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.AllowedCustomerStates;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerChain;
import cz.solmetro.sfa.entities.CustomerDistributor;
import cz.solmetro.sfa.entities.CustomerNetwork;
import cz.solmetro.sfa.entities.CustomerSegment;
import cz.solmetro.sfa.entities.CustomerState;
import cz.solmetro.sfa.entities.CustomerType;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.filters.CustomerAttribute;
import cz.solmetro.sfa.ui.activity.IRealizationActivity;
import cz.solmetro.sfa.ui.customer.messengers.InclusionMessenger;
import cz.solmetro.sfa.ui.customer.messengers.TypeSegmentMessenger;
import cz.solmetro.sfa.ui.dialogs.NumberDecimalPickerFragment;
import cz.solmetro.sfa.ui.dialogs.SimpleTextFragment;
import cz.solmetro.sfa.ui.formatters.InvoiceRabatFormatter;
import cz.solmetro.sfa.ui.formatters.LastVisitDateFormatter;
import cz.solmetro.sfa.ui.formatters.VisitFrequencyFormatter;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;

import java.util.UUID;

/**
 * Acts as the result listener for every edit dialog it opens, as the ICustomerProvider for them,
 * as the click handler for the visit-frequency rows, and as the callback target for the single
 * customer loader.
 */
public class CustomerDetailFragment extends FragmentBase implements NumberDecimalPickerFragment.Listener, RelationEditFragment.Listener, SimpleTextFragment.Listener, StateEditFragment.Listener, TypeSegmentEditFragment.Listener, InclusionEditFragment.Listener, DistributorSelection.Listener, ICustomerProvider, View.OnClickListener, LoaderManager.LoaderCallbacks<EntityResult<Customer>> {

	/**
	 * Set only in onCreate and used by getCustomer, the loader and several dialogs; it stays null
	 * when neither the activity nor the arguments supply an id.
	 */
	private UUID _customerId;
	private VisitFrequencyFormatter _visitFrequencyFormatter = new VisitFrequencyFormatter();
	private InvoiceRabatFormatter _invoiceRabatFormatter = new InvoiceRabatFormatter();
	/**
	 * Built in onCreate from the customer and this fragment; it supplies the relation, rabat,
	 * address-note, type/segment, inclusion and state click listeners. It stays null when onCreate
	 * returns early for missing arguments.
	 */
	private CustomerEditHelper _editHelper;

	private TextView lblDistributorLabel;
	private LinearLayout pnlDistributor;
	private TextView lblDistributor;
	/**
	 * Read once in onCreate from the customer. Every listener assignment below checks it, and a
	 * false value passes null instead, leaving that row without a click handler.
	 */
	private boolean canEditCustomer;

	/**
	 * Opens the distributor picker with this fragment as its target fragment, so the choice comes
	 * back through onDistributorSelected.
	 */
	private View.OnClickListener _distributorListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DistributorSelection.Dialog fragment = new DistributorSelection.Dialog();
			fragment.setArguments(new CustomerArgs(_customerId).asBundle());
			fragment.setTargetFragment(CustomerDetailFragment.this, 0);
			fragment.show(getFragmentManager(), "DistributorDialog");
		}
	};
	/**
	 * Passes the id of a freshly loaded customer rather than _customerId; both name the same
	 * record.
	 */
	private View.OnClickListener _nameClickListener = v -> {
		CustomerNameEditFragment.CustomerNameEditDialog fragment = new CustomerNameEditFragment.CustomerNameEditDialog();
		fragment.setArguments(new CustomerArgs(getCustomer().getId()).asBundle());
		fragment.show(getFragmentManager(), "NameDialog");
	};

	/**
	 * The address dialog goes on the child fragment manager, unlike the name, distributor and
	 * frequency dialogs, which use getFragmentManager.
	 */
	private final View.OnClickListener addressClickListener = new cz.solmetro.amber.ui.OnSingleClickListener() {
		@Override
		public void onSingleClick(View view) {
			Customer customer = getCustomer();
			AddressEditFragment fragment = AddressEditFragment.newInstance(customer.getId());
			fragment.show(getChildFragmentManager(), "address");
		}
	};
	/**
	 * Shared by the phone, email, contact, web page, Facebook and Instagram rows, so tapping any
	 * of them opens the same contact editor.
	 */
	private final View.OnClickListener contactClickListener = new cz.solmetro.amber.ui.OnSingleClickListener() {
		@Override
		public void onSingleClick(View view) {

			Customer customer = getCustomer();
			ContactEditFragment fragment = new ContactEditFragment();
			fragment.setArguments(new ContactEditFragment.Args(customer.getId()).asBundle());
			fragment.show(getChildFragmentManager(), "address");
		}
	};

	/**
	 * Evaluated anew on each refresh in updateControls through value(); the state row becomes
	 * clickable only when this yields a value above zero.
	 */
	private final Value<Long> isChangeStateAllowed = new LengthOf(new AllowedCustomerStates());
	/**
	 * Read from a boolean resource when the fragment is constructed. When true, the type, chain
	 * and network rows get no click listener, and a customer in state NEW cannot have its state
	 * changed.
	 */
	private final boolean isBaliarneCustom=SfaApp.getInstance().getResources().getBoolean(R.bool.is_baliarne_custom);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the id, edit helper and edit flag all keep their defaults, so the
		// fragment cannot edit anything.
		if (getArguments() == null) {
			return;
		}
		// The activity's customer takes precedence; the id argument is consulted only when the
		// host does not implement ICustomerProvider.
		if (getActivity() instanceof ICustomerProvider) {
			_customerId = ((ICustomerProvider) getActivity()).getCustomer().getId();
		} else if (getArguments().containsKey("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id")) {
			_customerId = (UUID) getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id");
		}
		final Customer customer = getCustomer();
		_editHelper = new CustomerEditHelper(customer, this, getFragmentManager());
		// Loads the customer again by id; the result fixes editability for the life of this
		// fragment instance, so later edits that change it are not reflected here.
		canEditCustomer = getCustomer().isEditable();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.customer_detail_fragment, container, false);
		final Customer customer = getCustomer();
		// Labels, listeners and the distributor view fields are set only when the customer loads;
		// otherwise the bare layout is returned.
		if (customer != null) {

			((TextView) rootView.findViewById(R.id.address)).setText(getString(R.string.customer_contact_address));
			((TextView) rootView.findViewById(R.id.district)).setText(getString(R.string.customer_district));
			((TextView) rootView.findViewById(R.id.city)).setText(getString(R.string.customer_contact_city));
			((TextView) rootView.findViewById(R.id.contact)).setText(getString(R.string.customer_contact_contact));
			((TextView) rootView.findViewById(R.id.postNumber)).setText(getString(R.string.customer_contact_post_number));
			((TextView) rootView.findViewById(R.id.contactTelephone)).setText(getString(R.string.customer_contact_contact_phone));
			((TextView) rootView.findViewById(R.id.email)).setText(getString(R.string.label, getString(R.string.email)));


			// All eight address labels and value rows share one listener, so a tap on any of them
			// opens the same address editor.
			rootView.findViewById(R.id.address).setOnClickListener(this.canEditCustomer? addressClickListener : null);
			rootView.findViewById(R.id.district).setOnClickListener(this.canEditCustomer? addressClickListener : null);
			rootView.findViewById(R.id.postNumber).setOnClickListener(this.canEditCustomer? addressClickListener : null);
			rootView.findViewById(R.id.city).setOnClickListener(this.canEditCustomer? addressClickListener : null);
			rootView.findViewById(R.id.address_data).setOnClickListener(this.canEditCustomer? addressClickListener : null);
			rootView.findViewById(R.id.district_data).setOnClickListener(this.canEditCustomer? addressClickListener : null);
			rootView.findViewById(R.id.postNumber_data).setOnClickListener(this.canEditCustomer? addressClickListener : null);
			rootView.findViewById(R.id.city_data).setOnClickListener(this.canEditCustomer? addressClickListener : null);


			((TextView) rootView.findViewById(R.id.customer_detail_id)).setText(getString(R.string.customer_detail_id));
			((TextView) rootView.findViewById(R.id.customer_detail_area)).setText(getString(R.string.customer_detail_area));
			((TextView) rootView.findViewById(R.id.customer_detail_region)).setText(getString(R.string.customer_detail_region));
			((TextView) rootView.findViewById(R.id.customer_detail_relation)).setText(getString(R.string.customer_detail_relation));
			((TextView) rootView.findViewById(R.id.customer_detail_rabat)).setText(getString(R.string.customer_detail_rabat));
			((TextView) rootView.findViewById(R.id.customer_detail_last_activity)).setText(getString(R.string.customer_detail_last_activity));
			((TextView) rootView.findViewById(R.id.customer_detail_last_visit)).setText(getString(R.string.customer_detail_last_visit));
			((TextView) rootView.findViewById(R.id.customer_detail_volume_category)).setText(getString(R.string.volume_category_label));

			rootView.findViewById(R.id.contactTelephone).setOnClickListener(this.canEditCustomer? contactClickListener : null);
			rootView.findViewById(R.id.email).setOnClickListener(this.canEditCustomer? contactClickListener : null);
			rootView.findViewById(R.id.contact).setOnClickListener(this.canEditCustomer? contactClickListener : null);
			rootView.findViewById(R.id.email_data).setOnClickListener(this.canEditCustomer? contactClickListener : null);
			rootView.findViewById(R.id.contactTelephone_data).setOnClickListener(this.canEditCustomer? contactClickListener : null);
			rootView.findViewById(R.id.lblWebPageAddress).setOnClickListener(this.canEditCustomer? contactClickListener : null);
			rootView.findViewById(R.id.lblDataWebPageAddress).setOnClickListener(this.canEditCustomer? contactClickListener : null);
			rootView.findViewById(R.id.lblFacebookUserName).setOnClickListener(this.canEditCustomer? contactClickListener : null);
			rootView.findViewById(R.id.lblDataFacebookUserName).setOnClickListener(this.canEditCustomer? contactClickListener : null);
			rootView.findViewById(R.id.lblInstagramUserName).setOnClickListener(this.canEditCustomer? contactClickListener : null);
			rootView.findViewById(R.id.lblDataInstagramUserName).setOnClickListener(this.canEditCustomer? contactClickListener : null);

			rootView.findViewById(R.id.lblName).setOnClickListener(this.canEditCustomer? _nameClickListener : null);
			// The relation, volume category and discount group rows all use the relation listener,
			// matching the three ids copied back in the RelationEditFragment callback.
			rootView.findViewById(R.id.customer_detail_relation).setOnClickListener(this.canEditCustomer? _editHelper.getRelationClickListener() : null);
			rootView.findViewById(R.id.customer_detail_data_relation).setOnClickListener(this.canEditCustomer? _editHelper.getRelationClickListener() : null);
			rootView.findViewById(R.id.customer_detail_volume_category).setOnClickListener(this.canEditCustomer? _editHelper.getRelationClickListener() : null);
			rootView.findViewById(R.id.customer_detail_data_volume_category).setOnClickListener(this.canEditCustomer? _editHelper.getRelationClickListener() : null);

			rootView.findViewById(R.id.customer_detail_rabat).setOnClickListener(this.canEditCustomer? _editHelper.getRabatClickListener() : null);
			rootView.findViewById(R.id.customer_detail_data_rabat).setOnClickListener(this.canEditCustomer? _editHelper.getRabatClickListener() : null);
			// This fragment handles these two clicks itself in onClick, which opens the
			// visit-frequency editor.
			rootView.findViewById(R.id.visit_frequency_label).setOnClickListener(this.canEditCustomer? this : null);
			rootView.findViewById(R.id.visit_frequency).setOnClickListener(this.canEditCustomer? this : null);

			((TextView) rootView.findViewById(R.id.addressNote)).setText(getString(R.string.address_note_label));
			rootView.findViewById(R.id.addressNote).setOnClickListener(this.canEditCustomer? _editHelper.getAddressNoteClickListener() : null);
			rootView.findViewById(R.id.addressNote_data).setOnClickListener(this.canEditCustomer? _editHelper.getAddressNoteClickListener() : null);

			((TextView) rootView.findViewById(R.id.customer_detail_type)).setText(getResources().getString(R.string.customer_detail_type));
			((TextView) rootView.findViewById(R.id.customer_detail_segment)).setText(getResources().getString(R.string.customer_detail_segment));
			((TextView) rootView.findViewById(R.id.customer_detail_chain)).setText(getResources().getString(R.string.customer_detail_chain));
			((TextView) rootView.findViewById(R.id.customer_detail_network)).setText(getResources().getString(R.string.customer_detail_network));

			// The segment row below stays editable in both configurations; only type, chain and
			// network are gated by the flag.
			if (!isBaliarneCustom) {
				rootView.findViewById(R.id.customer_detail_data_type).setOnClickListener(this.canEditCustomer ? _editHelper.getTypeSegmentClickListener() : null);
				rootView.findViewById(R.id.customer_detail_type).setOnClickListener(this.canEditCustomer ? _editHelper.getTypeSegmentClickListener() : null);
				rootView.findViewById(R.id.customer_detail_data_chain).setOnClickListener(this.canEditCustomer ? _editHelper.getInclusionClickListener() : null);
				rootView.findViewById(R.id.customer_detail_chain).setOnClickListener(this.canEditCustomer ? _editHelper.getInclusionClickListener() : null);
				rootView.findViewById(R.id.customer_detail_data_network).setOnClickListener(this.canEditCustomer ? _editHelper.getInclusionClickListener() : null);
				rootView.findViewById(R.id.customer_detail_network).setOnClickListener(this.canEditCustomer ? _editHelper.getInclusionClickListener() : null);
			}
			rootView.findViewById(R.id.customer_detail_segment).setOnClickListener(this.canEditCustomer? _editHelper.getTypeSegmentClickListener() : null);
			rootView.findViewById(R.id.customer_detail_data_segment).setOnClickListener(this.canEditCustomer? _editHelper.getTypeSegmentClickListener() : null);

			// Kept as fields because updateControls needs them again for the distributor row and
			// its listeners.
			lblDistributorLabel = (TextView) rootView.findViewById(R.id.lblDistributorLabel);
			lblDistributor = (TextView) rootView.findViewById(R.id.lblDistributor);
			pnlDistributor = (LinearLayout) rootView.findViewById(R.id.pnlDistributor);

			((TextView) rootView.findViewById(R.id.customer_detail_discount_group)).setText(getString(R.string.customer_discount_group));
			// Same relation listener as the relation and volume category rows, since one dialog
			// edits all three values.
			rootView.findViewById(R.id.customer_detail_discount_group).setOnClickListener(this.canEditCustomer? _editHelper.getRelationClickListener() : null);
			rootView.findViewById(R.id.customer_detail_data_discount_group).setOnClickListener(this.canEditCustomer? _editHelper.getRelationClickListener() : null);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loader id 0 with no arguments; onCreateLoader ignores both and relies on _customerId,
		// which onCreate has already set.
		getLoaderManager().initLoader(0, null, this);
	}

	/**
	 * Nothing to release, since no loaded data is held outside the view texts.
	 */
	@Override
	public void onLoaderReset(Loader<EntityResult<Customer>> loader) {
	}


	@Override
	public Loader<EntityResult<Customer>> onCreateLoader(int id, Bundle args) {
		// Loads the Customer entity with the id resolved in onCreate.
		return new EntityLoader<>(getActivity(), Customer.class, _customerId);
	}

	@Override
	public void onLoadFinished(Loader<EntityResult<Customer>> loader, EntityResult<Customer> result) {
		// A failed result is ignored, so the views keep whatever text they had.
		if (result.isSuccess()) {
			updateControls(result.getEntity());
		}

	}


	/**
	 * Ignores entityId and requestCode and writes the picked value straight into the invoice rabat
	 * of a freshly loaded customer; the views are not updated here.
	 */
	@Override
	public void onPositiveClick(NumberDecimalPickerFragment fragment, UUID entityId, Integer requestCode, SfaDecimal newValue) {
		Customer customer = getCustomer();
		customer.setInvoiceRabat(newValue);
		SfaApp.getInstance().getDao(Customer.class).save(customer);
	}

	@Override
	public void onNegativeClick(NumberDecimalPickerFragment fragment, UUID entityId, Integer requestCode) {

	}

	@Override
	public void onPositiveClick(RelationEditFragment fragment, InclusionMessenger inclusionMessenger) {
		final Customer customer = getCustomer();
		customer.setRelationId(inclusionMessenger.relationId);
		customer.setVolumeCategoryId(inclusionMessenger.volumeCategoryId);
		customer.setDiscountGroupId(inclusionMessenger.discountGroupId);
		SfaApp.getInstance().getDao(Customer.class).save(customer);
	}

	@Override
	public void onNegativeClick(RelationEditFragment fragment, UUID id) {

	}


	@Override
	public void onPositiveClick(SimpleTextFragment fragment, ObjectIdentification identification, String text) {
		Customer customer = getCustomer();
		// Only the address-note dialog's tag is handled; any other tag is ignored and nothing is
		// saved.
		if ("cz.solmetro.sfa.ui.customer.CustomerEditHelper.AddressNote".equals(identification.getTag())) {
			customer.setAddressNote(text);
			SfaApp.getInstance().getDao(Customer.class).save(customer);


		}
	}

	@Override
	public void onNegativeClick(SimpleTextFragment fragment, ObjectIdentification identification) {

	}

	@Override
	public void onPositiveClick(StateEditFragment fragment, CustomerState state) {
		Customer customer = getCustomer();
		// Replaces the state and saves; the state text and its color are recomputed only on the
		// next updateControls call.
		customer.setState(state);
		SfaApp.getInstance().getDao(Customer.class).save(customer);
	}

	@Override
	public void onNegativeClick(StateEditFragment fragment) {

	}

	@Override
	public Customer getCustomer() {
		// Loads through the DAO on every call, so each callback works on the record as currently
		// stored rather than on the copy the loader delivered.
		return getDao(Customer.class).load(_customerId);
	}


	/**
	 * Writes every displayed value from the given customer; absent related objects show as a
	 * single space, so rows keep their height.
	 */
	private void updateControls(Customer customer) {
		// A null customer is logged with the current stack trace and the refresh stops before any
		// view is touched.
		if (customer == null) {
			LogMessage.logError("Parameter customer is null. " + LogUtils.getStackTrace(new Exception()));
			return;
		}

		LastVisitDateFormatter dateFormatter = new LastVisitDateFormatter();
		((TextView) getView().findViewById(R.id.lblName)).setText(customer.getName());
		((TextView) getView().findViewById(R.id.visit_frequency)).setText(_visitFrequencyFormatter.format(getActivity(), customer.getVisitFrequency()));
		((TextView) getView().findViewById(R.id.address_data)).setText(customer.getAddressStreetWithNumbers());
		((TextView) getView().findViewById(R.id.district_data)).setText(customer.getDistrict()== null ? "" : customer.getDistrict().getName());
		((TextView) getView().findViewById(R.id.city_data)).setText(customer.getAddressCity());
		((TextView) getView().findViewById(R.id.contact_data)).setText(customer.getContactName());
		((TextView) getView().findViewById(R.id.postNumber_data)).setText(customer.getAddressZip());
		((PhoneNumberView) getView().findViewById(R.id.contactTelephone_data)).setText(customer.getPhone());
		((TextView) getView().findViewById(R.id.email_data)).setText(customer.getEmail());
		((TextView) getView().findViewById(R.id.lblDataWebPageAddress)).setText(customer.getWebPageAddress());
		((TextView) getView().findViewById(R.id.lblDataFacebookUserName)).setText(customer.getFacebookUserName());
		((TextView) getView().findViewById(R.id.lblDataInstagramUserName)).setText(customer.getInstagramUserName());

		((TextView) getView().findViewById(R.id.addressNote_data)).setText(customer.getAddressNote());


		((TextView) getView().findViewById(R.id.customer_detail_data_rabat)).setText(_invoiceRabatFormatter.format(getActivity(), customer.getInvoiceRabat()));

		((TextView) getView().findViewById(R.id.customer_detail_data_last_activity)).setText(dateFormatter.format(getActivity(), customer.getLastRealizedActivityDate()));
		((TextView) getView().findViewById(R.id.customer_detail_data_last_visit)).setText(dateFormatter.format(getActivity(), customer.getLastRealizedVisitDate()));

		((TextView) getView().findViewById(R.id.state)).setText(customer.getState().getResourceId());

		// Errors while evaluating state permission are logged and the state is shown grayed, the
		// same look as when changing state is not allowed.
		try {
			// Example: with the flag true, a positive allowed-state count and state NEW, the
			// condition is false, so the state text turns gray and no listener is set in this
			// branch.
			if (isChangeStateAllowed.value() > 0 && !(isBaliarneCustom && customer.getState().equals(CustomerState.NEW ))) {
				getView().findViewById(R.id.state_label).setOnClickListener(this.canEditCustomer? _editHelper.getStateClickListener() : null);
				getView().findViewById(R.id.state).setOnClickListener(this.canEditCustomer? _editHelper.getStateClickListener() : null);
				((TextView) getView().findViewById(R.id.state)).setTextColor(getResources().getColor(R.color.black));
			} else {
				((TextView) getView().findViewById(R.id.state)).setTextColor(getResources().getColor(R.color.grayedItemText));
			}
		} catch (Exception e) {
			LogMessage.logException(e);
			((TextView) getView().findViewById(R.id.state)).setTextColor(getResources().getColor(R.color.grayedItemText));
		}

		((TextView) getView().findViewById(R.id.customer_detail_data_id)).setText((customer.getCode().equals("")) ? " " : customer.getCode());
		((TextView) getView().findViewById(R.id.customer_detail_data_area)).setText((customer.getArea() == null) ? " " : customer.getArea().getName());

		// Three outcomes: no area gives a space, an area without a parent unit gives an empty
		// string, otherwise the parent's name. The next step turns the empty string into a space
		// too, so an area with no parent shows a blank region.
		String parentOrgUnit = customer.getArea() == null ? " " :
				customer.getArea().getParentOrgUnit() == null ? "" :
						customer.getArea().getParentOrgUnit().getName();


		((TextView) getView().findViewById(R.id.customer_detail_data_region)).setText((customer.getArea() == null || parentOrgUnit.equals("")) ? " " : parentOrgUnit);

		// Relation and volume category follow the same rule as the other optional fields: a space
		// when absent, the name otherwise.
		if (customer.getRelation() == null) {
			((TextView) getView().findViewById(R.id.customer_detail_data_relation)).setText(" ");
		} else {
			((TextView) getView().findViewById(R.id.customer_detail_data_relation)).setText(customer.getRelation().getName());
		}
		if (customer.getVolumeCategory() == null){
			((TextView) getView().findViewById(R.id.customer_detail_data_volume_category)).setText(" ");
		}else{
			((TextView) getView().findViewById(R.id.customer_detail_data_volume_category)).setText(customer.getVolumeCategory().getName());
		}

		// These two helpers are also called directly by the type/segment and inclusion save
		// callbacks, so those rows redraw without a new load.
		updateTypeSegment(getView(),customer);
		updateInclusion(getView(),customer);

		FragmentActivity activity = getActivity();
		// True only when the host is a realization activity whose current activity has the
		// acquisition visit type; the distributor attribute uses it when rendering its row.
		boolean isAcquisition = activity instanceof IRealizationActivity && ((IRealizationActivity) activity).getActivitySfa().getTypeId().equals(CatalogContainer.ActivityTypes.ACQUISITION_VISIT);
		CustomerAttribute.DISTRIBUTOR.updateControlText(pnlDistributor, lblDistributorLabel, lblDistributor, customer, isAcquisition);
		// The distributor picker opens only when the customer is editable and the
		// assigned-distributors setting is off; otherwise both views lose their handler.
		lblDistributorLabel.setOnClickListener((canEditCustomer && !Setting.getCustomerAssignedDistributorsEnabled()) ? _distributorListener : null);
		lblDistributor.setOnClickListener((canEditCustomer && !Setting.getCustomerAssignedDistributorsEnabled()) ? _distributorListener : null);

		// The primary photo is decoded from the stored file name with a requested size of 128.
		final ImageView photoView = (ImageView)getView().findViewById(R.id.image);

		try {
			// A missing photo id or a failed decode both make the image INVISIBLE, which keeps its
			// layout space.
			if (customer.getPrimaryPhotoUid() != null) {
				Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromFile(customer.getPrimaryPhoto().getUniqueName(), 128);
				if (bitmap != null) {
					photoView.setImageBitmap(bitmap);
					photoView.setVisibility(View.VISIBLE);
				}
				else {
					photoView.setVisibility(View.INVISIBLE);
				}
			}
			else {
				photoView.setVisibility(View.INVISIBLE);
			}
		}
		catch (Exception e) {
			// A failure while loading the photo is logged and the photo is hidden. The rest of
			// the refresh continues.
			LogMessage.logException(e);
			photoView.setVisibility(View.INVISIBLE);
		}

		// Discount group uses the same blank-space rule as relation and volume category.
		if(customer.getDiscountGroup() == null){
			((TextView) getView().findViewById(R.id.customer_detail_data_discount_group)).setText(" ");
		}else{
            ((TextView) getView().findViewById(R.id.customer_detail_data_discount_group)).setText(customer.getDiscountGroup().getName());
		}

	}

	@Override
	public void onClick(View v) {
		// Both the frequency label and its value route here; other views never get this fragment
		// as their listener, but the id check keeps any other click a no-op.
		if (v.getId() == R.id.visit_frequency_label || v.getId() == R.id.visit_frequency) {
			CustomerFrequencyEditFragment fragment = new CustomerFrequencyEditFragment();
			fragment.setArguments(new CustomerFrequencyEditFragment.Args(_customerId).asBundle());
			fragment.show(getFragmentManager(), "visitFrequency");
		}
	}

	@Override
	public void onDistributorSelected(DistributorSelection.Fragment fragment, CustomerDistributor distributor) {
		saveCustomerDistributor(distributor);
	}

	private void saveCustomerDistributor(CustomerDistributor customerDistributor) {
		// Delegates the write to the distributor attribute on a freshly loaded customer; the
		// distributor row is not redrawn here.
		CustomerAttribute.DISTRIBUTOR.updateValue(getCustomer(), customerDistributor);
	}

	/**
	 * Shows the hierarchy name of the type and segment, or a space when either is unset; takes the
	 * root view so callbacks can pass getView().
	 */
	private void updateTypeSegment(View rootView, Customer customer){

		if(customer.getType()==null){
			((TextView) rootView.findViewById(R.id.customer_detail_data_type)).setText(" ");
		}else{
			((TextView) rootView.findViewById(R.id.customer_detail_data_type)).setText(customer.getType().getHierarchyName());
		}

		if(customer.getSegment() == null){
			((TextView) rootView.findViewById(R.id.customer_detail_data_segment)).setText(" ");
		}else{
			((TextView) rootView.findViewById(R.id.customer_detail_data_segment)).setText(customer.getSegment().getHierarchyName());
		}
	}

	/**
	 * Same pattern as updateTypeSegment for chain and network.
	 */
	private void updateInclusion(View rootView, Customer customer) {

		if (customer.getChain() == null) {
			((TextView) rootView.findViewById(R.id.customer_detail_data_chain)).setText(" ");
		} else {
			((TextView) rootView.findViewById(R.id.customer_detail_data_chain)).setText(customer.getChain().getHierarchyName());
		}

		if (customer.getNetwork() == null) {
			((TextView) rootView.findViewById(R.id.customer_detail_data_network)).setText(" ");
		} else {
			((TextView) rootView.findViewById(R.id.customer_detail_data_network)).setText(customer.getNetwork().getHierarchyName());
		}
	}


	@Override
	public void onPositiveClick(TypeSegmentEditFragment fragment, TypeSegmentMessenger typeSegmentMessenger) {
		// Both entities are loaded by id from the messenger before being attached to the customer.
		CustomerType customerType =  SfaApp.getInstance().getDao(CustomerType.class).load(typeSegmentMessenger.typeId);
		CustomerSegment customerSegment =  SfaApp.getInstance().getDao(CustomerSegment.class).load(typeSegmentMessenger.segmentId);

		Customer customer = getCustomer();
		customer.setType(customerType);
		customer.setSegment(customerSegment);
		SfaApp.getInstance().getDao(Customer.class).save(customer);

		// Unlike most save callbacks, this one redraws its rows at once from the customer it just
		// saved.
		View v = getView();
		updateTypeSegment(v,customer);
	}

	@Override
	public void onNegativeClick(TypeSegmentEditFragment fragment, UUID id) {

	}

	@Override
	public void onPositiveClick(InclusionEditFragment fragment,InclusionMessenger inclusionMessenger) {
		// A null id in the messenger becomes a null chain or network, so saving clears that link
		// instead of loading it.
		CustomerChain chain = inclusionMessenger.chainId != null? SfaApp.getInstance().getDao(CustomerChain.class).load(inclusionMessenger.chainId) : null;

		CustomerNetwork network = inclusionMessenger.networkId != null? SfaApp.getInstance().getDao(CustomerNetwork.class).load(inclusionMessenger.networkId) : null;

		Customer customer = getCustomer();
		customer.setChain(chain);
		customer.setNetwork(network);
		SfaApp.getInstance().getDao(Customer.class).save(customer);

		// Redraws the chain and network rows from the saved customer, matching the type/segment
		// callback.
		View v = getView();
		updateInclusion(v,customer);
	}

	@Override
	public void onNegativeClick(InclusionEditFragment fragment, UUID id) {

	}


}
