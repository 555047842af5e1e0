/*
 * Identifies a tenant by UUID plus optional name and converts it to and from the text form
 * "id;name", with equality, hashing and ordering over both fields.
 */
package cz.solmetro.amber.sync.setup.definition;

import java.io.Serializable;
import java.util.UUID;

/**
 * Short identity of a tenant (id and name) that keys the sync setup definitions. It is kept in
 * the preferences as text: serialize gives "id;name" and the String constructor reads it back.
 * The text holds no '|' as long as the name holds none (SfaPreferences splits at '|').
 */
public class TenantShort implements Serializable, Comparable<TenantShort> {

    private static final long serialVersionUID = -3806405386418913170L;

    private static final String SEPARATOR = ";";

    private final UUID _id;
    private final String _name;

    public TenantShort(UUID id, String name) {
        // The id is required because equals, hashCode, compareTo and serialize all dereference it;
        // the name may be null.
        if (id == null)
            throw new IllegalArgumentException("id");

        _id = id;
        _name = name;
    }

    /**
     * Reads the text written by serialize; text without a name part gives a null name.
     */
    public TenantShort(String serialized) {
        // The limit 2 keeps any ';' inside the name: "id;a;b" splits into the id and "a;b".
        String[] parts = serialized.split(SEPARATOR, 2);
        _id = UUID.fromString(parts[0]);
        // A name written as an empty string reads back as null, the same as a null name.
        _name = parts.length > 1 && parts[1].length() > 0 ? parts[1] : null;
    }

    public UUID getId() {
        return _id;
    }

    public String getName() {
        return _name;
    }

    public String serialize() {
        return _id.toString() + SEPARATOR + (_name == null ? "" : _name);
    }

    /**
     * Sorts by name (a null name first), then by id.
     */
    @Override
    public int compareTo(TenantShort other) {
        int result;
        if (_name == null)
            result = other._name == null ? 0 : -1;
        else
            result = other._name == null ? 1 : _name.compareTo(other._name);

        // Ties on the name fall back to the UUID, so two tenants compare as 0 only when equals
        // also holds.
        return result != 0 ? result : _id.compareTo(other._id);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof TenantShort))
            return false;

        TenantShort other = (TenantShort) o;
        return _id.equals(other._id) && (_name == null ? other._name == null : _name.equals(other._name));
    }

    @Override
    public int hashCode() {
        return 31 * _id.hashCode() + (_name == null ? 0 : _name.hashCode());
    }

    @Override
    public String toString() {
        return serialize();
    }
}
