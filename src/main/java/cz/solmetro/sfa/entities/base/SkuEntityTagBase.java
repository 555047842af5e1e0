/*
 * Maps a row of tblSkuEntityTag that links one SKU to one entity tag by their UUIDs. The setters
 * record every change through requestUpload, while server JSON either fills both ids at once or
 * marks the link for deletion. finishUpload clears the changed state after an upload.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.entities.EntityTag;
import cz.solmetro.sfa.entities.Sku;

import flexjson.JSON;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SkuEntityTagBase extends UploadableEntity implements Serializable {

	public static final String TABLE_NAME = "tblSkuEntityTag";
	
	public static final String FIELD_NAME_SKU_ID = "sku_id";
	public static final String FIELD_NAME_TAG_ID = "tag_id";
	
	private static final long serialVersionUID = -8649844935461428533L;
	
	/**
	 * sku_id is indexed, so lookups of all tags for one SKU go through it.
	 */
	@DatabaseField(columnName = FIELD_NAME_SKU_ID, canBeNull = false, index = true)
	private UUID _skuId;
	
	@DatabaseField(columnName = FIELD_NAME_TAG_ID, canBeNull = false)
	private UUID _tagId;
	
	
	@JSON(include = true)
	public UUID getSkuId() {
		return _skuId;
	}

	public void setSku(Sku sku) {
		// The old id is captured before reassignment so requestUpload receives both the previous
		// and the new value.
		UUID oldValue = _skuId;
		_skuId = getNullableId(sku);
		UUID newValue = _skuId;
		requestUpload(oldValue, newValue);
	}
	
	public void setSkuId(UUID skuId) {
		UUID oldValue = _skuId;
		_skuId = skuId;
		requestUpload(oldValue, skuId);
	}
	
	/**
	 * The flexjson annotations serialize only the two ids; the loaded Sku and EntityTag are
	 * excluded.
	 */
	@JSON(include = false)
	public Sku getSku() {
		return getDao(Sku.class).load(_skuId);
	}	

	@JSON(include = true)
	public UUID getTagId() {
		return _tagId;
	}

	public void setTag(EntityTag tag) {
		UUID oldValue = _tagId;
		_tagId = getNullableId(tag);
		UUID newValue = _tagId;
		requestUpload(oldValue, newValue);
	}
	
	public void setTagId(UUID tagId) {
		UUID oldValue = _tagId;
		_tagId = tagId;
		requestUpload(oldValue, tagId);
	}	
	
	@JSON(include = false)
	public EntityTag getTag() {
		return getDao(EntityTag.class).load(_tagId);
	}
	
	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {	
		// RS false means the record is gone on the server, so the ids are left as they are and
		// only a delete is requested.
		boolean recordStatus = json.getBoolean("RS");
		if(recordStatus)
		{
			UUID skuId = JsonUtility.GetUUID(json, "SkuId", false);
			UUID tagId = JsonUtility.GetUUID(json, "EntityTagId", false);
			updateProperties(skuId, tagId);
		} 
		else 
		{
			setDeleteRequested(true);
		}	
	}
	
	public void updateProperties(UUID skuId, UUID tagId)
	{
		// Assigns without calling requestUpload, so values synced from the server are not recorded
		// as local changes.
		_skuId = skuId;
		_tagId= tagId;
	}
	
	@Override
	public void finishUpload() {
		setNotChanged();
	}


}
