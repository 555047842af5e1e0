/*
 * Renders Receipt entities as invoice rows for a ListView and sums their unpaid amounts for footer
 * totals. Each row shows a status-colored icon, the creation and due dates, overdue or
 * days-to-maturity text, the total and unpaid prices with VAT, and an optional comment. setItems
 * replaces the list and notifies the view. getCount treats a missing list as empty, but getItem,
 * getView and both total methods index the list directly, so they need setItems to have been
 * called first.
 */
package cz.solmetro.sfa.ui.customer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.ui.ListIcon;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Receipt;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CustomerReceiptAdapter extends BaseAdapter {

    /**
     * Caches a row's child views and is stored as the row's tag, so recycled rows skip the
     * findViewById lookups.
     */
    private static class ViewHolder {
        public LinearLayout pnlMain;
        public ListIcon imgListIcon;
        public TextView lblNumber;
        public TextView lblDueDate;
        public TextView lblDateOfOrigin;
        public TextView lblDaysOverdue;
        public TextView lblTotalPriceWithVat;
        public TextView lblUnpaidPriceWithVat;
        public TextView lblComment;
    }

    private List<Receipt> items;
    private LayoutInflater inflater;
    private Context context;

    public CustomerReceiptAdapter(Context context)
    {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        // Before setItems is called the list is null, and reporting zero rows keeps the ListView
        // from calling getView.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not stay with a receipt when setItems replaces
        // the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        cz.solmetro.sfa.ui.customer.CustomerReceiptAdapter.ViewHolder viewHolder = null;

        // Inflation only happens when no recycled row is offered. A recycled row already carries
        // its holder in the tag set below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.invoice_list_item, parent, false);
            viewHolder = new cz.solmetro.sfa.ui.customer.CustomerReceiptAdapter.ViewHolder();

            viewHolder.pnlMain             = (LinearLayout)convertView.findViewById(R.id.pnlMain);
            viewHolder.imgListIcon         = (ListIcon)convertView.findViewById(R.id.imgListIcon);
            viewHolder.lblNumber           = (TextView)convertView.findViewById(R.id.lblNumber);
            viewHolder.lblDueDate          = (TextView)convertView.findViewById(R.id.lblDueDate);
            viewHolder.lblDateOfOrigin     = (TextView)convertView.findViewById(R.id.lblDateOfOrigin);
            viewHolder.lblDaysOverdue      = (TextView)convertView.findViewById(R.id.lblDaysOverdue);
            viewHolder.lblTotalPriceWithVat   = (TextView)convertView.findViewById(R.id.lblTotalPriceWithVat);
            viewHolder.lblUnpaidPriceWithVat  = (TextView)convertView.findViewById(R.id.lblUnpaidPriceWithVat);
            viewHolder.lblComment          = (TextView)convertView.findViewById(R.id.lblComment);

            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (cz.solmetro.sfa.ui.customer.CustomerReceiptAdapter.ViewHolder) convertView.getTag();
        }

        Receipt item = items.get(position);

        // Row background.
        int backgroundResource = position % 2 == 0 ? R.drawable.list_item_selector_even : R.drawable.list_item_selector_odd;
        // The background is set on every call because a recycled row may come from a position of
        // the other parity: position 4 gets the even selector and position 3 the odd one.
        convertView.setBackgroundResource(backgroundResource);

        // Paid takes precedence: a paid receipt is green even if it is overdue, an unpaid overdue
        // one is red, and any other is dark blue. The color resource is read as a string for
        // setColor.
        viewHolder.imgListIcon.setColor(convertView.getResources().getString(item.isPaid() ? R.color.sfa_green : item.isOverdue() ? R.color.sfa_red : R.color.sfa_blue_dark));

        viewHolder.lblNumber.setText(item.getDocumentNumber());

        viewHolder.lblDateOfOrigin.setText(context.getString(R.string.date_of_origin_label) + " " + SimpleDateFormat.getDateInstance().format(item.getCreateDatetime()));

        viewHolder.lblDueDate.setText(context.getString(R.string.due_date_label) + " " + SimpleDateFormat.getDateInstance().format(item.getDueDate().toDate()));

        // A positive count shows the overdue text, or an empty string when the receipt is paid.
        // Zero or a negative count shows days to maturity using the absolute value, so -4 shows 4
        // and 0 shows 0, for paid receipts as well.
        if(item.getDaysOverdue() > 0){
            viewHolder.lblDaysOverdue.setText(item.isPaid() ? "" : context.getString(R.string.days_overdue) + TextUtils.formatInteger(item.getDaysOverdue()));
        }
        else{
            viewHolder.lblDaysOverdue.setText(context.getString(R.string.days_to_maturity) + TextUtils.formatInteger(Math.abs(item.getDaysOverdue())));
        }

        viewHolder.lblTotalPriceWithVat.setText(TextUtils.formatPriceWithCurrency(item.getTotalPriceWithVat()) + " " + context.getString(R.string.include_vat_abbrev));
        viewHolder.lblUnpaidPriceWithVat.setText(TextUtils.formatPriceWithCurrency(item.getUnpaidPriceWithVAT()) + " " + context.getString(R.string.include_vat_abbrev));

        // The text is still set when the comment is hidden, so a recycled row never keeps a
        // previous receipt's comment.
        viewHolder.lblComment.setVisibility(item.getDescription().isEmpty() ? View.GONE : View.VISIBLE);
        viewHolder.lblComment.setText(item.getDescription());

        return convertView;
    }

    /**
     * Adds the unpaid price with VAT of every item, starting from zero, so an empty list yields 0.
     */
    public SfaDecimal getTotalAmount() {
        SfaDecimal retVal = new SfaDecimal("0");

        for (Receipt i : items) {
            retVal = retVal.add(i.getUnpaidPriceWithVAT());
        }
        return retVal;
    }

    /**
     * Counts only receipts whose due date is strictly before the current instant. This is a
     * separate check from isOverdue, which drives the icon color.
     */
    public SfaDecimal getTotalLateAmount() {
        SfaDecimal retVal = new SfaDecimal("0");

        for (Receipt i : items) {
            if(i.getDueDate().toDate().compareTo(new Date()) < 0){
                retVal = retVal.add(i.getUnpaidPriceWithVAT());
            }
        }
        return retVal;
    }

    /**
     * The list is kept by reference, not copied.
     */
    public void setItems(List<Receipt> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
