/*
 * Holds one persisted chair row tied to an org unit. Its occupying and substituting users are
 * stored as comma-separated id strings and turned into lists on demand. The id getters parse their
 * string once and cache the list. The user getters build on them, loading each User through the
 * DAO and caching that list too. getName(Context) lets the chair act as a context-based name
 * provider.
 */
package cz.solmetro.amber.entities;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.utils.JsonUtility;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = Chair.Fields.TABLE_NAME)
public class Chair extends SfaEntity implements IContextNameProvider
{

	private static final long serialVersionUID = 6831318589962399159L;

	@DatabaseField(columnName = Fields.CODE, canBeNull = false)
	private String _code;

	@DatabaseField(columnName = Fields.NAME, canBeNull = false)
	private String _name;

	@DatabaseField(columnName = Fields.DESCTIPTION, canBeNull = false)
	private String _description;

	@DatabaseField(columnName = Fields.ORG_UNIT_ID, canBeNull = false)
	private UUID _orgUnitId;

	@DatabaseField(columnName = Fields.STATE, canBeNull = false, persisterClass = SfaEnumType.class)
	private EntityState _state;

	// Comma-separated list of user ids
	@DatabaseField(columnName = Fields.OCCUPIED_BY_USER_IDS, canBeNull = false)
	private String _occupiedByUserIds;

	// Comma-separated list of user ids
	@DatabaseField(columnName = Fields.SUBSTITUTED_BY_USER_IDS, canBeNull = false)
	private String _substitutedByUserIds;

	/**
	 * Stored as received and never parsed in this class, unlike the two id columns above.
	 */
	@DatabaseField(columnName = Fields.INHABITED_BY_USER_NAMES, canBeNull = false)
	private String _inhabitedByUserNames;

	/**
	 * Lazy caches filled by the getters below, where null means not built yet. They are not
	 * database columns, and updateProperties does not touch them.
	 */
	private List<User> _occupiedByUsers = null;
	private List<UUID> _occupiedByUserIdsList = null;
	private List<User> _substitutedByUsers = null;
	private List<UUID> _substitutedByUserIdsList = null;

	public String getCode()
	{
		return _code;
	}

	public String getName()
	{
		return _name;
	}

	public String getDescription()
	{
		return _description;
	}

	public UUID getOrgUnitId()
	{
		return _orgUnitId;
	}

	public EntityState getState()
	{
		return _state;
	}

	/**
	 * Splits the stored string on commas and parses each piece with UUID.fromString, which throws
	 * IllegalArgumentException for a piece that isn't a bare UUID, such as one with a space after
	 * the comma. An empty string gives an empty list, and "a,b" with two valid ids gives two UUIDs
	 * in that order.
	 */
	public List<UUID> getOccupiedByUserIds()
	{
		if (_occupiedByUserIdsList == null)
		{
			_occupiedByUserIdsList = new ArrayList<UUID>();
			if (!_occupiedByUserIds.isEmpty())
			{
				for (String userId : _occupiedByUserIds.split(","))
				{
					_occupiedByUserIdsList.add(UUID.fromString(userId));
				}
			}
		}
		return _occupiedByUserIdsList;
	}

	/**
	 * Loads one User per id, in id order. With three ids that means three loads on the first call
	 * and none afterwards, because the list is cached.
	 */
	public List<User> getOccupiedByUsers()
	{
		if (_occupiedByUsers == null)
		{
			_occupiedByUsers = new ArrayList<User>();
			for (UUID occupiedUserId : getOccupiedByUserIds())
			{
				_occupiedByUsers.add(getDao(User.class).load(occupiedUserId));
			}
		}
		return _occupiedByUsers;
	}

	/**
	 * Same parsing and caching rules as getOccupiedByUserIds, applied to the substituted-by
	 * column.
	 */
	public List<UUID> getSubstitutedByUserIds()
	{
		if (_substitutedByUserIdsList == null)
		{
			_substitutedByUserIdsList = new ArrayList<UUID>();
			if (!_substitutedByUserIds.isEmpty())
			{
				for (String userId : _substitutedByUserIds.split(","))
				{
					_substitutedByUserIdsList.add(UUID.fromString(userId));
				}
			}
		}
		return _substitutedByUserIdsList;
	}

	public List<User> getSubstitutedByUsers()
	{
		if (_substitutedByUsers == null)
		{
			_substitutedByUsers = new ArrayList<User>();
			for (UUID substitutedByUserId : getSubstitutedByUserIds())
			{
				_substitutedByUsers.add(getDao(User.class).load(substitutedByUserId));
			}
		}
		return _substitutedByUsers;
	}

	public OrgUnit getOrgUnit()
	{
		return getDao(OrgUnit.class).load(_orgUnitId);
	}

	/**
	 * The name and description come from the "NameTranslated" and "DescriptionTranslated" keys.
	 * The id strings are copied as text and are parsed only later by the getters.
	 */
	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException
	{
		this.setId(JsonUtility.GetUUID(json, "Id", false));
		updateProperties(
				JsonUtility.GetString(json, "Code"),
				JsonUtility.GetString(json, "NameTranslated"),
				JsonUtility.GetString(json, "DescriptionTranslated"),
				JsonUtility.GetUUID(json, "OrgUnitId", false),
				JsonUtility.GetEnum(json, "State", false, EntityState.class),
				JsonUtility.GetString(json, "OccupiedByUserIds"),
				JsonUtility.GetString(json, "SubstitutedByUserIds"),
				JsonUtility.GetString(json, "InhabitedByUserNames"));
	}

	public void updateProperties(
			String code,
			String name,
			String description,
			UUID orgUnitId,
			EntityState state,
			String occupiedByUserIds,
			String substitutedByUserIds,
			String inhabitedByUserNames)
	{
		_code = code;
		_name = name;
		_description = description;
		_orgUnitId = orgUnitId;
		_state = state;
		_occupiedByUserIds = occupiedByUserIds;
		_substitutedByUserIds = substitutedByUserIds;
		_inhabitedByUserNames = inhabitedByUserNames;
	}

	/**
	 * Ignores the context and returns the same stored name as getName().
	 */
	@Override
	public String getName(Context context)
	{
		return _name;
	}

	public static class Properties
	{
	}

	public static class Fields extends SfaEntity.Fields
	{
		public static final String TABLE_NAME = "tblChair";
		public static final String CODE = "code";
		public static final String NAME = "name";
		public static final String DESCTIPTION = "description";
		public static final String ORG_UNIT_ID = "org_unit_id";
		public static final String STATE = "state";
		public static final String OCCUPIED_BY_USER_IDS = "occupied_by_user_ids";
		public static final String SUBSTITUTED_BY_USER_IDS = "substituted_by_user_ids";
		public static final String INHABITED_BY_USER_NAMES = "inhabited_by_user_names";
	}
}
