/*
 * Presents a list of ActivityRecurrency entities, held in the inherited entities list, as one
 * editable object. Each getter reads the first entity, and each setter writes the same value to
 * every entity so the copies stay identical. Getters therefore assume the list holds at least one
 * entity. clone duplicates an entity through its copy constructor.
 */
package cz.solmetro.sfa.data;

import cz.solmetro.amber.common.collection.IterableAsList;
import cz.solmetro.amber.dao.ISfaDao;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.sfa.entities.ActivityRecurrency;
import cz.solmetro.sfa.entities.OccupiedAreas;
import cz.solmetro.sfa.entities.RecurrencyType;
import cz.solmetro.sfa.entities.TripTemplate;
import cz.solmetro.sfa.filters.ActivityRecurrencyFilter;

import java.util.List;
import java.util.UUID;

/*
 * Joins multiple entities: getters read the first entity, setters are
 * applied to every multi-tenant entity.
 */
public class ActivityRecurrencyProxy
        extends MultiTenantProxyBase<ActivityRecurrency, ActivityRecurrencyFilter>
        implements INameProvider
{

    public ActivityRecurrencyProxy(ActivityRecurrency entity, ISfaDao<ActivityRecurrency> dao)
    {
        super(entity, dao);
    }

    public ActivityRecurrencyProxy(Class<ActivityRecurrency> entityClass, ISfaDao<ActivityRecurrency> dao)
    {
        super(entityClass, dao);
    }

    @Override
    public MultiTenantProxyBase<ActivityRecurrency, ActivityRecurrencyFilter> create(String organizationId)
    {
        return null;
    }

    @Override
    protected ActivityRecurrency clone(ActivityRecurrency model)
    {
        // The copy constructor produces a separate ActivityRecurrency instance on each call.
        return new ActivityRecurrency(model);
    }

    public EntityState getState()
    {
        // Reading index 0 alone is enough only because every setter below writes all entities
        // alike.
        return this.entities.get(0).getState();
    }

    public void setState(EntityState state)
    {
        // Looping over every entity keeps state identical across all the copies, so a later read
        // from index 0 reflects the write.
        for (ActivityRecurrency brick : this.entities)
        {
            brick.setState(state);
        }
    }

    public SfaDate getBeginDate()
    {
        return this.entities.get(0).getBeginDate();
    }

    public void setBeginDate(SfaDate beginDate)
    {
        for (ActivityRecurrency proxy : this.entities)
        {
            proxy.setBeginDate(beginDate);
        }
    }

    public SfaDate getEndDate()
    {
        return this.entities.get(0).getEndDate();
    }

    public void setEndDate(SfaDate endDate)
    {
        for (ActivityRecurrency proxy : this.entities)
        {
            proxy.setEndDate(endDate);
        }
    }

    public RecurrencyType getType()
    {
        return this.entities.get(0).getType();
    }

    public void setType(RecurrencyType type)
    {
        for (ActivityRecurrency proxy : this.entities)
        {
            proxy.setType(type);
        }
    }

    public Integer getFrequency()
    {
        return this.entities.get(0).getFrequency();
    }

    public void setFrequency(Integer frequency)
    {
        for (ActivityRecurrency proxy : this.entities)
        {
            proxy.setFrequency(frequency);
        }
    }

    public UUID getAreaId()
    {
        return this.entities.get(0).getAreaId();
    }

    /**
     * Each entity gets the id of the first occupied area, or null when OccupiedAreas yields none.
     * The area list is rebuilt for each entity inside the loop.
     */
    public void setAreaDefault() {

        for (ActivityRecurrency proxy : this.entities) {

            List<OrgUnit> operatedAreas = new IterableAsList<OrgUnit>(new OccupiedAreas());
            proxy.setAreaId(operatedAreas.size() > 0 ? operatedAreas.get(0).getId() : null);
        }
    }

    public UUID getBasedOnTripTemplateId()
    {
        return this.entities.get(0).getBasedOnTripTemplateId();
    }

    public void setBasedOnTripTemplateId(UUID basedOnTripTemplateId) {

        for (ActivityRecurrency proxy : this.entities) {

            proxy.setBasedOnTripTemplateId(basedOnTripTemplateId);
        }
    }

    /**
     * Returns the template object from the first entity. It is set separately from the template
     * id, and each of the two setters updates only its own value.
     */
    public TripTemplate getBasedOnTripTemplate()
    {
        return this.entities.get(0).getBasedOnTripTemplate();
    }

    /**
     * Sets only the template object on every entity; the template id is changed only by
     * setBasedOnTripTemplateId.
     */
    public void setBasedOnTripTemplate(TripTemplate basedOnTripTemplate) {

        for (ActivityRecurrency proxy : this.entities) {

            proxy.setBasedOnTripTemplate(basedOnTripTemplate);
        }
    }
}
