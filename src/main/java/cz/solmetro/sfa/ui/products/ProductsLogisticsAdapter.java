/*
 * Renders a SKU's packaging units as list rows. Each row shows the unit name, EAN, gross/net
 * weight, dimensions and a content line telling how the unit breaks down into smaller units.
 * setItems replaces the list and redraws, and getView reuses rows through a ViewHolder. The
 * content line is built as spannable text in which the parts expressed in the SKU's basic unit are
 * coloured blue.
 */
package cz.solmetro.sfa.ui.products;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.SkuPackage;
import cz.solmetro.sfa.entities.SkuPackageUnit;

import java.util.List;

public class ProductsLogisticsAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<SkuPackage> items;

    public ProductsLogisticsAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // No rows until setItems receives a list; getView indexes into it directly.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public void setItems(List<SkuPackage> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.sku_package_list_item, parent, false);
            holder = new ViewHolder();
            holder.unitName = (TextView) convertView.findViewById(R.id.unitName);
            holder.EAN = (TextView) convertView.findViewById(R.id.EAN);
            holder.weight = (TextView) convertView.findViewById(R.id.weight);
            holder.size = (TextView) convertView.findViewById(R.id.size);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Reapplied on each bind because recycled rows may have had the other parity.
        convertView.setBackgroundResource(i % 2 == 0 ? R.drawable.list_item_selector_even : R.drawable.list_item_selector_odd);

        SkuPackage pkg = items.get(i);
        holder.unitName.setText(pkg.getUnit().getName());
        holder.EAN.setText(pkg.getEAN());
        // Brutto and netto follow the label, joined by a slash; a null value leaves its side empty
        // but keeps the slash, so a package with only a netto weight shows the label, a slash and
        // the formatted netto.
        holder.weight.setText(inflater.getContext().getString(R.string.sku_package_list_weight_label)
                + (pkg.getBruttoWeight() != null ? TextUtils.formatDecimal(pkg.getBruttoWeight()) : "")
                + "/" + (pkg.getNettoWeight() != null ? TextUtils.formatDecimal(pkg.getNettoWeight()) : ""));
        // Width, height and depth follow the same rule, so a missing height leaves two adjacent
        // slashes between width and depth.
        holder.size.setText(inflater.getContext().getString(R.string.sku_package_list_size_label)
                + (pkg.getWidth() != null ? TextUtils.formatDecimal(pkg.getWidth()) : "") + "/"
                + (pkg.getHeight() != null ? TextUtils.formatDecimal(pkg.getHeight()) : "") + "/"
                + (pkg.getDepth() != null ? TextUtils.formatDecimal(pkg.getDepth()) : ""));

        SkuPackageUnit subUnit = pkg.getSubUnit();
        // Starts empty, so when the unit is neither the basic unit nor has a sub-unit the content
        // cell is blank, which also clears a recycled row.
        SpannableStringBuilder contentText = new SpannableStringBuilder();
        SkuPackageUnit basicUnit = pkg.getSku().getBasicUnit();
        // A package whose own unit is the SKU's basic unit shows only the blue basic-unit label,
        // with no count breakdown.
        if (basicUnit.equals(pkg.getUnit())) {
            SpannableString basicUnitText = new SpannableString(inflater.getContext().getString(R.string.basic_unit));
            basicUnitText.setSpan(new ForegroundColorSpan(Color.BLUE), 0, basicUnitText.length(), 0);
            contentText.append(basicUnitText);
        }
        else if (subUnit != null) {
            contentText.append(inflater.getContext().getString(R.string.sku_package_list_content_label));

            // When the sub-unit is the basic unit, its count is coloured blue and the trailing
            // basic-unit part is skipped. Example with piece as the basic unit: a carton of 4
            // packs holding 24 pieces reads "4 × pack / 24 × piece" with only the last part blue,
            // while a pack of 6 pieces reads "6 × piece", all in blue.
            boolean subUnitIsBasic = subUnit.equals(basicUnit);
            SpannableString subUnitText = new SpannableString(
                    (pkg.getSubUnitCount() != null ? TextUtils.formatDecimal(pkg.getSubUnitCount()) : "") + " × " + subUnit.getName());
            if (subUnitIsBasic) {
                subUnitText.setSpan(new ForegroundColorSpan(Color.BLUE), 0, subUnitText.length(), 0);
            }
            contentText.append(subUnitText);

            if (!subUnitIsBasic) {
                contentText.append(" / ");
                SpannableString basicUnitText = new SpannableString(
                        (pkg.getBasicUnitCount() != null ? TextUtils.formatDecimal(pkg.getBasicUnitCount()) : "")
                                + " × " + basicUnit.getName());
                basicUnitText.setSpan(new ForegroundColorSpan(Color.BLUE), 0, basicUnitText.length(), 0);
                contentText.append(basicUnitText);
            }
        }

        // The SPANNABLE buffer type keeps the colour spans on the text.
        holder.content.setText(contentText, TextView.BufferType.SPANNABLE);

        return convertView;
    }

    /**
     * Holds the row's child views so recycled rows skip the lookups.
     */
    private static class ViewHolder {
        TextView unitName;
        TextView EAN;
        TextView weight;
        TextView size;
        TextView content;
    }
}
