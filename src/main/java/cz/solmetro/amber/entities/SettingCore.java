/*
 * Maps rows of the settings table through ORMLite annotations. Each row has a module, a name and
 * up to four typed value columns. updateFromJson reads the server's JSON keys and hands them all
 * to updateProperties. The static helpers load particular rows by fixed ids through the
 * application's DAO. setLastSyncRowVersion is the one write path: it creates the row if needed,
 * saves it under the tenant and then broadcasts a change intent.
 */
package cz.solmetro.amber.entities;

import android.content.Intent;
import android.util.Log;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.dao.SfaDecimalType;
import cz.solmetro.amber.utils.DateUtils;
import cz.solmetro.amber.utils.JsonUtility;

import flexjson.JSON;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = SettingCore.TABLE_NAME)
public class SettingCore extends SfaEntity implements Serializable {
    public static final String TABLE_NAME = "tblSetting";
    public static final String FIELD_NAME_MODUL = "modul";
    public static final String FIELD_NAME_NAME = "name";
    public static final String FIELD_NAME_VALUE_STRING = "value_string";
    public static final String FIELD_NAME_VALUE_DECIMAL = "value_decimal";
    public static final String FIELD_NAME_VALUE_GUID = "value_guid";
    public static final String FIELD_NAME_VALUE_DATE_TIME = "value_date_time";
    /**
     * Intent action that setLastSyncRowVersion broadcasts after each successful save.
     */
    public static final String SYNC_ROW_VERSION_CHANGED = "cz.solmetro.amber.entities.SettingCore.SyncRowVersionChanged";
    /**
     * Fixed primary key of the row holding the last sync row version; the getter and the setter
     * both load by this id together with the tenant.
     */
    private static final UUID SYNC_ROW_VERSION_ID = UUID.fromString("4D3F44FA-EDFA-48BA-BC51-81319D0C6A35");
    private static final long serialVersionUID = -4154412433671504729L;

    /**
     * Returns the stored decimal as a long. A missing row yields 0, and so does a null value or
     * any loading failure, because the exception is caught; callers cannot tell an absent setting
     * from a stored zero.
     */
    public static long getLastSyncRowVersion(ITenant tenant) {
        try {
            SettingCore s = getApplication().getDao(SettingCore.class).load(SYNC_ROW_VERSION_ID, tenant);
            if (s == null) {
                return 0;
            }
            return s.getValueDecimal().longValue();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Loads the row by the fixed id, or builds a new one with that id, name and module when none
     * exists. It overwrites only the decimal value and saves under the tenant. Any exception is
     * logged, and it skips the save and the broadcast that follow it.
     */
    public static void setLastSyncRowVersion(long rowVersion, ITenant tenant) {
        try {

            SettingCore s = getApplication().getDao(SettingCore.class).load(SYNC_ROW_VERSION_ID, tenant);

            if (s == null) {
                s = new SettingCore();
                s._name = "LastSyncRowVersion";
                s._modul = "client";
                s.setId(SYNC_ROW_VERSION_ID);
            }

            // SfaDecimal(long) applies scale 4, so a row version of 42 is stored as 42.0000.
            s._valueDecimal = new SfaDecimal(rowVersion);
            getApplication().getDao(SettingCore.class).save(s, tenant);
            Intent i = new Intent(SYNC_ROW_VERSION_CHANGED);
            SfaPreferences.context.sendBroadcast(i);
        } catch (Exception e) {
            Log.e("SettingCore.setLastSyncRowVersion", e.getMessage());
        }
    }

    /**
     * Loads a fixed-id setting without a tenant and returns its string value. A missing row makes
     * the call on null throw, and that, like any other failure, returns the literal below.
     */
    public static String getDefaultCurrency() {
        try {
            return getApplication().getDao(SettingCore.class).load(UUID.fromString("4C23B5F8-8A4B-45E8-B024-92DF0C3465AD")).getValueString();
        } catch (Exception e) {
            e.printStackTrace();
            return " CRC";
        }
    }

    /**
     * The prefix is a non-breaking space, so layout keeps the amount and the currency on one line.
     */
    public static String getDefaultCurrencyWithLeadingSpace() {
        return "\u00a0" + getDefaultCurrency();
    }

    @DatabaseField(columnName = FIELD_NAME_MODUL, canBeNull = false)
    private String _modul;
    @DatabaseField(columnName = FIELD_NAME_NAME, canBeNull = false)
    private String _name;
    @DatabaseField(columnName = FIELD_NAME_VALUE_STRING, canBeNull = true)
    private String _valueString;
    /**
     * Stored through SfaDecimalType. It is read as a Double by getValueDecimal and as an
     * SfaDecimal by getValueSfaDecimal.
     */
    @DatabaseField(columnName = FIELD_NAME_VALUE_DECIMAL, canBeNull = true, persisterClass = SfaDecimalType.class)
    private SfaDecimal _valueDecimal;
    @DatabaseField(columnName = FIELD_NAME_VALUE_GUID, canBeNull = true)
    private UUID _valueGuid;
    @DatabaseField(columnName = FIELD_NAME_VALUE_DATE_TIME, canBeNull = true)
    private Date _valueDateTime;

    @JSON(include = true)
    public String getModul() {
        return _modul;
    }

    @JSON(include = true)
    public String getName() {
        return _name;
    }

    @JSON(include = true)
    public String getValueString() {
        return _valueString;
    }

    /**
     * Returns null when no decimal is stored, so callers that unbox the result must check for it
     * first.
     */
    @JSON(include = true)
    public Double getValueDecimal() {
        return _valueDecimal != null ? _valueDecimal.doubleValue() : null;
    }

    /**
     * Left out of JSON output, so the decimal is serialized once, as the Double from
     * getValueDecimal.
     */
    @JSON(include = false)
    public SfaDecimal getValueSfaDecimal() {
        return _valueDecimal;
    }

    @JSON(include = true)
    public UUID getValueGuid() {
        return _valueGuid;
    }

    @JSON(include = true)
    public Date getValueDateTime() {
        return _valueDateTime;
    }

    @Override
    public void updateFromJson(JSONObject jsonObject) throws JSONException, SQLException, SfaException {
        this.setId(UUID.fromString(jsonObject.getString("Id")));
        this.updateProperties(jsonObject.getString("Modul"), jsonObject.getString("Name"),
                jsonObject.isNull("ValueString") ? null : jsonObject.getString("ValueString"),
                JsonUtility.GetSfaDecimal(jsonObject, "ValueDecimal", true),
                jsonObject.isNull("ValueGuid") ? null : UUID.fromString(jsonObject.getString("ValueGuid")),
                jsonObject.isNull("ValueDateTime") ? null : DateUtils.getDateFromAspJson(jsonObject.getString("ValueDateTime")));
    }

    /**
     * Replaces all six columns at once and stores nulls as given, even for modul and name, which
     * the table declares not-null.
     */
    public void updateProperties(String modul, String name, String valueString, SfaDecimal valueDecimal,
                                 UUID valueGuid, Date valueDateTime) {
        this._modul = modul;
        this._name = name;
        this._valueString = valueString;
        this._valueDecimal = valueDecimal;
        this._valueGuid = valueGuid;
        this._valueDateTime = valueDateTime;
    }

    /**
     * Reads a fixed-id setting and treats exactly 1 as on. A missing row, or a null value unboxed
     * for the comparison, throws and is reported as false.
     */
    public static boolean isAdvancedSyncLoggingOnClient() {
        try {
            return getApplication()
                    .getDao(SettingCore.class)
                    .load(UUID.fromString("06336813-6A95-408D-BD3D-F7DA1571A026")).getValueDecimal() == 1;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Static access point that every helper above uses to reach the DAOs.
     */
    protected static Application getApplication() {
        return Application.getInstance();
    }
}
