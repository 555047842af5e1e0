/*
 * Loads, in the background, the active entity tags of one tag type that belong to one customer or
 * one SKU, sorted by name. The tag type id decides both which entity classes the loader observes
 * and which filter field receives the entity id.
 */
package cz.solmetro.sfa.ui.entitytag;

import android.content.Context;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.ui.base.ResultLoaderBase;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerEntityTag;
import cz.solmetro.sfa.entities.EntityTag;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.SkuEntityTag;
import cz.solmetro.sfa.filters.EntityTagFilter;

import java.util.List;
import java.util.UUID;

public class EntityTagListLoader extends ResultLoaderBase<List<EntityTag>> {
    private UUID _sfaEntityId;
    private UUID _entityTagTypeId;

    public EntityTagListLoader(Context context, UUID sfaEntityId,UUID entityTagTypeId) {
        super(context);
        this._sfaEntityId = sfaEntityId;
        this._entityTagTypeId=entityTagTypeId;
        // Tag types other than CUSTOMER and PRODUCT set no observed classes here.
        if(CatalogContainer.EntityTagTypes.CUSTOMER.equals(entityTagTypeId))
        {
            setObservedClasses(Customer.class, EntityTag.class, CustomerEntityTag.class);
        }
        else if(CatalogContainer.EntityTagTypes.PRODUCT.equals(entityTagTypeId))
        {
            setObservedClasses(Sku.class, EntityTag.class, SkuEntityTag.class);
        }
    }

    @Override
    protected List<EntityTag> loadInBackgroundSafe() {
        EntityTagFilter filter =new EntityTagFilter();
        filter.State=EntityState.Active;
        filter.TagTypeId=_entityTagTypeId;
        // Example: with type CUSTOMER the entity id goes to CustomerId and SkuId stays null; with
        // PRODUCT it is the reverse. Any other type leaves both null, so neither id is put on the
        // filter.
        filter.CustomerId=(CatalogContainer.EntityTagTypes.CUSTOMER.equals(_entityTagTypeId))?_sfaEntityId:null;
        filter.SkuId=(CatalogContainer.EntityTagTypes.PRODUCT.equals(_entityTagTypeId))?_sfaEntityId:null;
        filter.Sorting = EntityTagFilter.getSortByName();

        return getDao(EntityTag.class).getByFilter(filter);
    }
}
