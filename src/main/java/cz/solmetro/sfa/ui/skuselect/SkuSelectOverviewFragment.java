/*
 * Shows totals for the whole entity: the number of unique SKUs and the prices with and without
 * VAT. When a list item was passed in, it also shows a summary panel with that item's unit price,
 * discounts, amount and totals. newInstance stores only the entity's class and id in the bundle,
 * and onActivityCreated loads the entity again from them before updateControls fills the views.
 * The adapter item and config are plain fields set by newInstance.
 */
package cz.solmetro.sfa.ui.skuselect;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cz.solmetro.amber.entities.SettingCore;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ISkuSelectable;
import cz.solmetro.sfa.entities.ISkuSelectableItem;
import cz.solmetro.sfa.entities.SkuSelectConfig;
import cz.solmetro.sfa.entities.base.SettingBase;
import cz.solmetro.sfa.ui.skuselect.SkuSelectListAdapter.AdapterItem;

public class SkuSelectOverviewFragment<T extends SfaEntity & ISkuSelectable<ITEM>, ITEM extends ISkuSelectableItem>
	extends FragmentBase {

	public static final String EXTRA_ENTITY_CLASS =
		"cz.solmetro.sfa.ui.skuselect.SkuSelectOverviewFragment.EntityClass";

	public static final String EXTRA_ENTITY_ID =
		"cz.solmetro.sfa.ui.skuselect.SkuSelectOverviewFragment.EntityId";

	private AdapterItem<ITEM> _adapterItem;
	private SkuSelectConfig _config;
	private T _entity;

	@IView
	private TextView lblItemsNumber;
	@IView
	private TextView lblPrice;
	@IView
	private TextView lblPriceVat;

	/////////////////////////////////////////////////////////
	// Summary Section (if sku item selected UI only)
	@IView
	private SkuSelectItemInfo discount_per_unit_perc;

	@IView
	private SkuSelectItemInfo discount_per_unit_price;

	@IView
	private SkuSelectItemInfo final_discount_price;

	@IView
	private SkuSelectItemInfo final_amount;

	@IView
	private SkuSelectItemInfo base_price_per_unit;

	@IView
	private SkuSelectItemInfo final_price_with_vat;

	@IView
	private SkuSelectItemInfo final_price;
	@IView
	private View pnlSummary;

	public static <T extends SfaEntity & ISkuSelectable<ITEM>, ITEM extends ISkuSelectableItem> SkuSelectOverviewFragment<T, ITEM> newInstance(
		T entity, AdapterItem<ITEM> item, SkuSelectConfig config) {
		Bundle args = new Bundle();

		// Only the class and id go into the bundle, and onActivityCreated looks the entity up from
		// them instead of serializing it.
		args.putSerializable(EXTRA_ENTITY_CLASS, entity.getClass());
		args.putSerializable(EXTRA_ENTITY_ID, entity.getId());

		SkuSelectOverviewFragment<T, ITEM> fragment = new SkuSelectOverviewFragment<T, ITEM>();
		fragment.setArguments(args);

		// The item and config are kept only in fields; a null item hides the summary panel.
		fragment._adapterItem = item;
		fragment._config = config;

		return fragment;
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.sku_select_overview_fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceBundle) {
		super.onActivityCreated(savedInstanceBundle);

		// Must come before updateControls, which reads _entity for the totals.
		_entity = getEntityFromArguments(
			EXTRA_ENTITY_CLASS, EXTRA_ENTITY_ID, true);

		updateControls();
	}

    /**
     * The totals always come from the entity. The summary panel is shown only for a non-null item;
     * otherwise it is GONE and takes no space.
     */
    public void updateControls() {
		lblItemsNumber.setText(String.valueOf(_entity.getTotalUniqueSku()));
		lblPrice.setText(TextUtils.formatPrice(_entity.getTotalPriceWithoutVat()));
		lblPriceVat.setText(TextUtils.formatPrice(_entity.getTotalPriceWithVat()));

		if (_adapterItem != null) {
			pnlSummary.setVisibility(View.VISIBLE);
			updateSummarySectionControls();
		} else pnlSummary.setVisibility(View.GONE);
	}

	/**
	 * Labels are set before values. This needs a non-null _adapterItem, which updateControls
	 * checks, and a non-null _config, which nothing here checks.
	 */
	private void updateSummarySectionControls() {

		final_price.setLabels(
			R.string.item_total_price, SettingCore.getDefaultCurrency());
		final_price_with_vat.setLabels(
			R.string.total_price_with_vat, SettingCore.getDefaultCurrency());
		discount_per_unit_price.setLabels(
			R.string.item_discount_per_unit_price, SettingCore.getDefaultCurrency());
		// Both label colours of the two total-price rows are set to TextBlue.
		final_price.setLabelsColor(
			getActivity().getResources().getColorStateList(R.color.TextBlue),
			getActivity().getResources().getColorStateList(R.color.TextBlue));
		final_price_with_vat.setLabelsColor(
			getActivity().getResources().getColorStateList(R.color.TextBlue),
			getActivity().getResources().getColorStateList(R.color.TextBlue));
		discount_per_unit_perc.setLabels(
			R.string.item_discount_per_unit_perc, "%");
		// The discount percentage is rounded to the number of discount digits set in the settings.
		discount_per_unit_perc.setRoundToPrecisions(
			SettingBase.getRoundingDigits_Discount());
		final_discount_price.setLabels(
			R.string.item_final_discount_price, SettingCore.getDefaultCurrency());

		// The basic unit name is added to the unit-price label and used as the amount's unit
		// label; for a unit named kg, the amount row shows kg.
		String basePieceName = _adapterItem.getBasicUnitName();

		base_price_per_unit.setLabels(getString(R.string.item_common_unit_price)
			+ basePieceName, SettingCore.getDefaultCurrency());

		// The amount's caption comes from the config, so it changes with the config.
		final_amount.setLabels(
			_config.getStringResIdForIncluded(), basePieceName);

		base_price_per_unit.setValue(_adapterItem.getPricePerBasicUnit());
		final_amount.setValue(_adapterItem.getPiecesTotal());
		discount_per_unit_price.setValue(
			_adapterItem.calcDiscountPricePerBasicUnit());
		discount_per_unit_perc.setValue(_adapterItem.getAvgPricePercDiscount());
		final_discount_price.setValue(_adapterItem.getSumBasePriceDiscount());
		final_price.setValue(_adapterItem.getTotalPriceWithoutVAT());
		final_price_with_vat.setValue(_adapterItem.getTotalPriceWithVAT());
	}
}
