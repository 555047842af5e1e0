package cz.solmetro.amber.entities;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.dao.ISfaDao;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.utils.ToStringHelper;

import java.io.Serializable;
import java.util.UUID;

/**
 * SerializedEntity is a wrap for SfaEntity and enables serialization of entity. Only the class, id and
 * tenant are serialized.
 *
 * @param <T> Wrapped entity class
 *
 * The returned SfaEntity is transient and is loaded through Application when needed
 * (and if no one is previously set with setEntity).
 */
public class SerializedEntity<T extends SfaEntity> implements Serializable {
	private static final long serialVersionUID = 383543199229891036L;

    /**
     * Transient: after deserialization the entity is loaded again from the DAO on first use.
     */
    private transient T _entity;
    private ITenant _tenant;
    private UUID _id;

    private Class<T> _xClass;

    public SerializedEntity() { }
    public SerializedEntity(T entity) {
        init(entity);
    }

    public UUID getId() {
        return _id;
    }

    public ITenant getTenant() {
        return _tenant;
    }

    /**
     * The load uses the stored tenant, and the result is cached until setEntity replaces it.
     */
    public T getEntity() {
        if (_entity == null && _id != null)
            _entity = getDao(_xClass).load(_id, _tenant);

        return _entity;
    }

    public void setEntity(T entity) {
        init(entity);
    }

    public boolean isSet() {
        return _id != null;
    }

    public boolean isNull(){
        return ! isSet();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (obj == null)
            return false;

        // For SfaEntity there is special handling.
        if(obj instanceof SerializedEntity) {
            // Compares ids only, not classes, so wrappers of different entity types with the same
            // id are equal.
            SerializedEntity other = (SerializedEntity)obj;
            return getId().equals(other.getId());
        } else if (obj instanceof SfaEntity){
            SfaEntity other = (SfaEntity)obj;
             return this.getId().equals(other.getId());
        }

        return false;
    }

    @Override
    public int hashCode()
    {
        int result = 1;
        result = 31 * result + (this.getId() == null ? 0 : this.getId().hashCode());
        return result;
    }

    @Override
    public String toString() {
        return new ToStringHelper(this)
                .add("xClass", _xClass)
                .add("id", _id)
                .add("tenant", _tenant)
                .toString();
    }

    /**
     * Passing null clears the class, id and tenant, so isSet() then returns false.
     */
    private void init(T entity){
        _entity = entity;
        _xClass = entity == null ? null : (Class<T>) entity.getClass();
        _id = entity == null ? null : entity.getId();
        _tenant = entity == null ? null : entity.getTenant();
    }

    private ISfaDao<T> getDao(Class<T> xClass) {
        return getApplication().getDao(xClass);
    }

    private Application getApplication() {
        return Application.getInstance();
    }
}
