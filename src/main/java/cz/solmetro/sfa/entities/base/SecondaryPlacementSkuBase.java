/*
 * Maps a link row in tblSecondaryPlacementSku that ties one secondary placement to one SKU by
 * their UUIDs, and it is uploadable. The id getters are included in flexjson serialization, while
 * the getters that load the full SecondaryPlacement and Sku through their DAOs are excluded, so
 * serializing a link writes only ids and triggers no DAO loads. updateFromJson either rewrites the
 * link as active or requests its deletion, depending on the RS flag.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.sfa.entities.SecondaryPlacement;
import cz.solmetro.sfa.entities.Sku;

import flexjson.JSON;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SecondaryPlacementSkuBase extends UploadableEntity implements Serializable {
	private static final long serialVersionUID = -64963822330251137L;
	
	public static final String TABLE_NAME = "tblSecondaryPlacementSku";
	public static final String FIELD_NAME_STATE = "state";
	public static final String FIELD_NAME_SECONDARY_PLACEMENT_UID = "secondary_placement_uid";
	public static final String FIELD_NAME_SKU_UID = "sku_uid";
	
	@DatabaseField(canBeNull=false, columnName = FIELD_NAME_SECONDARY_PLACEMENT_UID)
	private UUID _secondaryPlacementUid;

	@DatabaseField(canBeNull=false, columnName = FIELD_NAME_SKU_UID)
	private UUID _skuUid;
	
	@DatabaseField(canBeNull=false, columnName = FIELD_NAME_STATE, persisterClass = SfaEnumType.class)
	private EntityState _state;
	
	@JSON(include=true)
	public UUID getSecondaryPlacementUid() {
		return _secondaryPlacementUid;
	}
	
	@JSON(include = false)
	public SecondaryPlacement getSecondaryPlacement() {
		// This getter keeps no reference to the loaded object, so each call goes to the DAO again.
		return this.<SecondaryPlacement>getDao(SecondaryPlacement.class).load(_secondaryPlacementUid);
	}
	
	@JSON(include=true)
	public UUID getSkuUid() {
		return _skuUid;
	}
	
	@JSON(include = false)
	public Sku getSku() {
		return this.<Sku>getDao(Sku.class).load(_skuUid);
	}
	
	public EntityState getState() {
		return _state;
	}
	
	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
		// getBoolean throws JSONException if RS is absent. When RS is true, both ids are parsed
		// first, and a malformed string makes UUID.fromString throw before any field changes. When
		// RS is false, the fields are left as they are and only deletion is requested.
		if (json.getBoolean("RS")) {
			UUID secondaryPlacementUid = UUID.fromString(json.getString("SecondaryPlacementId"));
			UUID skuUid = UUID.fromString(json.getString("SkuId"));
			// The state is always set to Active here and is never read from the payload.
			updateProperties(secondaryPlacementUid,skuUid,EntityState.Active);
		}
		else {
			setDeleteRequested(true);
		}
	}
	
	/**
	 * Callers must pass non-null values, because all three columns are declared non-null.
	 */
	public void updateProperties(UUID secondaryPlacementUid, UUID skuUid, EntityState state) {
		_secondaryPlacementUid = secondaryPlacementUid;
		_skuUid = skuUid;
		_state = state;
	}

	@Override
	public void finishUpload() {
		setNotChanged();
	}
}
