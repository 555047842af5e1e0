/*
 * Maps a print report row: its name, default number of copies, template definition text and a
 * direct-print flag. updateFromJson reads these from sync JSON and stores them through
 * updateProperties. Fields nests the table and column names, and Properties holds a date property
 * labelled by a string resource for the print date and time.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.properties.DateProperty;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.R;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PrintReportBase extends SfaEntity {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Extends SfaEntity.Fields, so the base entity's column names can be reached through this same
	 * nested class next to the report columns.
	 */
	public static class Fields extends SfaEntity.Fields
	{
		public static final String TABLE_NAME = "tblPrintReport";
		
		public static final String NAME = "name";
		public static final String DEFAULT_COPIES_COUNT = "default_copies_count";
		public static final String TEMPLATE_DEFINITION = "template_definition";
		public static final String DIRECT_PRINT = "direct_print";
	}	
	
	public static class Properties
	{
		/**
		 * A single static instance shared by all reports; its label comes from the print_date_time
		 * string resource.
		 */
		public static final DateProperty PRINT_DATE_TIME = new DateProperty(R.string.print_date_time);
		
	}
	
	@DatabaseField(columnName = Fields.NAME, canBeNull = false)
	private String _name;
	
	public String getName() {
		return _name;
	}
	
	@DatabaseField(columnName = Fields.DEFAULT_COPIES_COUNT, canBeNull = false)
	private int _defaultCopiesCount;
	
	public int getDefaultCopiesCount(){
		return _defaultCopiesCount;
	}
	
	@DatabaseField(columnName = Fields.TEMPLATE_DEFINITION, canBeNull = false)
	private String _templateDefinition;
	
	public String getTemplateDefinition() {
		return _templateDefinition;
	}
	
	@DatabaseField(columnName = Fields.DIRECT_PRINT, canBeNull = false)
	private boolean _directPrint;
	
	public boolean getDirectPrint() {
		return _directPrint;
	}
	
	/**
	 * ORMLite builds rows through a no-argument constructor, so one must stay available.
	 */
	public PrintReportBase() {
		
	}
	
	@Override
	public void updateFromJson(JSONObject json) throws JSONException,
			SQLException, SfaException {
		Boolean nullable = false; 
		// The id is read through JsonUtility with nullable false rather than with UUID.fromString.
		setId(JsonUtility.GetUUID(json,"Id",nullable));
		// GetInteger and GetBoolean return values that are unboxed into the int and boolean
		// parameters, so a null result would throw NullPointerException here.
		updateProperties(JsonUtility.GetString(json,"Name"),
						JsonUtility.GetInteger(json,"DefaultCopiesCount",nullable),
						JsonUtility.GetString(json,"TemplateDefinition"),
						JsonUtility.GetBoolean(json,"DirectPrint",nullable));
	}
	
	public void updateProperties(String name, int defaultCopiesCount, String templateDefinition, boolean directPrint) {
		_name = name;
		_defaultCopiesCount = defaultCopiesCount;
		_templateDefinition = templateDefinition;
		_directPrint = directPrint;
	}
}
