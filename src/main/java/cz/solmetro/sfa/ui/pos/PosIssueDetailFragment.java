/*
 * Edits one PosIssue for an activity, either an existing issue loaded by id or a new one for a
 * given Sku, and can be shown embedded in PosIssueDetailDialog. The ids travel as strings in the
 * arguments bundle, and onCreate turns them into UUIDs. onActivityCreated fills the controls and
 * only then attaches the check listeners. When Apply is pressed, the dialog calls
 * saveWithValidation on the embedded fragment. validate checks the form and replays the record's
 * issue history; save finds or creates the matching CustomerPos and writes the issue.
 */
package cz.solmetro.sfa.ui.pos;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.ui.NumberPicker;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.utils.EqualUtils;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.amber.utils.SimpleEntityAdapter;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerPos;
import cz.solmetro.sfa.entities.PosIssue;
import cz.solmetro.sfa.entities.PosIssueCollection;
import cz.solmetro.sfa.entities.PosIssueReason;
import cz.solmetro.sfa.entities.PosIssueType;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.filters.CustomerPosFilter;
import cz.solmetro.sfa.filters.PosIssueReasonFilter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class PosIssueDetailFragment extends FragmentBase implements CompoundButton.OnCheckedChangeListener {    
	
	/**
	 * Opens an existing issue with the given target fragment and request code 0. A null issue
	 * throws IllegalArgumentException; the activity must not be null, because its id is read.
	 */
	public static PosIssueDetailFragment newInstance(Fragment targetFragment, PosIssue posIssue, ActivitySfa activity) {
		if (posIssue == null)
			throw new IllegalArgumentException();
		
		Bundle arguments = new Bundle();
		arguments.putString(EXTRA_POS_ISSUE_UID, posIssue.getId().toString());
		arguments.putString(EXTRA_ACTIVITY_ID, activity.getId().toString());
		
		PosIssueDetailFragment fragment = new PosIssueDetailFragment();
		fragment.setArguments(arguments);
		fragment.setTargetFragment(targetFragment, 0);
		
		return fragment;
	}
	
	/**
	 * Opens a new issue for the Sku; no target fragment is set here.
	 */
	public static PosIssueDetailFragment newInstance(Sku sku, ActivitySfa activity) {
		if (sku == null)
			throw new IllegalArgumentException();
		
		Bundle arguments = new Bundle();
		arguments.putString(EXTRA_SKU_UID, sku.getId().toString());
		arguments.putString(EXTRA_ACTIVITY_ID, activity.getId().toString());
		
		PosIssueDetailFragment fragment = new PosIssueDetailFragment();
		fragment.setArguments(arguments);
		
		return fragment;
	}
	
	/**
	 * Uses the bundle as given, so the dialog can pass its own arguments on and the embedded
	 * fragment reads the same keys.
	 */
	public static PosIssueDetailFragment newInstance(Bundle arguments) {
		PosIssueDetailFragment fragment = new PosIssueDetailFragment();
		fragment.setArguments(arguments);
		return fragment;
	}
	
	/**
	 * Hosts the edit fragment in pnlContainer under Apply and Cancel buttons, with lblError
	 * showing failed validation.
	 */
	static public class PosIssueDetailDialog extends DialogFragmentBase implements OnClickListener {
		public static PosIssueDetailDialog newInstance(Fragment targetFragment, PosIssue posIssue, UUID activityId) {
			if (posIssue == null)
				throw new IllegalArgumentException();
			
			Bundle arguments = new Bundle();
			arguments.putString(EXTRA_POS_ISSUE_UID, posIssue.getId().toString());
			arguments.putString(EXTRA_ACTIVITY_ID, activityId.toString());
			
			PosIssueDetailDialog fragment = new PosIssueDetailDialog();
			fragment.setArguments(arguments);
			fragment.setTargetFragment(targetFragment, 0);
			
			return fragment;
		}
		
		/**
		 * Starts a new issue for the Sku; a null skuId or activityId throws NullPointerException
		 * at toString.
		 */
		public static PosIssueDetailDialog newInstance(Fragment targetFragment, UUID skuId, UUID activityId) {
			Bundle arguments = new Bundle();
			arguments.putString(EXTRA_SKU_UID, skuId.toString());
			arguments.putString(EXTRA_ACTIVITY_ID, activityId.toString());
			
			PosIssueDetailDialog fragment = new PosIssueDetailDialog();
			fragment.setArguments(arguments);
			fragment.setTargetFragment(targetFragment, 0);
			
			return fragment;
		}
	
		/**
		 * Called only after Apply has validated and saved the issue.
		 */
		public interface Listener {
			public void onApplyClick(PosIssueDetailDialog sender);
		}
		
		/**
		 * The target fragment or, if there is none, the host activity, cast to Listener; null if
		 * that object does not implement it.
		 */
		private Listener _listener;
		
		private Button btnApply;
	    private Button btnCancel;
		private TextView lblError;
		
		
	    @Override
	    public void onCreate(Bundle savedInstanceState)
	    {
	        super.onCreate(savedInstanceState);
	        
	        // Runs in onCreate, when the dialog is already attached, so getActivity returns the
	        // host for getTarget.
	        assignListeners();
	    }
	    
	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    	
	        View content = inflater.inflate(R.layout.pos_issue_detail_dialog, container, false);
	        
	        findViews(content);
	        
	        return content;
	    }
	    
	    @Override
	    public void onActivityCreated(Bundle savedInstanceState) {
	        super.onActivityCreated(savedInstanceState);
	        
	        btnApply.setOnClickListener(this);
	        btnCancel.setOnClickListener(this);
	    }
	    
	    @Override
	    public Dialog onCreateDialog(Bundle bundle) {
	    	Dialog dialog = super.onCreateDialog(bundle);
	    	
	    	// A window feature must be requested before the dialog gets its content. ADJUST_RESIZE
	    	// shrinks the window when the soft keyboard opens.
	    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    	dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	    	
	        return dialog;
	    }
	    
		
	    /**
	     * Any click other than Apply, in practice Cancel, just dismisses. Apply saves through the
	     * embedded fragment; on failure it shows all messages, one per line, and keeps the dialog
	     * open.
	     */
	    @Override
		public void onClick(View view) {
			boolean success = true;
			if (view.getId() == btnApply.getId()) {
				PosIssueDetailFragment editFragment = (PosIssueDetailFragment)getChildFragmentManager().findFragmentById(R.id.pnlContainer);
				ResultCollection result = editFragment.saveWithValidation();
				
				if (result.isSuccess()) {
		    		notifyListener();
		    	} else {
		    		success = false;
		    		lblError.setText(result.getDescriptions("\n"));
		    		lblError.setVisibility(View.VISIBLE);
		    	}
			}
			
			if (success) {
				getDialog().dismiss();
			}
		}
	    
	    
	    private void assignListeners() {
			try {
				// A target that does not implement Listener leaves _listener null, so Apply still
				// saves and closes but notifies no one.
				_listener = (Listener)getTarget();
			} catch (ClassCastException ex) {
				_listener = null;
			}
	    }
	    
	    private void findViews(View content) {
	    	lblError = (TextView)content.findViewById(R.id.lblError);
	    	btnApply = (Button)content.findViewById(R.id.btnApply);
	        btnCancel = (Button)content.findViewById(R.id.btnCancel);
	    	
	        // The child fragment is built from this dialog's arguments, so it opens the same issue
	        // or Sku. replace leaves only that one fragment in the container.
	        PosIssueDetailFragment posIssue = PosIssueDetailFragment.newInstance(getArguments());
	        getChildFragmentManager().beginTransaction().replace(R.id.pnlContainer, posIssue).commit();
	    }
	    
	    private void notifyListener() {
	    	if (_listener != null) {
	    		_listener.onApplyClick(this);
	    	}
	    }
	    
	    /**
	     * Prefers the target fragment and falls back to the host activity.
	     */
	    private Object getTarget() {
	    	if (getTargetFragment() == null) {
	    		return getActivity();
	    	} else {
	    		return getTargetFragment();
	    	}
	    }
	}
	
	
	/**
	 * Argument keys written by every factory here and read back in onCreate.
	 */
	public static String EXTRA_POS_ISSUE_UID = "cz.solmetro.sfa.ui.pos.PosIssueDetailActivity.PosIssueDetailFragment.PosIssueUid";
	public static String EXTRA_SKU_UID = "cz.solmetro.sfa.ui.pos.PosIssueDetailActivity.PosIssueDetailFragment.SkuUid";
	public static String EXTRA_ACTIVITY_ID = "cz.solmetro.sfa.ui.pos.PosIssueDetailActivity.PosIssueDetailFragment.ActivityId";
	
	/**
	 * Null while a new issue is being created; update, validation and save branch on it.
	 */
	private UUID _posIssueId;
	/**
	 * Taken from the stored issue when editing, otherwise from the arguments.
	 */
	private UUID _skuId;
	private UUID _activityId;
	
	private TextView lblTitle;
	private TextView lblSkuCode;
	private CheckBox chkParticularItem;
	private RadioButton rbIssue;
	private RadioButton rbWithdraw;
	private RadioButton rbReset;
	private NumberPicker numAmount;
	private EditText txtPricePcs;
	private Spinner spReason;
	private LinearLayout pnlSerialNumber;
	private EditText txtSerialNumber;
	private EditText txtComment;
	/**
	 * Rebuilt on each reason reload; spReason reads its selection from it.
	 */
	private SimpleEntityAdapter<PosIssueReason> _posIssueReasonAdapter;
	
	public PosIssueDetailFragment() {
		// A retained instance keeps its ids and views across configuration changes instead of
		// being re-created.
		setRetainInstance(true);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // When an issue id is given, the Sku comes from the stored issue and EXTRA_SKU_UID is
        // ignored. Otherwise the Sku id must be present, or UUID.fromString fails.
        String posIssueId = getArguments().getString(EXTRA_POS_ISSUE_UID);
        String skuId = getArguments().getString(EXTRA_SKU_UID);
        
        if (posIssueId != null) {
        	_posIssueId = UUID.fromString(posIssueId);
        	PosIssue posIssue = SfaApp.getInstance().getDao(PosIssue.class).load(_posIssueId);
        	_skuId = posIssue.getSkuUid();	
        } else {
        	_skuId = UUID.fromString(skuId);
        }
        
        _activityId = UUID.fromString(getArguments().getString(EXTRA_ACTIVITY_ID));
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
        View content = inflater.inflate(R.layout.pos_issue_detail_fragment, container, false);
        
        findViews(content);
        
        return content;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Filling the controls before the listeners are attached keeps its setChecked calls from
        // firing onCheckedChanged. updateControls refreshes the serial panel and reasons itself.
        updateControls();
        
        chkParticularItem.setOnCheckedChangeListener(this);
        rbIssue.setOnCheckedChangeListener(this);
        rbWithdraw.setOnCheckedChangeListener(this);
        rbReset.setOnCheckedChangeListener(this);
    }
    
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The checkbox toggles the serial number panel; a change on any type radio reloads the
		// reasons for the newly selected type.
		if (buttonView.getId() == chkParticularItem.getId()) {
			updateParticularControls();
		} else if (buttonView.getId() == rbIssue.getId() || buttonView.getId() == rbWithdraw.getId() || buttonView.getId() == rbReset.getId()) {
			updatePosIssueReasons();
		}
		
	}

	
	/**
	 * Saves only when validation finds no error. The result is returned either way so the caller
	 * can show the messages.
	 */
	public ResultCollection saveWithValidation() {
    	ResultCollection result = validate();
    	if (result.isSuccess()) {
    		save();
    	}
    	
    	return result;
    }
	
	
	private void findViews(View content) {
    	lblTitle = (TextView)content.findViewById(R.id.lblTitle);
    	lblSkuCode = (TextView)content.findViewById(R.id.lblSkuCode);
    	chkParticularItem = (CheckBox)content.findViewById(R.id.chkParticularItem);
    	rbIssue = (RadioButton)content.findViewById(R.id.rbIssue);
    	rbWithdraw = (RadioButton)content.findViewById(R.id.rbWithdraw);
    	rbReset = (RadioButton)content.findViewById(R.id.rbReset);
    	numAmount = (NumberPicker)content.findViewById(R.id.numAmount);
    	txtPricePcs = (EditText)content.findViewById(R.id.txtPricePcs);
    	spReason = (Spinner)content.findViewById(R.id.spReason);
    	pnlSerialNumber = (LinearLayout)content.findViewById(R.id.pnlSerialNumber);
    	txtSerialNumber = (EditText)content.findViewById(R.id.txtSerialNumber);
    	txtComment = (EditText)content.findViewById(R.id.txtComment);
    }
    
    /**
     * An existing issue fills every field from its stored values. A new one defaults to ISSUE,
     * amount 1 and the Sku's price per basic unit. If the stored type is none of the three, no
     * radio is checked and validation will ask for one.
     */
    private void updateControls() {
    	lblTitle.setText(this.getSku().getName());
		lblSkuCode.setText(this.getSku().getCode());
    	
    	if (_posIssueId != null) {
    		PosIssue posIssue = getPosIssue();
    		
    		chkParticularItem.setChecked(posIssue.getIsParticularItem());
			
			switch (posIssue.getType()) {
			case ISSUE:
				rbIssue.setChecked(true);
				break;
			case WITHDRAW:
				rbWithdraw.setChecked(true);
				break;
			case RESET:
				rbReset.setChecked(true);
				break;
			}
			
			// A particular item is a single piece, so its amount cannot be edited;
			// updateParticularControls repeats this.
			numAmount.setEnabled(!posIssue.getIsParticularItem());
			numAmount.setCurrentValue(posIssue.getAmount());
			
			txtPricePcs.setText(TextUtils.formatPrice(posIssue.getPricePcs()));
			txtSerialNumber.setText(posIssue.getSerialNumber());
			txtComment.setText(posIssue.getComment());
    	} else {
			rbIssue.setChecked(true);
			numAmount.setCurrentValue(1);
			txtPricePcs.setText(TextUtils.formatPrice(this.getSku().getPricePerBasicUnit()));
    	}
		
		updateParticularControls();
		updatePosIssueReasons();
    }
    
    /**
     * Checked: the serial panel shows and the amount is locked at 1. Unchecked: the serial text is
     * cleared, so a hidden serial number is never saved. For example, typing "A1" and then
     * unchecking makes save write an empty serial.
     */
    private void updateParticularControls() {
    	if (chkParticularItem.isChecked()) {
    		pnlSerialNumber.setVisibility(View.VISIBLE);
    		numAmount.setEnabled(false);
    		numAmount.setCurrentValue(1);
    	} else {
    		pnlSerialNumber.setVisibility(View.GONE);
    		txtSerialNumber.setText("");
    		numAmount.setEnabled(true);
    	}
    }
    
    /**
     * Reloading replaces the spinner adapter and loses the selection, so an existing issue's
     * stored reason is selected again.
     */
    private void updatePosIssueReasons() {
    	loadPosIssueReasons();
    	if (_posIssueId != null) {
    		spReason.setSelection(_posIssueReasonAdapter.getPosition(getPosIssue().getReason()));
    	}
    }
    
    /**
     * Null only when none of the three radios is checked.
     */
    private PosIssueType getSelectedType() {
    	if (rbIssue.isChecked()) {
			return PosIssueType.ISSUE;
		} else if (rbWithdraw.isChecked()) {
			return PosIssueType.WITHDRAW;
		} else if (rbReset.isChecked()) {
			return PosIssueType.RESET;
		} else {
			return null;
		}
    }
    
    /**
     * A comma becomes a dot, so "12,50" parses as 12.50. Text that SfaDecimal cannot parse yields
     * null.
     */
    private SfaDecimal getPricePcs() {
    	String priceStr = txtPricePcs.getText().toString();
    	priceStr = priceStr.replace(',', '.');
    	
    	try {
    		return new SfaDecimal(priceStr);
    	} catch (NumberFormatException ex) {
    		return null;
    	}
    }
    
    /**
     * With no type selected the list is empty. Otherwise it holds the active reasons of that type,
     * and the adapter is built with a formatter using the not_assigned string.
     */
    private void loadPosIssueReasons() {
    	List<PosIssueReason> reasons;
    	
    	if (getSelectedType() == null) {
    		reasons = new ArrayList<PosIssueReason>();
    	} else {
	    	PosIssueReasonFilter filter = new PosIssueReasonFilter();
	    	filter.state = EntityState.Active;
	    	filter.type = this.getSelectedType();
	    	reasons = SfaApp.getInstance().getDao(PosIssueReason.class).getByFilter(filter);
    	}
    	
    	_posIssueReasonAdapter = Utils.createSimpleEntityAdapterWithNull(this.getActivity(), reasons, new DefaultNameFormatter<PosIssueReason>(R.string.not_assigned));
    	spReason.setAdapter(_posIssueReasonAdapter);
    }
    
    /**
     * Collects every error instead of stopping at the first, except a missing type. That returns
     * at once, because the amount, history and conflict checks depend on the type.
     */
    private ResultCollection validate() {
    	ResultCollection result = new ResultCollection();
    	
    	if (getSelectedType() == null) {
			result.addError(this.getString(R.string.select_pos_error_type));
			return result;
    	}
    	
    	// A negative amount always fails, and 0 is accepted only for RESET. For example, 0 with
    	// WITHDRAW fails, while 0 with RESET passes.
    	if (numAmount.getCurrentValue() < 0)
    		result.addError(this.getString(R.string.select_pos_error_amount));
    	else if (numAmount.getCurrentValue() < 1 && !EqualUtils.areEqual(getSelectedType(), PosIssueType.RESET))
    		result.addError(this.getString(R.string.select_pos_error_amount));
    	// Fails when the spinner's selected item is null.
    	if (spReason.getSelectedItem() == null)
    		result.addError(this.getString(R.string.select_pos_error_reason));
    	// The serial number is required only for a particular item; the field is flagged as well.
    	if (chkParticularItem.isChecked() && android.text.TextUtils.isEmpty(txtSerialNumber.getText().toString())) {
    		result.addError(this.getString(R.string.select_pos_error_serial_number));
    		txtSerialNumber.setError(this.getString(R.string.required_value));
    	}
    	// An empty price is not checked here; a filled price must parse after the comma to dot
    	// replacement.
    	if (!android.text.TextUtils.isEmpty(txtPricePcs.getText().toString())) {
    		if (getPricePcs() == null) {
    			result.addError(this.getString(R.string.select_pos_error_price_pcs));
    			txtPricePcs.setError(this.getString(R.string.number_format_error));
    		}
    	}
    	
    	// Looks up the customer's record for this Sku, particular flag and serial text. A WITHDRAW
    	// with no such record fails.
    	ActivitySfa activity = getDao(ActivitySfa.class).load(_activityId);
    	CustomerPos customerPos = activity.getCustomer().getCustomerPos(_skuId, chkParticularItem.isChecked(), txtSerialNumber.getText().toString());
    	if (EqualUtils.areEqual(this.getSelectedType(), PosIssueType.WITHDRAW) && (customerPos == null)) {
    		result.addError(this.getString(R.string.select_pos_error_withdrawal_count));
    	} else if (customerPos != null) {
    		// This rebuilds the issue history of this record as it would stand after saving. The
    		// issue being saved, new or edited, is added with the date it would receive and the new
    		// amount and type; an edited issue's stored copy is left out, under whichever record it
    		// was. All other issues are kept as they are.
    		PosIssueCollection problemIssues = new PosIssueCollection();
    		PosIssue newPosIssue = new PosIssue(this.getSku(), activity.getCustomer(), activity);
    		// The same date rule as save, so sortByDate puts the simulated issue where the stored
    		// one would land.
    		this.setPerformedDate(newPosIssue, this.getSelectedType(), activity);
    		newPosIssue.setAmount(numAmount.getCurrentValue());
    		newPosIssue.setType(this.getSelectedType());
    		problemIssues.add(newPosIssue);
    		
    		for (PosIssue issue : activity.getPosIssues().getByCustomerPos(customerPos)) {
    			// An edited issue is matched by id and left out, so its old amount is not counted
    			// twice.
    			if (getPosIssue() == null || !issue.getId().equals(getPosIssue().getId())) {
    				problemIssues.add(issue);
    			}
    		}
    		problemIssues.sortByDate();
    		
    		// A negative result for the replayed history fails with the withdrawal message.
    		int resultAmount = problemIssues.getResultAmount(customerPos);
			if (resultAmount < 0)
    			result.addError(this.getString(R.string.select_pos_error_withdrawal_count));
    	}
    	
    	// Runs only if every earlier check passed, which guarantees a selected reason. The message
    	// uses that reason's name for non-particular items, or the serial number otherwise, plus
    	// the amount of the first conflicting issue.
    	if (result.isSuccess()) {
    		PosIssueCollection posIssuesConflict = activity.getPosIssues().getConflicts(this.getPosIssue(), this.getSku(), activity.getCustomer(), chkParticularItem.isChecked(), this.getSelectedType(), (PosIssueReason)spReason.getSelectedItem(), txtSerialNumber.getText().toString());
    		if (posIssuesConflict.size() > 0) {
    			result.addError(this.getString(R.string.pos_issue_exists_error, this.getSku().getName(), chkParticularItem.isChecked() ? txtSerialNumber.getText().toString() : ((PosIssueReason)spReason.getSelectedItem()).getName(), posIssuesConflict.get(0).getAmount()));
    		}
    	}
    	
    	return result;
    }
	
	/**
	 * Finds the CustomerPos matching customer, Sku, particular flag and, for particular items
	 * only, the serial number. If none exists it creates and saves one; if several match, the
	 * first is used. Every field of the new or loaded issue is then overwritten. An edited issue
	 * may move to another record if its flag or serial changed.
	 */
	private void save() {
		ActivitySfa activity = getDao(ActivitySfa.class).load(_activityId);
		Customer customer = activity.getCustomer();
		boolean isParticularItem = chkParticularItem.isChecked();
		PosIssueType type = getSelectedType();
		String serialNumber = txtSerialNumber.getText().toString();
		String comment = txtComment.getText().toString();
		
		
		CustomerPosFilter posFilter = new CustomerPosFilter();
		posFilter.customerId = customer.getId();
		posFilter.skuId = _skuId;
		posFilter.isParticularItem = isParticularItem;
		// Without a serial condition, all non-particular records for one customer and Sku match
		// the filter.
		if (isParticularItem)
			posFilter.serialNumber = serialNumber;
		
		List<CustomerPos> posItems = SfaApp.getInstance().getDao(CustomerPos.class).getByFilter(posFilter);
		CustomerPos pos = null;
		if (posItems.size() == 0) {
			pos = new CustomerPos(getSku(), customer, isParticularItem, serialNumber);
			SfaApp.getInstance().getDao(CustomerPos.class).save(pos);
		} else {
			pos = posItems.get(0);
		}
		
		PosIssue posIssue;
		if (_posIssueId == null) {
			posIssue = new PosIssue(getSku(), customer, activity);
		} else {
			posIssue = getPosIssue();
		}
		
		posIssue.setCustomerPos(pos);
		posIssue.setParticularItem(isParticularItem);
		posIssue.setAmount(numAmount.getCurrentValue());
		posIssue.setPricePcs(getPricePcs());
		posIssue.setReason((PosIssueReason)spReason.getSelectedItem());
		posIssue.setType(type);
		posIssue.setPerformedBy(User.getCurrent());
		// Sets the date after the type, using the same rule that validate replayed.
		this.setPerformedDate(posIssue, type, activity);
		
		posIssue.setSerialNumber(serialNumber);
		posIssue.setComment(comment);
		SfaApp.getInstance().getDao(PosIssue.class).save(posIssue);
	}
	
	/**
	 * RESET issues are dated at the activity's realization begin; all other types get the current
	 * time. validate and save both use this, so the simulated history matches what is stored.
	 */
	private void setPerformedDate(PosIssue posIssue, PosIssueType type, ActivitySfa activity) {
		posIssue.setPerformedDate(type == PosIssueType.RESET ? activity.getRealizationBegin() : new Date());
	}
	
	/**
	 * Loads the Sku from the DAO on every call; nothing is cached.
	 */
	private Sku getSku() {
		return getDao(Sku.class).load(_skuId);
	}
	
	/**
	 * Reloads the issue on every call using _posIssueId, which is null for a new issue.
	 */
	private PosIssue getPosIssue() {
		return getDao(PosIssue.class).load(_posIssueId);
	}
}
