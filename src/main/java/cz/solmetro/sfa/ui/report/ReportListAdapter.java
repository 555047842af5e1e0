/*
 * Fills a list with one row per Report, showing its title string resource. Rows are recycled: a
 * new view is inflated only when no convertView is supplied, and its ViewHolder is kept in the
 * view tag for later reuse.
 */
package cz.solmetro.sfa.ui.report;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.solmetro.sfa.R;

import java.util.List;

public class ReportListAdapter extends BaseAdapter {

    private List<Report> items;
    private LayoutInflater inflater;
    public ReportListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Before setItems is called, the list is null and the adapter reports zero rows, so
        // getView is never asked for a row.
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }

    @Override
    public Report getItem(int position) {
        return items.get(position);
    }

    public void setItems(List<Report> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids change whenever setItems swaps the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.report_list_item, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.report_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // The background is set on every bind because a recycled view still carries the background
        // of its previous position. Row 0 gets the even selector, row 1 the odd one.
        convertView.setBackgroundResource(position % 2 == 0 ? R.drawable.list_item_selector_even : R.drawable.list_item_selector_odd);
        holder.name.setText(items.get(position).getTitleResId());

        return convertView;
    }

    private static class ViewHolder {
        TextView name;
    }
}
