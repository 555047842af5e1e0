/*
 * Builds the VAT breakdown of a financial document as an ordered list of VATSummary rows. The
 * constructor adds rows for the basic, reduced 1 and reduced 2 rates in that order, but only for
 * rates that are not zero. It then always adds a zero-rate row. addPriceRounding can append
 * further rows after these.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.SfaDecimal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VATRecapitulation implements Serializable {

    private static final long serialVersionUID = 5944605146018589489L;

    private final List<VATSummary> _vatSummaries = new ArrayList<>();

    public VATRecapitulation(final FinancialDocument<?> itemProvider) {
        // A zero rate means that slot is unused, so no row is added. For example, a document with
        // only a basic rate gets two rows: basic and zero.
        if (itemProvider.getVatRateBasic().isNotZero()) {
            _vatSummaries.add(new VATSummary(
                    itemProvider.getVatRateBasic(),
                    itemProvider.getTotalVatBasic(),
                    itemProvider.getTotalTaxBaseVatBasic(),
                    itemProvider.getTotalPriceWithVatVatBasic()));
        }
        if (itemProvider.getVatRateReduced1().isNotZero()) {
            _vatSummaries.add(new VATSummary(
                    itemProvider.getVatRateReduced1(),
                    itemProvider.getTotalVatReduced1(),
                    itemProvider.getTotalTaxBaseVatReduced1(),
                    itemProvider.getTotalPriceWithVatVatReduced1()));
        }
        if (itemProvider.getVatRateReduced2().isNotZero()) {
            _vatSummaries.add(new VATSummary(
                    itemProvider.getVatRateReduced2(),
                    itemProvider.getTotalVatReduced2(),
                    itemProvider.getTotalTaxBaseVatReduced2(),
                    itemProvider.getTotalPriceWithVatVatReduced2()));
        }
        // The zero-rate row is added even when its totals are zero, so the list is never empty.
        _vatSummaries.add(new VATSummary(SfaDecimal.ZERO, SfaDecimal.ZERO,
                itemProvider.getTotalTaxBaseVatZero(),
                itemProvider.getTotalPriceWithVatVatZero()));
    }

    public void addPriceRounding(final SfaDecimal rounding)
    {
        // Rounding appears as a zero-rate row with no VAT, where both base and gross equal the
        // rounding. Summing any column across rows therefore includes it.
        _vatSummaries.add(new VATSummary(SfaDecimal.ZERO, SfaDecimal.ZERO, rounding, rounding));
    }

    public List<VATSummary> getVatSummaries() {
        // Returns the internal list itself, so changes made by a caller alter this recapitulation.
        return _vatSummaries;
    }
}
