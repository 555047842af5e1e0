/*
 * Adds an integer position column, for tblCustomerHierarchy, to the shared code-table entity.
 * updateFromJson lets the base class parse its own fields first and then reads "Position".
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.entities.CodeTableBase;
import cz.solmetro.amber.properties.IntegerProperty;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.R;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerHierarchyBase extends CodeTableBase {
	private static final long serialVersionUID = 3566467044486131116L;
	
	public static class Fields extends CodeTableBase.Fields {
		public static final String TABLE_NAME = "tblCustomerHierarchy";
		public static final String POSITION = "position";
	}	
	
	public static class Properties {
		public static final IntegerProperty POSITION = new IntegerProperty(R.string.position);
	}
	

	/**
	 * A primitive int, so the position is 0 until updateProperties sets it.
	 */
	@DatabaseField(columnName = Fields.POSITION, canBeNull = false)
	private int _position;
	
	public int getPosition(){
		return _position;
	}
	
	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
		super.updateFromJson(json);
		// GetInteger returns an Integer that is unboxed into the int parameter of
		// updateProperties; a null value would throw NullPointerException there.
		Integer position = JsonUtility.GetInteger(json, "Position", false);
		updateProperties(position);
	}
	
	public void updateProperties(int position) {
		_position = position;
	}
}
