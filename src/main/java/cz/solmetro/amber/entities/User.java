/*
 * Maps one row of tblUser through ORMLite annotations and answers questions about that user:
 * display names, linked chairs and permission checks. updateFromJson sets the id from JSON, then
 * hands the other fields to updateProperties. updateProperties only assigns fields in memory,
 * while setPasswordChangedDatetime saves at once. getCurrent reads the signed-in user from the
 * application config. Every hasPermission overload ends in the five-argument form, which asks the
 * PermissionAssignment DAO for at most one matching row.
 */
package cz.solmetro.amber.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.filters.ChairFilter;
import cz.solmetro.amber.filters.PermissionAssignmentFilter;
import cz.solmetro.amber.utils.JsonUtility;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = User.TABLE_NAME)
public class User extends SfaEntity implements IPerson, Serializable, INameProvider
{
	public static final String TABLE_NAME = "tblUser";
	public static final String FIELD_NAME_LOGIN_NAME = "login_name";
	public static final String FIELD_NAME_FIRST_NAME = "first_name";
	public static final String FIELD_NAME_LAST_NAME = "last_name";
	public static final String FIELD_NAME_STATE = "state";
	public static final String FIELD_NAME_EMAIL1  = "email1";
    public static final String FIELD_NAME_PHONE  = "phone";
    public static final String FIELD_NAME_CELLULAR = "cellular";
    public static final String FIELD_NAME_PASSWORD_CHANGED_DATETIME = "password_changed_datetime";

	private static final long serialVersionUID = -26880254212517093L;
	
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_LOGIN_NAME)
	private String loginName;
	
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_FIRST_NAME)
	private String firstName;
	
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_LAST_NAME)
	private String lastName;	
	
	/**
	 * State goes through the SfaEnumType persister instead of ORMLite's default enum handling, so
	 * the stored form is whatever that persister writes.
	 */
	@DatabaseField(canBeNull = false, persisterClass = SfaEnumType.class, columnName = FIELD_NAME_STATE)
	private EntityState state;	
	
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_EMAIL1)
	private String _email1;
    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_PHONE)
    private String _phone;
    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_CELLULAR)
    private String _cellular;
    /**
     * This is the only nullable column, so every string passed to updateProperties must be
     * non-null before the entity is saved.
     */
    @DatabaseField(canBeNull = true, columnName = FIELD_NAME_PASSWORD_CHANGED_DATETIME)
    private Date _passwordChangedDatetime;


	public String getLoginName() {
		return loginName;
	}
	@Override
	public String getFirstName() {
		return firstName;
	}
	@Override
	public String getLastName() {
		return lastName;
	}

	public EntityState getState() {
		return state;
	}

    /**
     * Last name comes first, so first name Ann and last name Lee give "Lee Ann". getName and
     * toString return this same text.
     */
    public String getFullName(){
        return lastName + " " +  firstName;
    }

        public String getEmail1() {return _email1;}
        public String getPhone(){
            return _phone;
        }
        public String getCellular(){
        return _cellular;
    }
        public Date getPasswordChangedDatetime()
        {
            return _passwordChangedDatetime;
        }
        /**
         * Unlike updateProperties, this setter persists the entity immediately through save().
         */
        public void setPasswordChangedDatetime(Date value)
        {
            _passwordChangedDatetime = value;
            save();
        }

    /**
     * An empty phone drops the separator: last name Lee with phone "123" gives "Lee, 123", and an
     * empty phone gives "Lee".
     */
    public String salesReceiptPrintDesc() {

            final String phone = getPhone();

            return getLastName() + (phone.isEmpty() ? "" : ", " + phone);

        }

    @Override
    public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException
    {
        // getString throws JSONException when a key is absent, so a partial object fails before
        // any field is changed. The login name is lowercased with Locale.US, so the result does
        // not depend on the device locale.
        this.setId(UUID.fromString(json.getString("Id")));
        updateProperties(
                json.getString("LoginName").toLowerCase(Locale.US),
                json.getString("FirstName"),
                json.getString("LastName"),
                JsonUtility.GetEnum(json, "State", false, EntityState.class),
                json.getString("Email1"),
                json.getString("Phone"),
                json.getString("Cellular"),
                JsonUtility.GetDate(json, "PasswordChangedDatetime", true));
    }

    /**
     * Plain assignment of all eight fields with no save. The caller decides when to persist.
     */
    public void updateProperties(String loginName, String firstName, String lastName, EntityState state, String email1, String phone, String cellular, Date passwordChangedDatetime)
    {
        this.loginName = loginName;
        this.firstName = firstName;
        this.lastName = lastName;
        this.state = state;
        _email1 = email1;
        _phone = phone;
        _cellular = cellular;
        _passwordChangedDatetime = passwordChangedDatetime;
    }

    /**
     * This can return null, which is why getCurrentId checks for it before reading the id.
     */
    public static User getCurrent() {
        return Application.getInstance().getAmberConfig().getCurrentUser();
    }

    public static UUID getCurrentId() {
        User user = getCurrent();
        return user == null ? null : user.getId();
    }
	@Override
	public String getName() {
		return getFullName();
	}
	
	/**
	 * Only Active chairs are returned, matched on userId. getOnlyOccupiedChairs sets
	 * onlyOccupiedUserId instead.
	 */
	public List<Chair> getChairs() 
{
        ChairFilter filter = new ChairFilter();
        filter.state = EntityState.Active;
        filter.userId = this.getId();

        return this.getDao(Chair.class).getByFilter(filter);
    }

    public List<Chair> getOnlyOccupiedChairs() {
        ChairFilter filter = new ChairFilter();
        filter.state = EntityState.Active;
        filter.onlyOccupiedUserId = this.getId();

        return this.getDao(Chair.class).getByFilter(filter);
    }
	@Override
	public String toString() {
		return getName();
	}

    /**
     * Each shorter overload passes null for the arguments it lacks and delegates to the next
     * longer form.
     */
    public boolean hasPermission(UUID permissionId){
        return hasPermission(permissionId, (UUID)null);
    }

    public boolean hasPermission(UUID permissionId, UUID orgUnitId){
        return hasPermission(permissionId, orgUnitId, (ITenant)null);
    }

    public boolean hasPermission(UUID permissionId, UUID orgUnitId, ITenant context){
        return hasPermission(permissionId,orgUnitId, (List<UUID>)null, context);
    }

    public boolean hasPermission(UUID permissionId, UUID orgUnitId, List<UUID> orgUnitIds){
        return hasPermission(permissionId,orgUnitId , orgUnitIds, (ITenant)null);
    }

    public boolean hasPermission(UUID permissionId, UUID orgUnitId, List<UUID> orgUnitIds, ITenant context)
    {
        PermissionAssignmentFilter filter = new PermissionAssignmentFilter();
        filter.userId = this.getId();
        filter.orgUnitId = orgUnitId;
        filter.orgUnitIds = orgUnitIds;
        filter.permissionId = permissionId;
        // Only whether a match exists matters, so a single row is enough. The result is true as
        // soon as one assignment matches.
        filter.limitRows = 1L;

        return this.getDao(PermissionAssignment.class).getByFilter(filter, context).size() > 0;
    }
}
