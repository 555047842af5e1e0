/*
 * Lets the user edit a store item's inventory number, serial number, description and revision date
 * in an AlertDialog, then saves the item and records a movement for the edit. newInstance requires
 * a target fragment that implements ISkuStoreItemEditDialog and a non-null item, and passes only
 * the item's id. The positive button's handler is swapped for CustomListener once the dialog is
 * shown. CustomListener saves, dismisses the dialog itself and then calls back the target with the
 * item.
 */
package cz.solmetro.sfa.ui.store;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.SfaDateTimePicker;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.amber.utils.TabletUtils;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.entities.SkuMovement;
import cz.solmetro.sfa.entities.SkuMovementReason;
import cz.solmetro.sfa.entities.SkuStoreItem;

import java.util.UUID;

public class SkuStoreItemEditDialogFragment extends DialogFragmentBase {
	

	private TextView lblName;
	private EditText txtInventoryNumber;
	private EditText txtSerialNumber;
	private EditText txtDescription;
	private SfaDateTimePicker dtpRevisionDate;

	/**
	 * Read from the arguments in onCreateDialog; getSkuStoreItem needs it set before it is called.
	 */
	private UUID _itemId;
	private View pnlInventoryNumber;
	
	public static SkuStoreItemEditDialogFragment newInstance(Fragment targetFragment,	SkuStoreItem skuStoreItem) {
		// A null target also fails the instanceof test, so it throws ClassCastException rather
		// than NullPointerException.
		if (targetFragment != null && targetFragment instanceof ISkuStoreItemEditDialog)
			{}
		else
			throw new ClassCastException(Utils.getMustImplementMessage(targetFragment, ISkuStoreItemEditDialog.class));
		
		if (skuStoreItem == null)
			throw new NullPointerException("SkuStoreItem has to be filled");
		
		SkuStoreItemEditDialogFragment fragment = new SkuStoreItemEditDialogFragment();
		
		fragment.setTargetFragment(targetFragment, 0);	
		
		// Pass the item id as an argument.
		Bundle args = new Bundle();
		// Only the id is passed, so the dialog reloads the item's current stored state when it
		// builds its view.
		args.putSerializable("SkuStoreItemId", skuStoreItem.getId());
		fragment.setArguments(args);
		
		return fragment;		
	}


	/**
	 * Implemented by the target fragment, which receives the item after the dialog closes whether
	 * or not the edit was saved.
	 */
	public interface ISkuStoreItemEditDialog {
		void editSkuStoreItem(SkuStoreItem item);
	}


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		View view = inflater.inflate(R.layout.sku_store_item_edit_dialog_fragment, null );
		
		lblName = (TextView) view.findViewById(R.id.lblName);
		txtDescription = (EditText) view.findViewById(R.id.txtDescription);
		txtInventoryNumber = (EditText) view.findViewById(R.id.txtInventoryNumber);
		txtSerialNumber = (EditText) view.findViewById(R.id.txtSerialNumber);
		pnlInventoryNumber = view.findViewById(R.id.pnlInventoryNumber);
		dtpRevisionDate = (SfaDateTimePicker) view.findViewById(R.id.dtpRevisionDate);
		
		_itemId = (UUID) getArguments().getSerializable("SkuStoreItemId");
		SkuStoreItem item = getSkuStoreItem();
		
		lblName.setText(item.getSku().getName());
		txtInventoryNumber.setText(item.getInventoryNumber());
		txtSerialNumber.setText(item.getSerialNumber());
		txtDescription.setText(item.getDescription());

		dtpRevisionDate.setSelectedDate(item.getRevisionDate());
		
		// The inventory number panel shows only when the setting allows editing on the device and
		// the item is a particular item. When it is hidden, the field still holds the loaded
		// value, which is saved back unchanged.
		pnlInventoryNumber.setVisibility(Setting.geStoreItemInventoryNumberEditableOnDevice() && item.getIsParticularItem() ? View.VISIBLE : View.GONE);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView( view );
		// The empty listener only makes the button appear. The real handler is attached in onShow,
		// which keeps the AlertDialog from closing on its own before the click is handled.
		builder.setPositiveButton(getString(R.string.apply), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialgInterface, int i) {
			}
		});
		builder.setNegativeButton(R.string.cancel, null);

		final AlertDialog dialog = builder.create();

		dialog.setOnShowListener(new DialogInterface.OnShowListener(){
			@Override
			public void onShow(DialogInterface dialogInterface) {
				// getButton returns the button only once the dialog exists on screen, which is why
				// the listener is attached in onShow.
				Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
				button.setOnClickListener(new CustomListener(dialog));
			}
		});

		return dialog;
	}

	private class CustomListener implements View.OnClickListener {
		private final Dialog dialog;
	
		public CustomListener(Dialog dialog) {
			this.dialog = dialog;
		}
		@Override
		public void onClick(View v) {
			// A fresh copy is loaded from the DAO, so the field values are applied to the stored
			// state rather than to the copy used to fill the form.
			SkuStoreItem item = getSkuStoreItem();
			// When no reason is found nothing is saved and a toast and error log are produced, but
			// the dialog still closes and the target is still called back.
			SkuMovementReason skuMovementReason = SkuMovementReason.findReasonForEditStoreItem(item, item.getSkuStore(), item.getSkuStore());
			if (skuMovementReason != null) {
				item.setInventoryNumber(txtInventoryNumber.getText().toString());
				item.setSerialNumber(txtSerialNumber.getText().toString());
				item.setDescription(txtDescription.getText().toString());
				item.setRevisionDate(dtpRevisionDate.getSelectedDate());
				item.save();
				// The movement is created only after item.save, so it is built from the saved
				// values.
				SkuMovement.createMovementForEdit(item, null);
			}else {
				ScreenUtils.showToast(getContext(), "Internal issue: No suitable SkuMovemetReason was found");
				LogMessage.logError("Internal issue: SkuStoreItemEditDialogFragment.CustomListener - No suitable SkuMovemetReason was found");
			}
			dialog.dismiss();
			((ISkuStoreItemEditDialog)getTargetFragment()).editSkuStoreItem(item);
				
		}
	}
	
	@Override
	public void onResume() {
			
		if (getDialog() != null && TabletUtils.isTablet(getActivity())) {
			// On tablets the window is set to 600 dp wide, converted to pixels, with the height
			// wrapping the content; other devices keep the default size.
			int width = 600;
		    width = ScreenUtils.dpToPixels(getActivity(), width);
		
		    getDialog().getWindow().setLayout(width, LayoutParams.WRAP_CONTENT);
		}
		
		super.onResume();
	}
	
	public SkuStoreItem getSkuStoreItem() {
		// Each call loads the item again from its DAO rather than caching it, so every caller sees
		// the currently stored values.
		return getDao(SkuStoreItem.class).load(_itemId);
	}

}
