/*
 * Lists scanned SKU packages from a database cursor, each row showing a name, a label-prefixed
 * code and a label-prefixed EAN. Rows are read by moving one shared cursor, which the adapter
 * never closes or replaces, so the caller owns the cursor's lifetime.
 */
package cz.solmetro.sfa.ui.activity;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.solmetro.sfa.R;

public class ScannedSkuPackageAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private Cursor data;

    public ScannedSkuPackageAdapter(Context context, Cursor data) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        this.data = data;
    }

    @Override
    public int getCount() {
        return data.getCount();
    }

    @Override
    public Object getItem(int i) {
        // Returns the cursor itself, moved to row i; the caller must read the row before anything
        // moves the cursor again.
        data.moveToPosition(i);
        return data;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if(view == null) {
            view = inflater.inflate(R.layout.scanned_sku_package_item, viewGroup, false);

            holder = new ViewHolder();

            holder.lblName = view.findViewById(R.id.lblName);
            holder.lblCode = view.findViewById(R.id.lblCode);
            holder.lblEan = view.findViewById(R.id.lblEan);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The cursor is repositioned on every bind because getItem or an earlier bind may have
        // left it on another row.
        data.moveToPosition(i);

        // Columns 1, 2 and 3 hold the name, code and EAN; column 0 is not shown. Each label is
        // joined directly before its value, so any separator must be part of the label string.
        holder.lblName.setText(data.getString(1));
        holder.lblCode.setText(context.getString(R.string.code_label) + data.getString(2));
        holder.lblEan.setText(context.getString(R.string.ean_label) + data.getString(3));

        return view;
    }

    private static class ViewHolder{
        TextView lblName;
        TextView lblCode;
        TextView lblEan;
    }
}
