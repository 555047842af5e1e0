/*
 * Models a sale document stored in tblSale and moves it through its states. Lines are added or
 * changed through the ISkuSelectable methods; these price each product line, derive packaging
 * (casing) lines from the product quantities and recompute totals. confirm and cancel first
 * collect every validation error, and only when there are none do they change state inside a
 * database transaction. isWithEetProcess (a receipt-required payment type on an EET cash register)
 * picks the path: the EET path stops at intermediate states that finishPrint and
 * finishCancellationPrint complete, while the other path finalizes or cancels at once, creating
 * stock movements and receipts. The persisted columns are mirrored by the nested Json, Fields and
 * Properties classes.
 */
package cz.solmetro.sfa.entities.base;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.collections.CollectionQuery;
import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SequenceGenerator;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.formatters.DefaultContextNameFormatter;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.formatters.SfaDecimalPriceFormatter;
import cz.solmetro.amber.properties.DateProperty;
import cz.solmetro.amber.properties.EntityObjectProperty;
import cz.solmetro.amber.properties.SfaDateProperty;
import cz.solmetro.amber.utils.ArrayUtils;
import cz.solmetro.amber.utils.EqualUtils;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.CashRegister;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerPriceFinderData;
import cz.solmetro.sfa.entities.CustomerState;
import cz.solmetro.sfa.entities.FinancialDocument;
import cz.solmetro.sfa.entities.FinancialDocumentItemType;
import cz.solmetro.sfa.entities.ISkuSelectable;
import cz.solmetro.sfa.entities.OrderItemCalculator;
import cz.solmetro.sfa.entities.OrgUnitSettings;
import cz.solmetro.sfa.entities.PromoAction;
import cz.solmetro.sfa.entities.Receipt;
import cz.solmetro.sfa.entities.ReceiptKind;
import cz.solmetro.sfa.entities.ReceiptState;
import cz.solmetro.sfa.entities.Sale;
import cz.solmetro.sfa.entities.SaleItem;
import cz.solmetro.sfa.entities.SalePaymentType;
import cz.solmetro.sfa.entities.SaleState;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.SkuCasing;
import cz.solmetro.sfa.entities.SkuMovement;
import cz.solmetro.sfa.entities.SkuPackage;
import cz.solmetro.sfa.entities.SkuPackageUnit;
import cz.solmetro.sfa.filters.ReceiptFilter;
import cz.solmetro.sfa.filters.SaleItemFilter;
import cz.solmetro.sfa.filters.SkuPackageFilter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SaleBase extends FinancialDocument<SaleItem> implements ISkuSelectable<SaleItem> {

    private static final long serialVersionUID = 1L;

    /**
     * One generator shared by every sale for issuing sale numbers; the fixed UUID identifies the
     * sequence it draws from.
     */
    public static final SequenceGenerator SALE_NUMBER_SEQUENCE_GENERATOR = new SequenceGenerator(UUID.fromString("e7d86fb7-6ff3-4da0-bc96-663a3f1ae1e6"));

    @DatabaseField(canBeNull = true, columnName = "realization_datetime")
    private Date _realizationDatetime;
    /**
     * Cached result of the org-unit minimum-unit lookup; it may legitimately be null, which is why
     * _minUnitSearched records whether the lookup already ran.
     */
    private UUID _minUnitId;
    private boolean _minUnitSearched = false;
    /**
     * Null means the org-unit setting has not been read yet; canEditPrice fills it on first use
     * and reuses it for the life of this instance.
     */
    private Boolean _canEditPrice = null;

    @DatabaseField(canBeNull = false, columnName = "payment_type_id")
    private UUID _paymentTypeId;

    @DatabaseField(canBeNull = true, columnName = "activity_id")
    private UUID _activityId;

    @DatabaseField(canBeNull = false, columnName = "state", persisterClass = SfaEnumType.class)
    private SaleState _state;

    /**
     * No-argument constructor for the persistence layer, which fills the fields from the database
     * row.
     */
    protected SaleBase() {}

    public SaleBase(CashRegister cashRegister, ActivitySfa activity) throws Exception {
        // The base class numbers the sale with the shared sequence and the "SN" prefix, and the
        // listener stores each generated number on the cash register as its last sale number.
        super(cashRegister, activity.getAreaId(), activity.getCustomer(), SALE_NUMBER_SEQUENCE_GENERATOR, "SN", new CashRegisterBase.INewNumberListener() {
            @Override
            public void onNewNumberGenerated(CashRegister cashRegister, int number) {
                cashRegister.setLastSaleNumber(number);
            }
        });
        // Defaults to the first payment type the customer allows, so the customer must have at
        // least one allowed type.
        _paymentTypeId = activity.getCustomer().getAllowedSalePaymentTypes().first().getId();
        _activityId = activity.getId();
        // Every new sale starts in NEW, the only state in which editing and confirming are
        // allowed.
        _state = SaleState.NEW;
    }

    public UUID getPaymentTypeId() {
        return _paymentTypeId;
    }

    public SalePaymentType getPaymentType() {
        return getDao(SalePaymentType.class).load(_paymentTypeId);
    }

    protected void setPaymentTypeId(UUID value) {
        _paymentTypeId = value;
    }

    public Date getRealizationDatetime() {
        return _realizationDatetime;
    }

    public UUID getActivityId() {
        return _activityId;
    }

    @Override
    public ActivitySfa getActivity() {
        return getDao(ActivitySfa.class).load(_activityId);
    }

    public SaleState getState() {
        return _state;
    }

    public boolean isReceiptRequired() {
        return getPaymentType().getIsReceiptRequired();
    }

    public boolean isEditAllowed() {
        return getState() == SaleState.NEW;
    }

    public boolean isConfirmAllowed() {
        return getState() == SaleState.NEW;
    }

    public boolean isFinishAllowed() {
        // Only the EET path passes through CONFIRMED; on the other path, confirmation goes
        // straight to FINALIZED.
        return getState() == SaleState.CONFIRMED && isWithEetProcess();
    }

    public boolean isPrintAllowed() {
        return getState() == SaleState.READY_TO_PRINT && isWithEetProcess();
    }

    /**
     * Delegates wholly to the state rules in isCancellableByState; the register and receipt checks
     * live in getCancelValidation.
     */
    public boolean isCancelAllowed(ActivitySfa saleActivity) {
        return isCancellableByState(saleActivity);
    }

    /**
     * Only receipt-required payment types have a cash limit. For example, a total of 12000 against
     * a limit of 10000 returns true, while a total equal to the limit does not, since moreThan is
     * strict.
     */
    public boolean isMaxPriceOver() throws Exception {
        if (!getPaymentType().getIsReceiptRequired()) {
            return false;
        }

        SfaDecimal maxPrice = getMaxAmountOfCashSale();
        return getTotalPriceWithVat().moreThan(maxPrice);
    }

    private SfaDecimal getMaxAmountOfCashSale() throws Exception {
        // A customer allowed simple tax receipts gets the van-selling cash limit; any other
        // customer gets the general cash limit setting.
        return getCustomer().getIsSimpleTaxReceiptAllowed() ? Setting.getVanSellingMaxAmountOfCashSale() : Setting.getVanSellingGeneralMaxAmountOfCashSale();
    }

    @Override
    protected EntityCollection<SaleItem> getItemsInternal() {
        // Only active lines of this sale are loaded; lines that were deactivated, such as dropped
        // packaging lines, stay in the table but are excluded.
        SaleItemFilter filter = new SaleItemFilter();
        filter.state = EntityState.Active;
        filter.saleId = getId();
        return new EntityCollection<SaleItem>(SaleItem.class, filter);
    }

    public EntityCollection<Receipt> getReceipts() {
        ReceiptFilter filter = new ReceiptFilter();
        filter.saleId = getId();
        // Discarded receipts are excluded, so at most the remaining receipts are considered when
        // looking up by kind.
        filter.notState = ReceiptState.DISCARDED;
        return new EntityCollection<Receipt>(Receipt.class, filter);
    }

    public Receipt getCancellingReceipt() {
        return getReceiptByKind(ReceiptKind.CANCELLING);
    }

    public Receipt getValidReceipt() {
        return getReceiptByKind(ReceiptKind.VALID);
    }

    public Receipt getReceiptByKind(final ReceiptKind kind) {
        // Filters the non-discarded receipts by kind and lets singleOrNull decide the single
        // result, so callers must handle a null receipt.
        return getReceipts().where(new CollectionQuery<Receipt, Boolean>() {
            @Override
            public Boolean apply(Receipt value) {
                return value.getKind() == kind;
            }
        }).singleOrNull();
    }

    private boolean isCancellableByState(ActivitySfa saleActivity) {
        // A REALIZED sale can always be cancelled; a FINALIZED one only outside the EET path; a
        // NEW one only when a sale activity is supplied.
        return (getState() == SaleState.REALIZED) ||
               (getState() == SaleState.FINALIZED && !isWithEetProcess()) ||
               (getState() == SaleState.NEW && saleActivity != null);
    }

    public void changeType(SalePaymentType salePaymentType) {
        // Java evaluates the arguments left to right, so requestUpload receives the previous id
        // first and the new id second, and the field is assigned in between; the same pattern is
        // used for every tracked field below.
        requestUpload(_paymentTypeId, _paymentTypeId = salePaymentType.getId());
        save();
    }

    public boolean isWithEetProcess() {
        // Loads the payment type and the cash register on each call, and many state checks and
        // messages call it.
        return isReceiptRequired() && getCashRegister().isEetType();
    }

    public ResultCollection confirm(final Context context) throws SQLException {
        // Validation runs outside the transaction; the returned collection carries the errors
        // whether or not the state changed.
        final ResultCollection result = getConfirmValidation(context);

        if (result.isSuccess()) {
            // Running confirmInternal in one transaction keeps the state change, the receipt and
            // the stock movement together.
            DbAdapter.getInstance().getDb().doTransaction(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    confirmInternal();
                    return null;
                }
            });
        }

        return result;
    }

    public ResultCollection getConfirmValidation(Context context) {
        // Every check adds its error and continues, so the caller gets all problems at once rather
        // than only the first.
        ResultCollection result = new ResultCollection();

        if (getState() != SaleState.NEW) {
            result.addError(context.getString(R.string.sale_confirm_validation_state_error));
        }

        if (getActiveItems().size() == 0) {
            result.addError(context.getString(R.string.sale_confirm_validation_no_items_error));
        }

        // A failure while reading the cash limit is logged and reported as an error with the
        // exception message, so validation still completes.
        try {
            if (isMaxPriceOver()) {
                SfaDecimal maxPrice = getMaxAmountOfCashSale();
                String maxPriceFormatted = new SfaDecimalPriceFormatter().format(context, maxPrice);
                result.addError(context.getString(R.string.sale_confirm_validation_max_price_over_error, maxPriceFormatted));
            }
        } catch (Exception ex) {
            LogMessage.logException("SaleBase.getConfirmValidation", ex);
            result.addError(ex.getMessage());
        }

        Customer customer = getCustomer();

        // A receipt-required payment needs a customer that allows cash sales, whatever the cash
        // register type.
        if (getPaymentType().getIsReceiptRequired() && !customer.isCashSaleAllowed()) {
            result.addError(context.getString(R.string.sale_confirm_validation_full_receipt_data_error));
        }

        // Only the EET path requires an active customer that has no changes pending upload.
        if (isWithEetProcess()) {
            if (customer.getState() != CustomerState.ACTIVE) {
                result.addError(context.getString(R.string.sale_confirm_validation_customer_state_error));
            }

            if (customer.needsUpload()) {
                result.addError(context.getString(R.string.sale_confirm_validation_customer_changed_error));
            }
        }

        try {
            // Index 0 is a zero rate; the others are the basic and two reduced rates of the
            // document. A SKU whose VAT rate is none of these four values cannot be confirmed.
            SfaDecimal[] vatRates = new SfaDecimal[] {SfaDecimal.ZERO, getVatRateBasic(), getVatRateReduced1(), getVatRateReduced2() };
            for (SaleItem item : getActiveItems()) {
                Sku sku = item.getSku();

                if (!ArrayUtils.contains(vatRates, sku.getVatRate())) {
                    result.addError(context.getString(R.string.sale_confirm_validation_undefined_sku_vat_error, sku.getName()));
                }
                // Stock is checked against the line amount in its package, so the same amount in a
                // bigger package needs more stock.
                if (!sku.checkStore(item.getAmount(), item.getPackage())) {
                    result.addError(context.getString(R.string.sale_confirm_validation_sku_store_error, sku.getName()));
                }
            }
        } catch (Exception ex) {
            // The VAT-rate getters or the SKU loads may fail; any failure in this loop becomes one
            // generic VAT-load error instead of breaking validation.
            LogMessage.logException(ex);
            result.addError(context.getString(R.string.sale_confirm_validation_vat_load_failed_error));
        }

        return result;
    }

    public String getConfirmMessage(Context context) {
        // Picks one of three texts: EET cash sale, non-EET cash sale, or invoice sale when no
        // receipt is required. Each is formatted with the total price including VAT.
        int messageId = getPaymentType().getIsReceiptRequired() ? (isWithEetProcess() ? R.string.confirm_cash_sale_eet_confirmation : R.string.confirm_cash_sale_confirmation) : R.string.confirm_invoice_sale_confirmation;
        return context.getString(messageId, SaleBase.Properties.TOTAL_PRICE_WITH_VAT.formatValue(context, getTotalPriceWithVat()));
    }

    protected void confirmInternal() throws Exception {
        // The realization time is stamped at confirmation on both paths.
        requestUpload(_realizationDatetime, _realizationDatetime = new Date());
        if (isWithEetProcess()) {
            // The EET path only advances to CONFIRMED here; the receipt and the stock movement
            // come later, in finishPrint.
            requestUpload(_state, _state = SaleState.CONFIRMED);
            save();
        } else {
            requestUpload(_state, _state = SaleState.FINALIZED);
            requestUpload(_realizationDatetime, _realizationDatetime = new Date());
            save();

            // Outside the EET path, a receipt is created at confirmation only for receipt-required
            // payment types, while a stock movement is created for every confirmed sale.
            if (getPaymentType().getIsReceiptRequired()) {
                new Receipt((Sale)this);
            }

            SkuMovement.createInstance((Sale)this);
        }
    }

    public ResultCollection cancel(final Context context, ActivitySfa saleActivity) throws Exception {
        // Same pattern as confirm: validate first, then change state in a transaction only when
        // there are no errors.
        final ResultCollection result = getCancelValidation(context, saleActivity);

        if (result.isSuccess()) {
            DbAdapter.getInstance().getDb().doTransaction(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    cancelInternal(context);
                    return null;
                }
            });
        }

        return result;
    }

    public ResultCollection getCancelValidation(Context context, ActivitySfa saleActivity) {
        ResultCollection result = new ResultCollection();

        // A sale can only be cancelled on the cash register the app is currently configured with.
        CashRegister currentCashRegister = ((SfaApp)SfaApp.getInstance()).getSfaConfig().getCurrentCashRegister();
        if (!getCashRegisterId().equals(currentCashRegister.getId())) {
            result.addError(context.getString(R.string.sale_cancel_validation_cash_register_error));
        }

        if (!isCancellableByState(saleActivity)) {
            result.addError(context.getString(R.string.sale_cancel_validation_state_error, getState().getName(context)));
        }

        // A NEW sale has no receipt yet, so only later states look for the valid receipt and merge
        // its own cancel validation into this result.
        if (getState() != SaleState.NEW && getPaymentType().getIsReceiptRequired()) {
            Receipt receipt = getValidReceipt();
            if (receipt == null) {
                result.addError(context.getString(R.string.sale_cancel_validation_receipt_not_found_error));
            } else {
                result.add(receipt.getCancelValidation(context));
            }
        }

        return result;
    }

    public String getCancelMessage(Context context) {
        // The EET question is used for EET sales unless the sale is already in
        // READY_TO_PRINT_CANCELATION, which falls back to the plain question.
        int questionId = (isWithEetProcess() && getState() != SaleState.READY_TO_PRINT_CANCELATION) ? R.string.sale_cancel_eet_question : R.string.sale_cancel_question;
        return context.getString(questionId);
    }

    protected void cancelInternal(Context context) throws Exception {
        // A NEW sale has nothing to reverse, so it is simply discarded.
        if (getState() == SaleState.NEW) {
            requestUpload(_state, _state = SaleState.DISCARDED);
        } else if (isWithEetProcess()) {
            // The EET path only requests cancellation; finishCancellationPrint later reverses
            // stock and completes the cancelling receipt.
            requestUpload(_state, _state = SaleState.CANCELATION_REQUESTED);
        } else {
            requestUpload(_state, _state = SaleState.CANCELED);

            // Outside the EET path, the stock movement is reversed and the valid receipt cancelled
            // right away; getCancelValidation has already ensured that receipt exists.
            SkuMovement.createCancelInstance((Sale)this);

            if (getPaymentType().getIsReceiptRequired()) {
                getValidReceipt().cancel(context);
            }
        }
        // One save covers whichever branch changed the state.
        save();
    }

    public void finishPrint() throws SQLException {
        CashRegister cashRegister = getCashRegister();

        // Only EET cash registers reach the printing states, so any other register is refused with
        // an unchecked exception.
        if (!cashRegister.isEetType()) {
            throw new RuntimeException("Is not EET cash register");
        }

        // Completes the EET confirmation: the sale becomes FINALIZED, the stock movement is
        // created, and the valid receipt is finished.
        requestUpload(_state, _state = SaleState.FINALIZED);
        save();
        SkuMovement.createInstance((Sale)this);
        getValidReceipt().finishPrint();
    }

    public void finishCancellationPrint() throws SQLException {
        CashRegister cashRegister = getCashRegister();

        if (!cashRegister.isEetType()) {
            throw new RuntimeException("Is not EET cash register");
        }

        // Completes the EET cancellation: the cancelling stock movement is created and the
        // cancelling receipt is finished.
        requestUpload(_state, _state = SaleState.CANCELATION_FINALIZED);
        save();
        SkuMovement.createCancelInstance((Sale)this);
        getCancellingReceipt().finishPrint();
    }

    @Override
    public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
        // The base class reads the shared document fields first; this override adds only the four
        // sale columns.
        super.updateFromJson(json);

        UUID paymentTypeId = JsonUtility.GetUUID(json, "PaymentTypeId", false);
        // The flag is true only for the realization time and the activity, the two fields whose
        // columns allow null.
        Date realizationDatetime = JsonUtility.GetDate(json, "RealizationDatetime", true);
        UUID activityId = JsonUtility.GetUUID(json, "ActivityId", true);
        SaleState state = JsonUtility.GetEnum(json, "State", false, SaleState.class);

        updateProperties(paymentTypeId, realizationDatetime, activityId, state);
    }

    /**
     * Assigns directly, without requestUpload, so incoming values are not recorded as local
     * changes.
     */
    public void updateProperties(UUID paymentTypeId, Date realizationDatetime, UUID activityId, SaleState state) {
        _paymentTypeId = paymentTypeId;
        _realizationDatetime = realizationDatetime;
        _activityId = activityId;
        _state = state;
    }

    @Override
    public void onItemAmountChanged() { }

    @Override
    public SfaDate getPriceDecisiveDate() throws Exception {
        // Prices for a sale are always looked up for today's date, not for the document date.
        return SfaDate.getToday();
    }

    @Override
    public boolean canEditPrice() {
        if (_canEditPrice == null) {
            _canEditPrice = OrgUnitSettings.getSaleItemPriceChangeAllowed(getAreaId());
        }
        return _canEditPrice;
    }

    @Override
    public UUID getTypeUid() {
        return null;
    }

    @Override
    public UUID getActivityUid() {
        return _activityId;
    }

    @Override
    public UUID getDistributorId() {
        return null;
    }

    /**
     * Entry point for product lines: it loads the SKU by id and adds it as a PRODUCT_SALE line.
     */
    @Override
    public SaleItem addItem(UUID skuUid, SfaDecimal amount, SkuPackage skuPackage, PromoAction promoAction) {
        return addItem(getDao(Sku.class).load(skuUid), amount, skuPackage, promoAction);
    }

    private SaleItem addItem(Sku sku, SfaDecimal amount, SkuPackage skuPackage, PromoAction promoAction) {
        FinancialDocumentItemType itemType = getDao(FinancialDocumentItemType.class).load(CatalogContainer.FinancialDocumentItemTypes.PRODUCT_SALE);
        SaleItem item = addItem(sku, itemType, amount, skuPackage, promoAction);
        // Null comes back when no line matched and the amount was negative; in that case the
        // totals are not recomputed and nothing is saved.
        if (item == null) {
            return item;
        }

        // Totals are recomputed from the lines before the document itself is saved.
        updateByItems();

        save();
        return item;
    }

    private SaleItem addItem(Sku sku, FinancialDocumentItemType itemType, SfaDecimal amount, SkuPackage skuPackage, PromoAction promoAction) {
        SaleItem item = null;
        // Reuses an existing active line of the same SKU. Promo actions must match too: two lines
        // without promo match, but a line with a promo and a request without one, or the reverse,
        // do not.
        for (SaleItem i : getItems()) {
            if (i.getState() != EntityState.Active) {
                continue;
            }
            if (!i.getSkuId().equals(sku.getId())) {
                continue;
            }

            if ((i.getPromoActionId() != null || promoAction != null) &&
                (promoAction == null || promoAction.getId() == null || !promoAction.getId().equals(i.getPromoActionId()))) {
                continue;
            }

            item = i;
            break;
        }

        if (item == null) {
            // A negative amount cannot create a line; it can only reduce an existing one.
            if (amount.lessThan(SfaDecimal.ZERO)) {
                return null;
            }

            item = new SaleItem((Sale) this, sku, itemType, promoAction);

            // Packaging lines take the SKU's plain price per basic unit, with no discount.
            if (itemType.getId().equals(CatalogContainer.FinancialDocumentItemTypes.PACKAGING)) {
                item.setBasePricePerBasicUnit(sku.getPricePerBasicUnit());
                item.setStandardDiscountRate(SfaDecimal.ZERO);
                item.setDiscountRate(SfaDecimal.ZERO);
                item.setPricePerBasicUnit(item.getBasePricePerBasicUnit());
            } else {
                CustomerPriceFinderData priceData = getPriceData(sku, skuPackage);
                // Product lines are priced through the customer's price data and invoice rebate.
                // The calculator's discount is a fraction, so 0.15 is stored as a 15 percent rate.
                OrderItemCalculator.OrderItemCalculatorData data = OrderItemCalculator.calculatePrice(sku, priceData, promoAction, getCustomer().getInvoiceRabat(), false);

                item.setBasePricePerBasicUnit(data.PricePerBasicUnitWithoutDiscount);
                item.setStandardDiscountRate(data.DiscountRateDivided.multiply(100));
                item.setDiscountRate(data.DiscountRateDivided.multiply(100));
                item.setPricePerBasicUnit(data.PricePerBasicUnitWithDiscount);
            }

            // Without a package, the line is kept in the SKU's basic unit.
            if (skuPackage == null) {
                item.setUnitId(sku.getBasicUnitUid());
            } else {
                item.setUnitId(skuPackage.getUnitUid());
            }

            getItems().add(item);
        }
        item.changeAmount(amount, skuPackage, true);
        item.save();

        // Packaging lines are themselves added by updateActiveItems, so only product lines trigger
        // it; otherwise each packaging add would call updateActiveItems again.
        if (!itemType.getId().equals(CatalogContainer.FinancialDocumentItemTypes.PACKAGING)) {
            updateActiveItems();
        }

        return item;
    }

    @Override
    public void changeItem(UUID itemId, SfaDecimal amount, SkuPackage skuPackage, boolean calcEnforcedFreePromoActions) throws SQLException {
        SaleItem item = null;

        // Looks for an active line with the id first. There is no break, so the last match in the
        // collection is kept.
        for (SaleItem i : getItems()) {
            if (i.getState() != EntityState.Active) {
                continue;
            }
            if (i.getId().equals(itemId)) {
                item = i;
            }
        }

        // Falls back to lines in any state, so an inactive line can still be changed.
        if (item == null) {
            for (SaleItem i : getItems()) {
                if (i.getId().equals(itemId)) {
                    item = i;
                }
            }
        }

        if (item == null) {
            throw new IllegalArgumentException("Sale item " + itemId + " not found in collection");
        }

        // The amount counts as unchanged when it is the same object or equal by value.
        if (item.getAmount() == amount || (amount != null && amount.equals(item.getAmount()))) {
            // Same amount and no package, or the same unit: nothing to do, and the method returns
            // without saving.
            if (skuPackage == null || skuPackage.getUnitUid().equals(item.getUnitId())) {
                return;
            }

            // Same amount in a different package: the price per basic unit is recalculated for the
            // new unit before the amount is converted.
            CustomerPriceFinderData priceData = getPriceData(item.getSku(), skuPackage);
            OrderItemCalculator.OrderItemCalculatorData data = OrderItemCalculator.calculatePrice(item.getSku(), priceData, item.getPromoAction(), getCustomer().getInvoiceRabat(), false);

            item.setBasePricePerBasicUnit(data.PricePerBasicUnitWithoutDiscount);
            item.setStandardDiscountRate(data.DiscountRateDivided.multiply(100));
            item.setDiscountRate(data.DiscountRateDivided.multiply(100));
            item.setPricePerBasicUnit(data.PricePerBasicUnitWithDiscount);
        }

        item.changeAmount(amount, skuPackage, calcEnforcedFreePromoActions);
        item.save();

        // Casing lines are derived before the totals are recomputed, so the totals include the
        // updated packaging lines.
        updateActiveItems();
        updateByItems();
        DbAdapter.getInstance().getDb().doTransaction(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                save();
                return null;
            }
        });
    }

    @Override
    public void updateActiveItems()  {
        // Computes the casings needed by all active product lines, then makes the packaging lines
        // match.
        SkuQuantityCollection casingQuantities = getCasingQuantities();

        for (SkuQuantity quantity : casingQuantities) {
            FinancialDocumentItemType itemType = getDao(FinancialDocumentItemType.class)
                    .load(CatalogContainer.FinancialDocumentItemTypes.PACKAGING);

            // Each required casing is added or updated as a PACKAGING line with no package and no
            // promo.
            SaleItem casingItem = addItem(quantity.getSku(), itemType, quantity.getAmount(), null, null);
            casingItem.save();
        }

        for (SaleItem item : getItems()) {
            // A packaging line whose SKU is no longer required is deactivated rather than deleted.
            if (item.getState() == EntityState.Active
                    && item.getTypeId().equals(CatalogContainer.FinancialDocumentItemTypes.PACKAGING)
                    && casingQuantities.find(item.getSku()) == null) {
                item.setState(EntityState.Inactive);
                item.save();
            }
        }

        updateItemPosition();
        save();
    }

    /**
     * Adds up whole casings per casing SKU across the active product lines; packaging lines are
     * skipped so they do not count themselves.
     */
    private SkuQuantityCollection getCasingQuantities() {
        SkuQuantityCollection result = new SkuQuantityCollection();

        for (SaleItem saleItem : getItems()) {
            if (saleItem.getState() != EntityState.Active
                    || !saleItem.getTypeId().equals(CatalogContainer.FinancialDocumentItemTypes.PRODUCT_SALE)) {
                continue;
            }

            for (SkuCasing skuCasing : saleItem.getSku().getSkuCasings()) {
                // Converts both the line's unit and the SKU's casing unit into basic units; if
                // either conversion fails, that casing is skipped.
                SfaDecimal itemSubUnitsCount = getSubUnitsCount(saleItem.getSkuPackageUnitId(), saleItem.getSku().getBasicUnitUid(), saleItem.getSkuId());
                if (itemSubUnitsCount == null) {
                    continue; // warning was(hopefully) logged already
                }
                SfaDecimal casingSubUnitsCount = getSubUnitsCount(saleItem.getSku().getCasingUnitIdSafe(), saleItem.getSku().getBasicUnitUid(), saleItem.getSkuId());
                if (casingSubUnitsCount == null) {
                    continue; // warning was(hopefully) logged already
                }

                // The line amount in basic units, divided by the casing size in basic units,
                // rounded down. For example, 3 packs of 12 basic units each, with a casing of
                // amount 1 in a unit of 24 basic units, gives floor(36 / 24) = 1 casing.
                int casingCount = (int)(Math.floor(saleItem.getAmount().multiply(itemSubUnitsCount).divide(skuCasing.getAmount().multiply(casingSubUnitsCount)).doubleValue()));
                // Partial casings round down to zero and add nothing.
                if (casingCount > 0) {
                    result.add(skuCasing.getCasing(), new SfaDecimal(casingCount));
                }
            }
        }

        return result;
    }

    private CustomerPriceFinderData getPriceData(Sku sku, SkuPackage skuPackage) {
        // Prices are taken for today and for the unit actually sold: the package unit, or the
        // basic unit when there is no package.
        return getCustomer().getPriceData(
                SfaDate.getToday(), null, sku, skuPackage == null ? sku.getBasicUnit() : skuPackage.getUnit(), null);
    }

    @Override
    public boolean avoidActionCalc() {
        return false;
    }

    @Override
    public void recalcItems() {
        updateByItems();
        save();
    }

    /**
     * Returns how many basic units one packageUnitUid holds, by walking the SKU's package chain
     * down to the basic unit. Example: crate holds 4 packs and pack holds 6 pieces gives 4 × 6 =
     * 24.
     */
    private SfaDecimal getSubUnitsCount(UUID packageUnitUid, UUID basicUnitUid, UUID skuUid) {
        if (packageUnitUid == null) {
            return null;
        }

        SfaDecimal result = SfaDecimal.ONE;
        int counter = 0;

        SkuPackage skuPackage = getPackageFor(skuUid, packageUnitUid);
        // The starting unit must have a package record even when it is already the basic unit; in
        // that case the result is 1.
        if (skuPackage == null) {
            return null;
        }

        // If the chain breaks before reaching the basic unit, the loop ends and returns the
        // product gathered so far.
        while (!EqualUtils.areEqual(basicUnitUid, packageUnitUid) && skuPackage != null) {
            // Guards against package records that point back into a cycle; an exception is thrown
            // once the counter passes 30.
            if (counter++ > 30) {
                throw new RuntimeException("BasicUnitPackage iteration is probably recurrent");
            }

            packageUnitUid = skuPackage.getSubUnitUid();
            // A missing sub-unit count makes the whole conversion unusable, so it logs a warning
            // and returns null.
            if (skuPackage.getSubUnitCount() == null) {
                LogMessage.logWarning("SubUnitCount for package " + skuPackage.getId().toString() + " is not found");
                return null;
            }

            result = result.multiply(skuPackage.getSubUnitCount());

            skuPackage = getPackageFor(skuUid, packageUnitUid);
        }

        return result;
    }

    private SkuPackage getPackageFor(UUID skuUid, UUID packageUnitUid) {
        if (skuUid == null || packageUnitUid == null) {
            return null;
        }

        SkuPackageFilter filter = new SkuPackageFilter();
        filter.skuUid = skuUid;
        filter.unitUid = packageUnitUid;
        // When several packages share the SKU and unit, only the first returned is used.
        List<SkuPackage> packages = getDao(SkuPackage.class).getByFilter(filter);
        if (packages.size() > 0) {
            return packages.get(0);
        }

        return null;
    }

    @Override
    public SkuPackageUnit getDefaultUnit() {
        return getDao(SkuPackageUnit.class).load(UUID.fromString("CEA08642-CC73-41BD-9C0A-9C74032DFC96"));
    }

    @Override
    public SkuPackageUnit getMinUnit() {
        // The flag, not a null check, prevents repeated lookups, because a null minimum unit is a
        // valid cached result.
        if (!_minUnitSearched) {
            _minUnitSearched = true;
            _minUnitId = OrgUnitSettings.getMinSaleUnitIdForSale(getAreaId());
        }

        return getDao(SkuPackageUnit.class).load(_minUnitId);
    }

    @Override
    public List<SaleItem> getItemsBySkuId(UUID skuId) {
        // Includes lines in every state, inactive ones too, and both product and packaging types.
        List<SaleItem> result = new ArrayList<SaleItem>();

        for (SaleItem item : getItems()) {
            if (!item.getSkuId().equals(skuId)) {
                continue;
            }

            result.add(item);
        }

        return result;
    }

    @Override
    public SaleItem getItemBySkuId(UUID skuId, PromoAction promoAction) {
        for (SaleItem item : getItems()) {
            // Returns the first line in any state whose promo action id equals the given one,
            // where null equals null.
            if (!item.getSkuId().equals(skuId) || !EqualUtils.areEqual(getNullableId(promoAction), item.getPromoActionId())) {
                continue;
            }

            return item;
        }

        return null;
    }

    public Sale createCopy(final ActivitySfa vanSellingActivity) throws Exception {
        // Returns null without creating anything when the source payment type is not allowed for
        // the new activity's customer.
        if (!vanSellingActivity.getCustomer().getAllowedSalePaymentTypes().contains(getPaymentTypeId())) {
            return null;
        }

        // The new sale first gets the customer's default payment type from the constructor; this
        // line then replaces it with the source sale's type.
        final Sale result = new Sale(getCashRegister(), vanSellingActivity);
        result.setPaymentTypeId(getPaymentTypeId());

        DbAdapter.getInstance().getDb().doTransactionEx(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                getDao(Sale.class).save(result);

                List<PromoAction> promoActions = vanSellingActivity.getAvailablePromoActionsForOrder(PromoAction.class, SfaDate.getToday(), null, null);

                for (SaleItem item : getItemsInternal()) {
                    // Packaging lines are not copied; addItem on the copy derives them again from
                    // the product lines.
                    if (item.getTypeId().equals(CatalogContainer.FinancialDocumentItemTypes.PACKAGING)) {
                        continue;
                    }

                    if (!item.getSku().getState().equals(EntityState.Active)) {
                        Log.i("SaleCopy", "Skipped inactive item " + item.getSku().getName());
                        continue;
                    }

                    // Lines that current stock cannot cover are skipped. The check covers the
                    // product first, and then each casing it would need.
                    if (!item.getSku().checkStore(item.getAmount(), item.getPackage())) {
                        Log.i("SaleCopy", "Skipped item " + item.getSku().getName() + " - no items on store");
                        continue;
                    }

                    Iterator<SkuQuantity> casings = item.getSku().getCasingQuantities(item.getAmount(), item.getPackage()).iterator();
                    boolean casingsOk = true;
                    while (casings.hasNext()) {
                        SkuQuantity quantity = casings.next();
                        if (!quantity.getSku().checkStore(quantity.getAmount(), null)) {
                            casingsOk = false;
                            break;
                        }
                    }

                    if (!casingsOk) {
                        Log.i("SaleCopy", "Skipped item " + item.getSku().getName() + " - no casings on store");
                        continue;
                    }

                    PromoAction promoAction = item.getPromoAction();
                    // A promo action that is no longer available to the activity today is dropped,
                    // and the line is copied without it.
                    if (promoAction != null && !promoActions.contains(promoAction)) {
                        promoAction = null;
                    }
                    result.addItem(item.getSku().getId(), item.getAmount(), item.getPackage(), promoAction);
                }

                updateActiveItems();
                updateByItems();

                return null;
            }
        });

        return result;
    }

    /**
     * Snapshot of the sale's own columns for JSON output, on top of the shared document fields.
     */
    public static class Json extends FinancialDocumentBase.Json {

        public final UUID paymentTypeId;
        public final Date realizationDatetime;
        public final UUID activityId;
        public final SaleState state;

        public Json(SaleBase sale) {
            super(sale);

            this.paymentTypeId = sale.getPaymentTypeId();
            this.realizationDatetime = sale.getRealizationDatetime();
            this.activityId = sale.getActivityId();
            this.state = sale.getState();
        }
    }

    public static class Fields extends FinancialDocumentBase.Fields {
        public static final String TABLE_NAME = "tblSale";
        public static final String PAYMENT_TYPE_ID = "payment_type_id";
        public static final String REALIZATION_DATETIME = "realization_datetime";
        public static final String ACTIVITY_ID = "activity_id";
        public static final String STATE = "state";
    }

    public static class Properties extends FinancialDocumentBase.Properties {
        public static final EntityObjectProperty<SalePaymentType> PAYMENT_TYPE = new EntityObjectProperty<SalePaymentType>(R.string.payment_type, new DefaultNameFormatter());
        public static final DateProperty REALIZATION_DATETIME = new DateProperty(R.string.realization_datetime);
        /**
         * Shares its label resource with REALIZATION_DATETIME but exposes the value as a date
         * only.
         */
        public static final SfaDateProperty REALIZATION_DATE = new SfaDateProperty(R.string.realization_datetime);
        public static final EntityObjectProperty<SaleState> STATE = new EntityObjectProperty<SaleState>(R.string.state, new DefaultContextNameFormatter());
    }
}
