/*
 * Holds one resolved price record for a SKU and unit. It stores the base price per basic unit, a
 * percentage discount rate, and a customer and a distributor item number. Each of these is paired
 * with the catalogue priority and source that last set it. CustomerPriceFinder creates these
 * records and compares the priorities to decide overrides. Callers read the discounted price and
 * the single custom number chosen between the two.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.SfaApp;

import java.util.UUID;

public class CustomerPriceFinderData {

    protected UUID _skuId;
    protected SfaDecimal _pricePerBasicUnit;
    protected SfaDecimal _discountRate;
    private String _customerNumber;
    private String _distributorNumber;

    private int _discountPriority;
    private int _pricePriority;
    private int _customerNumberPriority;
    private int _distributorNumberPriority;

    private Source _discountSource;
    private Source _priceSource;
    private Source _customerNumberSource;
    private Source _distributorNumberSource;

    /**
     * Builds a fallback record from the SKU itself: its base price, no discount and empty numbers.
     * The priorities stay 0 and the sources stay null.
     */
    public CustomerPriceFinderData(Sku sku) {
        this(sku.getId(), sku.getPricePerBasicUnit(), null, "", "");
    }

    public CustomerPriceFinderData(UUID skuId, SfaDecimal pricePerBasicUnit, SfaDecimal discountRate, String customerNumber, String distributorNumber) {
        this._skuId = skuId;
        this._pricePerBasicUnit = pricePerBasicUnit;
        this._discountRate = discountRate;
        this._customerNumber = customerNumber;
        this._distributorNumber = distributorNumber;
    }

    /**
     * Null input is ignored, so a catalogue row without a price cannot erase one. Otherwise the
     * value, priority and source change together.
     */
    public void setPricePerBasicUnitIfNotNull(SfaDecimal pricePerBasicUnit, Source source, int position) {
        if (pricePerBasicUnit != null) {
            this._pricePerBasicUnit = pricePerBasicUnit;
            this._pricePriority = position;
            this._priceSource = source;
        }
    }

    public void setDiscountRateIfNotNull(SfaDecimal discountRate, Source source, int position) {
        if (discountRate != null) {
            this._discountRate = discountRate;
            this._discountPriority = position;
            this._discountSource = source;
        }
    }

    /**
     * Ignores any value that TextUtils.isEmpty reports as empty, not only null.
     */
    public void setCustomerNumberIfNotNull(String customerNumber, Source source, int position) {
        if (!TextUtils.isEmpty(customerNumber)) {
            this._customerNumber = customerNumber;
            this._customerNumberPriority = position;
            this._customerNumberSource = source;
        }
    }

    public void setDistributorNumberIfNotNull(String distributorNumber, Source source, int position) {
        if (!TextUtils.isEmpty(distributorNumber)) {
            this._distributorNumber = distributorNumber;
            this._distributorNumberPriority = position;
            this._distributorNumberSource = source;
        }
    }

    /**
     * Stamps all four priorities at once. It is used when a record is first created from a
     * catalogue item.
     */
    public void setCatalogPriority(int position) {
        this._pricePriority = position;
        this._discountPriority = position;
        this._customerNumberPriority = position;
        this._distributorNumberPriority = position;
    }

    public void setCatalogSource(Source source) {
        this._priceSource = source;
        this._discountSource = source;
        this._customerNumberSource = source;
        this._distributorNumberSource = source;
    }

    /**
     * Applies the discount as a percentage. When no price is stored, the SKU is loaded through the
     * DAO to get its base price. Example: a price of 200 with a rate of 15 gives 200 × (1 − 0.15)
     * = 170, and a null rate returns the price unchanged.
     */
    public SfaDecimal getDiscountedPricePerBasicUnit() {
        SfaDecimal result = this._pricePerBasicUnit;
        if (result == null)
            result = SfaApp.getInstance().getDao(Sku.class).load(this._skuId).getPricePerBasicUnit();
        if (this._discountRate == null)
            return result;
        SfaDecimal realDiscount = (new SfaDecimal(1).subtract(this._discountRate.divide(100)));
        result = result.multiply(realDiscount);
        return result;
    }

    public UUID getSkuId() {
        return _skuId;
    }

    public SfaDecimal getPricePerUnit() {
        return _pricePerBasicUnit;
    }

    public SfaDecimal getDiscountRate() {
        return _discountRate;
    }

    public String getCustomerNumber() {
        return _customerNumber;
    }

    public String getDistributorNumber() {
        return _distributorNumber;
    }

    /**
     * Picks one number. When both are set, the one with the lower priority wins and a tie goes to
     * the distributor number. When only one is set, that one is returned; otherwise the customer
     * number is returned as stored, and it may be empty.
     */
    public String getCustomNumber() {
        if (!TextUtils.isEmpty(getCustomerNumber()) && !TextUtils.isEmpty(getDistributorNumber()))
            return getCustomerNumberPriority() < getDistributorNumberPriority() ? getCustomerNumber() : getDistributorNumber();
        return !TextUtils.isEmpty(getDistributorNumber()) ? getDistributorNumber() : getCustomerNumber();
    }

    public int getPricePriority() {
        return this._pricePriority;
    }

    public int getCustomerNumberPriority() {
        return this._customerNumberPriority;
    }

    public int getDistributorNumberPriority() {
        return this._distributorNumberPriority;
    }

    public int getDiscountPriority() {
        return _discountPriority;
    }

    public Source getPriceSource() {
        return this._priceSource;
    }

    public Source getDiscountSource() {
        return this._discountSource;
    }

    public Source getCustomerNumberSourceSource() {
        return _customerNumberSource;
    }

    public Source getDistributorNumberSourceSource() {
        return _distributorNumberSource;
    }

    /**
     * Which kind of catalogue supplied a value. The finder lets DISTRIBUTOR take equal-priority
     * ties from CUSTOMER_SCOPE.
     */
    public enum Source {
        CUSTOMER_SCOPE,
        DISTRIBUTOR
    }

}
