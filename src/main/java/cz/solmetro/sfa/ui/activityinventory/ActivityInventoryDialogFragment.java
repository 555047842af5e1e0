/*
 * Shows and edits one activity inventory item in a dialog, then saves it. The item is loaded
 * through the DAO by the id in the arguments. The SKU name, store amount, declared amount,
 * discrepancy reason, inventory and serial numbers, revision date and photos are written into the
 * views. The Apply button checks the input before anything is written back. On success the item is
 * saved, the dialog closes, and the target fragment or host activity is told through
 * IActivityInventoryDialog. Each call to getActivityInventoryItem loads a separate copy from the
 * DAO, so the copy read for display is not the copy that gets saved.
 */
package cz.solmetro.sfa.ui.activityinventory;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.EntityUtils;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.ui.DecimalNumberPicker;
import cz.solmetro.amber.ui.SfaDateTimePicker;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.utils.BitmapUtils;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.amber.utils.SimpleEntityAdapter;
import cz.solmetro.amber.utils.TabletUtils;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ActivityInventoryItem;
import cz.solmetro.sfa.entities.CollectAttributeSetting;
import cz.solmetro.sfa.entities.InputType;
import cz.solmetro.sfa.entities.InventoryDiscrepancyReason;
import cz.solmetro.sfa.entities.SkuStoreItem;
import cz.solmetro.sfa.filters.InventoryDiscrepancyReasonFilter;
import cz.solmetro.sfa.filters.SkuStoreItemFilter;
import cz.solmetro.sfa.ui.DetailActivity;
import cz.solmetro.sfa.ui.presentation.PresentationActivity;
import cz.solmetro.sfa.ui.products.ProductDetailDialog;
import cz.solmetro.sfa.ui.products.ProductsDetailFragmentProvider;

import java.util.List;
import java.util.UUID;

public class ActivityInventoryDialogFragment extends DialogFragmentBase {
    /**
     * Read from the arguments at the start of onCreateDialog. Every DAO load depends on it, so
     * nothing may call getActivityInventoryItem before that point.
     */
    private UUID _itemId;
    private EditText txtInventoryNumber;
    private EditText txtSerialNumber;
    private EditText txtDescription;
    private TextView lblName;
    private DecimalNumberPicker nmbDeclaredAmount;
    private TextView lblRegistredAmount;
    private Spinner spNonComplianceReason;
    private ImageButton btnProduct;
    private SfaDateTimePicker dpRevisionDate;
    /**
     * Position 0 of this adapter holds a null placeholder meaning "no reason chosen". Apply relies
     * on that position for its validation.
     */
    private SimpleEntityAdapter<InventoryDiscrepancyReason> _resonsAdapter;
    private LinearLayout listPhotos;
    private View pnlPhotos;
    /**
     * Stays null when photo collection is disabled for the inventory, and the thumbnail loop is
     * then skipped.
     */
    private List<Blob> _photos;
    private int _paddingMedium;
    private int _paddingMicro;
    private View pnlInventoryNumber;
    private View pnlSerialNumber;
    private View pnlRevisionDate;
    /**
     * Taken from the theme's preferred list item height. Photos are decoded at this width and half
     * of it as height.
     */
    private int _prefferedPhotoWidth;

    /**
     * Passes the item's id to the id-based overload.
     */
    public static ActivityInventoryDialogFragment newInstance(Fragment parent, ActivityInventoryItem item, InputType inputType) {
        return newInstance(parent, EntityUtils.getNullableId(item), inputType);
    }

    /**
     * The id and input type go into the arguments so they survive fragment recreation. The parent
     * becomes the target fragment with request code 0. If no target is set, the result goes to the
     * host activity instead.
     */
    public static ActivityInventoryDialogFragment newInstance(Fragment parent, UUID id, InputType inputType) {
        ActivityInventoryDialogFragment fragment = new ActivityInventoryDialogFragment();
        fragment.setTargetFragment(parent, 0);
        Bundle arguments = new Bundle();
        arguments.putSerializable("ActivityInventoryItemUid", id);
        arguments.putSerializable("InputType", inputType);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onResume() {
        // Gives tablets a fixed dialog width of 600 dp with content height. Phones keep the
        // default dialog size.
        if (getDialog() != null && TabletUtils.isTablet(getActivity())) {
            int width = ScreenUtils.dpToPixels(getActivity(), 600);
            getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        super.onResume();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog;
        // Connect the proper parts of XML to the corresponding parts
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated without a parent because the AlertDialog built below hosts it.
        View layout = inflater.inflate(R.layout.activity_inventory_dialog_fragment, null);
        btnProduct = (ImageButton) layout.findViewById(R.id.btnProduct);
        lblName = (TextView) layout.findViewById(R.id.lblName);
        lblRegistredAmount = (TextView) layout.findViewById(R.id.lblRegistredAmount);
        nmbDeclaredAmount = (DecimalNumberPicker) layout.findViewById(R.id.nmbDeclaredAmount);
        spNonComplianceReason = (Spinner) layout.findViewById(R.id.spNonComplianceReason);
        txtDescription = (EditText) layout.findViewById(R.id.txtDescription);
        txtInventoryNumber = (EditText) layout.findViewById(R.id.txtInventoryNumber);
        pnlInventoryNumber = layout.findViewById(R.id.pnlInventoryNumber);
        txtSerialNumber = (EditText) layout.findViewById(R.id.txtSerialNumber);
        pnlSerialNumber = layout.findViewById(R.id.pnlSerialNumber);
        dpRevisionDate = (SfaDateTimePicker) layout.findViewById(R.id.dpRevisionDate);
        pnlRevisionDate = layout.findViewById(R.id.pnlRevisionDate);

        listPhotos = (LinearLayout) layout.findViewById(R.id.listPhotos);
        pnlPhotos = layout.findViewById(R.id.pnlPhotos);

        // Read arguments
        _itemId = (UUID) getArguments().getSerializable("ActivityInventoryItemUid");

        // Read from the database
        final ActivityInventoryItem item = getActivityInventoryItem();

        // Load discrepancy reasons
        loadInventoryDiscrepancyReasons();

        // Write to the views
        lblName.setText(item.getSku().getName());
        lblRegistredAmount.setText(TextUtils.formatDecimal(item.getStoreAmount()));
        nmbDeclaredAmount.setAllowDecimalValue(item.getSku().getBasicUnit().getIsDecimalAmountAllowed());
        nmbDeclaredAmount.setCurrentValue(item.getInventoryAmount());
        // When the declared amount equals the store amount there is no discrepancy, so the
        // placeholder is selected and the spinner is locked. For example, store 5 and declared 5
        // disables it. A null declared amount enables the spinner and selects the saved reason.
        if ((item.getInventoryAmount() != null && item.getInventoryAmount().equals(item.getStoreAmount()))) {
            spNonComplianceReason.setSelection(0);
            spNonComplianceReason.setEnabled(false);
        } else {
            spNonComplianceReason.setSelection(_resonsAdapter.getPosition(item.getDiscrepancyReason(), true));
            spNonComplianceReason.setEnabled(true);
        }
        txtInventoryNumber.setText(item.getInventoryNumber());
        txtInventoryNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so the notice appears on each change while the field is
                // not empty.
                if (!s.toString().isEmpty())
                    ScreenUtils.showToast(getActivity(),R.string.particular_item_from_filling_inventory_number) ;

            }
        });
        txtSerialNumber.setText(item.getSerialNumber());
        txtDescription.setText(item.getDescription());
        dpRevisionDate.setSelectedDate(item.getRevisionDate());

        // Set listeneres
        nmbDeclaredAmount.setOnChangeListener(new DecimalNumberPicker.OnChangedListener() {
            public void onChanged(DecimalNumberPicker picker, SfaDecimal oldCurrent, SfaDecimal newCurrent) {
                // When the amount moves away from the store amount, the spinner is only
                // re-enabled. Its selection is left as it was, and Apply then demands a reason.
                if (newCurrent != null && newCurrent.equals(item.getStoreAmount())) {
                    spNonComplianceReason.setSelection(0);
                    spNonComplianceReason.setEnabled(false);
                } else {
                    spNonComplianceReason.setEnabled(true);
                }
            }
        });

        // setup visibility for Inventory Number and serial number control for amount==0
        pnlInventoryNumber.setVisibility(item.getStoreAmount().equals(SfaDecimal.ZERO) ? View.VISIBLE : View.GONE);
        pnlSerialNumber.setVisibility(item.getStoreAmount().equals(SfaDecimal.ZERO) ? View.VISIBLE : View.GONE);

        pnlRevisionDate.setVisibility(!item.getStoreAmount().equals(SfaDecimal.ZERO) ? View.GONE : View.VISIBLE);
        // setup visibility photos
        if (item.getActivityInventory().getInventory().getCollectItemPhoto().equals(CollectAttributeSetting.DISIABLED)) {
            pnlPhotos.setVisibility(View.GONE);
        } else {
            _photos = item.getPhotos();
            // Only computed when photos are collected, because only then are thumbnails built.
            _prefferedPhotoWidth = (int) ScreenUtils.getItemHeight(getActivity(), android.R.attr.listPreferredItemHeight);
            _paddingMedium = (int) getResources().getDimension(R.dimen.PaddingMedium);
            _paddingMicro = (int) getResources().getDimension(R.dimen.PaddingMicro);
        }

        if (_photos != null && _photos.size() > 0) {
            for (final Blob b : _photos) {
                ImageView image = new ImageView(getActivity());
                image.setBackgroundResource(R.drawable.ic_list_photo);
                // The decoded bitmap from the blob's file replaces the background resource set on
                // the line before.
                image.setBackground(new BitmapDrawable(getResources(), BitmapUtils.decodeSampledBitmapFromFile(b.getUniqueName(), _prefferedPhotoWidth, _prefferedPhotoWidth / 2)));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                layoutParams.setMargins(_paddingMedium, _paddingMedium, _paddingMicro, _paddingMedium);
                image.setLayoutParams(layoutParams);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the presentation screen for this blob's id.
                        PresentationActivity.startPresentation(getActivity(), b.getId(), 1);
                    }
                });
                listPhotos.addView(image);
            }
        }

        btnProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when the item has no SKU. Tablets get a product detail dialog.
                // Phones start DetailActivity with the id and the provider class in its extras.
                if (item.getSkuId() != null) {
                    if (TabletUtils.isTablet(getActivity())) {
                        ProductDetailDialog.newInstance(ActivityInventoryDialogFragment.this, item.getSkuId()).show(getFragmentManager(), "detail");
                    } else {
                        Bundle args = new Bundle();
                        args.putSerializable("id", item.getSkuId());
                        args.putSerializable("detail", ProductsDetailFragmentProvider.class);
                        Intent intent = new Intent(getActivity(), DetailActivity.class);
                        intent.putExtras(args);
                        startActivity(intent);
                    }
                }
            }
        });

        // Build the dialog

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(layout);
        // Left empty on purpose. The working handler is attached in onShow, because a listener
        // passed here would close the dialog on every click, even when validation fails.
        builder.setPositiveButton(getString(R.string.apply), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int arg1) {
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        final AlertDialog dialog1 = builder.create();
        dialog = dialog1;
        // Do not dismiss the dialog when the APPLY button is clicked
        dialog1.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The dialog's buttons only exist once it is shown, which is why this lookup sits
                // in the show listener.
                Button button = dialog1.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new CustomListener(dialog1));
            }
        });
        return dialog;
    }

    /**
     * Loads the active discrepancy reasons for this item's inventory. A null is then inserted at
     * index 0 as the placeholder that the spinner selection and Apply validation rely on.
     */
    private void loadInventoryDiscrepancyReasons() {
        InventoryDiscrepancyReasonFilter filter = new InventoryDiscrepancyReasonFilter();
        filter.state = EntityState.Active;
        filter.inventoryId = getActivityInventoryItem().getActivityInventory().getInventory().getId();
        List<InventoryDiscrepancyReason> itemSource = getDao(InventoryDiscrepancyReason.class).getByFilter(filter);
        itemSource.add(0, null);
        _resonsAdapter = Utils.createSimpleEntityAdapter(getActivity(), itemSource, new DefaultNameFormatter(R.string.non_compliance_reason_spinner));
        spNonComplianceReason.setAdapter(_resonsAdapter);
    }

    /**
     * Handles Apply. The dialog stays open and a toast explains the problem until the input passes
     * both checks.
     */
    private class CustomListener implements View.OnClickListener {
        private final Dialog dialog;

        public CustomListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // A reason is required whenever the spinner is enabled, that is, whenever the declared
            // amount differs from the store amount.
            if (spNonComplianceReason.isEnabled() && spNonComplianceReason.getSelectedItemPosition() == 0) {
                ScreenUtils.showToast(getActivity(), R.string.non_compliance_reason_not_filled);
            } else if (!txtInventoryNumber.getText().toString().isEmpty() && !(nmbDeclaredAmount.getCurrentValue().equals(SfaDecimal.ONE)) && !(nmbDeclaredAmount.getCurrentValue().equals(SfaDecimal.ZERO))) {
                ScreenUtils.showToast(getActivity(), R.string.particular_item_amout_error);
            } else {
                // Reloads the item from the DAO, so the values written below go onto a fresh copy.
                final ActivityInventoryItem item = getActivityInventoryItem();
                // The input type from the arguments is written only once. Later edits keep the
                // value the item already has.
                if (item.getInputType() == InputType.NOT_SET) {
                    item.setInputType((InputType) getArguments().getSerializable("InputType"));
                }
                item.setDescription(txtDescription.getText().toString());
                item.setInventoryAmount(nmbDeclaredAmount.getCurrentValue());
                item.setDiscrepancyReason(spNonComplianceReason.getSelectedItem() != null ? (InventoryDiscrepancyReason) spNonComplianceReason.getSelectedItem() : null);

                // Runs only when the store amount is zero and the inventory number was changed.
                // Otherwise the inventory number, particular item flag and id are left untouched.
                if (item.getStoreAmount().equals(SfaDecimal.ZERO) && !item.getInventoryNumber().equals(txtInventoryNumber.getText().toString())) {
                    SkuStoreItem skuStoreItem = null;

                    SkuStoreItemFilter filterSkuStoreItem = new SkuStoreItemFilter();
                    filterSkuStoreItem.SkuStoreId = item.getActivityInventory().getSkuStoreId();
                    filterSkuStoreItem.SkuId = item.getSkuId();
                    filterSkuStoreItem.PurposeId = item.getPurposeId();
                    filterSkuStoreItem.InventoryNumber =txtInventoryNumber.getText().toString();
                    filterSkuStoreItem.State = EntityState.Active;

                    // The loop keeps the last store item whose number matches exactly. When
                    // several match, the final one wins.
                    for (SkuStoreItem itItem : getDao(SkuStoreItem.class).getByFilter(filterSkuStoreItem)) {
                        if (itItem.getInventoryNumber().equals(txtInventoryNumber.getText().toString()))
                            skuStoreItem = itItem;
                    }

                    // A non-empty number marks the item as particular and gives it a new random
                    // id. A matching store item then overrides the flag, the id and the store
                    // amount.
                    item.setIsParticularItem(!txtInventoryNumber.getText().toString().isEmpty());
                    if (item.getIsParticularItem())
                        item.setParticularItemId(UUID.randomUUID());
                    item.setInventoryNumber(txtInventoryNumber.getText().toString());
                    item.setRevisionDate(dpRevisionDate.getSelectedDate());
                    if (skuStoreItem != null) {
                        item.setSkuStoreItem(skuStoreItem);
                        item.setStoreAmount(skuStoreItem.getAmount());
                        item.setIsParticularItem(skuStoreItem.getIsParticularItem());
                        item.setParticularItemId(skuStoreItem.getParticularItemId());
                    }
                }
                // The serial number is written only when it differs from the stored value.
                if (!item.getSerialNumber().equals(txtSerialNumber.getText().toString())){
                    item.setSerialNumber(txtSerialNumber.getText().toString());
                }

                // Writes the picker's date whenever it differs. This also covers items with a
                // nonzero store amount, where the date panel is hidden.
                if(item.getRevisionDate() == null ||!item.getRevisionDate().equals(dpRevisionDate.getSelectedDate()))
                    item.setRevisionDate(dpRevisionDate.getSelectedDate());

                // The item is saved before the dialog closes and the listener is called, so the
                // listener gets the persisted item.
                item.save();

                dialog.dismiss();
                // Without a target fragment, the host activity must implement
                // IActivityInventoryDialog. Otherwise the cast throws ClassCastException.
                if (getTargetFragment() == null) {
                    ((IActivityInventoryDialog) getActivity()).editActivityInventoryItem(item);
                } else {
                    ((IActivityInventoryDialog) getTargetFragment()).editActivityInventoryItem(item);
                }

            }
        }
    }

    /**
     * Each call goes to the DAO and returns a separate instance. Unsaved changes on one copy are
     * not visible on another.
     */
    public ActivityInventoryItem getActivityInventoryItem() {
        return getDao(ActivityInventoryItem.class).load(_itemId);
    }

    /**
     * Receives the saved item after a successful Apply.
     */
    public interface IActivityInventoryDialog {
        void editActivityInventoryItem(ActivityInventoryItem item);
    }
}
