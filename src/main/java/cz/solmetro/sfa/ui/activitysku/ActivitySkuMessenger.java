/*
 * Carries the values of one SKU line of an activity as a serializable, immutable bundle. The
 * constructor copies each argument into a public final field, and nothing else reads or changes
 * them here. The boxed fields (Double, Integer, Boolean, SfaDecimal) may be null, while listed and
 * is_decimal_amount_allowed are primitives and so always hold a value.
 */
package cz.solmetro.sfa.ui.activitysku;

import cz.solmetro.amber.entities.SfaDecimal;

import java.io.Serializable;
import java.util.UUID;

public class ActivitySkuMessenger implements Serializable {
    /**
     * Fixed serialization version; changing it makes instances serialized with the old value fail
     * to deserialize.
     */
    private static final long serialVersionUID = 28477620223254535L;
    public final UUID id;
    public final Double price;
    public final boolean listed;
    public final UUID shelfStateTypeId;
    public final Integer faces;
    public final SfaDecimal order_amount;
    public final String order_unit;
    public final Integer stock_amount;
    public final Integer shelf_share;
    public final Boolean shelf_share_fulfilled;
    public final Boolean is_exposed;
    public final Boolean is_in_menu;
    public final Integer shelf_position;
    public final Double promo_price;
    public final SfaDecimal sales_volume;
    public final String comment;
    public final boolean is_decimal_amount_allowed;

    /**
     * Arguments are stored as given, with no checks or conversion, so a null boxed argument stays
     * null in its field.
     */
    public ActivitySkuMessenger(UUID id, Double price, boolean listed, UUID shelfStateTypeId, Integer faces, SfaDecimal order_amount, String order_unit, Integer stock_amount, Integer shelf_share, Boolean shelf_share_fulfilled, Boolean is_exposed, Boolean is_in_menu, Integer shelf_position, Double promo_price, SfaDecimal sales_volume, String comment, boolean is_decimal_amount_allowed) {
        this.id = id;
        this.price = price;
        this.listed = listed;
        this.shelfStateTypeId = shelfStateTypeId;
        this.faces = faces;
        this.order_amount = order_amount;
        this.order_unit = order_unit;
        this.stock_amount = stock_amount;
        this.shelf_share = shelf_share;
        this.shelf_share_fulfilled = shelf_share_fulfilled;
        this.is_exposed = is_exposed;
        this.is_in_menu = is_in_menu;
        this.shelf_position = shelf_position;
        this.promo_price = promo_price;
        this.sales_volume = sales_volume;
        this.comment = comment;
        this.is_decimal_amount_allowed = is_decimal_amount_allowed;
    }

}
