/*
 * Keeps one cash register's running counters, balance and timestamps as an ORMLite row of
 * tblCashRegisterOptimization, and can turn it into a Json snapshot or overwrite it from a server
 * JSON object. Each local setter passes the previous and new value to requestUpload and then calls
 * save at once. updateFromJson reads the PascalCase keys and hands them all to updateProperties.
 * updateProperties assigns the fields directly, without requestUpload or save. finishUpload clears
 * the change state through setNotChanged once an upload has completed.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaDecimalType;
import cz.solmetro.amber.entities.IJsonProvider;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.formatters.SfaDecimalPriceFormatter;
import cz.solmetro.amber.properties.EntityObjectProperty;
import cz.solmetro.amber.properties.SfaDecimalProperty;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.CashRegister;
import cz.solmetro.sfa.entities.FiscalMemorySkReceiptCode;

import java.sql.SQLException;
import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CashRegisterOptimizationBase extends UploadableEntity implements IJsonProvider {

private static final long serialVersionUID = 1L;

 public static class Properties {
  /**
   * Display descriptors that pair a string resource with the formatter used to render the value.
   */
  public static final EntityObjectProperty<CashRegister> CASH_REGISTER = new EntityObjectProperty<CashRegister>(R.string.cash_register, new DefaultNameFormatter());
  public static final SfaDecimalProperty CURRENT_FINANCIAL_STATUS = new SfaDecimalProperty(R.string.current_financial_status, new SfaDecimalPriceFormatter());
}

 /**
  * Column names used by the DatabaseField annotations below, plus the table name, on top of the
  * inherited uploadable columns.
  */
 public static class Fields  extends UploadableEntity.Fields{
  public static final String TABLE_NAME = "tblCashRegisterOptimization";
  public static final String CASH_REGISTER_ID = "cash_register_id";
  public static final String CURRENT_FINANCIAL_STATUS = "current_financial_status";
  public static final String LAST_ACCOUNT_BALANCE_UPDATE_DATE_TIME = "last_account_balance_update_date_time";
  public static final String LAST_CASH_DISPENSING_NUMBER = "last_cash_dispensing_number";
  public static final String LAST_CASH_INCOME_NUMBER = "last_cash_income_number";
  public static final String LAST_FINANCIAL_STATEMENT_CREATE_DATE_TIME = "last_financial_statement_create_date_time";
  public static final String LAST_FINANCIAL_STATEMENT_NUMBER = "last_financial_statement_number";
  public static final String LAST_FISCAL_RECEIPT_NUMBER = "last_fiscal_receipt_number";
  public static final String LAST_FISCAL_REPORT_NUMBER = "last_fiscal_report_number";
  public static final String LAST_JOURNAL_DOWNLOAD_DATE_TIME = "last_journal_download_date_time";
  public static final String LAST_RECEIPT_NUMBER = "last_receipt_number";
  public static final String LAST_SALE_NUMBER = "last_sale_number";
  public static final String SEQUENCE_CODE = "sequence_code";
}

 /**
  * Flat, immutable snapshot of the entity, filled through the getters except for the register id.
  * sequenceCode is a primitive int here, while the nullable counters stay Integer.
  */
 public static class Json extends SfaEntity.Json {
  public final UUID cashRegisterId;
  public final SfaDecimal currentFinancialStatus;
  public final Integer lastCashDispensingNumber;
  public final Integer lastFinancialStatementNumber;
  public final Integer lastFiscalReceiptNumber;
  public final Integer lastFiscalReportNumber;
  public final Date lastJournalDownloadDateTime;
  public final Integer lastReceiptNumber;
  public final Integer lastCashIncomeNumber;
  public final Integer lastSaleNumber;
  public final int sequenceCode;
  public final Date lastAccountBalanceUpdateDateTime;
  public final Date lastFinancialStatementCreateDateTime;

  public Json(CashRegisterOptimizationBase e) {
   super(e);
   // Copies the raw id instead of calling getCashRegister, so building a snapshot causes no DAO
   // load.
   this.cashRegisterId = e._cashRegisterId;
   this.currentFinancialStatus = e.getCurrentFinancialStatus();
   this.lastCashDispensingNumber = e.getLastCashDispensingNumber();
   this.lastFinancialStatementNumber = e.getLastFinancialStatementNumber();
   this.lastFiscalReceiptNumber = e.getLastFiscalReceiptNumber();
   this.lastFiscalReportNumber = e.getLastFiscalReportNumber();
   this.lastJournalDownloadDateTime = e.getLastJournalDownloadDateTime();
   this.lastReceiptNumber = e.getLastReceiptNumber();
   this.lastCashIncomeNumber = e.getLastCashIncomeNumber();
   this.lastSaleNumber = e.getLastSaleNumber();
   this.sequenceCode = e.getSequenceCode();
   this.lastAccountBalanceUpdateDateTime = e.getLastAccountBalanceUpdateDateTime();
   this.lastFinancialStatementCreateDateTime = e.getLastFinancialStatementCreateDateTime();
  }
 }

 // DBF fields
 @DatabaseField(columnName = Fields.CASH_REGISTER_ID, canBeNull = false)
 private UUID _cashRegisterId;

 /**
  * SfaDecimal is not a built-in ORMLite type, so SfaDecimalType maps it to and from the column.
  */
 @DatabaseField(columnName = Fields.CURRENT_FINANCIAL_STATUS, canBeNull = false, persisterClass = SfaDecimalType.class)
 private SfaDecimal _currentFinancialStatus;

 @DatabaseField(columnName = Fields.LAST_ACCOUNT_BALANCE_UPDATE_DATE_TIME, canBeNull = true)
 private Date _lastAccountBalanceUpdateDateTime;

 @DatabaseField(columnName = Fields.LAST_CASH_DISPENSING_NUMBER, canBeNull = true)
 private Integer _lastCashDispensingNumber;

 @DatabaseField(columnName = Fields.LAST_CASH_INCOME_NUMBER, canBeNull = true)
 private Integer _lastCashIncomeNumber;

 @DatabaseField(columnName = Fields.LAST_FINANCIAL_STATEMENT_CREATE_DATE_TIME, canBeNull = true)
 private Date _lastFinancialStatementCreateDateTime;

 @DatabaseField(columnName = Fields.LAST_FINANCIAL_STATEMENT_NUMBER, canBeNull = true)
 private Integer _lastFinancialStatementNumber;

 @DatabaseField(columnName = Fields.LAST_FISCAL_RECEIPT_NUMBER, canBeNull = true)
 private Integer _lastFiscalReceiptNumber;

 @DatabaseField(columnName = Fields.LAST_FISCAL_REPORT_NUMBER, canBeNull = true)
 private Integer _lastFiscalReportNumber;

 @DatabaseField(columnName = Fields.LAST_JOURNAL_DOWNLOAD_DATE_TIME, canBeNull = true)
 private Date _lastJournalDownloadDateTime;

 @DatabaseField(columnName = Fields.LAST_RECEIPT_NUMBER, canBeNull = true)
 private Integer _lastReceiptNumber;

 @DatabaseField(columnName = Fields.LAST_SALE_NUMBER, canBeNull = true)
 private Integer _lastSaleNumber;

 /**
  * Primitive int with canBeNull false, so a fresh instance holds 0 until a value is assigned.
  */
 @DatabaseField(columnName = Fields.SEQUENCE_CODE, canBeNull = false)
 private int _sequenceCode;

 // Default constructor
 protected CashRegisterOptimizationBase() {
 }

 // public methods

 public UUID getCashRegisterId() {
  return this._cashRegisterId;
 }

 public CashRegister getCashRegister() {
  // Looks the register up through the DAO on every call; nothing is cached on the entity.
  return getDao(CashRegister.class).load(this._cashRegisterId);
 }

 public SfaDecimal getCurrentFinancialStatus() {
  return this._currentFinancialStatus;
 }

 public Integer getLastCashDispensingNumber() {
  return this._lastCashDispensingNumber;
 }

 public void setLastCashDispensingNumber(int lastCashDispensingNumber) {
  // Java evaluates the arguments left to right, so the first argument is still the old value and
  // the second is the value just assigned. For example, with a stored 4 and an argument of 5 the
  // call is requestUpload(4, 5). The int parameter is autoboxed, so this setter can never store
  // null.
  requestUpload(this._lastCashDispensingNumber, this._lastCashDispensingNumber = lastCashDispensingNumber);
  // Every setter saves on its own, so setting two counters means two separate saves.
  this.save();
 }

 public Integer getLastFinancialStatementNumber() {
  return this._lastFinancialStatementNumber;
 }

 public void setLastFinancialStatementNumber(int lastFinancialStatementNumber) {
  requestUpload(this._lastFinancialStatementNumber, this._lastFinancialStatementNumber = lastFinancialStatementNumber);
  this.save();
 }

 public Integer getLastFiscalReceiptNumber() {
  return this._lastFiscalReceiptNumber;
 }

 public Integer getLastFiscalReportNumber() {
  return this._lastFiscalReportNumber;
 }

 public Date getLastJournalDownloadDateTime() {
  return this._lastJournalDownloadDateTime;
 }

 public Integer getLastReceiptNumber() {
  return this._lastReceiptNumber;
 }

 public void setLastReceiptNumber(int lastReceiptNumber) {
  requestUpload(this._lastReceiptNumber, this._lastReceiptNumber = lastReceiptNumber);
  this.save();
 }

 public Integer getLastCashIncomeNumber() {
  return this._lastCashIncomeNumber;
 }

 public void setLastCashIncomeNumber(int lastCashIncomeNumber) {
  requestUpload(this._lastCashIncomeNumber, this._lastCashIncomeNumber = lastCashIncomeNumber);
  this.save();
 }

 public Integer getLastSaleNumber() {
  return this._lastSaleNumber;
 }

 public void setLastSaleNumber(int lastSaleNumber) {
  requestUpload(this._lastSaleNumber, this._lastSaleNumber = lastSaleNumber);
  this.save();
 }

 public int getSequenceCode() {
  return this._sequenceCode;
 }

 public void setSequenceCode(int sequenceCode) {
  // Boxes the old value before overwriting it, which has the same effect as the inline assignment
  // used by the other setters.
  Integer prevSequenceCode = this._sequenceCode;
  this._sequenceCode = sequenceCode;
  requestUpload(prevSequenceCode, sequenceCode);
  this.save();
 }

 public Date getLastAccountBalanceUpdateDateTime() {
  return this._lastAccountBalanceUpdateDateTime;
 }

 public Date getLastFinancialStatementCreateDateTime() {
  return this._lastFinancialStatementCreateDateTime;
 }

 public void onCreateFinancialStatement() {
  // Stamps the device clock at the moment of the call, then saves.
  requestUpload(this._lastFinancialStatementCreateDateTime, this._lastFinancialStatementCreateDateTime = new Date());
  this.save();
 }

 public void changeCurrentFinancialStatus(SfaDecimal change) {
  // Adds the signed change to the stored balance, so a stored 100 with a change of -30 gives 70.
  // The stored balance must be non-null, which matches its non-nullable column.
  SfaDecimal newStatus = getCurrentFinancialStatus().add(change);
  // Read after newStatus is computed but before the field is overwritten, so it still holds the
  // old balance for requestUpload.
  SfaDecimal prevStatus = this._currentFinancialStatus;
  this._currentFinancialStatus = newStatus;
  requestUpload(prevStatus, newStatus);
  // The balance and its update timestamp are both reported before one shared save, so they are
  // persisted together.
  requestUpload(this._lastAccountBalanceUpdateDateTime, this._lastAccountBalanceUpdateDateTime = new Date());
  this.save();
 }

 public void setLastFiscalCodes(FiscalMemorySkReceiptCode fiscalCode) {
  // fiscalCode must be non-null. The report code and the receipt code are each reported, and then
  // a single save follows.
  requestUpload(this._lastFiscalReportNumber, this._lastFiscalReportNumber = fiscalCode.getReportCode());
  requestUpload(this._lastFiscalReceiptNumber, this._lastFiscalReceiptNumber = fiscalCode.getReceiptCode());
  this.save();
 }

 @Override
 public void updateFromJson(JSONObject jsonObject) throws JSONException, SQLException, SfaException {
  // This false flag goes to JsonUtility only for Id, CashRegisterId, CurrentFinancialStatus and
  // SequenceCode, which are non-nullable columns. The nullable columns pass a literal true
  // instead. JsonUtility defines what the flag means.
  boolean required = false;

  setId(JsonUtility.GetUUID(jsonObject, "Id", required));
  UUID cashRegisterId = JsonUtility.GetUUID(jsonObject, "CashRegisterId", required);
  SfaDecimal currentFinancialStatus = JsonUtility.GetSfaDecimal(jsonObject, "CurrentFinancialStatus", required);
  Date lastJournalDownloadDateTime = JsonUtility.GetDate(jsonObject, "LastJournalDownloadDateTime", true);
  Integer lastFiscalReportNumber = JsonUtility.GetInteger(jsonObject, "LastFiscalReportNumber", true);
  Integer lastFiscalReceiptNumber = JsonUtility.GetInteger(jsonObject, "LastFiscalReceiptNumber", true);
  Integer lastCashDispensingNumber = JsonUtility.GetInteger(jsonObject, "LastCashDispensingNumber", true);
  Integer lastFinancialStatementNumber = JsonUtility.GetInteger(jsonObject, "LastFinancialStatementNumber", true);
  Integer lastReceiptNumber = JsonUtility.GetInteger(jsonObject, "LastReceiptNumber", true);
  Integer lastCashIncomeNumber = JsonUtility.GetInteger(jsonObject, "LastCashIncomeNumber", true);
  Integer lastSaleNumber = JsonUtility.GetInteger(jsonObject, "LastSaleNumber", true);
  // GetInteger's result is unboxed into an int, so a null result would throw NullPointerException
  // here.
  int sequenceCode = JsonUtility.GetInteger(jsonObject, "SequenceCode", required);
  Date lastAccountBalanceUpdateDateTime = JsonUtility.GetDate(jsonObject, "LastAccountBalanceUpdateDateTime", true);
  Date lastFinancialStatementCreateDateTime = JsonUtility.GetDate(jsonObject, "LastFinancialStatementCreateDateTime", true);

  // All thirteen values are gathered first and applied in one call, so the entity changes only
  // after every key has been read without an exception.
  this.updateProperties(cashRegisterId, currentFinancialStatus, lastCashDispensingNumber, lastFinancialStatementNumber, lastFiscalReceiptNumber, lastFiscalReportNumber, lastJournalDownloadDateTime, lastReceiptNumber, lastCashIncomeNumber, lastSaleNumber, sequenceCode, lastAccountBalanceUpdateDateTime, lastFinancialStatementCreateDateTime);
 }

 /**
  * Overwrites every column, nullable ones included, from the given values. Unlike the setters, it
  * calls neither requestUpload nor save, so the caller decides whether to persist.
  */
 public void updateProperties(UUID cashRegisterId, SfaDecimal currentFinancialStatus, Integer lastCashDispensingNumber, Integer lastFinancialStatementNumber, Integer lastFiscalReceiptNumber, Integer lastFiscalReportNumber, Date lastJournalDownloadDateTime, Integer lastReceiptNumber, Integer lastCashIncomeNumber, Integer lastSaleNumber, int sequenceCode, Date lastAccountBalanceUpdateDateTime, Date lastFinancialStatementCreateDateTime) {
  this._cashRegisterId = cashRegisterId;
  this._currentFinancialStatus = currentFinancialStatus;
  this._lastCashDispensingNumber = lastCashDispensingNumber;
  this._lastFinancialStatementNumber = lastFinancialStatementNumber;
  this._lastFiscalReceiptNumber = lastFiscalReceiptNumber;
  this._lastFiscalReportNumber = lastFiscalReportNumber;
  this._lastJournalDownloadDateTime = lastJournalDownloadDateTime;
  this._lastReceiptNumber = lastReceiptNumber;
  this._lastCashIncomeNumber = lastCashIncomeNumber;
  this._lastSaleNumber = lastSaleNumber;
  this._sequenceCode = sequenceCode;
  this._lastAccountBalanceUpdateDateTime = lastAccountBalanceUpdateDateTime;
  this._lastFinancialStatementCreateDateTime = lastFinancialStatementCreateDateTime;
 }

 // IUploadableEntity methods

 @Override
 public void finishUpload() {
  // Called once an upload has completed, to reset the inherited change tracking.
  setNotChanged();
 }
 public void test() {
 }
 
}
