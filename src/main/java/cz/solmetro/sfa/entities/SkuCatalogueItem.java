package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaDateType;
import cz.solmetro.amber.dao.SfaDecimalType;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.utils.DateUtils;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.entities.emco.InventoryStatus;

import flexjson.JSON;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "tblSkuCatalogueItem")
public class SkuCatalogueItem extends UploadableEntity implements Serializable {
    private static final long serialVersionUID = 7864971166568222410L;

    public static final String TABLE_NAME = "tblSkuCatalogueItem";
    public static final String FIELD_NAME_SKU_UID = "sku_id";
    public static final String FIELD_NAME_SKU_CATALOGUE_ID = "sku_catalogue_id";
    public static final String FIELD_NAME_PRICE_PER_BASIC_UNIT = "price_per_basic_unit";
    public static final String FIELD_NAME_UNIT_ID = "unit_id";
    public static final String FIELD_NAME_CUSTOM_NUMBER = "custom_number";
    public static final String FIELD_NAME_IS_LISTED = "is_listed";
    public static final String FIELD_NAME_VAT_RATE = "vat_rate";
    public static final String FIELD_NAME_DISCOUNT_RATE = "discount_rate";
    public static final String FIELD_NAME_POSITION = "position";
    public static final String FIELD_NAME_VALID_FROM = "valid_from";
    public static final String FIELD_NAME_VALID_TO = "valid_to";
    public static final String FIELD_NAME_STATE = "state";
    public static final String FIELD_NAME_ITEM_SCORE = "item_score";
    public static final String FIELD_NAME_INVENTORY_STATUS_ID = "inventory_status_id";

    /**
     * konstruktor
     */
    public SkuCatalogueItem() {
        super();
    }

    @DatabaseField(columnName = FIELD_NAME_SKU_UID, canBeNull = false, index = true)
    private UUID _skuUid;

    /**
     * identifikát SKU, ke kterému se tato položka v katalogu váže
     */
    @JSON(include = true)
    public UUID getSkuUid() {
        return _skuUid;
    }

    /**
     * nastavení identifikátoru SKU
     */
    public void setSkuUid(UUID skuUid) {
        // requestUpload receives the old and new value before the field is overwritten, so the
        // order of these two lines matters.
        requestUpload(_skuUid, skuUid);
        _skuUid = skuUid;
    }

    /**
     * @return identifikované SKU
     */
    @JSON(include = false)
    public Sku getSku() {
        return getDao(Sku.class).load(_skuUid);
    }

    @DatabaseField(columnName = FIELD_NAME_SKU_CATALOGUE_ID, canBeNull = false, index = true)
    private UUID _skuCatalogueId;

    /**
     * identifikát katalogu
     */
    @JSON(include = true)
    public UUID getSkuCatalogueUid() {
        return _skuCatalogueId;
    }

    /**
     * nastavení identifikátoru katalogu
     */
    public void setSkuCatalogueUid(UUID skuCatalogueUid) {
        requestUpload(_skuCatalogueId, skuCatalogueUid);
        _skuCatalogueId = skuCatalogueUid;
    }

    /**
     * @return identifikovaný katalog
     */
    @JSON(include = false)
    public SkuCatalogue getSkuCatalogue() {
        return getDao(SkuCatalogue.class).load(_skuCatalogueId);
    }

    @DatabaseField(columnName = FIELD_NAME_PRICE_PER_BASIC_UNIT, canBeNull = true, persisterClass = SfaDecimalType.class)
    private SfaDecimal _pricePerUnit;

    /**
     * cena za jednotku
     */
    @JSON(include = true)
    public SfaDecimal getPricePerUnit() {
        return _pricePerUnit;
    }

    /**
     * nastavení ceny za jednotku
     */
    public void setPricePerUnit(SfaDecimal value) {
        requestUpload(_pricePerUnit, value);
        _pricePerUnit = value;
    }

    @DatabaseField(columnName = FIELD_NAME_UNIT_ID, canBeNull = true)
    private UUID _unitId;

    /**
     * id jednotky
     */
    @JSON(include = true)
    public UUID getUnitId() {
        return _unitId;
    }

    /**
     * nastavení id jednotky
     */
    public void setUnitId(UUID unitId) {
        requestUpload(_unitId, unitId);
        _unitId = unitId;
    }

    /**
     * jednotka
     */
    @JSON(include = false)
    public SkuPackageUnit getUnit() {
        return getDao(SkuPackageUnit.class).load(_unitId);
    }

    /**
     * Required column; a null custom number cannot be stored.
     */
    @DatabaseField(columnName = FIELD_NAME_CUSTOM_NUMBER, canBeNull = false)
    private String _customNumber;

    /**
     * zkratka produktu v rámci katalogu
     */
    @JSON(include = true)
    public String getCustomNumber() {
        return _customNumber;
    }

    /**
     * nastavení varianty zkratky produktu v rámci daného katalogu
     */
    public void setCustomNumber(String value) {
        requestUpload(_customNumber, value);
        _customNumber = value;
    }

    @DatabaseField(columnName = FIELD_NAME_IS_LISTED, canBeNull = false)
    private Boolean _isListed;

    /**
     * indikátor skutečného zařazení do katalogu k danému období
     * - pro povinné a brand pyramida jen true
     * - pro ostatní true, pokud je zařazeno do katalogu.
     * - atypické položky /SKUsched/ jsou vždycky true
     */
    @JSON(include = true)
    public Boolean getIsListed() {
        return _isListed;
    }

    /**
     * nastavení varianty indikátoru zařazení produktu do katalogu
     */
    public void setIsListed(Boolean value) {
        requestUpload(_isListed, value);
        _isListed = value;
    }

    @DatabaseField(columnName = FIELD_NAME_POSITION, canBeNull = false)
    private Integer _position;

    /**
     * referenční pozice položky v katalogu
     */
    @JSON(include = true)
    public Integer getPosition() {
        return _position;
    }

    /**
     * nastavení pozice položky v katalogu
     */
    public void setPosition(Integer value) {
        requestUpload(_position, value);
        _position = value;
    }

    @DatabaseField(columnName = FIELD_NAME_VALID_FROM, canBeNull = true, persisterClass = SfaDateType.class)
    private SfaDate _validFrom;

    /**
     * počátek platnosti
     */
    @JSON(include = true)
    public SfaDate getValidFrom() {
        return _validFrom;
    }

    /**
     * nastavení varianty počátku platnosti produktu pro navázaní katalogu
     */
    public void setValidFrom(SfaDate value) {
        requestUpload(_validFrom, value);
        _validFrom = value;
    }

    @DatabaseField(columnName = FIELD_NAME_VALID_TO, canBeNull = true, persisterClass = SfaDateType.class)
    private SfaDate _validTo;

    /**
     * konec platnosti
     */
    @JSON(include = true)
    public SfaDate getValidTo() {
        return _validTo;
    }

    /**
     * nastavení varianty informace o konci platnosti produktu pro navázaní katalogu
     */
    public void setValidTo(SfaDate value) {
        requestUpload(_validTo, value);
        _validTo = value;
    }

    @DatabaseField(columnName = FIELD_NAME_STATE, canBeNull = false, persisterClass = SfaEnumType.class)
    private EntityState _state;

    /**
     * stav zobrazení subscribnutí
     */
    @JSON(include = true)
    public EntityState getState() {
        return _state;
    }

    /**
     * nastavení stavu zobrazení subscribnutí
     */
    public void setState(EntityState value) {
        requestUpload(_state, value);
        _state = value;
    }

    @DatabaseField(columnName = FIELD_NAME_DISCOUNT_RATE, canBeNull = true, persisterClass = SfaDecimalType.class)
    private SfaDecimal _discountRate;

    /**
     * slevová sazba
     * pokud není vyplněna, přebírá se ze slevové sazby katalogu
     */
    @JSON(include = true)
    public SfaDecimal getDiscountRate() {
        return _discountRate;
    }

    /**
     * nastavení slevové sazby
     */
    public void setDiscountRate(SfaDecimal value) {
        requestUpload(_discountRate, value);
        _discountRate = value;
    }

    /**
     * paetto skóre produktu v rámci katalogu se jmenovatelem 1000
     * - nastaveny jen platné, tedy IsListed = true
     */
    @DatabaseField(columnName = FIELD_NAME_ITEM_SCORE, canBeNull = true, persisterClass = SfaDecimalType.class)
    private SfaDecimal _itemScore;

    /**
     * set paetto skóre
     *
     * @param value paetto skóre
     */
    public void setItemScore(SfaDecimal value) {
        requestUpload(_itemScore, value);
        _itemScore = value;
    }

    /**
     * @return paetto skóre
     */
    @JSON(include = true)
    public SfaDecimal getItemScore() {
        return _itemScore;
    }

    /**
     * ID priority dostupnosti zboží v rámci rozpisu SKU pro obchodníka a den
     * LOV = /InventoryStatusItems/
     * <p/>
     * - dostupnost zboží je nastavena v detailu obchodníka v rámci rozpisu daného dne
     * - je u každého zboží v detailu zakázky ve sloupci Avl.
     */
    @DatabaseField(columnName = FIELD_NAME_INVENTORY_STATUS_ID, canBeNull = true)
    private UUID inventoryStatusId;

    public UUID getInventoryStatusId() {
        return inventoryStatusId;
    }

    /**
     * @return priorita dostupnosti zboží
     */
    public InventoryStatus getInventoryStatus() {
        return getDao(InventoryStatus.class).load(inventoryStatusId);
    }

    /**
     * metoda pro doplnění dat z JSONu
     */
    @Override
    public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException {
        // The id comes from the server, so the local row keeps the server's identity.
        setId(UUID.fromString(json.getString("Id"))); // v JSON je nastaveno ID
        // Nullable ids become null rather than failing, but SkuId and SkuCatalogueId map to
        // non-null columns, so a null would fail on save.
        UUID skuUid = !json.isNull("SkuId") ? UUID.fromString(json.getString("SkuId")) : null;
        UUID skuCatalogueUid = !json.isNull("SkuCatalogueId") ? UUID.fromString(json.getString("SkuCatalogueId")) : null;

        UUID unitId = !json.isNull("UnitId") ? UUID.fromString(json.getString("UnitId")) : null;

        // CustomNumber, IsListed and Position are read strictly and throw JSONException when
        // missing; the decimal values are read as optional.
        updateProperties(skuUid, skuCatalogueUid, JsonUtility.GetSfaDecimal(json, "PricePerBasicUnit", true), unitId,
                json.getString("CustomNumber"), json.getBoolean("IsListed"), json.getInt("Position"),
                DateUtils.getSfaDateFromAspJson(json.getString("ValidFrom")), DateUtils.getSfaDateFromAspJson(json.getString("ValidTo")),
                JsonUtility.GetEnum(json, "State", false, EntityState.class), JsonUtility.GetSfaDecimal(json, "DiscountRate", true));

        // Item score and inventory status are set outside updateProperties and without upload
        // tracking.
        _itemScore = JsonUtility.GetSfaDecimal(json, "ItemScore", true);

        inventoryStatusId = JsonUtility.GetUUID(json, "InventoryStatusId", true);
    }


    /**
     * updateny properties
     */
    public void updateProperties(UUID skuUid, UUID skuCatalogueUid, SfaDecimal pricePerBasicUnit,
                                 UUID unitId, String customNumber, Boolean isListed, Integer position,
                                 SfaDate validFrom, SfaDate validTo, EntityState state, SfaDecimal discountRate) {
        _skuUid = skuUid;
        _skuCatalogueId = skuCatalogueUid;
        _pricePerUnit = pricePerBasicUnit;
        _unitId = unitId;
        _customNumber = customNumber;
        _isListed = isListed;
        _position = position;
        _validFrom = validFrom;
        _validTo = validTo;
        _state = state;
        _discountRate = discountRate;
    }

    /**
     * potvrzení, že zaslání na server dopadlo OK.
     */
    @Override
    public void finishUpload() {
        setNotChanged();
    }
}
