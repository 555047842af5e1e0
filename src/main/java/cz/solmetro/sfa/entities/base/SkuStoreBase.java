/*
 * Represents a stock location persisted in tblSkuStore through ORMLite column annotations, with a
 * code, name, description, state, type and an optional owner. Every setter hands the old and new
 * value to requestUpload before overwriting the field, while updateFromJson and updateProperties
 * assign fields directly. The store's items are loaded lazily by store id into a cached
 * collection, which saveRelations saves when it has been loaded. Static helpers find the personal,
 * central or customer store by type and owner, first among Active stores and then with the state
 * criterion cleared. createForCustomer builds and saves a new customer store.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.SkuMovementItem;
import cz.solmetro.sfa.entities.SkuStore;
import cz.solmetro.sfa.entities.SkuStoreItem;
import cz.solmetro.sfa.entities.SkuStoreItemCollection;
import cz.solmetro.sfa.filters.SkuStoreFilter;
import cz.solmetro.sfa.filters.SkuStoreItemFilter;

import flexjson.JSON;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SkuStoreBase extends UploadableEntity implements Serializable, INameProvider {

    private static final long serialVersionUID = 207248785862673583L;

    public static final String FIELD_NAME_CODE = "code";
    public static final String FIELD_NAME_NAME = "name";
    public static final String FIELD_NAME_DESCRIPTION = "description";
    public static final String FIELD_NAME_STATE = "state";
    public static final String FIELD_NAME_TYPE = "type_id";
    public static final String FIELD_NAME_OWNER_ID = "owner_id";
    public static final String FIELD_NAME_OWNER_TYPE = "owner_type";
    public static final String TABLE_NAME = "tblSkuStore";

    @DatabaseField(columnName = FIELD_NAME_CODE, canBeNull = false)
    private String _code;
    @DatabaseField(columnName = FIELD_NAME_NAME, canBeNull = false)
    private String _name;
    @DatabaseField(columnName = FIELD_NAME_DESCRIPTION, canBeNull = false)
    private String _description;
    @DatabaseField(columnName = FIELD_NAME_STATE, canBeNull = false, persisterClass = SfaEnumType.class)
    private EntityState _state;
    @DatabaseField(columnName = FIELD_NAME_TYPE, canBeNull = false)
    private UUID _typeId;
    /**
     * The only nullable column; the personal and customer lookups match it against a user or
     * customer id, while the central lookup ignores it.
     */
    @DatabaseField(columnName = FIELD_NAME_OWNER_ID, canBeNull = true)
    private UUID _ownerId;
    @DatabaseField(columnName = FIELD_NAME_OWNER_TYPE, canBeNull = false)
    private String _ownerType;

    @JSON(include = true)
    public String getCode() {
        return _code;
    }

    /**
     * Each setter passes the current value to requestUpload before assigning, so that call sees
     * the old and new value; assigning first would hand it the new value twice.
     */
    public void setCode(String code) {
        requestUpload(this._code, code);
        this._code = code;
    }

    @Override
    @JSON(include = true)
    public String getName() {
        return _name;
    }

    public void setName(String name) {
        requestUpload(this._name, name);
        this._name = name;
    }

    @JSON(include = true)
    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        requestUpload(this._description, description);
        this._description = description;
    }

    @JSON(include = true)
    public EntityState getState() {
        return _state;
    }

    public void setState(EntityState state) {
        requestUpload(this._state, state);
        this._state = state;
    }

    @JSON(include = true)
    public UUID getTypeId() {
        return _typeId;
    }

    public void setTypeId(UUID typeId) {
        requestUpload(this._typeId, typeId);
        this._typeId = typeId;
    }

    @JSON(include = true)
    public UUID getOwnerId() {
        return _ownerId;
    }

    public void setOwnerId(UUID ownerId) {
        requestUpload(this._ownerId, ownerId);
        this._ownerId = ownerId;
    }

    @JSON(include = true)
    public String getOwnerType() {
        return _ownerType;
    }

    public void setOwnerType(String ownerType) {
        requestUpload(this._ownerType, ownerType);
        this._ownerType = ownerType;
    }

    /**
     * Stays null until getItems is first called, and saveRelations uses that null to skip saving
     * items that were never loaded.
     */
    private SkuStoreItemCollection _items = null;

    /**
     * Loads once by filtering store items on this store's id and then returns the same cached
     * collection, so rows added to the database afterwards are not seen through this instance.
     */
    public SkuStoreItemCollection getItems() {
        if (this._items == null) {
            SkuStoreItemFilter filter = new SkuStoreItemFilter();
            filter.SkuStoreId = this.getId();
            this._items = new SkuStoreItemCollection(this.getDao(SkuStoreItem.class).getByFilter(filter));
        }
        return this._items;
    }

    @Override
    public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
        // The id is set before the properties; the last argument of the JsonUtility calls is true
        // only for OwnerId, which matches the one nullable column, and json.getString throws
        // JSONException when Code, Name or Description is missing.
        this.setId(JsonUtility.GetUUID(json, "Id", false));
        this.updateProperties(
                json.getString("Code"),
                json.getString("Name"),
                json.getString("Description"),
                JsonUtility.GetEnum(json, "State", false, EntityState.class),
                JsonUtility.GetUUID(json, "TypeId", false),
                JsonUtility.GetUUID(json, "OwnerId", true),
                JsonUtility.GetString(json, "OwnerType", false)
        );
    }

    /**
     * Writes every field directly without calling requestUpload, unlike the individual setters.
     */
    public void updateProperties(String code, String name, String description, EntityState state, UUID typeId, UUID ownerId, String ownerType) {
        this._code = code;
        this._name = name;
        this._description = description;
        this._state = state;
        this._typeId = typeId;
        this._ownerId = ownerId;
        this._ownerType = ownerType;
    }

    @Override
    public void saveRelations() {
        // The superclass relations are saved first, then the cached items collection, but only if
        // it was loaded.
        super.saveRelations();
        if (this._items != null) {
            this._items.save();
        }
    }

    @Override
    public void finishUpload() {
        // Finishing an upload only resets the changed flag through setNotChanged.
        this.setNotChanged();
    }

    /**
     * Returns the PERSONAL store owned by the user, or null if there is none.
     */
    public static SkuStore getUserStore(UUID userId) {
        SkuStoreFilter filter = new SkuStoreFilter();
        filter.state = EntityState.Active;
        filter.typeId = CatalogContainer.SkuStoreTypes.PERSONAL;
        filter.ownerId = userId;
        List<SkuStore> storeList = SfaApp.getInstance().getDao(SkuStore.class).getByFilter(filter);
        // If no Active store matches, the same query runs again with the state criterion cleared,
        // so a store in another state can still be returned.
        if (storeList.size() == 0) {
            filter.state = null;
            storeList = SfaApp.getInstance().getDao(SkuStore.class).getByFilter(filter);
        }
        if (storeList.size() == 0) {
            return null;
        } else {
            // With several matches the first one in the DAO's result order wins.
            return storeList.get(0);
        }
    }

    /**
     * Same two-step lookup as getUserStore, but for the CENTRAL type and with no owner criterion,
     * so any central store may match.
     */
    public static SkuStore getFirstCentralStore() {
        SkuStoreFilter filter = new SkuStoreFilter();
        filter.state = EntityState.Active;
        filter.typeId = CatalogContainer.SkuStoreTypes.CENTRAL;
        List<SkuStore> storeList = SfaApp.getInstance().getDao(SkuStore.class).getByFilter(filter);
        if (storeList.size() == 0) {
            filter.state = null;
            storeList = SfaApp.getInstance().getDao(SkuStore.class).getByFilter(filter);
        }
        if (storeList.size() == 0) {
            return null;
        } else {
            return storeList.get(0);
        }
    }

    public SkuStoreItem findEqualItem(SkuMovementItem item) {
        return this.getItems().findEqualItem(item);
    }

    /**
     * Uses the setters, so each value goes through requestUpload; code and description are set to
     * empty strings because those columns cannot be null, and the store is saved through the DAO
     * before it is returned.
     */
    public static SkuStore createForCustomer(Customer customer) {
        SkuStore store = new SkuStore();
        store.setName(customer.getName());
        store.setCode("");
        store.setDescription("");
        store.setTypeId(CatalogContainer.SkuStoreTypes.CUSTOMER);
        store.setOwnerId(customer.getId());
        store.setOwnerType("SFA;Customer");
        store.setState(EntityState.Active);
        SfaApp.getInstance().getDao(SkuStore.class).save(store);
        return store;
    }

    /**
     * Same lookup as getUserStore, for the CUSTOMER type with the customer's id as owner, for
     * example a store made by createForCustomer.
     */
    public static SkuStore getCustomerStore(UUID customerId) {
        SkuStoreFilter filter = new SkuStoreFilter();
        filter.state = EntityState.Active;
        filter.typeId = CatalogContainer.SkuStoreTypes.CUSTOMER;
        filter.ownerId = customerId;
        List<SkuStore> storeList = SfaApp.getInstance().getDao(SkuStore.class).getByFilter(filter);
        if (storeList.size() == 0) {
            filter.state = null;
            storeList = SfaApp.getInstance().getDao(SkuStore.class).getByFilter(filter);
        }
        if (storeList.size() == 0) {
            return null;
        } else {
            return storeList.get(0);
        }
    }

    /**
     * Reads the amount of the first Active item in this store for the given SKU and purpose; if no
     * such item exists the result is SfaDecimal.ZERO rather than null.
     */
    public SfaDecimal getOnStoreCount(UUID skuId, UUID purposeId) {
        SkuStoreItemFilter filter = new SkuStoreItemFilter();
        filter.SkuStoreId = this.getId();
        filter.SkuId = skuId;
        filter.PurposeId = purposeId;
        filter.State = EntityState.Active;
        List<SkuStoreItem> list = SfaApp.getInstance().getDao(SkuStoreItem.class).getByFilter(filter);
        if (list.size() > 0) {
            return list.get(0).getAmount();
        } else {
            return SfaDecimal.ZERO;
        }
    }

}
