/*
 * Links a customer to an entity tag by storing both ids in tblCustomerEntityTag, with an index on
 * the customer column. The setters assign directly and never call requestUpload. updateFromJson
 * either flags the row for deletion or writes both ids, depending on the "RS" flag. A static
 * helper collects the tag ids from a list of links.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.EntityTag;

import flexjson.JSON;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CustomerEntityTagBase extends UploadableEntity implements Serializable {
	public static final String TABLE_NAME = "tblCustomerEntityTag";
	public static final String FIELD_NAME_CUSTOMER_ID = "customer_id";
	public static final String FIELD_NAME_ENTITY_TAG_ID = "entity_tag_id";
	
	private static final long serialVersionUID = 539140417877287037L;

	/**
	 * Indexed because links are looked up by customer id.
	 */
	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_CUSTOMER_ID, index = true)
	private UUID _cusotmerId;

	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_ENTITY_TAG_ID)
	private UUID _entityTagId;


	@JSON(include = true)
	public UUID getCustomerId() {
		return _cusotmerId;
	}

	public void setCustomer(Customer customer) {
		_cusotmerId = getNullableId(customer);
	}
	
	public void setCustomerId(UUID customerId) {
		_cusotmerId = customerId;
	}

	@JSON(include = false)
	public Customer getCusotmer() {
		return getDao(Customer.class).load(_cusotmerId);
	}

	@JSON(include = true)
	public UUID getEntityTagId() {
		return _entityTagId;
	}

	public void setTag(EntityTag tag) {
		_entityTagId = getNullableId(tag);
	}
	
	public void setEntityTagId(UUID entityTagId) {
		_entityTagId = entityTagId;
	}

	@JSON(include = false)
	public EntityTag getTag() {
		return getDao(EntityTag.class).load(_entityTagId);
	}	
	
	/**
	 * getBoolean throws JSONException when "RS" is missing. When RS is false, only
	 * setDeleteRequested(true) runs and the stored ids stay as they were. When RS is true, both
	 * ids are read as non-nullable and written.
	 */
	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
		boolean isDeleted = !json.getBoolean("RS");

		if (isDeleted) {
			setDeleteRequested(true);
		} else {
			UUID customerId = JsonUtility.GetUUID(json, "CustomerId", false);
			UUID entityTagId = JsonUtility.GetUUID(json, "EntityTagId", false);
			updateProperties(customerId,entityTagId);
		}
	}	
	
	public void updateProperties(UUID customerId, UUID entityTagId) {
		_cusotmerId = customerId;
		_entityTagId = entityTagId;
	}
	
	@Override
	public void finishUpload() {
		setNotChanged();
	}

	/**
	 * A null list gives null. An empty list gives null when returnNullIfEmpty is set, otherwise an
	 * empty list. Any other list gives one tag id per element, in list order, with duplicates
	 * kept.
	 */
	public static <T extends CustomerEntityTagBase> ArrayList<UUID> getTagIdsFromList (List<T> list, boolean returnNullIfEmpty) {
		if (list == null) {
			return null;
		}
		
		if (returnNullIfEmpty && list.size() == 0) {
			return null;
		}
		
		ArrayList<UUID> resultList = new ArrayList<UUID>();
		for (T entityTag : list) {
			resultList.add(entityTag.getEntityTagId());
		}
		return resultList;
	}	
}
