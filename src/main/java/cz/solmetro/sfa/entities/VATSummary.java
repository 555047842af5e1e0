/*
 * Holds one VAT breakdown row: the rate, the VAT amount, the tax base and the price with VAT. The
 * row can be built with all four values or with only a rate. addSkuItem adds a receipt item's
 * totals to the row's amounts when the item's rate matches the row's rate.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.SfaDecimal;

import java.io.Serializable;

public class VATSummary implements Serializable {
    private static final long serialVersionUID = -655385821387382096L;


    private final SfaDecimal _vat;
    private SfaDecimal _vatPrice;
    private SfaDecimal _priceWithoutVat;
    private SfaDecimal _priceIncludeVat;

    /**
     * Only the rate is set here, so the three amount fields start as null.
     */
    public VATSummary(SfaDecimal vat) {
        _vat = vat;
    }

    @SuppressWarnings("SuspiciousNameCombination")
    public VATSummary(SfaDecimal vat, SfaDecimal vatPrice, SfaDecimal priceWithoutVat, SfaDecimal priceIncludeVat)
    {
        _vat = vat;
        _vatPrice = vatPrice;
        _priceWithoutVat = priceWithoutVat;
        _priceIncludeVat = priceIncludeVat;
    }

    public SfaDecimal getVat() {
        return _vat;
    }

    public SfaDecimal getVatPrice() {
        return _vatPrice;
    }

    public SfaDecimal getPriceWithoutVat() {
        return _priceWithoutVat;
    }

    public SfaDecimal getPriceIncludeVat() {
        return _priceIncludeVat;
    }

    public void addSkuItem(ReceiptItem receiptItem) {
        // Compares rates by value;
        // any mismatch raises ArithmeticException and adds nothing.
        if (receiptItem.getVatRate() == _vat || (_vat != null && _vat.equals(receiptItem.getVatRate()))) {
            // Each of the three amounts grows by the matching total of the item. The running sums
            // depend on the amounts being set before this call.
            _vatPrice = _vatPrice.add(receiptItem.getTotalVat().multiply(1));
            _priceWithoutVat = _priceWithoutVat.add(receiptItem.getTotalPriceWithoutVat().multiply(1));
            _priceIncludeVat = _priceIncludeVat.add(receiptItem.getTotalPriceWithVat().multiply(1));
        } else
            throw new ArithmeticException();
    }
}
