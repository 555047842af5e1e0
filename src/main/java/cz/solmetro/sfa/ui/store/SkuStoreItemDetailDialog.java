/*
 * Shows the details of one store item in a title-less transparent dialog by embedding a
 * PersonalStoreDetailFragment as a child fragment. newInstance puts the item id in the arguments
 * under two keys, and findViews copies it to the child under the item_id key. Dismissing the
 * dialog reloads the target fragment when that target is a PosStoreStep.
 */
package cz.solmetro.sfa.ui.store;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.SkuStoreItem;
import cz.solmetro.sfa.ui.storeactivity.PosStoreStep;

import java.util.UUID;

public class SkuStoreItemDetailDialog extends DialogFragmentBase {
	
	public final static String EXTRA_STORE_ITEM_ID = "cz.solmetro.sfa.ui.store.SkuStoreItemDetailDialog.SkuStore\u00cftemId";
	
	private SkuStoreItem _storeItem;
	private View detail_controls;
	
	public static SkuStoreItemDetailDialog newInstance(UUID item_id) {
		Bundle args = new Bundle();
		args.putSerializable(EXTRA_STORE_ITEM_ID, item_id);
		args.putSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id", item_id);
		SkuStoreItemDetailDialog f = new SkuStoreItemDetailDialog();
		f.setArguments(args);
		return f;
	}
	
	public SkuStoreItemDetailDialog() {
		// Retaining the instance keeps it, and its cached _storeItem, across configuration
		// changes.
		this.setRetainInstance(true);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Transparent);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = createView(inflater, container);
		findViews(v);
		return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		// getDialog is null when the fragment is shown embedded rather than as a dialog, so the
		// tap-outside setting is applied only in dialog mode.
		if (getDialog() != null)
			getDialog().setCanceledOnTouchOutside(true);

	}
	
	private View createView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.strange_filter_dialog, container, false);
	}
	
	private void findViews(View view) {
		detail_controls = view.findViewById(R.id.detail_controls);
		// The layout's own detail controls are hidden; the visible content comes only from the
		// child fragment placed in detail_container.
		detail_controls.setVisibility(View.GONE);
		
		Fragment fragment = new PersonalStoreDetailFragment();
		// A newly constructed fragment has no arguments, so a bundle is created before the id is
		// put in.
		if (fragment.getArguments() == null) {
			fragment.setArguments(new Bundle());
		}
		fragment.getArguments().putSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id", getArguments().getSerializable(EXTRA_STORE_ITEM_ID));

		// The child fragment manager ties the embedded detail fragment's lifecycle to this dialog.
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.detail_container, fragment);

		// Commit the transaction
		transaction.commit();		
	}

	public SkuStoreItem getSkuMovement() {
		// The item is loaded from its DAO on the first call and cached. Later calls return the
		// same object even if the stored item has changed since.
		if (_storeItem == null)
			_storeItem = getDao(SkuStoreItem.class).load((UUID) getArguments().getSerializable(EXTRA_STORE_ITEM_ID));
		
		return _storeItem;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Only a PosStoreStep target is reloaded; any other or missing target is left alone.
		if (getTargetFragment() instanceof PosStoreStep)
			((PosStoreStep) getTargetFragment()).reload();
		
		super.onDismiss(dialog);
	}

}
