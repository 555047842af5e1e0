/*
 * Binds SKU entries to grid tiles that show a name, a category-colored footer, an amount and price
 * panel for selected items, status icons and a thumbnail. getView sizes the tile parts from the
 * screen height when a row view is first inflated, then fills them from the item at that position.
 * Thumbnails come from an in-memory map, or from background tasks that report back through
 * onImageSet, which fills that map. After each bind, cacheNextImages schedules thumbnails for the
 * following rows and, when heap use passes 90 percent, evicts older cached bitmaps. Until setItems
 * is called the grid is empty.
 */
package cz.solmetro.sfa.ui.skuselect;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.utils.ColorUtils;
import cz.solmetro.amber.utils.ImageThumbnailTask;
import cz.solmetro.amber.utils.ListThumbnailTask;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ISkuSelectableItem;
import cz.solmetro.sfa.entities.SkuSelectConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SkuSelectGridListAdapter<ITEM extends ISkuSelectableItem> extends BaseAdapter implements ImageThumbnailTask.Listener {


    // ---------------------------------------------------------------------------------------------
    // Nested class
    // ---------------------------------------------------------------------------------------------
    public static class ViewHolder implements ListThumbnailTask.ViewHolder {
        /**
         * Id of the item last bound to this holder; getPosition hands it to ListThumbnailTask.
         */
        UUID id;
        ImageView imgSku;

        View pnlInserted;
        View pnlUncartedItem;

        View pnlCover;
        View pnlFooter;

        TextView lblSkuName;
        TextView lblAmount;
        TextView lblPrice;

        ImageView imgActionAssignment;
        ImageView imgOnSale;
        ImageView imgOnStock;
        ImageView imgIsImportant;
        ImageView imgInAction;
        ImageView imgSubstitution;

        @Override
        public Object getPosition() {
            return id;
        }

        @Override
        public ImageView getThumbnailView() {
            return imgSku;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Variables
    // ---------------------------------------------------------------------------------------------
    private final Context _context;
    private final LayoutInflater _inflater;
    private final SkuSelectConfig _config;
    private List<SkuSelectListAdapter.AdapterItem<ITEM>> _items;
    /**
     * Thumbnails keyed by UUID: getView looks up by sku id, while onImageSet stores under whatever
     * id the task was created with. refreshCachedImages replaces the whole map.
     */
    private ConcurrentHashMap<UUID, Bitmap> _cachedImages;
    /**
     * Sku id of the highlighted item; while it is set, every other tile shows its cover panel.
     */
    private UUID _selectedSkuItemId;
    /**
     * When true, tiles whose item is not in the cart show the uncarted panel.
     */
    private boolean _isInCartMode = false;
    /**
     * Positions already visited by cacheNextImages, oldest first. A position is not scheduled
     * twice until setItems or refreshCachedImages resets the list, and the front is trimmed under
     * memory pressure.
     */
    private List<Integer> _toBeCachedNumbers;
    /**
     * Copied from preferences on each inflation; chooses between full and half box width for
     * tiles.
     */
    private boolean _bigCatalogIcon;
    /**
     * Target thumbnail size passed to both task types, in the same dp-based units as _boxWidth.
     * Both equal the box width for big icons and half of it otherwise.
     */
    private int _prefferedItemHeight;
    private int _prefferedItemWidth;
    /**
     * Screen height in dp minus 100, recomputed on every new inflation.
     */
    private int _boxWidth;

    // ---------------------------------------------------------------------------------------------
    // Constructor
    // ---------------------------------------------------------------------------------------------
    public SkuSelectGridListAdapter(Context context, SkuSelectConfig config) {
        this._cachedImages = new ConcurrentHashMap<>();
        this._isInCartMode = false;
        this._toBeCachedNumbers = new ArrayList<>();
        this._bigCatalogIcon = false;
        this._context = context;
        this._inflater = LayoutInflater.from(context);
        this._config = config;
    }

    // ---------------------------------------------------------------------------------------------
    // Public Methods
    // ---------------------------------------------------------------------------------------------
    public void setItems(List<SkuSelectListAdapter.AdapterItem<ITEM>> items, boolean isInCartMode) {
        // Replaces the data and the cart mode and clears the prefetch history so positions are
        // scheduled again; cached bitmaps are kept, so ids seen before reuse their images.
        this._items = items;
        this._isInCartMode = isInCartMode;
        this._toBeCachedNumbers = new ArrayList<>();

        notifyDataSetChanged();
    }

    public void setLastSelectedItemPosition(UUID position) {
        // Takes effect at the next bind, since nothing is redrawn here.
        this._selectedSkuItemId = position;
    }

    public UUID getLastSelectedItemPosition() {
        return this._selectedSkuItemId;
    }

    // ---------------------------------------------------------------------------------------------
    // Public Override Methods
    // ---------------------------------------------------------------------------------------------
    @Override
    public int getCount() {
        // Null before setItems, which is reported as an empty grid.
        if (this._items == null)
            return 0;

        return this._items.size();
    }

    @Override
    public Object getItem(int i) {
        return this._items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is just the position, so it follows the position rather than the item.
        return i;
    }

    public UUID getItemUid(int position) {
        // Returns the sku id, whereas getItem returns the whole wrapper.
        return this._items.get(position).getSkuId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        boolean isInCart = false;
        boolean hasValidColor = false;
        boolean hasValidImage = false;
        ViewHolder holder;

        // A fresh inflation also recomputes the shared tile sizes, so a preference change reaches
        // new views while recycled ones keep their old layout params.
        if (convertView == null) {
            convertView = this._inflater.inflate(R.layout.sku_select_grid_list_item, parent, false);

            holder = new ViewHolder();
            holder.imgSku = convertView.findViewById(R.id.imgSku);
            holder.lblSkuName = convertView.findViewById(R.id.lblSkuName);
            holder.pnlInserted = convertView.findViewById(R.id.pnlInserted);
            holder.lblAmount = convertView.findViewById(R.id.lblAmount);
            holder.lblPrice = convertView.findViewById(R.id.lblPrice);
            holder.pnlCover = convertView.findViewById(R.id.pnlCover);
            holder.pnlFooter = convertView.findViewById(R.id.pnlFooter);
            holder.pnlUncartedItem = convertView.findViewById(R.id.pnlUncartedItem);
            holder.imgActionAssignment = convertView.findViewById(R.id.imgActionAssignment);
            holder.imgOnSale = convertView.findViewById(R.id.imgOnSale);
            holder.imgOnStock = convertView.findViewById(R.id.imgOnStock);
            holder.imgIsImportant = convertView.findViewById(R.id.imgIsImportant);
            holder.imgInAction = convertView.findViewById(R.id.imgInAction);
            holder.imgSubstitution = convertView.findViewById(R.id.imgSubstitution);

            this._bigCatalogIcon = SfaPreferences.isCatalogIconsBig();
            final DisplayMetrics metrics = convertView.getContext().getResources().getDisplayMetrics();
            final int screenHeightPx = metrics.heightPixels;
            // Screen height in dp minus 100: 1920 px at density 3 gives 640 - 100 = 540.
            this._boxWidth = (int) (screenHeightPx / metrics.density - 100.0F);
            this._prefferedItemHeight = this._bigCatalogIcon ? this._boxWidth : this._boxWidth / 2;
            this._prefferedItemWidth = !this._bigCatalogIcon ? this._boxWidth / 2 : this._boxWidth;
            convertView.setTag(holder);

            // Big icons: panels span the full box (540 dp in the example) and the image is 540 /
            // 1.3 = 415 dp square. Small icons use 270 dp panels and a 180 dp image. All values
            // are converted to pixels.
            if (this._bigCatalogIcon) {
                ViewGroup.LayoutParams params6 = holder.pnlFooter.getLayoutParams();
                params6.width = ScreenUtils.dpToPixels(convertView.getContext(), this._boxWidth);
                holder.pnlFooter.setLayoutParams(params6);

                ViewGroup.LayoutParams params7 = holder.pnlInserted.getLayoutParams();
                params7.width = ScreenUtils.dpToPixels(convertView.getContext(), this._boxWidth);
                holder.pnlInserted.setLayoutParams(params7);

                ViewGroup.LayoutParams params8 = holder.pnlCover.getLayoutParams();
                params8.width = ScreenUtils.dpToPixels(convertView.getContext(), this._boxWidth);
                holder.pnlCover.setLayoutParams(params8);

                ViewGroup.LayoutParams params9 = holder.pnlUncartedItem.getLayoutParams();
                params9.width = ScreenUtils.dpToPixels(convertView.getContext(), this._boxWidth);
                holder.pnlUncartedItem.setLayoutParams(params9);

                ViewGroup.LayoutParams params3 = holder.imgSku.getLayoutParams();
                params3.width = ScreenUtils.dpToPixels(convertView.getContext(), (int) (this._boxWidth / 1.3));
                params3.height = ScreenUtils.dpToPixels(convertView.getContext(), (int) (this._boxWidth / 1.3));
                holder.imgSku.setLayoutParams(params3);
            } else {
                ViewGroup.LayoutParams params6 = holder.pnlFooter.getLayoutParams();
                params6.width = ScreenUtils.dpToPixels(convertView.getContext(), this._boxWidth / 2);
                holder.pnlFooter.setLayoutParams(params6);

                ViewGroup.LayoutParams params7 = holder.pnlInserted.getLayoutParams();
                params7.width = ScreenUtils.dpToPixels(convertView.getContext(), this._boxWidth / 2);
                holder.pnlInserted.setLayoutParams(params7);

                ViewGroup.LayoutParams params8 = holder.pnlCover.getLayoutParams();
                params8.width = ScreenUtils.dpToPixels(convertView.getContext(), this._boxWidth / 2);
                holder.pnlCover.setLayoutParams(params8);

                ViewGroup.LayoutParams params9 = holder.pnlUncartedItem.getLayoutParams();
                params9.width = ScreenUtils.dpToPixels(convertView.getContext(), this._boxWidth / 2);
                holder.pnlUncartedItem.setLayoutParams(params9);

                ViewGroup.LayoutParams params3 = holder.imgSku.getLayoutParams();
                params3.width = ScreenUtils.dpToPixels(convertView.getContext(), this._boxWidth / 3);
                params3.height = ScreenUtils.dpToPixels(convertView.getContext(), this._boxWidth / 3);
                holder.imgSku.setLayoutParams(params3);
            }
        } else {
            // Recycled view: the sizes set when it was inflated are kept.
            holder = (ViewHolder) convertView.getTag();
        }

        SkuSelectListAdapter.AdapterItem item = this._items.get(position);
        UUID skuId = item.getSkuId();
        holder.id = item.getId();

        // An item counts as selected when it has any active entry, and as in the cart when the
        // first entry's amount differs from zero.
        List activeItems = item.getActiveItems();
        boolean isSelected = activeItems != null && activeItems.size() > 0;
        if (isSelected) {
            ISkuSelectableItem isSelectActiveableItem = (ISkuSelectableItem) activeItems.get(0);
            isInCart = !isSelectActiveableItem.getAmount().equals(SfaDecimal.ZERO);
        }
        convertView.setBackgroundResource(R.drawable.list_item_selector_even);

        // In cart mode, tiles not in the cart get the uncarted overlay; outside cart mode it is
        // always hidden.
        if (!isInCart && this._isInCartMode) {
            ensureUncartedPanelVisibility(holder.pnlUncartedItem, View.VISIBLE);
        } else {
            ensureUncartedPanelVisibility(holder.pnlUncartedItem, View.GONE);
        }

        // With a selection, every tile except the selected sku's is covered; with no selection, no
        // cover shows.
        if (this._selectedSkuItemId != null) {
            ensureCoverPanelVisibility(holder.pnlCover, this._selectedSkuItemId.equals(skuId) ? View.GONE : View.VISIBLE);
        } else {
            ensureCoverPanelVisibility(holder.pnlCover, View.GONE);
        }

        // Only items with a primary photo id use the cache or start a load; a cache hit is shown
        // at once.
        if (item.getSkuPrimaryPhotoId() != null) {
            hasValidImage = true;
            holder.imgSku.setTag(skuId);

            Bitmap cachedImage = this._cachedImages.get(skuId);
            if (cachedImage != null) {
                holder.imgSku.setImageBitmap(cachedImage);
            } else {
                // The tinted placeholder stays until the task sets a bitmap on the holder's image
                // view.
                Drawable icon = convertView.getResources().getDrawable(R.drawable.ic_shutter);
                DrawableCompat.setTint(icon, convertView.getResources().getColor(R.color.silver));
                holder.imgSku.setImageDrawable(icon);
                try {
                    // Any failure while loading the blob or starting the task, such as a rejected
                    // execution when the pool is full, is logged and leaves the placeholder in
                    // place.
                    Blob blob = SfaApp.getInstance().getDao(Blob.class).load(item.getSkuPrimaryPhotoId());

                    ListThumbnailTask task = new ListThumbnailTask(skuId, holder, this._prefferedItemHeight, this._prefferedItemWidth);
                    task.setListener(this);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{blob.getUniqueName()});
                } catch (Exception e) {
                    Log.e("SkuSelectGridListAdapter", "POOL EXECUTOR - NO MORE THREAD: " + e.toString());
                }
            }
        }

        // No photo id: reset to the placeholder so a recycled view does not keep the previous
        // item's image.
        if (!hasValidImage) {
            Drawable icon = convertView.getResources().getDrawable(R.drawable.ic_shutter);
            DrawableCompat.setTint(icon, convertView.getResources().getColor(R.color.silver));
            holder.imgSku.setImageDrawable(icon);
        }
        final int reserve = 10;
        // Prefetches thumbnails for up to 10 rows after this one.
        cacheNextImages(position, reserve);

        // A parsable category color fills both the footer and the inserted panel; a parse
        // exception is logged and treated as no color.
        if (item.getCategoryColor() != null && !TextUtils.isEmpty(item.getCategoryColor())) {
            try {
                ColorStateList lblColor = ColorUtils.parseColor(item.getCategoryColor());
                if (lblColor != null) {
                    hasValidColor = true;
                    holder.pnlFooter.setBackgroundColor(lblColor.getDefaultColor());
                    holder.pnlInserted.setBackgroundColor(lblColor.getDefaultColor());
                }
            } catch (Exception ex) {
                LogMessage.logException(ex);
            }
        }

        // Without a valid color, only the footer falls back to gray.
        if (!hasValidColor) {
            holder.pnlFooter.setBackgroundColor(Color.parseColor("#808080"));
        }

        holder.lblSkuName.setText(item.getName());

        // Selected tiles show the amount text and the total price without VAT; other tiles hide
        // the panel.
        if (isSelected) {
            holder.pnlInserted.setVisibility(View.VISIBLE);
            holder.lblAmount.setText(item.getAmountText(this._context));
            holder.lblPrice.setText(TextUtils.formatPrice(item.getTotalPriceWithoutVAT()));
        } else {
            holder.pnlInserted.setVisibility(View.GONE);
        }

        SkuSelectListAdapter.setOnSaleIcon(holder.imgOnSale, item);
        SkuSelectListAdapter.setInStockIcon(this._config, holder.imgOnStock, item);
        SkuSelectListAdapter.setIsImportantIcon(holder.imgIsImportant, item);
        SkuSelectListAdapter.setIsInActionIcon(holder.imgInAction, item);
        SkuSelectListAdapter.setActionAssignmentIcon(holder.imgActionAssignment, item);
        SkuSelectListAdapter.setSubstitutionIcon(holder.imgSubstitution, item);

        return convertView;
    }

    public void refreshCachedImages() {
        // Drops all cached bitmaps and the prefetch history, then redraws so visible tiles reload
        // their thumbnails.
        this._cachedImages = new ConcurrentHashMap<>();
        this._toBeCachedNumbers = new ArrayList<>();
        notifyDataSetChanged();
    }

    // ---------------------------------------------------------------------------------------------
    // Static Methods
    // ---------------------------------------------------------------------------------------------
    public static void showCoverPanel(View view) {
        // Lets callers show a tile's cover outside a bind; a null view or a view without the panel
        // is ignored.
        if (view == null)
            return;

        View coverPanel = view.findViewById(R.id.pnlCover);
        if (coverPanel == null)
            return;

        ensureCoverPanelVisibility(coverPanel, View.VISIBLE);
    }

    public static void hideCoverPanel(View view) {
        // Counterpart of showCoverPanel that hides the cover, with the same null checks.
        if (view == null)
            return;

        View coverPanel = view.findViewById(R.id.pnlCover);
        if (coverPanel == null)
            return;

        ensureCoverPanelVisibility(coverPanel, View.GONE);
    }

    public int getSkuPosition(UUID skuId) {
        // Linear scan by sku id that returns the first matching index, or -1 if there is none.
        int position = 0;
        for(SkuSelectListAdapter.AdapterItem<ITEM> item : this._items) {
            if(item.getSkuId().equals(skuId))
                return position;
            position++;
        }
        return -1;
    }

    private static void ensureCoverPanelVisibility(View coverPanel, int visibility) {
        coverPanel.setVisibility(visibility);
    }

    private static void ensureUncartedPanelVisibility(View pnlUncartedItem, int visibility) {
        pnlUncartedItem.setVisibility(visibility);
    }

    @Override
    public void onImageSet(Object id, Bitmap bitmap) {
        // putIfAbsent keeps the first bitmap stored for an id, so a later load for the same id
        // does not replace it.
        this._cachedImages.putIfAbsent((UUID) id, bitmap);
    }

    private void cacheNextImages(int position, int amount) {
        final double tresholdPerc = 90;
        // The window ends at the last index and never starts before 9. With amount 10 and 30
        // items, position 0 gives 9..10 and position 20 gives 21..29.
        int to = Math.min(getCount() - 1, position + amount);
        int from = Math.max(position + 1, 9);

        // Heap in use as a share of the maximum the runtime may grow to.
        double percentage = ((double) Runtime.getRuntime().totalMemory() / (double) Runtime.getRuntime().maxMemory()) * 100;

        // Eviction runs only above 90 percent and once at least amount + 10 positions (20 here)
        // are recorded.
        if (percentage > tresholdPerc && _toBeCachedNumbers.size() > (amount + 10) - 1) {
            Log.d("SkuSelectGridListAdapter", "The first few cashed imagest must be clean because is used more then 90% of max available memory");
            //lets remove the first few elements from the cached; next scroll to the left will cause loading them again
            for (int i = 0; i < amount + 1; i++) {
                // Each of amount + 1 passes looks at the oldest recorded position. If its id had a
                // cached bitmap, both the bitmap and the position are dropped; otherwise the
                // position moves to the end of the list and is tried again on a later eviction.
                UUID itemID = _items.get(_toBeCachedNumbers.get(0)).getId();
                if (_cachedImages.remove(itemID) != null) {
                    _toBeCachedNumbers.remove(0);
                } else {
                    _toBeCachedNumbers.add(_toBeCachedNumbers.get(0));
                    _toBeCachedNumbers.remove(0);
                }
            }
        }

        // Each position in the window is recorded once, even with no photo or when already cached,
        // so later binds skip it.
        for (int i = from; i <= to; i++) {
            if (_toBeCachedNumbers.contains(i))
                //the position i has been already processed
                continue;
            _toBeCachedNumbers.add(i);
            SkuSelectListAdapter.AdapterItem itemAt = _items.get(i);
            UUID skuId = itemAt.getId();
            // Prefetched bitmaps are stored through onImageSet under the item id.
            if (_cachedImages.containsKey(skuId) || itemAt.getSkuPrimaryPhotoId() == null)
                continue;
            else {
                try {
                    Blob blob = SfaApp.getInstance().getDao(Blob.class).load(itemAt.getSkuPrimaryPhotoId());

                    // Unlike the task in getView, this one has no holder and only fills the cache.
                    ImageThumbnailTask task = new ImageThumbnailTask(skuId, _prefferedItemHeight, _prefferedItemWidth);
                    task.setListener(this);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{blob.getUniqueName()});
                } catch (Exception e) {
                    Log.e("SkuSelectGridListAdapter", "POOL EXECUTOR - NO MORE THREAD: " + e.toString());
                }
            }
        }
    }
}
