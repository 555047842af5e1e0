/*
 * Stores a link row that pairs a customer network with a customer segment by their ids, plus an
 * entity state. updateFromJson either rewrites both ids with state Active or, when the RS flag is
 * false, only requests deletion of the row. The id getters are included in flexjson output, while
 * the getters that load the linked entities through their DAOs are excluded. Local state changes
 * go through setState, which also requests an upload.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.entities.CustomerNetwork;
import cz.solmetro.sfa.entities.CustomerSegment;

import flexjson.JSON;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CustomerNetworkCustomerSegmentBase extends UploadableEntity implements Serializable
{
    private static final long serialVersionUID = -64963822330251137L;

    /** 
     * Table name. 
     */
    public static final String TABLE_NAME = "tblCustomerNetworkCustomerSegment";

    /** 
     * State field name. 
     */
    public static final String FIELD_NAME_STATE = "state";

    /**
     * Customer network UID field name.
     */
    public static final String FIELD_NAME_CUSTOMER_NETWORK_UID = "customer_network_uid";

    /**
     * Customer segment UID field name.
     */
    public static final String FIELD_NAME_CUSTOMER_SEGMENT_UID = "customer_segment_uid";

    /** 
     * State. 
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_STATE, persisterClass = SfaEnumType.class)
    private EntityState _state;

    /**
     * Customer network UID.
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_CUSTOMER_NETWORK_UID, index = true)
    private UUID _customerNetworkUid;

    /**
     * Customer segment UID.
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_NAME_CUSTOMER_SEGMENT_UID, index = true)
    private UUID _customerSegmentUid;

    /** 
     * Returns a state.
     * 
     * @return State.
     */
    public EntityState getState()
    {
        return this._state;
    }

    @JSON(include = true)
    public UUID getCustomerNetworkUid()
    {
        return _customerNetworkUid;
    }

    @JSON(include = false)
    public CustomerNetwork getCustomerNetwork()
    {
    	return getDao(CustomerNetwork.class).load(_customerNetworkUid);
    }

    @JSON(include = true)
    public UUID getCustomerSegmentUid()
    {
        return _customerSegmentUid;
    }

    @JSON(include = false)
    public CustomerSegment getCustomerSegment()
    {
    	return getDao(CustomerSegment.class).load(_customerSegmentUid);
    }

    @Override
    public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException
    {
        // RS picks the branch: true stores the link, false leaves every column as it is and only
        // sets the delete request flag. This method never sets the row's own id from the JSON.
        boolean realNetwork = json.getBoolean("RS");

        if (realNetwork) {
            UUID customerNetworkId = JsonUtility.GetUUID(json, "CustomerNetworkId", false);
            UUID customerSegmentId = JsonUtility.GetUUID(json, "CustomerSegmentId", false);

            // State is not read from the JSON; a link that is present is always stored as Active.
            this.updateProperties(customerNetworkId, customerSegmentId, EntityState.Active);
        } else {
            this.setDeleteRequested(true);
        }
    }

    /**
     * Assigns the fields directly without requesting an upload, unlike setState below.
     */
    public void updateProperties(UUID customerNetworkUid, UUID customerSegmentUid, EntityState state)
    {
        this._customerNetworkUid = customerNetworkUid;
        this._customerSegmentUid = customerSegmentUid;
        this._state = state;
    }

    /**
     * Runs after the row has been uploaded and only marks it as not changed.
     */
    @Override
    public void finishUpload()
    {
        this.setNotChanged();
    }

    /**
     * Sets the state.
     *
     * @param state
     *            the state to set
     */
    public void setState(EntityState state)
    {
        this._state = state;
        // The upload request is what makes a local state change reach the server; updateProperties
        // assigns state without this step.
        this.requestUpload();
    }
}
