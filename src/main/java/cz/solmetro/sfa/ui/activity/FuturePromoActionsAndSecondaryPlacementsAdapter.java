/*
 * Feeds a ListView with a mixed list of SecondaryPlacement and PromoAction objects, giving each
 * kind its own row layout built from composed list item controls. The constructor builds one
 * control per kind. getItemViewType picks 0 for secondary placements and 1 for anything else.
 * getView creates a row from the matching control when no recycled view is offered, then binds the
 * item into it. Data arrives only through setItems, which swaps the list and triggers a redraw;
 * until then getCount reports zero.
 */
package cz.solmetro.sfa.ui.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.core.content.ContextCompat;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.base.ListItemControl;
import cz.solmetro.amber.ui.base.controls.list.DetailsListItemControl;
import cz.solmetro.amber.ui.base.controls.list.EntityStateListItemControl;
import cz.solmetro.amber.ui.base.controls.list.InfoRowListItemControl;
import cz.solmetro.amber.ui.base.controls.list.MainTextListItemControl;
import cz.solmetro.amber.ui.base.controls.list.StandardListItemControl;
import cz.solmetro.amber.ui.base.controls.text.ResourceString;
import cz.solmetro.amber.ui.base.controls.text.SfaDateRangeString;
import cz.solmetro.amber.ui.text.EmptyIfNull;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.PromoAction;
import cz.solmetro.sfa.entities.SecondaryPlacement;
import cz.solmetro.sfa.entities.SecondaryPlacementOrigin;

import java.util.List;

public class FuturePromoActionsAndSecondaryPlacementsAdapter extends BaseAdapter {

	/**
	 * Row control for secondary placements: the name, then a category and size line with the
	 * location, then an origin label with the validity range. The icon is a pallet for INDIVIDUAL
	 * origin and a cabinet for any other origin, both coloured with teal01.
	 */
	private final ListItemControl<SecondaryPlacement> secondaryPlacementListItemControl;
	private final ListItemControl<PromoAction> promoActionListItemControl;
	/**
	 * Holds SecondaryPlacement and PromoAction instances in display order; it is null until
	 * setItems is first called.
	 */
	private List<Object> data;

	public FuturePromoActionsAndSecondaryPlacementsAdapter(final Value<Context> context) {
		// The first info row joins the category name and the size name with a space, using an
		// empty string for each missing part. For example, a placement with no category and a size
		// named "L" renders " L".
		secondaryPlacementListItemControl =
			new StandardListItemControl<>(
				context,
				new EntityStateListItemControl<SecondaryPlacement>(
					new DetailsListItemControl<SecondaryPlacement>(
						new MainTextListItemControl<SecondaryPlacement>(item -> item.getName()),
						new InfoRowListItemControl<SecondaryPlacement>(
							item -> new StringBuilder()
								.append(item.getCategory() == null ? "" : item.getCategory().getName())
								.append(" ")
								.append(item.getSize() != null ? item.getSize().getName() : "")
								.toString(),
							new EmptyIfNull<>(
								item -> item.getLocation(),
								item -> item.getLocation().getName())),
						new InfoRowListItemControl<SecondaryPlacement>(
							new ResourceString<>(
								context,
								item -> item.getOrigin().getResourceId()),
							new SfaDateRangeString<>(
								context,
								item -> item.getValidFrom(),
								item -> item.getValidTo()))),
					item -> ContextCompat.getDrawable(context.value(),
						item.getOrigin() == SecondaryPlacementOrigin.INDIVIDUAL
							? R.drawable.ic_wooden_pallet_box
							: R.drawable.ic_cabinet_warning),
					item -> ContextCompat.getColor(context.value(), R.color.teal01)));

		// Promo rows show the action type with the action period on the first info line. The
		// second line shows the promotion mode (empty when absent) with the validity period. Every
		// promo row uses the percent icon.
		promoActionListItemControl =
			new StandardListItemControl<>(
				context,
				new EntityStateListItemControl<PromoAction>(
					new DetailsListItemControl<PromoAction>(
						new MainTextListItemControl<PromoAction>(item -> item.getName()),
						new InfoRowListItemControl<PromoAction>(
							item -> item.getActionType().getName(),
							new SfaDateRangeString<>(
								context,
								item -> item.getActionFrom(),
								item -> item.getActionTo())),
						new InfoRowListItemControl<PromoAction>(
							new EmptyIfNull<>(
								item -> item.getPromotionMode(),
								item -> item.getPromotionMode().getName()),
							new SfaDateRangeString<>(
								context,
								item -> item.getValidFrom(),
								item -> item.getValidTo()))),
					item -> ContextCompat.getDrawable(context.value(), R.drawable.ic_symbol_percent),
					item -> ContextCompat.getColor(context.value(), R.color.teal01)));
	}

	@Override
	public int getCount() {
		// Reports zero before any setItems call, so the list can be attached before loading
		// finishes.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int i) {
		return data.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The position doubles as the id, so ids do not stay tied to an item across setItems
		// calls.
		return i;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the number of distinct values getItemViewType returns (0 and 1), so that
		// ListView recycles views only between rows of the same kind.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Anything that is not a SecondaryPlacement is treated as a PromoAction, so the list must
		// hold only these two types.
		return getItem(position) instanceof SecondaryPlacement ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			int type = getItemViewType(position);
			// ListView offers only a convertView of the same view type, so a recycled row is
			// reused without checking its layout.
			if (convertView == null) {
				switch (type) {
					case 0:
						convertView = secondaryPlacementListItemControl.view(parent);
						break;

					case 1:
						convertView = promoActionListItemControl.view(parent);
						break;
				}
			}

			Object itemData = data.get(position);
			switch (type) {
				case 0:
					secondaryPlacementListItemControl.update(convertView, (SecondaryPlacement)itemData, position);
					break;

				case 1:
					promoActionListItemControl.update(convertView, (PromoAction)itemData, position);
					break;
			}

			return convertView;
		} catch (Exception ex) {
			// Failures are logged and a bare placeholder View is returned instead of the row.
			LogMessage.logException(ex);
			return new View(convertView.getContext());
		}
	}

	public void setItems(List<Object> result) {
		// Stores the given list reference itself and notifies the ListView to query the count and
		// rows again.
		data = result;
		notifyDataSetChanged();
	}
}
