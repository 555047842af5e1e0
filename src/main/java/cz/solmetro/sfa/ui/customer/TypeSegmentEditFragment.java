/*
 * Shows a dialog for choosing a customer's type and segment from two tree-view spinners, then
 * hands the result to a Listener. newInstance stores the customer name and a TypeSegmentMessenger
 * in the arguments and makes the caller the target fragment. onCreateDialog inflates the layout,
 * binds the views, fills both spinners with active entries and then preselects the entities the
 * messenger names. The customerId field is copied from the messenger during setup, and both
 * buttons report it back. Apply sends a new messenger with the first selected type and segment
 * ids; Cancel sends only the id.
 */
package cz.solmetro.sfa.ui.customer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.ui.treeview.TreeViewSpinner;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.CustomerSegment;
import cz.solmetro.sfa.entities.CustomerType;
import cz.solmetro.sfa.filters.CustomerSegmentFilter;
import cz.solmetro.sfa.filters.CustomerTypeFilter;
import cz.solmetro.sfa.ui.customer.messengers.TypeSegmentMessenger;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class TypeSegmentEditFragment extends DialogFragmentBase implements AdapterView.OnItemSelectedListener, TreeViewSpinner.TreeViewSpinnerListener {

	/**
	 * Argument keys are prefixed with the class name so they cannot clash with other keys in the
	 * same Bundle.
	 */
	private static final String EXTRAS_MESSENGER = TypeSegmentEditFragment.class.getName() + ".messenger";
	private static final String EXTRAS_CUSTOMER_NAME = TypeSegmentEditFragment.class.getName() + ".customerName";

	private TextView title;
	private TreeViewSpinner type;
	private TreeViewSpinner segment;

	/**
	 * Set by updadeData from the messenger and read later by the Apply and Cancel handlers.
	 */
	private UUID customerId;

	/**
	 * Callback that the target fragment, or the hosting activity when there is no target, must
	 * implement; getTarget casts to it.
	 */
	public interface Listener {
		void onPositiveClick(TypeSegmentEditFragment dialog, TypeSegmentMessenger messenger);

		void onNegativeClick(TypeSegmentEditFragment dialog, UUID customerId);
	}

	/**
	 * Rejects a null caller with IllegalArgumentException and a caller that does not implement
	 * Listener with ClassCastException, so the cast in getTarget succeeds for that caller. The
	 * messenger must not be null, because updadeData reads its fields.
	 */
	public static TypeSegmentEditFragment newInstance(Fragment caller, String customerName, TypeSegmentMessenger messenger) {
		if (caller == null) {
			throw new IllegalArgumentException();
		}

		if (caller != null && !(caller instanceof Listener)) {
			throw new ClassCastException(Utils.getMustImplementMessage(caller, Listener.class));
		}

		Bundle args = new Bundle();
		args.putString(EXTRAS_CUSTOMER_NAME, customerName);
		args.putSerializable(EXTRAS_MESSENGER, messenger);

		TypeSegmentEditFragment fragment = new TypeSegmentEditFragment();
		fragment.setArguments(args);
		fragment.setTargetFragment(caller, 0);

		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		TypeSegmentMessenger messenger = (TypeSegmentMessenger) getArguments().getSerializable(EXTRAS_MESSENGER);

		View view = createView();

		findViews(view);

		loadTypes();
		loadSegments();
		// Runs after loadTypes and loadSegments, so the preselection is applied once both spinners
		// already hold their items.
		updadeData(view, messenger);

		type.setOnItemSelectedListener(this);
		segment.setOnItemSelectedListener(this);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(view);
		builder.setPositiveButton(getString(R.string.apply), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A spinner with no selection yields a null id, and only the first selected item
				// of each spinner is used. For example, one selected type T and no segment give
				// (customerId, T's id, null).
				TypeSegmentMessenger messenger = new TypeSegmentMessenger(
						customerId, 
						type.getSelected() != null && type.getSelected().size() > 0 ? type.getSelected().get(0).getId() : null,
						segment.getSelected() != null && segment.getSelected().size() > 0 ? segment.getSelected().get(0).getId() : null);
				getTarget().onPositiveClick(TypeSegmentEditFragment.this, messenger);
			}
		});

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				getTarget().onNegativeClick(TypeSegmentEditFragment.this, customerId);
			}
		});

		return builder.create();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		TypeSegmentMessenger messenger = (TypeSegmentMessenger) getArguments().getSerializable(EXTRAS_MESSENGER);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	/**
	 * Inflated without a parent, because the AlertDialog builder supplies the container through
	 * setView.
	 */
	private View createView() {
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(R.layout.type_segment_edit_fragment, null);
	}

	private void findViews(View view) {
		title = (TextView) view.findViewById(R.id.title);
		type = (TreeViewSpinner) view.findViewById(R.id.type);
		segment = (TreeViewSpinner) view.findViewById(R.id.segment);
	}

	/**
	 * Loads the type and segment entities by id from their DAOs; a null id leaves that spinner's
	 * selection list empty. The type spinner is disabled when the is_baliarne_custom boolean
	 * resource is true and enabled otherwise.
	 */
	private void updadeData(View view, TypeSegmentMessenger messenger) {
		String customerName = getArguments().getString(EXTRAS_CUSTOMER_NAME);
		
		List<CustomerType> typeItems = new ArrayList<CustomerType>();
		if (messenger.typeId != null) {
			typeItems.add(SfaApp.getInstance().getDao(CustomerType.class).load(messenger.typeId));
		}
		
		List<CustomerSegment> segmentItems = new ArrayList<CustomerSegment>();
		if (messenger.segmentId != null) {
			segmentItems.add(SfaApp.getInstance().getDao(CustomerSegment.class).load(messenger.segmentId));
		}
		
		boolean isCustom = SfaApp.getInstance().getResources().getBoolean(R.bool.is_baliarne_custom);

		customerId = messenger.id;
		title.setText(customerName);
		type.setSelected(typeItems);
		type.setEnabled(isCustom ? false : true);
		segment.setSelected(segmentItems);
	}

	/**
	 * Fills the type spinner with only Active customer types and sets the not_assigned text as its
	 * default.
	 */
	private void loadTypes() {
		CustomerTypeFilter typeFilter = new CustomerTypeFilter();
		typeFilter.state = EntityState.Active;
		List<CustomerType> types = SfaApp.getInstance().getDao(CustomerType.class).getByFilter(typeFilter);
		type.setItemsAtOnce(types);
		type.setListener(this);
		type.setDefaultText(getString(R.string.not_assigned));
	}

	private void loadSegments() {
		CustomerSegmentFilter segmentFilter = new CustomerSegmentFilter();
		segmentFilter.state = EntityState.Active;
		List<CustomerSegment> segmemts = SfaApp.getInstance().getDao(CustomerSegment.class).getByFilter(segmentFilter);
		segment.setItemsAtOnce(segmemts);
		segment.setListener(this);
		segment.setDefaultText(getString(R.string.not_assigned));
	}

	/**
	 * Prefers the target fragment set in newInstance and falls back to the hosting activity, which
	 * then must implement Listener or the cast throws.
	 */
	private Listener getTarget() {
		return getTargetFragment() == null ? (Listener)getActivity() : (Listener)getTargetFragment();
	}

	@Override
	public void onItemsSelectedByTreeView(Set<UUID> uids, int treeViewHashCode) {
		
	}
}
