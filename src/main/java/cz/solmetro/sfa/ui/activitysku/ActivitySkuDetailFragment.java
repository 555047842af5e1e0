/*
 * Shows a dialog in which the user views and edits store-check data for one SKU of an activity:
 * prices, presence and shelf state, faces, order amount, stock, shelf share and position, three
 * tri-state flags, sales volume, a comment, and a link to a questionnaire. newInstance packs an
 * ActivitySkuMessenger snapshot and per-field collect flags from the StoreCheck into the arguments
 * bundle. onCreateDialog then inflates the layout, runs findViews to hide panels and wire toggles,
 * runs loadShelfStateTypes to build the spinner adapter, and runs updateData to fill the controls.
 * Results go back only through the target fragment's Listener: sendResults builds a fresh
 * messenger from the controls, and the negative button reports just the id. In read-only mode
 * there is no Apply button, the inputs are disabled and the flag toggles ignore clicks.
 */
package cz.solmetro.sfa.ui.activitysku;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.ui.DecimalNumberPicker;
import cz.solmetro.amber.ui.DefaultCheckedProcedure;
import cz.solmetro.amber.ui.NumberPicker;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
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
 * All input arrives through the arguments bundle; edited values live in the views and in the three
 * Boolean tri-state fields until sendResults reads them.
 */
public class ActivitySkuDetailFragment extends DialogFragmentBase {

    /**
     * Bundle keys written by newInstance and read by findViews, updateData and
     * loadShelfStateTypes. Each COLLECT key hides its panel only when it is present and false, so
     * a bundle without a key shows that panel. The keys only need to be distinct within the
     * bundle, which is why the mixed prefixes do no harm.
     */
    private static final String EXTRAS_SKU_SHORT_NAME = "cz.solmetro.ActivitySkuDetailFragment.sku_short_name";
    private static final String EXTRAS_SKU_CUSTOMER_CODE = "cz.solmetro.ActivitySkuDetailFragment.sku_customer_code";
    private static final String EXTRAS_SKU_IN_STOCK = "cz.solmetro.sfa.ui.order.ActivitySkuDetailFragment.inStock";
    private static final String EXTRAS_VIEW_ID = "cz.solmetro.ActivitySkuDetailFragment.view_id";
    private static final String EXTRAS_IS_READ_ONLY = "cz.solmetro.ActivitySkuDetailFragment.is_read_only";
    private static final String EXTRAS_MESSENGER = "cz.solmetro.ActivitySkuDetailFragment.messenger";
    private static final String EXTRAS_COLLECT_PRESENCE = "cz.solmetro.ActivitySkuDetailFragment.collect_presence";
    private static final String EXTRAS_COLLECT_PRICE_CHECK = "cz.solmetro.ActivitySkuDetailFragment.collect_price_check";
    private static final String EXTRAS_COLLECT_FACES = "cz.solmetro.ActivitySkuDetailFragment.collect_faces";
    private static final String EXTRAS_COLLECT_SHELF_SHARE = "cz.solmetro.ActivitySkuDetailFragment.collect_shelf_share";
    private static final String EXTRAS_COLLECT_STOCK_AMOUNT = "cz.solmetro.ActivitySkuDetailFragment.collect_stock_amount";
    private static final String EXTRAS_COLLECT_SHELF_POSITION = "cz.solmetro.ActivitySkuDetailFragment.collect_shelf_position";
    private static final String EXTRAS_COLLECT_IS_SHELF_SHARE_FULFILLED = "cz.solmetro.ActivitySkuDetailFragment.collect_is_shelf_share_fulfilled";
    private static final String EXTRAS_COLLECT_PROMO_PRICE_CHECK = "cz.solmetro.ActivitySkuDetailFragment.collect_promo_price_check";
    private static final String EXTRAS_COLLECT_SALES_VOLUME = "cz.solmetro.ActivitySkuDetailFragment.collect_sales_volume";
    private static final String EXTRAS_COLLECT_COMMENT = "cz.solmetro.ActivitySkuDetailFragment.collect_comment";
    private static final String EXTRAS_COLLECT_IS_EXPOSED = "cz.solmetro.ActivitySkuDetailFragment.collect_is_exposed";
    private static final String EXTRAS_COLLECT_IS_IN_MENU = "cz.solmetro.ActivitySkuDetailFragment.collect_is_in_menu";
    /**
     * Controls the order panel; newInstance stores the combined result of three checks under this
     * key rather than a single StoreCheck flag.
     */
    private static final String EXTRAS_COLLECT_CAN_ORDER = "cz.solmetro.ActivitySkuDetailFragment.can_order";

    /**
     * Implemented by the target fragment. newInstance enforces this when the dialog is built,
     * sendResults checks it again before calling onPositiveClick, and the negative button casts
     * without a check.
     */
    public interface Listener {
        void onPositiveClick(ActivitySkuMessenger messenger);

        void onNegativeClick(UUID id);
    }

    /**
     * Set from the messenger in updateData. It is used to load the ActivitySku for the product and
     * questionnaire actions and for updateQuestionnaire, and it is returned in onNegativeClick.
     */
    private UUID id;
    private TextView title;
    private TextView did;
    private EditText price;
    private CheckBox present;
    private Spinner shelfState;
    private NumberPicker faces;
    private DecimalNumberPicker order;
    /**
     * Copied from the messenger and shown in the order label. sendResults returns it unchanged
     * because the dialog has no control for the unit.
     */
    private String orderUnitName;
    private NumberPicker stock_amount;
    private NumberPicker shelf_share;
    private NumberPicker shelf_position;
    private EditText promo_price;
    private EditText sales_volume;
    private EditText comment;
    private ImageView shelf_share_fulfilled;
    private ImageView is_exposed;
    private ImageView is_in_menu;
    /**
     * Tri-state values: null means not set, and true and false are explicit answers. The click
     * listeners cycle them null → true → false → null, and updateCheckBoxes draws them.
     */
    private Boolean shelf_share_fulfilled_value;
    private Boolean is_exposed_value;
    private Boolean is_in_menu_value;

    /**
     * Defaults to false and is set from the arguments at the start of findViews' flag checks,
     * before the branches that decide whether to attach the toggle listeners.
     */
    private boolean _isReadOnly;
    private ImageButton btnProduct;
    private TextView order_label;
    private ImageView questionnaire;
    private View questionnaire_panel;

    /**
     * Holds the active shelf state types with a null entry at position 0, which stands for no
     * shelf state selected.
     */
    private SimpleEntityAdapter<ShelfStateType> typeAdapter;

    /**
     * Guard for the mutually exclusive price fields. When one watcher clears the other field, that
     * field's watcher fires too, and the flag stops it from clearing back. For example, typing "1"
     * in price sets the flag, clears promo_price, the promo watcher sees the flag and does
     * nothing, and then the flag is reset.
     */
    private boolean updatingPriceControls;

    /**
     * Preconditions: fragment and activitySfa must be non-null, or IllegalArgumentException is
     * thrown. fragment must implement Listener, or ClassCastException is thrown. data,
     * activityStoreCheck and mode are dereferenced, so they must be non-null too. Declared to
     * throw Exception for the calls it makes on data.
     */
    public static ActivitySkuDetailFragment newInstance(Fragment fragment,
                                                        ActivitySfa activitySfa,
                                                        ActivitySkuData data,
                                                        ActivityStoreCheck activityStoreCheck,
                                                        int viewId,
                                                        ActivityStoreCheckEditMode mode) throws Exception {
        if (fragment == null) {
            throw new IllegalArgumentException();
        }
        if (!(fragment instanceof ActivitySkuDetailFragment.Listener)) {
            throw new ClassCastException(
                    fragment.toString() + " must implement " + ActivitySkuDetailFragment.Listener.class.getName());
        }
        if (activitySfa == null) {
            throw new IllegalArgumentException();
        }

        // The store check supplies both the ordering permission and every collect flag written
        // below.
        StoreCheck sc = activityStoreCheck.getStoreCheck();

        // The order amount defaults to zero in the SKU's basic unit. If getOrderItem finds an
        // existing item, its amount and its unit's name replace both defaults, so a reopened
        // dialog shows the previously ordered quantity in the unit it was ordered in.
        SfaDecimal order_amount = SfaDecimal.ZERO;
        String order_unit = data.skuBasicUnitName;
        OrderItem oi = data.getOrderItem(activitySfa, false);
        if (oi != null) {
            order_amount = oi.getAmount();
            order_unit = oi.getUnit().getName();
        }
        // Snapshot of the current values, serialized into the bundle. Decimal order amounts are
        // allowed only when the order SKU and its basic unit both exist and that unit allows
        // decimals. The third argument is false here, while sendResults passes the presence flag
        // in that position.
        ActivitySkuMessenger messenger = new ActivitySkuMessenger(
                data.id,
                data.priceCheck,
                false,
                data.shelfStateId,
                data.faces,
                order_amount,
                order_unit,
                data.stockAmount,
                data.shelfShare,
                data.isShelfShareFulfilled,
                data.isExposed,
                data.isInMenu,
                data.shelfPosition,
                data.pricePromoCheck,
                data.salesVolume,
                data.comment,
                data.getSkuForOrder() != null && data.getSkuForOrder().getBasicUnit() != null
                        && data.getSkuForOrder().getBasicUnit().getIsDecimalAmountAllowed()
        );

        Bundle bundle = new Bundle();
        // Falls back to the full SKU name when the short name is empty.
        bundle.putString(EXTRAS_SKU_SHORT_NAME, TextUtils.isEmpty(data.skuShortName) ? data.skuName : data.skuShortName);
        // An empty customer code is stored, and updateData uses an empty code to decide whether to
        // hide the code view.
        bundle.putString(EXTRAS_SKU_CUSTOMER_CODE, "");
        // The stock count for the order SKU, or zero when there is none. updateData uses it as the
        // order maximum when the related setting is on.
        bundle.putSerializable(EXTRAS_SKU_IN_STOCK, data.getSkuForOrder() == null ? SfaDecimal.ZERO : data.getSkuForOrder().getOnStockCount(null));
        bundle.putInt(EXTRAS_VIEW_ID, viewId);
        // The order panel is shown only when the store check allows ordering, the SKU can be
        // ordered for this customer, and the activity's scenario includes the order step.
        bundle.putBoolean(EXTRAS_COLLECT_CAN_ORDER, sc.getIsOrderingAllowed() && data.canOrder(activitySfa.getCustomer()) && activitySfa.getScenarioDefinition().contains(ScenarioStepDefinition.ORDER_STEP));
        bundle.putBoolean(EXTRAS_COLLECT_PRESENCE, sc.getCollectPresence());
        bundle.putBoolean(EXTRAS_COLLECT_PRICE_CHECK, sc.getCollectPriceCheck());
        bundle.putBoolean(EXTRAS_COLLECT_FACES, sc.getCollectFaces());
        bundle.putBoolean(EXTRAS_COLLECT_SHELF_SHARE, sc.getCollectShelfShare());
        bundle.putBoolean(EXTRAS_COLLECT_IS_SHELF_SHARE_FULFILLED, sc.getCollectIsShelfShareFulfilled());
        bundle.putBoolean(EXTRAS_COLLECT_STOCK_AMOUNT, sc.getCollectStockAmount());
        bundle.putBoolean(EXTRAS_COLLECT_IS_IN_MENU, sc.getCollectIsInMenu());
        bundle.putBoolean(EXTRAS_COLLECT_IS_EXPOSED, sc.getCollectIsExposed());
        bundle.putBoolean(EXTRAS_COLLECT_SHELF_POSITION, sc.getCollectShelfPosition());
        bundle.putBoolean(EXTRAS_COLLECT_PROMO_PRICE_CHECK, sc.getCollectPricePromoCheck());
        bundle.putBoolean(EXTRAS_COLLECT_SALES_VOLUME, sc.getCollectSalesVolume());
        bundle.putBoolean(EXTRAS_COLLECT_COMMENT, sc.getCollectComment());
        // The dialog is read-only exactly when the edit mode is not editable.
        bundle.putBoolean(EXTRAS_IS_READ_ONLY, !mode.isEditable());
        bundle.putSerializable(EXTRAS_MESSENGER, messenger);

        ActivitySkuDetailFragment fragment1 = new ActivitySkuDetailFragment();
        fragment1.setArguments(bundle);
        // The target fragment is the only place results are delivered, through getTargetFragment
        // in the button handlers and sendResults.
        fragment1.setTargetFragment(fragment, 0);
        return fragment1;
    }

    /**
     * Step order matters. findViews sets _isReadOnly, which the builder below uses to choose
     * buttons. loadShelfStateTypes must create typeAdapter before updateData asks it for the
     * selected position.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = this.createView();
        this.findViews(v);
        this.loadShelfStateTypes();
        this.updateData();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(v);
        // Apply exists only when editing is allowed; it reports the current control values through
        // sendResults.
        if (!_isReadOnly) {
            builder.setPositiveButton(getString(R.string.apply), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    sendResults();
                }
            });
        }
        // Always present, labelled close or cancel. It reports only the id, so edits made in the
        // dialog are discarded.
        builder.setNegativeButton(_isReadOnly ? R.string.close : R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                ((ActivitySkuDetailFragment.Listener) getTargetFragment()).onNegativeClick(id);
            }
        });
        // Opens the product detail for this SKU. Tablets get a ProductDetailDialog; other devices
        // start DetailActivity with an "id" extra and a "detail" extra naming the fragment
        // provider class. It does nothing when the ActivitySku cannot be loaded.
        btnProduct.setOnClickListener(v1 -> {
            ActivitySku asku = SfaApp.getInstance().getDao(ActivitySku.class).load(id);
            if (id == null || asku == null)
                return;
            if (TabletUtils.isTablet(getActivity())) {
                FragmentManager fm = getFragmentManager();
                ProductDetailDialog dialog = ProductDetailDialog.newInstance(this, asku.getSku().getId());
                dialog.show(fm, "detail");
            } else {
                Bundle params = new Bundle();
                params.putSerializable("id", asku.getSku().getId());
                params.putSerializable("detail", ProductsDetailFragmentProvider.class);
                Intent i = new Intent(getActivity(), DetailActivity.class);
                i.putExtras(params);
                startActivity(i);
            }
        });
        // Does nothing without a loaded ActivitySku and a questionnaire id on its store check.
        // Otherwise it first sends the current values so edits are kept, then starts the
        // questionnaire for this activity, store check and SKU, then closes the dialog. This path
        // calls sendResults in read-only mode as well.
        questionnaire.setOnClickListener(v12 -> {
            ActivitySku asku = SfaApp.getInstance().getDao(ActivitySku.class).load(id);
            if (id == null)
                return;
            if (asku == null)
                return;
            if (asku.getActivityStoreCheck().getStoreCheck().getQuestionnaireId() == null) {
                return;
            }

            sendResults();

            new DefaultCheckedProcedure<>(new StartActivityQuestionnaireActivity(() -> getContext(), asku.getActivity().getId(), asku.getActivityStoreCheck().getStoreCheck().getQuestionnaireId(), SfaApp.getInstance().getServerType(StoreCheck.class), asku.getActivityStoreCheck().getStoreCheck().getId(), asku.getSkuUid()), () -> getActivity()).execute(null);

            dismiss();
        });

        // When this resource flag is set, only one of price and promo price may hold a value:
        // typing in either field clears the other.
        if (getContext().getResources().getBoolean(R.bool.is_only_one_price_in_store_check)) {
            price.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // The guard is raised around setText because that call triggers the other
                    // field's watcher; without it the two watchers would clear each other.
                    if (!updatingPriceControls) {
                        updatingPriceControls = true;
                        promo_price.setText("");
                        updatingPriceControls = false;
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            promo_price.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    if (!updatingPriceControls) {
                        updatingPriceControls = true;
                        price.setText("");
                        updatingPriceControls = false;
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        }

        // The watchers above are attached only after updateData has filled both fields, so the
        // loaded price and promo price do not clear each other.
        AlertDialog dialog = builder.create();
        // The window resizes for the soft keyboard so the lower fields stay reachable, and a tap
        // outside the dialog does not dismiss it.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Inflates with no parent; the AlertDialog builder receives the view through setView.
     */
    private View createView() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.activity_sku_detail_fragment, null);
    }

    /**
     * Caches the views, reads the read-only flag, hides panels the store check does not collect,
     * wires the tri-state toggles and sets the initial focus.
     */
    private void findViews(View v) {
        title = (TextView) v.findViewById(R.id.title);
        did = (TextView) v.findViewById(R.id.did);
        price = (EditText) v.findViewById(R.id.price);
        present = (CheckBox) v.findViewById(R.id.present);
        shelfState = (Spinner) v.findViewById(R.id.shelf_state);
        faces = (NumberPicker) v.findViewById(R.id.faces);
        order = (DecimalNumberPicker) v.findViewById(R.id.order);
        order_label = (TextView) v.findViewById(R.id.order_label);
        stock_amount = (NumberPicker) v.findViewById(R.id.stock_amount);
        shelf_share = (NumberPicker) v.findViewById(R.id.shelf_share);
        shelf_position = (NumberPicker) v.findViewById(R.id.shelf_position);
        shelf_share_fulfilled = (ImageView) v.findViewById(R.id.shelf_share_fulfilled);
        is_exposed = (ImageView) v.findViewById(R.id.is_exposed);
        is_in_menu = (ImageView) v.findViewById(R.id.is_in_menu);
        promo_price = (EditText) v.findViewById(R.id.promo_price);
        sales_volume = (EditText) v.findViewById(R.id.sales_volume);
        comment = (EditText) v.findViewById(R.id.comment);
        btnProduct = (ImageButton) v.findViewById(R.id.btnProduct);
        questionnaire = (ImageView) v.findViewById(R.id.questionnaire);
        questionnaire_panel = v.findViewById(R.id.questionnaire_panel);

        if (getArguments().containsKey(EXTRAS_IS_READ_ONLY)) {
            _isReadOnly = getArguments().getBoolean(EXTRAS_IS_READ_ONLY);
        }
        // The presence flag hides two panels, listed and shelf state, because both describe
        // whether the SKU is on the shelf.
        if (getArguments().containsKey(EXTRAS_COLLECT_PRESENCE) && !getArguments().getBoolean(EXTRAS_COLLECT_PRESENCE)) {
            v.findViewById(R.id.listed_panel).setVisibility(View.GONE);
            v.findViewById(R.id.shelf_state_panel).setVisibility(View.GONE);
        }
        if (getArguments().containsKey(EXTRAS_COLLECT_FACES) && !getArguments().getBoolean(EXTRAS_COLLECT_FACES)) {
            v.findViewById(R.id.faces_panel).setVisibility(View.GONE);
        }
        if (getArguments().containsKey(EXTRAS_COLLECT_PRICE_CHECK) && !getArguments().getBoolean(EXTRAS_COLLECT_PRICE_CHECK)) {
            v.findViewById(R.id.price_panel).setVisibility(View.GONE);
        }
        if (getArguments().containsKey(EXTRAS_COLLECT_CAN_ORDER) && !getArguments().getBoolean(EXTRAS_COLLECT_CAN_ORDER)) {
            v.findViewById(R.id.order_panel).setVisibility(View.GONE);
        }
        if (getArguments().containsKey(EXTRAS_COLLECT_STOCK_AMOUNT) && !getArguments().getBoolean(EXTRAS_COLLECT_STOCK_AMOUNT)) {
            v.findViewById(R.id.stock_amount_panel).setVisibility(View.GONE);
        }
        if (getArguments().containsKey(EXTRAS_COLLECT_SHELF_SHARE) && !getArguments().getBoolean(EXTRAS_COLLECT_SHELF_SHARE)) {
            v.findViewById(R.id.shelf_share_panel).setVisibility(View.GONE);
        }
        if (getArguments().containsKey(EXTRAS_COLLECT_SHELF_POSITION) && !getArguments().getBoolean(EXTRAS_COLLECT_SHELF_POSITION)) {
            v.findViewById(R.id.shelf_position_panel).setVisibility(View.GONE);
        }
        // A toggle gets its click listener only when its panel is visible and the dialog is
        // editable; in read-only mode it still shows its value but ignores clicks.
        if (getArguments().containsKey(EXTRAS_COLLECT_IS_SHELF_SHARE_FULFILLED) && !getArguments().getBoolean(EXTRAS_COLLECT_IS_SHELF_SHARE_FULFILLED)) {
            v.findViewById(R.id.shelf_share_fulfilled_panel).setVisibility(View.GONE);
        } else if (!_isReadOnly) {
            shelf_share_fulfilled.setOnClickListener(mIsShelfShareFulfilledListener);
        }
        if (getArguments().containsKey(EXTRAS_COLLECT_PROMO_PRICE_CHECK) && !getArguments().getBoolean(EXTRAS_COLLECT_PROMO_PRICE_CHECK)) {
            v.findViewById(R.id.promo_price_panel).setVisibility(View.GONE);
        }
        if (getArguments().containsKey(EXTRAS_COLLECT_SALES_VOLUME) && !getArguments().getBoolean(EXTRAS_COLLECT_SALES_VOLUME)) {
            v.findViewById(R.id.sales_volume_panel).setVisibility(View.GONE);
        }
        if (getArguments().containsKey(EXTRAS_COLLECT_COMMENT) && !getArguments().getBoolean(EXTRAS_COLLECT_COMMENT)) {
            v.findViewById(R.id.comment_panel).setVisibility(View.GONE);
        }
        if (getArguments().containsKey(EXTRAS_COLLECT_IS_EXPOSED) && !getArguments().getBoolean(EXTRAS_COLLECT_IS_EXPOSED)) {
            v.findViewById(R.id.is_exposed_panel).setVisibility(View.GONE);
        } else if (!_isReadOnly) {
            is_exposed.setOnClickListener(mIsExposedClickListener);
        }
        if (getArguments().containsKey(EXTRAS_COLLECT_IS_IN_MENU) && !getArguments().getBoolean(EXTRAS_COLLECT_IS_IN_MENU)) {
            v.findViewById(R.id.is_in_menu_panel).setVisibility(View.GONE);
        } else if (!_isReadOnly) {
            is_in_menu.setOnClickListener(mIsInMenuClickListener);
        }

        // Focuses the text field that matches the view id the caller passed. Any other id leaves
        // the default focus.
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
     * Fills every control from the arguments and sets id, which the button handlers and
     * updateQuestionnaire rely on.
     */
    private void updateData() {
        String skuShortName = getArguments().getString(EXTRAS_SKU_SHORT_NAME);
        String skuCode = getArguments().getString(EXTRAS_SKU_CUSTOMER_CODE);
        SfaDecimal inStock = (SfaDecimal) getArguments().getSerializable(EXTRAS_SKU_IN_STOCK);
        ActivitySkuMessenger messenger = (ActivitySkuMessenger) getArguments().getSerializable(EXTRAS_MESSENGER);
        id = messenger.id;

        title.setText(skuShortName);
        did.setText(skuCode);
        if (TextUtils.isEmpty(skuCode)) {
            did.setVisibility(View.GONE);
        }

        // Raised while both price fields are filled; the watchers that check it are attached later
        // in onCreateDialog.
        updatingPriceControls = true;
        price.setText(TextUtils.formatPrice(messenger.price));
        present.setChecked(messenger.listed);
        // Finds the adapter position of the stored shelf state type. Position 0 is the null entry
        // added by loadShelfStateTypes.
        shelfState.setSelection(typeAdapter.getPosition(messenger.shelfStateTypeId));
        // Faces range from 0 to 9999 and may be null, which stands for not counted.
        faces.setRange(0, 9999, false);
        faces.setAllowNullValue(true);
        faces.setCurrentValue(messenger.faces);
        // The order maximum is the stock count when the setting is on, else 9999. For example,
        // with 5 in stock and the setting on, the picker stops at 5.
        SfaDecimal maxOrderAmount = Setting.useSkuStockCountAsMaxOrderItemCount() ? inStock : new SfaDecimal(9999);
        order.setRange(SfaDecimal.ZERO, maxOrderAmount, false);
        order.setAllowDecimalValue(messenger.is_decimal_amount_allowed);
        order.setCurrentValue(messenger.order_amount);
        orderUnitName = messenger.order_unit;
        // The label is the make_order text, then a space and the unit name when there is one, then
        // a colon.
        order_label.setText(getString(R.string.make_order) + (orderUnitName != null ? " " + orderUnitName : "") + ":");
        // Stock has no upper bound beyond Integer.MAX_VALUE and no null. Shelf share runs from 0
        // to 100 without null, and shelf position from 0 to 8 with null allowed.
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
        promo_price.setText(TextUtils.formatPrice(messenger.promo_price));
        sales_volume.setText(TextUtils.formatPrice(messenger.sales_volume));
        comment.setText(messenger.comment);
        updatingPriceControls = false;
        // Runs after the values are set: draws the tri-state icons, applies read-only to the
        // inputs and sets up the questionnaire icon.
        updateCheckBoxes();
        setEditables();
        updateQuestionnaire();
    }

    /**
     * Chooses the questionnaire icon. Green means answered and completed. Red or blue mean not
     * completed, red when the questionnaire is mandatory and blue when it is optional. When the
     * questionnaire is not started, the panel is hidden if it cannot be answered for this SKU.
     * With no questionnaire the panel is hidden. With no ActivitySku, the panel keeps its layout
     * visibility.
     */
    private void updateQuestionnaire() {
        final ActivitySku asku = SfaApp.getInstance().getDao(ActivitySku.class).load(id);
        if (asku != null) {
            if (asku.getActivityStoreCheck().getQuestionnaire() != null) {
                questionnaire_panel.setVisibility(View.VISIBLE);
                if (asku.getActivityQuestionnaireId() != null) {
                    if (asku.getActivityQuestionnaire().getCompletionState().equals(ActivityQuestionnaireCompletionState.COMPLETED)) {
                        questionnaire.setImageResource(R.drawable.speech_balloon_question_128_green);
                    } else {
                        if (asku.getActivityStoreCheck().getStoreCheck().getQuestionnaire().isMandatory()) {
                            questionnaire.setImageResource(R.drawable.speech_balloon_question_128_red);
                        } else {
                            questionnaire.setImageResource(R.drawable.speech_balloon_question_128_blue);
                        }
                    }
                } else {
                    if (asku.getActivityStoreCheck().getStoreCheck().getQuestionnaire().canBeAnswered(asku.getActivity(), asku.getActivityStoreCheck().getStoreCheck(), asku.getSkuUid())) {
                        if (asku.getActivityStoreCheck().getStoreCheck().getQuestionnaire().isMandatory()) {
                            questionnaire.setImageResource(R.drawable.speech_balloon_question_128_red);
                        } else {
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
     * Maps each tri-state to an icon: null gives green unchecked, true gives green checked, and
     * false gives a red cross.
     */
    private void updateCheckBoxes() {
        if (shelf_share_fulfilled_value == null) {
            shelf_share_fulfilled.setImageResource(R.drawable.green_unchecked_checkbox);
        } else if (shelf_share_fulfilled_value) {
            shelf_share_fulfilled.setImageResource(R.drawable.green_checked_checkbox);
        } else {
            shelf_share_fulfilled.setImageResource(R.drawable.red_crossed_checkbox);
        }
        if (is_exposed_value == null) {
            is_exposed.setImageResource(R.drawable.green_unchecked_checkbox);
        } else if (is_exposed_value) {
            is_exposed.setImageResource(R.drawable.green_checked_checkbox);
        } else {
            is_exposed.setImageResource(R.drawable.red_crossed_checkbox);
        }
        if (is_in_menu_value == null) {
            is_in_menu.setImageResource(R.drawable.green_unchecked_checkbox);
        } else if (is_in_menu_value) {
            is_in_menu.setImageResource(R.drawable.green_checked_checkbox);
        } else {
            is_in_menu.setImageResource(R.drawable.red_crossed_checkbox);
        }
    }

    /**
     * Enables or disables the inputs. The tri-state toggles are not touched here because read-only
     * is applied to them by leaving their listeners off in findViews, and the product and
     * questionnaire buttons stay active.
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
     * Returns silently when there is no Listener target. Otherwise it builds a result messenger
     * from the controls and passes it to onPositiveClick.
     */
    private void sendResults() {
        if (getTargetFragment() == null || !(getTargetFragment() instanceof Listener)) {
            return;
        }
        // An empty field gives null, and a comma is accepted as the decimal separator, so "12,50"
        // parses to 12.5. Text that still fails to parse also leaves null rather than raising an
        // error.
        Double price_check = null;
        if (price.getText().toString().length() > 0) {
            try {
                price_check = Double.parseDouble(price.getText().toString().replace(',', '.'));
            } catch (NumberFormatException ex) {
                // no valid number
            }
        }
        Double pprice_check = null;
        if (promo_price.getText().toString().length() > 0) {
            try {
                pprice_check = Double.parseDouble(promo_price.getText().toString().replace(',', '.'));
            } catch (NumberFormatException ex) {
                // no valid number
            }
        }
        // Parsed into SfaDecimal with the same comma handling; a NumberFormatException leaves the
        // value null.
        SfaDecimal svolume = null;
        if (sales_volume.getText().toString().length() > 0) {
            try {
                svolume = new SfaDecimal(sales_volume.getText().toString().replace(',', '.'));
            } catch (NumberFormatException ex) {
                // no valid number
            }
        }
        // Reloads the selected shelf state type from the DAO by id and takes the first result, so
        // that type is expected to exist. The null entry at position 0 counts as no selection.
        ShelfStateType shelfStateType = null;
        if (shelfState.getSelectedItem() != null) {
            List<UUID> ids = new ArrayList<>();
            ids.add(((ShelfStateType) shelfState.getSelectedItem()).getId());
            shelfStateType = SfaApp.getInstance().getDao(ShelfStateType.class).getByIds(ids).get(0);
        }
        // When a shelf state is selected, its isPresent value decides the listed flag; only
        // without one is the checkbox used. For example, a type whose isPresent is true reports
        // the SKU as listed even if the box is unchecked. The last argument is false in every
        // result.
        ActivitySkuMessenger messenger = new ActivitySkuMessenger(
                id,
                price_check,
                shelfStateType != null ? shelfStateType.isPresent() : present.isChecked(),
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
                pprice_check,
                svolume,
                comment.getText().toString(),
                false
        );
        ((ActivitySkuDetailFragment.Listener) getTargetFragment()).onPositiveClick(messenger);
    }

    /**
     * Builds the spinner list from active shelf state types, filtered by the store check of this
     * ActivitySku, or by a null store check id when it cannot be loaded. A null entry is inserted
     * at index 0 to mean no selection, so the DAO list must accept additions.
     */
    private void loadShelfStateTypes() {
        ActivitySkuMessenger messenger = (ActivitySkuMessenger) getArguments().getSerializable(EXTRAS_MESSENGER);
        ActivitySku p = SfaApp.getInstance().getDao(ActivitySku.class).load(messenger == null ? null : messenger.id);
        ShelfStateTypeFilter filter = new ShelfStateTypeFilter();
        filter.state = EntityState.Active;
        filter.storeCheckId = p != null && p.getActivityStoreCheck() != null ? p.getActivityStoreCheck().getStoreCheckId() : null;
        List<ShelfStateType> l = SfaApp.getInstance().getDao(ShelfStateType.class).getByFilter(filter);
        l.add(0, null);
        typeAdapter = Utils.createSimpleEntityAdapter(getActivity(), l, new DefaultNameFormatter());
        typeAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        shelfState.setAdapter(typeAdapter);
    }

    /**
     * Each tap cycles the value null → true → false → null and redraws the icons. This listener
     * and the two below are attached only in editable mode.
     */
    private View.OnClickListener mIsShelfShareFulfilledListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (shelf_share_fulfilled_value == null) {
                shelf_share_fulfilled_value = true;
            } else if (shelf_share_fulfilled_value) {
                shelf_share_fulfilled_value = false;
            } else {
                shelf_share_fulfilled_value = null;
            }
            updateCheckBoxes();
        }
    };
    private View.OnClickListener mIsExposedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (is_exposed_value == null) {
                is_exposed_value = true;
            } else if (is_exposed_value) {
                is_exposed_value = false;
            } else {
                is_exposed_value = null;
            }
            updateCheckBoxes();
        }
    };
    private View.OnClickListener mIsInMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (is_in_menu_value == null) {
                is_in_menu_value = true;
            } else if (is_in_menu_value) {
                is_in_menu_value = false;
            } else {
                is_in_menu_value = null;
            }
            updateCheckBoxes();
        }
    };
}
