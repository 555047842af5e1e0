/*
 * Represents a cash register code-table entry whose configuration (type, owner, fiscal printer
 * identity, EET client id, print header) is filled from server JSON through updateFromJson and
 * updateProperties. Running values are kept in a separate CashRegisterOptimization record rather
 * than here: the financial status, the sequence code, the last sale, receipt, cash income, cash
 * dispensing and statement numbers, and the last fiscal codes. That record is looked up by this
 * register's id through getOptimization on every delegating call. Validation methods collect
 * errors into a ResultCollection from the current user day and settings, and checkFM compares a
 * connected fiscal printer's name and counters with stored ones. Financial statements are built
 * for a date's UserDayInfo inside a database transaction.
 */
package cz.solmetro.sfa.entities.base;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.entities.CodeTableBase;
import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.properties.BooleanProperty;
import cz.solmetro.amber.properties.EntityObjectProperty;
import cz.solmetro.amber.properties.IntegerProperty;
import cz.solmetro.amber.properties.StringProperty;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.amber.utils.Result;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.data.UserDayInfoProxy;
import cz.solmetro.sfa.entities.CashRegister;
import cz.solmetro.sfa.entities.CashRegisterOptimization;
import cz.solmetro.sfa.entities.CashRegisterType;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.FinancialStatement;
import cz.solmetro.sfa.entities.FiscalMemorySkReceiptCode;
import cz.solmetro.sfa.entities.Receipt;
import cz.solmetro.sfa.entities.ReceiptState;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.entities.SkuStore;
import cz.solmetro.sfa.entities.UserDayInfo;
import cz.solmetro.sfa.filters.CashRegisterOptimizationFilter;
import cz.solmetro.sfa.filters.ReceiptFilter;

import java.sql.SQLException;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CashRegisterBase extends CodeTableBase
{
	private static final long serialVersionUID = -521784229934300751L;

    /**
     * Callback receiving a register and a generated number; the parameter named receipt is typed
     * as CashRegister.
     */
    public interface INewNumberListener {
        void onNewNumberGenerated(CashRegister receipt, int number);
    }

	public static class Fields extends CodeTableBase.Fields
	{
		public static final String TABLE_NAME = "tblCashRegister";
		public static final String TYPE_ID = "type_id";
		public static final String OWNER_ID = "owner_id";
        public static final String FISCAL_CODE = "fiscal_code";
        public static final String FISCAL_NAME = "fiscal_name";
        public static final String IS_FM_CHECK_REQUIRED = "is_fm_check_required";
        public static final String IS_FM_PAIRING_CHECK_REQUIRED = "is_fm_pairing_check_required";
        public static final String SALES_PLACE_IDENTIFICATION = "sales_place_identification";
        public static final String EET_CLIENT_DIC = "eet_client_dic";
        public static final String HEADER_OF_PRINT = "header_of_print";
	}
	
	/**
	 * Static property descriptors labelled by string resources; both fiscal memory check flags use
	 * R.string._none_ as their label.
	 */
	public static class Properties extends CodeTableBase.Properties
	{
		public static final EntityObjectProperty<CashRegisterType> TYPE =
				new EntityObjectProperty<CashRegisterType>(R.string.type, new DefaultNameFormatter());
		public static final EntityObjectProperty<User> OWNER =
				new EntityObjectProperty<User>(R.string.owner, new DefaultNameFormatter());
        public static final StringProperty FISCAL_CODE = new StringProperty(R.string.fiscal_code, 255);
        public static final StringProperty FISCAL_NAME = new StringProperty(R.string.fiscal_name, 255);
        public static final BooleanProperty IS_FM_CHECK_REQUIRED = new BooleanProperty(R.string._none_);
        public static final BooleanProperty IS_FM_PAIRING_CHECK_REQUIRED = new BooleanProperty(R.string._none_);
        public static final IntegerProperty SALES_PLACE_IDENTIFICATION = new IntegerProperty(R.string.sales_place_identification);
	}

    @DatabaseField(columnName = Fields.TYPE_ID, canBeNull = false)
    private UUID _typeId;

    @DatabaseField(columnName = Fields.OWNER_ID, canBeNull = true)
    private UUID _ownerId;

    @DatabaseField(columnName = Fields.FISCAL_CODE, canBeNull = false)
    private String _fiscalCode;

    @DatabaseField(columnName = Fields.FISCAL_NAME, canBeNull = false)
    private String _fiscalName;

    @DatabaseField(columnName = Fields.IS_FM_CHECK_REQUIRED, canBeNull = false)
    private boolean _isFMCheckRequired;

    @DatabaseField(columnName = Fields.IS_FM_PAIRING_CHECK_REQUIRED, canBeNull = false)
    private boolean _isFMPairingCheckRequired;

    /**
     * Nullable Integer column; updateFromJson reads it with the nullable flag set to true,
     * matching canBeNull.
     */
    @DatabaseField(columnName = Fields.SALES_PLACE_IDENTIFICATION, canBeNull = true)
    private Integer _salesPlaceIdentification;

    @DatabaseField(columnName = Fields.EET_CLIENT_DIC, canBeNull = false)
    private String _eetClientDIC;

    @DatabaseField(columnName = Fields.HEADER_OF_PRINT, canBeNull = false)
    private String _headerOfPrint;
    
    public UUID getTypeId()
    {
    	return _typeId;
    }
    
    public CashRegisterType getType()
    {
    	// Type and owner are loaded through the DAO on each call rather than kept as references.
    	return getDao(CashRegisterType.class).load(_typeId);
    }
    
    public UUID getOwnerId()
    {
    	return _ownerId;
    }
    
    public User getOwner()
    {
    	return getDao(User.class).load(_ownerId);
    }

    public String getFiscalCode() { return _fiscalCode; }

    public String getFiscalName() { return _fiscalName; }

    public boolean getIsFMCheckRequired() { return _isFMCheckRequired; }

    public boolean getIsFMPairingCheckRequired() { return _isFMPairingCheckRequired; }

    public Integer getSalesPlaceIdentification() { return _salesPlaceIdentification; }

    public SkuStore getUserStore()
    {
    	// Looks the store up by owner id, which comes from a nullable column.
    	return SkuStore.getUserStore(getOwnerId());
    }

    public boolean isPrintingMandatory() {
        // Depends on the non-null type id; only the FISCAL_MEMORY_SK type makes printing
        // mandatory.
        return getTypeId().equals(CatalogContainer.CashRegisterTypes.FISCAL_MEMORY_SK);
    }

    public boolean isEetType() {
        return getTypeId().equals(CatalogContainer.CashRegisterTypes.EET_CZ);
    }

    public SfaDecimal getCurrentFinancialStatus() {
        // Each delegator here runs a fresh getOptimization lookup, so reading and then changing
        // the status queries the optimization record twice.
        return getOptimization().getCurrentFinancialStatus();
    }

    public void changeCurrentFinancialStatus(SfaDecimal value) {
        getOptimization().changeCurrentFinancialStatus(value);
    }

    public void setSequenceCode(int value) {
        getOptimization().setSequenceCode(value);
    }

    public void setLastSaleNumber(int value) {
        getOptimization().setLastSaleNumber(value);
    }

    public void setLastReceiptNumber(int value) {
        getOptimization().setLastReceiptNumber(value);
    }

    public void setLastCashIncomeNumber(int value) {
        getOptimization().setLastCashIncomeNumber(value);
    }

    public void setLastCashDispensingNumber(int value) {
        getOptimization().setLastCashDispensingNumber(value);
    }
    
    public void setLastFinancialStatementNumber(int value) {
        getOptimization().setLastFinancialStatementNumber(value);
    }

    public void setLastFiscalCodes(FiscalMemorySkReceiptCode value) { getOptimization().setLastFiscalCodes(value); }

    private CashRegisterOptimization getOptimization() {

        // Filters on this register's id and relies on single() to return the one matching
        // optimization record; nothing in this class creates that record.
        CashRegisterOptimizationFilter filter = new CashRegisterOptimizationFilter();
        filter.cashRegisterId = getId();
        return new EntityCollection<>(CashRegisterOptimization.class, filter).single();
    }

    @Override
    public void updateFromJson(JSONObject jsonObject) throws JSONException, SQLException, SfaException
    {
    	// Base code-table fields are read first, then this type's columns; TypeId is read as
    	// non-nullable and OwnerId as nullable, matching their column definitions.
    	super.updateFromJson(jsonObject);
        updateProperties(JsonUtility.GetUUID(jsonObject, "TypeId", false),
                         JsonUtility.GetUUID(jsonObject, "OwnerId", true),
                         JsonUtility.GetString(jsonObject, "FiscalCode"),
                         JsonUtility.GetString(jsonObject, "FiscalName"),
                         JsonUtility.GetBoolean(jsonObject, "IsFMCheckRequired", false),
                         JsonUtility.GetBoolean(jsonObject, "IsFMPairingCheckRequired", false),
                         JsonUtility.GetInteger(jsonObject, "SalesPlaceIdentification", true),
                         JsonUtility.GetString(jsonObject, "EETClientDIC"),
                         JsonUtility.GetString(jsonObject, "HeaderOfPrint"));
    }

    public void updateProperties(UUID type,
                                 UUID owner,
                                 String fiscalCode,
                                 String fiscalName,
                                 boolean isFMCheckRequired,
                                 boolean isFMPairingCheckRequired,
                                 Integer salesPlaceIdentification,
                                 String eetClientDIC,
                                 String headerOfPrint) {
        // Assigns all nine fields directly without change tracking; the parameter order must match
        // the call in updateFromJson, since neighbouring parameters share types (two UUIDs, two
        // booleans, several strings).
        _typeId = type;
        _ownerId = owner;
        _fiscalCode = fiscalCode;
        _fiscalName = fiscalName;
        _isFMCheckRequired = isFMCheckRequired;
        _isFMPairingCheckRequired = isFMPairingCheckRequired;
        _salesPlaceIdentification = salesPlaceIdentification;
        _eetClientDIC = eetClientDIC;
        _headerOfPrint = headerOfPrint;
    }

    public ResultCollection getChangeStatusValidation(Context context) {
        ResultCollection validation = new ResultCollection();

        final SfaDate today = SfaDate.getToday();
        // An earlier day still open blocks everything: its error is returned at once and today's
        // checks are skipped.
        final UserDayInfoProxy pastOpenDay = UserDayInfoProxy.getLastOpenDayBefore(today);
        if(pastOpenDay != null) {
            validation.addError(context.getString(R.string.cash_status_validation_error_previous_day));
            return validation;
        }

        // Errors from the two checks on today's day info below accumulate in the same collection.
        final UserDayInfoProxy dayInfo = UserDayInfoProxy.getTodayInfo();
        if(dayInfo.hasEnded()) {
            validation.addError(context.getString(R.string.cash_status_validation_error_day_finished));
        }

        // A day not yet started counts as an error only when the setting requires the start/end
        // activity action to begin a day.
        if(!dayInfo.hasStarted() && Setting.useStartEndActivityActionToBeginDay()) {
            validation.addError(context.getString(R.string.cash_status_validation_error_day_not_started));
        }

        return validation;
    }

    /*
    * Vraci chybu pro kontolu paru uzivatel-fiskalni tiskarna a kontrolu ze zarizeni
    * vraci ocekavane cislo zaverky a cislo uctenky
    */
    public ResultCollection checkFM(Context context, String fiscalName, int reportNumber, int receiptNumber) {
        ResultCollection validation = new ResultCollection();

        // When pairing is required, the printer's reported fiscal name must equal the stored one
        // exactly, including case.
        if(getIsFMPairingCheckRequired()) {

            if(!getFiscalName().equals(fiscalName)) {

                final String err = context.getString(R.string.paired_printer_fiscal_error);
                validation.add(new Result(Result.ResultType.ERROR, err));
            }
        }

        // The last fiscal report and receipt numbers come from the optimization record; while
        // either is null the counter check is skipped even if it is required.
        final CashRegisterOptimization optimization = getOptimization();
        final Integer lastReportNumber = optimization.getLastFiscalReportNumber();
        final Integer lastReceiptNumber = optimization.getLastFiscalReceiptNumber();

        if(getIsFMCheckRequired() &&
                lastReportNumber != null &&
                lastReceiptNumber != null) {

            // Comparing Integer with int unboxes, so this is numeric; for example stored 12 and
            // 340 against device values 12 and 341 adds the fiscal number error.
            if(lastReportNumber != reportNumber || lastReceiptNumber != receiptNumber) {
                final String err = context.getString(R.string.fiscal_number_error);
                validation.add(new Result(Result.ResultType.ERROR, err));
            }
        }

        return validation;
    }

    public ResultCollection getCashIncomeValidation(Context context) {
        ResultCollection validation = new ResultCollection();
        // Wraps the change-status validation in a new collection, so a cash income has the same
        // day preconditions.
        validation.add(getChangeStatusValidation(context));
        return validation;
    }



//*** finan√≠ statements
    public EntityCollection<Receipt> findReceiptsForFinancialStatement(final SfaDate date) {
        // Resolves the date to its UserDayInfo through the current database connection.
        UserDayInfoProxy day = UserDayInfoProxy.getOrCreate(date);
        UserDayInfo dayInfo = day.getDayInfo(DbAdapter.getInstance().getCurrent());

        // Selects that day's receipts not yet attached to any financial statement and not
        // discarded.
        final ReceiptFilter filter = new ReceiptFilter();
        filter.userDayInfoId = dayInfo.getId();
        filter.financialStatementNull = true;
        filter.notState = ReceiptState.DISCARDED;

        return new EntityCollection<>(Receipt.class, filter);
    }

    public FinancialStatement createFinancialStatement(final SfaDate date, final Integer statementFiscalCode) throws SQLException {

        // Runs inside one database transaction so the optimization update and the statement
        // construction succeed or fail together.
        return DbAdapter.getInstance().getDb().doTransaction(new Callable<FinancialStatement>() {
            @Override
            public FinancialStatement call() throws Exception {
                return createFinancialStatementInternal(date, statementFiscalCode);
            }
        });
    }

    private FinancialStatement createFinancialStatementInternal(final SfaDate date, final Integer statementFiscalCode) throws Exception {
        // The optimization record is notified before the statement is built; the cast to
        // CashRegister below requires the instance to be that subclass.
        getOptimization().onCreateFinancialStatement();
        UserDayInfoProxy day = UserDayInfoProxy.getOrCreate(date);
        UserDayInfo dayInfo = day.getDayInfo(DbAdapter.getInstance().getCurrent());

        FinancialStatement statement = new FinancialStatement(((CashRegister)this), dayInfo, statementFiscalCode);
        return statement;
    }

    //header pro tisk
    public String getHeaderSetting() {
        // The register's own header is used only for EET_CZ registers with a non-empty EET client
        // DIC; for example an EET_CZ register with an empty DIC, or any other type, gets the
        // global van selling header from Setting.
        if (!_typeId.equals(CatalogContainer.CashRegisterTypes.EET_CZ) || _eetClientDIC.isEmpty()) {
            return Setting.getVanSellingHeaderOfPrint();
        }
        return _headerOfPrint;
    }
}
