/*
 * ORMLite entity for tblNumericRangeType, which adds a required range key to the code-table base.
 * NumericRange rows point to it through their typeId, and NumericRangeOfSkuPricePerBasicUnit uses
 * this key to pick which ranges to load.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.entities.CodeTableBase;
import cz.solmetro.amber.utils.JsonUtility;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = NumericRangeType.Fields.TABLE_NAME)
public class NumericRangeType extends CodeTableBase
{
	public static class Fields extends CodeTableBase.Fields
    {
        public static final String TABLE_NAME = "tblNumericRangeType";
        
        public static final String RANGE_KEY = "range_key";
    }

    private static final long serialVersionUID = 1L;

    @DatabaseField(canBeNull = false, columnName = Fields.RANGE_KEY)
    private String rangeKey;

    public NumericRangeType()
    {
    }
    
    ////UTILS
    
    @Override
    public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException
    {
    	super.updateFromJson(json);
    	
    	// Read after the base fields; unlike the other JSON reads in these entities, no nullable
    	// flag is passed here.
    	this.rangeKey = JsonUtility.GetString(json, "RangeKey");
    }
}
