/*
 * Maps one step of a scenario to the tblScenarioStep table through ORMLite annotations and fills
 * it from a JSON object of named keys. updateFromJson reads every key first and passes eleven of
 * the values to updateProperties in one call. It then sets the two primitive flags itself, because
 * updateProperties never touches them. The step refers to its definition and its scenario only by
 * UUID, and the matching getters load the full entities through the inherited DAO lookup. Values
 * can only be read back, since there are no setters.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.entities.Scenario;
import cz.solmetro.sfa.entities.ScenarioStepDefinition;
import cz.solmetro.sfa.entities.ScenarioStepInspectionMode;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ScenarioStepBase extends SfaEntity implements Serializable
{
	private static final long serialVersionUID = 1839205572634088412L;

	/**
	 * Table and column names are constants so the annotations below and any query code share one
	 * spelling; changing a constant changes the column name ORMLite uses.
	 */
	public static final String TABLE_NAME = "tblScenarioStep";

	public static final String FIELD_NAME_NAME = "name";
	public static final String FIELD_NAME_IS_COMPLETION_MANDATORY = "is_completion_mandatory";
	public static final String FIELD_NAME_IS_DISPLAY_MANDATORY = "is_display_mandatory";
	public static final String FIELD_NAME_IS_DISPLAYED_WHEN_EMPTY = "is_displayed_when_empty";
	public static final String FIELD_NAME_ICON_KEY = "icon_key";
	public static final String FIELD_NAME_ARGUMENTS_DATA = "arguments_data";
	public static final String FIELD_NAME_POSITION = "position";
	public static final String FIELD_NAME_STATE = "state";
	public static final String FIELD_NAME_STEP_DEFINITION_ID = "step_definition_id";
	public static final String FIELD_NAME_SCENARIO_ID = "scenario_id";
	public static final String FIELD_NAME_INSPECTION_MODE = "inspection_mode";
	public static final String FIELD_NAME_IGNORE_DUTIES = "ignore_duties";
	public static final String FIELD_NAME_BLOCK_UNTIL_FULFILLMENT = "block_until_fulfillment";

	/**
	 * Every column here is declared canBeNull = false, so a row cannot be stored while any of
	 * these fields is null, even though the boxed types allow null in memory.
	 */
	@DatabaseField(columnName = FIELD_NAME_NAME, canBeNull = false)
	private String _name;

	@DatabaseField(columnName = FIELD_NAME_IS_COMPLETION_MANDATORY, canBeNull = false)
	private Boolean _isCompletionMandatory;
	@DatabaseField(columnName = FIELD_NAME_IS_DISPLAY_MANDATORY, canBeNull = false)
	private Boolean _isDisplayMandatory;
	@DatabaseField(columnName = FIELD_NAME_IS_DISPLAYED_WHEN_EMPTY, canBeNull = false)
	private Boolean _isDisplayedWhenEmpty;

	@DatabaseField(columnName = FIELD_NAME_ICON_KEY, canBeNull = false)
	private String _iconKey;
	@DatabaseField(columnName = FIELD_NAME_ARGUMENTS_DATA, canBeNull = false)
	private String _argumentsData;
	@DatabaseField(columnName = FIELD_NAME_POSITION, canBeNull = false)
	private Integer _position;
	/**
	 * SfaEnumType is the persister that converts the enum to its stored column value and back;
	 * inspection mode below uses the same persister.
	 */
	@DatabaseField(columnName = FIELD_NAME_STATE, canBeNull = false, persisterClass = SfaEnumType.class)
	private EntityState _state;
	@DatabaseField(columnName = FIELD_NAME_STEP_DEFINITION_ID, canBeNull = false)
	private UUID _stepDefinitionId;
	@DatabaseField(columnName = FIELD_NAME_SCENARIO_ID, canBeNull = false)
	private UUID _scenarioId;
	@DatabaseField(columnName = FIELD_NAME_INSPECTION_MODE, canBeNull = false, persisterClass = SfaEnumType.class)
	private ScenarioStepInspectionMode _inspectionMode;
	/**
	 * Unlike the boxed fields above, these two primitives start as false on a new instance, and
	 * only updateFromJson assigns them.
	 */
	@DatabaseField(columnName = FIELD_NAME_IGNORE_DUTIES, canBeNull = false)
	private boolean _ignoreDuties;
	@DatabaseField(columnName = FIELD_NAME_BLOCK_UNTIL_FULFILLMENT, canBeNull = false)
	private boolean _blockUntilFulfillment;

	// ------------------------------------------------------------------------------------------------------------
	public ScenarioStepBase()
	{
	}

	// ------------------------------------------------------------------------------------------------------------
	public String getName()
	{
		return _name;
	}

	// ------------------------------------------------------------------------------------------------------------
	public Boolean getIsCompletionMandatory()
	{
		return _isCompletionMandatory;
	}

	// ------------------------------------------------------------------------------------------------------------
	public Boolean getIsDisplayMandatory()
	{
		return _isDisplayMandatory;
	}

	// ------------------------------------------------------------------------------------------------------------
	public Boolean getIsDisplayedWhenEmpty()
	{
		return _isDisplayedWhenEmpty;
	}

	// ------------------------------------------------------------------------------------------------------------
	public String getIconKey()
	{
		return _iconKey;
	}

	// ------------------------------------------------------------------------------------------------------------
	public String getArgumentsData()
	{
		return _argumentsData;
	}

	// ------------------------------------------------------------------------------------------------------------
	public Integer getPosition()
	{
		return _position;
	}

	// ------------------------------------------------------------------------------------------------------------
	public EntityState getState()
	{
		return _state;
	}

	// ------------------------------------------------------------------------------------------------------------
	public UUID getStepDefinitionId()
	{
		return _stepDefinitionId;
	}

	// ------------------------------------------------------------------------------------------------------------
	public ScenarioStepDefinition getStepDefinition()
	{
		// Goes to the DAO with the stored id on every call; nothing is cached here, so repeated
		// calls repeat the lookup.
		return getDao(ScenarioStepDefinition.class).load(_stepDefinitionId);
	}

	// ------------------------------------------------------------------------------------------------------------
	public UUID getScenarioId()
	{
		return _scenarioId;
	}

	// ------------------------------------------------------------------------------------------------------------
	public Scenario getScenario()
	{
		// Same lookup pattern as getStepDefinition, keyed by the scenario id instead.
		return getDao(Scenario.class).load(_scenarioId);
	}

	// ------------------------------------------------------------------------------------------------------------
	public ScenarioStepInspectionMode getInspectionMode()
	{
		return _inspectionMode;
	}

	// ------------------------------------------------------------------------------------------------------------
	public boolean getIgnoreDuties()
	{
		return _ignoreDuties;
	}

	// ------------------------------------------------------------------------------------------------------------
	public boolean getBlockUntilFulfillment()
	{
		return _blockUntilFulfillment;
	}
	// ------------------------------------------------------------------------------------------------------------
	@Override
	public void updateFromJson(JSONObject content) throws JSONException, SQLException, SfaException
	{
		// The id is set before any other key is read, so if a later key is missing or has the
		// wrong type, the JSONException leaves the new id on the entity next to the old field
		// values. UUID.fromString rejects a string not in the 8-4-4-4-12 hex form with
		// IllegalArgumentException.
		setId(UUID.fromString(content.getString("Id")));
		String name = content.getString("Name");
		// org.json getBoolean throws JSONException when the key is absent or the value is neither
		// a boolean nor the string "true" or "false". The result is boxed into Boolean, so these
		// three are never null on this path.
		Boolean isCompletionMandatory = content.getBoolean("IsCompletionMandatory");
		Boolean isDisplayMandatory = content.getBoolean("IsDisplayMandatory");
		Boolean isDisplayedWhenEmpty = content.getBoolean("IsDisplayedWhenEmpty");
		String iconKey = content.getString("IconKey");
		String argumentsData = content.getString("ArgumentsData");
		// getInt likewise throws JSONException on a missing key or a value it cannot read as a
		// number.
		Integer position = content.getInt("Position");

		// The four JsonUtility calls in this argument list are evaluated before updateProperties
		// starts, so a failure in any of them leaves all eleven fields unassigned.
		updateProperties(name,
				isCompletionMandatory,
				isDisplayMandatory,
				isDisplayedWhenEmpty,
				iconKey,
				argumentsData,
				position,
				JsonUtility.GetEnum(content, "State", false, EntityState.class),
				JsonUtility.GetUUID(content, "StepDefinitionId", false),
				JsonUtility.GetUUID(content, "ScenarioId", false),
				JsonUtility.GetEnum(content, "InspectionMode", false, ScenarioStepInspectionMode.class));

		// These two run after updateProperties, so a missing IgnoreDuties or BlockUntilFulfillment
		// key throws only after the other eleven fields have already been replaced.
		this._ignoreDuties = content.getBoolean("IgnoreDuties");
		this._blockUntilFulfillment = content.getBoolean("BlockUntilFulfillment");
	}
	// ------------------------------------------------------------------------------------------------------------
	public void updateProperties(String name,
			Boolean isCompletionMandatory,
			Boolean isDisplayMandatory,
			Boolean isDisplayedWhenEmpty,
			String iconKey,
			String argumentsData,
			Integer position,
			EntityState state,
			UUID stepDefinitionId,
			UUID scenarioId,
			ScenarioStepInspectionMode inspectionMode)
	{
		// Assigns the arguments exactly as given, with no checks; a null passed here stays in
		// memory and only meets the NOT NULL column rule when the row is written. The
		// ignore-duties and block-until-fulfillment flags keep their previous values.
		this._name = name;
		this._isCompletionMandatory = isCompletionMandatory;
		this._isDisplayMandatory = isDisplayMandatory;
		this._isDisplayedWhenEmpty = isDisplayedWhenEmpty;
		this._iconKey = iconKey;
		this._argumentsData = argumentsData;
		this._position = position;
		this._state = state;
		this._stepDefinitionId = stepDefinitionId;
		this._scenarioId = scenarioId;
		this._inspectionMode = inspectionMode;
	}

}
