/*
 * Builds a read-only summary of the sales receipts a cash register recorded for one user day,
 * split by VAT rate and by receipt kind, and adds running totals carried over from the previous
 * financial statement. All the work happens in the constructor. It reads the three VAT rates from
 * settings, seeds the cumulative fields from the last earlier statement if one exists, folds each
 * receipt into the sums, and then derives the per-rate turnovers and total VAT from those sums.
 * The getters only expose the finished values.
 */
package cz.solmetro.sfa.entities.base;

import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.CashRegister;
import cz.solmetro.sfa.entities.FinancialStatement;
import cz.solmetro.sfa.entities.Receipt;
import cz.solmetro.sfa.entities.ReceiptKind;
import cz.solmetro.sfa.entities.ReceiptType;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.entities.UserDayInfo;
import cz.solmetro.sfa.filters.FinancialStatementFilter;

import java.util.Date;

/**
 * Summary of the money collected on the cash register for the day of the given user day info,
 * including cumulative values carried over from the previous financial statement.
 * 
 */
public abstract class FinancialStatementPreviewBase {
	
	/**
	 * The VAT rates come from the van-selling settings in the constructor; none of the receipt
	 * totals below are computed from them.
	 */
	private SfaDecimal _vatRateBasic = new SfaDecimal();
	private SfaDecimal _vatRateReduced1 = new SfaDecimal();
	private SfaDecimal _vatRateReduced2 = new SfaDecimal();

	private SfaDecimal _totalTurnoverWithVat = new SfaDecimal(); //total turnover with VAT
	private SfaDecimal _totalTaxBaseVatBasic = new SfaDecimal();	
	private SfaDecimal _totalTaxBaseVatReduced1 = new SfaDecimal();
	private SfaDecimal _totalTaxBaseVatReduced2 = new SfaDecimal();
	private SfaDecimal _totalTaxBaseVatZero = new SfaDecimal();
	
	private SfaDecimal _totalVat = new SfaDecimal();
	private SfaDecimal _totalVatBasic = new SfaDecimal();
	private SfaDecimal _totalVatReduced1 = new SfaDecimal();
	private SfaDecimal _totalVatReduced2 = new SfaDecimal();
	
	/**
	 * These per-rate turnovers are not summed from receipts; the constructor derives each one
	 * after the loop as tax base plus VAT for that rate.
	 */
	private SfaDecimal _totalTurnoverWithVatBasic = new SfaDecimal();
	private SfaDecimal _totalTurnoverWithVatVatReduced1 = new SfaDecimal();
	private SfaDecimal _totalTurnoverWithVatVatReduced2 = new SfaDecimal();
	private SfaDecimal _totalTurnoverWithVatZero = new SfaDecimal();

	/**
	 * The cumulative fields start from the previous statement's cumulative values and then grow
	 * with the VALID sales receipts of this day.
	 */
	private SfaDecimal _cumulativeTurnoverWithVat = new SfaDecimal();
	private SfaDecimal _cumulativeNetTurnoverWithVat = new SfaDecimal();
	private SfaDecimal _cumulativeNegativeTurnoverWithVat = new SfaDecimal();
	
	/**
	 * Filled from CANCELLING sales receipts and from sales receipts with a negative rounded total
	 * respectively; one receipt can count in both.
	 */
	private SfaDecimal _totalCancellingTurnoverWithVat = new SfaDecimal();
	private SfaDecimal _totalNegativeTurnoverWithVat = new SfaDecimal();
	
	private SfaDecimal _totalIncomeWithoutVat = new SfaDecimal();
	private SfaDecimal _totalTaxBase = new SfaDecimal();
	
	private int _totalNegativeReceiptCount;
	private int _totalCancellingReceiptCount;
	
	public SfaDecimal getVatRateBasic() {
		return _vatRateBasic;
	}

	public SfaDecimal getVatRateReduced1() {
		return _vatRateReduced1;
	}

	public SfaDecimal getVatRateReduced2() {
		return _vatRateReduced2;
	}
	
	public SfaDecimal getTotalTurnoverWithVat() {
		return _totalTurnoverWithVat;
	}

	public SfaDecimal getTotalTaxBaseVatBasic() {
		return _totalTaxBaseVatBasic;
	}

	public SfaDecimal getTotalTaxBaseVatReduced1() {
		return _totalTaxBaseVatReduced1;
	}

	public SfaDecimal getTotalTaxBaseVatReduced2() {
		return _totalTaxBaseVatReduced2;
	}

	public SfaDecimal getTotalTaxBaseVatZero() {
		return _totalTaxBaseVatZero;
	}

	public SfaDecimal getTotalVat() {
		return _totalVat;
	}
	
	public SfaDecimal getTotalVatBasic() {
		return _totalVatBasic;
	}

	public SfaDecimal getTotalVatReduced1() {
		return _totalVatReduced1;
	}

	public SfaDecimal getTotalVatReduced2() {
		return _totalVatReduced2;
	}
	
	public SfaDecimal getTotalTurnoverWithVatBasic() {
		return _totalTurnoverWithVatBasic;
	}

	public SfaDecimal getTotalTurnoverWithVatVatReduced1() {
		return _totalTurnoverWithVatVatReduced1;
	}

	public SfaDecimal getTotalTurnoverWithVatVatReduced2() {
		return _totalTurnoverWithVatVatReduced2;
	}

	public SfaDecimal getTotalTurnoverWithVatZero() {
		return _totalTurnoverWithVatZero;
	}

	public SfaDecimal getCumulativeTurnoverWithVat() {
		return _cumulativeTurnoverWithVat;
	}

	public SfaDecimal getCumulativeNetTurnoverWithVat() {
		return _cumulativeNetTurnoverWithVat;
	}

	public SfaDecimal getCumulativeNegativeTurnoverWithVat() {
		return _cumulativeNegativeTurnoverWithVat;
	}	
	
	/**
	 * @return specialized turnover for cancelling receipts
	 */
	public SfaDecimal getTotalCancellingTurnoverWithVat() {
		return _totalCancellingTurnoverWithVat;
	}
	
	/**
	 * @return specialized turnover for negative receipts
	 */
	public SfaDecimal getTotalNegativeTurnoverWithVat() {
		return _totalNegativeTurnoverWithVat;
	}
	
	/**
	 * @return sum of the rounded total prices of all sales receipts
	 */
	public SfaDecimal getTotalIncomeWithoutVat() {
		return _totalIncomeWithoutVat;
	}
	
	public SfaDecimal getTotalTaxBase() {
		return _totalTaxBase;
	}
	
	public int getTotalNegativeReceiptCount() {
		return _totalNegativeReceiptCount;
	}
	
	public int getTotalCancellingReceiptCount() {
		return _totalCancellingReceiptCount;
	}
	
	/**
	 * Create new preview. Accesses the database.
	 * 
	 * @param cashRegister
	 * @param userDayInfo
	 * @throws Exception
	 */
	public FinancialStatementPreviewBase(CashRegister cashRegister, UserDayInfo userDayInfo) throws Exception {
		//Add properties from previous financial statements
		_vatRateBasic = Setting.getVanSellingVatRateBasic();
		_vatRateReduced1 = Setting.getVanSellingVatRateReduced1();
		_vatRateReduced2 = Setting.getVanSellingVatRateReduced2();
		
		// The day's date, converted to a Date, is the filter's createdBefore bound; when no
		// statement matches, the cumulative fields keep their initial values.
		FinancialStatement lastStatement = getPreviousFinancialStatement(userDayInfo.getDate().toDate());
		
		if (lastStatement != null) {
			_cumulativeNegativeTurnoverWithVat = _cumulativeNegativeTurnoverWithVat.add(lastStatement.getCumulativeNegativeTurnoverWithVat());
			_cumulativeNetTurnoverWithVat = _cumulativeNetTurnoverWithVat.add(lastStatement.getCumulativeNetTurnoverWithVat());
			_cumulativeTurnoverWithVat = _cumulativeTurnoverWithVat.add(lastStatement.getCumulativeTurnoverWithVat());			
		}
		
		//Add properties from current receipts
		for (Receipt receipt: cashRegister.findReceiptsForFinancialStatement(userDayInfo.getDate())) {
			
			// Only sales receipts contribute; receipts of any other type are skipped entirely,
			// including from the negative and cancelling counts.
			if (receipt.getType() == ReceiptType.SALES_RECEIPT) {
					
				// The negative checks use the rounded total and run before the kind test, so
				// negative VALID and CANCELLING receipts both count. Example: rounded totals VALID
				// +100, VALID -30 and CANCELLING -50 give a negative count of 2 and a negative
				// turnover of -80.
				_totalNegativeReceiptCount += receipt.getTotalPriceWithVatRounded().lessThan(SfaDecimal.ZERO) ? 1 : 0; // Negative receipt count.
				if (receipt.getTotalPriceWithVatRounded().lessThan(SfaDecimal.ZERO)) {
					_totalNegativeTurnoverWithVat = _totalNegativeTurnoverWithVat.add(receipt.getTotalPriceWithVatRounded());
				}
				// Added for every sales receipt whatever its kind, so the example above gives 100
				// - 30 - 50 = 20.
				_totalIncomeWithoutVat = _totalIncomeWithoutVat.add(receipt.getTotalPriceWithVatRounded());
				
				// Only VALID receipts move the cumulative and per-rate totals. Turnover and net
				// turnover get the same rounded amount here and differ only through the values
				// carried over from the previous statement; in the example both grow by 70, and
				// the cumulative negative grows by -30.
				if (receipt.getKind() == ReceiptKind.VALID) {
					_cumulativeTurnoverWithVat = _cumulativeTurnoverWithVat.add(receipt.getTotalPriceWithVatRounded());
					_cumulativeNetTurnoverWithVat = _cumulativeNetTurnoverWithVat.add(receipt.getTotalPriceWithVatRounded());
					if (receipt.getTotalPriceWithVatRounded().lessThan(SfaDecimal.ZERO)) {
						_cumulativeNegativeTurnoverWithVat = _cumulativeNegativeTurnoverWithVat.add(receipt.getTotalPriceWithVatRounded());
					}
					_totalTaxBaseVatBasic = _totalTaxBaseVatBasic.add(receipt.getTotalTaxBaseVatBasic());
					_totalTaxBaseVatReduced1 = _totalTaxBaseVatReduced1.add(receipt.getTotalTaxBaseVatReduced1());
					_totalTaxBaseVatReduced2 = _totalTaxBaseVatReduced2.add(receipt.getTotalTaxBaseVatReduced2());
					_totalTaxBaseVatZero = _totalTaxBaseVatZero.add(receipt.getTotalTaxBaseVatZero());
					_totalVatBasic = _totalVatBasic.add(receipt.getTotalVatBasic());
					_totalVatReduced1 = _totalVatReduced1.add(receipt.getTotalVatReduced1());
					_totalVatReduced2 = _totalVatReduced2.add(receipt.getTotalVatReduced2());
					// Tax base and total turnover use the unrounded receipt prices, unlike the
					// rounded amounts used for the cumulative and negative sums.
					_totalTaxBase = _totalTaxBase.add(receipt.getTotalPriceWithoutVat());
					_totalTurnoverWithVat = _totalTurnoverWithVat.add(receipt.getTotalPriceWithVat());
				}
				
				// A receipt that is neither VALID nor CANCELLING still adds to the negative and
				// income sums above but to nothing else. In the example the count becomes 1 and
				// the turnover -50.
				if (receipt.getKind() == ReceiptKind.CANCELLING) {
					_totalCancellingReceiptCount++;
					_totalCancellingTurnoverWithVat = _totalCancellingTurnoverWithVat.add(receipt.getTotalPriceWithVatRounded());
				}				
			}
		}
		
		//Summary from basic and series 1 and 2 values		 
		_totalTurnoverWithVatBasic = _totalTaxBaseVatBasic.add(_totalVatBasic);
		_totalTurnoverWithVatVatReduced1 = _totalTaxBaseVatReduced1.add(_totalVatReduced1);
		_totalTurnoverWithVatVatReduced2 = _totalTaxBaseVatReduced2.add(_totalVatReduced2);
		// No VAT field exists for the zero rate, so its turnover is just its tax base added to the
		// field's initial value.
		_totalTurnoverWithVatZero = _totalTurnoverWithVatZero.add(_totalTaxBaseVatZero);
		
		// Total VAT is built from the three per-rate sums after the loop, not from the receipts
		// directly.
		_totalVat = _totalVatBasic.add(_totalVatReduced1).add(_totalVatReduced2);
	}
	
	/**
	 * Returns latest financial statement of the current cash register that was created before specified datetime.
	 */
	private FinancialStatement getPreviousFinancialStatement(Date createdBeforeDatetime) {
		FinancialStatementFilter filter = new FinancialStatementFilter();
		// The filter takes the cash register from the application's configured current register,
		// not from the register passed to the constructor.
		filter.cashRegisterId = ((SfaApp) SfaApp.getInstance()).getSfaConfig().getCurrentCashRegister().getId();	
		filter.createdBefore = createdBeforeDatetime;
		// At most one row is fetched, and singleOrNull turns an empty result into null, which the
		// constructor treats as nothing to carry over.
		filter.limitRows = 1L;
		return new EntityCollection<>(FinancialStatement.class, filter).singleOrNull();
	}
}
