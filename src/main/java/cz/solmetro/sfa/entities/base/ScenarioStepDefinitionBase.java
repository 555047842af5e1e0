/*
 * Maps a scenario step definition to tblScenarioStepDefinition: name, description, state, one
 * implementation type name per platform, an icon key and a one-step-per-scenario flag. Fields can
 * be changed one at a time through setters or all together through updateProperties.
 * updateFromJson reads every key from a JSON object and then hands the values to updateProperties.
 * Eight public UUID constants are parsed once when the class loads and give fixed definition ids.
 * Setters only change memory; nothing here tracks changes or requests an upload.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.utils.JsonUtility;

import flexjson.JSON;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ScenarioStepDefinitionBase extends SfaEntity implements Serializable
{
	private static final long serialVersionUID = -3244988518277329260L;

	public static final String TABLE_NAME = "tblScenarioStepDefinition";

	public static final String FIELD_NAME_ANDROID_IMPLEMENTATION_TYPE = "android_implementation_type";
	public static final String FIELD_NAME_WIN_R_T_IMPLEMENTATION_TYPE = "win_r_t_implementation_type";
	public static final String FIELD_NAME_NAME = "name";
	public static final String FIELD_NAME_DESCRIPTION = "description";
	public static final String FIELD_NAME_STATE = "state";
	public static final String FIELD_NAME_ONLY_ONE_STEP_IN_SCENARIO = "only_one_step_in_scenario";
	public static final String FIELD_NAME_ICON_KEY = "icon_key";

	// BEGIN OF DEFINITION DATA
	public static final UUID QUESTIONNAIRE_STEP = UUID.fromString("5405383A-C1F0-4981-8721-9B538D8ECF05");
	/**
	 * Each constant is built with UUID.fromString during class initialization, where a malformed
	 * string would surface as ExceptionInInitializerError. UUID equality compares the parsed bits,
	 * so these upper-case literals equal the same id written in lower case.
	 */
	public static final UUID SUMMARY_STEP = UUID.fromString("C96225A8-26F1-4FE3-BC7A-08C5CD41BE32");
	public static final UUID MONITORING_STEP = UUID.fromString("3A49CCB0-C101-4A8A-949F-2CD0DD6D9719");
	public static final UUID SECONDARY_PLACEMENTS_STEP = UUID.fromString("CE71B902-1A3F-4A7A-9A0F-56B241BC6855");
	public static final UUID TARGETS_STEP = UUID.fromString("5B2740A3-8E4A-4084-B5B7-0A3A216E6374");
	public static final UUID ORDER_STEP = UUID.fromString("94852DF9-7B7B-4E57-8340-336EB8F50D00");
	public static final UUID PROMO_ACTION_STEP = UUID.fromString("1A2978C6-0059-41DB-AC50-4D6834121EEB");
	public static final UUID CUSTOMER_COMPLAINTS_STEP = UUID.fromString("6EFC17F5-F4E9-43AF-9300-364BFC1074BA");

	// END OF DEFINITION DATA

	@DatabaseField(columnName = FIELD_NAME_ANDROID_IMPLEMENTATION_TYPE, canBeNull = false)
	private String _androidImplementationType;
	/**
	 * Each platform has its own implementation type column, and both are NOT NULL, so a stored row
	 * needs a value in each.
	 */
	@DatabaseField(columnName = FIELD_NAME_WIN_R_T_IMPLEMENTATION_TYPE, canBeNull = false)
	private String _winRTImplementationType;
	@DatabaseField(columnName = FIELD_NAME_NAME, canBeNull = false)
	private String _name;
	@DatabaseField(columnName = FIELD_NAME_DESCRIPTION, canBeNull = false)
	private String _description;
	/**
	 * The state enum is stored through the SfaEnumType persister, like the step entity's state
	 * column.
	 */
	@DatabaseField(columnName = FIELD_NAME_STATE, canBeNull = false, persisterClass = SfaEnumType.class)
	private EntityState _state;
	/**
	 * A boxed Boolean on a NOT NULL column: setOnlyOneStepInScenario(null) is accepted in memory,
	 * but such a row cannot be stored.
	 */
	@DatabaseField(columnName = FIELD_NAME_ONLY_ONE_STEP_IN_SCENARIO, canBeNull = false)
	private Boolean _onlyOneStepInScenario;
	@DatabaseField(columnName = FIELD_NAME_ICON_KEY, canBeNull = false)
	private String _iconKey;

	public ScenarioStepDefinitionBase()
	{
	}

	// ------------------------------------------------------------------------------------------------------------
	public String getName()
	{
		return _name;
	}
	// ------------------------------------------------------------------------------------------------------------
	public void setName(String value)
	{
		_name = value;
	}
	// ------------------------------------------------------------------------------------------------------------
	public String getDescription()
	{
		return _description;
	}
	// ------------------------------------------------------------------------------------------------------------
	public void setDescription(String value)
	{
		_description = value;
	}
	// ------------------------------------------------------------------------------------------------------------
	public EntityState getState()
	{
		return _state;
	}
	// ------------------------------------------------------------------------------------------------------------
	public void setState(EntityState value)
	{
		_state = value;
	}

	// ------------------------------------------------------------------------------------------------------------
	@JSON(include = true)
	public String getAndroidImplementationType()
	{
		// flexjson's @JSON(include = true) on this getter marks the property to be written when
		// flexjson serializes the entity.
		return _androidImplementationType;
	}

	// ------------------------------------------------------------------------------------------------------------
	public void setAndroidImplementationType(String value)
	{
		_androidImplementationType = value;
	}

	// ------------------------------------------------------------------------------------------------------------
	@JSON(include = true)
	public String getWinRTImplementationType()
	{
		// Carries the same flexjson include marker as the Android getter above.
		return _winRTImplementationType;
	}

	// ------------------------------------------------------------------------------------------------------------
	public void setWinRTImplementationType(String value)
	{
		_winRTImplementationType = value;
	}

	// ------------------------------------------------------------------------------------------------------------
	public Boolean getOnlyOneStepInScenario()
	{
		return _onlyOneStepInScenario;
	}
	// ------------------------------------------------------------------------------------------------------------
	public void setOnlyOneStepInScenario(Boolean value)
	{
		_onlyOneStepInScenario = value;
	}

	// ------------------------------------------------------------------------------------------------------------
	public String getIconKey()
	{
		return _iconKey;
	}
	// ------------------------------------------------------------------------------------------------------------
	public void setIconKey(String value)
	{
		_iconKey = value;
	}

	// ------------------------------------------------------------------------------------------------------------
	@Override
	public void updateFromJson(JSONObject content) throws JSONException, SQLException, SfaException
	{
		// The id is assigned before the other keys are read, so a later read failure leaves the
		// new id on the entity with its previous field values.
		setId(UUID.fromString(content.getString("Id")));

		String name = content.getString("Name");
		String description = content.getString("Description");
		// State is the only value read through JsonUtility here; the rest use plain org.json
		// getters, which throw JSONException on a missing key.
		EntityState state = JsonUtility.GetEnum(content, "State", false, EntityState.class);
		String androidImplementationType = content.getString("AndroidImplementationType");
		String winRTImplementationType = content.getString("WinRTImplementationType");
		// getBoolean accepts a JSON boolean or the strings "true" and "false" in any case; any
		// other value throws.
		Boolean bOnlyOneStepInScenario = content.getBoolean("OnlyOneStepInScenario");
		String iconKey = content.getString("IconKey");
		// All seven values are read before this call, so a read failure leaves every field except
		// the id unchanged.
		updateProperties(name, description, state, androidImplementationType, winRTImplementationType, bOnlyOneStepInScenario, iconKey);
	}
	// ------------------------------------------------------------------------------------------------------------
	public void updateProperties(String name,
									String description,
									EntityState state,
									String androidImplementationType,
									String winRTImplementationType,
									Boolean onlyOneStepInScenario,
									String iconKey)
	{
		// Plain assignment of all seven fields, with no validation and no change tracking.
		this._name = name;
		this._description = description;
		this._state = state;
		this._androidImplementationType = androidImplementationType;
		this._winRTImplementationType = winRTImplementationType;
		this._onlyOneStepInScenario = onlyOneStepInScenario;
		this._iconKey = iconKey;
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// EOF
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////
}
