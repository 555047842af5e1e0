/*
 * Mutable holder of financial statement totals, split by VAT rate (basic, reduced, zero), plus gt1
 * to gt3 and the negative and returned amounts. Each getter sums the three rate fields of one
 * measure, so those fields must be set first.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.SfaDecimal;

public class FinancialStatementPrices {
    public SfaDecimal gt1, gt2, gt3;
    public SfaDecimal negativeTurnover;
    public SfaDecimal negativeItemPrice;
    public SfaDecimal returnedItemPrice;

    //vat
    public SfaDecimal basicVAT;
    public SfaDecimal reducedVAT;
    public SfaDecimal zeroVAT;

    //без vat
    public SfaDecimal basicTurnoverWithoutVAT;
    public SfaDecimal reducedTurnoverWithoutVAT;
    public SfaDecimal zeroTurnoverWithoutVAT;

    //total с vat
    public SfaDecimal basicTurnoverIncludeVAT;
    public SfaDecimal reducedTurnoverIncludeVAT;
    public SfaDecimal zeroTurnoverIncludeVAT;

    //total vat
    public SfaDecimal basicTurnoverVAT;
    public SfaDecimal reducedTurnoverVAT;
    public SfaDecimal zeroTurnoverVAT;

    /**
     * Sums the three IncludeVAT fields, e.g. 100 + 50 + 10 = 160.
     */
    public SfaDecimal getTotalTurnoverIncludeVAT(){
        return basicTurnoverIncludeVAT.add(reducedTurnoverIncludeVAT).add(zeroTurnoverIncludeVAT);
    }

    public SfaDecimal getTotalTurnoverWithoutVAT(){
        return basicTurnoverWithoutVAT.add(reducedTurnoverWithoutVAT).add(zeroTurnoverWithoutVAT);
    }

    /**
     * Sums the *TurnoverVAT fields; basicVAT, reducedVAT and zeroVAT are not part of this total.
     */
    public SfaDecimal getTotalTurnoverVAT(){
        return basicTurnoverVAT.add(reducedTurnoverVAT).add(zeroTurnoverVAT);
    }
}
