/*
 * Binds each EntityTag in a list to a row inflated from the entity_tag_list_item layout. The base
 * adapter asks for the layout id and a new holder, then calls updateView for each position, which
 * writes the tag name into the label and the tag colour into the icon.
 */
package cz.solmetro.sfa.ui.entitytag;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cz.solmetro.amber.ui.ListIcon;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.ui.base.ListAdapterBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.EntityTag;
import cz.solmetro.sfa.entities.base.EntityTagBase;

import java.util.List;

public class EntityTagListAdapter extends ListAdapterBase<EntityTag> {

    public EntityTagListAdapter(Context context, List<EntityTag> objects) {
        super(context, objects);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.entity_tag_list_item;
    }

    @Override
    protected ViewHolder getNewViewHolderInstance() {
        return new ViewHolder();
    }

    @Override
    protected void updateView(View view, EntityTag currentItem, int position) {
        // The cast expects the row's tag to hold a ViewHolder, so the base class must have stored
        // one there when it created the row.
        ViewHolder holder = (ViewHolder) view.getTag();

        EntityTagBase.Properties.NAME.updateControlText(holder.lblEntityTagName, currentItem.getName());

        holder.imgIcon.setColor(currentItem.getColor());


    }

    private static class ViewHolder {
        @IView
        ListIcon imgIcon;
        @IView
        TextView lblEntityTagName;
    }
}
