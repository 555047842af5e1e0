/*
 * Shows one promo-action instance SKU full-screen for editing, with its UUID taken from a required
 * intent extra. The activity hosts the shared detail fragment and hands it the SKU through the
 * provider interface, loading it again from the DAO on each call. The Apply, Delete and Cancel
 * toolbar items lead to the fragment's onSave, onDelete and onCancel, after which the activity
 * finishes. If the save fails, an information dialog lists the errors and the screen stays open.
 * Delete asks for confirmation first, and the deletion itself runs in onPositiveClick.
 */
package cz.solmetro.sfa.ui.promoaction;

import android.os.Bundle;
import android.view.View;

import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.PromoActionInstanceSku;
import cz.solmetro.sfa.entities.base.PromoActionInstanceSkuBase;
import cz.solmetro.sfa.ui.dialogs.ConfirmationDialogFragment;
import cz.solmetro.sfa.ui.dialogs.InformationDialog;
import cz.solmetro.sfa.ui.listeners.IPromoActionInstanceSkuProvider;

import java.util.UUID;

public class PromoActionInstanceSkuDetailActivity extends FragmentActivityBase
        implements IPromoActionInstanceSkuProvider, View.OnClickListener, ConfirmationDialogFragment.Listener {
    /**
     * Intent key for the SKU id. Its value must be a UUID string, because onCreate parses it with
     * UUID.fromString, which throws on a malformed value.
     */
    public static final String EXTRA_PROMO_ACTION_INSTANCE_SKU_ID = "cz.solmetro.sfa.ui.promoaction.PromoActionInstanceSkuDetailActivity.PromoActionInstanceSkuId";

    private static final String RETAINED_FRAGMENT_TAG = "RetainedFragment";

    @IView
    View itemApply;
    @IView
    View itemDelete;
    @IView
    View itemCancel;

    private UUID _promoActionInstanceSkuId;

    @Override
    protected int getLayoutResId() {
        return R.layout.promo_action_instance_sku_detail_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // load intent
        checkIntentExtras();
        // checkIntentExtras runs first, so a missing extra fails with a clear
        // IllegalArgumentException instead of a NullPointerException from UUID.fromString(null).
        _promoActionInstanceSkuId = UUID.fromString(getIntent().getStringExtra(EXTRA_PROMO_ACTION_INSTANCE_SKU_ID));

        // On recreation the fragment manager restores the fragment in pnlContainer itself. Adding
        // a new one here would replace the restored fragment and lose its entered values.
        if (savedInstanceState == null) {
            initializeLayout();
        }

        // refresh toolbar content
        refreshToolbar();

        itemApply.setOnClickListener(this);
        itemDelete.setOnClickListener(this);
        itemCancel.setOnClickListener(this);

        // set title
        setTitle(getActivityTitle());
    }

    /**
     * The back key saves just like Apply: the screen closes only when validation passed,
     * otherwise the error dialog is shown over it.
     */
    @Override
    public void onBackPressed() {
        onApplyClick();
    }

    @Override
    public void onNegativeClick(ConfirmationDialogFragment dialog, UUID requestId, Integer response) {
        // do nothing here
    }

    @Override
    public void onPositiveClick(ConfirmationDialogFragment dialog, UUID requestId, Integer response) {
        // perform deletion and close activity
        getWrappedFragment().onDelete();
        finish();
    }

    @Override
    public PromoActionInstanceSku getPromoActionInstanceSku() {
        // Queries the DAO by id on each call and caches nothing here. The title, the toolbar and
        // the fragment each trigger their own load.
        return getDao(PromoActionInstanceSku.class).load(_promoActionInstanceSkuId);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.itemApply) {
            onApplyClick();
        } else if (v.getId() == R.id.itemDelete) {
            onDeleteClick();
        } else if (v.getId() == R.id.itemCancel) {
            onCancelClick();
        }
    }

    private void checkIntentExtras() {
        if (!getIntent().hasExtra(EXTRA_PROMO_ACTION_INSTANCE_SKU_ID)) {
            throw new IllegalArgumentException("Intent must contain EXTRA_PROMO_ACTION_INSTANCE_SKU_ID");
        }
    }

    private String getActivityTitle() {
        // The SKU formatted by its property formatter. It serves as the window title and as the
        // heading of the error and delete dialogs.
        return PromoActionInstanceSkuBase.Properties.SKU.getFormatter().format(this, getPromoActionInstanceSku().getSku());
    }

    private void initializeLayout() {
        PromoActionInstanceSkuDetailFragment fragment = PromoActionInstanceSkuDetailFragment.newInstance();
        getSupportFragmentManager().beginTransaction() //
                .replace(R.id.pnlContainer, fragment) //
                .commit();
    }

    private void refreshToolbar() {
        // Delete is hidden for a temporary record, because Cancel already discards such a record
        // through the fragment's onCancel.
        itemDelete.setVisibility(getPromoActionInstanceSku().isTemporary() ? View.GONE : View.VISIBLE);
    }

    private void onApplyClick() {
        // On success the activity closes. On failure the messages, joined with newlines, appear in
        // a dialog with a single back button, and the activity stays open so the user can correct
        // the input.
        ResultCollection result = getWrappedFragment().onSave();
        if (result.isSuccess()) {
            finish();
        } else {
            InformationDialog.newInstance(getActivityTitle(), result.getDescriptions("\n"), getString(R.string.back)) //
                    .show(getSupportFragmentManager(), "ConfirmationDialog");
        }
    }

    private void onCancelClick() {
        // The fragment marks a temporary record for deletion. Nothing entered is saved before the
        // activity finishes.
        getWrappedFragment().onCancel();
        finish();
    }

    private void onDeleteClick() {
        // Only opens the confirmation. The deletion and finish happen in onPositiveClick.
        ConfirmationDialogFragment.newDeleteRecordDialogInstance(null, null, null, getActivityTitle()) //
                .show(getSupportFragmentManager(), "ConfirmationDialog");
    }

    private PromoActionInstanceSkuDetailFragment getWrappedFragment() {
        // The fragment added by initializeLayout or restored by the fragment manager. Every action
        // method depends on it being present in pnlContainer.
        return (PromoActionInstanceSkuDetailFragment) getSupportFragmentManager()
                .findFragmentById(R.id.pnlContainer);
    }

}
