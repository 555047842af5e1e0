/*
 * ORMLite-mapped question entity stored in tblQuestion, whose JSON import is handled entirely by
 * QuestionBase through a plain delegating override.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.sfa.entities.base.QuestionBase;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "tblQuestion")
public class Question extends QuestionBase {

	private static final long serialVersionUID = -3720987058538625479L;

	@Override
	public void updateFromJson(JSONObject jo) throws JSONException, SQLException, SfaException {
		super.updateFromJson(jo);
	}

}
