/*
 * Shows one SkuStoreItem, loaded by UUID from the fragment arguments, and lets the user edit it or
 * convert it into a particular item. onCreate loads the item and onFindViews hands off to
 * updateControls, which fills the views, attaches click listeners only where editing is allowed
 * and loads the product photo. Edit clicks open SkuStoreItemEditDialogFragment, whose callback
 * editSkuStoreItem redraws the views and asks an IMasterContainer host to refresh the row. A
 * confirmed conversion in onPositiveClick redraws, moves the master selection and closes a hosting
 * SkuStoreItemDetailDialog.
 */
package cz.solmetro.sfa.ui.store;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.io.BlobArticle;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.amber.utils.TabletUtils;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.entities.SkuMovementReason;
import cz.solmetro.sfa.entities.SkuStoreItem;
import cz.solmetro.sfa.ui.DetailActivity;
import cz.solmetro.sfa.ui.IMasterContainer;
import cz.solmetro.sfa.ui.customer.CustomerSectionFragment;
import cz.solmetro.sfa.ui.dialogs.ConfirmationDialogFragment;
import cz.solmetro.sfa.ui.presentation.PresentationActivity;
import cz.solmetro.sfa.ui.products.ProductDetailDialog;
import cz.solmetro.sfa.ui.products.ProductsDetailFragmentProvider;

import java.util.UUID;

public class PersonalStoreDetailFragment extends FragmentBase implements SkuStoreItemEditDialogFragment.ISkuStoreItemEditDialog, ConfirmationDialogFragment.Listener {

    @IView
    private TextView name;
    @IView
    private TextView code;
    @IView
    private TextView inventory_number;
    @IView
    private TextView inventory_number_label;
    @IView
    private TextView serial_number;
    @IView
    private TextView serial_number_label;
    @IView
    private TextView amount;
    @IView
    private TextView store_item_purpose;
    @IView
    private TextView description;
    @IView
    private TextView description_label;
    @IView
    private TextView store_item_revision_date;
    @IView
    private TextView store_item_revision_date_label;
    @IView
    private TextView txtTitle;
    @IView
    private TextView is_particular_item;
    @IView
    private TextView is_particular_item_label;
    @IView
    private ImageView image;
    /**
     * The item shown and edited; every later method reads it, so it must be loaded in onCreate.
     */
    private SkuStoreItem item;

    /**
     * Without an arguments bundle this throws IllegalArgumentException; the item is loaded only
     * when the item_id key is present, so callers must always supply that key.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        if (this.getArguments() == null) throw new IllegalArgumentException();
        if (this.getArguments().containsKey("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id")) {
            UUID itemId = (UUID) this.getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id");
            item = SfaApp.getInstance().getDao(SkuStoreItem.class).load(itemId);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.store_item_detail_fragment;
    }

    @Override
    protected void onFindViews(View view) {
        super.onFindViews(view);

        this.updateControls();
    }

    /**
     * Runs again after every edit and conversion, so it resets each view and listener on every
     * call, setting a listener to null wherever a field is not editable.
     */
    private void updateControls() {

        txtTitle.setText(item.getSku().getName());
        name.setText(item.getSku().getName());
        code.setText(item.getSku().getCode());
        inventory_number.setText(item.getInventoryNumber());
        serial_number.setText(item.getSerialNumber());
        is_particular_item.setText(item.getIsParticularItem() ? this.getResources().getString(R.string.yes) : this.getResources().getString(R.string.no));
        amount.setText(TextUtils.formatDecimal(item.getAmount()));
        // A missing purpose or revision date is shown as empty text rather than failing.
        store_item_purpose.setText(item.getPurpose() != null ? item.getPurpose().getName() : "");
        description.setText(item.getDescription());
        store_item_revision_date.setText(item.getRevisionDate() != null ? item.getRevisionDate().toStringFormatted() : "");

        // Serial number, description and revision date are editable only for particular items; the
        // inventory number additionally needs the device setting to allow it.
        this.serial_number.setOnClickListener(item.getIsParticularItem() ? editSkuStoreItemListener : null);
        this.serial_number_label.setOnClickListener(item.getIsParticularItem() ? editSkuStoreItemListener : null);
        this.inventory_number.setOnClickListener(Setting.geStoreItemInventoryNumberEditableOnDevice() && item.getIsParticularItem() ? editSkuStoreItemListener : null);
        this.inventory_number_label.setOnClickListener(Setting.geStoreItemInventoryNumberEditableOnDevice() && item.getIsParticularItem() ? editSkuStoreItemListener : null);
        this.description.setOnClickListener(item.getIsParticularItem() ? editSkuStoreItemListener : null);
        this.description_label.setOnClickListener(item.getIsParticularItem() ? editSkuStoreItemListener : null);
        this.store_item_revision_date.setOnClickListener(item.getIsParticularItem() ? editSkuStoreItemListener : null);
        this.store_item_revision_date_label.setOnClickListener(item.getIsParticularItem() ? editSkuStoreItemListener : null);

        // Conversion is offered only for a non-particular item with amount at least one: amount
        // 0.5, or an item already marked particular, gets the not-editable style and no listener.
        // The two listener lines below use the negated form of the same condition.
        this.is_particular_item.setTextAppearance(this.getContext(), item.getIsParticularItem() || item.getAmount().lessThan(SfaDecimal.ONE) ? R.style.group_layout_value_not_editable : R.style.group_layout_value_editable);
        this.is_particular_item.setOnClickListener(!item.getIsParticularItem() && !item.getAmount().lessThan(SfaDecimal.ONE) ? particularerListener : null);
        this.is_particular_item_label.setOnClickListener(!item.getIsParticularItem() && !item.getAmount().lessThan(SfaDecimal.ONE) ? particularerListener : null);

        // Stays null when the SKU has no photo id or when reading or decoding the blob fails.
        Bitmap bitmap = null;
        if (item.getSku().getPrimaryPhotoUid() != null) {

            // Any failure reading the blob is logged instead of thrown; decodeStream returning
            // null for undecodable data also ends in a hidden image.
            try {
                BlobArticle blob = new BlobArticle(this::requireContext, item.getSku().getPrimaryPhotoUniqueName());
                bitmap = BitmapFactory.decodeStream(blob.get());
            } catch (Exception e) {
                LogMessage.logException(e);
            }

            if (bitmap != null) {
                image.setImageBitmap(bitmap);
                image.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the image's layout space, unlike GONE.
                image.setVisibility(View.INVISIBLE);
            }

            // Attached whenever a photo id exists, even if decoding failed, and opens
            // PresentationActivity for that photo uid.
            image.setOnClickListener(v -> {
                PresentationActivity.startPresentation(getActivity(), item.getSku().getPrimaryPhotoUid(), 1);
            });
        } else {
            image.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Id 101 is the value onOptionsItemSelected matches against.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuItem item = menu.add(0, 101, 0, R.string.product);
        item.setIcon(R.drawable.ic_menu_info_details);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    /**
     * Returns false in every case, including after handling item 101.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 101) {
            SkuStoreItem salesOrderItem = this.item;

            // Tablets show the product detail as a dialog; phones start DetailActivity with the
            // SKU id and ProductsDetailFragmentProvider as extras.
            if (TabletUtils.isTablet(this.getActivity())) {
                ProductDetailDialog dlg = ProductDetailDialog.newInstance(this, salesOrderItem.getSku().getId());
                dlg.show(this.getFragmentManager(), "detail");
            } else {
                Bundle extras = new Bundle();
                extras.putSerializable("id", salesOrderItem.getSku().getId());
                extras.putSerializable("detail", ProductsDetailFragmentProvider.class);
                Intent intent = new Intent(this.getActivity(), DetailActivity.class);
                intent.putExtras(extras);
                startActivity(intent);
            }
        }
        return false;
    }

    private View.OnClickListener editSkuStoreItemListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Editing requires a movement reason for the item's own store as both source and
            // target; without one, a toast explains why and no dialog opens.
            if (SkuMovementReason.findReasonForEditStoreItem(PersonalStoreDetailFragment.this.item, PersonalStoreDetailFragment.this.item.getSkuStore(), PersonalStoreDetailFragment.this.item.getSkuStore()) == null) {
                ScreenUtils.showToast(PersonalStoreDetailFragment.this.getContext(), PersonalStoreDetailFragment.this.getResources().getString(R.string.cannot_be_edited) + " - " + PersonalStoreDetailFragment.this.getResources().getString(R.string.no_sku_movement_reason_was_found));
                return;
            }

            SkuStoreItemEditDialogFragment dlg = SkuStoreItemEditDialogFragment.newInstance(PersonalStoreDetailFragment.this, PersonalStoreDetailFragment.this.item);
            dlg.show(PersonalStoreDetailFragment.this.getFragmentManager(), "editSkuStoreItem");
            // Runs the show transaction immediately instead of on a later pass of the main loop.
            PersonalStoreDetailFragment.this.getFragmentManager().executePendingTransactions();
        }
    };

    /**
     * Because this fragment is passed as the dialog listener, the user's answer comes back through
     * onPositiveClick or onNegativeClick.
     */
    private View.OnClickListener particularerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            ConfirmationDialogFragment.newInstance(PersonalStoreDetailFragment.this, null, null, item.getSku().getName(),
                    SfaApp.getResString(R.string.transfer_store_item_into_particular_confimation_message),
                    SfaApp.getResString(R.string.yes), SfaApp.getResString(R.string.no))
                    .show(getFragmentManager(), "ConfirmationDialog");
        }
    };

    /**
     * Called by the edit dialog and by onPositiveClick; redraws the views and asks the host, when
     * it is an IMasterContainer, to refresh the list row by id.
     */
    @Override
    public void editSkuStoreItem(SkuStoreItem skuStoreItem) {
        updateControls();

        if (getActivity() instanceof IMasterContainer) {
            ((IMasterContainer) getActivity()).refreshItem(skuStoreItem.getId());
        }
    }

    @Override
    public void onPositiveClick(ConfirmationDialogFragment dialog, UUID id, Integer count) {

        // A null result is reported below with the no-movement-reason toast.
        SkuStoreItem particularSkuStoreItem = item.convertToParticularItem();
        // The original item is redrawn whether or not conversion succeeded.
        editSkuStoreItem(item);

        // If the original amount reached zero while the personal store section is loaded, the
        // master selects the new particular item; if the customer section is loaded, it selects
        // the store owner's id; otherwise the selection is left unchanged.
        if (particularSkuStoreItem == null) {
            ScreenUtils.showToast(getContext(), R.string.no_sku_movement_reason_was_found);
        } else if (item.getAmount().equals(SfaDecimal.ZERO) && getActivity() instanceof IMasterContainer && ((IMasterContainer) getActivity()).getLoadedSection().getMenuId().equals(Integer.toString(PersonalStoreSectionFragment.MENU_ID)))

            ((IMasterContainer) getActivity()).onItemSelected(particularSkuStoreItem.getId());
        else if (getActivity() instanceof IMasterContainer && ((IMasterContainer) getActivity()).getLoadedSection().getMenuId().equals(Integer.toString(CustomerSectionFragment.MENU_ID)))
            ((IMasterContainer) getActivity()).onItemSelected(particularSkuStoreItem.getSkuStore().getOwnerId());

        // When shown inside a SkuStoreItemDetailDialog, that dialog is closed after the conversion
        // is handled.
        if (getParentFragment() instanceof SkuStoreItemDetailDialog)
            ((SkuStoreItemDetailDialog) getParentFragment()).dismiss();
    }

    @Override
    public void onNegativeClick(ConfirmationDialogFragment dialog, UUID id, Integer count) {
    }
}
