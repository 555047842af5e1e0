/*
 * Persistent receipt entity that can be built in three ways: from a sale, as a cancelling
 * counter-receipt of an existing receipt, or as a cash income or dispensing record from a signed
 * amount. Each constructor copies a snapshot of customer and register data into its own columns,
 * calls init for the remaining defaults, and then posts the rounded total to the cash register
 * balance. Later changes such as printing, assigning a financial statement and cancelling go
 * through requestUpload and then save. updateFromJson instead overwrites every column through
 * updateProperties and does not save. Cancelling first runs getCancelValidation, and only then,
 * inside one database transaction, builds the counter-receipt and marks this receipt CANCELED.
 */
package cz.solmetro.sfa.entities.base;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dao.SfaDateType;
import cz.solmetro.amber.dao.SfaDecimalType;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.IJsonProvider;
import cz.solmetro.amber.entities.SequenceGenerator;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.eval.VisibilityEval;
import cz.solmetro.amber.formatters.DefaultContextNameFormatter;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.formatters.SfaDecimalPriceFormatter;
import cz.solmetro.amber.properties.BooleanProperty;
import cz.solmetro.amber.properties.DateProperty;
import cz.solmetro.amber.properties.EntityObjectProperty;
import cz.solmetro.amber.properties.IntegerProperty;
import cz.solmetro.amber.properties.SfaDecimalProperty;
import cz.solmetro.amber.properties.StringProperty;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Address;
import cz.solmetro.sfa.entities.CashRegister;
import cz.solmetro.sfa.entities.CashRegisterType;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerDistributor;
import cz.solmetro.sfa.entities.EETRegistrationState;
import cz.solmetro.sfa.entities.FinancialDocument;
import cz.solmetro.sfa.entities.FinancialStatement;
import cz.solmetro.sfa.entities.FiscalMemorySkReceiptCode;
import cz.solmetro.sfa.entities.PaymentMode;
import cz.solmetro.sfa.entities.Receipt;
import cz.solmetro.sfa.entities.ReceiptItem;
import cz.solmetro.sfa.entities.ReceiptKind;
import cz.solmetro.sfa.entities.ReceiptState;
import cz.solmetro.sfa.entities.ReceiptType;
import cz.solmetro.sfa.entities.Sale;
import cz.solmetro.sfa.entities.SaleItem;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.filters.ReceiptItemFilter;

import java.sql.SQLException;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends FinancialDocument with ReceiptItem lines. The constructors (inside the item loops) and
 * cancelInternal cast this to Receipt, so a subclass other than Receipt fails with
 * ClassCastException wherever those casts run.
 */
public abstract class ReceiptBase extends FinancialDocument<ReceiptItem> implements IJsonProvider
{
	private static final long serialVersionUID = 1L;

	/**
	 * Sequence generators are keyed by fixed UUIDs. The sale constructor passes
	 * SALES_RECEIPT_NUMBER_SEQUENCE_GENERATOR directly. The cash and cancelling constructors reach
	 * their generators only through ReceiptType.getSequenceGenerator, so this class never reads
	 * the two cash constants itself.
	 */
	public static final SequenceGenerator CASH_INCOME_NUMBER_SEQUENCE_GENERATOR = new SequenceGenerator(UUID.fromString("01f26da6-43d1-4f4b-89f4-2ced916912fc"));

	public static final SequenceGenerator CASH_DISPENSING_NUMBER_SEQUENCE_GENERATOR = new SequenceGenerator(UUID.fromString("a3c63383-5028-41d0-b868-f745912d490c"));

	public static final SequenceGenerator SALES_RECEIPT_NUMBER_SEQUENCE_GENERATOR = new SequenceGenerator(UUID.fromString("b817f47a-806f-4ecb-b2de-d1de6264cf3b"));

	/**
	 * Every constructor sets this to an empty string, and finishPrint replaces it with
	 * FiscalMemorySkReceiptCode.format(). getReportNumberFromFiscalCode and
	 * getReceiptNumberFromFiscalCode read its first ten characters.
	 */
	@DatabaseField(canBeNull = false, columnName = Fields.FISCAL_CODE)
	private String _fiscalCode;

	/**
	 * Only cancelInternal sets this to true, and only when the receipt already had a financial
	 * statement assigned. Apart from that it changes only through updateProperties.
	 */
	@DatabaseField(canBeNull = false, columnName = Fields.IS_CANCELLED_AFTER_FINANCIAL_STATEMENT)
	private boolean _isCancelledAfterFinancialStatement;

	/**
	 * No method here sets this except updateProperties, so on a newly built receipt it keeps the
	 * Java default of false.
	 */
	@DatabaseField(canBeNull = false, columnName = Fields.IS_PROCESSED)
	private boolean _isProcessed;

	/**
	 * Stays null until finishPrint stamps the current time. The column is nullable so that
	 * receipts not yet printed can be stored.
	 */
	@DatabaseField(canBeNull = true, columnName = Fields.PRINTING_DATE_TIME)
	private Date _printingDatetime;

	/**
	 * Derived differently per constructor: the sale constructor rounds the VAT total, the
	 * cancelling constructor negates the original's value, and the cash constructor copies the
	 * unrounded total. Each constructor then posts this value to the register balance.
	 */
	@DatabaseField(canBeNull = false, columnName = Fields.TOTAL_PRICE_WITH_VAT_ROUNDED, persisterClass = SfaDecimalType.class)
	private SfaDecimal _totalPriceWithVatRounded;

	/**
	 * Null for cash income and dispensing receipts, which never set it. A cancelling receipt
	 * copies the original receipt's sale id, so both point to the same sale.
	 */
	@DatabaseField(canBeNull = true, columnName = Fields.SALE_ID)
	private UUID _saleId;

	/**
	 * Null until assignFinancialStatement. cancelInternal uses a non-null value here to decide
	 * whether to set the cancelled-after-statement flag.
	 */
	@DatabaseField(canBeNull = true, columnName = Fields.FINANCIAL_STATEMENT_ID)
	private UUID _financialStatementId;

	/**
	 * Set on the original receipt by cancelInternal and points to the counter-receipt that
	 * reversed it. It stays null on receipts that were never cancelled.
	 */
	@DatabaseField(canBeNull = true, columnName = Fields.CANCELLING_RECEIPT_ID)
	private UUID _cancellingReceiptId;

	@DatabaseField(canBeNull = false, columnName = Fields.TYPE, persisterClass = SfaEnumType.class)
	private ReceiptType _type;

	/**
	 * VALID for sale and cash receipts and CANCELLING for counter-receipts. cancelInternal
	 * switches the original to CANCELED, and getCancelValidation rejects kinds that are not
	 * cancellable.
	 */
	@DatabaseField(canBeNull = false, columnName = Fields.KIND, persisterClass = SfaEnumType.class)
	private ReceiptKind _kind;

	@DatabaseField(canBeNull = false, columnName = Fields.CUSTOMER_CODE)
	private String _customerCode;

	@DatabaseField(canBeNull = false, columnName = Fields.CUSTOMER_NAME)
	private String _customerName;

	@DatabaseField(canBeNull = false, columnName = Fields.CUSTOMER_EXTERNAL_CODE)
	private String _customerExternalCode;

	/**
	 * Every constructor sets FINALIZED. finishPrint sets FINALIZED again for sales receipts on an
	 * EET-type register.
	 */
	@DatabaseField(canBeNull = false, columnName = Fields.STATE, persisterClass = SfaEnumType.class)
	private ReceiptState _state;

	@DatabaseField(canBeNull = false, columnName = Fields.IS_SIMPLE_TAX_RECEIPT)
	private boolean _isSimpleTaxReceipt;

	/**
	 * The column is nullable and init always resets it to null. This field and the identification,
	 * BKP, PKP, simple-mode and EET-state columns below are only reset by init, and they receive
	 * other values only through updateProperties.
	 */
	@DatabaseField(canBeNull = true, columnName = Fields.SALES_PLACE_IDENTIFICATION)
	private Integer _salesPlaceIdentification;

	@DatabaseField(canBeNull = false, columnName = Fields.CASH_REGISTER_IDENTIFICATION)
	private String _cashRegisterIdentification;

	@DatabaseField(canBeNull = false, columnName = Fields.BKP)
	private String _bkp;

	@DatabaseField(canBeNull = false, columnName = Fields.PKP)
	private String _pkp;

	@DatabaseField(canBeNull = false, columnName = Fields.IS_SIMPLE_MODE)
	private boolean _isSimpleMode;

	@DatabaseField(canBeNull = false, columnName = Fields.EET_REGISTRATION_STATE, persisterClass = SfaEnumType.class)
	private EETRegistrationState _eetRegistrationState;

	/**
	 * Every constructor sets NOT_SET, and only updateProperties can change it.
	 */
	@DatabaseField(canBeNull = false, columnName = Fields.CREATED_IN_ENVIRONMENT, persisterClass = SfaEnumType.class)
	private ReceiptEnvironmentMode _createdInEnvironment;

	/**
	 * Always the rounded total minus the unrounded total. It is negated for counter-receipts and
	 * zero for cash records, because their rounded total is the unrounded one.
	 */
	@DatabaseField(canBeNull = false, columnName = Fields.PRICE_ROUNDING, persisterClass = SfaDecimalType.class)
	private SfaDecimal _priceRounding;

	/**
	 * These customer identification and invoice address columns are snapshots taken at creation.
	 * They are empty strings for cash records and for a cancelled receipt without a customer,
	 * which satisfies the non-null constraint.
	 */
	@DatabaseField(canBeNull = false, columnName = Fields.CUSTOMER_ICO)
	private String _customerIco;

	@DatabaseField(canBeNull = false, columnName = Fields.CUSTOMER_DIC)
	private String _customerDic;

	@DatabaseField(canBeNull = false, columnName = Fields.CUSTOMER_INVOICE_NAME)
	private String _customerInvoiceName;

	@DatabaseField(canBeNull = false, columnName = Fields.CUSTOMER_INVOICE_CITY)
	private String _customerInvoiceCity;

	@DatabaseField(canBeNull = false, columnName = Fields.CUSTOMER_INVOICE_ZIP)
	private String _customerInvoiceZip;

	@DatabaseField(canBeNull = false, columnName = Fields.CUSTOMER_INVOICE_STREET)
	private String _customerInvoiceStreet;

	@DatabaseField(canBeNull = false, columnName = Fields.CUSTOMER_INVOICE_LAND_REGISTRY_NUMBER)
	private String _customerInvoiceLandRegistryNumber;

	@DatabaseField(canBeNull = false, columnName = Fields.CUSTOMER_INVOICE_HOUSE_NUMBER)
	private String _customerInvoiceHouseNumber;

	/**
	 * A snapshot of the register type at creation. isEetType compares this stored id, not the live
	 * register.
	 */
	@DatabaseField(canBeNull = true, columnName = Fields.CASH_REGISTER_TYPE_ID)
	private UUID _cashRegisterTypeId;

	@DatabaseField(canBeNull = false, columnName = Fields.CASH_REGISTER_CODE)
	private String _cashRegisterCode;

	/**
	 * Only the cancelling constructor fills this, with the original receipt's document number. The
	 * other constructors leave it empty.
	 */
	@DatabaseField(canBeNull = false, columnName = Fields.CANCELLED_RECEIPT_DOCUMENT_NUMBER)
	private String _cancelledReceiptDocumentNumber;

	/**
	 * The sale constructor takes the sale payment type's default mode, the cancelling constructor
	 * copies the original's mode, and cash records always use the Cash payment mode.
	 */
	@DatabaseField(canBeNull = false, columnName = Fields.PAYMENT_MODE_ID)
	private UUID _paymentModeId;

	@DatabaseField(canBeNull = true, columnName = Fields.SALE_REALIZATION_DATETIME)
	private Date _saleRealizationDatetime;

	/**
	 * init copies this from the register's header setting at creation, so later register changes
	 * do not alter stored receipts.
	 */
	@DatabaseField(canBeNull = false, columnName = Fields.HEADER_SETTING)
	private String _headerSetting;

	@DatabaseField(canBeNull = false, columnName = Fields.CURRENCY_SETTING)
	private String _currencySetting;

	@DatabaseField(canBeNull = false, columnName = Fields.AMOUNT_OF_MIN_UNITS, persisterClass = SfaDecimalType.class)
	private SfaDecimal _amountOfMinUnits;

	@DatabaseField(canBeNull = false, columnName = Fields.CODE)
	private String _code;

	/**
	 * init fills the contact name, email and phone from the customer passed to it. The
	 * registration text and web page are always empty at creation.
	 */
	@DatabaseField(canBeNull = false, columnName = Fields.CUSTOMER_CONTACT_NAME)
	private String _customerContactName;

	@DatabaseField(canBeNull = false, columnName = Fields.CUSTOMER_EMAIL)
	private String _customerEmail;

	@DatabaseField(canBeNull = false, columnName = Fields.CUSTOMER_PHONE)
	private String _customerPhone;

	@DatabaseField(canBeNull = false, columnName = Fields.CUSTOMER_REGISTRATION_TEXT)
	private String _customerRegistrationText;

	@DatabaseField(canBeNull = false, columnName = Fields.CUSTOMER_WEB_PAGE_ADDRESS)
	private String _customerWebPageAddress;

	/**
	 * init sets every distributor column to empty at creation. They receive values only through
	 * updateProperties.
	 */
	@DatabaseField(canBeNull = false, columnName = Fields.DISTRIBUTOR_ADDRESS_CITY)
	private String _distributorAddressCity;

	@DatabaseField(canBeNull = false, columnName = Fields.DISTRIBUTOR_ADDRESS_STREET)
	private String _distributorAddressStreet;

	@DatabaseField(canBeNull = false, columnName = Fields.DISTRIBUTOR_ADDRESS_ZIP)
	private String _distributorAddressZip;

	@DatabaseField(canBeNull = false, columnName = Fields.DISTRIBUTOR_DIC)
	private String _distributorDIC;

	@DatabaseField(canBeNull = false, columnName = Fields.DISTRIBUTOR_EMAIL)
	private String _distributorEmail;

	@DatabaseField(canBeNull = false, columnName = Fields.DISTRIBUTOR_ICO)
	private String _distributorICO;

	/**
	 * The only nullable distributor column. init never touches it, so it stays null until
	 * updateProperties sets it.
	 */
	@DatabaseField(canBeNull = true, columnName = Fields.DISTRIBUTOR_ID)
	private UUID _distributorId;

	@DatabaseField(canBeNull = false, columnName = Fields.DISTRIBUTOR_NAME)
	private String _distributorName;

	@DatabaseField(canBeNull = false, columnName = Fields.DISTRIBUTOR_PHONE)
	private String _distributorPhone;

	@DatabaseField(canBeNull = false, columnName = Fields.DISTRIBUTOR_REGISTRATION_TEXT)
	private String _distributorRegistrationText;

	@DatabaseField(canBeNull = false, columnName = Fields.DISTRIBUTOR_WEB_PAGE_ADDRESS)
	private String _distributorWebPageAddress;

	/**
	 * init sets the due, issue and taxable fulfilment dates to the same receipt date, or to today
	 * when no date is given.
	 */
	@DatabaseField(canBeNull = false, columnName = Fields.DUE_DATE, persisterClass = SfaDateType.class)
	private SfaDate _dueDate;

	@DatabaseField(canBeNull = false, columnName = Fields.ISSUE_DATE, persisterClass = SfaDateType.class)
	private SfaDate _issueDate;

	@DatabaseField(canBeNull = false, columnName = Fields.ISSUER_NAME)
	private String _issuerName;

	@DatabaseField(canBeNull = false, columnName = Fields.IS_VISIBLE_ON_BRANCHES)
	private boolean _isVisibleOnBranches;

	@DatabaseField(canBeNull = false, columnName = Fields.ORDER_NUMBER)
	private String _orderNumber;

	/**
	 * init sets both paid and unpaid to zero. isPaid, isOverdue and getDaysOverdue work on these
	 * values and the due date.
	 */
	@DatabaseField(canBeNull = false, columnName = Fields.PAID_PRICE_WITH_VAT, persisterClass = SfaDecimalType.class)
	private SfaDecimal _paidPriceWithVAT;

	@DatabaseField(canBeNull = false, columnName = Fields.REFERENCE_NUMBER)
	private String _referenceNumber;

	@DatabaseField(canBeNull = false, columnName = Fields.TAXABLE_FULFILMENT_DATE, persisterClass = SfaDateType.class)
	private SfaDate _taxableFulfilmentDate;

	@DatabaseField(canBeNull = false, columnName = Fields.UNPAID_PRICE_WITH_VAT, persisterClass = SfaDecimalType.class)
	private SfaDecimal _unpaidPriceWithVAT;

	// Constructors

	protected ReceiptBase()
	{
	}

	/**
	 * Builds a sales receipt from a sale: it copies the qualifying sale items, rounds the total,
	 * snapshots the customer and register, and finally posts the rounded total to the sale's cash
	 * register.
	 */
	public ReceiptBase(Sale sale) throws Exception
	{
		// Numbering always uses the sales-receipt generator, prefix and listener, whatever the
		// sale contains.
		super(sale, false, SALES_RECEIPT_NUMBER_SEQUENCE_GENERATOR, ReceiptType.SALES_RECEIPT.getDocumentNumberPrefix(), ReceiptType.SALES_RECEIPT.getNewNumberListener());

		this._fiscalCode = "";
		this._saleId = sale.getId();
		this._type = ReceiptType.SALES_RECEIPT;
		this._kind = ReceiptKind.VALID;
		this._customerCode = sale.getCustomer().getCode();
		this._customerName = sale.getCustomer().getName();
		this._customerExternalCode = sale.getCustomer().getExternalCode();
		this._state = ReceiptState.FINALIZED;
		this._isSimpleTaxReceipt = sale.getCustomer().getIsSimpleTaxReceiptAllowed();
		this._createdInEnvironment = ReceiptEnvironmentMode.NOT_SET;

		// Only active items with an amount above zero become receipt lines. Deleted lines and
		// lines with zero or negative amounts never appear on the receipt.
		for (SaleItem item : sale.getItems())
		{
			if (item.getState() == EntityState.Active && item.getAmount().moreThan(SfaDecimal.ZERO))
			{
				this.addItem(new ReceiptItem((Receipt) this, item));
			}
		}

		// Rounded to the number of digits set for van-selling receipt prices. This runs after the
		// item loop, so every copied line has already been added.
		this._totalPriceWithVatRounded = round(this.getTotalPriceWithVat());

		// Example: a rounded total of 124.00 and an exact total of 123.60 give a price rounding of
		// 0.40. The sum of exact total and rounding always equals the rounded total.
		this._priceRounding = this.getTotalPriceWithVatRounded().subtract(this.getTotalPriceWithVat());
		this._customerIco = sale.getCustomer().getICO();
		this._customerDic = sale.getCustomer().getDIC();
		this._customerInvoiceName = sale.getCustomer().getInvoiceName();
		this._customerInvoiceCity = sale.getCustomer().getInvoiceCity();
		this._customerInvoiceZip = sale.getCustomer().getInvoiceZip();
		this._customerInvoiceStreet = sale.getCustomer().getInvoiceStreet();
		this._customerInvoiceLandRegistryNumber = sale.getCustomer().getInvoiceLandRegistryNumber();
		this._customerInvoiceHouseNumber = sale.getCustomer().getInvoiceHouseNumber();
		this._cashRegisterTypeId = sale.getCashRegister().getTypeId();
		this._cashRegisterCode = sale.getCashRegister().getCode();
		this._cancelledReceiptDocumentNumber = "";
		this._saleRealizationDatetime = sale.getRealizationDatetime();
		// Uses the payment mode that the sale's payment type names as its default, not a mode
		// chosen on the sale itself.
		this._paymentModeId = sale.getPaymentType().getDefaultPaymentModeId();

		// init runs after the snapshot fields. It reads getCashRegister() for the header setting,
		// so the register must already be resolvable when this call happens.
		this.init(sale.getCustomer(), sale.getRealizationDatetime());

		// This is the last step, so the posted amount is the final rounded total. Example: a
		// rounded total of 124.00 raises the register balance by 124.00.
		sale.getCashRegister().changeCurrentFinancialStatus(this._totalPriceWithVatRounded);
	}

	/**
	 * Builds the counter-receipt that cancels the given receipt. It copies the lines and snapshot
	 * data, negates the money values and posts the negative total to the original's register.
	 */
	public ReceiptBase(Receipt receipt) throws Exception
	{
		// Numbering follows the original's type, so cancelling a cash income receipt takes a
		// cash-income number and cancelling a sales receipt takes a sales-receipt number.
		super(receipt, true, receipt.getType().getSequenceGenerator(), receipt.getType().getDocumentNumberPrefix(), receipt.getType().getNewNumberListener());

		this._fiscalCode = "";
		this._saleId = receipt.getSaleId();
		this._type = receipt.getType();
		// Marks the new receipt as the cancelling one. cancelInternal separately switches the
		// original to CANCELED.
		this._kind = ReceiptKind.CANCELLING;
		this._state = ReceiptState.FINALIZED;
		this._isSimpleTaxReceipt = receipt.getIsSimpleTaxReceipt();
		this._createdInEnvironment = ReceiptEnvironmentMode.NOT_SET;

		// Uses the same filter as the sale constructor, so lines that were inactive or had no
		// positive amount on the original are not reversed.
		for (ReceiptItem item : receipt.getItems())
		{
			if (item.getState() == EntityState.Active && item.getAmount().moreThan(SfaDecimal.ZERO))
			{
				this.addItem(new ReceiptItem((Receipt) this, item));
			}
		}

		// Example: an original rounded total of 124.00 becomes -124.00 here, and a rounding of
		// 0.40 becomes -0.40 on the next line.
		this._totalPriceWithVatRounded = receipt.getTotalPriceWithVatRounded().multiply(-1);

		this._priceRounding = receipt.getPriceRounding().multiply(-1);
		// The customer is read once. Every customer-derived column, and init's contact fields,
		// fall back to empty strings when it is null.
		Customer customer = receipt.getCustomer();
		this._customerCode = customer == null ? "" : customer.getCode();
		this._customerName = customer == null ? "" : customer.getName();
		this._customerExternalCode = customer == null ? "" : customer.getExternalCode();
		this._customerIco = customer == null ? "" : customer.getICO();
		this._customerDic = customer == null ? "" : customer.getDIC();
		this._customerInvoiceName = customer == null ? "" : customer.getInvoiceName();
		this._customerInvoiceCity = customer == null ? "" : customer.getInvoiceCity();
		this._customerInvoiceZip = customer == null ? "" : customer.getInvoiceZip();
		this._customerInvoiceStreet = customer == null ? "" : customer.getInvoiceStreet();
		this._customerInvoiceLandRegistryNumber = customer == null ? "" : customer.getInvoiceLandRegistryNumber();
		this._customerInvoiceHouseNumber = customer == null ? "" : customer.getInvoiceHouseNumber();
		this._cashRegisterTypeId = receipt.getCashRegisterTypeId();
		this._cashRegisterCode = receipt.getCashRegisterCode();
		// Keeps the original's document number so the counter-receipt can show which receipt it
		// reverses.
		this._cancelledReceiptDocumentNumber = receipt.getDocumentNumber();
		this._saleRealizationDatetime = receipt.getSaleRealizationDatetime();
		this._paymentModeId = receipt.getPaymentModeId();

		// A null realization datetime, as on cash records, makes init use today's date for all
		// three date columns.
		this.init(customer, receipt.getSaleRealizationDatetime());

		// Posts the negated total to the original's register, undoing the original's posting.
		// Example: a 124.00 sale followed by its cancellation leaves the balance unchanged.
		receipt.getCashRegister().changeCurrentFinancialStatus(this._totalPriceWithVatRounded);
	}

	// Cash income, Cash dispensing

	public ReceiptBase(CashRegister cashRegister, SfaDecimal price) throws Exception
	{
		// receipt number
		super(cashRegister, price, price.lessThan(SfaDecimal.ZERO) ? ReceiptType.CASH_DISPENSING.getSequenceGenerator() : ReceiptType.CASH_INCOME.getSequenceGenerator(), (price.lessThan(SfaDecimal.ZERO) ? ReceiptType.CASH_DISPENSING : ReceiptType.CASH_INCOME).getDocumentNumberPrefix(), price.lessThan(SfaDecimal.ZERO) ? ReceiptType.CASH_DISPENSING.getNewNumberListener() : ReceiptType.CASH_INCOME.getNewNumberListener());

		// Handles cash income and dispensing. The sign of price decides the type, and the super
		// call makes the same choice for the generator, prefix and listener, so numbering and type
		// always agree.
		this._fiscalCode = "";
		// Example: a price of -500 gives CASH_DISPENSING and 500 gives CASH_INCOME. A zero price
		// also counts as CASH_INCOME, because only values below zero choose dispensing.
		this._type = price.lessThan(SfaDecimal.ZERO) ? ReceiptType.CASH_DISPENSING : ReceiptType.CASH_INCOME;
		this._kind = ReceiptKind.VALID;
		this._customerCode = "";
		this._customerName = "";
		this._customerExternalCode = "";
		this._state = ReceiptState.FINALIZED;
		// Cash records are always flagged as simple tax receipts and carry no customer data.
		this._isSimpleTaxReceipt = true;
		this._createdInEnvironment = ReceiptEnvironmentMode.NOT_SET;
		// No rounding is applied to cash records, so the next line always yields a price rounding
		// of zero.
		this._totalPriceWithVatRounded = this.getTotalPriceWithVat();
		this._priceRounding = this.getTotalPriceWithVatRounded().subtract(this.getTotalPriceWithVat());
		this._customerIco = "";
		this._customerDic = "";
		this._customerInvoiceName = "";
		this._customerInvoiceCity = "";
		this._customerInvoiceZip = "";
		this._customerInvoiceStreet = "";
		this._customerInvoiceLandRegistryNumber = "";
		this._customerInvoiceHouseNumber = "";
		this._cashRegisterTypeId = cashRegister.getTypeId();
		this._cashRegisterCode = cashRegister.getCode();
		this._cancelledReceiptDocumentNumber = "";
		// Cash records always use the Cash payment mode constant, with no lookup through a payment
		// type.
		this._paymentModeId = CatalogContainer.PaymentModes.Cash;

		// Passing nulls leaves the customer contact fields empty and dates every date column
		// today.
		this.init(null, null);

		// Posts the signed amount, so dispensing lowers the register balance and income raises it.
		// Example: -500 reduces the balance by 500.
		cashRegister.changeCurrentFinancialStatus(this._totalPriceWithVatRounded);
	}

	/**
	 * Loads only active lines whose receipt id equals this receipt's id. Every call builds a new
	 * collection and filter.
	 */
	@Override
	protected EntityCollection<ReceiptItem> getItemsInternal()
	{
		ReceiptItemFilter filter = new ReceiptItemFilter();
		filter.state = EntityState.Active;
		filter.receiptId = this.getId();

		return new EntityCollection<ReceiptItem>(ReceiptItem.class, filter);
	}

	// Properties

	public String getFiscalCode()
	{
		return _fiscalCode;
	}

	public boolean getIsCancelledAfterFinancialStatement()
	{
		return _isCancelledAfterFinancialStatement;
	}

	public boolean getIsProcessed()
	{
		return _isProcessed;
	}

	public Date getPrintingDatetime()
	{
		return _printingDatetime;
	}

	public SfaDecimal getTotalPriceWithVatRounded()
	{
		return _totalPriceWithVatRounded;
	}

	public UUID getSaleId()
	{
		return _saleId;
	}

	public Sale getSale()
	{
		// Loads through the DAO on every call instead of caching. Cash records never set _saleId,
		// so there is nothing to load for them.
		return getDao(Sale.class).load(_saleId);
	}

	public UUID getFinancialStatementId()
	{
		return _financialStatementId;
	}

	public FinancialStatement getFinancialStatement()
	{
		// The id is null until assignFinancialStatement runs, so receipts not yet included in a
		// statement have no statement to load.
		return getDao(FinancialStatement.class).load(_financialStatementId);
	}

	public UUID getCancellingReceiptId()
	{
		return _cancellingReceiptId;
	}

	public Receipt getCancellingReceipt()
	{
		// Resolves the counter-receipt recorded by cancelInternal. It is meaningful only after
		// this receipt has been cancelled.
		return getDao(Receipt.class).load(_cancellingReceiptId);
	}

	public ReceiptType getType()
	{
		return _type;
	}

	public ReceiptKind getKind()
	{
		return _kind;
	}

	public String getCustomerCode()
	{
		return _customerCode;
	}

	public String getCustomerName()
	{
		return _customerName;
	}

	public String getCustomerExternalCode()
	{
		return _customerExternalCode;
	}

	public ReceiptState getState()
	{
		return _state;
	}

	public boolean getIsSimpleTaxReceipt()
	{
		return _isSimpleTaxReceipt;
	}

	public Integer getSalesPlaceIdentification()
	{
		return _salesPlaceIdentification;
	}

	public String getCashRegisterIdentification()
	{
		return _cashRegisterIdentification;
	}

	public String getBKP()
	{
		return _bkp;
	}

	public String getPKP()
	{
		return _pkp;
	}

	public boolean getIsSimpleMode()
	{
		return _isSimpleMode;
	}

	public EETRegistrationState getEETRegistrationState()
	{
		return _eetRegistrationState;
	}

	public ReceiptEnvironmentMode getCreatedInEnvironment()
	{
		return _createdInEnvironment;
	}

	public SfaDecimal getPriceRounding()
	{
		return _priceRounding;
	}

	public String getCustomerIco()
	{
		return _customerIco;
	}

	public String getCustomerDic()
	{
		return _customerDic;
	}

	public String getCustomerInvoiceName()
	{
		return _customerInvoiceName;
	}

	public String getCustomerInvoiceCity()
	{
		return _customerInvoiceCity;
	}

	public String getCustomerInvoiceZip()
	{
		return _customerInvoiceZip;
	}

	public String getCustomerInvoiceStreet()
	{
		return _customerInvoiceStreet;
	}

	public String getCustomerInvoiceLandRegistryNumber()
	{
		return _customerInvoiceLandRegistryNumber;
	}

	public String getCustomerInvoiceHouseNumber()
	{
		return _customerInvoiceHouseNumber;
	}

	public UUID getCashRegisterTypeId()
	{
		return _cashRegisterTypeId;
	}

	public String getCashRegisterCode()
	{
		return _cashRegisterCode;
	}

	public String getCancelledReceiptDocumentNumber()
	{
		return _cancelledReceiptDocumentNumber;
	}

	public Date getSaleRealizationDatetime()
	{
		return _saleRealizationDatetime;
	}

	public String getHeaderSetting()
	{
		return _headerSetting;
	}

	public String getCurrencySetting()
	{
		return _currencySetting;
	}

	public SfaDecimal getAmountOfMinUnits()
	{
		return _amountOfMinUnits;
	}

	public String getCode()
	{
		return _code;
	}

	public String getCustomerContactName()
	{
		return _customerContactName;
	}

	public String getCustomerEmail()
	{
		return _customerEmail;
	}

	public String getCustomerPhone()
	{
		return _customerPhone;
	}

	public String getCustomerRegistrationText()
	{
		return _customerRegistrationText;
	}

	public String getCustomerWebPageAddress()
	{
		return _customerWebPageAddress;
	}

	public String getDistributorAddressCity()
	{
		return _distributorAddressCity;
	}

	public String getDistributorAddressStreet()
	{
		return _distributorAddressStreet;
	}

	public String getDistributorAddressZip()
	{
		return _distributorAddressZip;
	}

	public String getDistributorDIC()
	{
		return _distributorDIC;
	}

	public String getDistributorEmail()
	{
		return _distributorEmail;
	}

	public String getDistributorICO()
	{
		return _distributorICO;
	}

	public UUID getDistributorId()
	{
		return _distributorId;
	}

	public CustomerDistributor getDistributor()
	{
		// No constructor sets _distributorId, so this loads something only after updateProperties
		// has supplied an id.
		return getDao(CustomerDistributor.class).load(_distributorId);
	}

	public String getDistributorName()
	{
		return _distributorName;
	}

	public String getDistributorPhone()
	{
		return _distributorPhone;
	}

	public String getDistributorRegistrationText()
	{
		return _distributorRegistrationText;
	}

	public String getDistributorWebPageAddress()
	{
		return _distributorWebPageAddress;
	}

	public SfaDate getDueDate()
	{
		return _dueDate;
	}

	public SfaDate getIssueDate()
	{
		return _issueDate;
	}

	public String getIssuerName()
	{
		return _issuerName;
	}

	public boolean getIsVisibleOnBranches()
	{
		return _isVisibleOnBranches;
	}

	public String getOrderNumber()
	{
		return _orderNumber;
	}

	public SfaDecimal getPaidPriceWithVAT()
	{
		return _paidPriceWithVAT;
	}

	public UUID getPaymentModeId()
	{
		return _paymentModeId;
	}

	public PaymentMode getPaymentMode()
	{
		// Looks the mode up by the stored id each time. The column is non-null, so every
		// constructor sets it.
		return getDao(PaymentMode.class).load(_paymentModeId);
	}

	public String getReferenceNumber()
	{
		return _referenceNumber;
	}

	public SfaDate getTaxableFulfilmentDate()
	{
		return _taxableFulfilmentDate;
	}

	public SfaDecimal getUnpaidPriceWithVAT()
	{
		return _unpaidPriceWithVAT;
	}

	// Methods

	public boolean isForCustomer()
	{
		// The answer depends only on the receipt type, not on whether customer columns are filled.
		return this.getType().isForCustomer();
	}

	public int getReportNumberFromFiscalCode()
	{
		// Codes shorter than ten characters, including the empty code of a receipt not yet
		// printed, give zero here and in the receipt-number method.
		if (this._fiscalCode.length() < 10)
		{
			return 0;
		}

		// Characters 0 to 4 are parsed as a decimal number. Example: "0012300045" gives report
		// 123, and the next method gives receipt 45. Non-digit characters make Integer.parseInt
		// throw NumberFormatException.
		return Integer.parseInt(this._fiscalCode.substring(0, 5));
	}

	public int getReceiptNumberFromFiscalCode()
	{
		if (this._fiscalCode.length() < 10)
		{
			return 0;
		}

		// Reads characters 5 to 9 of the same code, so both numbers come from the first ten
		// characters.
		return Integer.parseInt(this._fiscalCode.substring(5, 10));
	}

	public boolean isPrintCopyAllowed()
	{
		// Sales receipts always allow a copy. Other types allow one only when the receipt's
		// register exists and does not make printing mandatory.
		return this.getType() == ReceiptType.SALES_RECEIPT || (this.getCashRegister() != null && !this.getCashRegister().isPrintingMandatory());
	}

	public void assignFinancialStatement(FinancialStatement financialStatement)
	{
		// Java evaluates the first argument before the assignment in the second, so requestUpload
		// receives the old id and then the new one, and the field already holds the new id when it
		// runs. The same pattern is used in every change method here.
		this.requestUpload(this._financialStatementId, this._financialStatementId = financialStatement.getId());

		// Saves at once, so assigning a statement persists the change without a separate save
		// call.
		this.save();
	}

	public boolean isCancelAllowed()
	{
		// Returns false for every receipt. cancel does not call it and relies on
		// getCancelValidation instead.
		return false;
	}

	public ResultCollection cancel(final Context context) throws Exception
	{
		// Validation runs outside the transaction, so a rejected cancel changes nothing in the
		// database.
		ResultCollection result = this.getCancelValidation(context);
		if (!result.isSuccess())
		{
			// The message holds the document number, the id and all error descriptions gathered by
			// getCancelValidation, so every reason for refusal is reported together.
			String message = String.format("Cannot cancel receipt (%s, {%s}): %s", this.getDocumentNumber(), this.getId(), result.getDescriptions());
			throw new Exception(message);
		}

		// Building the counter-receipt, posting its negative total and saving this receipt all
		// happen in cancelInternal. Running it in one transaction keeps those writes together: if
		// any step throws, the exception propagates out of cancel.
		DbAdapter.getInstance().getDb().doTransaction(new Callable<Void>()
		{
			public Void call() throws Exception
			{
				cancelInternal();
				return null;
			}
		});
		// Returns the same successful collection that validation produced.
		return result;
	}

	/**
	 * Gives every column the constructors leave unset a non-null default. It must run after super,
	 * because it reads getCashRegister(), and every constructor calls it before posting to the
	 * register.
	 */
	private void init(Customer customer, Date receiptDate)
	{
		this._salesPlaceIdentification = null;
		this._cashRegisterIdentification = "";
		this._bkp = "";
		this._pkp = "";
		this._isSimpleMode = true;
		this._eetRegistrationState = EETRegistrationState.NOT_SET;
		// The header setting is copied from the register, so a later change to the register's
		// header does not alter receipts already stored.
		this._headerSetting = this.getCashRegister().getHeaderSetting();
		// The currency comes from the application default, not from the sale or the register.
		this._currencySetting = Setting.getDefaultCurrency();
		this._amountOfMinUnits = SfaDecimal.ZERO;
		this._code = "";
		// A null customer, as in cash records or cancelled receipts without a customer, leaves
		// contact name, email and phone empty.
		this._customerContactName = customer == null ? "" : customer.getContactName();
		this._customerEmail = customer == null ? "" : customer.getEmail();
		this._customerPhone = customer == null ? "" : customer.getPhone();
		this._customerRegistrationText = "";
		this._customerWebPageAddress = "";
		this._distributorAddressCity = "";
		this._distributorAddressStreet = "";
		this._distributorAddressZip = "";
		this._distributorDIC = "";
		this._distributorEmail = "";
		this._distributorICO = "";
		this._distributorName = "";
		this._distributorPhone = "";
		this._distributorRegistrationText = "";
		this._distributorWebPageAddress = "";
		// Each of the three dates gets its own SfaDate built from receiptDate, or today's date
		// when receiptDate is null.
		this._dueDate = receiptDate == null ? SfaDate.getToday() : new SfaDate(receiptDate);
		this._issueDate = receiptDate == null ? SfaDate.getToday() : new SfaDate(receiptDate);
		this._issuerName = "";
		this._orderNumber = "";
		this._paidPriceWithVAT = SfaDecimal.ZERO;
		this._referenceNumber = "";
		this._taxableFulfilmentDate = receiptDate == null ? SfaDate.getToday() : new SfaDate(receiptDate);
		this._unpaidPriceWithVAT = SfaDecimal.ZERO;
	}

	private void recalcByItems()
	{

	}

	/**
	 * Collects every failing check instead of stopping at the first one, so the caller sees all
	 * reasons together. The result is successful only when no error was added.
	 */
	public ResultCollection getCancelValidation(Context context)
	{
		ResultCollection result = new ResultCollection();

		// The current register comes from the application configuration, not from the receipt.
		CashRegister currentCashRegister = ((SfaApp) SfaApp.getInstance()).getSfaConfig().getCurrentCashRegister();
		// Cancelling is allowed only on the register that issued the receipt. The comparison uses
		// the receipt's own register id.
		if (!this.getCashRegisterId().equals(currentCashRegister.getId()))
		{
			result.addError(context.getString(R.string.receipt_cancel_validation_cash_register_error));
		}
		// State, type and kind each carry their own cancellable flag, and each failure adds a
		// separate localized message naming the offending value.
		if (!this.getState().isCancellable())
		{
			result.addError(context.getString(R.string.receipt_cancel_validation_state_error, this.getState().getName(context)));
		}
		if (!this.getType().isCancellable())
		{
			result.addError(context.getString(R.string.receipt_cancel_validation_type_error, this.getType().getName(context)));
		}
		if (!this.getKind().isCancellable())
		{
			result.addError(context.getString(R.string.receipt_cancel_validation_kind_error, this.getKind().getName(context)));
		}
		// The current balance must cover the rounded total that cancelling will take back.
		// Example: a balance of 100 and a receipt total of 150 add an error, while a balance of
		// 150 passes.
		if (currentCashRegister.getCurrentFinancialStatus().lessThan(this.getTotalPriceWithVatRounded()))
		{
			result.addError(context.getString(R.string.sale_cancel_validation_financial_status_error));
		}

		// Appends the register's own validation for a balance change, after this class's checks.
		result.add(currentCashRegister.getChangeStatusValidation(context));
		return result;
	}

	protected void cancelInternal() throws Exception
	{
		// The counter-receipt is built from this receipt, and its creation posts the negative
		// total to the register. cancel calls this inside the transaction it opens.
		Receipt cancelReceipt = new Receipt((Receipt) this);

		// Records the switch to CANCELED and the link to the counter-receipt using the
		// old-then-new requestUpload pattern.
		this.requestUpload(this._kind, this._kind = ReceiptKind.CANCELED);
		this.requestUpload(this._cancellingReceiptId, this._cancellingReceiptId = cancelReceipt.getId());
		// The flag is set only when a financial statement was already assigned, marking a
		// cancellation made after the statement.
		if (this.getFinancialStatementId() != null)
		{
			this.requestUpload(this._isCancelledAfterFinancialStatement, this._isCancelledAfterFinancialStatement = true);
		}

		// The counter-receipt is saved elsewhere; this save persists only the original receipt's
		// changes.
		this.save();
	}

	@Override
	public void updateFromJson(JSONObject jsonObject) throws JSONException, SQLException, SfaException
	{
		// Base-class fields are read first. This class's columns then come from the same JSON
		// object.
		super.updateFromJson(jsonObject);

		// Arguments are positional and must follow updateProperties' parameter order exactly,
		// because swapping two String arguments still compiles. In the date, UUID and integer
		// readers the boolean flag is true exactly for the columns declared nullable.
		this.updateProperties(

		JsonUtility.GetString(jsonObject, "FiscalCode"), JsonUtility.GetBoolean(jsonObject, "IsCancelledAfterFinancialStatement", false), JsonUtility.GetBoolean(jsonObject, "IsProcessed", false), JsonUtility.GetDate(jsonObject, "PrintingDatetime", true), JsonUtility.GetSfaDecimal(jsonObject, "TotalPriceWithVatRounded", false), JsonUtility.GetUUID(jsonObject, "SaleId", true), JsonUtility.GetUUID(jsonObject, "FinancialStatementId", true), JsonUtility.GetUUID(jsonObject, "CancellingReceiptId", true), JsonUtility.GetEnum(jsonObject, "Type", false, ReceiptType.class), JsonUtility.GetEnum(jsonObject, "Kind", false, ReceiptKind.class), JsonUtility.GetString(jsonObject, "CustomerCode"), JsonUtility.GetString(jsonObject, "CustomerName"), JsonUtility.GetString(jsonObject, "CustomerExternalCode"), JsonUtility.GetEnum(jsonObject, "State", false, ReceiptState.class), JsonUtility.GetBoolean(jsonObject, "IsSimpleTaxReceipt", false),

		JsonUtility.GetInteger(jsonObject, "SalesPlaceIdentification", true), JsonUtility.GetString(jsonObject, "CashRegisterIdentification"), JsonUtility.GetString(jsonObject, "BKP"), JsonUtility.GetString(jsonObject, "PKP"), JsonUtility.GetBoolean(jsonObject, "IsSimpleMode", false), JsonUtility.GetEnum(jsonObject, "EETRegistrationState", false, EETRegistrationState.class), JsonUtility.GetEnum(jsonObject, "CreatedInEnvironment", false, ReceiptEnvironmentMode.class), JsonUtility.GetSfaDecimal(jsonObject, "PriceRounding", false), JsonUtility.GetString(jsonObject, "CustomerIco"), JsonUtility.GetString(jsonObject, "CustomerDic"), JsonUtility.GetString(jsonObject, "CustomerInvoiceName"), JsonUtility.GetString(jsonObject, "CustomerInvoiceCity"), JsonUtility.GetString(jsonObject, "CustomerInvoiceZip"), JsonUtility.GetString(jsonObject, "CustomerInvoiceStreet"), JsonUtility.GetString(jsonObject, "CustomerInvoiceLandRegistryNumber"), JsonUtility.GetString(jsonObject, "CustomerInvoiceHouseNumber"), JsonUtility.GetUUID(jsonObject, "CashRegisterTypeId", true), JsonUtility.GetString(jsonObject, "CashRegisterCode"), JsonUtility.GetString(jsonObject, "CancelledReceiptDocumentNumber"), JsonUtility.GetDate(jsonObject, "SaleRealizationDatetime", true),

		JsonUtility.GetString(jsonObject, "HeaderSetting"), JsonUtility.GetString(jsonObject, "CurrencySetting"), JsonUtility.GetSfaDecimal(jsonObject, "AmountOfMinUnits", false), JsonUtility.GetString(jsonObject, "Code"), JsonUtility.GetString(jsonObject, "CustomerContactName"), JsonUtility.GetString(jsonObject, "CustomerEmail"), JsonUtility.GetString(jsonObject, "CustomerPhone"), JsonUtility.GetString(jsonObject, "CustomerRegistrationText"), JsonUtility.GetString(jsonObject, "CustomerWebPageAddress"), JsonUtility.GetString(jsonObject, "DistributorAddressCity"), JsonUtility.GetString(jsonObject, "DistributorAddressStreet"), JsonUtility.GetString(jsonObject, "DistributorAddressZip"), JsonUtility.GetString(jsonObject, "DistributorDIC"), JsonUtility.GetString(jsonObject, "DistributorEmail"), JsonUtility.GetString(jsonObject, "DistributorICO"), JsonUtility.GetUUID(jsonObject, "DistributorId", true), JsonUtility.GetString(jsonObject, "DistributorName"), JsonUtility.GetString(jsonObject, "DistributorPhone"), JsonUtility.GetString(jsonObject, "DistributorRegistrationText"), JsonUtility.GetString(jsonObject, "DistributorWebPageAddress"), JsonUtility.GetSfaDate(jsonObject, "DueDate", false), JsonUtility.GetSfaDate(jsonObject, "IssueDate", false), JsonUtility.GetString(jsonObject, "IssuerName"), JsonUtility.GetBoolean(jsonObject, "IsVisibleOnBranches", false), JsonUtility.GetString(jsonObject, "OrderNumber"), JsonUtility.GetSfaDecimal(jsonObject, "PaidPriceWithVAT", false), JsonUtility.GetUUID(jsonObject, "PaymentModeId", false), JsonUtility.GetString(jsonObject, "ReferenceNumber"), JsonUtility.GetSfaDate(jsonObject, "TaxableFulfilmentDate", false), JsonUtility.GetSfaDecimal(jsonObject, "UnpaidPriceWithVAT", false));
	}

	/**
	 * Overwrites all of this class's columns with the given values. It does not call requestUpload
	 * or save, so the caller decides whether and when the receipt is persisted.
	 */
	public void updateProperties(

	String fiscalCode, boolean isCancelledAfterFinancialStatement, boolean isProcessed, Date printingDatetime, SfaDecimal totalPriceWithVatRounded, UUID saleId, UUID financialStatementId, UUID cancellingReceiptId, ReceiptType type, ReceiptKind kind, String customerCode, String customerName, String customerExternalCode, ReceiptState state, boolean isSimpleTaxReceipt,

	Integer salesPlaceIdentification, String cashRegisterIdentification, String bKP, String pKP, boolean isSimpleMode, EETRegistrationState eETRegistrationState, ReceiptEnvironmentMode createdInEnvironment, SfaDecimal priceRounding, String customerIco, String customerDic, String customerInvoiceName, String customerInvoiceCity, String customerInvoiceZip, String customerInvoiceStreet, String customerInvoiceLandRegistryNumber, String customerInvoiceHouseNumber, UUID cashRegisterTypeId, String cashRegisterCode, String cancelledReceiptDocumentNumber, Date saleRealizationDatetime,

	String headerSetting, String currencySetting, SfaDecimal amountOfMinUnits, String code, String customerContactName, String customerEmail, String customerPhone, String customerRegistrationText, String customerWebPageAddress, String distributorAddressCity, String distributorAddressStreet, String distributorAddressZip, String distributorDIC, String distributorEmail, String distributorICO, UUID distributorId, String distributorName, String distributorPhone, String distributorRegistrationText, String distributorWebPageAddress, SfaDate dueDate, SfaDate issueDate, String issuerName, boolean isVisibleOnBranches, String orderNumber, SfaDecimal paidPriceWithVAT, UUID paymentModeId, String referenceNumber, SfaDate taxableFulfilmentDate, SfaDecimal unpaidPriceWithVAT)
	{
		this._fiscalCode = fiscalCode;
		this._isCancelledAfterFinancialStatement = isCancelledAfterFinancialStatement;
		this._isProcessed = isProcessed;
		this._printingDatetime = printingDatetime;
		this._totalPriceWithVatRounded = totalPriceWithVatRounded;
		this._saleId = saleId;
		this._financialStatementId = financialStatementId;
		this._cancellingReceiptId = cancellingReceiptId;
		this._type = type;
		this._kind = kind;
		this._customerCode = customerCode;
		this._customerName = customerName;
		this._customerExternalCode = customerExternalCode;
		this._state = state;
		this._isSimpleTaxReceipt = isSimpleTaxReceipt;

		this._salesPlaceIdentification = salesPlaceIdentification;
		this._cashRegisterIdentification = cashRegisterIdentification;
		this._bkp = bKP;
		this._pkp = pKP;
		this._isSimpleMode = isSimpleMode;
		this._eetRegistrationState = eETRegistrationState;
		this._createdInEnvironment = createdInEnvironment;
		this._priceRounding = priceRounding;
		this._customerIco = customerIco;
		this._customerDic = customerDic;
		this._customerInvoiceName = customerInvoiceName;
		this._customerInvoiceCity = customerInvoiceCity;
		this._customerInvoiceZip = customerInvoiceZip;
		this._customerInvoiceStreet = customerInvoiceStreet;
		this._customerInvoiceLandRegistryNumber = customerInvoiceLandRegistryNumber;
		this._customerInvoiceHouseNumber = customerInvoiceHouseNumber;
		this._cashRegisterTypeId = cashRegisterTypeId;
		this._cashRegisterCode = cashRegisterCode;
		this._cancelledReceiptDocumentNumber = cancelledReceiptDocumentNumber;
		this._saleRealizationDatetime = saleRealizationDatetime;

		this._headerSetting = headerSetting;
		this._currencySetting = currencySetting;
		this._amountOfMinUnits = amountOfMinUnits;
		this._code = code;
		this._customerContactName = customerContactName;
		this._customerEmail = customerEmail;
		this._customerPhone = customerPhone;
		this._customerRegistrationText = customerRegistrationText;
		this._customerWebPageAddress = customerWebPageAddress;
		this._distributorAddressCity = distributorAddressCity;
		this._distributorAddressStreet = distributorAddressStreet;
		this._distributorAddressZip = distributorAddressZip;
		this._distributorDIC = distributorDIC;
		this._distributorEmail = distributorEmail;
		this._distributorICO = distributorICO;
		this._distributorId = distributorId;
		this._distributorName = distributorName;
		this._distributorPhone = distributorPhone;
		this._distributorRegistrationText = distributorRegistrationText;
		this._distributorWebPageAddress = distributorWebPageAddress;
		this._dueDate = dueDate;
		this._issueDate = issueDate;
		this._issuerName = issuerName;
		this._isVisibleOnBranches = isVisibleOnBranches;
		this._orderNumber = orderNumber;
		this._paidPriceWithVAT = paidPriceWithVAT;
		this._paymentModeId = paymentModeId;
		this._referenceNumber = referenceNumber;
		this._taxableFulfilmentDate = taxableFulfilmentDate;
		this._unpaidPriceWithVAT = unpaidPriceWithVAT;
	}

	private void addItem(ReceiptItem item)
	{
		// Adds to the collection returned by getItems(), then calls recalcByItems.
		this.getItems().add(item);

		this.recalcByItems();
	}

	public void finishPrint()
	{
		// Prints without a fiscal memory code, so only the printing time changes, plus the EET
		// posting for sales receipts.
		this.finishPrint(null);
	}

	public void finishPrint(FiscalMemorySkReceiptCode fiscalCode)
	{
		// The register is read once. It is used for the fiscal codes and, for EET sales receipts,
		// for the balance posting.
		CashRegister cashRegister = this.getCashRegister();

		// Each call stamps the current time, so printing again overwrites the earlier time.
		this.requestUpload(this._printingDatetime, this._printingDatetime = new Date());

		if (fiscalCode != null)
		{
			// Stores the formatted fiscal code that getReportNumberFromFiscalCode and
			// getReceiptNumberFromFiscalCode later parse.
			this.requestUpload(this._fiscalCode, this._fiscalCode = fiscalCode.format());
			// The register also records the latest fiscal codes.
			cashRegister.setLastFiscalCodes(fiscalCode);
		}

		// For sales receipts on registers of the EET type, the state is set to FINALIZED and the
		// rounded total is posted to the register balance. Such receipts come with the sale's EET
		// registration, not from the constructor, so this is their only posting.
		if (this.getType() == ReceiptType.SALES_RECEIPT && cashRegister.isEetType())
		{
			this.requestUpload(this._state, this._state = ReceiptState.FINALIZED);
			cashRegister.changeCurrentFinancialStatus(this.getTotalPriceWithVatRounded());
		}

		// One save at the end persists the printing time, the fiscal code and the state together.
		this.save();
	}

	private SfaDecimal round(SfaDecimal price) throws Exception
	{
		// The number of decimal places comes from a setting. Reading it may throw, which is why
		// the sale constructor declares Exception.
		return price.setScale(Setting.getVanSellingRoundingDigitsReceiptPrice());
	}

	public Address getCustomerInvoiceAddress()
	{
		// Builds the address from the snapshot columns stored on the receipt, not from the
		// customer's current data.
		return new Address(this.getCustomerInvoiceName(), this.getCustomerInvoiceCity(), this.getCustomerInvoiceZip(), this.getCustomerInvoiceStreet(), this.getCustomerInvoiceLandRegistryNumber(), this.getCustomerInvoiceHouseNumber());
	}

	public boolean isEetType()
	{
		// Uses the register type id stored at creation, whereas finishPrint asks the live register
		// through its own isEetType method.
		return this.getCashRegisterTypeId().equals(CatalogContainer.CashRegisterTypes.EET_CZ);
	}

	public boolean isPaid()
	{
		// Paid means the unpaid amount is exactly zero. Every new receipt starts with zero unpaid,
		// so it counts as paid.
		return this._unpaidPriceWithVAT.isZero();
	}

	public boolean isOverdue()
	{
		return isOverdue(SfaDate.getToday());
	}

	public boolean isOverdue(SfaDate today)
	{
		// Requires both a positive unpaid amount and a due date before the given day. A zero
		// unpaid amount is never overdue, whatever the due date.
		return this._unpaidPriceWithVAT.moreThan(SfaDecimal.ZERO) && this._dueDate.before(today);
	}

	public int getDaysOverdue()
	{
		// The millisecond difference between today and the due date. It is negative when the due
		// date lies in the future, and the result does not depend on the unpaid amount.
		long diff = SfaDate.getToday().toTime() - this.getDueDate().toTime();

		// TimeUnit division drops any partial day. Example: a due date ten days ago gives 10, and
		// one three days ahead gives -3.
		return (int) TimeUnit.MILLISECONDS.toDays(diff);
	}

	/**
	 * An export snapshot with one public final field per column, filled from the getters after the
	 * base-class fields. It reflects the receipt only at construction time.
	 */
	public static class Json extends FinancialDocumentBase.Json
	{
		public final String fiscalCode;
		public final boolean isCancelledAfterFinancialStatement;
		public final boolean isProcessed;
		public final Date printingDatetime;
		public final SfaDecimal totalPriceWithVatRounded;
		public final UUID saleId;
		public final UUID financialStatementId;
		public final UUID cancellingReceiptId;
		public final ReceiptType type;
		public final ReceiptKind kind;
		public final String customerCode;
		public final String customerName;
		public final String customerExternalCode;
		public final ReceiptState state;
		public final boolean isSimpleTaxReceipt;
		public final Integer salesPlaceIdentification;
		public final String cashRegisterIdentification;
		public final String bkp;
		public final String pkp;
		public final boolean isSimpleMode;
		public final EETRegistrationState eetRegistrationState;
		public final ReceiptEnvironmentMode createdInEnvironment;
		public final SfaDecimal priceRounding;
		public final String customerIco;
		public final String customerDic;
		public final String customerInvoiceName;
		public final String customerInvoiceCity;
		public final String customerInvoiceZip;
		public final String customerInvoiceStreet;
		public final String customerInvoiceLandRegistryNumber;
		public final String customerInvoiceHouseNumber;
		public final UUID cashRegisterTypeId;
		public final String cashRegisterCode;
		public final String cancelledReceiptDocumentNumber;
		public final Date saleRealizationDatetime;
		public final String headerSetting;
		public final String currencySetting;
		public final SfaDecimal amountOfMinUnits;
		public final String code;
		public final String customerContactName;
		public final String customerEmail;
		public final String customerPhone;
		public final String customerRegistrationText;
		public final String customerWebPageAddress;
		public final String distributorAddressCity;
		public final String distributorAddressStreet;
		public final String distributorAddressZip;
		public final String distributorDIC;
		public final String distributorEmail;
		public final String distributorICO;
		public final UUID distributorId;
		public final String distributorName;
		public final String distributorPhone;
		public final String distributorRegistrationText;
		public final String distributorWebPageAddress;
		public final SfaDate dueDate;
		public final SfaDate issueDate;
		public final String issuerName;
		public final boolean isVisibleOnBranches;
		public final String orderNumber;
		public final SfaDecimal paidPriceWithVAT;
		public final UUID paymentModeId;
		public final String referenceNumber;
		public final SfaDate taxableFulfilmentDate;
		public final SfaDecimal unpaidPriceWithVAT;

		public Json(ReceiptBase source)
		{
			// The base snapshot is taken first, then each field is copied from its matching getter
			// of the source.
			super(source);

			this.fiscalCode = source.getFiscalCode();
			this.isCancelledAfterFinancialStatement = source.getIsCancelledAfterFinancialStatement();
			this.isProcessed = source.getIsProcessed();
			this.printingDatetime = source.getPrintingDatetime();
			this.totalPriceWithVatRounded = source.getTotalPriceWithVatRounded();
			this.saleId = source.getSaleId();
			this.financialStatementId = source.getFinancialStatementId();
			this.cancellingReceiptId = source.getCancellingReceiptId();
			this.type = source.getType();
			this.kind = source.getKind();
			this.customerCode = source.getCustomerCode();
			this.customerName = source.getCustomerName();
			this.customerExternalCode = source.getCustomerExternalCode();
			this.state = source.getState();
			this.isSimpleTaxReceipt = source.getIsSimpleTaxReceipt();
			this.salesPlaceIdentification = source.getSalesPlaceIdentification();
			this.cashRegisterIdentification = source.getCashRegisterIdentification();
			this.bkp = source.getBKP();
			this.pkp = source.getPKP();
			this.isSimpleMode = source.getIsSimpleMode();
			this.eetRegistrationState = source.getEETRegistrationState();
			this.createdInEnvironment = source.getCreatedInEnvironment();
			this.priceRounding = source.getPriceRounding();
			this.customerIco = source.getCustomerIco();
			this.customerDic = source.getCustomerDic();
			this.customerInvoiceName = source.getCustomerInvoiceName();
			this.customerInvoiceCity = source.getCustomerInvoiceCity();
			this.customerInvoiceZip = source.getCustomerInvoiceZip();
			this.customerInvoiceStreet = source.getCustomerInvoiceStreet();
			this.customerInvoiceLandRegistryNumber = source.getCustomerInvoiceLandRegistryNumber();
			this.customerInvoiceHouseNumber = source.getCustomerInvoiceHouseNumber();
			this.cashRegisterTypeId = source.getCashRegisterTypeId();
			this.cashRegisterCode = source.getCashRegisterCode();
			this.cancelledReceiptDocumentNumber = source.getCancelledReceiptDocumentNumber();
			this.saleRealizationDatetime = source.getSaleRealizationDatetime();
			this.headerSetting = source.getHeaderSetting();
			this.currencySetting = source.getCurrencySetting();
			this.amountOfMinUnits = source.getAmountOfMinUnits();
			this.code = source.getCode();
			this.customerContactName = source.getCustomerContactName();
			this.customerEmail = source.getCustomerEmail();
			this.customerPhone = source.getCustomerPhone();
			this.customerRegistrationText = source.getCustomerRegistrationText();
			this.customerWebPageAddress = source.getCustomerWebPageAddress();
			this.distributorAddressCity = source.getDistributorAddressCity();
			this.distributorAddressStreet = source.getDistributorAddressStreet();
			this.distributorAddressZip = source.getDistributorAddressZip();
			this.distributorDIC = source.getDistributorDIC();
			this.distributorEmail = source.getDistributorEmail();
			this.distributorICO = source.getDistributorICO();
			this.distributorId = source.getDistributorId();
			this.distributorName = source.getDistributorName();
			this.distributorPhone = source.getDistributorPhone();
			this.distributorRegistrationText = source.getDistributorRegistrationText();
			this.distributorWebPageAddress = source.getDistributorWebPageAddress();
			this.dueDate = source.getDueDate();
			this.issueDate = source.getIssueDate();
			this.issuerName = source.getIssuerName();
			this.isVisibleOnBranches = source.getIsVisibleOnBranches();
			this.orderNumber = source.getOrderNumber();
			this.paidPriceWithVAT = source.getPaidPriceWithVAT();
			this.paymentModeId = source.getPaymentModeId();
			this.referenceNumber = source.getReferenceNumber();
			this.taxableFulfilmentDate = source.getTaxableFulfilmentDate();
			this.unpaidPriceWithVAT = source.getUnpaidPriceWithVAT();
		}
	}

	public static class Fields extends FinancialDocumentBase.Fields
	{
		/**
		 * The table that holds every column listed in this class and in the base-class fields.
		 */
		public static final String TABLE_NAME = "tblReceipt";

		public static final String FISCAL_CODE = "fiscal_code";
		public static final String IS_CANCELLED_AFTER_FINANCIAL_STATEMENT = "is_cancelled_after_financial_statement";
		public static final String IS_PROCESSED = "is_processed";
		public static final String PRINTING_DATE_TIME = "printing_date_time";
		public static final String TOTAL_PRICE_WITH_VAT_ROUNDED = "total_price_with_vat_rounded";
		public static final String SALE_ID = "sale_id";
		public static final String FINANCIAL_STATEMENT_ID = "financial_statement_id";
		public static final String CANCELLING_RECEIPT_ID = "cancelling_receipt_id";
		public static final String TYPE = "type";
		public static final String KIND = "kind";
		public static final String CUSTOMER_CODE = "customer_code";
		public static final String CUSTOMER_NAME = "customer_name";
		public static final String CUSTOMER_EXTERNAL_CODE = "customer_external_code";
		public static final String STATE = "state";
		public static final String IS_SIMPLE_TAX_RECEIPT = "is_simple_tax_receipt";
		public static final String SALES_PLACE_IDENTIFICATION = "sales_place_identification";
		public static final String CASH_REGISTER_IDENTIFICATION = "cash_register_identification";
		public static final String BKP = "bkp";
		public static final String PKP = "pkp";
		public static final String IS_SIMPLE_MODE = "is_simple_mode";
		public static final String EET_REGISTRATION_STATE = "eet_registration_state";
		public static final String CREATED_IN_ENVIRONMENT = "created_in_environment";
		public static final String PRICE_ROUNDING = "price_rounding";
		public static final String CUSTOMER_ICO = "customer_ico";
		public static final String CUSTOMER_DIC = "customer_dic";
		public static final String CUSTOMER_INVOICE_NAME = "customer_invoice_name";
		public static final String CUSTOMER_INVOICE_CITY = "customer_invoice_city";
		public static final String CUSTOMER_INVOICE_ZIP = "customer_invoice_zip";
		public static final String CUSTOMER_INVOICE_STREET = "customer_invoice_street";
		public static final String CUSTOMER_INVOICE_LAND_REGISTRY_NUMBER = "customer_invoice_land_registry_number";
		public static final String CUSTOMER_INVOICE_HOUSE_NUMBER = "customer_invoice_house_number";
		public static final String CASH_REGISTER_TYPE_ID = "cash_register_type_id";
		public static final String CASH_REGISTER_CODE = "cash_register_code";
		public static final String CANCELLED_RECEIPT_DOCUMENT_NUMBER = "cancelled_receipt_document_number";
		public static final String SALE_REALIZATION_DATETIME = "sale_realization_datetime";
		public static final String HEADER_SETTING = "header_setting";
		public static final String CURRENCY_SETTING = "currency_setting";
		public static final String AMOUNT_OF_MIN_UNITS = "amount_of_min_units";
		public static final String CODE = "code";
		public static final String CUSTOMER_CONTACT_NAME = "customer_contact_name";
		public static final String CUSTOMER_EMAIL = "customer_email";
		public static final String CUSTOMER_PHONE = "customer_phone";
		public static final String CUSTOMER_REGISTRATION_TEXT = "customer_registration_text";
		public static final String CUSTOMER_WEB_PAGE_ADDRESS = "customer_web_page_address";
		public static final String DISTRIBUTOR_ADDRESS_CITY = "distributor_address_city";
		public static final String DISTRIBUTOR_ADDRESS_STREET = "distributor_address_street";
		public static final String DISTRIBUTOR_ADDRESS_ZIP = "distributor_address_zip";
		public static final String DISTRIBUTOR_DIC = "distributor_dic";
		public static final String DISTRIBUTOR_EMAIL = "distributor_email";
		public static final String DISTRIBUTOR_ICO = "distributor_ico";
		public static final String DISTRIBUTOR_ID = "distributor_id";
		public static final String DISTRIBUTOR_NAME = "distributor_name";
		public static final String DISTRIBUTOR_PHONE = "distributor_phone";
		public static final String DISTRIBUTOR_REGISTRATION_TEXT = "distributor_registration_text";
		public static final String DISTRIBUTOR_WEB_PAGE_ADDRESS = "distributor_web_page_address";
		public static final String DUE_DATE = "due_date";
		public static final String ISSUE_DATE = "issue_date";
		public static final String ISSUER_NAME = "issuer_name";
		public static final String IS_VISIBLE_ON_BRANCHES = "is_visible_on_branches";
		public static final String ORDER_NUMBER = "order_number";
		public static final String PAID_PRICE_WITH_VAT = "paid_price_with_vat";
		public static final String PAYMENT_MODE_ID = "payment_mode_id";
		public static final String REFERENCE_NUMBER = "reference_number";
		public static final String TAXABLE_FULFILMENT_DATE = "taxable_fulfilment_date";
		public static final String UNPAID_PRICE_WITH_VAT = "unpaid_price_with_vat";
	}

	/**
	 * Descriptors for showing and editing the columns: each pairs a caption resource with an
	 * optional formatter and maximum length.
	 */
	public static class Properties extends FinancialDocumentBase.Properties
	{
		public static final StringProperty FISCAL_CODE = new StringProperty(R.string.fiscal_code, 255)
		{
			@Override
			public String getCaptionText(Context context)
			{
				// When the application country is the Czech Republic the caption uses
				// R.string.fik; every other country keeps the default fiscal code caption.
				if (Setting.getAppCountryId().equals(CatalogContainer.Countries.CZECH_REP))
				{
					return context.getString(R.string.fik);
				}

				return super.getCaptionText(context);
			}
		};
		/**
		 * These two flags use the R.string._none_ caption, as do several customer and register
		 * descriptors below.
		 */
		public static final BooleanProperty IS_CANCELLED_AFTER_FINANCIAL_STATEMENT = new BooleanProperty(R.string._none_);
		public static final BooleanProperty IS_PROCESSED = new BooleanProperty(R.string._none_);
		public static final DateProperty PRINTING_DATE_TIME = new DateProperty(R.string.printing_date_time);
		/**
		 * Three descriptors share the same price formatter and differ only in caption: a screen
		 * caption and two caption variants used for printing.
		 */
		public static final SfaDecimalProperty TOTAL_PRICE_WITH_VAT_ROUNDED = new SfaDecimalProperty(R.string.total_price_with_vat_rounded, new SfaDecimalPriceFormatter());
		public static final SfaDecimalProperty TOTAL_PRICE_WITH_VAT_ROUNDED_PRINTING = new SfaDecimalProperty(R.string.total_price_with_vat_rounded_printing, new SfaDecimalPriceFormatter());
		public static final SfaDecimalProperty TOTAL_PRICE_WITH_VAT_ROUNDED_PRINTING2 = new SfaDecimalProperty(R.string.total_price_with_vat_rounded_printing2, new SfaDecimalPriceFormatter());
		public static final EntityObjectProperty<Sale> SALE = new EntityObjectProperty<Sale>(R.string.sale, null);
		public static final EntityObjectProperty<FinancialStatement> FINANCIAL_STATEMENT = new EntityObjectProperty<FinancialStatement>(R.string.financial_statement, null);
		public static final EntityObjectProperty<Receipt> CANCELLING_RECEIPT = new EntityObjectProperty<Receipt>(R.string.cancelling_receipt, null);
		public static final EntityObjectProperty<ReceiptType> TYPE = new EntityObjectProperty<ReceiptType>(R.string.type, new DefaultContextNameFormatter());
		public static final EntityObjectProperty<ReceiptKind> KIND = new EntityObjectProperty<ReceiptKind>(R.string.kind, new DefaultContextNameFormatter());
		public static final StringProperty CUSTOMER_CODE = new StringProperty(R.string.customer_code, 20);
		/**
		 * The visibility evaluator returns null on every call. The maximum length is 200.
		 */
		public static final StringProperty CUSTOMER_NAME = new StringProperty(R.string.customer_name, new VisibilityEval()
		{
			@Override
			public Integer evaluate()
			{
				return null;
			}
		}, 200);
		public static final StringProperty CUSTOMER_EXTERNAL_CODE = new StringProperty(R.string.customer_external_code, 100);
		public static final EntityObjectProperty<ReceiptState> STATE = new EntityObjectProperty<ReceiptState>(R.string.state, new DefaultContextNameFormatter());
		/**
		 * ROUNDING and PRICE_ROUNDING share a caption. Only ROUNDING formats its value with the
		 * price formatter.
		 */
		public static final SfaDecimalProperty ROUNDING = new SfaDecimalProperty(R.string.rounding, new SfaDecimalPriceFormatter());
		public static final StringProperty CANCELLED_RECEIPT_NUMBER = new StringProperty(R.string.cancelled_receipt_number);
		/**
		 * Separate captions for the rounded total on cash income and cash dispensing print
		 * templates, both with the price formatter.
		 */
		public static final SfaDecimalProperty TOTAL_PRICE_INCLUDE_VAT_ROUNDED_CASH_INCOME = new SfaDecimalProperty(R.string.print_template_cash_income_total_price_include_vat_rounded, new SfaDecimalPriceFormatter());
		public static final SfaDecimalProperty TOTAL_PRICE_INCLUDE_VAT_ROUNDED_CASH_DISPENSING = new SfaDecimalProperty(R.string.print_template_cash_dispensing_total_price_include_vat_rounded, new SfaDecimalPriceFormatter());
		public static final BooleanProperty IS_SIMPLE_TAX_RECEIPT = new BooleanProperty(R.string.is_simple_tax_receipt);
		public static final IntegerProperty SALES_PLACE_IDENTIFICATION = new IntegerProperty(R.string.sales_place_identification);
		public static final StringProperty CASH_REGISTER_IDENTIFICATION = new StringProperty(R.string.cash_register_identification, 20);
		public static final StringProperty BKP = new StringProperty(R.string.bkp, 50);
		public static final StringProperty PKP = new StringProperty(R.string.pkp, 500);
		public static final BooleanProperty IS_SIMPLE_MODE = new BooleanProperty(R.string.is_simple_mode);
		public static final EntityObjectProperty<EETRegistrationState> EET_REGISTRATION_STATE = new EntityObjectProperty<EETRegistrationState>(R.string.eet_registration_state, new DefaultContextNameFormatter());
		public static final EntityObjectProperty<ReceiptEnvironmentMode> CREATED_IN_ENVIRONMENT = new EntityObjectProperty<ReceiptEnvironmentMode>(R.string.created_in_environment, new DefaultContextNameFormatter());
		public static final SfaDecimalProperty PRICE_ROUNDING = new SfaDecimalProperty(R.string.rounding);
		/**
		 * The maximum lengths range from 10 for land registry and house numbers to 150 for the
		 * invoice name.
		 */
		public static final StringProperty CUSTOMER_ICO = new StringProperty(R.string._none_, 20);
		public static final StringProperty CUSTOMER_DIC = new StringProperty(R.string._none_, 20);
		public static final StringProperty CUSTOMER_INVOICE_NAME = new StringProperty(R.string._none_, 150);
		public static final StringProperty CUSTOMER_INVOICE_CITY = new StringProperty(R.string._none_, 100);
		public static final StringProperty CUSTOMER_INVOICE_ZIP = new StringProperty(R.string._none_, 20);
		public static final StringProperty CUSTOMER_INVOICE_STREET = new StringProperty(R.string._none_, 100);
		public static final StringProperty CUSTOMER_INVOICE_LAND_REGISTRY_NUMBER = new StringProperty(R.string._none_, 10);
		public static final StringProperty CUSTOMER_INVOICE_HOUSE_NUMBER = new StringProperty(R.string._none_, 10);
		/**
		 * The register type descriptor formats its value with the default name formatter, unlike
		 * the enum descriptors above, which use the context-aware one.
		 */
		public static final EntityObjectProperty<CashRegisterType> CASH_REGISTER_TYPE = new EntityObjectProperty<CashRegisterType>(R.string._none_, new DefaultNameFormatter());
		public static final StringProperty CASH_REGISTER_CODE = new StringProperty(R.string.cash_register_code, 100);
		public static final StringProperty CANCELLED_RECEIPT_DOCUMENT_NUMBER = new StringProperty(R.string._none_, 50);
		public static final DateProperty SALE_REALIZATION_DATETIME = new DateProperty(R.string._none_);
		public static final StringProperty HEADER_SETTING = new StringProperty(R.string._none_);
		public static final StringProperty CURRENCY_SETTING = new StringProperty(R.string._none_, 20);
	}
}
