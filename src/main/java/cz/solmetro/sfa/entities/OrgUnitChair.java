/*
 * Presents an OrgUnit or a Chair as one node type in a single hierarchy, with _type choosing the
 * cast in every accessor. A chair takes its org unit's index and sits one level below it. Its path
 * extends the unit's path with this wrapper's id, and its name extends the unit's name with "/"
 * and the chair name. Children are never provided. findOrgUnitChair maps a wrapped entity back to
 * its wrapper.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.Chair;
import cz.solmetro.amber.entities.IHierarchyEntity;
import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.amber.entities.SfaEntity;

import java.util.List;
import java.util.UUID;

public class OrgUnitChair implements IHierarchyEntity<OrgUnitChair>
{

    public static enum Type
    {
        /**
         * Represents an OrgUnit.
         */
        OrgUnit,
        
        /**
         * Represents a Chair.
         */
        Chair,
    }
    
    private UUID _id;
    
    private Type _type;
    
    /**
     * Must be an OrgUnit when _type is OrgUnit and a Chair when it is Chair, or the casts below
     * throw ClassCastException.
     */
    private SfaEntity _data;
    
    /**
     * Construct instance of the entity.
     * @param id ID of the entity.
     * @param type Type of the entity.
     * @param data OrgUnit or Chair.
     */
    public OrgUnitChair(UUID id, Type type, SfaEntity data)
    {
        this._id = id;
        this._type = type;
        this._data = data;
    }
    
    @Override
    public String getName()
    {
        switch (_type)
        {
            case OrgUnit:
                return ((OrgUnit)_data).getName();
            case Chair:
                return ((Chair)_data).getName();
            default:
                return null;
        }
    }
    
    public Type getType()
    {
        return _type;
    }
    
    public SfaEntity getData()
    {
        return _data;
    }

    @Override
    public UUID getId()
    {
        return _id;
    }

    @Override
    public int getHierarchyIndex()
    {
        switch (_type)
        {
            case OrgUnit:
                return ((OrgUnit)_data).getHierarchyIndex();
            case Chair:
                // A chair shares its org unit's index, so ordering by index keeps it beside its
                // unit.
                return ((Chair)_data).getOrgUnit().getHierarchyIndex();
            default:
                return 0;
        }
    }

    @Override
    public int getHierarchyLevel()
    {
        switch (_type)
        {
            case OrgUnit:
                return ((OrgUnit)_data).getHierarchyLevel();
            case Chair:
                // Example: a chair in an org unit at level 2 reports level 3.
                return ((Chair)_data).getOrgUnit().getHierarchyLevel() + 1;
            default:
                return 0;
        }
    }

    @Override
    public String getHierarchyPath()
    {
        switch (_type)
        {
            case OrgUnit:
                return ((OrgUnit)_data).getHierarchyPath();
            case Chair:
                // Appends this wrapper's _id, not a value read from the chair, followed by "/".
                return ((Chair)_data).getOrgUnit().getHierarchyPath() + this._id + "/";
            default:
                return null;
        }
    }

    @Override
    public String getHierarchyName()
    {
        switch (_type)
        {
            case OrgUnit:
                return ((OrgUnit)_data).getHierarchyName();
            case Chair:
                // Example: unit name "Sales" and chair "North" give "Sales/North".
                return ((Chair)_data).getOrgUnit().getHierarchyName() + "/" + this.getName();
            default:
                return null;
        }
    }

    @Override
    public List<OrgUnitChair> getHierarchyChildren()
    {
        // Returns null rather than an empty list, so callers must check before iterating.
        return null;
    }
    
    /**
     * Returns the first wrapper whose data equals the entity, or null when none does.
     */
    public static OrgUnitChair findOrgUnitChair(List<OrgUnitChair> list, SfaEntity entity)
    {
        for (OrgUnitChair item : list)
        {
            if (item.getData().equals(entity))
            {
                return item;
            }
        }
        
        return null;
    }
}
