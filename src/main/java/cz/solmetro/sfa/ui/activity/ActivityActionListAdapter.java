/*
 * Turns a list of ActivityAction into rows made of an icon and a label, both taken as resource ids
 * from the action. getView reuses recycled rows and keeps their child views in a ViewHolder stored
 * as the row's tag.
 */
package cz.solmetro.sfa.ui.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ActivityAction;

import java.util.List;

public class ActivityActionListAdapter extends ArrayAdapter<ActivityAction> {
    private LayoutInflater inflater;

    public ActivityActionListAdapter(Context context, int resource, int textViewResourceId, List<ActivityAction> objects) {
        super(context, resource, textViewResourceId, objects);

        this.inflater = LayoutInflater.from(context);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ActivityAction action;
        ViewHolder holder;
        // A row is inflated only when none is recycled, and its holder goes into the tag so later
        // binds skip findViewById.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.action_list_item, parent, false);

            holder = new ViewHolder();
            holder.icon = convertView.findViewById(R.id.action_icon);
            holder.label = convertView.findViewById(R.id.action_item_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Icon and label are set on every call, because a recycled row still shows the previous
        // action.
        action = getItem(position);
        holder.icon.setImageResource(action.getIconResId());
        holder.label.setText(action.getLabelResId());

        return convertView;
    }

    private static class ViewHolder {
        ImageView icon;
        TextView label;

        private ViewHolder() {
        }
    }
}
