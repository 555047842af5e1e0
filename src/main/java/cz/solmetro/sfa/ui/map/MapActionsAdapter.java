/*
 * List adapter that shows an array of tour-plan map actions, each as a row with a description text
 * and an icon. setActions swaps the backing array, and until it is called the list reports zero
 * rows. getView reuses recycled rows through a ViewHolder tag and alternates even and odd
 * background selectors by position.
 */
package cz.solmetro.sfa.ui.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.MapTourplanAction;

public class MapActionsAdapter
        extends BaseAdapter {
    private LayoutInflater _inflater;
    private MapTourplanAction[] _actions;

    public MapActionsAdapter(Context context) {
        _inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Null-safe count; getItem and getView index the array directly and are only asked for
        // positions below this count.
        int items = 0;
        if (_actions != null) {
            items += _actions.length;
        }
        return items;
    }

    @Override
    public Object getItem(int position) {
        return _actions[position];
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id -1, so the adapter offers no stable ids.
        return -1;
    }

    /**
     * Stores the array by reference and does not call notifyDataSetChanged, so a list already on
     * screen changes only after the caller triggers a refresh.
     */
    public void setActions(MapTourplanAction[] actions) {
        _actions = actions;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A fresh row is inflated and its two child views are looked up once and cached in the
        // tag; recycled rows take them back from the tag.
        if (convertView == null) {
            convertView = _inflater.inflate(R.layout.map_action_list_item, parent, false);
            holder = new ViewHolder();
            holder.name = convertView.findViewById(R.id.list_item_name);
            holder.icon = convertView.findViewById(R.id.list_item_icon);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Background
        convertView.setBackgroundResource(
                position % 2 == 0
                ? R.drawable.list_item_selector_even
                : R.drawable.list_item_selector_odd);

        // Action
        MapTourplanAction action = _actions[position];
        // Both values are resource ids, so the text and icon are resolved from resources.
        holder.name.setText(action.getActionDescriptionResId());
        holder.icon.setImageResource(action.getImageResId());

        return convertView;
    }

    private static class ViewHolder {
        TextView name;
        ImageView icon;
    }
}
