/*
 * Renders one list row per ISalesSkuWrapper: month and year, piece plan, actual and percent,
 * turnover plan, actual and percent, and the default currency. Rows are recycled through a
 * ViewHolder kept in each view's tag. Backgrounds alternate by position. Each percent is shown red
 * below 100 and black otherwise.
 */
package cz.solmetro.sfa.ui.products;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.solmetro.amber.entities.SettingCore;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.dao.wrapper.ISalesSkuWrapper;

import java.util.List;

public class SalesSkuAdapter extends BaseAdapter {
    /**
     * Null until setItems is called; getCount treats null as an empty list.
     */
    private List<ISalesSkuWrapper> items;
    private LayoutInflater inflater;

    public SalesSkuAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return (items == null) ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        // Indexes the list directly, so callers must stay within getCount.
        return items.get(i);
    }

    public void setItems(List<ISalesSkuWrapper> items) {
        // The list is kept by reference, and notifyDataSetChanged makes the bound ListView redraw
        // its rows.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable across setItems calls.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View salesSkuListItem = convertView;

        // Inflation and view lookups happen only for new rows; a recycled row reuses the holder
        // stored in its tag.
        if (salesSkuListItem == null) {
            salesSkuListItem = inflater.inflate(R.layout.sales_sku_list_item, parent, false);
            holder = new ViewHolder();
            holder.month = (TextView)salesSkuListItem.findViewById(R.id.month);
            holder.pcsPlan = (TextView)salesSkuListItem.findViewById(R.id.pcs_plan);
            holder.pcsActual = (TextView)salesSkuListItem.findViewById(R.id.pcs_actual);
            holder.pcsActualPercent = (TextView)salesSkuListItem.findViewById(R.id.pcs_actual_percent);
            holder.turnoverPlan = (TextView)salesSkuListItem.findViewById(R.id.turnover_plan);
            holder.turnoverActual = (TextView)salesSkuListItem.findViewById(R.id.turnover_actual);
            holder.turnoverActualPercent = (TextView)salesSkuListItem.findViewById(R.id.turnover_actual_percent);
            holder.currencyLabel = (TextView)salesSkuListItem.findViewById(R.id.currency_label);
            salesSkuListItem.setTag(holder);
        } else {
            holder = (ViewHolder)salesSkuListItem.getTag();
        }

        // Position 0 gets the even background, position 1 the odd one, and so on.
        salesSkuListItem.setBackgroundResource((i % 2 == 0)
                ? R.drawable.list_item_selector_even
                : R.drawable.list_item_selector_odd);

        ISalesSkuWrapper item = items.get(i);
        // Example: plan 200 and actual 150 give 150 / 200 * 100 = 75, shown as "75" in red. A zero
        // plan yields 0 and skips the division.
        double pcsProgress = (item.getPcsPlan().equals(SfaDecimal.ZERO))
                ? 0
                : item.getPcsActual().divide(item.getPcsPlan()).multiply(100).doubleValue();
        int resId = (pcsProgress < 100) ? R.color.red : R.color.black;
        holder.pcsActualPercent.setTextColor(SfaApp.getContext().getResources().getColor(resId));

        // Example: plan 1000 and actual 1200 give 120, shown in black. A zero plan gives ZERO,
        // which is below 100 and so shown in red.
        SfaDecimal turnoverProgress = (item.getTurnoverPlan().equals(SfaDecimal.ZERO))
                ? SfaDecimal.ZERO
                : item.getTurnoverActual().divide(item.getTurnoverPlan()).multiply(100);
        resId = (turnoverProgress.lessThan(100)) ? R.color.red : R.color.black;
        holder.turnoverActualPercent.setTextColor(SfaApp.getContext().getResources().getColor(resId));

        // Month and year are joined by a dot, with the month first.
        holder.month.setText(item.getMonth() + "." + item.getYear());
        holder.pcsPlan.setText(String.valueOf(item.getPcsPlan()));
        holder.pcsActual.setText(String.valueOf(item.getPcsActual()));
        holder.pcsActualPercent.setText(String.valueOf(Math.round(pcsProgress)));
        holder.turnoverPlan.setText(TextUtils.formatPrice(item.getTurnoverPlan()));
        holder.turnoverActual.setText(TextUtils.formatPrice(item.getTurnoverActual()));
        // setScale(0) drops the decimals, so only the whole percent is shown.
        holder.turnoverActualPercent.setText(turnoverProgress.setScale(0).toString());
        // Some row layouts have no currency label, so the label is filled only when the lookup
        // found it.
        if (holder.currencyLabel != null)
            holder.currencyLabel.setText(SettingCore.getDefaultCurrency());

        return salesSkuListItem;
    }

    private static class ViewHolder {
        TextView month;
        TextView pcsPlan;
        TextView pcsActual;
        TextView pcsActualPercent;
        TextView turnoverPlan;
        TextView turnoverActual;
        TextView turnoverActualPercent;
        TextView currencyLabel;
    }
}
