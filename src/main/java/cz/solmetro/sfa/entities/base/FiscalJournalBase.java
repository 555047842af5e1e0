/*
 * Defines the persisted record of a fiscal journal for a cash register: a number, creation time,
 * date range, type, register, optional acting user and state, each in a non-null column except the
 * user. Fields holds the column names and the table name, Properties gives each value a display
 * label and formatter, and Json copies the values through the getters. Only the journal number has
 * a change-tracked setter. The other values are written together by updateProperties, and
 * finishUpload marks the entity not changed after an upload.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaDateType;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.IJsonProvider;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.formatters.DefaultContextNameFormatter;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.properties.DateProperty;
import cz.solmetro.amber.properties.EntityObjectProperty;
import cz.solmetro.amber.properties.IntegerProperty;
import cz.solmetro.amber.properties.SfaDateProperty;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.CashRegister;

import java.sql.SQLException;
import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class FiscalJournalBase extends UploadableEntity implements IJsonProvider {

	private static final long serialVersionUID = 1L;

	@DatabaseField(columnName = Fields.FISCAL_JOURNAL_NUMBER, canBeNull = false)
	private int _fiscalJournalNumber;

	@DatabaseField(columnName = Fields.CREATE_DATETIME, canBeNull = false)
	private Date _createDatetime;

	@DatabaseField(columnName = Fields.FROM_DATE, persisterClass = SfaDateType.class, canBeNull = false)
	private SfaDate _fromDate;

	@DatabaseField(columnName = Fields.TO_DATE, persisterClass = SfaDateType.class, canBeNull = false)
	private SfaDate _toDate;
	
	@DatabaseField(columnName = Fields.TYPE, persisterClass = SfaEnumType.class, canBeNull = false)
	private FiscalJournalType _type;
	
	@DatabaseField(columnName = Fields.CASH_REGISTER_ID, canBeNull = false)
	private UUID _cashRegisterId;
	
	@DatabaseField(columnName = Fields.ACTUAL_USER_ID, canBeNull = true)
	private UUID _actualUserId;

	@DatabaseField(columnName = Fields.STATE, persisterClass = SfaEnumType.class, canBeNull = false)
	private EntityState _state;
	
	@Override
	public void finishUpload() {
		setNotChanged();
	}
	
	public int getFiscalJournalNumber() {
		return _fiscalJournalNumber;
	}
	
	/**
	 * Display metadata for each value: a string resource label plus, for object values, a
	 * formatter. The cash register and user use DefaultNameFormatter, while type and state use
	 * DefaultContextNameFormatter. The journal number property also names the changed value in the
	 * setter's upload request.
	 */
	public static class Properties {
		public static final IntegerProperty FISCAL_JOURNAL_NUMBER = new IntegerProperty(R.string.fiscal_journal_number);
		public static final DateProperty CREATE_DATETIME = new DateProperty(R.string.created_date);
		public static final SfaDateProperty FROM_DATE = new SfaDateProperty(R.string.from);
		public static final SfaDateProperty TO_DATE =  new SfaDateProperty(R.string.to);
		public static final EntityObjectProperty<FiscalJournalType> TYPE =  new EntityObjectProperty<FiscalJournalType>(R.string.type, new DefaultContextNameFormatter());
		
		public static final EntityObjectProperty<CashRegister> CASH_REGISTER =  new EntityObjectProperty<CashRegister>(R.string.cash_register, new DefaultNameFormatter());
		public static final EntityObjectProperty<User> ACTUAL_USER =  new EntityObjectProperty<User>(R.string.user, new DefaultNameFormatter());
		public static final EntityObjectProperty<EntityState> STATE = new EntityObjectProperty<EntityState>(R.string.state, new DefaultContextNameFormatter());
	}
	
	public void setFiscalJournalNumber(int value) {
		// Java evaluates arguments left to right, so the second argument reads the old number
		// before the third assigns the new one, and that assignment expression yields the new
		// value. Reordering them would pass the new number twice.
		requestUpload(Properties.FISCAL_JOURNAL_NUMBER, _fiscalJournalNumber, _fiscalJournalNumber = value);
	}
	
	public Date getCreateDatetime() {
		return _createDatetime;
	}

	public SfaDate getFromDate() {
		return _fromDate;
	}

	public SfaDate getToDate() {
		return _toDate;
	}

	public FiscalJournalType getType() {
		return _type;
	}
	
	public UUID getCashRegisterId() {
		return _cashRegisterId;
	}
	
	/**
	 * Each call loads the register through the DAO by the stored id; the shown code keeps no
	 * loaded object.
	 */
	public CashRegister getCashRegister() {		
		return getDao(CashRegister.class).load(_cashRegisterId);
	}
	
	public UUID getActualUserId() {
		return _actualUserId;
	}	
	
	/**
	 * Loads by the stored user id on each call; that id comes from a nullable column, so it may be
	 * absent.
	 */
	public User getActualUser() {
		return getDao(User.class).load(_actualUserId);
	}
	
	public EntityState getState() {
		return _state;
	}

	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
	}
	
	/**
	 * Assigns all eight values directly without calling requestUpload, so unlike
	 * setFiscalJournalNumber it records no change. The non-null columns expect every argument
	 * except actualUserId to be set.
	 */
	public void updateProperties(int fiscalJournalNumber, Date createDatetime, SfaDate fromDate, SfaDate toDate, FiscalJournalType type, UUID cashRegisterId, UUID actualUserId, EntityState state) {
		_fiscalJournalNumber = fiscalJournalNumber;		
		_createDatetime = createDatetime;
		_fromDate = fromDate;
		_toDate = toDate;
		_type = type;
		_cashRegisterId = cashRegisterId;
		_actualUserId = actualUserId;
		_state = state;
	}
	
	/**
	 * Column names used by the DatabaseField annotations above, plus the table name.
	 */
	public static class Fields extends UploadableEntity.Fields {
		public static final String TABLE_NAME = "tblFiscalJournal";
		public static final String FISCAL_JOURNAL_NUMBER = "fiscal_journal_number";
		public static final String CREATE_DATETIME = "create_datetime";
		public static final String FROM_DATE = "from_date";
		public static final String	TO_DATE = "to_date";
		public static final String TYPE = "type";
		
		public static final String CASH_REGISTER_ID = "cash_register_id";
		public static final String ACTUAL_USER_ID = "actual_user_id";
		public static final String STATE = "state";
	}

	/**
	 * A snapshot taken at construction; later assignments to the entity's fields are not reflected
	 * in it.
	 */
	public static class Json extends SfaEntity.Json {

		public final int fiscalJournalNumber;
		public final Date createDatetime;
		public final SfaDate fromDate;
		public final SfaDate toDate;
		public final FiscalJournalType type;
		public final UUID cashRegisterId;
		public final UUID actualUserId;
		public final EntityState state;

		public Json(FiscalJournalBase entity) {
			super(entity);

			this.fiscalJournalNumber = entity.getFiscalJournalNumber();
			this.createDatetime = entity.getCreateDatetime();
			this.fromDate = entity.getFromDate();
			this.toDate = entity.getToDate();
			this.type = entity.getType();
			this.cashRegisterId = entity.getCashRegisterId();
			this.actualUserId = entity.getActualUserId();
			this.state = entity.getState();
		}
	}

}
