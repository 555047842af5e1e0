/*
 * Holds the user's filter for presentations: a name, a set of presentation types and one SKU id,
 * each null by default meaning "no restriction". Every change, whether from values, another
 * filter, reset or a parcel, goes through a path that notifies the registered listeners.
 * updateEntityFilter copies the values into the PresentationFilter used for querying, and the
 * class can write itself to a Parcel as plain strings and rebuild itself from one.
 */
package cz.solmetro.sfa.ui.presentation;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.formatters.EntityCollectionFormatter;
import cz.solmetro.amber.properties.EntityCollectionProperty;
import cz.solmetro.amber.properties.EntityObjectProperty;
import cz.solmetro.amber.properties.StringProperty;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.PresentationType;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.filters.PresentationFilter;
import cz.solmetro.sfa.ui.customfilters.CustomFilterBase;
import cz.solmetro.sfa.ui.customfilters.ICustomFilter;

import java.util.UUID;

public class PresentationCustomFilter extends CustomFilterBase {

    /**
     * All defaults are null, so reset leaves no name, no types and no SKU.
     */
    public static final String DEFAULT_NAME = null;
    public static final EntityCollection<PresentationType> DEFAULT_TYPES = null;
    public static final UUID DEFAULT_SKU_ID = null;

    public static class Properties {
        /**
         * Property descriptors for the three filter fields; the number 200 is passed with the name
         * string, and types and SKU use the "filter_all" text when nothing is selected.
         */
        public static final StringProperty NAME = new StringProperty(R.string.name, 200);
        public static final EntityCollectionProperty<PresentationType> TYPES = new EntityCollectionProperty<>(R.string.type, new EntityCollectionFormatter(R.string.filter_all));
        public static final EntityObjectProperty<Sku> SKU = new EntityObjectProperty<>(R.string.sku, new DefaultNameFormatter(R.string.filter_all));

    }

    public String name = DEFAULT_NAME;
    public EntityCollection<PresentationType> types = DEFAULT_TYPES;
    public UUID skuId = DEFAULT_SKU_ID;

    @Override
    public boolean isEmpty() {
        // An empty string name counts as no name, and a null or empty type collection as no types;
        // e.g. name "" with zero types and no SKU is empty.
        return TextUtils.isEmpty(name) && (types == null || types.size() == 0) && skuId == null;
    }

    public void updateProperties(String name, EntityCollection<PresentationType> types, UUID skuId) {
        this.name = name;
        this.types = types;
        this.skuId = skuId;

        // Listeners are notified after all three fields are set, so they never see a half-updated
        // filter.
        this.notifyListeners();
    }

    @Override
    public void updateProperties(ICustomFilter filter) {
        // The cast means only another PresentationCustomFilter may be passed; any other
        // ICustomFilter throws ClassCastException.
        PresentationCustomFilter pFilter = (PresentationCustomFilter)filter;
        this.updateProperties(pFilter.name, pFilter.types, pFilter.skuId);
    }

    @Override
    public void reset() {
        this.updateProperties(DEFAULT_NAME, DEFAULT_TYPES, DEFAULT_SKU_ID);
    }

    public void updateEntityFilter(PresentationFilter filter) {
        // Empty values become null: e.g. name "" with zero types sets both name and typeIds to
        // null, so the query is not restricted by them.
        filter.name = TextUtils.isEmpty(this.name) ? null : this.name;
        filter.typeIds = this.types != null && this.types.size() != 0 ? this.types.toIdList() : null;
        filter.skuIdInScope = this.skuId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        // Types travel as their ids in string form and the SKU id as a string, since the entities
        // themselves are not parcelled.
        dest.writeStringList(this.types == null ? null : this.types.toIdStringList());
        dest.writeString(this.skuId != null ? this.skuId.toString() : null);
    }

    public void updateFromParcel(Parcel source) {
        this.name = source.readString();

        // Types are reloaded through the PresentationType DAO from the parcelled id strings; the
        // read order matches writeToParcel: name, type ids, SKU id.
        this.types = new EntityCollection<>();
        this.types.loadEntitiesByString(SfaApp.getInstance().getDao(PresentationType.class), source.createStringArrayList());

        String skuIdValue = source.readString();
        // A null string stands for "no SKU"; otherwise the text is parsed back into a UUID.
        this.skuId = skuIdValue == null ? null : UUID.fromString(skuIdValue);

        this.notifyListeners();
    }

    public static final Parcelable.Creator<PresentationCustomFilter> CREATOR = new Parcelable.Creator<PresentationCustomFilter>() {
        @Override
        public PresentationCustomFilter createFromParcel(Parcel source) {
            // A new filter starts with the null defaults and is then filled from the parcel, which
            // also notifies any listeners already registered.
            PresentationCustomFilter filter = new PresentationCustomFilter();
            filter.updateFromParcel(source);
            return filter;
        }

        @Override
        public PresentationCustomFilter[] newArray(int size) {
            return new PresentationCustomFilter[size];
        }
    };
}
