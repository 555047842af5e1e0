/*
 * Questionnaire entity mapped by ORMLite to the tblQuestionnaire table; its fields, storage and
 * JSON handling come from QuestionnaireBase.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.sfa.entities.base.QuestionnaireBase;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "tblQuestionnaire")
public class Questionnaire extends QuestionnaireBase
{
	private static final long	serialVersionUID	= -7343945120311433936L;

	/**
	 * Passes JSON updates unchanged to the base class.
	 */
	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException
	{
		super.updateFromJson(json);
	};

}
