/*
 * Backs the detail editor for one SKU inside a business case. load() reads the SKU name and,
 * through a left join, this case's item row for that SKU. The nested Control builds titled,
 * editable fields whose getters read this object's fields and whose setters call the on...Changed
 * handlers, then announce the bag item. Each handler first activates the item (resetting its
 * values if it was not active), stores the input, recomputes the derived revenues and schedules a
 * debounced save. saveImmediately() writes the item and then recomputes the business case's totals
 * from all its active items. clear() cancels any pending timer and flushes an unsaved change
 * synchronously.
 */
package cz.solmetro.sfa.ui.businesscase;

import android.content.Context;
import android.database.Cursor;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.dao.CursorValue;
import cz.solmetro.amber.dao.sql.SingleOutcome;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.ui.base.BagItem;
import cz.solmetro.amber.ui.base.controls.common.ControlContent;
import cz.solmetro.amber.ui.base.controls.common.ControlWrap;
import cz.solmetro.amber.ui.base.controls.common.DetailsControl;
import cz.solmetro.amber.ui.base.controls.common.EditableFieldsControl;
import cz.solmetro.amber.ui.base.controls.common.IntegerEditControl;
import cz.solmetro.amber.ui.base.controls.common.MoneyEditControl;
import cz.solmetro.amber.ui.base.controls.common.SegmentControl;
import cz.solmetro.amber.ui.base.controls.common.SfaDateEditControl;
import cz.solmetro.amber.ui.base.controls.common.StandardField;
import cz.solmetro.amber.ui.base.controls.common.TitledControl;
import cz.solmetro.amber.ui.base.controls.common.WatchdogControl;
import cz.solmetro.amber.utils.EnumUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.BusinessCase;
import cz.solmetro.sfa.entities.BusinessCaseItem;
import cz.solmetro.sfa.filters.BusinessCaseItemFilter;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class BusinessCaseItemEditItemDetailContent implements ControlContent {

    private final UUID businessCaseId;
    /**
     * When skuId is null, load() returns early and loaded stays false, which turns every later
     * save() into a no-op.
     */
    private final UUID skuId;

    /**
     * Stays empty until load() succeeds; the Control's title reads it.
     */
    private String skuName = "";

    /**
     * A null value means no tblBusinessCaseItem row exists for this case and SKU yet.
     * saveImmediately() then creates one and keeps its id, so later saves load and update that row
     * instead of inserting again.
     */
    private UUID itemId;
    /**
     * Starting as Inactive makes the first edit go through setupItem(), which resets the values
     * and marks the item Active.
     */
    private EntityState itemState = EntityState.Inactive;
    /**
     * -1 means no position has been assigned yet. saveImmediately() replaces it with the next free
     * position in the case before writing.
     */
    private int itemPosition = -1;
    private SfaDecimal itemPricePerBasicUnit = SfaDecimal.ZERO;
    private Integer itemMonthlySalesAmount = 0;
    private SfaDate itemRevenueFromDate = SfaDate.getToday();
    private SfaDate itemRevenueToDate = SfaDate.getToday();
    private SfaDecimal itemMonthlyRevenue = SfaDecimal.ZERO;
    private SfaDecimal itemNominalRevenue = SfaDecimal.ZERO;

    public BusinessCaseItemEditItemDetailContent(final UUID businessCaseId, final UUID skuId) {
        this.businessCaseId = businessCaseId;
        this.skuId = skuId;
    }

    @Override
    public void load() throws Exception {
        if (skuId == null) {
            return;
        }

        // The LEFT JOIN still yields one row for a SKU that has no item in this case; in that row
        // every item_* column is null. The business case id is inserted through String.valueOf, so
        // a null id becomes the text "null" and matches no item rows.
        final String query = "SELECT\n" +
                "\tS.id AS sku_id,\n" +
                "\tS.name AS sku_name,\n" +
                "\tBCI.id AS item_id,\n" +
                "\tBCI.position AS item_position,\n" +
                "\tBCI.state AS item_state,\n" +
                "\tBCI.price_per_basic_unit AS item_price_per_basic_unit,\n" +
                "\tBCI.monthly_sales_amount AS item_monthly_sales_amount,\n" +
                "\tBCI.revenue_from_date AS item_revenue_from_date,\n" +
                "\tBCI.revenue_to_date AS item_revenue_to_date,\n" +
                "\tBCI.monthly_revenue AS item_monthly_revenue,\n" +
                "\tBCI.nominal_revenue AS item_nominal_revenue\n" +
                "FROM\n" +
                "\ttblSku S\n" +
                "\tLEFT JOIN tblBusinessCaseItem BCI ON BCI.business_case_id = '".concat(String.valueOf(businessCaseId)).concat("' AND BCI.sku_id = S.id\n")
                .concat("WHERE\n" +
                        "\tS.id = '").concat(skuId.toString()).concat("'");

        // Try-with-resources closes the cursor even if reading a column throws.
        try (Cursor c = new CursorValue(() -> query).value()) {
            c.moveToFirst();

            skuName = c.getString(c.getColumnIndex("sku_name"));

            // A null item_id, item_position or item_state means there is no item row. The fields
            // then fall back to null, -1 and Inactive respectively.
            itemId = c.isNull(c.getColumnIndex("item_id")) ? null : UUID.fromString(c.getString(c.getColumnIndex("item_id")));
            itemPosition = c.isNull(c.getColumnIndex("item_position")) ? -1 : c.getInt(c.getColumnIndex("item_position"));
            itemState = c.isNull(c.getColumnIndex("item_state")) ? EntityState.Inactive : EnumUtils.valueToEnum(EntityState.class, c.getString(c.getColumnIndex("item_state")));
            // itemState is assigned on the line above, and from here on every stored value is
            // taken only when that state is Active. A missing or inactive item therefore reopens
            // with zero amounts and today's dates rather than its old values.
            itemPricePerBasicUnit = new SfaDecimal(!c.isNull(c.getColumnIndex("item_price_per_basic_unit")) && itemState.equals(EntityState.Active)? c.getString(c.getColumnIndex("item_price_per_basic_unit")) : "0");
            itemMonthlySalesAmount = !c.isNull(c.getColumnIndex("item_monthly_sales_amount")) && itemState.equals(EntityState.Active)? c.getInt(c.getColumnIndex("item_monthly_sales_amount")) : 0;
            itemRevenueFromDate = !c.isNull(c.getColumnIndex("item_revenue_from_date")) && itemState.equals(EntityState.Active)? new SfaDate(c.getLong(c.getColumnIndex("item_revenue_from_date"))) : SfaDate.getToday();
            itemRevenueToDate = !c.isNull(c.getColumnIndex("item_revenue_to_date")) && itemState.equals(EntityState.Active)? new SfaDate(c.getLong(c.getColumnIndex("item_revenue_to_date"))) : SfaDate.getToday();
            itemMonthlyRevenue = new SfaDecimal(!c.isNull(c.getColumnIndex("item_monthly_revenue")) && itemState.equals(EntityState.Active)? c.getString(c.getColumnIndex("item_monthly_revenue")) : "0");
            itemNominalRevenue = new SfaDecimal(!c.isNull(c.getColumnIndex("item_nominal_revenue")) && itemState.equals(EntityState.Active)? c.getString(c.getColumnIndex("item_nominal_revenue")) : "0");
        }

        // Set only after the read completes. If the query throws, loaded stays false and edits are
        // never saved.
        loaded = true;
    }

    @Override
    public void clear() throws Exception {
        // The pending task is cancelled first so it cannot run alongside this synchronous flush.
        // saveImmediately() writes only if an edit is still unsaved.
        timer.cancel();
        saveImmediately();
    }

    private void onItemPricePerBasicUnitChanged(final SfaDecimal itemPricePerBasicUnit) throws Exception {
        // setupItem() must run before the new value is stored. For an inactive item it resets all
        // values, and doing it after the assignment would wipe the user's input.
        setupItem();

        this.itemPricePerBasicUnit = itemPricePerBasicUnit;

        // A price change flows on: monthly revenue becomes price times amount, and nominal revenue
        // is then recomputed from that.
        recomputeItemMonthlyRevenue();

        save();
    }

    private void onItemMonthlySalesAmountChanged(final Integer itemMonthlySalesAmount) throws Exception {
        setupItem();

        this.itemMonthlySalesAmount = itemMonthlySalesAmount;

        recomputeItemMonthlyRevenue();

        save();
    }

    private void onItemRevenueFromDateChanged(final SfaDate itemRevenueFromDate) throws Exception {
        setupItem();

        this.itemRevenueFromDate = itemRevenueFromDate;

        // Only nominal revenue depends on the dates, so monthly revenue keeps its value here.
        recomputeNominalRevenue();

        save();
    }

    private void onItemRevenueToDateChanged(final SfaDate itemRevenueToDate) throws Exception {
        setupItem();

        this.itemRevenueToDate = itemRevenueToDate;

        recomputeNominalRevenue();

        save();
    }

    private void onItemMonthlyRevenueChanged(final SfaDecimal itemMonthlyRevenue) throws Exception {
        setupItem();

        // A monthly revenue typed in directly replaces the price-times-amount product until price
        // or amount is edited again.
        this.itemMonthlyRevenue = itemMonthlyRevenue;

        recomputeNominalRevenue();

        save();
    }

    private void onItemNominalRevenueChanged(final SfaDecimal itemNominalRevenue) throws Exception {
        setupItem();

        // Nothing is recomputed here. The typed nominal revenue holds until a date or monthly
        // revenue edit recalculates it.
        this.itemNominalRevenue = itemNominalRevenue;

        save();
    }

    private void recomputeItemMonthlyRevenue() throws Exception {
        // Example: a price of 12.50 times an amount of 4 gives a monthly revenue of 50.00, which
        // then feeds the nominal recomputation.
        itemMonthlyRevenue = itemPricePerBasicUnit.multiply(itemMonthlySalesAmount);
        recomputeNominalRevenue();
    }

    private void recomputeNominalRevenue() throws Exception {
        // The factor counts the months in the span, both end months included, and ignores the day.
        // From month 11 of one year to month 2 of the next gives 1*12 + (2-11) + 1 = 4, so a
        // monthly revenue of 50 becomes 200. Both dates in the same month give 1, and a to-date in
        // an earlier month than the from-date gives 0 or less.
        itemNominalRevenue = itemMonthlyRevenue.multiply((itemRevenueToDate.getYear() - itemRevenueFromDate.getYear()) * 12 + (itemRevenueToDate.getMonth() - itemRevenueFromDate.getMonth()) + 1);
    }

    private void setupItem() throws Exception {
        // An item that is already Active keeps its values. Any other state resets every value to
        // its default and becomes Active, so that the saved row is active.
        if (itemState != EntityState.Active) {
            itemPosition = -1;
            itemPricePerBasicUnit = SfaDecimal.ZERO;
            itemMonthlySalesAmount = 0;
            itemRevenueFromDate = SfaDate.getToday();
            itemRevenueToDate = SfaDate.getToday();
            itemMonthlyRevenue = SfaDecimal.ZERO;
            itemNominalRevenue = SfaDecimal.ZERO;

            itemState = EntityState.Active;
        }
    }

    /**
     * Guarded by this object's monitor. save() sets it, and saveImmediately() checks it and clears
     * it when finished.
     */
    private boolean changed;
    private boolean loaded;
    /**
     * Replaced on every save() call, because a cancelled Timer cannot schedule new tasks.
     */
    private Timer timer = new Timer();

    /**
     * Debounce. Each call cancels the previous Timer together with its pending task and schedules
     * a fresh one 500 ms ahead, so a quick run of edits leads to a single write 500 ms after the
     * last one. That write runs on the Timer's own thread.
     */
    private void save() throws Exception {
        if (!loaded) {
            return;
        }

        // The flag is set under the same monitor that saveImmediately() holds on the timer thread,
        // so that thread sees the update.
        synchronized (this) {
            changed = true;
        }
        timer.cancel();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                saveImmediately();
            }
        }, 500);
    }

    /**
     * Being synchronized stops a timer-triggered write and the flush from clear() from writing the
     * same item and case at the same time.
     */
    synchronized private void saveImmediately() {
        if (!changed) {
            return;
        }

        final BusinessCaseItem item;
        if (itemId == null) {
            item = new BusinessCaseItem();
            item.setBusinessCaseId(businessCaseId);
            item.setSkuId(skuId);
            // The generated id is kept so that the next save loads this new row instead of
            // creating another one.
            itemId = item.getId();
        }
        else {
            item = SfaApp.getInstance().getDao(BusinessCaseItem.class).load(itemId);
        }

        // The next position is one past the highest in the case, and COALESCE to -1 makes the
        // first item 0. If the query fails, the error is logged, -1 is written, and the lookup is
        // tried again at the next save.
        if (itemPosition == -1) {
            try {
                itemPosition = new SingleOutcome<>(() -> "SELECT COALESCE(MAX(position), -1)\nFROM tblBusinessCaseItem\nWHERE business_case_id = '".concat(String.valueOf(businessCaseId)).concat("'"), Integer.class).load() + 1;
            }
            catch (Exception ex) {
                LogMessage.logException(ex);
            }
        }

        // Every field is written on each save, including ones the user did not change in this
        // edit.
        item.setState(itemState);
        item.setPosition(itemPosition);
        item.setPricePerBasicUnit(itemPricePerBasicUnit);
        item.setMonthlySalesAmount(itemMonthlySalesAmount);
        item.setMonthlyRevenue(itemMonthlyRevenue);
        item.setRevenueFromDate(itemRevenueFromDate);
        item.setRevenueToDate(itemRevenueToDate);
        item.setNominalRevenue(itemNominalRevenue);
        item.setUpdatedDatetime(new Date());

        item.save();

        // prepocitam celou BC
        SfaDecimal nominalRevenue = SfaDecimal.ZERO;
        // Both dates start as null so that the first active item sets them. If the case has no
        // active items, the case is saved with null dates and zero nominal revenue.
        SfaDate revenueFromDate = null;
        SfaDate revenueToDate = null;

        // The query runs after item.save(), so the item just written is included. For example,
        // active items with nominal revenues of 200 and 300 give 500. The span runs from the
        // earliest from-date to the latest to-date.
        final BusinessCaseItemFilter filter = new BusinessCaseItemFilter();
        filter.businessCaseId = item.getBusinessCaseId();
        filter.state = EntityState.Active;
        final List<BusinessCaseItem> items = SfaApp.getInstance().getDao(BusinessCaseItem.class).getByFilter(filter);
        for(BusinessCaseItem bcItem : items) {
            nominalRevenue = nominalRevenue.add(bcItem.getNominalRevenue());
            if (revenueFromDate == null || bcItem.getRevenueFromDate().before(revenueFromDate)) {
                revenueFromDate = bcItem.getRevenueFromDate();
            }
            if (revenueToDate == null || bcItem.getRevenueToDate().after(revenueToDate)) {
                revenueToDate = bcItem.getRevenueToDate();
            }
        }

        final BusinessCase businessCase = SfaApp.getInstance().getDao(BusinessCase.class).load(item.getBusinessCaseId());
        businessCase.setNominalRevenue(nominalRevenue);
        // Weighted revenue is the total scaled by the case's probability as a percentage: 500 with
        // a probability of 40 gives 500*40/100 = 200.
        businessCase.setWeightedRevenue(nominalRevenue.multiply(businessCase.getProbability()).divide(100));
        businessCase.setRevenueFromDate(revenueFromDate);
        businessCase.setRevenueToDate(revenueToDate);
        businessCase.setUpdatedDatetime(new Date());

        businessCase.save();

        // Cleared last, so if an earlier step throws, the flag stays set and a later flush tries
        // the write again.
        changed = false;
    }

    /**
     * Wraps the composed control tree for the detail editor, bound to the content held in the
     * given bag item.
     */
    public final static class Control extends ControlWrap {

        public Control(final Value<Context> context, final BagItem<BusinessCaseItemEditItemDetailContent> detailData) {
            super(createControl(context, detailData));
        }

        private static TitledControl createControl(final Value<Context> context, final BagItem<BusinessCaseItemEditItemDetailContent> detailData) {
            // The title reads skuName. Each of the six fields takes its getter from
            // detailData.value() at each call, so it always shows the current content. The
            // from-date control receives the current to-date as its third supplier, and the
            // to-date control receives the current from-date as its second, each with null in the
            // other slot. WatchdogControl observes detailData and re-announces its target on every
            // change.
            return new TitledControl(
                    context,
                    () -> detailData.value().skuName,
                    new WatchdogControl(
                            new DetailsControl(
                                    context,
                                    new SegmentControl(
                                            context,
                                            new EditableFieldsControl(
                                                    context,
                                                    new StandardField(
                                                            context,
                                                            R.string.business_case_item_price_per_basic_unit,
                                                            new MoneyEditControl(context,
                                                                    () -> detailData.value().itemPricePerBasicUnit,
                                                                    (ie) -> {
                                                                        detailData.value().onItemPricePerBasicUnitChanged(ie);
                                                                        // The announcement comes after the handler, so
                                                                        // observers refresh with both the new value and the
                                                                        // monthly and nominal revenues recomputed from it.
                                                                        detailData.announce();
                                                                    })
                                                    ),
                                                    new StandardField(
                                                            context,
                                                            R.string.monthly_sales_amount,
                                                            new IntegerEditControl(context,
                                                                    () -> detailData.value().itemMonthlySalesAmount,
                                                                    (ie) -> {
                                                                        detailData.value().onItemMonthlySalesAmountChanged(ie);
                                                                        detailData.announce();
                                                                    })
                                                    ),
                                                    new StandardField(
                                                            context,
                                                            R.string.revenue_from_date,
                                                            new SfaDateEditControl(
                                                                    context,
                                                                    () -> detailData.value().itemRevenueFromDate,
                                                                    () -> null,
                                                                    () -> detailData.value().itemRevenueToDate,
                                                                    (ie) -> {
                                                                        detailData.value().onItemRevenueFromDateChanged(ie);
                                                                        detailData.announce();
                                                                    })
                                                    ),
                                                    new StandardField(
                                                            context,
                                                            R.string.revenue_to_date,
                                                            new SfaDateEditControl(
                                                                    context,
                                                                    () -> detailData.value().itemRevenueToDate,
                                                                    () -> detailData.value().itemRevenueFromDate,
                                                                    () -> null,
                                                                    (ie) -> {
                                                                        detailData.value().onItemRevenueToDateChanged(ie);
                                                                        detailData.announce();
                                                                    })
                                                    ),
                                                    new StandardField(
                                                            context,
                                                            R.string.monthly_revenue,
                                                            new MoneyEditControl(context,
                                                                    () -> detailData.value().itemMonthlyRevenue,
                                                                    (ie) -> {
                                                                        detailData.value().onItemMonthlyRevenueChanged(ie);
                                                                        detailData.announce();
                                                                    })
                                                    ),
                                                    new StandardField(
                                                            context,
                                                            R.string.nominal_revenue,
                                                            new MoneyEditControl(context,
                                                                    () -> detailData.value().itemNominalRevenue,
                                                                    (ie) -> {
                                                                        // A nominal revenue edit changes no other field, but
                                                                        // it is still announced so that the whole form
                                                                        // refreshes the same way.
                                                                        detailData.value().onItemNominalRevenueChanged(ie);
                                                                        detailData.announce();
                                                                    })
                                                    )
                                            )
                                    )
                            ),
                            target -> detailData.observe((d) -> target.announce(), false)
                    )
            );
        }
    }
}
