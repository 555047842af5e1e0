/*
 * Builds and binds the rows of a product-selection list. The static getByEntity turns the filtered
 * SKU rows for an entity into AdapterItem objects. Each one pairs a SKU row with the entity's
 * items for that SKU, and its price is adjusted from the customer's price data and, when the promo
 * module is off, from the customer's invoice rabat. setEntity stores that list, or a ready-made
 * one, and notifies the list. getView then recycles row views through a ViewHolder and fills them
 * from the AdapterItem at that position, using static icon helpers that take the view and the item
 * as arguments.
 */
package cz.solmetro.sfa.ui.skuselect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.utils.ColorUtils;
import cz.solmetro.amber.utils.StringBuilderEx;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.SkuSelectSkuListData;
import cz.solmetro.sfa.entities.CustomerPriceFinderData;
import cz.solmetro.sfa.entities.ISkuSelectable;
import cz.solmetro.sfa.entities.ISkuSelectableItem;
import cz.solmetro.sfa.entities.Order;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.SkuCategory;
import cz.solmetro.sfa.entities.SkuSelectConfig;
import cz.solmetro.sfa.filters.SkuSelectCustomFilter;
import cz.solmetro.sfa.utils.CalculatorUtils;
import cz.solmetro.sfa.utils.SfaFormatterUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * ENTITY is the owner whose items are being selected, and ITEM is its line-item type. The adapter
 * shows nothing until one of the setEntity methods has supplied a list.
 */
public class SkuSelectListAdapter<ENTITY extends ISkuSelectable<ITEM>, ITEM extends ISkuSelectableItem> extends BaseAdapter
{
    private final LayoutInflater _inflater;
    private final Context _context;
    private final SkuSelectConfig _config;
    /**
     * Stays null until setEntity is called. getCount treats null as empty, but getItem,
     * getItemUid, getSkuPosition and getView all dereference it directly.
     */
    private List<AdapterItem<ITEM>> _items;
    /**
     * Passed to price formatting, and decides whether the VAT total gets the include-VAT
     * abbreviation in front of it.
     */
    private boolean _isTablet;

    public SkuSelectListAdapter(Context context, SkuSelectConfig config, boolean isTablet)
    {
        _context = context;
        _config = config;
        _inflater = LayoutInflater.from(context);
        _isTablet = isTablet;

    }

    @Override
    public int getCount()
    {
        if (_items == null)
            return 0;
        return _items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return _items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position is the id, so ids change whenever setEntity replaces or reorders the list.
        return position;
    }

    /**
     * Linear scan that returns the index of the first item whose getSkuId equals skuId, or -1 when
     * none matches. Because getSkuId returns the category id for category items, passing a
     * category id also finds its row.
     */
    public int getSkuPosition(UUID skuId)
    {

        int i = 0;
        for (AdapterItem<ITEM> item : _items)
        {
            if (item.getSkuId().equals(skuId))
                return i;

            i++;
        }
        return -1;
    }

    public UUID getItemUid(int position)
    {
        return _items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;

        // Children are looked up once per inflated view and cached in the tag. findViewById
        // returns null for ids the inflated layout lacks, which is why several views are
        // null-checked below. skuName, price, finalPrice and onStockCount are used without checks,
        // so the layout must contain them.
        if (convertView == null)
        {
            convertView = _inflater.inflate(R.layout.sku_select_list_item, parent, false);
            holder = new ViewHolder();
            holder.skuName = (TextView) convertView.findViewById(R.id.sku_name);
            holder.skuCategory = (TextView) convertView.findViewById(R.id.sku_category);
            holder.skuBrand = (TextView) convertView.findViewById(R.id.sku_brand);
            holder.skuCode = (TextView) convertView.findViewById(R.id.sku_code);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.priceWithVAT = (TextView) convertView.findViewById(R.id.price_with_vat);
            holder.amount = (TextView) convertView.findViewById(R.id.amount);
            holder.finalPrice = (TextView) convertView.findViewById(R.id.final_price);
            holder.finalPriceWithVAT = (TextView) convertView.findViewById(R.id.final_price_with_vat);
            holder.onStockCount = (TextView) convertView.findViewById(R.id.in_stock);
            holder.action_icon = (ImageView) convertView.findViewById(R.id.action_icon);
            holder.on_sale_icon = (ImageView) convertView.findViewById(R.id.on_sale_icon);
            holder.on_stock_icon = (ImageView) convertView.findViewById(R.id.on_stock_icon);
            holder.important_icon = (ImageView) convertView.findViewById(R.id.important_icon);
            holder.in_action_icon = (ImageView) convertView.findViewById(R.id.in_action_icon);
            holder.substitution_icon = (ImageView) convertView.findViewById(R.id.substitution_icon);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // Set on every bind, not only on inflation, because a recycled view may come from a row of
        // the other parity. Position 0 gets the even selector and position 1 the odd one.
        convertView.setBackgroundResource((position % 2) == 0 ? R.drawable.list_item_selector_even : R.drawable.list_item_selector_odd);

        AdapterItem<ITEM> item = _items.get(position);
        holder.skuName.setText(item.getName());

        if (holder.skuCategory != null)
        {
            holder.skuCategory.setText(item.getCategoryWithParentText());
            // A null from parseColor means the row has no usable category color. In that case the
            // default selector colors are restored, otherwise a recycled view would keep the
            // previous row's color.
            if (ColorUtils.parseColor(item.getCategoryColor()) != null)
                holder.skuCategory.setTextColor(ColorUtils.parseColor(item.getCategoryColor()));
            else
                holder.skuCategory.setTextColor(_context.getResources().getColorStateList(R.drawable.text_color_selector));
        }
        if (holder.skuBrand != null)
        {
            holder.skuBrand.setText(item.getBrandWithParentText());
        }
        if (holder.skuCode != null)
        {

            // The SKU code and the customer-specific number are appended to a StringBuilderEx
            // whose separator, built from the customer number shortcut string, has the form " /
            // <shortcut>: ".
            StringBuilderEx skuAndCustomerNumber = new StringBuilderEx();
            skuAndCustomerNumber.setSeparator(String.format(" / %s: ", _context.getString(R.string.customer_number_shortcut)));
            skuAndCustomerNumber.append(item.getSkuCode());
            skuAndCustomerNumber.append(item.getCustomNumber());

            holder.skuCode.setText(skuAndCustomerNumber.toString());
        }

        if (holder.amount != null)
            holder.amount.setText(item.getAmountText(_context));

        setOnSaleIcon(holder.on_sale_icon, item);
        setInStockIcon(_config, holder.on_stock_icon, item);
        setIsImportantIcon(holder.important_icon, item);
        setIsInActionIcon(holder.in_action_icon, item);
        setSubstitutionIcon(holder.substitution_icon, item);
        setActionAssignmentIcon(holder.action_icon, item);
        // The totals are left blank when the SKU has no items yet. Otherwise they are the sums
        // over all of its items, from getTotalPriceWithoutVAT and getTotalPriceWithVAT.
        holder.finalPrice.setText(item.getItems().size() == 0 ? "" : SfaFormatterUtils.formatPrice(item.getTotalPriceWithoutVAT(), _isTablet));
        if (holder.finalPriceWithVAT != null)
            holder.finalPriceWithVAT.setText(item.getItems().size() == 0 ? "" :
                (_isTablet ? convertView.getContext().getString(R.string.include_vat_abbrev) + " " : "")
                    + SfaFormatterUtils.formatPrice(item.getTotalPriceWithVAT(), _isTablet));
        // The unit price comes from the SKU row, which getByEntity may already have changed
        // through setPrices and setInvoiceRabat.
        holder.price.setText(TextUtils.formatPriceWithCurrency(item.getPricePerBasicUnit()));
        if (holder.priceWithVAT != null)
            holder.priceWithVAT.setText(SfaFormatterUtils.getPriceWithVAT(CalculatorUtils.calcPriceWithVAT(item.getPricePerBasicUnit(), item.getVatRate()), _context, false));

        // Refreshed on every bind because the view may have been recycled from another position.
        holder.skuName.setTag(position);

        // A null stock count is shown as a dash, followed by the basic unit name, for example "-
        // pcs".
        String onStockFormattedCount = "-";
        if (item.getOnStockCount() != null)
            onStockFormattedCount = TextUtils.formatInteger(item.getOnStockCount());

        String bu = onStockFormattedCount + " " + item.getSkuBasicUnitName();
        holder.onStockCount.setText(bu);

        return convertView;
    }

    /**
     * Rebuilds the whole list from the database through getByEntity, so a pricing failure for any
     * SKU surfaces here as a RuntimeException.
     */
    public void setEntity(SkuSelectConfig skuSelectConfig, ENTITY entity, SkuSelectCustomFilter customFilter)
    {
        _items = getByEntity(skuSelectConfig, entity, customFilter);
        this.notifyDataSetChanged();
    }

    /**
     * Takes the given list as it is, with no price adjustment. The reference is kept, so later
     * changes to that list show up on the next redraw.
     */
    public void setEntity(List<AdapterItem<ITEM>> items)
    {
        _items = items;
        this.notifyDataSetChanged();
    }

    /**
     * One list row: either a SKU row with the entity's items for that SKU, or a category. Category
     * items have no _sku. Getters that test _sku fall back to category values or false/null, while
     * the others dereference _sku and work only for SKU items.
     */
    public static class AdapterItem<ITEM extends ISkuSelectableItem>
    {
        private SkuSelectSkuListData _sku;
        private List<ITEM> _items;
        private Type _type;
        private UUID _categoryId;
        private UUID _categoryPhotoId;

        /**
         * Loads the category from its DAO to read the first photo id. _items stays null, so
         * getItems and getActiveItems return null for category rows.
         */
        public AdapterItem(UUID categoryId)
        {
            _categoryId = categoryId;
            _categoryPhotoId = getCategory().getFirstPhotoId();
            _type = Type.CATEGORY;
        }

        /**
         * The items list is kept by reference, and setItem changes it in place.
         */
        public AdapterItem(SkuSelectSkuListData sku, List<ITEM> items)
        {
            _sku = sku;
            _items = items;
            _type = Type.SKU;
        }

        /**
         * Empty when there are no items. With exactly one item, its amount is shown in that item's
         * package unit, for example "3 box". With several items, all amounts are converted to
         * basic units and summed, for example 2 items of 12 and 5 basic units give "17 pcs".
         */
        public String getAmountText(Context context)
        {
            if (_items.size() == 0)
                return "";

            if (_items.size() == 1)
                return TextUtils.formatDecimal(_items.get(0).getAmount()) + " " + _items.get(0).getSkuPackageUnit().getName();

            return TextUtils.formatDecimal(getPiecesTotal()) + " " + getSkuBasicUnitName();
        }

        /**
         * Hits the DAO on every call; the result is not cached.
         */
        public Sku getSku()
        {
            return SfaApp.getInstance().getDao(Sku.class).load(_sku.skuId);
        }

        /**
         * Returns the same value as getSkuId: the SKU id for SKU rows and the category id for
         * category rows.
         */
        public UUID getId()
        {
            return _sku == null ? _categoryId : _sku.skuId;
        }

        public UUID getSkuId()
        {
            return _sku == null ? _categoryId : _sku.skuId;
        }

        public String getName()
        {
            return _sku == null ? getCategory().getName() : _sku.skuName;
        }

        public SfaDecimal getPricePerBasicUnit()
        {
            return _sku.pricePerBasicUnit;
        }

        public SfaDecimal getVatRate()
        {
            return _sku.vatRate;
        }

        public String getSkuBasicUnitName()
        {
            return _sku.skuBasicUnitName;
        }

        public String getCategoryColor()
        {
            return _sku == null ? getCategory().getColor() : _sku.categoryColor;
        }

        /**
         * Joins the parent and child category names as "Parent / Child", for example "Drinks /
         * Juice". Either part is shown alone when the other id is null, and the result is empty
         * when both ids are null.
         */
        public String getCategoryWithParentText()
        {
            String categoryName = "";
            if (_sku.parentCategoryId != null)
                categoryName = _sku.parentCategoryName;
            if (_sku.categoryId != null)
            {
                if (categoryName.length() > 0)
                    categoryName = categoryName + " / " + _sku.categoryName;
                else
                    categoryName = _sku.categoryName;
            }
            return categoryName;
        }

        /**
         * Same joining rule as the category text, applied to parent brand and brand.
         */
        public CharSequence getBrandWithParentText()
        {
            String brandName = "";
            if (_sku.parentBrandId != null)
                brandName = _sku.parentBrandName;
            if (_sku.brandId != null)
            {
                if (brandName.length() > 0)
                    brandName = brandName + " / " + _sku.brandName;
                else
                    brandName = _sku.brandName;
            }
            return brandName;
        }

        public String getSkuCode()
        {
            return _sku.skuCode;
        }

        public String getCustomNumber()
        {
            return _sku.customNumber;
        }

        /**
         * This flag and the ones below return false for category rows, so the icon helpers can
         * call them without a type check.
         */
        public boolean isOnSale()
        {
            return _sku == null ? false : _sku.isOnSale;
        }

        public boolean isInStock()
        {
            return _sku == null ? false : _sku.isInStock;
        }

        /**
         * Null either for category rows or when the SKU row carries no stock count. getView shows
         * a dash in both cases.
         */
        public Integer getOnStockCount()
        {
            return _sku == null ? null : _sku.onStockCount;
        }

        public boolean isImportant()
        {
            return _sku == null ? false : _sku.isImportant;
        }

        public boolean isInAction()
        {
            return _sku == null ? false : _sku.isInAction;
        }

        public boolean hasSubstitutes()
        {
            return _sku == null ? false : _sku.hasSubstitutes;
        }

        /**
         * Returns null when there is no items list, and an empty list when none of the items is in
         * the Active state. The result is a new list, so changing it does not affect this row.
         */
        public List<ITEM> getActiveItems()
        {
            if (getItems() == null)
                return null;

            List<ITEM> activeOrderItems = new ArrayList<ITEM>();
            for (ITEM orderItem : getItems())
            {
                if (orderItem.getState() == EntityState.Active)
                    activeOrderItems.add(orderItem);
            }

            return activeOrderItems;
        }

        /**
         * Read-only view of the items; setItem is the way to change them.
         */
        public List<ITEM> getItems()
        {
            return _items == null ? null : Collections.unmodifiableList(_items);
        }

        /**
         * Replaces by id: an item with an equal id is removed, then the new one is appended, so a
         * replaced item moves to the end. If several items share that id, only the last one found
         * is removed. A null argument is ignored.
         */
        public void setItem(ITEM item)
        {
            if (item == null)
                return;

            ITEM existingItem = null;
            for (ITEM orderItem : _items)
            {
                if (orderItem.getId().equals(item.getId()))
                    existingItem = orderItem;
            }

            if (existingItem != null)
                _items.remove(existingItem);

            _items.add(item);
        }

        /**
         * Sum of the item amounts expressed in basic units. It starts from zero, so an empty list
         * gives zero.
         */
        public SfaDecimal getPiecesTotal()
        {
            SfaDecimal result = SfaDecimal.ZERO;
            for (ITEM item : _items)
            {
                result = result.add(item.getAmountOfBasicUnits());
            }
            return result;
        }

        public SfaDecimal getSumBasePriceDiscount()
        {
            SfaDecimal result = SfaDecimal.ZERO;
            for (ITEM item : _items)
            {
                result = result.add(item.getBasePriceDiscount());
            }
            return result;
        }

        /**
         * Computes discount / (net total + discount) × 100, treating the net total plus the
         * discount as the undiscounted base. For example, a net total of 80 with a discount of 20
         * gives 20 / 100 × 100 = 20. A zero net total returns zero instead of dividing.
         */
        public SfaDecimal getAvgPricePercDiscount()
        {
            SfaDecimal discount = getSumBasePriceDiscount();
            SfaDecimal basePrice = getTotalPriceWithoutVAT();
            if (discount == null || basePrice == null || basePrice.equals(SfaDecimal.ZERO))
                return SfaDecimal.ZERO;

            SfaDecimal percDiscount = discount.divide(basePrice.add(discount)).multiply(100);
            return percDiscount;
        }

        /**
         * Amount-weighted average of the discounted unit prices. For example, 10 units at 5 and 30
         * units at 4 give (50 + 120) / 40 = 4.25. It returns zero when there are no items or the
         * total amount is not above zero, which avoids dividing by zero.
         */
        public SfaDecimal calcDiscountPricePerBasicUnit()
        {
            SfaDecimal result = SfaDecimal.ZERO;
            for (ITEM item : _items)
            {
                result = result.add(item.calcDiscountPricePerBasicUnit().multiply(item.getAmountOfBasicUnits()));
            }

            if (_items.size() <= 0 || !getPiecesTotal().moreThan(SfaDecimal.ZERO))
                return SfaDecimal.ZERO;

            return result.divide(getPiecesTotal());
        }

        /**
         * Mutates the SKU row. The unit price is replaced only when the price data has one, but
         * the discounted price and the custom number are always overwritten, possibly with null.
         */
        public void setPrices(CustomerPriceFinderData priceState)
        {
            if (priceState == null)
                return;

            if (priceState.getPricePerUnit() != null)
                _sku.pricePerBasicUnit = priceState.getPricePerUnit();

            _sku.pricePerBasicUnitWithDiscount = priceState.getDiscountedPricePerBasicUnit();
            _sku.customNumber = priceState.getCustomNumber();
        }

        /**
         * Apply customer invoiceRabat if promo modul is off
         */
        public void setInvoiceRabat(SfaDecimal invRabat, boolean isPromoModulEnabled)
        {
            // Lowers the current unit price by invRabat percent, for example 100 with a rabat of 5
            // gives 100 × (1 − 0.05) = 95. The discount is applied to whatever price is stored, so
            // a second call compounds it to 90.25.
            if (!isPromoModulEnabled)
                _sku.pricePerBasicUnit = _sku.pricePerBasicUnit.multiply(SfaDecimal.ONE.subtract(invRabat.divide(100)));
        }

        /**
         * Sums the item net totals, giving zero for an empty list.
         */
        public SfaDecimal getTotalPriceWithoutVAT()
        {
            SfaDecimal result = SfaDecimal.ZERO;
            for (ITEM item : _items)
            {
                result = result.add(item.getTotalPriceWithoutVat());
            }
            return result;
        }

        /**
         * Sums the item gross totals, giving zero for an empty list.
         */
        public SfaDecimal getTotalPriceWithVAT()
        {
            SfaDecimal result = SfaDecimal.ZERO;
            for (ITEM item : _items)
            {
                result = result.add(item.getTotalPriceWithVat());
            }
            return result;
        }

        public String getBasicUnitName()
        {
            return _sku.skuBasicUnitName;
        }

        public UUID getSkuPrimaryPhotoId()
        {
            // Category rows return the category photo id captured at construction. SKU rows parse
            // the stored string, or return null when it is absent; UUID.fromString throws
            // IllegalArgumentException on a malformed value.
            return _sku == null ? _categoryPhotoId : _sku.skuPrimaryPhotoId == null ? null : UUID.fromString(_sku.skuPrimaryPhotoId);
        }

        /**
         * Saves each item in list order, with no transaction handling of its own.
         */
        public void save()
        {
            for (ITEM item : _items)
            {
                item.save();
            }
        }

        public boolean isCategoryType()
        {
            return Type.CATEGORY.equals(_type);
        }

        /**
         * Loads from the DAO on every call. It is used by the category constructor, getName and
         * getCategoryColor.
         */
        public SkuCategory getCategory()
        {
            return SfaApp.getInstance().getDao(SkuCategory.class).load(_categoryId);
        }

        enum Type
        {
            SKU, CATEGORY
        }
    }

    /**
     * Produces one row per SKU returned by getByFilter, in that order. For each row it looks up
     * the customer price with the entity's price date and distributor; the inventory status is
     * passed only for Order entities. Any exception is logged and rethrown as a RuntimeException,
     * so a single failing SKU aborts the whole list.
     */
    @SuppressWarnings("unchecked")
    public static <ENTITY extends ISkuSelectable<ITEM>, ITEM extends ISkuSelectableItem> List<AdapterItem<ITEM>> getByEntity(
        SkuSelectConfig skuSelectConfig, ENTITY entity, SkuSelectCustomFilter customFilter)
    {

        List<SkuSelectSkuListData> skus = SkuSelectSkuListData.getByFilter(skuSelectConfig, entity, customFilter);
        List<AdapterItem<ITEM>> adapterItems = new ArrayList<>(skus.size());

        // Read once per call, so every row in one build uses the same setting.
        boolean isPromoModulEnabled = Setting.getPromoModulEnabled();

        for (SkuSelectSkuListData sku : skus)
        {
            List<ITEM> items = entity.getItemsBySkuId(sku.skuId);
            AdapterItem<ITEM> adapterItem = new AdapterItem<>(sku, items);
            try
            {
                CustomerPriceFinderData priceState = entity.getCustomer().getPriceData(entity.getPriceDecisiveDate(), entity.getDistributorId(), sku.skuId, sku.skuBasicUnitId, sku.pricePerBasicUnit,
                    entity instanceof Order ? ((Order) entity).getInventoryStatusId() : null);
                // Must run before setInvoiceRabat so the rabat reduces the customer-specific price
                // rather than the list price.
                adapterItem.setPrices(priceState);
                adapterItem.setInvoiceRabat(entity.getCustomer().getInvoiceRabat(), isPromoModulEnabled);

                adapterItems.add(adapterItem);

            }
            catch (Exception e)
            {
                // Logged before wrapping, so the cause is recorded even when a caller handles the
                // RuntimeException.
                LogMessage.logException(e);
                throw new RuntimeException(e);
            }

        }

        return adapterItems;
    }

    /**
     * Each icon helper skips a null view, which is the case when the layout has no such icon. Each
     * one also hides its icon for category rows.
     */
    public static <ITEM extends ISkuSelectableItem> void setOnSaleIcon(ImageView view, AdapterItem<ITEM> adapterItem)
    {
        if (view == null)
            return;
        view.setImageResource(adapterItem.isOnSale() ? R.drawable.circle_on : R.drawable.circle_off);
        view.setVisibility(adapterItem.isCategoryType() ? View.GONE : View.VISIBLE);
    }

    public static <ITEM extends ISkuSelectableItem> void setInStockIcon(SkuSelectConfig skuSelectConfig, ImageView view, AdapterItem<ITEM> adapterItem)
    {
        if (view == null)
            return;

        // The stock icon is hidden when the config turns stock display off or the row is a
        // category. It is the only icon that depends on the config.
        if (!skuSelectConfig.isOnStockVisible() || adapterItem.isCategoryType())
        {
            view.setVisibility(View.GONE);
        }
        else
        {
            view.setVisibility(View.VISIBLE);
            view.setImageResource(adapterItem.isInStock() ? R.drawable.square_on : R.drawable.square_off);
        }
    }

    public static <ITEM extends ISkuSelectableItem> void setIsImportantIcon(ImageView importantIcon, AdapterItem<ITEM> adapterItem)
    {
        if (importantIcon == null)
            return;
        importantIcon.setImageResource(adapterItem.isImportant() ? R.drawable.star_on : R.drawable.star_off);
        importantIcon.setVisibility(adapterItem.isCategoryType() ? View.GONE : View.VISIBLE);
    }

    public static <ITEM extends ISkuSelectableItem> void setIsInActionIcon(ImageView inActionIcon, AdapterItem<ITEM> adapterItem)
    {
        if (inActionIcon == null)
            return;
        inActionIcon.setImageResource(adapterItem.isInAction() ? R.drawable.triangle_on : R.drawable.triangle_off);
        inActionIcon.setVisibility(adapterItem.isCategoryType() ? View.GONE : View.VISIBLE);
    }

    public static <ITEM extends ISkuSelectableItem> void setSubstitutionIcon(ImageView substitutionIcon, AdapterItem<ITEM> adapterItem)
    {
        if (substitutionIcon == null)
            return;
        substitutionIcon.setImageResource(adapterItem.hasSubstitutes() ? R.drawable.arrow_on : R.drawable.arrow_off);
        substitutionIcon.setVisibility(adapterItem.isCategoryType() ? View.GONE : View.VISIBLE);
    }

    public static <ITEM extends ISkuSelectableItem> void setActionAssignmentIcon(ImageView actionAssignmentIcon, AdapterItem<ITEM> adapterItem)
    {
        if (actionAssignmentIcon == null)
            return;
        // Shown only when some item has a promo action id, is Active, and has an amount above zero
        // or an actual amount above zero. For example, an active promo item with amount 0 and
        // actual amount 2 shows the icon. Otherwise the icon is hidden instead of getting an off
        // image.
        boolean hasActionAssigned = false;
        if (adapterItem.getActiveItems() != null && adapterItem.getActiveItems().size() > 0)
        {
            for (ITEM item : adapterItem.getItems())
            {
                if (item.getPromoActionId() != null && item.getState() == EntityState.Active
                    && (item.getAmount().moreThan(SfaDecimal.ZERO) || (item.getActualAmount() != null && item.getActualAmount().moreThan(SfaDecimal.ZERO))))
                {
                    hasActionAssigned = true;
                    break;
                }
            }
        }

        if (hasActionAssigned)
        {
            actionAssignmentIcon.setImageResource(R.drawable.triangle_on);
            actionAssignmentIcon.setVisibility(View.VISIBLE);
        }
        else
        {
            actionAssignmentIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Cache of child views for one row. A field stays null when the inflated layout lacks that id.
     */
    private static class ViewHolder
    {
        TextView skuName;
        TextView skuCategory;
        TextView skuBrand;
        TextView skuCode;
        TextView price;
        TextView priceWithVAT;
        TextView amount;
        TextView finalPrice;
        ImageView on_sale_icon;
        TextView finalPriceWithVAT;
        TextView onStockCount;
        ImageView on_stock_icon;
        ImageView important_icon;
        ImageView in_action_icon;
        ImageView substitution_icon;
        ImageView action_icon;
    }

}
