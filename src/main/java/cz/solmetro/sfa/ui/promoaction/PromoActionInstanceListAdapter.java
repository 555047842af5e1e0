/*
 * Binds promo action instances into list rows showing status, created activity, a has-photo
 * indicator and who checked the instance, each rendered through the matching
 * PromoActionInstanceBase property. getLayoutResId and getNewViewHolderInstance give the base
 * adapter the row layout and an empty holder. updateView then fills the holder it finds in the row
 * view's tag.
 */
package cz.solmetro.sfa.ui.promoaction;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cz.solmetro.amber.ui.base.EntitiesAdapterBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.PromoActionInstance;
import cz.solmetro.sfa.entities.base.PromoActionInstanceBase;

import java.util.List;

public class PromoActionInstanceListAdapter extends EntitiesAdapterBase<PromoActionInstance> {

    private static class ViewHolder {
        @IView
        TextView lblStatus;
        @IView
        TextView lblCreatedDate;
        @IView
        TextView lblHasPhoto;
        @IView
        TextView lblCheckedById;
    }

    public PromoActionInstanceListAdapter(Context context, List<PromoActionInstance> promoActionInstances) {
        super(context, promoActionInstances);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.entity_instance_list_item;
    }

    @Override
    protected ViewHolder getNewViewHolderInstance() {
        return new ViewHolder();
    }

    @Override
    protected void updateView(View view, PromoActionInstance promoActionInstance, int position) {
        // The tag must hold this adapter's ViewHolder; a row prepared with any other holder type
        // makes the cast fail.
        ViewHolder holder = (ViewHolder) view.getTag();

        // The raw status, activity, photo flag and checker go to the property helpers, which
        // produce the row texts.
        PromoActionInstanceBase.Properties.STATUS.updateControlText(holder.lblStatus, promoActionInstance.getStatus());
        PromoActionInstanceBase.Properties.ACTIVITY.updateControlText(holder.lblCreatedDate, promoActionInstance.getActivity());
        PromoActionInstanceBase.Properties.HAS_PHOTO.updateControlText(holder.lblHasPhoto, promoActionInstance.hasPhoto());
        PromoActionInstanceBase.Properties.CHECKED_BY.updateControlText(holder.lblCheckedById, promoActionInstance.getCheckedBy());
    }
}
