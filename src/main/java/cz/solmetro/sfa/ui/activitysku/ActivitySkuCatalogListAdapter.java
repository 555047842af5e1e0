/*
 * Binds a collection of activity SKU records to list rows showing the SKU name in a per-catalog
 * colour, a shelf-state marker, an order marker with its quantity, the SKU photo and a formatted
 * history line. Records arrive through setItems, and getView loads the SKU, activity, shelf state
 * and photo blob from DAOs on every bind. Tapping the order marker finds or creates an order item
 * and opens a SkuSelectDetailFragment with this adapter as its stop listener, so closing it
 * redraws the list. Binding a row also flags order items whose amount is zero or less for deletion
 * and saves them. The context is cast to FragmentActivity whenever a dialog is shown.
 */
package cz.solmetro.sfa.ui.activitysku;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.utils.BitmapUtils;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.ActivitySkuData;
import cz.solmetro.sfa.data.ActivitySkuDataCollection;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.Order;
import cz.solmetro.sfa.entities.OrderItem;
import cz.solmetro.sfa.entities.ShelfStateType;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.SkuSelectOrderConfig;
import cz.solmetro.sfa.ui.dialogs.InformationDialog;
import cz.solmetro.sfa.ui.formatters.ActivitySkuDataJournalStateFormatter;
import cz.solmetro.sfa.ui.skuselect.IOnStopListener;
import cz.solmetro.sfa.ui.skuselect.SkuSelectDetailFragment;

import java.util.UUID;

public class ActivitySkuCatalogListAdapter extends BaseAdapter implements IOnStopListener {
    /**
     * Stays null until setItems is called; getCount reports zero rows in that case.
     */
    private ActivitySkuDataCollection _items;

    /**
     * Holds the child views of one row so recycled rows skip repeated findViewById lookups; it is
     * stored as the row view's tag.
     */
    private static class ViewHolder {
        TextView nameTextView;
        ImageView presentImg;
        ImageView orderImg;
        ImageView skuImage;
        TextView txtOrder;
        TextView historyTextView;
    }

    private final Context _context;
    private final LayoutInflater _inflater;
    private ActivitySkuDataJournalStateFormatter _historyFormatter;
    /**
     * When false, the order marker and quantity text are hidden with GONE, although the click
     * listener is still attached.
     */
    private final boolean canOrder;

    public ActivitySkuCatalogListAdapter(Context context, boolean canOrder) {
        _context = context;
        _historyFormatter = new ActivitySkuDataJournalStateFormatter();
        _inflater = LayoutInflater.from(context);
        this.canOrder = canOrder;
    }

    @Override
    public int getCount() {
        return _items == null ? 0 : _items.getSize();
    }

    @Override
    public ActivitySkuData getItem(int position) {
        return _items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A row is inflated only when no recycled view is offered; otherwise the holder saved in
        // its tag is reused.
        if (convertView == null) {
            convertView = _inflater.inflate(R.layout.activity_sku_catalgo_list_item, parent, false);
            holder = new ViewHolder();
            holder.nameTextView = convertView.findViewById(R.id.textview_name);
            holder.presentImg = convertView.findViewById(R.id.img_triangle);
            holder.orderImg = convertView.findViewById(R.id.img_circle);
            holder.txtOrder = convertView.findViewById(R.id.txtOrder);
            holder.skuImage = convertView.findViewById(R.id.img_sku);
            holder.historyTextView = convertView.findViewById(R.id.textview_history);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ActivitySkuData item = _items.get(position);
        final Sku sku = SfaApp.getInstance().getDao(Sku.class).load(item.skuId);
        final ActivitySfa activitySfa = SfaApp.getInstance().getDao(ActivitySfa.class).load(item.activityId);
        // Black is used unless the activity's catalog colour map has a non-empty entry for this
        // SKU; an entry that Color.parseColor rejects is logged and black is kept.
        int textColor = Color.BLACK;
        holder.nameTextView.setText(item.skuName);
        if (activitySfa.getSkuColorsByCatalog().containsKey(item.skuId) && !activitySfa.getSkuColorsByCatalog().get(item.skuId).isEmpty()) {
            String colorString = activitySfa.getSkuColorsByCatalog().get(item.skuId);
            try {
                textColor = Color.parseColor(colorString);
            } catch (Exception e) {
                String msg = ActivitySkuListFragment.class.getName() + " can't parse color: " + colorString;
                Log.e("Color parser", msg);
            }
        }
        holder.nameTextView.setTextColor(textColor);

        holder.orderImg.setVisibility(canOrder ? View.VISIBLE : View.GONE);
        holder.txtOrder.setVisibility(canOrder ? View.VISIBLE : View.GONE);

        // A null presence means not yet checked and shows gray; otherwise the shelf state's colour
        // is used, and any failure while loading or parsing it falls back to green for present or
        // red for absent.
        if (item.isPresent == null) {
            holder.presentImg.setColorFilter(ContextCompat.getColor(_context, R.color.gray03));
        } else {
            try {
                ShelfStateType shelfStateType = SfaApp.getInstance().getDao(ShelfStateType.class).load(item.shelfStateId);
                holder.presentImg.setColorFilter(Color.parseColor(shelfStateType.getColor()));
            } catch (Exception e) {
                if (item.isPresent) {
                    holder.presentImg.setColorFilter(ContextCompat.getColor(_context, R.color.green03));
                } else {
                    holder.presentImg.setColorFilter(ContextCompat.getColor(_context, R.color.red01));
                }
            }
        }

        // The listener is replaced on every bind, so a recycled view always acts on the record of
        // its current position.
        holder.orderImg.setOnClickListener(v -> {
            // Taps are ignored while the activity is in read-only realization.
            if (item.getActivity().isReadOnlyRealization()) return;
            try {
                Order order = item.getOrderForSku(item.getActivityStoreCheck().getActivity(), true);
                if (order != null) {
                    OrderItem orderItem = item.getOrderItem(item.getActivityStoreCheck().getActivity(), true);
                    // With an order but no item for this SKU, a zero-amount item is added for the
                    // order SKU and cached on the record so later lookups return it.
                    if (orderItem == null) {
                        orderItem = order.addItem(item.getSkuForOrder().getId(), SfaDecimal.ZERO, null, null);
                        item.setOrderItem(orderItem);
                    }
                    // Passing this adapter as the stop listener makes onStopCalled refresh the
                    // rows after the detail dialog closes.
                    final SkuSelectDetailFragment skuSelectDetailFragment = SkuSelectDetailFragment.newInstance(ActivitySkuCatalogListAdapter.this,
                            new SkuSelectOrderConfig(), order, orderItem);
                    skuSelectDetailFragment.show(((FragmentActivity) _context).getSupportFragmentManager(), "");
                } else {
                    ScreenUtils.showToast(SfaApp.getContext(), R.string.cannot_make_order);
                }
            } catch (Exception e) {
                LogMessage.logException(e);
                InformationDialog.newInstance(SfaApp.getResString(R.string.order),
                        SfaApp.getResString(R.string.unknown_error), null).show(((FragmentActivity) _context).getSupportFragmentManager(), "info");
            }
        });

        try {
            // The quantity text shows basic units, or "0" when there is no item; the marker is
            // green only when the amount is above zero, so 0 or a negative value gives gray.
            OrderItem card = item.getOrderItem(item.getActivityStoreCheck().getActivity(), false);
            holder.txtOrder.setText(card != null ? TextUtils.formatDecimal(card.getAmountOfBasicUnits()) : "0");
            if (card != null && !card.getAmount().lessOrEqualThan(SfaDecimal.ZERO)) {
                holder.orderImg.setColorFilter(ContextCompat.getColor(_context, R.color.green03));
            } else {
                holder.orderImg.setColorFilter(ContextCompat.getColor(_context, R.color.gray03));
            }
            // An item whose amount is zero or less when the row is bound is set inactive, marked
            // for deletion and saved; this includes a zero-amount item created by a tap and left
            // at zero.
            if (card != null && card.getAmount().lessOrEqualThan(SfaDecimal.ZERO)) {
                card.setState(EntityState.Inactive);
                card.setDeleteRequested(true);
                card.save();
            }
        } catch (Exception ex) {
            LogMessage.logException(ex);
            holder.txtOrder.setText("Err");
        }

        // The silver box placeholder is set first so a recycled row never keeps the previous SKU's
        // photo; it is replaced only when the blob exists and decodes to a bitmap.
        Drawable d = SfaApp.getInstance().getDrawable(R.drawable.ic_box_closed_with_padding);
        d.setTint(convertView.getResources().getColor(R.color.silver));
        holder.skuImage.setImageDrawable(d);

        if (sku.getPrimaryPhotoUid() != null) {
            Blob blob = SfaApp.getInstance().getDao(Blob.class).load(sku.getPrimaryPhotoUid());
            // The file is decoded synchronously during the bind with a 196 by 196 sampling target.
            Bitmap bitmap = blob == null ? null : BitmapUtils.decodeSampledBitmapFromFile(blob.getUniqueName(), 196, 196);
            if (bitmap != null) {
                holder.skuImage.setImageBitmap(bitmap);
            }
        }

        // history
        holder.historyTextView.setText(new SpannableString(Html.fromHtml(_historyFormatter.format(_context, item))));
        return convertView;
    }

    /**
     * Cached order items in the new collection are reset so rows look them up again; null is
     * accepted and yields an empty list.
     */
    public void setItems(ActivitySkuDataCollection items) {
        _items = items;
        if (_items != null) {
            _items.resetCachedOrderItems();
        }
        notifyDataSetChanged();
    }

    /**
     * Linear scan that returns the index of the first record with this SKU id, or -1 if none
     * matches; for example, a match in the third record gives 2.
     */
    public int getPositionOf(UUID skuId) {
        int position = 0;
        for (final ActivitySkuData data : _items) {
            if (data.skuId.equals(skuId)) {
                return position;
            }
            position++;
        }
        return -1;
    }

    /**
     * Applies the check state to every record through the collection and refreshes; returns false
     * without refreshing when no items are set.
     */
    public boolean checkAllItems(Boolean isAll) {
        if (_items != null) {
            _items.checkAllItems(isAll);
            notifyDataSetChanged();
            return true;
        }
        return false;
    }

    /**
     * Runs when the detail fragment stops, so amounts changed there show up on the redrawn rows.
     */
    @Override
    public void onStopCalled(Fragment fragment) {
        notifyDataSetChanged();
    }
}
