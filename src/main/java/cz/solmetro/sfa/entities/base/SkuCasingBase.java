/*
 * Maps a row of tblSkuCasing, which links one SKU to another SKU that acts as its casing, together
 * with a decimal amount. It builds on CodeTableBase: the nested Fields and Properties holders
 * extend the base holders, and updateFromJson lets the base read its own keys before filling the
 * three local columns. The SKU and the casing are both resolved through the Sku DAO on demand.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaDecimalType;
import cz.solmetro.amber.entities.CodeTableBase;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.properties.EntityObjectProperty;
import cz.solmetro.amber.properties.IntegerProperty;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Sku;

import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SkuCasingBase extends CodeTableBase {

    private static final long serialVersionUID = 1L;

    /**
     * Extends the base column holder, so callers reach both the inherited and the local column
     * names through SkuCasingBase.Fields.
     */
    public static class Fields extends CodeTableBase.Fields {
        public static final String TABLE_NAME = "tblSkuCasing";
        public static final String SKU_ID = "sku_id";
        public static final String CASING_ID = "casing_id";
        public static final String AMOUNT = "amount";
    }

    /**
     * Display descriptors labelled by string resources. SKU and CASING are both typed to Sku,
     * matching getSku and getCasing, which load from the same Sku DAO.
     */
    public static class Properties extends CodeTableBase.Properties {
        public static final IntegerProperty AMOUNT = new IntegerProperty(R.string.amount);
        public static final EntityObjectProperty<Sku> SKU = new EntityObjectProperty<Sku>(R.string.sku, new DefaultNameFormatter());
        public static final EntityObjectProperty<Sku> CASING = new EntityObjectProperty<Sku>(R.string.casing, new DefaultNameFormatter());
    }

    /**
     * SfaDecimalType converts between SfaDecimal and the stored column value.
     */
    @DatabaseField(canBeNull = false, columnName = Fields.AMOUNT, persisterClass = SfaDecimalType.class)
    private SfaDecimal _amount;

    @DatabaseField(canBeNull = false, columnName = Fields.SKU_ID)
    private UUID _skuId;

    @DatabaseField(canBeNull = false, columnName = Fields.CASING_ID)
    private UUID _casingId;

    public SfaDecimal getAmount() {
        return _amount;
    }

    public UUID getSkuId() {
        return _skuId;
    }

    public Sku getSku() {
        return getDao(Sku.class).load(_skuId);
    }

    public UUID getCasingId() {
        return _casingId;
    }

    public Sku getCasing() {
        return getDao(Sku.class).load(_casingId);
    }

    @Override
    public void updateFromJson(final JSONObject json) throws JSONException,
            SQLException, SfaException {
        // Must run first so the inherited fields are filled. If it throws, the three local fields
        // keep their earlier values.
        super.updateFromJson(json);

        // The same false flag is passed for all three keys, which matches their non-null columns.
        final boolean allowNull = false;
        this.updateProperties(JsonUtility.GetSfaDecimal(json, "Amount", allowNull),
                JsonUtility.GetUUID(json, "SkuId", allowNull),
                JsonUtility.GetUUID(json, "CasingId", allowNull)
        );
    }

    public void updateProperties(final SfaDecimal amount, final UUID skuId, final UUID casingId) {
        _amount = amount;
        _skuId = skuId;
        _casingId = casingId;
    }

}
