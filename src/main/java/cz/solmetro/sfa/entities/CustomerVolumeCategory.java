/*
 * Code-table row describing a customer volume category: ranges for own sales and total sales, a
 * colour and a position. It is stored in tblCustomerVolumeCategory and refreshed from JSON after
 * the CodeTableBase fields.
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

/**
 * The table name comes from Fields.TABLE_NAME, which keeps it next to the column names.
 */
@DatabaseTable(tableName = CustomerVolumeCategory.Fields.TABLE_NAME)
public class CustomerVolumeCategory extends CodeTableBase {

    /**
     * Lower and upper bounds of own sales. All four sales bounds are non-null double columns.
     */
    @DatabaseField(columnName = Fields.SALES_OWN_FROM, canBeNull = false)
    private double salesOwnFrom;

    @DatabaseField(columnName = Fields.SALES_OWN_TO, canBeNull = false)
    private double salesOwnTo;

    @DatabaseField(columnName = Fields.SALES_TOTAL_FROM, canBeNull = false)
    private double salesTotalFrom;

    @DatabaseField(columnName = Fields.SALES_TOTAL_TO, canBeNull = false)
    private double salesTotalTo;

    /**
     * Colour string copied from the Color JSON key. Its format is not checked here.
     */
    @DatabaseField(columnName = Fields.COLOR, canBeNull = false)
    private String color;

    @DatabaseField(columnName = Fields.POSITION, canBeNull = false)
    private int position;

	private static final long serialVersionUID = 1L;

    /**
     * Column and table names used by the annotations, extending CodeTableBase's field names.
     */
    public static class Fields extends CodeTableBase.Fields {
        public static final String SALES_OWN_FROM = "sales_own_from";
        public static final String SALES_OWN_TO = "sales_own_to";
        public static final String SALES_TOTAL_FROM = "sales_total_from";
        public static final String SALES_TOTAL_TO = "sales_total_to";
        public static final String COLOR = "color";
        public static final String POSITION = "position";
        public static final String TABLE_NAME = "tblCustomerVolumeCategory";
    }


	/**
	 * Runs the base update first, then overwrites all six of this class's own fields from their
	 * JSON keys. A reused instance therefore keeps none of these values from an earlier payload.
	 */
	@Override
	public void updateFromJson(JSONObject jData) throws JSONException, SQLException, SfaException {
		super.updateFromJson(jData);

        this.salesOwnFrom = JsonUtility.GetDouble(jData, "SalesOwnFrom", false);
        this.salesOwnTo = JsonUtility.GetDouble(jData, "SalesOwnTo", false);
        this.salesTotalFrom = JsonUtility.GetDouble(jData, "SalesTotalFrom", false);
        this.salesTotalTo = JsonUtility.GetDouble(jData, "SalesTotalTo", false);

        this.color = JsonUtility.GetString(jData, "Color");
        this.position = JsonUtility.GetInteger(jData, "Position", false);
	}

}
