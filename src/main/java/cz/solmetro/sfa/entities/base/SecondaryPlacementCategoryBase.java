/*
 * Maps a secondary placement category to tblSecondaryPlacementCategory, with code, name, display
 * position, state and an optional score. Instances sort by name using a locale-aware collator, not
 * by the position field. They are filled only from JSON, since there are no setters.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaDecimalType;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.entities.SecondaryPlacementCategory;

import java.io.Serializable;
import java.sql.SQLException;
import java.text.Collator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SecondaryPlacementCategoryBase extends SfaEntity implements INameProvider, Serializable, Comparable<SecondaryPlacementCategory>
{
	private static final long serialVersionUID = -157852322273505715L;
	
	public static final String TABLE_NAME = "tblSecondaryPlacementCategory";
	
	public static final String FIELD_NAME_CODE = "code";
	public static final String FIELD_NAME_NAME = "name";
	public static final String FIELD_NAME_STATE = "state";
	public static final String FIELD_NAME_POSITION = "position";
	public static final String FIELD_NAME_SCORE = "score";
	
	@DatabaseField(columnName = FIELD_NAME_CODE, canBeNull = false)
	private String code;
	
	@DatabaseField(columnName = FIELD_NAME_NAME, canBeNull = false)
	private String name;
	
	@DatabaseField(columnName = FIELD_NAME_POSITION, canBeNull = false)
	private int position;
	
	@DatabaseField(columnName = FIELD_NAME_STATE, canBeNull = false, persisterClass = SfaEnumType.class)
	private EntityState state;
	
	/**
	 * The only nullable column; the score is persisted through SfaDecimalType, and updateFromJson
	 * reads it with the optional flag set.
	 */
	@DatabaseField(columnName = FIELD_NAME_SCORE, canBeNull = true, persisterClass = SfaDecimalType.class)
	private SfaDecimal score;
	
	//------------------------------------------------------------------------------------------------------------
	@Override
	public int compareTo(SecondaryPlacementCategory another)
	{
		// A new Collator for the JVM default locale is built on every comparison, so sort order
		// follows the locale in effect at that moment. SECONDARY strength ignores case but keeps
		// accents: "apple" and "Apple" compare as 0, while "e" and "é" do not.
		Collator collator = Collator.getInstance(Locale.getDefault());
		collator.setStrength(Collator.SECONDARY);
		return collator.compare(this.getName(), another.getName());
	}
	
	//------------------------------------------------------------------------------------------------------------
	public SecondaryPlacementCategoryBase()
	{
	}
	
	//------------------------------------------------------------------------------------------------------------
	public EntityState getState()
	{
		return state;
	}
	
	//------------------------------------------------------------------------------------------------------------
	@Override
	public String getName()
	{
		return name;
	}
	
	//------------------------------------------------------------------------------------------------------------
	public String getCode()
	{
		return code;
	}
	
	//------------------------------------------------------------------------------------------------------------
	public int getPosition()
	{
		return position;
	}
	
	//------------------------------------------------------------------------------------------------------------
	public SfaDecimal getScore()
	{
		return this.score;
	}
	
	//------------------------------------------------------------------------------------------------------------
	@Override
	public void updateFromJson(JSONObject content) throws JSONException, SQLException, SfaException
	{
		// The id is read with the required flag before the other keys.
		setId(JsonUtility.GetUUID(content, "Id", false));
		
		// Code and Name use the two-argument GetString overload, without the nullability flag the
		// other reads pass.
		this.code = JsonUtility.GetString(content, "Code");
		this.name = JsonUtility.GetString(content, "Name");
		this.state = JsonUtility.GetEnum(content, "State", false, EntityState.class);
		this.position = JsonUtility.GetInteger(content, "Position", false);
		
		// Score is the only key read with the optional flag, matching its nullable column.
		this.score = JsonUtility.GetSfaDecimal(content, "Score", true);
	}
}
