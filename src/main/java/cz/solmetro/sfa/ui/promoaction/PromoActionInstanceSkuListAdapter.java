/*
 * Binds list rows for PromoActionSkuPair items. Each row shows the promo-action SKU's name, code,
 * recommended retail price and discount rate. When the pair has an instance SKU, the row adds its
 * status and replaces the price and discount text with "value / check value" pairs. A multi-state
 * checkbox shows the instance's status check: 0 without an instance, 1 when the check is true, 2
 * otherwise. User changes go to the optional OnItemClickListener, using the row position kept in
 * the checkbox tag. The checkbox is enabled only when the edit mode is editable.
 */
package cz.solmetro.sfa.ui.promoaction;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cz.solmetro.amber.formatters.IFormatter;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.ui.base.ListAdapterBase;
import cz.solmetro.amber.widget.MultiStateCheckBox;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.PromoActionInstanceSku;
import cz.solmetro.sfa.entities.PromoActionSku;
import cz.solmetro.sfa.entities.PromoActionSkuPair;
import cz.solmetro.sfa.entities.base.PromoActionInstanceSkuBase;

import java.util.List;

public class PromoActionInstanceSkuListAdapter extends ListAdapterBase<PromoActionSkuPair> {

	/**
	 * isEditable decides whether the row checkboxes can be changed, for every row alike.
	 */
	private final PromoActionInstanceEditMode _editMode;
	/**
	 * Optional. While it is null, checkbox changes are applied to the view but reported to no one.
	 */
	private OnItemClickListener _onItemClickListener = null;
	private final ActionPriceWithCheckFormatter _actionPriceFormatter;
	private final DiscoutRateWithCheckFormatter _discountRateFormatter;

	public PromoActionInstanceSkuListAdapter(Context context, List<PromoActionSkuPair> dataCollection,
			PromoActionInstanceEditMode promoActionInstanceEditMode) {
		super(context, dataCollection);
		_editMode = promoActionInstanceEditMode;
		_actionPriceFormatter = new ActionPriceWithCheckFormatter();
		_discountRateFormatter = new DiscoutRateWithCheckFormatter();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.promo_action_instance_sku_list_item;
	}

	@Override
	protected ViewHolder getNewViewHolderInstance() {
		return new ViewHolder();
	}

	@Override
	protected void assignHolderViews(Object holder, View rootView) {
		super.assignHolderViews(holder, rootView);
		((ViewHolder) holder).chkCheck.setOnStateChangeListener(chkCheckStateChangeListener);
	}

	@Override
	protected void updateView(View convertView, PromoActionSkuPair sourceObject, int position) {
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// INVISIBLE rather than GONE keeps the checkbox's space, so rows stay aligned whether or
		// not they can be checked.
		holder.chkCheck.setVisibility(sourceObject.isCheckable() ? View.VISIBLE : View.INVISIBLE);
		updatePromoActionSkuViews(holder, sourceObject.getPromoActionSku());
		// Must run after updatePromoActionSkuViews. When an instance exists, its combined price
		// and rate text overwrites the SKU values just written. Without one, the SKU values
		// remain.
		updatePromoActionSkuInstanceViews(holder, sourceObject.getPromoActionInstanceSku());
		// Updated on every bind, so a recycled checkbox reports its current row and not the row it
		// was first created for.
		holder.chkCheck.setTag(position);
	}

	public OnItemClickListener getOnItemClickListener() {
		return _onItemClickListener;
	}

	public void setOnItemClickListener(OnItemClickListener promoActionInstanceSkuStatusCheckChangeListener) {
		this._onItemClickListener = promoActionInstanceSkuStatusCheckChangeListener;
	}

	private void updatePromoActionSkuViews(ViewHolder holder, PromoActionSku promoActionSku) {
		PromoActionSku.Properties.SKU_NAME.updateControlText(holder.lblSkuName, promoActionSku.getAssignedEntity().getName());
		PromoActionSku.Properties.SKU_CODE.updateControlText(holder.lblSkuCode, promoActionSku.getAssignedEntity().getCode());
		PromoActionSku.Properties.ACTION_PRICE.updateControlText(holder.lblActionPrice, promoActionSku.getRecommendedRetailPrice());
		PromoActionSku.Properties.DISCOUNT_RATE.updateControlText(holder.lblDiscountRate,
				promoActionSku.getDiscountRate() == null ? null : promoActionSku.getDiscountRate().divide(100));
	}

	private void updatePromoActionSkuInstanceViews(ViewHolder holder, PromoActionInstanceSku promoActionInstanceSku) {
		holder.chkCheck.setEnabled(_editMode.isEditable());
		if (promoActionInstanceSku == null) {
			clearPromoActionSkuInstanceViews(holder, promoActionInstanceSku);
		} else {
			updateNotNullPromoActionSkuInstanceViews(holder, promoActionInstanceSku);
		}
	}

	private void clearPromoActionSkuInstanceViews(ViewHolder holder, PromoActionInstanceSku promoActionInstanceSku) {
		// State 0 stands for "no instance". The status label is cleared while the SKU's price and
		// rate stay visible.
		holder.chkCheck.setState(0, true);
		holder.lblStatus.setText("");
		// TODO check if action price is enabled/editable and empty it in that case
	}

	private void updateNotNullPromoActionSkuInstanceViews(ViewHolder holder,
			PromoActionInstanceSku promoActionInstanceSku) {
		// A null or false status check gives 2, and only Boolean.TRUE gives 1. For example, a
		// check of false shows state 2.
		holder.chkCheck.setState(promoActionInstanceSku.getStatusCheck() != null
				&& promoActionInstanceSku.getStatusCheck().booleanValue() ? 1 : 2, true);
		PromoActionInstanceSkuBase.Properties.STATUS.updateControlText(holder.lblStatus, promoActionInstanceSku.getStatus());
		holder.lblActionPrice.setText(_actionPriceFormatter.format(getContext(), promoActionInstanceSku));
		holder.lblDiscountRate.setText(_discountRateFormatter.format(getContext(), promoActionInstanceSku));
	}

	private MultiStateCheckBox.OnStateChangeListener chkCheckStateChangeListener =
			new MultiStateCheckBox.OnStateChangeListener() {

				@Override
				public void onStateChanged(MultiStateCheckBox button, int newState) {
					// an empty state is turned into the checked state
					if (newState == 0) {
						button.setState(1);
						newState = 1;
					}
					// The position comes from the tag set in updateView. The listener receives
					// checked as newState == 1, so state 2 reports false.
					int position = (Integer) button.getTag();
					if (_onItemClickListener != null) {
						_onItemClickListener.onStatusCheckChanged(PromoActionInstanceSkuListAdapter.this, position,
								newState == 1);
					}
				}

			};

	private static class ViewHolder {
		@IView
		TextView lblSkuName;
		@IView
		TextView lblSkuCode;
		@IView
		TextView lblStatus;
		@IView
		TextView lblActionPrice;
		@IView
		TextView lblDiscountRate;
		@IView
		MultiStateCheckBox chkCheck;
	}

	public static interface OnItemClickListener {
		public void onStatusCheckChanged(PromoActionInstanceSkuListAdapter adapter, int position, boolean checked);
	}

	private static class ActionPriceWithCheckFormatter implements IFormatter<PromoActionInstanceSku> {

		/**
		 * Two formatted values a and b become "a / b": the action price first, then its check
		 * shown as a label.
		 */
		public static final String FORMAT_STRING = "%s / %s";

		@Override
		public String format(Context context, PromoActionInstanceSku item) {
			return String.format(FORMAT_STRING,
					PromoActionInstanceSkuBase.Properties.ACTION_PRICE.getFormatter().format(context, item.getActionPrice()),
					PromoActionInstanceSkuBase.Properties.ACTION_PRICE_CHECK_AS_LABEL.getFormatter().format(context, item.getActionPriceCheck()));
		}
	}

	private static class DiscoutRateWithCheckFormatter implements IFormatter<PromoActionInstanceSku> {

		public static final String FORMAT_STRING = "%s / %s";

		@Override
		public String format(Context context, PromoActionInstanceSku item) {
			// Both the rate and its check are divided by 100 before formatting; a null in either
			// stays null. In the edit fragment, by contrast, the check value is passed undivided.
			return String.format(FORMAT_STRING,
					PromoActionInstanceSkuBase.Properties.DISCOUNT_RATE.getFormatter().format(context,
						item.getDiscountRate() == null ? null : item.getDiscountRate().divide(100)),
					PromoActionInstanceSkuBase.Properties.DISCOUNT_RATE_CHECK_AS_LABEL.getFormatter().format(context, item
							.getDiscountRateCheck() != null ? item.getDiscountRateCheck().divide(100) : null));
		}
	}

}
