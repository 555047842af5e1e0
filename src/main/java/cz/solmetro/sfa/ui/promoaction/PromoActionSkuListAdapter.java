/*
 * Fills one list row per PromoActionSku. The base class receives the row layout and a ViewHolder
 * factory, and updateView reads the holder back from the view's tag. Name and code come from the
 * SKU's assigned entity, and the price shown is the recommended retail price.
 */
package cz.solmetro.sfa.ui.promoaction;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cz.solmetro.amber.ui.base.EntitiesAdapterBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.PromoActionSku;

import java.util.List;

public class PromoActionSkuListAdapter extends EntitiesAdapterBase<PromoActionSku> {

    public PromoActionSkuListAdapter(Context context, List<PromoActionSku> objects) {
        super(context, objects);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.promo_action_sku_list_item;
    }

    @Override
    protected ViewHolder getNewViewHolderInstance() {
        return new ViewHolder();
    }

    @Override
    protected void updateView(View view, PromoActionSku entity, int position) {
        // The tag is expected to hold the ViewHolder built by getNewViewHolderInstance.
        ViewHolder holder = (ViewHolder) view.getTag();
        PromoActionSku.Properties.SKU_NAME.updateControlText(holder.lblSkuName, entity.getAssignedEntity().getName());
        PromoActionSku.Properties.SKU_CODE.updateControlText(holder.lblSkuCode, entity.getAssignedEntity().getCode());
        PromoActionSku.Properties.ACTION_PRICE.updateControlText(holder.lblActionPrice, entity.getRecommendedRetailPrice());
        // The stored rate is passed on divided by 100, while a null rate is passed as null, so
        // divide is never called on null.
        PromoActionSku.Properties.DISCOUNT_RATE.updateControlText(holder.lblDiscountRate, entity.getDiscountRate() != null ? entity.getDiscountRate().divide(100) : null);
    }

    /**
     * The fields are marked with IView and never assigned in this class, so they must be filled
     * elsewhere before updateView runs.
     */
    private static class ViewHolder {
        @IView
        TextView lblSkuName;

        @IView
        TextView lblSkuCode;

        @IView
        TextView lblActionPrice;

        @IView
        TextView lblDiscountRate;
    }
}
