/*
 * Runs the same SKU editing flow as the detail activity, but inside a dialog fragment that hosts
 * the detail fragment in its child fragment manager. The SKU comes from the nearest parent
 * implementing IPromoActionInstanceSkuProvider. The dialog implements that interface itself and
 * forwards to its parent, so the child fragment's lookup works from inside it. Apply, Cancel and
 * Delete call the child's onSave, onCancel and onDelete. A failed save shows its errors inline in
 * lblError instead of closing the dialog. After each button click, the detail fragment of a
 * hosting PromoActionInstanceDetailActivity is refreshed.
 */
package cz.solmetro.sfa.ui.promoaction;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.PromoActionInstanceSku;
import cz.solmetro.sfa.entities.base.PromoActionInstanceSkuBase;
import cz.solmetro.sfa.ui.dialogs.ConfirmationDialogFragment;
import cz.solmetro.sfa.ui.listeners.IPromoActionInstanceSkuProvider;

import java.util.UUID;

public class PromoActionInstanceSkuDetailDialog extends DialogFragmentBase
        implements IPromoActionInstanceSkuProvider, View.OnClickListener, ConfirmationDialogFragment.Listener {
    @IView
    private TextView lblTitle;
    @IView
    private TextView lblError;
    @IView
    private Button btnDelete;
    @IView
    private Button btnApply;
    @IView
    private Button btnCancel;

    public static PromoActionInstanceSkuDetailDialog newInstance() {
        return new PromoActionInstanceSkuDetailDialog();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.promo_action_instance_sku_detail_dialog;
    }

    @Override
    protected void onConfigureView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onConfigureView(view, inflater, container, savedInstanceState);
        btnApply.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // no title bar; resize the dialog when the soft keyboard is shown
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Adjust-resize keeps the Apply and Cancel buttons reachable above the keyboard while the
        // user types in the check fields.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // As in the activity, the child fragment is created only on first creation. After a
        // restore, the child fragment manager brings back the existing one.
        if (savedInstanceState == null) {
            initializeLayout();
        }
        // Runs on every creation, including after a restore, so the title and the Delete
        // visibility always match the current record.
        updateControls();
    }

    @Override
    public PromoActionInstanceSku getPromoActionInstanceSku() {
        // Keeps no copy of the entity and asks the parent provider on every call, so
        // updateControls and the child fragment see whatever the parent currently returns.
        return getPromoActionInstanceSkuFromParent();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by comparing ids with the buttons' own ids. The refresh below follows every
        // click, including Delete, which at that point has only opened the confirmation.
        // onPositiveClick does not repeat that refresh.
        log("onClick");
        if (v.getId() == btnApply.getId()) {
            onApplyButtonClick();
        } else if (v.getId() == btnCancel.getId()) {
            onCancelButtonClick();
        } else if (v.getId() == btnDelete.getId()) {
            onDeleteButtonClick();
        }

        // update detail fragment (not modal dialog!!!)
        if (getActivity() instanceof PromoActionInstanceDetailActivity) {
            ((PromoActionInstanceDetailActivity) getActivity()).updateDetailFragment();
        }
    }

    @Override
    public void onPositiveClick(ConfirmationDialogFragment dialog, UUID requestId, Integer response) {
        // perform deletion and close dialog
        getWrappedFragment().onDelete();
        // After the child fragment has deactivated the record, or marked a temporary one for
        // deletion, the dialog closes.
        dismiss();
    }

    @Override
    public void onNegativeClick(ConfirmationDialogFragment dialog, UUID requestId, Integer response) {
        // do nothing here
    }

    private PromoActionInstanceSku getPromoActionInstanceSkuFromParent() {
        return getParent(IPromoActionInstanceSkuProvider.class, true)
                .getPromoActionInstanceSku();
    }

    private void initializeLayout() {
        PromoActionInstanceSkuDetailFragment fragment = PromoActionInstanceSkuDetailFragment.newInstance();
        getChildFragmentManager().beginTransaction() //
                .replace(R.id.pnlContainer, fragment) //
                .commit();
    }

    private void updateControls() {
        PromoActionInstanceSku promoActionInstanceSku = getPromoActionInstanceSku();

        PromoActionInstanceSkuBase.Properties.SKU.updateControlText(lblTitle, promoActionInstanceSku.getSku());
        // Temporary records get no Delete button, since Cancel already discards them.
        btnDelete.setVisibility(promoActionInstanceSku.isTemporary() ? View.GONE : View.VISIBLE);
    }

    private void onApplyButtonClick() {
        ResultCollection result = getWrappedFragment().onSave();
        if (result.isSuccess()) {
            dismiss();
        } else {
            // Validation or write errors are joined with newlines and shown in the dialog. The
            // dialog stays open for correction.
            lblError.setText(result.getDescriptions("\n"));
            lblError.setVisibility(View.VISIBLE);
        }
    }

    private void onCancelButtonClick() {
        getWrappedFragment().onCancel();
        dismiss();
    }

    private void onDeleteButtonClick() {
        // Passes this dialog as the listener so that its onPositiveClick performs the deletion.
        // The confirmation is shown on the fragment manager that owns this dialog, not on its
        // child manager.
        ConfirmationDialogFragment.newDeleteRecordDialogInstance(this, null, null,
                PromoActionInstanceSkuBase.Properties.SKU.getFormatter().format(getActivity(), getPromoActionInstanceSku().getSku())) //
                .show(getFragmentManager(), "ConfirmationDialog");
    }

    private PromoActionInstanceSkuDetailFragment getWrappedFragment() {
        // The child manager holds the fragment added in initializeLayout. The activity variant
        // looks in its support fragment manager instead.
        return (PromoActionInstanceSkuDetailFragment) getChildFragmentManager().findFragmentById(R.id.pnlContainer);
    }

}
