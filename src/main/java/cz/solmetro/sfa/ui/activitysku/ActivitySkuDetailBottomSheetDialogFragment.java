/*
 * Shows a bottom sheet for editing the store-check values of one SKU row, such as prices,
 * presence, shelf state, faces, order amount, stock and shelf figures, three tri-state flags and a
 * comment. newInstance packs the current values into a serializable ActivitySkuMessenger and adds
 * one flag per field from the StoreCheck, all stored in the fragment arguments, and requires a
 * target fragment that implements Listener. onCreateView then runs findViews, loadShelfStateTypes
 * and updateData in that order: panels are hidden and read-only is decided first, then the spinner
 * adapter is built, then the controls are filled from the snapshot. sendResults reads the controls
 * back into a new messenger and hands it to the target's onPositiveClick, either when the sheet is
 * cancelled in editable mode or just before a questionnaire is started.
 */
package cz.solmetro.sfa.ui.activitysku;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.ui.DecimalNumberPicker;
import cz.solmetro.amber.ui.DefaultCheckedProcedure;
import cz.solmetro.amber.ui.NumberPicker;
import cz.solmetro.amber.utils.SimpleEntityAdapter;
import cz.solmetro.amber.utils.TabletUtils;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.ActivitySkuData;
import cz.solmetro.sfa.entities.ActivityQuestionnaireCompletionState;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivitySku;
import cz.solmetro.sfa.entities.ActivityStoreCheck;
import cz.solmetro.sfa.entities.OrderItem;
import cz.solmetro.sfa.entities.ScenarioStepDefinition;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.entities.ShelfStateType;
import cz.solmetro.sfa.entities.StoreCheck;
import cz.solmetro.sfa.filters.ShelfStateTypeFilter;
import cz.solmetro.sfa.ui.DetailActivity;
import cz.solmetro.sfa.ui.products.ProductDetailDialog;
import cz.solmetro.sfa.ui.products.ProductsDetailFragmentProvider;
import cz.solmetro.sfa.ui.questionnaire.StartActivityQuestionnaireActivity;
import cz.solmetro.sfa.ui.storecheck.ActivityStoreCheckEditMode;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Holds the form state shared by findViews, updateData and sendResults; the three Boolean value
 * fields are tri-state, and null means "not answered".
 */
public class ActivitySkuDetailBottomSheetDialogFragment extends BottomSheetDialogFragment {
    private TextView title;
    private TextView did;
    private EditText price;
    private CheckBox present;
    private Spinner shelfState;
    private NumberPicker faces;
    private DecimalNumberPicker order;
    private TextView order_label;
    /**
     * Set from the snapshot in updateData and passed back unchanged in sendResults, since the
     * sheet offers no control for changing the unit.
     */
    private String orderUnitName;
    private NumberPicker stock_amount;
    private NumberPicker shelf_share;
    private NumberPicker shelf_position;
    private ImageView shelf_share_fulfilled;
    private ImageView is_exposed;
    private ImageView is_in_menu;
    private EditText promo_price;
    private EditText sales_volume;
    private EditText comment;
    private ImageButton btnProduct;
    private ImageView questionnaire;
    private View questionnaire_panel;
    /**
     * Taken from the messenger id in updateData; it is used for every ActivitySku dao load and as
     * the id of the result messenger.
     */
    private UUID activitySkuId;
    /**
     * Built in loadShelfStateTypes with a null first entry; updateData calls getPosition on it, so
     * it must exist before updateData runs.
     */
    private SimpleEntityAdapter<ShelfStateType> typeAdapter;
    /**
     * Re-entrancy guard for the price watchers, so that text set by code does not clear the other
     * price field.
     */
    private boolean updatingPriceControls;
    /**
     * Tri-state values: null shows the unchecked image, true the checked image and false the
     * crossed image; each click cycles them.
     */
    private Boolean shelf_share_fulfilled_value;
    private Boolean is_exposed_value;
    private Boolean is_in_menu_value;
    /**
     * Stays false when the arguments carry no read-only key; it is read in findViews before the
     * tri-state click listeners are attached.
     */
    private boolean _isReadOnly;

    private static final String EXTRAS_SKU_SHORT_NAME = "cz.solmetro.ActivitySkuDetailFragment.sku_short_name";
    private static final String EXTRAS_SKU_CUSTOMER_CODE = "cz.solmetro.ActivitySkuDetailFragment.sku_customer_code";
    private static final String EXTRAS_SKU_IN_STOCK = "cz.solmetro.sfa.ui.order.ActivitySkuDetailFragment.inStock";
    private static final String EXTRAS_VIEW_ID = "cz.solmetro.ActivitySkuDetailFragment.view_id";
    private static final String EXTRAS_IS_READ_ONLY = "cz.solmetro.ActivitySkuDetailFragment.is_read_only";

    /**
     * Per-field collect flags: findViews hides a panel only when its key is present and false, so
     * a missing key leaves the panel visible.
     */
    private static final String EXTRAS_COLLECT_FACES = "cz.solmetro.ActivitySkuDetailFragment.collect_faces";
    private static final String EXTRAS_COLLECT_PRESENCE = "cz.solmetro.ActivitySkuDetailFragment.collect_presence";
    private static final String EXTRAS_COLLECT_PRICE_CHECK = "cz.solmetro.ActivitySkuDetailFragment.collect_price_check";
    private static final String EXTRAS_COLLECT_PROMO_PRICE_CHECK = "cz.solmetro.ActivitySkuDetailFragment.collect_promo_price_check";
    private static final String EXTRAS_COLLECT_STOCK_AMOUNT = "cz.solmetro.ActivitySkuDetailFragment.collect_stock_amount";
    private static final String EXTRAS_COLLECT_SALES_VOLUME = "cz.solmetro.ActivitySkuDetailFragment.collect_sales_volume";
    private static final String EXTRAS_COLLECT_SHELF_SHARE = "cz.solmetro.ActivitySkuDetailFragment.collect_shelf_share";
    private static final String EXTRAS_COLLECT_SHELF_POSITION = "cz.solmetro.ActivitySkuDetailFragment.collect_shelf_position";
    private static final String EXTRAS_COLLECT_IS_SHELF_SHARE_FULFILLED = "cz.solmetro.ActivitySkuDetailFragment.collect_is_shelf_share_fulfilled";
    private static final String EXTRAS_COLLECT_IS_EXPOSED = "cz.solmetro.ActivitySkuDetailFragment.collect_is_exposed";
    private static final String EXTRAS_COLLECT_IS_IN_MENU = "cz.solmetro.ActivitySkuDetailFragment.collect_is_in_menu";
    private static final String EXTRAS_COLLECT_COMMENT = "cz.solmetro.ActivitySkuDetailFragment.collect_comment";
    private static final String EXTRAS_COLLECT_CAN_ORDER = "cz.solmetro.ActivitySkuDetailFragment.can_order";

    /**
     * Key of the serialized ActivitySkuMessenger that holds the values the controls start from.
     */
    private static final String EXTRAS_MESSENGER = "cz.solmetro.ActivitySkuDetailFragment.messenger";

    /**
     * Contract that the target fragment must implement; onPositiveClick receives the edited values
     * as a new messenger.
     */
    public interface Listener {
        void onPositiveClick(ActivitySkuMessenger messenger);

        void onNegativeClick(UUID id);
    }

    /**
     * Rejects a null target, a target that is not a Listener, and a null activity;
     * activityStoreCheck, item and mode are dereferenced without checks, so callers must pass
     * non-null values.
     */
    public static ActivitySkuDetailBottomSheetDialogFragment newInstance(Fragment target, ActivitySfa activity, ActivitySkuData item, ActivityStoreCheck activityStoreCheck, int parentViewId, ActivityStoreCheckEditMode mode) throws Exception {
        if (target == null) {
            throw new IllegalArgumentException();
        }

        if (!(target instanceof Listener)) {
            throw new ClassCastException(target.toString() + " must implement " + Listener.class.getName());
        }

        if (activity == null) {
            throw new IllegalArgumentException();
        }

        StoreCheck storeCheck = activityStoreCheck.getStoreCheck();

        // When the activity has no order item for this SKU, the order starts at zero in the SKU's
        // basic unit name; otherwise the existing item's amount and unit are used.
        SfaDecimal orderAmount = SfaDecimal.ZERO;
        String orderAmountUnit = null;
        OrderItem orderItem = item.getOrderItem(activity, false);
        if (orderItem != null) {
            orderAmount = orderItem.getAmount();
            orderAmountUnit = orderItem.getUnit().getName();
        } else {
            orderAmountUnit = item.skuBasicUnitName;
        }


        // The listed flag starts as false, so the presence checkbox always opens unchecked; the
        // last argument allows decimal order amounts only when the order SKU and its basic unit
        // both exist and that unit permits decimals.
        ActivitySkuMessenger messangerResult = new ActivitySkuMessenger(
                item.id,
                item.priceCheck,
                false,
                item.shelfStateId,
                item.faces,
                orderAmount,
                orderAmountUnit,
                item.stockAmount,
                item.shelfShare,
                item.isShelfShareFulfilled,
                item.isExposed,
                item.isInMenu,
                item.shelfPosition,
                item.pricePromoCheck,
                item.salesVolume,
                item.comment,
                item.getSkuForOrder() != null && item.getSkuForOrder().getBasicUnit() != null && item.getSkuForOrder().getBasicUnit().getIsDecimalAmountAllowed()
        );
        Bundle arguments = new Bundle();
        // Uses the full SKU name whenever the short name is empty.
        arguments.putString(EXTRAS_SKU_SHORT_NAME, TextUtils.isEmpty(item.skuShortName) ? item.skuName : item.skuShortName);
        arguments.putString(EXTRAS_SKU_CUSTOMER_CODE, "");
        // Stock count of the order SKU, or zero when there is none; updateData may use it as the
        // upper limit for the order amount.
        arguments.putSerializable(EXTRAS_SKU_IN_STOCK, item.getSkuForOrder() == null ? SfaDecimal.ZERO : item.getSkuForOrder().getOnStockCount(null));
        arguments.putInt(EXTRAS_VIEW_ID, parentViewId);
        // The order panel is shown only if all three conditions hold: the store check allows
        // ordering, the item can be ordered for this customer, and the scenario contains the order
        // step.
        arguments.putBoolean(EXTRAS_COLLECT_CAN_ORDER, storeCheck.getIsOrderingAllowed() && item.canOrder(activity.getCustomer()) && activity.getScenarioDefinition().contains(ScenarioStepDefinition.ORDER_STEP));
        arguments.putBoolean(EXTRAS_COLLECT_PRESENCE, storeCheck.getCollectPresence());
        arguments.putBoolean(EXTRAS_COLLECT_PRICE_CHECK, storeCheck.getCollectPriceCheck());
        arguments.putBoolean(EXTRAS_COLLECT_FACES, storeCheck.getCollectFaces());
        arguments.putBoolean(EXTRAS_COLLECT_SHELF_SHARE, storeCheck.getCollectShelfShare());
        arguments.putBoolean(EXTRAS_COLLECT_IS_SHELF_SHARE_FULFILLED, storeCheck.getCollectIsShelfShareFulfilled());
        arguments.putBoolean(EXTRAS_COLLECT_STOCK_AMOUNT, storeCheck.getCollectStockAmount());
        arguments.putBoolean(EXTRAS_COLLECT_IS_IN_MENU, storeCheck.getCollectIsInMenu());
        arguments.putBoolean(EXTRAS_COLLECT_IS_EXPOSED, storeCheck.getCollectIsExposed());
        arguments.putBoolean(EXTRAS_COLLECT_SHELF_POSITION, storeCheck.getCollectShelfPosition());
        arguments.putBoolean(EXTRAS_COLLECT_PROMO_PRICE_CHECK, storeCheck.getCollectPricePromoCheck());
        arguments.putBoolean(EXTRAS_COLLECT_SALES_VOLUME, storeCheck.getCollectSalesVolume());
        arguments.putBoolean(EXTRAS_COLLECT_COMMENT, storeCheck.getCollectComment());
        // Read-only is the inverse of the edit mode's editable flag.
        arguments.putBoolean(EXTRAS_IS_READ_ONLY, !mode.isEditable());
        arguments.putSerializable(EXTRAS_MESSENGER, messangerResult);

        ActivitySkuDetailBottomSheetDialogFragment fragment = new ActivitySkuDetailBottomSheetDialogFragment();
        fragment.setArguments(arguments);
        // sendResults delivers results through getTargetFragment, so the target set here is the
        // only receiver.
        fragment.setTargetFragment(target, 0);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Inflated without a parent; BottomSheetDialogFragment places the returned view inside its
        // own dialog.
        View root = layoutInflater.inflate(R.layout.activity_sku_detail_fragment, null);
        findViews(root);

        // Must run before updateData, because updateData selects the spinner position through
        // typeAdapter.
        loadShelfStateTypes();
        updateData();
        // Opens the product detail for the row's SKU: on tablets as a ProductDetailDialog
        // targeting this fragment, on phones as a DetailActivity that receives the SKU id and the
        // provider class as extras; when no row is found, a click does nothing.
        btnProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivitySku activitySku = SfaApp.getInstance().getDao(ActivitySku.class).load(activitySkuId);
                if (activitySkuId != null && activitySku != null) {

                    if (TabletUtils.isTablet(getActivity())) {
                        ProductDetailDialog pdd = ProductDetailDialog.newInstance(ActivitySkuDetailBottomSheetDialogFragment.this, activitySku.getSku().getId());
                        pdd.show(getFragmentManager(), "detail");
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("id", activitySku.getSku().getId());
                        bundle.putSerializable("detail", ProductsDetailFragmentProvider.class);
                        Intent intent = new Intent(getActivity(), DetailActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            }
        });
        questionnaire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is loaded before activitySkuId is checked, so the dao is asked for a null
                // id if activitySkuId is unset.
                ActivitySku activitySku = SfaApp.getInstance().getDao(ActivitySku.class).load(activitySkuId);

                if (activitySkuId != null) {
                    if (activitySku != null) {
                        // Acts only when the store check names a questionnaire; the current edits
                        // are sent to the listener first, because dismiss does not go through
                        // onCancel and they would not be delivered otherwise. Unlike
                        // handleUserExit, this call is not skipped in read-only mode.
                        if (activitySku.getActivityStoreCheck().getStoreCheck().getQuestionnaireId() != null) {
                            sendResults();
                            // Starts the questionnaire for this activity, store check and SKU uid,
                            // then closes the sheet.
                            new DefaultCheckedProcedure<>(new StartActivityQuestionnaireActivity(ActivitySkuDetailBottomSheetDialogFragment.this::getContext,
                                    activitySku.getActivity().getId(),
                                    activitySku.getActivityStoreCheck().getStoreCheck().getQuestionnaireId(),
                                    SfaApp.getInstance().getServerType(StoreCheck.class), activitySku.getActivityStoreCheck().getStoreCheck().getId(),
                                    activitySku.getSkuUid()), ActivitySkuDetailBottomSheetDialogFragment.this::getActivity).execute(null);
                            dismiss();
                        }

                    }
                }
            }
        });

        // Only one of price and promo price may be filled in; typing into one clears the other.
        if(getContext().getResources().getBoolean(R.bool.is_only_one_price_in_store_check)){
            price.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int i, int i2, int i3) {}

                @Override
                public void onTextChanged(CharSequence s, int i, int i2, int i3) {
                    // Example: typing "1" into price calls this with the flag false, so the flag
                    // is set and promo_price is cleared; promo_price's own watcher then sees the
                    // flag set and leaves price alone. Without the flag, each field would clear
                    // the other.
                    if (!updatingPriceControls) {
                        updatingPriceControls = true;
                        promo_price.setText("");
                        updatingPriceControls = false;
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) { }
            });
            promo_price.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int i, int i2, int i3) {}

                @Override
                public void onTextChanged(CharSequence s, int i, int i2, int i3) {
                    // Mirror of the price watcher, so that typing a promo price clears the regular
                    // price.
                    if (!updatingPriceControls) {
                        updatingPriceControls = true;
                        price.setText("");
                        updatingPriceControls = false;
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) { }
            });
        }

        // The watchers are attached after updateData, so the initial fill of both price fields
        // does not clear either one.
        return root;
    }

    /**
     * Binds the controls, reads the read-only flag, hides the panels for fields that are not
     * collected, and picks which text field gets focus.
     */
    private void findViews(View parent) {
        title = (TextView) parent.findViewById(R.id.title);
        did = (TextView) parent.findViewById(R.id.did);
        price = (EditText) parent.findViewById(R.id.price);
        present = (CheckBox) parent.findViewById(R.id.present);
        shelfState = (Spinner) parent.findViewById(R.id.shelf_state);
        faces = (NumberPicker) parent.findViewById(R.id.faces);
        order = (DecimalNumberPicker) parent.findViewById(R.id.order);
        order_label = (TextView) parent.findViewById(R.id.order_label);
        stock_amount = (NumberPicker) parent.findViewById(R.id.stock_amount);
        shelf_share = (NumberPicker) parent.findViewById(R.id.shelf_share);
        shelf_position = (NumberPicker) parent.findViewById(R.id.shelf_position);
        shelf_share_fulfilled = (ImageView) parent.findViewById(R.id.shelf_share_fulfilled);
        is_exposed = (ImageView) parent.findViewById(R.id.is_exposed);
        is_in_menu = (ImageView) parent.findViewById(R.id.is_in_menu);
        promo_price = (EditText) parent.findViewById(R.id.promo_price);
        sales_volume = (EditText) parent.findViewById(R.id.sales_volume);
        comment = (EditText) parent.findViewById(R.id.comment);
        btnProduct = (ImageButton) parent.findViewById(R.id.btnProduct);
        questionnaire = (ImageView) parent.findViewById(R.id.questionnaire);
        questionnaire_panel = parent.findViewById(R.id.questionnaire_panel);

        // Read before the panel checks below, because the tri-state listeners are attached only
        // when the sheet is not read-only.
        if (getArguments().containsKey(EXTRAS_IS_READ_ONLY)) {
            _isReadOnly = getArguments().getBoolean(EXTRAS_IS_READ_ONLY);
        }
        // Presence hides two panels together, the listed checkbox and the shelf state spinner,
        // since shelf state also sets presence in sendResults.
        if (getArguments().containsKey(EXTRAS_COLLECT_PRESENCE) && !getArguments().getBoolean(EXTRAS_COLLECT_PRESENCE)) {
            parent.findViewById(R.id.listed_panel).setVisibility(View.GONE);
            parent.findViewById(R.id.shelf_state_panel).setVisibility(View.GONE);
        }
        if (getArguments().containsKey(EXTRAS_COLLECT_FACES) && !getArguments().getBoolean(EXTRAS_COLLECT_FACES)) {
            parent.findViewById(R.id.faces_panel).setVisibility(View.GONE);
        }
        if (getArguments().containsKey(EXTRAS_COLLECT_PRICE_CHECK) && !getArguments().getBoolean(EXTRAS_COLLECT_PRICE_CHECK)) {
            parent.findViewById(R.id.price_panel).setVisibility(View.GONE);
        }
        if (getArguments().containsKey(EXTRAS_COLLECT_CAN_ORDER) && !getArguments().getBoolean(EXTRAS_COLLECT_CAN_ORDER)) {
            parent.findViewById(R.id.order_panel).setVisibility(View.GONE);
        }
        if (getArguments().containsKey(EXTRAS_COLLECT_STOCK_AMOUNT) && !getArguments().getBoolean(EXTRAS_COLLECT_STOCK_AMOUNT)) {
            parent.findViewById(R.id.stock_amount_panel).setVisibility(View.GONE);
        }
        if (getArguments().containsKey(EXTRAS_COLLECT_SHELF_SHARE) && !getArguments().getBoolean(EXTRAS_COLLECT_SHELF_SHARE)) {
            parent.findViewById(R.id.shelf_share_panel).setVisibility(View.GONE);
        }
        if (getArguments().containsKey(EXTRAS_COLLECT_SHELF_POSITION) && !getArguments().getBoolean(EXTRAS_COLLECT_SHELF_POSITION)) {
            parent.findViewById(R.id.shelf_position_panel).setVisibility(View.GONE);
        }
        // When the panel stays visible in read-only mode, no listener is attached, so tapping the
        // image leaves the value unchanged.
        if (getArguments().containsKey(EXTRAS_COLLECT_IS_SHELF_SHARE_FULFILLED) && !getArguments().getBoolean(EXTRAS_COLLECT_IS_SHELF_SHARE_FULFILLED)) {
            parent.findViewById(R.id.shelf_share_fulfilled_panel).setVisibility(View.GONE);
        } else {
            if (!_isReadOnly) {
                shelf_share_fulfilled.setOnClickListener(mIsShelfShareFulfilledListener);
            }
        }
        if (getArguments().containsKey(EXTRAS_COLLECT_PROMO_PRICE_CHECK) && !getArguments().getBoolean(EXTRAS_COLLECT_PROMO_PRICE_CHECK)) {
            parent.findViewById(R.id.promo_price_panel).setVisibility(View.GONE);
        }
        if (getArguments().containsKey(EXTRAS_COLLECT_SALES_VOLUME) && !getArguments().getBoolean(EXTRAS_COLLECT_SALES_VOLUME)) {
            parent.findViewById(R.id.sales_volume_panel).setVisibility(View.GONE);
        }
        if (getArguments().containsKey(EXTRAS_COLLECT_COMMENT) && !getArguments().getBoolean(EXTRAS_COLLECT_COMMENT)) {
            parent.findViewById(R.id.comment_panel).setVisibility(View.GONE);
        }
        if (getArguments().containsKey(EXTRAS_COLLECT_IS_EXPOSED) && !getArguments().getBoolean(EXTRAS_COLLECT_IS_EXPOSED)) {
            parent.findViewById(R.id.is_exposed_panel).setVisibility(View.GONE);
        } else {
            if (!_isReadOnly) {
                is_exposed.setOnClickListener(mIsExposedClickListener);
            }
        }
        if (getArguments().containsKey(EXTRAS_COLLECT_IS_IN_MENU) && !getArguments().getBoolean(EXTRAS_COLLECT_IS_IN_MENU)) {
            parent.findViewById(R.id.is_in_menu_panel).setVisibility(View.GONE);
        } else {
            if (!_isReadOnly) {
                is_in_menu.setOnClickListener(mIsInMenuClickListener);
            }
        }

        // The caller's view id decides which text field gets initial focus; any other id leaves
        // focus as the layout sets it.
        if (getArguments().containsKey(EXTRAS_VIEW_ID)) {
            int id = getArguments().getInt(EXTRAS_VIEW_ID);
            if (id == R.id.price) {
                price.requestFocus();
            } else if (id == R.id.promo_price) {
                promo_price.requestFocus();
            } else if (id == R.id.sales_volume) {
                sales_volume.requestFocus();
            } else if (id == R.id.comment) {
                comment.requestFocus();
            }
        }
    }

    /**
     * Fills every control from the messenger snapshot and the other arguments, then refreshes the
     * tri-state images, the enabled states and the questionnaire panel.
     */
    @SuppressLint("SetTextI18n")
    private void updateData() {

        String skuShortName = getArguments().getString(EXTRAS_SKU_SHORT_NAME);
        String skuCustomerCode = getArguments().getString(EXTRAS_SKU_CUSTOMER_CODE);
        SfaDecimal skuInStock = (SfaDecimal) getArguments().getSerializable(EXTRAS_SKU_IN_STOCK);
        ActivitySkuMessenger messenger = (ActivitySkuMessenger) getArguments().getSerializable(EXTRAS_MESSENGER);
        activitySkuId = messenger.id;

        title.setText(skuShortName);
        did.setText(skuCustomerCode);
        // The customer-code line is hidden when the code is empty.
        if (TextUtils.isEmpty(skuCustomerCode)) {
            did.setVisibility(View.GONE);
        }

        // Held true while both price fields are filled, so that any attached watcher cannot clear
        // one of them.
        updatingPriceControls = true;
        price.setText(TextUtils.formatPrice(messenger.price));
        present.setChecked(messenger.listed);
        shelfState.setSelection(typeAdapter.getPosition(messenger.shelfStateTypeId));
        // Faces runs from 0 to 9999 and may stay empty.
        faces.setRange(0, 9999, false);
        faces.setAllowNullValue(true);
        faces.setCurrentValue(messenger.faces);
        // The order limit defaults to 9999; with the stock-count setting it becomes the stock
        // figure instead, so a row without an order SKU (stock zero) gets the range 0 to 0.
        SfaDecimal maxOrderValue = new SfaDecimal(9999);
        if (Setting.useSkuStockCountAsMaxOrderItemCount()) {
            maxOrderValue = skuInStock;
        }
        order.setRange(SfaDecimal.ZERO, maxOrderValue, false);
        // Whole or decimal order entry follows the unit flag computed in newInstance.
        order.setAllowDecimalValue(messenger.is_decimal_amount_allowed);
        order.setCurrentValue(messenger.order_amount);
        orderUnitName = messenger.order_unit;
        // Example: a unit name "pcs" gives the make_order text followed by " pcs:"; with no unit
        // name the label is just that text followed by ":".
        order_label.setText(getString(R.string.make_order) + (orderUnitName != null ? " " + orderUnitName : "") + ":");
        // Stock amount has no limit below Integer.MAX_VALUE; shelf share is limited to 0–100 and
        // shelf position to 0–8, and shelf position may stay empty.
        stock_amount.setRange(0, Integer.MAX_VALUE, false);
        stock_amount.setCurrentValue(messenger.stock_amount);
        shelf_share.setRange(0, 100, false);
        shelf_share.setCurrentValue(messenger.shelf_share);
        shelf_position.setRange(0, 8, false);
        shelf_position.setAllowNullValue(true);
        shelf_position.setCurrentValue(messenger.shelf_position);
        shelf_share_fulfilled_value = messenger.shelf_share_fulfilled;
        is_exposed_value = messenger.is_exposed;
        is_in_menu_value = messenger.is_in_menu;
        // Promo price and sales volume use the same price formatting as the regular price.
        promo_price.setText(TextUtils.formatPrice(messenger.promo_price));
        sales_volume.setText(TextUtils.formatPrice(messenger.sales_volume));
        comment.setText(messenger.comment);
        updatingPriceControls = false;
        // Runs after the fields above are set: updateCheckBoxes needs the tri-state values, and
        // updateQuestionnaire needs activitySkuId.
        updateCheckBoxes();
        setEditables();
        updateQuestionnaire();
    }

    /**
     * Sets the questionnaire panel and icon: green when the linked answer is completed, red when
     * it is not completed and the questionnaire is mandatory, blue when it is optional; the panel
     * is hidden when there is no questionnaire or when an unstarted one cannot be answered. When
     * the row cannot be loaded, the panel keeps its layout visibility.
     */
    private void updateQuestionnaire(){
        ActivitySku activitySku = SfaApp.getInstance().getDao(ActivitySku.class).load(activitySkuId);

        if (activitySku != null) {
            if (activitySku.getActivityStoreCheck().getQuestionnaire() != null) {
                questionnaire_panel.setVisibility(View.VISIBLE);
                // A linked activity questionnaire means answering has already started, so only its
                // completion state and the mandatory flag decide the color.
                if (activitySku.getActivityQuestionnaireId() != null) {
                    if (activitySku.getActivityQuestionnaire().getCompletionState().equals(ActivityQuestionnaireCompletionState.COMPLETED)) {
                        questionnaire.setImageResource(R.drawable.speech_balloon_question_128_green);
                    } else {
                        if (activitySku.getActivityStoreCheck().getStoreCheck().getQuestionnaire().isMandatory()) {
                            questionnaire.setImageResource(R.drawable.speech_balloon_question_128_red);
                        } else {
                            questionnaire.setImageResource(R.drawable.speech_balloon_question_128_blue);
                        }
                    }
                } else {
                    // With no answer yet, the panel is shown only if the questionnaire can be
                    // answered for this activity, store check and SKU.
                    if (activitySku.getActivityStoreCheck().getStoreCheck().getQuestionnaire().canBeAnswered(
                            activitySku.getActivity(),activitySku.getActivityStoreCheck().getStoreCheck(),activitySku.getSkuUid())) {
                        if(activitySku.getActivityStoreCheck().getStoreCheck().getQuestionnaire().isMandatory()) {
                            questionnaire.setImageResource(R.drawable.speech_balloon_question_128_red);
                        }else{
                            questionnaire.setImageResource(R.drawable.speech_balloon_question_128_blue);
                        }
                    } else {
                        questionnaire_panel.setVisibility(View.GONE);
                    }
                }
            } else {
                questionnaire_panel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Must be called after each change to a tri-state value, because the images are not bound to
     * the fields.
     */
    private void updateCheckBoxes() {
        if (shelf_share_fulfilled_value == null) {
            shelf_share_fulfilled.setImageResource(R.drawable.green_unchecked_checkbox);
        } else {
            if (shelf_share_fulfilled_value) {
                shelf_share_fulfilled.setImageResource(R.drawable.green_checked_checkbox);
            } else {
                shelf_share_fulfilled.setImageResource(R.drawable.red_crossed_checkbox);
            }
        }

        if (is_exposed_value == null) {
            is_exposed.setImageResource(R.drawable.green_unchecked_checkbox);
        } else {
            if (is_exposed_value) {
                is_exposed.setImageResource(R.drawable.green_checked_checkbox);
            } else {
                is_exposed.setImageResource(R.drawable.red_crossed_checkbox);
            }
        }

        if (is_in_menu_value == null) {
            is_in_menu.setImageResource(R.drawable.green_unchecked_checkbox);
        } else {
            if (is_in_menu_value) {
                is_in_menu.setImageResource(R.drawable.green_checked_checkbox);
            } else {
                is_in_menu.setImageResource(R.drawable.red_crossed_checkbox);
            }
        }
    }

    /**
     * Disables every input in read-only mode; the three tri-state images are not listed, since
     * findViews simply attaches no click listener to them in that mode.
     */
    private void setEditables() {
        price.setEnabled(!_isReadOnly);
        present.setEnabled(!_isReadOnly);
        shelfState.setEnabled(!_isReadOnly);
        faces.setEnabled(!_isReadOnly);
        order.setEnabled(!_isReadOnly);
        stock_amount.setEnabled(!_isReadOnly);
        shelf_share.setEnabled(!_isReadOnly);
        shelf_position.setEnabled(!_isReadOnly);
        promo_price.setEnabled(!_isReadOnly);
        sales_volume.setEnabled(!_isReadOnly);
        comment.setEnabled(!_isReadOnly);
    }

    /**
     * Cancelling the sheet, for example with back or a tap outside it, is the exit that saves:
     * edits are delivered before the dialog is torn down.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        handleUserExit();
        super.onCancel(dialog);
    }

    /**
     * In read-only mode nothing is sent, so the target keeps its values.
     */
    private void handleUserExit() {
        if (!_isReadOnly) {
            sendResults();
        }
    }

    /**
     * Does nothing unless the target fragment implements Listener. Text fields are parsed with
     * commas treated as decimal points, so "12,50" becomes 12.5; empty or unparseable text becomes
     * null.
     */
    private void sendResults() {
        if (getTargetFragment() != null && getTargetFragment() instanceof Listener) {
            Double priceValue = null;
            if (price.getText().toString().length() > 0) {
                try {
                    priceValue = Double.parseDouble(price.getText().toString().replace(',', '.'));
                } catch (NumberFormatException e) {
                    priceValue = null;
                }
            }

            Double promoPriceValue = null;
            if (promo_price.getText().toString().length() > 0) {
                try {
                    promoPriceValue = Double.parseDouble(promo_price.getText().toString().replace(',', '.'));
                } catch (NumberFormatException e) {
                    promoPriceValue = null;
                }
            }

            SfaDecimal salesVolumeValue = null;
            if (sales_volume.getText().toString().length() > 0) {
                try {

                    // Sales volume is built as an SfaDecimal from the same comma-normalized text;
                    // only NumberFormatException is caught.
                    salesVolumeValue = new SfaDecimal(sales_volume.getText().toString().replace(',', '.'));
                } catch (NumberFormatException e) {
                    salesVolumeValue = null;
                }
            }

            ShelfStateType state = null;
            // The leading null spinner entry selects nothing, so both the state and its id stay
            // null.
            if (shelfState.getSelectedItem() != null) {
                List<UUID> ids = new ArrayList<>();
                ids.add(((ShelfStateType) shelfState.getSelectedItem()).getId());
                // Reloads the selected type by id; get(0) expects the dao to return that row.
                List<ShelfStateType> states = SfaApp.getInstance().getDao(ShelfStateType.class).getByIds(ids);
                state = states.get(0);
            }
            // Presence follows the chosen shelf state's isPresent flag and falls back to the
            // checkbox only when no state is selected; the decimal flag is always false in the
            // result.
            ActivitySkuMessenger result = new ActivitySkuMessenger(
                    activitySkuId,
                    priceValue,
                    state != null ? state.isPresent() : present.isChecked(),
                    shelfState.getSelectedItem() != null ? ((ShelfStateType) shelfState.getSelectedItem()).getId() : null,
                    faces.getCurrentValue(),
                    order.getCurrentValue(),
                    orderUnitName,
                    stock_amount.getCurrentValue(),
                    shelf_share.getCurrentValue(),
                    shelf_share_fulfilled_value,
                    is_exposed_value,
                    is_in_menu_value,
                    shelf_position.getCurrentValue(),
                    promoPriceValue,
                    salesVolumeValue,
                    comment.getText().toString(),
                    false
            );
            ((Listener) getTargetFragment()).onPositiveClick(result);

        }
    }

    // Each tri-state value cycles null -> true -> false -> null.
    private View.OnClickListener mIsShelfShareFulfilledListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (shelf_share_fulfilled_value == null) {
                shelf_share_fulfilled_value = true;
            } else {
                if (shelf_share_fulfilled_value) {
                    shelf_share_fulfilled_value = false;
                } else {
                    shelf_share_fulfilled_value = null;
                }
            }
            // Redraws the image for the new value; the click alone would not change it.
            updateCheckBoxes();
        }
    };

    private View.OnClickListener mIsExposedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (is_exposed_value == null) {
                is_exposed_value = true;
            } else {
                if (is_exposed_value) {
                    is_exposed_value = false;
                } else {
                    is_exposed_value = null;
                }
            }

            // Same redraw step for the exposed flag after its value cycles.
            updateCheckBoxes();
        }
    };

    private View.OnClickListener mIsInMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (is_in_menu_value == null) {
                is_in_menu_value = true;
            } else {
                if (is_in_menu_value) {
                    is_in_menu_value = false;
                } else {
                    is_in_menu_value = null;
                }
            }

            // Same redraw step for the in-menu flag after its value cycles.
            updateCheckBoxes();
        }
    };

    /**
     * Loads the active shelf state types for the row's store check, or with a null store check id
     * when the row or its link cannot be loaded, and binds them to the spinner.
     */
    private void loadShelfStateTypes() {
        ActivitySkuMessenger messenger = (ActivitySkuMessenger) getArguments().getSerializable(EXTRAS_MESSENGER);
        ActivitySku activitySku = SfaApp.getInstance().getDao(ActivitySku.class).load(messenger == null ? null : messenger.id);

        ShelfStateTypeFilter filter = new ShelfStateTypeFilter();
        filter.state = EntityState.Active;
        filter.storeCheckId = activitySku != null && activitySku.getActivityStoreCheck() != null
                ? activitySku.getActivityStoreCheck().getStoreCheckId()
                : null;
        List<ShelfStateType> types = SfaApp.getInstance().getDao(ShelfStateType.class).getByFilter(filter);
        // A null at index 0 gives the spinner an empty choice, which sendResults turns into no
        // shelf state; this requires the dao to return a modifiable list.
        types.add(0, null);
        // Items are shown through DefaultNameFormatter, and the drop-down uses the simple one-line
        // list layout.
        typeAdapter = Utils.createSimpleEntityAdapter(getActivity(), types, new DefaultNameFormatter());
        typeAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        shelfState.setAdapter(typeAdapter);
    }
}
