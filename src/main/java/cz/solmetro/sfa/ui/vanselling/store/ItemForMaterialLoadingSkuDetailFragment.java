/*
 * Shows and edits one SKU line of a stock movement in a dialog. The amount picker and, for
 * compensation movements, a retail price field write straight into the movement item, and each
 * change recalculates the total. updateControls is the one place that pushes the item back into
 * the views. It also creates the movement item when the SKU has none, sets Active or Inactive from
 * the amount, saves the item and asks the host activity to refresh that SKU's row. The
 * _recalculating flag is raised during that refresh so the picker and text listeners ignore the
 * values it writes.
 */
package cz.solmetro.sfa.ui.vanselling.store;

import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.io.BlobArticle;
import cz.solmetro.amber.ui.DecimalNumberPicker;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.amber.utils.WindowUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.SkuMovement;
import cz.solmetro.sfa.entities.SkuMovementItem;
import cz.solmetro.sfa.entities.base.SettingBase;
import cz.solmetro.sfa.ui.IMasterContainer;
import cz.solmetro.sfa.ui.dialogs.PhotoViewDialogFragment;

import java.io.InputStream;

public class ItemForMaterialLoadingSkuDetailFragment extends DialogFragmentBase {

    private SkuMovement _movement;
    private SkuMovementItem _movementItem = null;
    ItemForMaterialLoadingAdapter.AdapterItem _item = null;
    /**
     * True while updateControls writes into the views; the amount and price listeners check it so
     * programmatic updates are not taken as user edits.
     */
    private boolean _recalculating = false;

    DecimalNumberPicker dnpAmount;
    TextView lblTotalPrice;
    TextView lblUnit;
    TextView lblBasePricePerUnit;
    TextView lblSkuName;
    EditText txtRetailPrice;
    ImageView _imgPhoto;
    Spinner _spReason;
    View pnlRetailPrice;
    Boolean _imgPhotoWasSet;

    boolean _isReadOnly = false;

    /**
     * The fields are set directly rather than through arguments, so they live only on this
     * instance; the movement item may be null here and is then created in updateControls.
     */
    public static ItemForMaterialLoadingSkuDetailFragment newInstance(ItemForMaterialLoadingAdapter.AdapterItem item, SkuMovement movement) {
        ItemForMaterialLoadingSkuDetailFragment f = new ItemForMaterialLoadingSkuDetailFragment();
        f._item = item;
        f._movement = movement;
        f._movementItem = item.getMovementItem();
            return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.item_for_material_loading_sku_detail_fragment, container, false);

        // Views are wired only when a movement was handed in through newInstance; otherwise the
        // layout is returned with no data or listeners.
        if (_movement != null)
            findViews(rootView);

        // The title feature has to be requested before the dialog shows its content; when there is
        // no dialog, nothing is changed.
        if (getDialog() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        WindowUtils.hideSoftKeyboard(getActivity());

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // Only an Active item is saved on pause; an item brought to zero amount was already saved
        // as Inactive by updateControls.
        if (_movementItem != null && _movementItem.getState().equals(EntityState.Active)) {
            getDao(SkuMovementItem.class).save(_movementItem);
        }
        super.onPause();
    }


    private void findViews(View rootView){

        lblSkuName = rootView.findViewById(R.id.lblSkuName);
        lblSkuName.setText(_item.getSku().getName());
        dnpAmount = rootView.findViewById(R.id.dnpAmount);

        dnpAmount.setOnChangeListener(new DecimalNumberPicker.OnChangedListener() {
            @Override
            public void onChanged(DecimalNumberPicker picker, SfaDecimal oldVal, SfaDecimal newVal) {
                // Changes written by updateControls itself are skipped, as are notifications where
                // the value did not change.
                if (!_recalculating) {
                    if (newVal.equals(oldVal))
                        return;
                    _movementItem.setAmount(newVal);
                    // A zero amount makes the item Inactive and any other amount Active. The total
                    // is price times amount rounded to the price digits, e.g. 12.5 × 3 = 37.5;
                    // with no price the total is left as it was.
                    _movementItem.setState(newVal.equals(SfaDecimal.ZERO) ? EntityState.Inactive : EntityState.Active);
                    if (_movementItem.getPricePerUnit() != null) {
                        _movementItem.setTotalPrice(_movementItem.getPricePerUnit().multiply(_movementItem.getAmount()).setScale(SettingBase.getRoundingDigits_Price()));
                    }
                    updateControls();
                }
            }
        });

        pnlRetailPrice = rootView.findViewById(R.id.pnlRetailPrice);
        // The retail price panel appears only for movements whose purpose is compensation.
        pnlRetailPrice.setVisibility(_movement.getPurposeId().equals(CatalogContainer.SkuStoreItemPurposes.ForCompensation) ? View.VISIBLE : View.GONE);
        txtRetailPrice = rootView.findViewById(R.id.txtRetailPrice);
        txtRetailPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                if (!_recalculating) {
                    // If the text does not parse, the field shows an error and the previous price
                    // stays on the item.
                    try{
                        _movementItem.setPricePerUnit(new SfaDecimal(txtRetailPrice.getText().toString()));
                    } catch (Exception e) {
                        txtRetailPrice.setError(getString(R.string.wrong_value));
                    }

                    // While the text ends with a decimal point the user is still typing, so the
                    // total and views wait until a digit follows.
                    if (!arg0.toString().endsWith("."))
                    {
                        if (_movementItem.getPricePerUnit() != null) {
                            _movementItem.setTotalPrice(_movementItem.getPricePerUnit().multiply(_movementItem.getAmount()).setScale(SettingBase.getRoundingDigits_Price()));
                        }
                        updateControls();
                    }
                    txtRetailPrice.setSelection(txtRetailPrice.getText().length());
                }
            }
        });
        txtRetailPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    txtRetailPrice.setError(null);
                }
            }
        });

        lblTotalPrice = rootView.findViewById(R.id.lblTotalPrice);
        lblUnit = rootView.findViewById(R.id.lblUnit);
        lblBasePricePerUnit = rootView.findViewById(R.id.lblBasePricePerUnit);
        _imgPhoto = rootView.findViewById(R.id.imgPhoto);

        // The photo is decoded from the stored blob named by the SKU's primary photo; on any
        // exception the image stays empty, and running out of memory also shows a toast.
        try {
            InputStream inputStream = new BlobArticle(this::requireContext, _item.getSku().getPrimaryPhotoUniqueName()).get();
            _imgPhoto.setImageBitmap(BitmapFactory.decodeStream(inputStream));
        } catch (Exception e) {
            e.printStackTrace();
        } catch (java.lang.OutOfMemoryError e) {
            e.printStackTrace();
            ScreenUtils.showToast(getActivity(), "OutOfMemoryError - Failed to load image data");
        }

        _imgPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping opens the full photo only when the SKU has a primary photo id.
                if (_item != null && _item.getSku().getPrimaryPhotoUid() != null) {
                    PhotoViewDialogFragment.newInstance(null, _item.getSku().getPrimaryPhotoUid())
                            .show(getActivity().getSupportFragmentManager(), "show_photo");
                }
            }
        });

        updateControls();
    }

    /**
     * Returns true when the text holds something other than blanks or a lone zero: null, "  " and
     * " 0 " give false, while "0.0" gives true because only the exact string "0" is rejected.
     */
    public static boolean checkNullValues(final String txt) {
        if (txt != null) {
            String trim = txt.trim();
            return !trim.equals("") && !trim.equals("0");
        }
        return false;
    }

    public void updateControls() {
        // Raised for the whole method so the listeners fired by setCurrentValue and setText below
        // do not write back into the item.
        _recalculating = true;

        // With no movement item yet, the SKU is added to the movement and the new item stored on
        // the adapter item; an existing item that is not Active is reset to zero amount, and to
        // zero total when it has a price.
        if (_item.getMovementItem() == null)
            _item.setItem(_movement.addItem(_item.getSku()));
        else if (!_item.getMovementItem().getState().equals(EntityState.Active)) {
            _item.getMovementItem().setAmount(SfaDecimal.ZERO);
            if (_item.getMovementItem().getPricePerUnit() != null)
                _item.getMovementItem().setTotalPrice(SfaDecimal.ZERO);
        }

        _movementItem = _item.getMovementItem();

        dnpAmount.setAllowDecimalValue(_item.getSku().getBasicUnit().getIsDecimalAmountAllowed());
        dnpAmount.setCurrentValue(_movementItem.getAmount());

        // While the user is typing in the field, its text is left as entered.
        if (_movementItem.getPricePerUnit() != null && !txtRetailPrice.hasFocus()) {
            SfaDecimal price = _movementItem.getPricePerUnit();
            // Whole prices are shown without decimals, e.g. 25.00 appears as 25.
            if (price.isInteger())
                txtRetailPrice.setText(price.setScale(0).toString());
            else
                txtRetailPrice.setText(price.toString());
        }
        lblTotalPrice.setText(_movementItem.getTotalPrice() != null ? TextUtils.formatPriceWithCurrency(_movementItem.getTotalPrice()) : "");
        lblBasePricePerUnit.setText(TextUtils.formatPriceWithCurrency(_movementItem.getSku().getPricePerBasicUnit()));
        lblUnit.setText(_movementItem.getSku().getBasicUnit().getName());

        // The state follows the amount: above zero makes it Active, and an Active item at zero
        // becomes Inactive; other states are left as they are.
        if (_movementItem.getAmount().moreThan(SfaDecimal.ZERO)) {
            _movementItem.setState(EntityState.Active);
        }
        else if (_movementItem.getState().equals(EntityState.Active)){
            _movementItem.setState(EntityState.Inactive);
        }

        // The item is saved on every refresh, including the first one when the dialog opens.
        getDao(SkuMovementItem.class).save(_movementItem);

        if (getActivity() instanceof IMasterContainer){
            ((IMasterContainer) getActivity()).refreshItem(_item.getSkuId());
        }

        _recalculating = false;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        FragmentActivity activity = getActivity();
        // The activity is told about the dismissal when it implements OnDismissListener.
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }
    }


}
