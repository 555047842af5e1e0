/*
 * Persists one membership link, a group UUID paired with a member UUID, in an ORMLite table where
 * both columns are required and indexed. Server JSON enters through updateFromJson. That method
 * either overwrites both ids or, when the RS flag is false, marks the row for deletion.
 * finishUpload then clears the changed state once an upload is done.
 */
package cz.solmetro.amber.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.utils.JsonUtility;

import flexjson.JSON;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = ComputedGroupMember.TABLE_NAME)
public class ComputedGroupMember extends UploadableEntity implements Serializable {
	private static final long serialVersionUID = 6227851411207673476L;
	public static final String TABLE_NAME = "tblComputedGroupMember";
	
	public static final String FIELD_NAME_GROUP_ID = "group_id";
	@DatabaseField(columnName = FIELD_NAME_GROUP_ID, canBeNull = false, index = true)
	private UUID _groupId;

	public static final String FIELD_NAME_MEMBER_ID = "member_id";
	@DatabaseField(columnName = FIELD_NAME_MEMBER_ID, canBeNull = false, index = true)
	private UUID _memberId;

	@JSON(include = true)
	public UUID getGroupId() {
		return _groupId;
	}

	@JSON(include = true)
	public UUID getMemberId() {
		return _memberId;
	}

	@Override
	public void updateFromJson(JSONObject jsonData) throws JSONException, SQLException, SfaException {
		// org.json getBoolean throws JSONException when RS is missing or not a boolean, so such a
		// payload reaches neither branch.
		Boolean isValid = jsonData.getBoolean("RS");

		if (isValid) {
			updateProperties(
				JsonUtility.GetUUID(jsonData, "GroupId", false),
				JsonUtility.GetUUID(jsonData, "MemberId", false)
			);
		} else {
			// A false RS leaves both ids as they were and only flags the row for deletion.
			setDeleteRequested(true);
		}
	}

	public void updateProperties(UUID groupId, UUID memberId) {
		_groupId = groupId;
		_memberId = memberId;
	}

	@Override
	public void finishUpload() {
		// An upload of this row only resets its changed state; no ids are touched.
		setNotChanged();
	}
}
