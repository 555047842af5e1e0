/*
 * Shows one SKU of an order-like entity in a dialog. It lists the SKU's promo-action variants and
 * lets the user edit the amount, a rep discount or a final unit price through an on-screen keypad.
 * The factory methods put the entity, the aggregated adapter item and the customer price data
 * straight into fields, and put only the config and an optional package id into the arguments.
 * onCreateView loads the allowed packages, builds the views and the detail provider, picks the
 * selected variant and fills every control. Keypad buttons feed the one active IInputReceiver,
 * which reports back through valueChanged. That path writes custom values onto the items, saves,
 * recalculates the entity and runs updateControls again.
 */
package cz.solmetro.sfa.ui.skuselect;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SettingCore;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.ui.ListIcon;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.utils.CompareUtils;
import cz.solmetro.amber.utils.EqualUtils;
import cz.solmetro.amber.utils.PhoneUtils;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.amber.utils.WindowUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.CustomerPriceFinderData;
import cz.solmetro.sfa.entities.ISkuSelectable;
import cz.solmetro.sfa.entities.ISkuSelectableItem;
import cz.solmetro.sfa.entities.Order;
import cz.solmetro.sfa.entities.OrderItemCalculator;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.SkuPackage;
import cz.solmetro.sfa.entities.SkuSelectConfig;
import cz.solmetro.sfa.entities.base.SettingBase;
import cz.solmetro.sfa.filters.SkuPackageFilter;
import cz.solmetro.sfa.filters.SkuSelectCustomFilter;
import cz.solmetro.sfa.ui.IMasterContainer;
import cz.solmetro.sfa.utils.SfaCommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * ENTITY is the document whose items are being chosen and ITEM is one of its line items.
 * Implementing IInputProvider lets the receiver views call valueChanged and the item callbacks on
 * this fragment.
 */
public class SkuSelectDetailFragment<ENTITY extends ISkuSelectable<ITEM>, ITEM extends ISkuSelectableItem>
        extends DialogFragmentBase
        implements IInputProvider<ITEM> {

    private static final String EXTRA_SKU_SELECT_CONFIG = "cz.solmetro.sfa.ui.skuselect.SkuSelectDetailFragment.SkuSelectConfig";
    /**
     * Holds only the UUID of the package, and only when a package was passed; selectDefPackage
     * loads it again from the DAO.
     */
    private static final String EXTRA_SKU_PACKAGE_UID = "cz.solmetro.sfa.ui.skuselect.SkuSelectDetailFragment.SkuPackage";

    /**
     * Not kept in the arguments Bundle, so it is null when the framework re-creates the fragment
     * through the empty constructor; onResume then dismisses the dialog and onCreateView skips
     * building the views.
     */
    private ENTITY _entity;
    /**
     * The line item currently being edited. The first factory leaves it null; the second factory
     * and the promo-row clicks set it.
     */
    private ITEM _item = null;
    private CustomerPriceFinderData _priceFinderData = null;
    /**
     * True when no allowed package unit was found; it disables the keypad and blocks setReceiver.
     */
    private boolean _isReadOnly = false;
    /**
     * The list entry that groups all items of this SKU; the summary section and the SKU labels
     * read from it.
     */
    private SkuSelectListAdapter.AdapterItem<ITEM> _adapterItem = null;

    private SkuSelectPromoActionListAdapter _promoActionAdapter;
    /**
     * The promo-action variant whose values the receivers show and edit; updateControls and the
     * availability checks read it.
     */
    private SkuSelectPromoActionListAdapter.AdapterItem<ITEM> _selectedItem;

    // package units sorted by basic unit count
    private List<SkuPackage> _packages;

    /**
     * Parallel lists holding two views per promo adapter position with the same index i, one above
     * and one below the receiver panel. updatePromoActionList shows exactly one view of each pair.
     */
    private List<View> _actionsBerforeRecivers;
    private List<View> _actionsAfterRecivers;
    /**
     * Extra row below the promo rows; clicking it switches to summary mode.
     */
    private View _summary;

    /**
     * The single receiver that keypad input goes to. It is only changed through setReceiver, which
     * deactivates the previous receiver first.
     */
    private IInputReceiver _receiver = null;
    private SkuSelectConfig _config;

    /**
     * Set only by the listener factory; when present it also removes the dialog title and is told
     * in onStop.
     */
    private IOnStopListener _parent = null;

    private SkuSelectDetailFragmentProvider<ENTITY, ITEM> _detailProvider = null;

    private TextView lblSkuName;
    private TextView lblRecommendedRetailPrice;
    private AmountReceiver<ENTITY, ITEM> _amountReceiver;
    private DiscountReceiver<ITEM> _finalPricePerBasicUnit;
    private DiscountReceiver<ITEM> _basePricePerBasicUnit;
    private DiscountReceiver<ITEM> _totalPriceWithoutVAT;
    private DiscountReceiver<ITEM> _repDiscount;
    private View pnlRecivers;
    private View pnlCalculator;
    private View pnlSummary;

    private SkuSelectItemInfo _base_price_per_unit;
    private SkuSelectItemInfo _final_amount;
    private SkuSelectItemInfo _discount_per_unit_price;
    private SkuSelectItemInfo _discount_per_unit_perc;
    private SkuSelectItemInfo _final_discount_price;
    private SkuSelectItemInfo _final_price_without_vat;
    private SkuSelectItemInfo _final_price_with_vat;

    /**
     * Index of the selected promo row, or -1 when the summary row is selected.
     */
    private int _position = 0;
    /**
     * Kept so the Sku can be loaded again from the DAO on every data refresh.
     */
    private UUID _skuId;

    public SkuSelectDetailFragment() {
        super();
    }

    static public <ENTITY extends ISkuSelectable<ITEM>, ITEM extends ISkuSelectableItem> SkuSelectDetailFragment<ENTITY, ITEM> newInstance(
            SkuSelectConfig config,
            ENTITY entity,
            SkuSelectListAdapter.AdapterItem<ITEM> item) {
        // Same as the four-argument factory with no preselected package, so the price data is
        // looked up for the SKU's basic unit.
        return newInstance(config, entity, item, null);
    }

    static public <ENTITY extends ISkuSelectable<ITEM>, ITEM extends ISkuSelectableItem> SkuSelectDetailFragment<ENTITY, ITEM> newInstance(
            SkuSelectConfig config,
            ENTITY entity,
            SkuSelectListAdapter.AdapterItem<ITEM> item,
            SkuPackage skuPackage) {
        // Only the config and the optional package id go into the arguments; everything else is
        // set straight on the instance.
        Bundle args = new Bundle();

        args.putSerializable(EXTRA_SKU_SELECT_CONFIG, config);
        if (skuPackage != null) {
            // The key is written only for a real package, which is what selectDefPackage tests
            // before loading it.
            args.putSerializable(EXTRA_SKU_PACKAGE_UID, skuPackage.getId());
        }

        SkuSelectDetailFragment<ENTITY, ITEM> fragment = new SkuSelectDetailFragment<>();
        fragment._entity = entity;
        fragment._adapterItem = item;
        fragment._skuId = item.getSkuId();
        try {
            // Price data is looked up for the chosen package's unit, falling back to the SKU's
            // basic unit, and uses the entity's inventory status only when the entity is an Order.
            fragment._priceFinderData = entity.getActivity().getCustomer().getPriceData(
                    entity.getPriceDecisiveDate(),
                    entity.getDistributorId(),
                    item.getSku(),
                    skuPackage == null ? item.getSku().getBasicUnit() : skuPackage.getUnit(),
                    entity instanceof Order ? ((Order) entity).getInventoryStatusId() : null);
        } catch (Exception ex) {
            // Any lookup failure is logged and rethrown unchecked, so the fragment is never
            // returned without price data.
            LogMessage.logException(ex);
            throw new RuntimeException(ex);
        }
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Factory for editing an existing line item. It derives the price unit from the item's own
     * package unit and then finds the single matching list entry for the SKU.
     */
    static public <ENTITY extends ISkuSelectable<ITEM>, ITEM extends ISkuSelectableItem> SkuSelectDetailFragment<ENTITY, ITEM> newInstance(
            IOnStopListener listener,
            SkuSelectConfig config,
            ENTITY entity,
            ITEM item) {
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_SKU_SELECT_CONFIG, config);

        SkuSelectDetailFragment<ENTITY, ITEM> fragment = new SkuSelectDetailFragment<>();
        fragment._entity = entity;
        fragment._item = item;
        fragment._parent = listener;
        fragment._skuId = item.getSkuId();
        try {
            fragment._priceFinderData = entity.getActivity().getCustomer().getPriceData(
                    entity.getPriceDecisiveDate(),
                    entity.getDistributorId(),
                    item.getSku(),
                    item.getSkuPackageUnit(),
                    entity instanceof Order ? ((Order) entity).getInventoryStatusId() : null);
        } catch (Exception ex) {
            LogMessage.logException(ex);
            throw new RuntimeException(ex);
        }

        // find appropriate adapter item
        SkuSelectCustomFilter nFilter = SkuSelectActivity.initFilter(entity, null, true);
        // Narrows the entity's standard filter to this SKU so the query returns the entry grouping
        // this SKU's items.
        nFilter.skuUid = item.getSkuId();
        List<SkuSelectListAdapter.AdapterItem<ITEM>> adapterItems = SkuSelectListAdapter.getByEntity(config, entity, nFilter);

        // The match must be unique: no match and several matches both throw, so _adapterItem is
        // never left null here.
        if (adapterItems.size() == 0) {
            throw new RuntimeException("Wasn't able to find a valid adapter item");
        } else if (adapterItems.size() > 1) {
            throw new RuntimeException("Wasn't able to find an one valid adapter item");
        } else {
            fragment._adapterItem = adapterItems.get(0);
        }

        fragment.setArguments(args);

        return fragment;
    }

    // Lifecycle
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.sku_select_detail_fragment, container, false);

        // Get arguments
        _config = (SkuSelectConfig) getArguments().getSerializable(EXTRA_SKU_SELECT_CONFIG);
        // The title is removed only in the listener variant; requestFeature must run before the
        // dialog window gets its content, which is why it happens while the view is being created.
        if (_parent != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        if (_entity != null) {
            // Packages load first because refreshReadOnlyAttribute reads _packages, and findViews
            // enables the keypad buttons from _isReadOnly.
            loadPackages();
            refreshReadOnlyAttribute(true);

            // Find views and initialize them
            this.findViews(view);
            // Preselects the variant matching the item's promo action. With no item, no promo
            // action or no match it falls back to position 0.
            Integer selectedPosition = _item != null && _item.getPromoActionId() != null
                    ? _detailProvider.getItemPositionByPromoActionId(_item.getPromoActionId())
                    : null;
            if (selectedPosition == null) {
                selectedPosition = 0;
            }
            _selectedItem = _detailProvider.getItem(selectedPosition);
            _position = selectedPosition;
            // Initialize controls
            this.updateControls(null, false);
            // Runs after setData has handed the amount receiver its packages, so the preselected
            // package can be applied.
            this.selectDefPackage();
        } else {
            // Without an entity _packages stays null, so the fragment is marked read-only and the
            // toast is shown.
            refreshReadOnlyAttribute(true);
        }

        WindowUtils.hideSoftKeyboard(getActivity());

        return view;
    }

    private void selectDefPackage() {
        Bundle args = getArguments();
        // When no package id was passed, the receiver keeps whatever package setData gave it.
        if (args.containsKey(EXTRA_SKU_PACKAGE_UID)) {
            SkuPackage skuPackage = SfaApp.getInstance().getDao(SkuPackage.class)
                    .load((UUID) args.getSerializable(EXTRA_SKU_PACKAGE_UID));
            _amountReceiver.selectPackageIfAmountNotSet(skuPackage);
        }
    }

    private void refreshReadOnlyAttribute(boolean showToast) {
        // Null and empty package lists are both treated as read-only.
        _isReadOnly = _packages == null || _packages.size() == 0;
        if (_isReadOnly && showToast) {
            ScreenUtils.showToast(getActivity(), getString(R.string.no_sku_package_unit_found_item_is_not_editable));
        }
    }

    @Override
    public void onResume() {
        // change fragment dimensions
        Dialog dlg = getDialog();
        // Only on phones is the dialog resized, to the full screen width and 90% of the height;
        // for example a 1920 px tall screen gives 1728 px.
        if (dlg != null && PhoneUtils.isPhone(getActivity())) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

            int width = Math.round(metrics.widthPixels);
            int height = Math.round(metrics.heightPixels * 0.9f); // 90% of height

            dlg.getWindow().setLayout(width, height);
        }

        super.onResume();

        // Runs after super.onResume so the dialog exists; a fragment without an entity has nothing
        // to show and closes itself.
        if (_entity == null && getDialog() != null) {
            getDialog().dismiss();
        }
    }

    private void loadPackages() {
        // Always starts with a fresh empty list, so a SKU without an id ends up read-only instead
        // of reusing old packages.
        _packages = new ArrayList<>();

        UUID skuId = _adapterItem.getSkuId();
        if (skuId == null) {
            return;
        }

        // Load and check SKU packaging
        SkuPackageFilter pFilter = new SkuPackageFilter();
        pFilter.skuUid = skuId;
        pFilter.state = EntityState.Active;
        pFilter.sorting = SkuPackageFilter.getDefaultSorting();

        // allowed package units: hierarchy from the minimal sale unit upwards
        List<?> allowedUnitsFullHier = SfaCommonUtils
                .getSkuPackageHierarchyFromBottomToTop(_adapterItem.getSku().getMinSaleUnitSafe(), true);

        // entity's minimal unit cuts off the lower units
        if (_entity.getMinUnit() != null) {
            // Cuts the list at the entity's minimal unit. For example [piece, pack, carton] with
            // minimal unit pack (index 1) becomes [pack, carton]. Index 0 and a missing unit (-1)
            // leave the list whole.
            int index = allowedUnitsFullHier.indexOf(_entity.getMinUnit());
            if (index > 0) {
                allowedUnitsFullHier = allowedUnitsFullHier.subList(index, allowedUnitsFullHier.size());
            }
        }

        List<SkuPackage> allSkuPackages = SfaApp.getInstance().getDao(SkuPackage.class).getByFilter(pFilter);
        // Sorts by basic unit count, smallest first, so _packages runs from the smallest package
        // upward. Nulls are ordered by CompareUtils before compareTo is reached.
        Collections.sort(allSkuPackages, (sp1, sp2) -> {
            Integer res = CompareUtils.getCompareResultIfNull(sp1.getBasicUnitCount(), sp2.getBasicUnitCount());
            return res != null ? res : sp1.getBasicUnitCount().compareTo(sp2.getBasicUnitCount());
        });
        // Filtering after sorting keeps the ascending order in _packages.
        for (SkuPackage skuPackage : allSkuPackages) {
            if (allowedUnitsFullHier.contains(skuPackage.getUnit())) {
                _packages.add(skuPackage);
            }
        }
    }

    // Controls
    private void findViews(View pMainView) {
        lblSkuName = (TextView) pMainView.findViewById(R.id.lblSkuName);

        // The provider is built here, so findViews must run before onCreateView asks it for the
        // selected item.
        this._detailProvider = new SkuSelectDetailFragmentProvider<>(getActivity(), SfaApp.getInstance().getDao(Sku.class).load(_skuId), _entity, _priceFinderData);

        _promoActionAdapter = new SkuSelectPromoActionListAdapter<>(pMainView.getContext(),
                SfaApp.getInstance().getDao(Sku.class).load(_skuId), _entity.getCustomer(),
                _entity.avoidActionCalc());
        // The adapter shows the same variant list the provider holds; reloadAdapterData keeps the
        // two in step.
        _promoActionAdapter.setItems(_detailProvider.getItems());

        lblRecommendedRetailPrice = (TextView) pMainView.findViewById(R.id.recommended_retail_price);
        _actionsBerforeRecivers = new ArrayList<>();
        _actionsAfterRecivers = new ArrayList<>();
        // For each variant two separate views are made, one in each container. Which one is shown
        // decides whether the row sits above or below the receiver panel.
        for (int i = 0; i < _promoActionAdapter.getCount(); i++) {
            View viewBerfore = _promoActionAdapter.getView(i, null, null);
            View viewAfter = _promoActionAdapter.getView(i, null, null);
            viewBerfore.setBackground(getResources().getDrawable(R.drawable.item_top_separator));
            viewAfter.setBackground(getResources().getDrawable(R.drawable.item_top_separator));
            ((LinearLayout) pMainView.findViewById(R.id.actionsBerforeRecivers)).addView(viewBerfore);
            ((LinearLayout) pMainView.findViewById(R.id.actionsAfterRecivers)).addView(viewAfter);
            _actionsBerforeRecivers.add(viewBerfore);
            _actionsAfterRecivers.add(viewAfter);
            final int pos = i;

            // Both views of a pair act the same: they select the variant, make its item current,
            // remember the position and refresh with a full reload.
            viewBerfore.setOnClickListener(v -> {
                _selectedItem = (SkuSelectPromoActionListAdapter.AdapterItem<ITEM>) _promoActionAdapter.getItem(pos);
                _item = _selectedItem.getItem();
                _position = pos;
                updateControls(null);
            });

            viewAfter.setOnClickListener(v -> {
                _selectedItem = (SkuSelectPromoActionListAdapter.AdapterItem<ITEM>) _promoActionAdapter.getItem(pos);
                _item = _selectedItem.getItem();
                _position = pos;
                updateControls(null);
            });
        }
        // The summary row is built from position 0's view and then relabelled in
        // updatePromoActionList. A variant at position 0 is assumed to exist; with an empty
        // adapter getView(0) gets no such variant.
        _summary = _promoActionAdapter.getView(0, null, null);
        _summary.setBackground(getResources().getDrawable(R.drawable.item_top_separator));
        ((LinearLayout) pMainView.findViewById(R.id.actionsAfterRecivers)).addView(_summary);
        // Position -1 puts every promo row in the upper list and swaps the input panels for the
        // summary panel.
        _summary.setOnClickListener(v -> {
            _position = -1;
            updateControls(null);
        });

        _final_price_without_vat = (SkuSelectItemInfo) pMainView.findViewById(R.id.final_price);
        _final_price_with_vat = (SkuSelectItemInfo) pMainView.findViewById(R.id.final_price_with_vat);
        _final_amount = (SkuSelectItemInfo) pMainView.findViewById(R.id.final_amount);
        _discount_per_unit_price = (SkuSelectItemInfo) pMainView.findViewById(R.id.discount_per_unit_price);
        _discount_per_unit_perc = (SkuSelectItemInfo) pMainView.findViewById(R.id.discount_per_unit_perc);
        _final_discount_price = (SkuSelectItemInfo) pMainView.findViewById(R.id.final_discount_price);
        _base_price_per_unit = (SkuSelectItemInfo) pMainView.findViewById(R.id.base_price_per_unit);
        _final_price_without_vat.setLabels(R.string.item_total_price, SettingCore.getDefaultCurrency());
        _final_price_with_vat.setLabels(R.string.total_price_with_vat, SettingCore.getDefaultCurrency());
        _discount_per_unit_price.setLabels(R.string.item_discount_per_unit_price, SettingCore.getDefaultCurrency());
        _final_price_without_vat.setLabelsColor(
                getActivity().getResources().getColorStateList(R.color.TextBlue),
                getActivity().getResources().getColorStateList(R.color.TextBlue));
        _final_price_with_vat.setLabelsColor(
                getActivity().getResources().getColorStateList(R.color.TextBlue),
                getActivity().getResources().getColorStateList(R.color.TextBlue));
        _discount_per_unit_perc.setLabels(R.string.item_discount_per_unit_perc, "%");
        _discount_per_unit_perc.setRoundToPrecisions(SettingBase.getRoundingDigits_Discount());
        _final_discount_price.setLabels(R.string.item_final_discount_price, SettingCore.getDefaultCurrency());

        pnlRecivers = pMainView.findViewById(R.id.pnlRecivers);
        pnlCalculator = pMainView.findViewById(R.id.pnlCalculator);
        pnlSummary = pMainView.findViewById(R.id.pnlSummary);

        String basicUnitName = _adapterItem.getBasicUnitName();
        // The unit price labels get the basic unit name appended, because the values shown are per
        // basic unit.
        _base_price_per_unit.setLabels(getString(R.string.item_common_unit_price) + basicUnitName, SettingCore.getDefaultCurrency());
        _final_amount.setLabels(_config.getStringResIdForIncluded(), basicUnitName);
        _basePricePerBasicUnit = (DiscountReceiver<ITEM>) pMainView.findViewById(R.id.base_price);
        _basePricePerBasicUnit.setLabels(getString(R.string.item_common_unit_price) + basicUnitName);
        // The base price and total price receivers only display values and never take keypad
        // input; they are also never passed to setReceiver.
        _basePricePerBasicUnit.setActive(false);// always not active
        _totalPriceWithoutVAT = (DiscountReceiver<ITEM>) pMainView.findViewById(R.id.total_price);
        _totalPriceWithoutVAT.setLabels(R.string.item_result_total_price);
        _totalPriceWithoutVAT.setActive(false);// always not active
        _finalPricePerBasicUnit = (DiscountReceiver<ITEM>) pMainView.findViewById(R.id.final_price_per_unit);
        _finalPricePerBasicUnit.setLabels(getString(R.string.item_result_unit_price) + basicUnitName);
        _finalPricePerBasicUnit.setParent(this);
        _finalPricePerBasicUnit.setActivity(getActivity());
        _finalPricePerBasicUnit.setRoundToPrecisions(SettingBase.getRoundingDigits_Price());
        // Tapping an editable receiver makes it the keypad target; setReceiver ignores this while
        // read-only.
        _finalPricePerBasicUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setReceiver(_finalPricePerBasicUnit);
            }
        });
        _repDiscount = (DiscountReceiver<ITEM>) pMainView.findViewById(R.id.rep_discount);
        _repDiscount.setParent(this);
        _repDiscount.setActivity(getActivity());
        _repDiscount.setLabels(R.string.item_rep_discount);
        _repDiscount.setRoundToPrecisions(SettingBase.getRoundingDigits_Discount());
        _repDiscount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setReceiver(_repDiscount);
            }
        });

        _amountReceiver = (AmountReceiver<ENTITY, ITEM>) pMainView.findViewById(R.id.amount);
        _amountReceiver.setParent(this);
        _amountReceiver.setConfig(_config);
        _amountReceiver.setActivity(getActivity());
        _amountReceiver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setReceiver(_amountReceiver);
            }
        });

        // Each digit button and the dot insert their character into the active receiver.
        setCalculatorListener(pMainView, R.id.btnZero, "0");
        setCalculatorListener(pMainView, R.id.btnOne, "1");
        setCalculatorListener(pMainView, R.id.btnTwo, "2");
        setCalculatorListener(pMainView, R.id.btnThree, "3");
        setCalculatorListener(pMainView, R.id.btnFour, "4");
        setCalculatorListener(pMainView, R.id.btnFive, "5");
        setCalculatorListener(pMainView, R.id.btnSix, "6");
        setCalculatorListener(pMainView, R.id.btnSeven, "7");
        setCalculatorListener(pMainView, R.id.btnEight, "8");
        setCalculatorListener(pMainView, R.id.btnNine, "9");
        setCalculatorListener(pMainView, R.id.btnDot, ".");

        ((ImageButton) pMainView.findViewById(R.id.btnClear)).setEnabled(!_isReadOnly);
        ((ImageButton) pMainView.findViewById(R.id.btnClear)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_receiver != null) {
                    _receiver.clear();
                }
            }
        });

        ((Button) pMainView.findViewById(R.id.btnBack)).setEnabled(!_isReadOnly);
        ((Button) pMainView.findViewById(R.id.btnBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_receiver != null) {
                    _receiver.back();
                }
            }
        });

        ((ImageButton) pMainView.findViewById(R.id.btnSub)).setEnabled(!_isReadOnly);
        ((ImageButton) pMainView.findViewById(R.id.btnSub)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_receiver != null) {
                    _receiver.decrement();
                }
            }
        });

        ((ImageButton) pMainView.findViewById(R.id.btnAdd)).setEnabled(!_isReadOnly);
        ((ImageButton) pMainView.findViewById(R.id.btnAdd)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_receiver != null) {
                    _receiver.increment();
                }
            }
        });

        // The amount receiver is the default target; in read-only mode no receiver is ever set.
        if (!_isReadOnly) {
            setReceiver(_amountReceiver);
        }

        // Exactly one of base price and final unit price is shown, depending on the config.
        _basePricePerBasicUnit.setVisibility(_config.isFinalPriceShown() ? View.GONE : View.VISIBLE);
        _finalPricePerBasicUnit.setVisibility(_config.isFinalPriceShown() ? View.VISIBLE : View.GONE);
    }

    /**
     * The button starts enabled or disabled from _isReadOnly as it stands when findViews runs.
     */
    private void setCalculatorListener(View view, int buttonId, final String insertTextValue) {
        Button button = (Button) view.findViewById(buttonId);
        button.setEnabled(!_isReadOnly);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_receiver != null) {
                    _receiver.insertText(insertTextValue);
                }
            }
        });
    }

    /**
     * The previous receiver is deactivated before the new one is activated, so at most one
     * receiver takes input at a time.
     */
    private void setReceiver(IInputReceiver pReceiver) {
        if (_isReadOnly) {
            return;
        }
        if (_receiver != null) {
            _receiver.deactivate();
        }
        _receiver = pReceiver;
        _receiver.activate();
    }

    private void updateControls(IInputReceiver exceptReceiver) {
        // Public events always reload the provider data before refreshing.
        updateControls(exceptReceiver, true);
    }

    /**
     * exceptReceiver is the receiver whose edit triggered the refresh. Skipping its setData keeps
     * the value the user is typing from being overwritten by the recalculated one.
     */
    private void updateControls(IInputReceiver exceptReceiver, boolean recalcItems) {
        // reload adapter data
        if (recalcItems) {
            reloadAdapterData();
        }
        if (exceptReceiver != _amountReceiver) {
            // The amount receiver gets the full package list and the variant's promo action, so it
            // can convert between units for this variant.
            _amountReceiver.setData(_entity, _selectedItem.getItem(), _adapterItem, _packages, _selectedItem.getPromoAction());
        }
        if (exceptReceiver != _repDiscount) {
            _repDiscount.setData(_selectedItem != null ? _selectedItem.calcCustomDiscountRate() : null, null, true, null,
                    false, new SfaDecimal(99), false);
        }
        _basePricePerBasicUnit.setData(_selectedItem != null ? _selectedItem.getBasePricePerBasicUnit() : null, null, false);
        _totalPriceWithoutVAT.setData(_selectedItem != null ? _selectedItem.getTotalPriceWithoutVAT() : null, null, false);
        if (exceptReceiver != _finalPricePerBasicUnit) {
            _finalPricePerBasicUnit.setData(_selectedItem != null ? _selectedItem.getPricePerBasicUnit() : null, null, false);
        }
        // The rest is refreshed on every call: the labels, which receivers are editable, the promo
        // row layout and the summary numbers.
        lblSkuName.setText(_adapterItem.getName());
        lblRecommendedRetailPrice.setText(_adapterItem.getSku().getRecommendedRetailPrice() != null
                ? TextUtils.formatPriceWithCurrency(_adapterItem.getSku().getRecommendedRetailPrice())
                : "");
        // Availability runs after setData because it reads the freshly reloaded selected variant.
        updateDiscountReceiverAvailability();
        updateAmountReceiverAvailability();
        updatePromoActionList();
        updateSummarySectionControls();
    }

    private void reloadAdapterData() {
        // Remembers the promo action id before the provider rebuilds its items. The variant
        // without a promo action is remembered as null.
        UUID currPromoActionUid = _selectedItem.getPromoAction() == null ? null : _selectedItem.getPromoAction().getId();
        _detailProvider.refreshData(SfaApp.getInstance().getDao(Sku.class).load(_skuId), _entity,
                _priceFinderData);
        _promoActionAdapter.setItems(_detailProvider.getItems());
        _promoActionAdapter.notifyDataSetChanged();
        // Looks the selection up again in the rebuilt items by promo action id, so the same
        // variant stays selected after recalculation.
        _selectedItem = _detailProvider.getItemByPromoActionId(currPromoActionUid);
    }

    //
    // Receiver events
    //

    public void valueChanged(IInputReceiver pReceiver, UUID pValue) {
        // Lets a master list in the hosting activity refresh the row for the given id before the
        // dialog itself updates.
        if (getActivity() instanceof IMasterContainer) {
            ((IMasterContainer) getActivity()).refreshItem(pValue);
        }
        updateControls(pReceiver);
    }

    @Override
    public void itemCreated() {
    }

    @Override
    public void itemDeleted(ITEM item) {

    }

    /**
     * Called when the rep discount or the final unit price was edited.
     */
    public void valueChanged(IInputReceiver pReceiver, SfaDecimal pValue) {
        List<ITEM> items = _adapterItem.getItems();
        if (items.size() > 0) {
            // Prices are recalculated on every item of the SKU, but the custom value lands only on
            // the item of the selected variant. Another receiver changes no item and only triggers
            // the recalculation.
            for (ITEM item : items) {
                // only the selected item takes the custom value
                if (pReceiver == _repDiscount && _selectedItem != null && _selectedItem.getItem() != null
                        && EqualUtils.areEqual(_selectedItem.getItem().getId(), item.getId())) {
                    item.setCustomDiscountRate(pValue);
                } else if (pReceiver == _finalPricePerBasicUnit && _selectedItem != null && _selectedItem.getItem() != null
                        && EqualUtils.areEqual(_selectedItem.getItem().getId(), item.getId())) {
                    item.setCustomPricePerBasicUnit(pValue);
                }
                item.recalcPrices();
            }
        }
        // Saves the grouped items, then lets the entity react to the changed amounts and
        // recalculate all its items before the controls reload them.
        _adapterItem.save();
        _entity.onItemAmountChanged();
        _entity.recalcItems();

        updateControls(pReceiver);
        // The master list is refreshed last, after the entity recalculation.
        if (getActivity() instanceof IMasterContainer) {
            ((IMasterContainer) getActivity()).refreshItem(_adapterItem.getSkuId());
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (_parent != null) {
            // Passes null to the listener set by the listener factory; the other factories leave
            // _parent null.
            _parent.onStopCalled(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each receiver is released only if findViews created it; without an entity they are all
        // still null.
        if (_amountReceiver != null) {
            _amountReceiver.onParentDestroy();
        }
        if (_repDiscount != null) {
            _repDiscount.onParentDestroy();
        }
        if (_finalPricePerBasicUnit != null) {
            _finalPricePerBasicUnit.onParentDestroy();
        }
        if (_basePricePerBasicUnit != null) {
            _basePricePerBasicUnit.onParentDestroy();
        }
        if (_totalPriceWithoutVAT != null) {
            _totalPriceWithoutVAT.onParentDestroy();
        }
    }

    private void updateDiscountReceiverAvailability() {
        // discount can be edited only for a non-promo item with an amount and a non-zero base price
        boolean isDiscountReceiverAvailable = _selectedItem != null
                && _selectedItem.getItem() != null
                && _selectedItem.getItem().getAmount().moreThan(SfaDecimal.ZERO)
                && _selectedItem.getPromoAction() == null
                && _selectedItem.getBasePricePerBasicUnit() != null
                && !_selectedItem.getBasePricePerBasicUnit().equals(SfaDecimal.ZERO);
        // Editing also needs a writable fragment and an entity that allows price edits. Both price
        // receivers always get the same active and enabled state.
        boolean editable = !_isReadOnly && isDiscountReceiverAvailable;
        _repDiscount.setActive(editable && _entity.canEditPrice());
        _repDiscount.setEnabled(editable && _entity.canEditPrice());
        _finalPricePerBasicUnit.setActive(editable && _entity.canEditPrice());
        _finalPricePerBasicUnit.setEnabled(editable && _entity.canEditPrice());
        // Both the rep discount and the final-price targets are checked here.
        if (!isDiscountReceiverAvailable && (EqualUtils.areEqual(_receiver, _repDiscount)
                || EqualUtils.areEqual(_receiver, _finalPricePerBasicUnit))) {
            // Moves keypad input back to the amount receiver so that no disabled receiver stays
            // the target.
            setReceiver(_amountReceiver);
        }
    }

    private void updateAmountReceiverAvailability() {
        _amountReceiver.setActive(!_isReadOnly);
        _amountReceiver.setEnabled(!_isReadOnly);
    }

    protected void switchDetail(String pValue) {
        // pValue is read as a variant index and getItem is called with it. A non-numeric string
        // throws NumberFormatException, and _position is left unchanged.
        int itemNumber = Integer.parseInt(pValue);
        _selectedItem = _detailProvider.getItem(itemNumber);
        _item = _selectedItem.getItem();
        updateControls(null);
    }

    private void updatePromoActionList() {
        for (int i = 0; i < _promoActionAdapter.getCount(); i++) {
            // Rows up to and including _position go into the upper list and the rest into the
            // lower list, so the receiver panel sits right under the selected row. For example
            // with 3 variants and _position 1, rows 0 and 1 are above and row 2 is below. At -1
            // all rows are above.
            if (_position == -1 || _position >= i) {
                _actionsBerforeRecivers.get(i).setVisibility(View.VISIBLE);
                _actionsAfterRecivers.get(i).setVisibility(View.GONE);
                // Only the selected row gets fresh texts. The texts of the others stay as their
                // adapter views were created.
                if (_position == i) {
                    SkuSelectPromoActionListAdapter.AdapterItem<ITEM> selectedAdapterItem = (SkuSelectPromoActionListAdapter.AdapterItem<ITEM>) _promoActionAdapter.getItem(i);
                    // calc price per unit
                    SfaDecimal pricePerUnit = selectedAdapterItem
                            .getItem() != null ? selectedAdapterItem.getItem()
                                    .getPricePerBasicUnit()
                                    : OrderItemCalculator.calculatePrice(selectedAdapterItem.getSku(), null, selectedAdapterItem.getPromoAction(),
                                            _entity.getCustomer().getInvoiceRabat(), _entity.avoidActionCalc()).PricePerBasicUnitWithDiscount;
                    ((TextView) _actionsBerforeRecivers.get(i).findViewById(R.id.list_item_name)).setText(
                            selectedAdapterItem.getPromoActionName());
                    ((TextView) _actionsBerforeRecivers.get(i).findViewById(R.id.list_item_pieces_amount)).setText(
                            selectedAdapterItem.getItem() == null
                                    ? "0 " + selectedAdapterItem.getSku().getBasicUnit()
                                            .getName()
                                    : TextUtils.formatDecimal(selectedAdapterItem.getItem()
                                            .getAmount())
                                            + " "
                                            + selectedAdapterItem.getItem()
                                                    .getSkuPackageUnit().getName());
                    ((TextView) _actionsAfterRecivers.get(i).findViewById(R.id.list_item_pieces_amount)).setText(
                            selectedAdapterItem.getItem() == null
                                    ? "0 " + selectedAdapterItem.getSku().getBasicUnit()
                                            .getName()
                                    : TextUtils.formatDecimal(selectedAdapterItem.getItem()
                                            .getAmount())
                                            + " "
                                            + selectedAdapterItem.getItem()
                                                    .getSkuPackageUnit().getName());
                    ((TextView) _actionsBerforeRecivers.get(i).findViewById(R.id.list_item_price))
                            .setText(TextUtils.formatPrice(selectedAdapterItem
                                    .getTotalPriceWithoutVAT()) + SettingCore.getDefaultCurrencyWithLeadingSpace());
                    ((TextView) _actionsAfterRecivers.get(i).findViewById(R.id.list_item_price))
                            .setText(TextUtils.formatPrice(selectedAdapterItem
                                    .getTotalPriceWithoutVAT()) + SettingCore.getDefaultCurrencyWithLeadingSpace());
                    ((TextView) _actionsBerforeRecivers.get(i).findViewById(R.id.list_item_info)).setText(
                            TextUtils.formatPrice(pricePerUnit, "") + Setting.getDefaultCurrencyWithLeadingSpace() + " / "
                                    + TextUtils.formatPercent(selectedAdapterItem
                                            .calcCustomDiscountRate().divide(100)));
                }
            } else {
                _actionsBerforeRecivers.get(i).setVisibility(View.GONE);
                _actionsAfterRecivers.get(i).setVisibility(View.VISIBLE);

            }
        }

        // With the summary selected, the receiver and keypad panels are hidden and the summary
        // panel is shown; otherwise it is the other way round.
        pnlRecivers.setVisibility(_position < 0 ? View.GONE : View.VISIBLE);
        pnlCalculator.setVisibility(_position < 0 ? View.GONE : View.VISIBLE);
        pnlSummary.setVisibility(_position < 0 ? View.VISIBLE : View.GONE);

        ((TextView) _summary.findViewById(R.id.list_item_name))
                .setText(R.string.summary);
        ((ListIcon) _summary.findViewById(R.id.icon)).setColor(SfaApp.getResString(R.color.state_black01));
        ((TextView) _summary.findViewById(R.id.list_item_pieces_amount))
                .setText(TextUtils.formatDecimal(_adapterItem.getPiecesTotal()) + " " + _adapterItem.getBasicUnitName());
        ((TextView) _summary.findViewById(R.id.list_item_price))
                .setText(
                        TextUtils.formatPrice(_adapterItem.getTotalPriceWithoutVAT())
                                + SettingCore.getDefaultCurrencyWithLeadingSpace());
        ((TextView) _summary.findViewById(R.id.list_item_info)).setText("");
    }

    private void updateSummarySectionControls() {
        // Each figure comes from the grouped adapter item, covering every variant rather than only
        // the selected one.
        _base_price_per_unit.setValue(_adapterItem.getPricePerBasicUnit());
        _final_amount.setValue(_adapterItem.getPiecesTotal());
        _discount_per_unit_price.setValue(_adapterItem.calcDiscountPricePerBasicUnit());
        _discount_per_unit_perc.setValue(_adapterItem.getAvgPricePercDiscount());
        _final_discount_price.setValue(_adapterItem.getSumBasePriceDiscount());
        _final_price_without_vat.setValue(_adapterItem.getTotalPriceWithoutVAT());
        _final_price_with_vat.setValue(_adapterItem.getTotalPriceWithVAT());
    }

}
