/*
 * Builds and stores a closing statement for one cash register and one user day. The full
 * constructor numbers the statement, closes the day and carries the cumulative turnover forward
 * from an earlier statement. It then walks that day's receipts, links each one to the statement,
 * sums them into counts and VAT-rate totals, and saves the receipts. finishPrint later replaces
 * most of those sums with the figures passed in as FinancialStatementPrices and hands the receipt
 * codes to the cash register. updateFromJson and updateProperties load the same fields from a JSON
 * object, and the nested Json class copies them back out through the getters.
 */
package cz.solmetro.sfa.entities.base;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaDateType;
import cz.solmetro.amber.dao.SfaDecimalType;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.entities.IJsonProvider;
import cz.solmetro.amber.entities.SequenceGenerator;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.formatters.DefaultContextNameFormatter;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.formatters.SfaDecimalPriceFormatter;
import cz.solmetro.amber.properties.DateProperty;
import cz.solmetro.amber.properties.EntityObjectProperty;
import cz.solmetro.amber.properties.IntegerProperty;
import cz.solmetro.amber.properties.SfaDateProperty;
import cz.solmetro.amber.properties.SfaDecimalProperty;
import cz.solmetro.amber.properties.StringProperty;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.CashRegister;
import cz.solmetro.sfa.entities.FinancialStatement;
import cz.solmetro.sfa.entities.FinancialStatementPrices;
import cz.solmetro.sfa.entities.FinancialStatementState;
import cz.solmetro.sfa.entities.FiscalMemorySkReceiptCode;
import cz.solmetro.sfa.entities.Receipt;
import cz.solmetro.sfa.entities.ReceiptKind;
import cz.solmetro.sfa.entities.ReceiptType;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.entities.UserDayInfo;
import cz.solmetro.sfa.filters.FinancialStatementFilter;
import cz.solmetro.sfa.filters.ReceiptFilter;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base whose fields ORMLite persists through the DatabaseField annotations. When linking
 * receipts, the full constructor casts this to FinancialStatement, so any instance built through
 * it must be a FinancialStatement.
 */
public abstract class FinancialStatementBase extends UploadableEntity implements IJsonProvider {
	private static final long serialVersionUID = 1L;
	/**
	 * Shared counter for statement numbers. The constructor calls inc with the cash register's id
	 * string as the key, and uses the returned value both as the number's suffix and as the
	 * register's last statement number.
	 */
	public static final SequenceGenerator FINANCIAL_STATEMENT_NUMBER_SEQUENCE_GENERATOR = new SequenceGenerator(UUID.fromString("5ec5ff80-86a1-426b-9917-14a90889f88d"));

	/**
	 * Built as "FS", then the register code, then a six-digit sequence. The column may not be
	 * null, like every field marked canBeNull = false, so it must be set before the row is stored.
	 */
	@DatabaseField(columnName = Fields.FINANCIAL_STATEMENT_NUMBER, canBeNull = false)
	private String _financialStatementNumber;
	@DatabaseField(columnName = Fields.CREATE_DATETIME, canBeNull = false)
	private Date _createDatetime;
	@DatabaseField(columnName = Fields.CASH_REGISTER_ID, canBeNull = false)
	private UUID _cashRegisterId;
	/**
	 * These two ids are the only columns here that allow null. updateFromJson likewise reads only
	 * these two ids with true as the last argument.
	 */
	@DatabaseField(columnName = Fields.ACTUAL_USER_ID, canBeNull = true)
	private UUID _actualUserId;
	@DatabaseField(columnName = Fields.USER_DAY_INFO_ID, canBeNull = true)
	private UUID _userDayInfoId;
	/**
	 * Taken from the UserDayInfo date, so it names the day the statement covers. It can differ
	 * from _createDatetime, which records the moment the constructor ran.
	 */
	@DatabaseField(columnName = Fields.STATEMENT_DATE, canBeNull = false, persisterClass = SfaDateType.class)
	private SfaDate _statementDate;
	@DatabaseField(columnName = Fields.STATE, canBeNull = false, persisterClass = SfaEnumType.class)
	private FinancialStatementState _state;
	@DatabaseField(columnName = Fields.FISCAL_CODE, canBeNull = false)
	private String _fiscalCode;
	/**
	 * Copied from Setting once in the constructor. No shown method other than updateProperties
	 * reassigns them.
	 */
	@DatabaseField(columnName = Fields.VAT_RATE_BASIC, canBeNull = false, persisterClass = SfaDecimalType.class)
	private SfaDecimal _vatRateBasic;
	@DatabaseField(columnName = Fields.VAT_RATE_REDUCED1, canBeNull = false, persisterClass = SfaDecimalType.class)
	private SfaDecimal _vatRateReduced1;
	@DatabaseField(columnName = Fields.VAT_RATE_REDUCED2, canBeNull = false, persisterClass = SfaDecimalType.class)
	private SfaDecimal _vatRateReduced2;

	/**
	 * Running totals across statements. The constructor starts them from the previous statement's
	 * values and adds this day's VALID sales receipts. finishPrint later replaces all three with
	 * gt1, gt2 and gt3.
	 */
	@DatabaseField(columnName = Fields.CUMULATIVE_NEGATIVE_TURNOVER_WITH_VAT, canBeNull = false, persisterClass = SfaDecimalType.class)
	private SfaDecimal _cumulativeNegativeTurnoverWithVat;
	@DatabaseField(columnName = Fields.CUMULATIVE_NET_TURNOVER_WITH_VAT, canBeNull = false, persisterClass = SfaDecimalType.class)
	private SfaDecimal _cumulativeNetTurnoverWithVat;
	@DatabaseField(columnName = Fields.CUMULATIVE_TURNOVER_WITH_VAT, canBeNull = false, persisterClass = SfaDecimalType.class)
	private SfaDecimal _cumulativeTurnoverWithVat;

	/**
	 * Per-day totals rebuilt from receipts in the constructor. finishPrint overwrites the tax
	 * bases, VAT amounts, per-rate turnovers, total tax base, total VAT, negative turnover and
	 * total turnover. It leaves this cancelling turnover and _totalIncomeWithoutVat as computed.
	 */
	@DatabaseField(columnName = Fields.TOTAL_CANCELLING_TURNOVER_WITH_VAT, canBeNull = false, persisterClass = SfaDecimalType.class)
	private SfaDecimal _totalCancellingTurnoverWithVat;
	/**
	 * The constructor sums into this the rounded price with VAT of every sales receipt, whatever
	 * the receipt's kind.
	 */
	@DatabaseField(columnName = Fields.TOTAL_INCOME_WITHOUT_VAT, canBeNull = false, persisterClass = SfaDecimalType.class)
	private SfaDecimal _totalIncomeWithoutVat;
	@DatabaseField(columnName = Fields.TOTAL_NEGATIVE_TURNOVER_WITH_VAT, canBeNull = false, persisterClass = SfaDecimalType.class)
	private SfaDecimal _totalNegativeTurnoverWithVat;
	@DatabaseField(columnName = Fields.TOTAL_TAX_BASE_VAT_BASIC, canBeNull = false, persisterClass = SfaDecimalType.class)
	private SfaDecimal _totalTaxBaseVatBasic;
	@DatabaseField(columnName = Fields.TOTAL_TAX_BASE_VAT_REDUCED1, canBeNull = false, persisterClass = SfaDecimalType.class)
	private SfaDecimal _totalTaxBaseVatReduced1;
	@DatabaseField(columnName = Fields.TOTAL_TAX_BASE_VAT_REDUCED2, canBeNull = false, persisterClass = SfaDecimalType.class)
	private SfaDecimal _totalTaxBaseVatReduced2;
	@DatabaseField(columnName = Fields.TOTAL_TAX_BASE_VAT_ZERO, canBeNull = false, persisterClass = SfaDecimalType.class)
	private SfaDecimal _totalTaxBaseVatZero;
	@DatabaseField(columnName = Fields.TOTAL_TURNOVER_WITH_VAT, canBeNull = false, persisterClass = SfaDecimalType.class)
	private SfaDecimal _totalTurnoverWithVat;
	@DatabaseField(columnName = Fields.TOTAL_VAT_BASIC, canBeNull = false, persisterClass = SfaDecimalType.class)
	private SfaDecimal _totalVatBasic;
	@DatabaseField(columnName = Fields.TOTAL_VAT_REDUCED1, canBeNull = false, persisterClass = SfaDecimalType.class)
	private SfaDecimal _totalVatReduced1;
	@DatabaseField(columnName = Fields.TOTAL_VAT_REDUCED2, canBeNull = false, persisterClass = SfaDecimalType.class)
	private SfaDecimal _totalVatReduced2;
	@DatabaseField(columnName = Fields.TOTAL_TURNOVER_WITH_VAT_ZERO, canBeNull = false, persisterClass = SfaDecimalType.class)
	private SfaDecimal _totalTurnoverWithVatZero;
	@DatabaseField(columnName = Fields.TOTAL_TURNOVER_WITH_VAT_BASIC, canBeNull = false, persisterClass = SfaDecimalType.class)
	private SfaDecimal _totalTurnoverWithVatBasic;
	@DatabaseField(columnName = Fields.TOTAL_TURNOVER_WITH_VAT_VAT_REDUCED1, canBeNull = false, persisterClass = SfaDecimalType.class)
	private SfaDecimal _totalTurnoverWithVatVatReduced1;
	@DatabaseField(columnName = Fields.TOTAL_TURNOVER_WITH_VAT_VAT_REDUCED2, canBeNull = false, persisterClass = SfaDecimalType.class)
	private SfaDecimal _totalTurnoverWithVatVatReduced2;
	@DatabaseField(columnName = Fields.TOTAL_TAX_BASE, canBeNull = false, persisterClass = SfaDecimalType.class)
	private SfaDecimal _totalTaxBase;
	@DatabaseField(columnName = Fields.TOTAL_VAT, canBeNull = false, persisterClass = SfaDecimalType.class)
	private SfaDecimal _totalVat;

	/**
	 * Cash movement totals. Income and dispensing take only VALID CASH_INCOME and CASH_DISPENSING
	 * receipts, and rounding takes the price rounding of VALID sales receipts. finishPrint leaves
	 * all three unchanged.
	 */
	@DatabaseField(columnName = Fields.TOTAL_PRICE_CASH_INCOME, canBeNull = false, persisterClass = SfaDecimalType.class)
	private SfaDecimal _totalPriceCashIncome;
	@DatabaseField(columnName = Fields.TOTAL_PRICE_CASH_DISPENSING, canBeNull = false, persisterClass = SfaDecimalType.class)
	private SfaDecimal _totalPriceCashDispensing;
	@DatabaseField(columnName = Fields.TOTAL_PRICE_ROUDING, canBeNull = false, persisterClass = SfaDecimalType.class)
	private SfaDecimal _totalPriceRouding;

	/**
	 * Counts start at 0 through Java field defaults. Only the constructor's loop increases them,
	 * and only updateProperties sets them outright.
	 */
	@DatabaseField(columnName = Fields.TOTAL_NEGATIVE_RECEIPT_COUNT, canBeNull = false)
	private int _totalNegativeReceiptCount;
	@DatabaseField(columnName = Fields.VALID_RECEIPT_COUNT, canBeNull = false)
	private int _validReceiptCount;
	@DatabaseField(columnName = Fields.TOTAL_CANCELLING_RECEIPT_COUNT, canBeNull = false)
	private int _totalCancellingReceiptCount;
	/**
	 * Both are copied from the cash register and Setting at the end of the constructor, after the
	 * receipt loop.
	 */
	@DatabaseField(columnName = Fields.HEADER_SETTING, canBeNull = false)
	private String _headerSetting;
	@DatabaseField(columnName = Fields.CURRENCY_SETTING, canBeNull = false)
	private String _currencySetting;

	/**
	 * ORMLite needs a no-argument constructor to load rows. It sets nothing, so every field stays
	 * null or 0 until the ORM or updateProperties fills it.
	 */
	protected FinancialStatementBase() {
	}

	/**
	 * Creates the statement for one user day, and the order of steps matters. _createDatetime is
	 * set before getPreviousFinancialStatement uses it as the cut-off, and the accumulators exist
	 * before the previous totals and receipts add into them. Receipts are saved only after every
	 * one has been linked and summed. The statement itself is not saved here, so the caller has to
	 * persist it. No shown code undoes the earlier steps if a later one throws.
	 */
	public FinancialStatementBase(CashRegister cashRegister, UserDayInfo userDayInfo, Integer fiscalNumber) throws Exception {
		// The result is used twice: in the number built below and in
		// setLastFinancialStatementNumber.
		int sequenceNumber = FINANCIAL_STATEMENT_NUMBER_SEQUENCE_GENERATOR.inc(cashRegister.getId().toString());
		// %06d pads to at least six digits, so code "A1" with sequence 42 gives "FSA1000042". A
		// sequence of 1234567 is not cut and gives seven digits.
		_financialStatementNumber = "FS" + cashRegister.getCode() + String.format("%06d", sequenceNumber);
		_createDatetime = new Date();
		_cashRegisterId = cashRegister.getId();
		// Only the id is kept; getActualUser loads the User through the DAO each time it is
		// called.
		_actualUserId = User.getCurrentId();
		_userDayInfoId = userDayInfo.getId();
		_statementDate = userDayInfo.getDate();
		_state = FinancialStatementState.NOT_PROCESSED;
		// A null fiscal number stores an empty string, because the column is not nullable. A
		// fiscal number of 7 becomes "00007".
		_fiscalCode = fiscalNumber == null ? "" : String.format("%05d" , fiscalNumber);
		_vatRateBasic = Setting.getVanSellingVatRateBasic();
		_vatRateReduced1 = Setting.getVanSellingVatRateReduced1();
		_vatRateReduced2 = Setting.getVanSellingVatRateReduced2();


		// Gives the register the same sequence value used in the number, and finishes the user day
		// at the current time. Both happen before the receipts are gathered.
		cashRegister.setLastFinancialStatementNumber(sequenceNumber);
		userDayInfo.finishDay(new Date());
		
		// Every total needs an SfaDecimal before the loop calls add on it. A field left null would
		// throw NullPointerException at its first add, and the non-null column would refuse it on
		// save. The loop keeps only what add returns by reassigning each field.
		_cumulativeNegativeTurnoverWithVat = new SfaDecimal();
		_cumulativeNetTurnoverWithVat = new SfaDecimal();
		_cumulativeTurnoverWithVat = new SfaDecimal();
		_totalCancellingTurnoverWithVat = new SfaDecimal();
		_totalIncomeWithoutVat = new SfaDecimal();
		
		_totalNegativeTurnoverWithVat = new SfaDecimal();
		_totalTaxBaseVatBasic = new SfaDecimal();
		_totalTaxBaseVatReduced1 = new SfaDecimal();
		_totalTaxBaseVatReduced2 = new SfaDecimal();
		_totalTaxBaseVatZero = new SfaDecimal();
		_totalTurnoverWithVat = new SfaDecimal();
		_totalVatBasic = new SfaDecimal();
		_totalVatReduced1 = new SfaDecimal();
		_totalVatReduced2 = new SfaDecimal();
		_totalTurnoverWithVatZero = new SfaDecimal();
		_totalTurnoverWithVatBasic = new SfaDecimal();
		_totalTurnoverWithVatVatReduced1 = new SfaDecimal();
		_totalTurnoverWithVatVatReduced2 = new SfaDecimal();
		_totalTaxBase = new SfaDecimal();
		_totalVat = new SfaDecimal();
		
		_totalPriceCashIncome = new SfaDecimal();
		_totalPriceCashDispensing = new SfaDecimal();
		_totalPriceRouding = new SfaDecimal();
		
		// cumulative totals continue from the previous statement
		FinancialStatement previousOne = getPreviousFinancialStatement();
		// When the lookup finds no earlier statement, the three cumulative totals keep their fresh
		// starting values. They then hold only this day's receipts.
		if (previousOne != null) {
			_cumulativeNegativeTurnoverWithVat = _cumulativeNegativeTurnoverWithVat.add(previousOne.getCumulativeNegativeTurnoverWithVat());
			_cumulativeNetTurnoverWithVat = _cumulativeNetTurnoverWithVat.add(previousOne.getCumulativeNetTurnoverWithVat());
			_cumulativeTurnoverWithVat = _cumulativeTurnoverWithVat.add(previousOne.getCumulativeTurnoverWithVat());
		}

		// The cash register chooses the receipts from the statement date; this constructor only
		// classifies what it is given.
		EntityCollection<Receipt> receipts = cashRegister.findReceiptsForFinancialStatement(userDayInfo.getDate());
		for (Receipt receipt : receipts) {
			// Links every returned receipt, whatever its type or kind, so getReceipts later finds
			// all of them. That includes receipts that add to no total, such as cash receipts
			// whose kind is not VALID.
			receipt.assignFinancialStatement((FinancialStatement) this);

			// Sales receipts feed three groups. The negative and income totals take every kind,
			// the VAT breakdown takes only VALID, and the cancelling totals take only CANCELLING.
			// A receipt of any other kind still counts in the first group.
			if (receipt.getType() == ReceiptType.SALES_RECEIPT) {
				// A receipt of exactly zero is not negative and adds nothing to the count.
				// Example: sales receipts of 100 VALID, -20 VALID and -30 CANCELLING give a
				// negative count of 2, negative turnover of -50 and _totalIncomeWithoutVat of 50.
				_totalNegativeReceiptCount += receipt.getTotalPriceWithVatRounded().lessThan(SfaDecimal.ZERO) ? 1 : 0;
				if (receipt.getTotalPriceWithVatRounded().lessThan(SfaDecimal.ZERO)) {
					_totalNegativeTurnoverWithVat = _totalNegativeTurnoverWithVat.add(receipt.getTotalPriceWithVatRounded());
				}
				_totalIncomeWithoutVat = _totalIncomeWithoutVat.add(receipt.getTotalPriceWithVatRounded());

				// Continuing the example, the two VALID receipts give a valid count of 2. They add
				// 80 to the cumulative and net cumulative totals and -20 to the cumulative
				// negative total.
				if (receipt.getKind() == ReceiptKind.VALID) {
					_validReceiptCount++;
					_totalPriceRouding = _totalPriceRouding.add(receipt.getPriceRounding());
					// Cumulative and net cumulative turnover take the rounded price of every valid
					// receipt, positive or negative, and cumulative negative turnover takes only the
					// negative ones.
					_cumulativeTurnoverWithVat = _cumulativeTurnoverWithVat.add(receipt.getTotalPriceWithVatRounded());
					_cumulativeNetTurnoverWithVat = _cumulativeNetTurnoverWithVat.add(receipt.getTotalPriceWithVatRounded());
					if (receipt.getTotalPriceWithVatRounded().lessThan(SfaDecimal.ZERO)) {
						_cumulativeNegativeTurnoverWithVat = _cumulativeNegativeTurnoverWithVat.add(receipt.getTotalPriceWithVatRounded());
					}
					// Per-rate tax bases and VAT amounts come straight from each receipt's own
					// sums; they are not recomputed from the rates stored above.
					_totalTaxBaseVatBasic = _totalTaxBaseVatBasic.add(receipt.getTotalTaxBaseVatBasic());
					_totalTaxBaseVatReduced1 = _totalTaxBaseVatReduced1.add(receipt.getTotalTaxBaseVatReduced1());
					_totalTaxBaseVatReduced2 = _totalTaxBaseVatReduced2.add(receipt.getTotalTaxBaseVatReduced2());
					_totalTaxBaseVatZero = _totalTaxBaseVatZero.add(receipt.getTotalTaxBaseVatZero());
					_totalVatBasic = _totalVatBasic.add(receipt.getTotalVatBasic());
					_totalVatReduced1 = _totalVatReduced1.add(receipt.getTotalVatReduced1());
					_totalVatReduced2 = _totalVatReduced2.add(receipt.getTotalVatReduced2());
					// The total tax base sums each receipt's price without VAT rather than the
					// four per-rate bases. The total turnover uses the unrounded price with VAT,
					// so it can differ from the cumulative totals by the rounding summed above.
					_totalTaxBase = _totalTaxBase.add(receipt.getTotalPriceWithoutVat());
					_totalTurnoverWithVat = _totalTurnoverWithVat.add(receipt.getTotalPriceWithVat());
				}
				// This is a separate if rather than an else, so each sales receipt is tested for
				// both kinds. In the example, the -30 receipt gives one cancelling receipt and -30
				// cancelling turnover.
				if (receipt.getKind() == ReceiptKind.CANCELLING) {
					_totalCancellingReceiptCount++;
					_totalCancellingTurnoverWithVat = _totalCancellingTurnoverWithVat.add(receipt.getTotalPriceWithVatRounded());
				}
			} else if ((receipt.getType() == ReceiptType.CASH_INCOME) && (receipt.getKind() == ReceiptKind.VALID)) {
				_totalPriceCashIncome = _totalPriceCashIncome.add(receipt.getTotalPriceWithVatRounded());
			} else if ((receipt.getType() == ReceiptType.CASH_DISPENSING) && (receipt.getKind() == ReceiptKind.VALID)) {
				_totalPriceCashDispensing = _totalPriceCashDispensing.add(receipt.getTotalPriceWithVatRounded());
			}
		}

		// Per-rate turnover is derived after the loop as base plus VAT, so a basic base of 100
		// with basic VAT of 21 gives 121.
		_totalTurnoverWithVatBasic = _totalTaxBaseVatBasic.add(_totalVatBasic);
		_totalTurnoverWithVatVatReduced1 = _totalTaxBaseVatReduced1.add(_totalVatReduced1);
		_totalTurnoverWithVatVatReduced2 = _totalTaxBaseVatReduced2.add(_totalVatReduced2);
		// Unlike the other rates, zero-rate turnover adds the zero tax base onto its own starting
		// value rather than onto a VAT amount.
		_totalTurnoverWithVatZero = _totalTurnoverWithVatZero.add(_totalTaxBaseVatZero);
		// Total VAT is the sum of the three rate amounts; the zero rate contributes nothing.
		_totalVat = _totalVatBasic.add(_totalVatReduced1).add(_totalVatReduced2);
		_headerSetting = cashRegister.getHeaderSetting();
		_currencySetting = Setting.getDefaultCurrency();

		// Stores the link that each receipt got from assignFinancialStatement. It runs after all
		// the totals, so an exception while summing leaves the receipts unsaved.
		receipts.save();
	}

	public Date getCreateDatetime() {
		return _createDatetime;
	}

	public String getFinancialStatementNumber() {
		return _financialStatementNumber;
	}

	public UUID getCashRegisterId() {
		return _cashRegisterId;
	}

	/**
	 * Each call goes to the DAO with the stored id; this entity keeps no loaded register.
	 */
	public CashRegister getCashRegister() {
		return this.getDao(CashRegister.class).load(_cashRegisterId);
	}

	public UUID getActualUserId() {
		return _actualUserId;
	}

	/**
	 * The id can be null because its column allows it; the same holds for getUserDayInfo.
	 */
	public User getActualUser() {
		return this.getDao(User.class).load(_actualUserId);
	}

	public UUID getUserDayInfoId() {
		return _userDayInfoId;
	}

	public UserDayInfo getUserDayInfo() {
		return this.getDao(UserDayInfo.class).load(_userDayInfoId);
	}

	public SfaDate getStatementDate() {
		return _statementDate;
	}

	public SfaDecimal getCumulativeNegativeTurnoverWithVat() {
		return _cumulativeNegativeTurnoverWithVat;
	}

	public SfaDecimal getCumulativeNetTurnoverWithVat() {
		return _cumulativeNetTurnoverWithVat;
	}

	public SfaDecimal getCumulativeTurnoverWithVat() {
		return _cumulativeTurnoverWithVat;
	}

	public int getTotalCancellingReceiptCount() {
		return _totalCancellingReceiptCount;
	}

	public SfaDecimal getTotalCancellingTurnoverWithVat() {
		return _totalCancellingTurnoverWithVat;
	}

	public SfaDecimal getTotalIncomeWithoutVat() {
		return _totalIncomeWithoutVat;
	}

	public int getTotalNegativeReceiptCount() {
		return _totalNegativeReceiptCount;
	}

	public SfaDecimal getTotalNegativeTurnoverWithVat() {
		return _totalNegativeTurnoverWithVat;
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

	public SfaDecimal getTotalTurnoverWithVat() {
		return _totalTurnoverWithVat;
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

	public FinancialStatementState getState() {
		return _state;
	}

	public String getFiscalCode() {
		return _fiscalCode;
	}

	public SfaDecimal getTotalTurnoverWithVatZero() {
		return _totalTurnoverWithVatZero;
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

	public SfaDecimal getTotalTaxBase() {
		return _totalTaxBase;
	}

	public SfaDecimal getTotalVat() {
		return _totalVat;
	}

	public SfaDecimal getVatRateBasic() {
		return _vatRateBasic;
	}

	public SfaDecimal getVatRateReduced1() {
		return _vatRateReduced1;
	}

	public SfaDecimal getVatRateReduced2() {
		return _vatRateReduced2;
	}

	public int getValidReceiptCount() {
		return _validReceiptCount;
	}

	public SfaDecimal getTotalPriceCashIncome() {
		return _totalPriceCashIncome;
	}

	public SfaDecimal getTotalPriceCashDispensing() {
		return _totalPriceCashDispensing;
	}

	public SfaDecimal getTotalPriceRouding() {
		return _totalPriceRouding;
	}

	public String getHeaderSetting() {
		return _headerSetting;
	}

	public String getCurrencySetting() {
		return _currencySetting;
	}
	
	/**
	 * Finds receipts by their link to this statement's id. It returns what the constructor linked
	 * and saved, or anything else stored with that link.
	 */
	public List<Receipt> getReceipts() {
		ReceiptFilter receiptFilter = new ReceiptFilter();
		receiptFilter.financialStatementId = this.getId();
		return getDao(Receipt.class).getByFilter(receiptFilter);
	}
	
	/**
	 * Replaces the computed totals with the figures in financialStatementPrices and stores the
	 * receipt codes on the cash register. It leaves _state, the counts, the cash totals, the
	 * cancelling turnover and _totalIncomeWithoutVat unchanged. It does not save this entity.
	 */
	public void finishPrint(Context context, FiscalMemorySkReceiptCode fiscalMemorySkReceiptCode, FinancialStatementPrices financialStatementPrices) {

		// gt1, gt2 and gt3 map, in that order, to cumulative, net cumulative and negative
		// cumulative turnover. The next statement's constructor starts from these values, so
		// swapping them would carry the wrong totals forward.
		_cumulativeTurnoverWithVat = financialStatementPrices.gt1;
		_cumulativeNetTurnoverWithVat = financialStatementPrices.gt2;
		_cumulativeNegativeTurnoverWithVat = financialStatementPrices.gt3;
		
		// Only the basic, reduced and zero rates come from the prices. The second reduced rate is
		// forced to zero in its tax base, VAT and turnover.
		_totalTaxBaseVatBasic = financialStatementPrices.basicTurnoverWithoutVAT;
		_totalTaxBaseVatReduced1 = financialStatementPrices.reducedTurnoverWithoutVAT;
		_totalTaxBaseVatReduced2 = SfaDecimal.ZERO;
		_totalTaxBaseVatZero = financialStatementPrices.zeroTurnoverWithoutVAT;
		
		_totalVatBasic = financialStatementPrices.basicTurnoverVAT;
		_totalVatReduced1 = financialStatementPrices.reducedTurnoverVAT;
		_totalVatReduced2 = SfaDecimal.ZERO;
		
		_totalTurnoverWithVatBasic = financialStatementPrices.basicTurnoverIncludeVAT;
		_totalTurnoverWithVatVatReduced1 = financialStatementPrices.reducedTurnoverIncludeVAT;
		_totalTurnoverWithVatVatReduced2 = SfaDecimal.ZERO;
		_totalTurnoverWithVatZero = financialStatementPrices.zeroTurnoverIncludeVAT;
		
		// Total tax base and total VAT come from the prices object's own totals, not from summing
		// the fields set above.
		_totalTaxBase = financialStatementPrices.getTotalTurnoverWithoutVAT();
		_totalVat = financialStatementPrices.getTotalTurnoverVAT();
		_totalNegativeTurnoverWithVat = financialStatementPrices.negativeItemPrice;
		// After this, getTotalTurnoverWithVat returns zero instead of the constructor's sum.
		_totalTurnoverWithVat = SfaDecimal.ZERO;
		
		// getCashRegister loads the register again through the DAO; this method does not save that
		// object itself.
		getCashRegister().setLastFiscalCodes(fiscalMemorySkReceiptCode);
	}

	/**
	 * Overwrites this entity from a JSON object. Only the id is set before the reads, so if a read
	 * throws, the id has changed while every other field keeps its old value.
	 */
	@Override
	public void updateFromJson(JSONObject entity) throws JSONException, SQLException, SfaException {
		setId(JsonUtility.GetUUID(entity, "Id", false));
		
		Date createDatetime = JsonUtility.GetDate(entity, "CreateDatetime", false);
		String financialStatementNumber = JsonUtility.GetString(entity, "FinancialStatementNumber");
		UUID cashRegisterId = JsonUtility.GetUUID(entity, "CashRegisterId", false);
		// These two reads pass true as the last argument, matching the only two nullable columns;
		// every other id, date, decimal, integer and enum passes false.
		UUID actualUserId = JsonUtility.GetUUID(entity, "ActualUserId", true);
		UUID userDayInfoId = JsonUtility.GetUUID(entity, "UserDayInfoId", true);
		SfaDate statementDate = JsonUtility.GetSfaDate(entity, "StatementDate", false);
		SfaDecimal cumulativeNegativeTurnoverWithVat = JsonUtility.GetSfaDecimal(entity, "CumulativeNegativeTurnoverWithVat", false);
		SfaDecimal cumulativeNetTurnoverWithVat = JsonUtility.GetSfaDecimal(entity, "CumulativeNetTurnoverWithVat", false);
		SfaDecimal cumulativeTurnoverWithVat = JsonUtility.GetSfaDecimal(entity, "CumulativeTurnoverWithVat", false);
		int totalCancellingReceiptCount = JsonUtility.GetInteger(entity, "TotalCancellingReceiptCount", false);
		SfaDecimal totalCancellingTurnoverWithVat = JsonUtility.GetSfaDecimal(entity, "TotalCancellingTurnoverWithVat", false);
		SfaDecimal totalIncomeWithoutVat = JsonUtility.GetSfaDecimal(entity, "TotalIncomeWithoutVat", false);
		int totalNegativeReceiptCount = JsonUtility.GetInteger(entity, "TotalNegativeReceiptCount", false);
		SfaDecimal totalNegativeTurnoverWithVat = JsonUtility.GetSfaDecimal(entity, "TotalNegativeTurnoverWithVat", false);
		SfaDecimal totalTaxBaseVatBasic = JsonUtility.GetSfaDecimal(entity, "TotalTaxBaseVatBasic", false);
		SfaDecimal totalTaxBaseVatReduced1 = JsonUtility.GetSfaDecimal(entity, "TotalTaxBaseVatReduced1", false);
		SfaDecimal totalTaxBaseVatReduced2 = JsonUtility.GetSfaDecimal(entity, "TotalTaxBaseVatReduced2", false);
		SfaDecimal totalTaxBaseVatZero = JsonUtility.GetSfaDecimal(entity, "TotalTaxBaseVatZero", false);
		SfaDecimal totalTurnoverWithVat = JsonUtility.GetSfaDecimal(entity, "TotalTurnoverWithVat", false);
		SfaDecimal totalVatBasic = JsonUtility.GetSfaDecimal(entity, "TotalVatBasic", false);
		SfaDecimal totalVatReduced1 = JsonUtility.GetSfaDecimal(entity, "TotalVatReduced1", false);
		SfaDecimal totalVatReduced2 = JsonUtility.GetSfaDecimal(entity, "TotalVatReduced2", false);
		FinancialStatementState state = JsonUtility.GetEnum(entity, "State", false, FinancialStatementState.class);
		String fiscalCode = JsonUtility.GetString(entity, "FiscalCode");
		SfaDecimal totalTurnoverWithVatZero = JsonUtility.GetSfaDecimal(entity, "TotalTurnoverWithVatZero", false);
		SfaDecimal totalTurnoverWithVatBasic = JsonUtility.GetSfaDecimal(entity, "TotalTurnoverWithVatBasic", false);
		SfaDecimal totalTurnoverWithVatVatReduced1 = JsonUtility.GetSfaDecimal(entity, "TotalTurnoverWithVatVatReduced1", false);
		SfaDecimal totalTurnoverWithVatVatReduced2 = JsonUtility.GetSfaDecimal(entity, "TotalTurnoverWithVatVatReduced2", false);
		SfaDecimal totalTaxBase = JsonUtility.GetSfaDecimal(entity, "TotalTaxBase", false);
		SfaDecimal totalVat = JsonUtility.GetSfaDecimal(entity, "TotalVat", false);
		SfaDecimal vatRateBasic = JsonUtility.GetSfaDecimal(entity, "VatRateBasic", false);
		SfaDecimal vatRateReduced1 = JsonUtility.GetSfaDecimal(entity, "VatRateReduced1", false);
		SfaDecimal vatRateReduced2 = JsonUtility.GetSfaDecimal(entity, "VatRateReduced2", false);
		int validReceiptCount = JsonUtility.GetInteger(entity, "ValidReceiptCount", false);
		SfaDecimal totalPriceCashIncome = JsonUtility.GetSfaDecimal(entity, "TotalPriceCashIncome", false);
		SfaDecimal totalPriceCashDispensing = JsonUtility.GetSfaDecimal(entity, "TotalPriceCashDispensing", false);
		SfaDecimal totalPriceRouding = JsonUtility.GetSfaDecimal(entity, "TotalPriceRouding", false);
		String headerSetting = JsonUtility.GetString(entity, "HeaderSetting");
		String currencySetting = JsonUtility.GetString(entity, "CurrencySetting");		
		
		// Arguments must follow the updateProperties parameter order exactly. Many neighbouring
		// parameters are SfaDecimal, so a swapped pair would compile and store a value under the
		// wrong field.
		updateProperties(createDatetime, financialStatementNumber, cashRegisterId, actualUserId, userDayInfoId, statementDate,
				cumulativeNegativeTurnoverWithVat, cumulativeNetTurnoverWithVat, cumulativeTurnoverWithVat, totalCancellingReceiptCount,
				totalCancellingTurnoverWithVat, totalIncomeWithoutVat, totalNegativeReceiptCount, totalNegativeTurnoverWithVat, totalTaxBaseVatBasic,
				totalTaxBaseVatReduced1, totalTaxBaseVatReduced2, totalTaxBaseVatZero, totalTurnoverWithVat, totalVatBasic, totalVatReduced1, 
				totalVatReduced2, state, fiscalCode, totalTurnoverWithVatZero, totalTurnoverWithVatBasic, totalTurnoverWithVatVatReduced1, 
				totalTurnoverWithVatVatReduced2, totalTaxBase, totalVat, vatRateBasic, vatRateReduced1, vatRateReduced2, validReceiptCount,
				totalPriceCashIncome, totalPriceCashDispensing, totalPriceRouding, headerSetting, currencySetting);
	}

	/**
	 * Assigns every persisted field as given, with no checks and no recomputation. Derived values
	 * such as per-rate turnover or total VAT are stored as passed, not rebuilt from the bases, and
	 * null goes straight into fields whose columns forbid it.
	 */
	public void updateProperties(Date createDatetime, String financialStatementNumber, UUID cashRegisterId, UUID actualUserId, UUID userDayInfoId,
			SfaDate statementDate, SfaDecimal cumulativeNegativeTurnoverWithVat, SfaDecimal cumulativeNetTurnoverWithVat,
			SfaDecimal cumulativeTurnoverWithVat, int totalCancellingReceiptCount, SfaDecimal totalCancellingTurnoverWithVat,
			SfaDecimal totalIncomeWithoutVat, int totalNegativeReceiptCount, SfaDecimal totalNegativeTurnoverWithVat,
			SfaDecimal totalTaxBaseVatBasic, SfaDecimal totalTaxBaseVatReduced1, SfaDecimal totalTaxBaseVatReduced2,
			SfaDecimal totalTaxBaseVatZero, SfaDecimal totalTurnoverWithVat, SfaDecimal totalVatBasic, SfaDecimal totalVatReduced1,
			SfaDecimal totalVatReduced2, FinancialStatementState state, String fiscalCode, SfaDecimal totalTurnoverWithVatZero,
			SfaDecimal totalTurnoverWithVatBasic, SfaDecimal totalTurnoverWithVatVatReduced1, SfaDecimal totalTurnoverWithVatVatReduced2,
			SfaDecimal totalTaxBase, SfaDecimal totalVat, SfaDecimal vatRateBasic, SfaDecimal vatRateReduced1, SfaDecimal vatRateReduced2,
			int validReceiptCount, SfaDecimal totalPriceCashIncome, SfaDecimal totalPriceCashDispensing, SfaDecimal totalPriceRouding,
			String headerSetting, String currencySetting) {
		_createDatetime = createDatetime;
		_financialStatementNumber = financialStatementNumber;
		_cashRegisterId = cashRegisterId;
		_actualUserId = actualUserId;
		_userDayInfoId = userDayInfoId;
		_statementDate = statementDate;
		_cumulativeNegativeTurnoverWithVat = cumulativeNegativeTurnoverWithVat;
		_cumulativeNetTurnoverWithVat = cumulativeNetTurnoverWithVat;
		_cumulativeTurnoverWithVat = cumulativeTurnoverWithVat;
		_totalCancellingReceiptCount = totalCancellingReceiptCount;
		_totalCancellingTurnoverWithVat = totalCancellingTurnoverWithVat;
		_totalIncomeWithoutVat = totalIncomeWithoutVat;
		_totalNegativeReceiptCount = totalNegativeReceiptCount;
		_totalNegativeTurnoverWithVat = totalNegativeTurnoverWithVat;
		_totalTaxBaseVatBasic = totalTaxBaseVatBasic;
		_totalTaxBaseVatReduced1 = totalTaxBaseVatReduced1;
		_totalTaxBaseVatReduced2 = totalTaxBaseVatReduced2;
		_totalTaxBaseVatZero = totalTaxBaseVatZero;
		_totalTurnoverWithVat = totalTurnoverWithVat;
		_totalVatBasic = totalVatBasic;
		_totalVatReduced1 = totalVatReduced1;
		_totalVatReduced2 = totalVatReduced2;
		_state = state;
		_fiscalCode = fiscalCode;
		_totalTurnoverWithVatZero = totalTurnoverWithVatZero;
		_totalTurnoverWithVatBasic = totalTurnoverWithVatBasic;
		_totalTurnoverWithVatVatReduced1 = totalTurnoverWithVatVatReduced1;
		_totalTurnoverWithVatVatReduced2 = totalTurnoverWithVatVatReduced2;
		_totalTaxBase = totalTaxBase;
		_totalVat = totalVat;
		_vatRateBasic = vatRateBasic;
		_vatRateReduced1 = vatRateReduced1;
		_vatRateReduced2 = vatRateReduced2;
		_validReceiptCount = validReceiptCount;
		_totalPriceCashIncome = totalPriceCashIncome;
		_totalPriceCashDispensing = totalPriceCashDispensing;
		_totalPriceRouding = totalPriceRouding;
		_headerSetting = headerSetting;
		_currencySetting = currencySetting;
	}
	
	/**
	 * Marks the entity as not changed once its upload has finished.
	 */
	@Override
	public void finishUpload() {
		setNotChanged();
	}
	
	/**
	 * Looks up a statement of the current cash register created before this one. singleOrNull
	 * gives null when none match.
	 */
	private FinancialStatement getPreviousFinancialStatement() {
		FinancialStatementFilter filter = new FinancialStatementFilter();
		// The register comes from the app's current configuration, not from the register passed to
		// the constructor. The two must be the same register for the cumulative totals to carry
		// over from the right statement.
		filter.cashRegisterId = ((SfaApp)SfaApp.getInstance()).getSfaConfig().getCurrentCashRegister().getId();
		// The constructor sets _createDatetime before calling this, so the cut-off is this
		// statement's own creation moment.
		filter.createdBefore = getCreateDatetime();
		// With limitRows set to 1, the query result holds at most one statement for singleOrNull.
		filter.limitRows = 1L;
		return new EntityCollection<>(FinancialStatement.class, filter).singleOrNull();
	}

	/**
	 * Column names that the DatabaseField annotations bind to. Changing a string changes the
	 * column ORMLite reads and writes, so names such as total_price_rouding must stay exactly as
	 * written.
	 */
	public static class Fields extends UploadableEntity.Fields {
		public static final String TABLE_NAME = "tblFinancialStatement";
		public static final String CREATE_DATETIME = "create_datetime";
		public static final String FINANCIAL_STATEMENT_NUMBER = "financial_statement_number";
		public static final String CASH_REGISTER_ID = "cash_register_id";
		public static final String ACTUAL_USER_ID = "actual_user_id";
		public static final String USER_DAY_INFO_ID = "user_day_info_id";
		public static final String STATEMENT_DATE = "statement_date";
		public static final String CUMULATIVE_NEGATIVE_TURNOVER_WITH_VAT = "cumulative_negative_turnover_with_vat";
		public static final String CUMULATIVE_NET_TURNOVER_WITH_VAT = "cumulative_net_turnover_with_vat";
		public static final String CUMULATIVE_TURNOVER_WITH_VAT = "cumulative_turnover_with_vat";
		public static final String TOTAL_CANCELLING_RECEIPT_COUNT = "total_cancelling_receipt_count";
		public static final String TOTAL_CANCELLING_TURNOVER_WITH_VAT = "total_cancelling_turnover_with_vat";
		public static final String TOTAL_INCOME_WITHOUT_VAT = "total_income_without_vat";
		public static final String TOTAL_NEGATIVE_RECEIPT_COUNT = "total_negative_receipt_count";
		public static final String TOTAL_NEGATIVE_TURNOVER_WITH_VAT = "total_negative_turnover_with_vat";
		public static final String TOTAL_TAX_BASE_VAT_BASIC = "total_tax_base_vat_basic";
		public static final String TOTAL_TAX_BASE_VAT_REDUCED1 = "total_tax_base_vat_reduced1";
		public static final String TOTAL_TAX_BASE_VAT_REDUCED2 = "total_tax_base_vat_reduced2";
		public static final String TOTAL_TAX_BASE_VAT_ZERO = "total_tax_base_vat_zero";
		public static final String TOTAL_TURNOVER_WITH_VAT = "total_turnover_with_vat";
		public static final String TOTAL_VAT_BASIC = "total_vat_basic";
		public static final String TOTAL_VAT_REDUCED1 = "total_vat_reduced1";
		public static final String TOTAL_VAT_REDUCED2 = "total_vat_reduced2";
		public static final String STATE = "state";
		public static final String FISCAL_CODE = "fiscal_code";
		public static final String TOTAL_TURNOVER_WITH_VAT_ZERO = "total_turnover_with_vat_zero";
		public static final String TOTAL_TURNOVER_WITH_VAT_BASIC = "total_turnover_with_vat_basic";
		public static final String TOTAL_TURNOVER_WITH_VAT_VAT_REDUCED1 = "total_turnover_with_vat_vat_reduced1";
		public static final String TOTAL_TURNOVER_WITH_VAT_VAT_REDUCED2 = "total_turnover_with_vat_vat_reduced2";
		public static final String TOTAL_TAX_BASE = "total_tax_base";
		public static final String TOTAL_VAT = "total_vat";
		public static final String VAT_RATE_BASIC = "vat_rate_basic";
		public static final String VAT_RATE_REDUCED1 = "vat_rate_reduced1";
		public static final String VAT_RATE_REDUCED2 = "vat_rate_reduced2";
		public static final String VALID_RECEIPT_COUNT = "valid_receipt_count";
		public static final String TOTAL_PRICE_CASH_INCOME = "total_price_cash_income";
		public static final String TOTAL_PRICE_CASH_DISPENSING = "total_price_cash_dispensing";
		public static final String TOTAL_PRICE_ROUDING = "total_price_rouding";
		public static final String HEADER_SETTING = "header_setting";
		public static final String CURRENCY_SETTING =  "currency_setting";
	}
	
	/**
	 * Display descriptors that pair a string resource label with, for most amounts,
	 * SfaDecimalPriceFormatter. The _PRINTING entries give a second label for the same value.
	 * Entries such as RECEIPT_COUNT, ROUNDING and RETURNABLE_PACKAGING have no matching field of
	 * the same name in this class.
	 */
	public static class Properties {
		public final static DateProperty CREATE_DATETIME = new DateProperty(R.string.created_date);
		public final static StringProperty FINANCIAL_STATEMENT_NUMBER = new StringProperty(R.string.financial_statement_number, 50);
		public final static EntityObjectProperty<CashRegister> CASH_REGISTER = new EntityObjectProperty<>(R.string.cash_register, new DefaultNameFormatter());
		public final static EntityObjectProperty<User> ACTUAL_USER =  new EntityObjectProperty<>(R.string.user, new DefaultNameFormatter());
		/**
		 * Built with a null formatter and the _none_ label, like the last entries below.
		 */
		public final static EntityObjectProperty<UserDayInfo> USER_DAY_INFO = new EntityObjectProperty<>(R.string._none_, null);
		public final static SfaDateProperty STATEMENT_DATE = new SfaDateProperty(R.string.statement_date);
		public final static SfaDecimalProperty CUMULATIVE_NEGATIVE_TURNOVER_WITH_VAT = new SfaDecimalProperty(R.string.cumulative_negative_turnover_with_vat, new SfaDecimalPriceFormatter());
		public final static SfaDecimalProperty CUMULATIVE_NET_TURNOVER_WITH_VAT = new SfaDecimalProperty(R.string.cumulative_net_turnover_with_vat, new SfaDecimalPriceFormatter());
		public final static SfaDecimalProperty CUMULATIVE_TURNOVER_WITH_VAT = new SfaDecimalProperty(R.string.cumulative_turnover_with_vat, new SfaDecimalPriceFormatter());
		public final static SfaDecimalProperty CUMULATIVE_TURNOVER_WITH_VAT_PRINTING = new SfaDecimalProperty(R.string.cumulative_turnover_with_vat_printing, new SfaDecimalPriceFormatter());
		public final static IntegerProperty TOTAL_CANCELLING_RECEIPT_COUNT = new IntegerProperty(R.string.total_cancelling_receipt_count);
		public final static SfaDecimalProperty TOTAL_CANCELLING_TURNOVER_WITH_VAT = new SfaDecimalProperty(R.string.total_cancelling_turnover_with_vat, new SfaDecimalPriceFormatter());
		public final static SfaDecimalProperty TOTAL_INCOME_WITHOUT_VAT = new SfaDecimalProperty(R.string.total_income_without_vat, new SfaDecimalPriceFormatter());
		public final static IntegerProperty TOTAL_NEGATIVE_RECEIPT_COUNT = new IntegerProperty(R.string.total_negative_receipt_count);
		public final static SfaDecimalProperty TOTAL_NEGATIVE_TURNOVER_WITH_VAT = new SfaDecimalProperty(R.string.total_negative_turnover_with_vat, new SfaDecimalPriceFormatter());
		public final static SfaDecimalProperty TOTAL_TAX_BASE_VAT_BASIC = new SfaDecimalProperty(R.string.total_tax_base_vat_basic, new SfaDecimalPriceFormatter());
		public final static SfaDecimalProperty TOTAL_TAX_BASE_VAT_REDUCED1 = new SfaDecimalProperty(R.string.total_tax_base_vat_reduced1, new SfaDecimalPriceFormatter());
		public final static SfaDecimalProperty TOTAL_TAX_BASE_VAT_REDUCED2 = new SfaDecimalProperty(R.string.total_tax_base_vat_reduced2, new SfaDecimalPriceFormatter());
		public final static SfaDecimalProperty TOTAL_TAX_BASE_VAT_ZERO = new SfaDecimalProperty(R.string.total_tax_base_vat_zero, new SfaDecimalPriceFormatter());
		public final static SfaDecimalProperty TOTAL_TURNOVER_WITH_VAT = new SfaDecimalProperty(R.string.total_turnover_with_vat, new SfaDecimalPriceFormatter());
		public final static SfaDecimalProperty TOTAL_TURNOVER_WITH_VAT_PRINTING = new SfaDecimalProperty(R.string.total_turnover_with_vat_printing, new SfaDecimalPriceFormatter());
		public final static SfaDecimalProperty TOTAL_VAT_BASIC = new SfaDecimalProperty(R.string.total_vat_basic, new SfaDecimalPriceFormatter());
		public final static SfaDecimalProperty TOTAL_VAT_BASIC_PRINTING = new SfaDecimalProperty(R.string.total_vat_basic_printing, new SfaDecimalPriceFormatter());
		public final static SfaDecimalProperty TOTAL_VAT_REDUCED1 = new SfaDecimalProperty(R.string.total_vat_reduced1, new SfaDecimalPriceFormatter());
		public final static SfaDecimalProperty TOTAL_VAT_REDUCED1_PRINTING = new SfaDecimalProperty(R.string.total_vat_reduced1_printing, new SfaDecimalPriceFormatter());
		public final static SfaDecimalProperty TOTAL_VAT_REDUCED2 = new SfaDecimalProperty(R.string.total_vat_reduced2, new SfaDecimalPriceFormatter());
		public final static SfaDecimalProperty TOTAL_VAT_REDUCED2_PRINTING = new SfaDecimalProperty(R.string.total_vat_reduced2_printing, new SfaDecimalPriceFormatter());
		public final static EntityObjectProperty<FinancialStatementState> STATE = new EntityObjectProperty<>(R.string.state, new DefaultContextNameFormatter());
		public final static StringProperty FISCAL_CODE = new StringProperty(R.string.fiscal_code, 255);
		public final static SfaDecimalProperty TOTAL_TURNOVER_WITH_VAT_ZERO = new SfaDecimalProperty(R.string.total_turnover_with_vat_zero, new SfaDecimalPriceFormatter());
		public final static SfaDecimalProperty TOTAL_TURNOVER_WITH_VAT_ZERO_PRINTING = new SfaDecimalProperty(R.string.total_turnover_with_vat_zero_printing, new SfaDecimalPriceFormatter());
		public final static SfaDecimalProperty TOTAL_TURNOVER_WITH_VAT_BASIC = new SfaDecimalProperty(R.string.total_turnover_with_vat_basic, new SfaDecimalPriceFormatter());
		public final static SfaDecimalProperty TOTAL_TURNOVER_WITH_VAT_BASIC_PRINTING = new SfaDecimalProperty(R.string.total_turnover_with_vat_basic_printing, new SfaDecimalPriceFormatter());
		public final static SfaDecimalProperty TOTAL_TURNOVER_WITH_VAT_VAT_REDUCED1 = new SfaDecimalProperty(R.string.total_turnover_with_vat_vat_reduced1, new SfaDecimalPriceFormatter());
		public final static SfaDecimalProperty TOTAL_TURNOVER_WITH_VAT_VAT_REDUCED1_PRINTING = new SfaDecimalProperty(R.string.total_turnover_with_vat_vat_reduced1_printing, new SfaDecimalPriceFormatter());
		public final static SfaDecimalProperty TOTAL_TURNOVER_WITH_VAT_VAT_REDUCED2 = new SfaDecimalProperty(R.string.total_turnover_with_vat_vat_reduced2, new SfaDecimalPriceFormatter());
		public final static SfaDecimalProperty TOTAL_TURNOVER_WITH_VAT_VAT_REDUCED2_PRINTING = new SfaDecimalProperty(R.string.total_turnover_with_vat_vat_reduced2_printing, new SfaDecimalPriceFormatter());
		public final static SfaDecimalProperty TOTAL_TAX_BASE = new SfaDecimalProperty(R.string.total_tax_base, new SfaDecimalPriceFormatter());
		public final static SfaDecimalProperty TOTAL_VAT = new SfaDecimalProperty(R.string.total_vat, new SfaDecimalPriceFormatter());
		public final static SfaDecimalProperty TOTAL_VAT_PRINTING = new SfaDecimalProperty(R.string.total_vat_printing, new SfaDecimalPriceFormatter());
		/**
		 * The VAT rates get no price formatter, unlike the amounts around them.
		 */
		public final static SfaDecimalProperty VAT_RATE_BASIC = new SfaDecimalProperty(R.string.vat_rate_basic);
		public final static SfaDecimalProperty VAT_RATE_REDUCED1 = new SfaDecimalProperty(R.string.vat_rate_reduced1);
		public final static SfaDecimalProperty VAT_RATE_REDUCED2 = new SfaDecimalProperty(R.string.vat_rate_reduced2);
		public final static SfaDecimalProperty ROUNDING = new SfaDecimalProperty(R.string.rounding, new SfaDecimalPriceFormatter());
		public final static IntegerProperty RECEIPT_COUNT = new IntegerProperty(R.string.receipt_count);
		public final static StringProperty RETURNABLE_PACKAGING = new StringProperty(R.string.returnable_packaging);
		public final static SfaDecimalProperty TOTAL_RECEIPT_OF_CASH_SUM = new SfaDecimalProperty(R.string.total_receipt_of_cash_sum, new SfaDecimalPriceFormatter());
		public final static SfaDecimalProperty TOTAL_CASH_DISPENSING_SUM = new SfaDecimalProperty(R.string.total_cash_dispensing_sum, new SfaDecimalPriceFormatter());
		public final static IntegerProperty VALID_RECEIPT_COUNT = new IntegerProperty(R.string._none_);	
		public final static SfaDecimalProperty TOTAL_PRICE_CASH_INCOME = new SfaDecimalProperty(R.string._none_);		
		public final static SfaDecimalProperty TOTAL_PRICE_CASH_DISPENSING = new SfaDecimalProperty(R.string._none_);
		public final static SfaDecimalProperty TOTAL_PRICE_ROUDING = new SfaDecimalProperty(R.string._none_);		
		public final static StringProperty HEADER_SETTING = new StringProperty(R.string._none_);	
		public final static StringProperty CURRENCY_SETTING = new StringProperty(R.string._none_, 20);	
	}
	
	/**
	 * Snapshot of the entity: the constructor passes the entity to the base Json, then copies
	 * every persisted field through its getter. The object therefore shows the values as they were
	 * at that moment, including any that finishPrint replaced.
	 */
	public static class Json extends SfaEntity.Json {
		public final Date createDatetime;
		public final String financialStatementNumber;
		public final UUID cashRegisterId;
		public final UUID actualUserId;
		public final UUID userDayInfoId;
		public final SfaDate statementDate;
		public final SfaDecimal cumulativeNegativeTurnoverWithVat;
		public final SfaDecimal cumulativeNetTurnoverWithVat;
		public final SfaDecimal cumulativeTurnoverWithVat;
		public final int totalCancellingReceiptCount;
		public final SfaDecimal totalCancellingTurnoverWithVat;
		public final SfaDecimal totalIncomeWithoutVat;
		public final int totalNegativeReceiptCount;
		public final SfaDecimal totalNegativeTurnoverWithVat;
		public final SfaDecimal totalTaxBaseVatBasic;
		public final SfaDecimal totalTaxBaseVatReduced1;
		public final SfaDecimal totalTaxBaseVatReduced2;
		public final SfaDecimal totalTaxBaseVatZero;
		public final SfaDecimal totalTurnoverWithVat;
		public final SfaDecimal totalVatBasic;
		public final SfaDecimal totalVatReduced1;
		public final SfaDecimal totalVatReduced2;
		public final FinancialStatementState state;
		public final String fiscalCode;
		public final SfaDecimal totalTurnoverWithVatZero;
		public final SfaDecimal totalTurnoverWithVatBasic;
		public final SfaDecimal totalTurnoverWithVatVatReduced1;
		public final SfaDecimal totalTurnoverWithVatVatReduced2;
		public final SfaDecimal totalTaxBase;
		public final SfaDecimal totalVat;
		public final SfaDecimal vatRateBasic;
		public final SfaDecimal vatRateReduced1;
		public final SfaDecimal vatRateReduced2;
		public final int validReceiptCount;
		public final SfaDecimal totalPriceCashIncome;
		public final SfaDecimal totalPriceCashDispensing;
		public final SfaDecimal totalPriceRouding;
		public final String headerSetting;
		public final String currencySetting;

		public Json(FinancialStatementBase entity) {
			super(entity);

			createDatetime = entity.getCreateDatetime();
			financialStatementNumber = entity.getFinancialStatementNumber();
			cashRegisterId = entity.getCashRegisterId();
			actualUserId = entity.getActualUserId();
			userDayInfoId = entity.getUserDayInfoId();
			statementDate = entity.getStatementDate();
			cumulativeNegativeTurnoverWithVat = entity.getCumulativeNegativeTurnoverWithVat();
			cumulativeNetTurnoverWithVat = entity.getCumulativeNetTurnoverWithVat();
			cumulativeTurnoverWithVat = entity.getCumulativeTurnoverWithVat();
			totalCancellingReceiptCount = entity.getTotalCancellingReceiptCount();
			totalCancellingTurnoverWithVat = entity.getTotalCancellingTurnoverWithVat();
			totalIncomeWithoutVat = entity.getTotalIncomeWithoutVat();
			totalNegativeReceiptCount = entity.getTotalNegativeReceiptCount();
			totalNegativeTurnoverWithVat = entity.getTotalNegativeTurnoverWithVat();
			totalTaxBaseVatBasic = entity.getTotalTaxBaseVatBasic();
			totalTaxBaseVatReduced1 = entity.getTotalTaxBaseVatReduced1();
			totalTaxBaseVatReduced2 = entity.getTotalTaxBaseVatReduced2();
			totalTaxBaseVatZero = entity.getTotalTaxBaseVatZero();
			totalTurnoverWithVat = entity.getTotalTurnoverWithVat();
			totalVatBasic = entity.getTotalVatBasic();
			totalVatReduced1 = entity.getTotalVatReduced1();
			totalVatReduced2 = entity.getTotalVatReduced2();
			state = entity.getState();
			fiscalCode = entity.getFiscalCode();
			totalTurnoverWithVatZero = entity.getTotalTurnoverWithVatZero();
			totalTurnoverWithVatBasic = entity.getTotalTurnoverWithVatBasic();
			totalTurnoverWithVatVatReduced1 = entity.getTotalTurnoverWithVatVatReduced1();
			totalTurnoverWithVatVatReduced2 = entity.getTotalTurnoverWithVatVatReduced2();
			totalTaxBase = entity.getTotalTaxBase();
			totalVat = entity.getTotalVat();
			vatRateBasic = entity.getVatRateBasic();
			vatRateReduced1 = entity.getVatRateReduced1();
			vatRateReduced2 = entity.getVatRateReduced2();
			validReceiptCount = entity.getValidReceiptCount();
			totalPriceCashIncome = entity.getTotalPriceCashIncome();
			totalPriceCashDispensing = entity.getTotalPriceCashDispensing();
			totalPriceRouding = entity.getTotalPriceRouding();
			headerSetting = entity.getHeaderSetting();
			currencySetting = entity.getCurrencySetting();
		}
	}
}
