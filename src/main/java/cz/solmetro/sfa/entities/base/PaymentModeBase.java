/*
 * Maps a payment mode row of tblPaymentMode through ORMLite as an uploadable entity.
 * updateFromJson sets the id and passes Code, Name, Description, Priority and State to
 * updateProperties, which writes the five private fields. Every getter is marked for inclusion in
 * flexjson output, and finishUpload calls setNotChanged once an upload has finished.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.utils.JsonUtility;

import flexjson.JSON;

import java.io.Serializable;
import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PaymentModeBase extends UploadableEntity implements
		Serializable, INameProvider {
	/**
	 * Serial Version UID.
	 */
	private static final long serialVersionUID = 4658522688681297395L;
	/**
	 * SFA table name.
	 */
	public static final String TABLE_NAME = "tblPaymentMode";

	/**
	 * SFA {@link #code} field name.
	 */
	public static final String FIELD_NAME_CODE = "code";

	/**
	 * SFA {@link #name} field name.
	 */
	public static final String FIELD_NAME_NAME = "name";

	/**
	 * SFA {@link #state} field name.
	 */
	public static final String FIELD_NAME_STATE = "state";

	/**
	 * SFA {@link #description} field name.
	 */
	public static final String FIELD_NAME_DESCRIPTION = "description";

	/**
	 * SFA {@link #_priority} field name.
	 */
	public static final String FIELD_NAME_PRIORITY = "priority";

	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_STATE, persisterClass = SfaEnumType.class)
	private EntityState state;

	@JSON(include = true)
	public EntityState getState() {
		return state;
	}

	/**
	 * The code.
	 */
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_CODE)
	private String code;

	@JSON(include = true)
	public String getCode() {
		return code;
	}

	/**
	 * The name.
	 */
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_NAME)
	private String name;

	@JSON(include = true)
	@Override
	public String getName() {
		return name;
	}

	/**
	 * The description.
	 */
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_DESCRIPTION)
	private String description;

	@JSON(include = true)
	public String getDescription() {
		return description;
	}

	/**
	 * The priority.
	 */
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_PRIORITY)
	private Integer _priority;

	/**
	 * The field is a boxed Integer even though the column is non-null, so this returns null until
	 * updateProperties has set it.
	 */
	@JSON(include = true)
	public Integer getPriority() {
		return this._priority;
	}

	@Override
	public void updateFromJson(JSONObject json) throws JSONException,
			SQLException, SfaException {
		// All five JsonUtility reads pass false as the third argument. Because every argument is
		// evaluated before updateProperties runs, a failed read after the id leaves only the id
		// changed.
		this.setId(JsonUtility.GetUUID(json, "Id", false));
		updateProperties(JsonUtility.GetString(json, "Code", false),
				JsonUtility.GetString(json, "Name", false),
				JsonUtility.GetString(json, "Description", false),
				JsonUtility.GetInteger(json, "Priority", false),
				JsonUtility.GetEnum(json, "State", false, EntityState.class)
		);
	}

	/**
	 * The parameter order is code, name, description, priority, state, with state last even though
	 * its field is declared first. Callers must follow this order, while the order of the
	 * assignments inside does not matter.
	 */
	public void updateProperties(String code, String name, String description, Integer priority, EntityState state) {
		this.state = state;
		this.code = code;
		this.name = name;
		this.description = description;
		this._priority = priority;
	}
	
	@Override
	public void finishUpload() {
		setNotChanged();
	}

	
}
