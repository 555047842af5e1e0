package cz.solmetro.amber.entities;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.properties.IEntityProperty;

import flexjson.JSON;

import java.sql.SQLException;

public abstract class UploadableEntity extends SfaEntity
{
	public static class Fields extends SfaEntity.Fields
	{
		public static final String LOCAL_CHANGES = "local_changes";
	}

	/**
	 * informace o lokalnich zmenach
	 * true - entita nebyla nahrana, nebo se od te doby zmenila, musi se nahrat
	 * false - entita se nahrala na server a od te doby se nezmenila, nechceme nahravat
	 */
	public static final String FIELDNAME_LOCAL_CHANGES = "local_changes";
	
	/**
	 * Defaults to true, so new entities are uploaded until setNotChanged or updatedFromJson(true)
	 * clears it.
	 */
	@DatabaseField(columnName = FIELDNAME_LOCAL_CHANGES, canBeNull = false)
	private boolean localChanges = true;
	
	private static final long serialVersionUID = 7263402815791774419L;
	
	@JSON(include = false)
	public boolean needsUpload()
	{
		return localChanges;
	}

	public void beforeUpload(){};

	public boolean canUpload() throws SQLException
	{
		return true;
	};
	
	public void setNotChanged() 
	{
		this.localChanges = false;
	}
	
	public void requestUpload()
	{
		this.localChanges = true;
	}
	
	public void requestUpload(Object oldValue, Object newValue) {
		requestUpload(null, oldValue, newValue);
	}
	
	public void requestUpload(IEntityProperty<?, ?> property, Object oldValue, Object newValue)
	{
		// Only a real change, checked with equals and treating two nulls as equal, marks the
		// entity; listeners are notified either way.
		if (oldValue == null ? newValue != null : !oldValue.equals(newValue)) {
			this.localChanges = true;
		}
		triggerChange(property, oldValue, newValue);
	}

	@Override
	public void updatedFromJson(boolean upload)
	{
		// Data received from the server with upload set counts as in sync; without it the flag is
		// left as it was.
		if (upload)
		{
			this.localChanges = false;
		}
	}

	public abstract void finishUpload();
}
