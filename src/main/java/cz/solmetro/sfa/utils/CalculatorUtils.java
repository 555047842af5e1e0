package cz.solmetro.sfa.utils;

import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.sfa.entities.base.SettingBase;

public class CalculatorUtils {
    /**
     * Null means no discount and yields zero; otherwise 15 becomes 0.15.
     */
    public static SfaDecimal convertPercentageToDecimalRate(SfaDecimal discount) {
        if(discount != null) {
            return discount.divide(100);
        } else {
            return SfaDecimal.ZERO;
        }
    }

    public static SfaDecimal calcPriceWithVAT(SfaDecimal itemPriceWithDiscount, SfaDecimal vat) {
        // A null price or VAT returns the price unchanged. Otherwise 100 at 21 VAT becomes 100 *
        // 1.21; the rounding applies to the product, not the factor.
        return itemPriceWithDiscount == null || vat == null ? itemPriceWithDiscount :
                itemPriceWithDiscount
                        .multiply(SfaDecimal.ONE.add(vat.divide(100))).setScale(SettingBase.getRoundingDigits_Price());
    }
}
