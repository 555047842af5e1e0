/*
 * ORMLite entity for one row of tblNumericRange: an optional lower and upper decimal bound, a
 * required position, and the id of the NumericRangeType it belongs to. Rows are read through the
 * column annotations and refreshed from server JSON by updateFromJson, which fills the base
 * code-table fields first. getType turns the stored typeId into the type entity through the DAO.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaDecimalType;
import cz.solmetro.amber.entities.CodeTableBase;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.utils.JsonUtility;

import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = NumericRange.Fields.TABLE_NAME)
public class NumericRange extends CodeTableBase
{
	public static class Fields extends CodeTableBase.Fields
    {
        public static final String TABLE_NAME = "tblNumericRange";
        
        public static final String MAX_VALUE = "max_value";
        public static final String MIN_VALUE = "min_value";
        public static final String POSITION = "position";
        public static final String TYPE_ID = "type_id";
    }

    private static final long serialVersionUID = 1L;

    /**
     * Both bounds are persisted through SfaDecimalType and may be null, so either end can be
     * missing; nothing here checks that min is below max.
     */
    @DatabaseField(canBeNull = true, columnName = Fields.MAX_VALUE, persisterClass = SfaDecimalType.class)
    private SfaDecimal maxValue;

    @DatabaseField(canBeNull = true, columnName = Fields.MIN_VALUE, persisterClass = SfaDecimalType.class)
    private SfaDecimal minValue;

    @DatabaseField(canBeNull = false, columnName = Fields.POSITION)
    private int position;

    @DatabaseField(canBeNull = false, columnName = Fields.TYPE_ID)
    private UUID typeId;

    public NumericRange()
    {
    }

    //TYPE_ID
    public UUID getTypeId()
    {
    	return typeId;
    }

    public NumericRangeType getType()
    {
    	// Runs a DAO load on every call; the result is not cached on the entity.
    	return getDao(NumericRangeType.class).load(typeId);
    }
    //--TYPE_ID
    
    //POSITION
    public int getPosition()
    {
    	return position;
    }
    //--POSITION
    
    //MIN_VALUE
    public SfaDecimal getMinValue()
    {
    	return minValue;
    }
    //--MIN_VALUE
    
    //MAX_VALUE
    public SfaDecimal getMaxValue()
    {
    	return maxValue;
    }
    //--MAX_VALUE
    
    ////UTILS
    
    @Override
    public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException
    {
    	// Base fields are set first, then this class's own columns.
    	super.updateFromJson(json);
    	
    	// TypeId and Position are read with nullable false, matching their canBeNull = false
    	// columns, while the two bounds below pass true to match their nullable columns.
    	final boolean nullable = false;
    	
    	this.typeId = JsonUtility.GetUUID(json, "TypeId", nullable);
    	this.position = JsonUtility.GetInteger(json, "Position", nullable);
    	this.minValue = JsonUtility.GetSfaDecimal(json, "MinValue", true);
    	this.maxValue = JsonUtility.GetSfaDecimal(json, "MaxValue", true);
    }
}
