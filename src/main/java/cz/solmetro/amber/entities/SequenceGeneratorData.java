/*
 * Persisted counter for one generator identifier and sequence group that can be uploaded.
 * SequenceGenerator moves the counter through the package-private methods, each of which passes
 * the old and new values to requestUpload and then saves. getJsonData supplies a Json snapshot,
 * finishUpload clears the changed state, and updateFromJson overwrites the row from server data.
 */
package cz.solmetro.amber.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.amber.utils.ToStringHelper;

import java.sql.SQLException;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = SequenceGeneratorData.Fields.TABLE_NAME)
public class SequenceGeneratorData extends UploadableEntity implements IJsonProvider{
	private static final long serialVersionUID = 1L;

	public static class Fields extends UploadableEntity.Fields{
		public static final String
			TABLE_NAME = "tblSequenceGenerator",
			GENERATOR_IDENTIFIER = "generator_identifier",
			SEQUENCE_GROUP = "sequence_group",
			SEQUENCE_NUMBER = "sequence_number";
	}

	/**
	 * Upload snapshot that copies the three values when built, so later counter changes do not
	 * alter a Json object that already exists.
	 */
	public static class Json extends SfaEntity.Json {
		public final UUID generatorIdentifier;
		public final String sequenceGroup;
		public final int sequenceNumber;

		public Json(SequenceGeneratorData data) {
			super(data);

			generatorIdentifier = data._generatorIdentifier;
			sequenceGroup = data._sequenceGroup;
			sequenceNumber = data._sequenceNumber;
		}
	}

	@DatabaseField(canBeNull=false, columnName=Fields.GENERATOR_IDENTIFIER)
	private UUID _generatorIdentifier;

	@DatabaseField(canBeNull=false, columnName=Fields.SEQUENCE_GROUP)
	private String _sequenceGroup;

	@DatabaseField(canBeNull=false, columnName=Fields.SEQUENCE_NUMBER)
	private int _sequenceNumber;

	SequenceGeneratorData(){}

	SequenceGeneratorData(UUID generatorIdentifier, String sequenceGroup) {
		_generatorIdentifier = generatorIdentifier;
		_sequenceGroup = sequenceGroup;
		_sequenceNumber = 0;
	}

	int createSequenceNumber(){
		// Arguments are evaluated left to right, so with the counter at 4 this passes 4 and 5,
		// then saves and returns 5.
		requestUpload(_sequenceNumber, ++_sequenceNumber);
		save();
		return _sequenceNumber;
	}

	void setSequenceNumber(int sequenceNumber){
		int originalSequenceNumber = _sequenceNumber;
		// The assignment expression yields the new value, so requestUpload receives the old and
		// the new numbers in that order.
		requestUpload(originalSequenceNumber, _sequenceNumber = sequenceNumber);
		save();
	}

	@Override
	public Object getJsonData() {
		return new Json(this);
	}

	@Override
	public void finishUpload() {
		setNotChanged();
	}

	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
		setId(JsonUtility.GetUUID(json, "Id", false));

		_generatorIdentifier = JsonUtility.GetUUID(json, "GeneratorIdentifier", false);
		// Lower-casing with Locale.US makes the stored group independent of the device's default
		// locale.
		_sequenceGroup = JsonUtility.GetString(json, "SequenceGroup").toLowerCase(Locale.US);
		_sequenceNumber = JsonUtility.GetInteger(json, "SequenceNumber", false);
	}

	@Override public String toString(){
		return new ToStringHelper(this, super.toString(), true)
				.add("GeneratorIdentifier", _generatorIdentifier)
				.add("SequenceGroup", _sequenceGroup)
				.add("SequenceNumber", _sequenceNumber)
				.toString();
	}
}
