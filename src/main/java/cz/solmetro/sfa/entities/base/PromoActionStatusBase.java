/*
 * Read-only status catalogue for promo actions, filled from server JSON by updateFromJson, which
 * hands every value to updateProperties. Each status carries a code, name and description plus two
 * flags telling whether it may be used on a header or on an item, and getName serves the
 * INameProvider contract for display.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.utils.JsonUtility;

import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PromoActionStatusBase extends SfaEntity implements INameProvider {

	private static final long serialVersionUID = 1226911385235489820L;

	@DatabaseField(canBeNull = false, columnName = Fields.STATE, persisterClass = SfaEnumType.class)
	private EntityState state;

	@DatabaseField(canBeNull = false, columnName = Fields.CODE)
	private String code;

	@DatabaseField(canBeNull = false, columnName = Fields.NAME)
	private String name;

	@DatabaseField(canBeNull = false, columnName = Fields.DESCRIPTION)
	private String description;

	/**
	 * validForHeader and validForItem are primitives, so each row always holds a true or false
	 * value for them.
	 */
	@DatabaseField(canBeNull = false, columnName = Fields.VALID_FOR_HEADER)
	private boolean validForHeader;

	@DatabaseField(canBeNull = false, columnName = Fields.VALID_FOR_ITEM)
	private boolean validForItem;

	public EntityState getState() {
		return state;
	}

	public String getCode() {
		return code;
	}

	@Override
	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public boolean getValidForHeader() {
		return validForHeader;
	}

	public boolean getValidForItem() {
		return validForItem;
	}

	@Override
	public void updateFromJson(final JSONObject json) throws JSONException, SQLException, SfaException {
		// false is passed as the field-check flag for the id, the state and both booleans; the
		// three strings use the overload without a flag.
		final Boolean checkFields = false;

		// get common fields
		final UUID id = JsonUtility.GetUUID(json, "Id", checkFields);
		setId(id);

		// get own fields
		final EntityState entityState = JsonUtility.GetEnum(json, "State", checkFields, EntityState.class);
		final String code = JsonUtility.GetString(json, "Code");
		final String name = JsonUtility.GetString(json, "Name");
		final String description = JsonUtility.GetString(json, "Description");
		final boolean validForHeader = JsonUtility.GetBoolean(json, "ValidForHeader", checkFields);
		final boolean validForItem = JsonUtility.GetBoolean(json, "ValidForItem", checkFields);

		// All six fields are replaced in one step; no setters are declared, so this and
		// updateFromJson are the only shown ways to change them.
		updateProperties(entityState, code, name, description, validForHeader, validForItem);
	}

	public void updateProperties(EntityState entityState, String code, String name, String description, boolean validForHeader,
			boolean validForItem) {
		this.state = entityState;
		this.code = code;
		this.name = name;
		this.description = description;
		this.validForHeader = validForHeader;
		this.validForItem = validForItem;
	}

	public static class Fields extends SfaEntity.Fields {
		public final static String TABLE_NAME = "tblPromoActionStatus";
		public final static String STATE = "state";
		public final static String CODE = "code";
		public final static String NAME = "name";
		public final static String DESCRIPTION = "description";
		public final static String VALID_FOR_HEADER = "valid_for_header";
		public final static String VALID_FOR_ITEM = "valid_for_item";
	}

}
