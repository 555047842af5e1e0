/*
 * Abstract ORMLite-mapped base for rows of tblCustomerScopeDefinition, each tying an owner, given
 * by an owner id and an owner type, to customer criteria together with an excluding flag and an
 * is-global flag. Most criteria are nullable UUID columns for a customer, type, segment, chain,
 * network, distributor, group, hierarchy node, entity tag or relation. There are no setters:
 * fields change only through updateProperties, which updateFromJson calls when the record status
 * is true. When that status is false, updateFromJson requests deletion instead. Several getters
 * turn a stored id into its entity through a DAO.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerChain;
import cz.solmetro.sfa.entities.CustomerDistributor;
import cz.solmetro.sfa.entities.CustomerNetwork;
import cz.solmetro.sfa.entities.CustomerSegment;
import cz.solmetro.sfa.entities.CustomerType;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CustomerScopeDefinitionBase extends SfaEntity implements Serializable {

	private static final long serialVersionUID = -6032065154138578284L;

	public static final String TABLE_NAME = "tblCustomerScopeDefinition";

	public static final String FIELD_NAME_OWNER_ID = "owner_id";

	public static final String FIELD_NAME_OWNER_TYPE = "owner_type";

	public static final String FIELD_NAME_EXCLUDING = "excluding";

	public static final String FIELD_NAME_CUSTOMER_ID = "customer_id";

	public static final String FIELD_NAME_TYPE_ID = "type_id";

	public static final String FIELD_NAME_SEGMENT_ID = "segment_id";
	public static final String FIELD_NAME_CHAIN_ID = "chain_id";
	public static final String FIELD_NAME_NETWORK_ID = "network_id";
	public static final String FIELD_NAME_DISTRIBUTOR_ID = "distributor_id";
	public static final String FIELD_NAME_GROUP_ID = "group_id";
	public static final String FIELD_NAME_IS_GLOBAL = "is_global";
	public static final String FIELD_NAME_HIERARCHY_NODE_ID = "hierarchy_node_id";
	public static final String FIELD_NAME_ENTITY_TAG_ID = "entity_tag_id";
	public static final String FIELD_NAME_RELATION_ID = "relation_id";

	@DatabaseField(columnName = FIELD_NAME_OWNER_ID, canBeNull = false)
	private UUID _ownerId;

	@DatabaseField(columnName = FIELD_NAME_OWNER_TYPE, canBeNull = false)
	private String _ownerType;

	/**
	 * This is a boxed Boolean, so getExcluding returns null until updateProperties has assigned
	 * it, even though the column is declared non-null.
	 */
	@DatabaseField(columnName = FIELD_NAME_EXCLUDING, canBeNull = false)
	private Boolean _excluding;

	@DatabaseField(columnName = FIELD_NAME_CUSTOMER_ID, canBeNull = true)
	private UUID _customerId;

	@DatabaseField(columnName = FIELD_NAME_TYPE_ID, canBeNull = true)
	private UUID _typeId;

	@DatabaseField(columnName = FIELD_NAME_SEGMENT_ID, canBeNull = true)
	private UUID _segmentId;

	@DatabaseField(columnName = FIELD_NAME_CHAIN_ID, canBeNull = true)
	private UUID _chainId;

	@DatabaseField(columnName = FIELD_NAME_NETWORK_ID, canBeNull = true)
	private UUID _networkId;

	@DatabaseField(columnName = FIELD_NAME_DISTRIBUTOR_ID, canBeNull = true)
	private UUID _distributorId;

	@DatabaseField(columnName = FIELD_NAME_GROUP_ID, canBeNull = true)
	private UUID _groupId;

	/**
	 * This is a primitive boolean, unlike _excluding, so it starts as false and can never be null.
	 */
	@DatabaseField(columnName = FIELD_NAME_IS_GLOBAL, canBeNull = false)
	private boolean _isGlobal;

	@DatabaseField(columnName = FIELD_NAME_HIERARCHY_NODE_ID, canBeNull = true)
	private UUID _hierarchy_node_id;

	@DatabaseField(columnName = FIELD_NAME_ENTITY_TAG_ID, canBeNull = true)
	private UUID _entityTagId;

	@DatabaseField(columnName = FIELD_NAME_RELATION_ID, canBeNull = true)
	private UUID _relationId;

	public Boolean getExcluding() {
		return _excluding;
	}

	public UUID getOwnerId() {
		return _ownerId;
	}

	public String getOwnerType() {
		return _ownerType;
	}

	public UUID getCustomerId() {
		return _customerId;
	}

	/**
	 * Each call runs a fresh DAO load; nothing is kept on this instance. The same applies to the
	 * other entity getters below.
	 */
	public Customer getCustomer() {
		return getDao(Customer.class).load(this._customerId);
	}

	public UUID getTypeId() {
		return _typeId;
	}

	public CustomerType getType() {
		return getDao(CustomerType.class).load(this._typeId);
	}

	public UUID getSegmentId() {
		return _segmentId;
	}

	public CustomerSegment getSegment() {
		return getDao(CustomerSegment.class).load(this._segmentId);
	}

	public UUID getChainId() {
		return _chainId;
	}

	public CustomerChain getChain() {
		// Unlike the other lookups, this one gets its DAO from the SfaApp singleton rather than
		// from the inherited getDao.
		return SfaApp.getInstance().getDao(CustomerChain.class).load(this._chainId);
	}

	public UUID getNetworkId() {
		return _networkId;
	}

	public CustomerNetwork getNetwork() {
		return getDao(CustomerNetwork.class).load(this._networkId);
	}

	public UUID getDistributorId() {
		return _distributorId;
	}

	public CustomerDistributor getDistributor() {
		return getDao(CustomerDistributor.class).load(this._distributorId);
	}

	public UUID getGroupId() {
		return _groupId;
	}

	public boolean getIsGlobal() {
		return _isGlobal;
	}

	public UUID getHierarchyNodeId() {
		return _hierarchy_node_id;
	}

	public UUID getEntityTagId() {
		return _entityTagId;
	}

	public UUID getRelationId() {
		return _relationId;
	}

	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
		// RS is read with getBoolean, so a missing key throws JSONException before anything
		// changes. Its value decides between a full update and a delete request.
		boolean isRecordStatusOK = json.getBoolean("RS");
		// The same flag is passed to every GetUUID lookup below, while IsGlobal passes false
		// explicitly.
		Boolean isRequired = true;
		if (isRecordStatusOK) {
			// Id and OwnerId are parsed with UUID.fromString rather than JsonUtility, so a
			// malformed string throws IllegalArgumentException.
			setId(UUID.fromString(json.getString("Id")));
			updateProperties(json.getBoolean("Excluding"), UUID.fromString(json.getString("OwnerId")),
					json.getString("OwnerType"), JsonUtility.GetUUID(json, "CustomerId", isRequired),
					JsonUtility.GetUUID(json, "TypeId", isRequired), JsonUtility.GetUUID(json, "SegmentId", isRequired),
					JsonUtility.GetUUID(json, "ChainId", isRequired), JsonUtility.GetUUID(json, "NetworkId",
							isRequired), JsonUtility.GetUUID(json, "DistributorId", isRequired), JsonUtility.GetUUID(
							json, "GroupId", isRequired), JsonUtility.GetBoolean(json, "IsGlobal", false),
					JsonUtility.GetUUID(json, "HierarchyNodeId", isRequired), JsonUtility.GetUUID(json, "EntityTagId",
							isRequired), JsonUtility.GetUUID(json, "RelationId", isRequired));
		} else {
			// Only the delete request is set; every field keeps its previous value.
			setDeleteRequested(true);
		}
	}

	/**
	 * Overwrites all fourteen fields at once. The arguments are positional and most share the UUID
	 * type, so swapping two ids in a call still compiles but stores them in the wrong columns.
	 */
	public void updateProperties(Boolean excluding, UUID ownerId, String ownerType, UUID customerId, UUID typeId,
			UUID segmentId, UUID chainId, UUID networkId, UUID distributorId, UUID groupId, boolean isGlobal,
			UUID hierarchyNodeId, UUID entityTagId, UUID relationId) {
		this._excluding = excluding;
		this._ownerId = ownerId;
		this._ownerType = ownerType;
		this._customerId = customerId;
		this._typeId = typeId;
		this._segmentId = segmentId;

		this._chainId = chainId;
		this._networkId = networkId;
		this._distributorId = distributorId;

		this._groupId = groupId;
		this._isGlobal = isGlobal;
		this._hierarchy_node_id = hierarchyNodeId;
		this._entityTagId = entityTagId;
		this._relationId = relationId;
	}
}
