/*
 * Renders one order line into a list row whose layout may omit some optional text views, so those
 * views are null-checked before use. The view factory only inflates the layout, and update looks
 * up every child view afresh on each call before filling in the SKU name, code, promo action, unit
 * price, amounts and totals. For delivered orders whose delivered amount differs from the ordered
 * one, the quantity text gets a colored suffix showing the delivered amount. The SKU image is
 * reset to a tinted box icon and then replaced by the SKU's primary photo when one can be decoded.
 */
package cz.solmetro.sfa.ui.order;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cz.solmetro.amber.Chest;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.formatters.IFormatter;
import cz.solmetro.amber.ui.base.ListItemControl;
import cz.solmetro.amber.utils.BitmapUtils;
import cz.solmetro.amber.utils.EqualUtils;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.OrderItem;
import cz.solmetro.sfa.entities.OrderState;
import cz.solmetro.sfa.entities.SkuName;
import cz.solmetro.sfa.ui.formatters.OrderItemInvoiceRabatFormatter;
import cz.solmetro.sfa.ui.formatters.OrderItemPromptPaymentFormatter;

public class OrderItemListItemControl implements ListItemControl<OrderItem> {

    /**
     * Stateless formatters shared by every row this control updates; each turns an order item into
     * the text for its own optional column.
     */
    private IFormatter<OrderItem> invoiceRabatFormatter = new OrderItemInvoiceRabatFormatter();
    private IFormatter<OrderItem> promptPaymentFormatter = new OrderItemPromptPaymentFormatter();

    @Override
    public View view(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated without a parent, so the layout's root layout parameters are not applied here
        // and the caller attaches the view.
        View view = inflater.inflate(R.layout.order_item_list_item_no_rabat, null);
        return view;
    }

    @Override
    public void update(View view, OrderItem orderItem, int position) throws Exception {
        // A new holder is filled on every update rather than stored on the view, so each lookup
        // runs once per bind.
        ViewHolder holder = new ViewHolder();
        holder.skuName = view.findViewById(R.id.sku_name);
        holder.skuCode = view.findViewById(R.id.sku_code);
        holder.promoAction = view.findViewById(R.id.promo_action);
        holder.customerNumber = view.findViewById(R.id.customer_number);
        holder.price = view.findViewById(R.id.price);
        holder.priceWithVAT = view.findViewById(R.id.price_with_vat);
        holder.pcs = view.findViewById(R.id.pcs);
        holder.invoiceRabat = view.findViewById(R.id.invoice_rabat);
        holder.promptPayment = view.findViewById(R.id.prompt_payment);
        holder.totalPriceWithoutVAT = view.findViewById(R.id.total_price_without_vat);
        holder.totalPriceWithVAT = view.findViewById(R.id.total_price_with_vat);
        holder.skuImage = view.findViewById(R.id.item_image);
        holder.promoActionLabel = view.findViewById(R.id.promo_action_label);

        try {
            Chest chest = SfaApp.getInstance();
            // The name comes from the app's Chest lookup with SkuName.Default as fallback; if it
            // throws, the exception is logged and the view keeps whatever text it already had.
            holder.skuName.setText(chest.take(SkuName.class, new SkuName.Default(), orderItem.getSku()).asString());
        } catch (Exception e) {
            LogMessage.logException(e);
        }
        holder.skuCode.setText(orderItem.getSku().getCode());
        holder.promoAction.setText(orderItem.getPromoAction() != null ? orderItem.getPromoAction().getName() : "");
        holder.customerNumber.setText("");
        holder.price.setText(TextUtils.formatPriceWithCurrency(orderItem.getPricePerUnit()));
        // Views missing from the inflated layout come back null from findViewById, hence the
        // guards on the optional columns.
        if (holder.priceWithVAT != null)
            holder.priceWithVAT.setText(view.getContext().getString(R.string.include_vat_abbrev) + " " + TextUtils.formatPriceWithCurrency(OrderItem.calcPriceWithVat(orderItem.getPricePerUnit(), orderItem.getVatRate())));
        if (holder.promoActionLabel != null)
            holder.promoActionLabel.setVisibility(orderItem.getPromoAction() != null ? View.VISIBLE : View.GONE);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        // The ordered amount always leads the quantity text; a delivered difference and the unit
        // name are appended after it.
        builder.append(TextUtils.formatDecimal(orderItem.getAmount()));

        //Delivered item whose actual amount differs from the ordered one
        if (orderItem.getOrder().getState().equals(OrderState.DELIVERED) && !EqualUtils.areEqual(orderItem.getAmount(), orderItem.getActualAmount())) {
            // A missing actual amount is shown as 0 and, since positiveValue stays false, in red.
            SfaDecimal actualAmount = SfaDecimal.ZERO;
            boolean positiveValue = false;
            if (orderItem.getActualAmount() != null) {
                actualAmount = orderItem.getActualAmount();
                // The color compares the delivered amount with the amount in basic units, not with
                // the displayed ordered amount: with 10 basic units, a delivered 12 is green and a
                // delivered 8 is red.
                positiveValue = actualAmount.moreThan(orderItem.getAmountOfBasicUnits());
            }

            if (actualAmount.lessThan(SfaDecimal.ZERO))
            {
                // The sign is dropped for display only; positiveValue was decided before this, so
                // -3 shows as 3 in red whenever the basic-unit amount is not below -3.
                actualAmount = actualAmount.multiply(-1);
            }

            String intString = TextUtils.formatDecimal(actualAmount);
            Spannable coloredText = new SpannableString(intString);
            int color = Color.RED;
            if (positiveValue) {
                color = Color.GREEN;
            }
            // The span covers the whole formatted number so only the delivered figure is colored,
            // not the parentheses around it.
            coloredText.setSpan(new ForegroundColorSpan(color), 0, intString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            builder.append("(");
            builder.append(coloredText);
            builder.append(")");
        }

        // Example result: "10(12) pcs" with 12 colored, or "10 pcs" when no difference is shown.
        builder.append(" " + orderItem.getUnit().getName());
        holder.pcs.setText(builder);
        if (holder.invoiceRabat != null)
            holder.invoiceRabat.setText(invoiceRabatFormatter.format(view.getContext(), orderItem));
        if (holder.promptPayment != null)
            holder.promptPayment.setText(promptPaymentFormatter.format(view.getContext(), orderItem));
        holder.totalPriceWithoutVAT.setText(TextUtils.formatPriceWithCurrency(orderItem.getTotalPriceWithoutVat()));
        holder.totalPriceWithVAT.setText(view.getContext().getString(R.string.include_vat_abbrev) + " " + TextUtils.formatPriceWithCurrency(orderItem.getTotalPriceWithVat()));

        //Load SKU icon if any
        Drawable boxDrawable = SfaApp.getInstance().getDrawable(R.drawable.ic_box_closed_with_padding);
        boxDrawable.setTint(view.getResources().getColor(R.color.silver));
        holder.skuImage.setImageDrawable(boxDrawable);
        if (orderItem.getSku().getPrimaryPhotoUid() != null) {
            Blob primaryPhotoBlob = SfaApp.getInstance().getDao(Blob.class).load(orderItem.getSku().getPrimaryPhotoUid());
            // The file is decoded with sampling toward 196×196, and a missing blob record or
            // failed decode leaves the placeholder in place.
            Bitmap bitmap = primaryPhotoBlob == null ? null : BitmapUtils.decodeSampledBitmapFromFile(primaryPhotoBlob.getUniqueName(), 196, 196);
            if (bitmap != null) {
                holder.skuImage.setImageBitmap(bitmap);
            }
        }

        // Tagging the clickable children with the position lets handlers elsewhere map a touched
        // child back to its row.
        holder.skuImage.setTag(position);
        holder.skuName.setTag(position);
        holder.skuCode.setTag(position);
    }

    private static class ViewHolder {
        TextView skuName;
        TextView skuCode;
        TextView promoAction;
        TextView customerNumber;
        TextView price;
        TextView priceWithVAT;
        TextView pcs;
        TextView invoiceRabat;
        TextView promptPayment;
        TextView totalPriceWithoutVAT;
        TextView totalPriceWithVAT;
        ImageView skuImage;
        TextView promoActionLabel;
    }
}
