/*
 * Stores one link between a secondary placement instance and a Sku, with its own state, for upload
 * and download. A link is built in memory from a placement sku by the constructor, or from server
 * JSON through updateFromJson, which either fills the fields or marks the row for deletion. getSku
 * loads the Sku to serve the ISkuProvider interface.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.sfa.entities.SecondaryPlacementInstance;
import cz.solmetro.sfa.entities.SecondaryPlacementSku;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.ui.listeners.ISkuProvider;

import flexjson.JSON;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SecondaryPlacementInstanceSku base class - join table between SecondaryPlacementInstance and SKU
 */
public class SecondaryPlacementInstanceSkuBase extends UploadableEntity implements Serializable, ISkuProvider {
    //region CONSTANTS
    public static final String TABLE_NAME = "tblSecondaryPlacementInstanceSku";
    public static final String FIELD_NAME_SECONDARY_PLACEMENT_INSTANCE_UID = "secondary_placement_instance_uid";
    public static final String FIELD_NAME_SKU_UID = "sku_uid";
    public static final String FIELD_NAME_STATE = "state";

    private static final long serialVersionUID = -64963822330251137L;
    //endregion

    //region FIELDS
    /**
     * SecondaryPlacementInstance reference
     */
    @DatabaseField(columnName = FIELD_NAME_SECONDARY_PLACEMENT_INSTANCE_UID, canBeNull = false)
    private UUID _secondaryPlacementInstanceUid;

    /**
     * Sku reference
     */
    @DatabaseField(columnName = FIELD_NAME_SKU_UID, canBeNull = false)
    private UUID _skuUid;
    /**
     * state
     */
    @DatabaseField(columnName = FIELD_NAME_STATE, persisterClass = SfaEnumType.class, canBeNull = false)
    private EntityState _state;
    //endregion

    //region CONSTRUCTORS

    /**
     * Default constructor
     */
    public SecondaryPlacementInstanceSkuBase() {
    }

    /**
     * Creates an active item for the given instance and secondary placement sku
     */
    public SecondaryPlacementInstanceSkuBase(SecondaryPlacementInstance instance, SecondaryPlacementSku sku) {
        _secondaryPlacementInstanceUid = instance.getId();
        // Stores the id of the underlying Sku, not of the SecondaryPlacementSku, so getSku and the
        // instance's getSkuIds resolve to the product itself.
        _skuUid = sku.getSku().getId();
        _state = EntityState.Active;
    }
    //endregion

    //region PROPERTIES
    @JSON(include = true)
    public UUID getSecondaryPlacementInstanceUid() {
        return this._secondaryPlacementInstanceUid;
    }

    @JSON(include = false)
    public SecondaryPlacementInstance getSecondaryPlacementInstance() {
        return this.getDao(SecondaryPlacementInstance.class).load(_secondaryPlacementInstanceUid);
    }

    @JSON(include = true)
    public UUID getSkuUid() {
        return this._skuUid;
    }

    @Override
    @JSON(include = false)
    public Sku getSku() {
        // Loads through the DAO on each call; this is the ISkuProvider implementation.
        return getDao(Sku.class).load(_skuUid);
    }

    public EntityState getState() {
        return _state;
    }

    public void setState(EntityState state) {
        // Assigns first and then calls requestUpload without arguments, unlike the instance
        // setters, which pass the old and new values. It is called even when the state stays the
        // same.
        this._state = state;
        requestUpload();
    }

    //endregion

    //region OVERRIDES

    @Override
    public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
        // RS decides the outcome: true refills all three fields with state Active, and false only
        // requests deletion, leaving the fields as they were. getBoolean throws JSONException if
        // RS is missing or cannot be read as a boolean.
        boolean active = json.getBoolean("RS");
        if (active) {
            updateProperties(UUID.fromString(json.getString("SecondaryPlacementInstanceId")),
                    UUID.fromString(json.getString("SkuId")),
                    EntityState.Active);
        } else {
            setDeleteRequested(true);
        }
    }

    /**
     * Assigns the fields directly, without calling requestUpload, unlike setState.
     */
    public void updateProperties(UUID secondaryPlacementInstanceId, UUID skuId, EntityState state) {
        _secondaryPlacementInstanceUid = secondaryPlacementInstanceId;
        _skuUid = skuId;
        _state = state;
    }
    @Override
    public void finishUpload() {
        setNotChanged();
    }
    //endregion
}
