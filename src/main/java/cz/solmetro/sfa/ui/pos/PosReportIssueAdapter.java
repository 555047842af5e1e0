/*
 * Binds a collection of POS issues to list rows, inflating one row layout per item and caching its
 * child views in a holder. Each row shows the SKU, amount, reason, comment, date and an icon
 * colored by issue type. The constructor flag hides the customer line when the list already
 * belongs to one customer. Rows alternate between even and odd selector backgrounds by position.
 */
package cz.solmetro.sfa.ui.pos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.solmetro.amber.ui.ListIcon;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.PosIssue;
import cz.solmetro.sfa.entities.PosIssueCollection;
import cz.solmetro.sfa.ui.formatters.PosEntitySkuNameFormatter;

import java.text.SimpleDateFormat;

public class PosReportIssueAdapter extends BaseAdapter {
    private final boolean _isForCustomer;
    private final LayoutInflater _inflater;
    private final PosIssueCollection _items;
    private final Context _context;
    private final PosEntitySkuNameFormatter _skuNameFormatter;

    public PosReportIssueAdapter(Context context, PosIssueCollection data, boolean isForCustomer){
        _context = context;
        _inflater = LayoutInflater.from(_context);
        _items = data;
        // When true, every row hides the customer name.
        _isForCustomer = isForCustomer;
        _skuNameFormatter = new PosEntitySkuNameFormatter();
    }

    @Override
    public int getCount() {
        // A null collection shows an empty list instead of failing. getItem and getView still
        // expect a non-null collection, and the list only asks for positions below this count.
        return _items == null ? 0 : _items.size();
    }

    @Override
    public Object getItem(int position) {
        return _items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay stable when the data changes.
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;

        // When view is not null we can reuse it directly, there is no need to re-inflate it. We only inflate a new
        // View when the view supplied by ListView is null.
        if (view == null) {
            view = _inflater.inflate(R.layout.pos_issue_activity_list_item, parent, false);

            // Cache the child views in a holder so they are looked up only once per row.
            holder = new ViewHolder();
            holder.lblCustomerName = (TextView)view.findViewById(R.id.lblCustomerName);
            holder.lblSkuName = (TextView)view.findViewById(R.id.lblSkuName);
            holder.lblAmount = (TextView)view.findViewById(R.id.lblAmount);
            holder.imgIcon = (ListIcon)view.findViewById(R.id.imgIcon);
            holder.lblReason = (TextView)view.findViewById(R.id.lblReason);
            holder.lblComment = (TextView)view.findViewById(R.id.lblComment);
            holder.lblDate = (TextView)view.findViewById(R.id.lblDate);

            // The holder is stored as the view's tag so that a recycled row can fetch it in the
            // else branch.
            view.setTag(holder);
        } else {
            // get holder back...much faster than inflate
            holder = (ViewHolder)view.getTag();
        }

        PosIssue item = _items.get(position);

        // The color is read from the issue type's string resource and passed to the icon as text.
        holder.imgIcon.setColor(view.getResources().getString(item.getType().getColorResId()));
        if(_isForCustomer) {
            // GONE collapses the row. A recycled row from the other mode gets VISIBLE back in the
            // else branch.
            holder.lblCustomerName.setVisibility(View.GONE);
        }
        else {
            holder.lblCustomerName.setVisibility(View.VISIBLE);
            // Produces "name, city, street with numbers".
            holder.lblCustomerName.setText(item.getCustomer().getName() + ", " + item.getCustomer().getAddressCity() + ", " + item.getCustomer().getAddressStreetWithNumbers());
        }
        // The formatter's SKU name, then ", ", then the SKU code.
        holder.lblSkuName.setText(_skuNameFormatter.format(_context, item) + ", " + item.getSku().getCode());
        // The amount, a space, then the localized pieces unit: an amount of 3 becomes "3 "
        // followed by that string.
        holder.lblAmount.setText(item.getAmount() + " " + SfaApp.getInstance().getString(R.string.pcs));
        holder.lblReason.setText(item.getReason().getName());
        holder.lblComment.setText(item.getComment());
        // Uses the default locale's date-only format, so the time of day is dropped.
        holder.lblDate.setText(SimpleDateFormat.getDateInstance().format(item.getPerformedDate()));

        // Set alternating striped background.
        int backgroundResId = (position % 2) == 0
                ? R.drawable.list_item_selector_even
                : R.drawable.list_item_selector_odd;
        // Position 0 gets the even selector, 1 the odd one and 2 the even one again. The
        // background is set on every bind because rows are recycled.
        view.setBackgroundResource(backgroundResId);

        return view;
    }

    // ViewHolder object for each item that is inflated
    private static class ViewHolder {
        TextView lblCustomerName;
        TextView lblSkuName;
        TextView lblAmount;
        ListIcon imgIcon;
        TextView lblReason;
        TextView lblComment;
        TextView lblDate;
    }
}
