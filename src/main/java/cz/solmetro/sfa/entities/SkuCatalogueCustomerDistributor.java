/*
 * Uploadable link row that assigns one SKU catalogue to one customer distributor in
 * tblSkuCatalogueCustomerDistributor. Server JSON either fills the two non-null UUID columns or,
 * when its RS flag is false, marks the row for deletion. The linked catalogue and distributor are
 * not held as fields; each getter loads them through the DAO. Only the two ids are included in
 * flexjson output.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.entities.UploadableEntity;

import flexjson.JSON;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "tblSkuCatalogueCustomerDistributor")
public class SkuCatalogueCustomerDistributor extends UploadableEntity implements Serializable {
    private static final long serialVersionUID = 4166945645680917862L;

    public static final String TABLE_NAME = "tblSkuCatalogueCustomerDistributor";
    public static final String FIELD_NAME_SKU_CATALOGUE_ID = "sku_catalogue_id";
    public static final String FIELD_NAME_CUSTOMER_DISTRIBUTOR_ID = "customer_distributor_id";

    /**
     * konstruktor
     */
    public SkuCatalogueCustomerDistributor() {
        super();
    }

    @DatabaseField(columnName = FIELD_NAME_SKU_CATALOGUE_ID, canBeNull = false)
    private UUID _skuCatalogueId;

    /**
     * id katalogu
     */
    @JSON(include = true)
    public UUID getSkuCatalogueId() {
        return _skuCatalogueId;
    }

    /**
     * katalog
     */
    @JSON(include = false)
    public SkuCatalogue getSkuCatalogue() {
        // Queries the DAO on every call, so the result reflects whatever row carries that id at
        // that moment.
        return getDao(SkuCatalogue.class).load(_skuCatalogueId);
    }

    @DatabaseField(columnName = FIELD_NAME_CUSTOMER_DISTRIBUTOR_ID, canBeNull = false)
    private UUID _customerDistributorId;

    /**
     * id odběratele, kterému je katalog přiřazen
     */
    @JSON(include = true)
    public UUID getCustomerDistributorId() {
        return _customerDistributorId;
    }

    /**
     * odběratel, kterému je katalog přiřazen
     */
    @JSON(include = false)
    public CustomerDistributor getCustomerDistributor() {
        return getDao(CustomerDistributor.class).load(_customerDistributorId);
    }

    /**
     * metoda pro doplnění dat z JSONu
     */
    @Override
    public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
        // RS must be present, since getBoolean throws JSONException when it is missing. Both ids
        // go through UUID.fromString, which throws IllegalArgumentException on malformed text.
        if (json.getBoolean("RS")) {
            updateProperties(
                    UUID.fromString(json.getString("SkuCatalogueId")),
                    UUID.fromString(json.getString("CustomerDistributorId")));
        } else {
            // The deletion branch leaves both ids as they were, so the row keeps its earlier
            // references.
            setDeleteRequested(true);
        }
    }

    /**
     * nastavení properties
     */
    public void updateProperties(UUID skuCatalogueId, UUID customerDistributorId) {
        this._skuCatalogueId = skuCatalogueId;
        this._customerDistributorId = customerDistributorId;
    }

    /**
     * potvrzení, že zaslání na server dopadlo OK.
     */
    @Override
    public void finishUpload() {
        setNotChanged();
    }

}
