/*
 * ORMLite-mapped question result entity stored in tblQuestionResult, which delegates its
 * constructors and JSON import to QuestionResultBase.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.sfa.entities.base.QuestionResultBase;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "tblQuestionResult")
public class QuestionResult extends QuestionResultBase {

	private static final long serialVersionUID = -2025671759630771638L;

	public QuestionResult() {
		super();
	}

	/**
	 * Builds a result for the given question within an activity questionnaire, with field setup
	 * done by the base constructor.
	 */
	public QuestionResult(ActivityQuestionnaire activityQuestionnaire, Question question) {
		super(activityQuestionnaire, question);
	}

	/**
	 * Builds a result within an activity questionnaire from an existing result, with the base
	 * constructor deciding what is taken over.
	 */
	public QuestionResult(ActivityQuestionnaire activityQuestionnaire, QuestionResult questionResult) {
		super(activityQuestionnaire, questionResult);
	}

	@Override
	public void updateFromJson(JSONObject jo) throws JSONException, SQLException, SfaException {
		super.updateFromJson(jo);
	}
}
