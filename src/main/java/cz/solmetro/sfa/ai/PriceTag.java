/*
 * A value handed between screens in a Parcel that carries only the SKU id and the optional price.
 * The Sku object itself is never written to the parcel; after unparcelling it is loaded through
 * the app's DAO on the first getSku and then kept.
 */
package cz.solmetro.sfa.ai;

import android.os.Parcel;
import android.os.Parcelable;

import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Sku;

import java.util.UUID;

/**
 * A price tag read from the shelf: which SKU it is for and the price printed on it. Travels in
 * the price tag scanner's result (extra "SkuPriceTags"); the SKU goes by id and is loaded when
 * asked for.
 */
public class PriceTag implements Parcelable {

    private final UUID skuId;
    private final Double price;
    private transient Sku sku;

    public PriceTag(Sku sku, Double price) {
        // Needs a non-null sku, whose id is taken here.
        this.skuId = sku.getId();
        this.sku = sku;
        this.price = price;
    }

    protected PriceTag(Parcel in) {
        this.skuId = UUID.fromString(in.readString());
        // Reads in the order writeToParcel writes: the id text, then a presence byte, then the
        // double only when that byte is not 0.
        this.price = in.readByte() == 0 ? null : in.readDouble();
    }

    public Sku getSku() {
        if (sku == null) {
            // Loaded once and kept; a load that gives null is tried again on the next call.
            sku = SfaApp.getInstance().getDao(Sku.class).load(skuId);
        }
        return sku;
    }

    public Double getPrice() {
        return price;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(skuId.toString());
        // The presence byte lets a null price survive the parcel, which has no null double.
        if (price == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(price);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PriceTag> CREATOR = new Creator<PriceTag>() {
        @Override
        public PriceTag createFromParcel(Parcel in) {
            return new PriceTag(in);
        }

        @Override
        public PriceTag[] newArray(int size) {
            return new PriceTag[size];
        }
    };
}
