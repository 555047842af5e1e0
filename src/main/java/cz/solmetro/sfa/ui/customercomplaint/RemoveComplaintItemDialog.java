/*
 * Confirms removing one complaint item, identified by the id in the arguments. The item and its
 * SKU are loaded when the dialog is built, and the SKU name appears in the question. On yes, the
 * item is marked Inactive, its five amount and price fields are set to zero and it is saved. Its
 * discounts are then recalculated and the parent complaint updates itself from its items. The item
 * stays stored, inactive and with zero values.
 */
package cz.solmetro.sfa.ui.customercomplaint;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import cz.solmetro.amber.common.BundleEx;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.CustomerComplaintItem;
import cz.solmetro.sfa.entities.Sku;

import java.util.UUID;

public final class RemoveComplaintItemDialog extends DialogFragmentBase {

    static final class Args implements BundleEx {
        private static String EXTRA_COMPLAINT_SKU_ID =
                "cz.solmetro.sfa.ui.customercomplaint.RemoveComplaintItemDialog.Args.ComplaintSkuId";

        /**
         * Creates a new bundle holding the item id. asBundle returns this same bundle for use as
         * fragment arguments.
         */
        Args(UUID complaintSkuId) {
            this(new Bundle());

            _args.putSerializable(EXTRA_COMPLAINT_SKU_ID, complaintSkuId);
        }

        Args(Bundle args) {
            _args = args;
        }

        private final Bundle _args;

        UUID complaintSku() {
            return (UUID) _args.getSerializable(EXTRA_COMPLAINT_SKU_ID);
        }

        @Override
        public Bundle asBundle() {
            return _args;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CustomerComplaintItem complaintSku = getDao(CustomerComplaintItem.class).load(new Args(getArguments()).complaintSku());
        // The SKU is loaded only to put its name in the confirmation message.
        Sku sku = getDao(Sku.class).load(complaintSku.getSkuId());

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.complaint)
                .setMessage(getString(R.string.remove_complaint_item_question, sku.getName()))
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Besides the state change, amount, basic-unit amount, total price, price
                        // per unit and price per basic unit are all cleared, so the stored item
                        // carries no quantities or prices.
                        complaintSku.setState(EntityState.Inactive);
                        complaintSku.setAmount(SfaDecimal.ZERO);
                        complaintSku.setTotalPrice(SfaDecimal.ZERO);
                        complaintSku.setPricePerBasicUnit(SfaDecimal.ZERO);
                        complaintSku.setAmountOfBasicUnits(SfaDecimal.ZERO);
                        complaintSku.setPricePerUnit(SfaDecimal.ZERO);
                        // The order matters: the item is saved first, then its discounts are
                        // recalculated, and finally the parent complaint recomputes from its
                        // items, which now include the zeroed, inactive one.
                        complaintSku.save();
                        complaintSku.updateDiscounts(false);
                        complaintSku.getCustomerComplaint().updateByItems();
                    }
                })
                .setNegativeButton(R.string.no, null)
                .create();

        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }
}
