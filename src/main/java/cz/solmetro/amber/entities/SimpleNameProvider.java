/*
 * Pairs a fixed int id with a name. It returns that same name from both name interfaces and from
 * toString, so an adapter that renders items with toString shows the name unchanged.
 */
package cz.solmetro.amber.entities;

import android.content.Context;

/**
 * A fixed id and name, e.g. the choices "all", "yes" and "no" of a filter spinner.
 */
public class SimpleNameProvider implements INameProvider, IContextNameProvider {

    /**
     * The id is the caller's own number and is not checked for uniqueness.
     */
    private final int _id;
    private final String _name;

    public SimpleNameProvider(int id, String name) {
        _id = id;
        _name = name;
    }

    public int getId() {
        return _id;
    }

    @Override
    public String getName() {
        return _name;
    }

    /**
     * The name is already resolved, so the context is not used.
     */
    @Override
    public String getName(Context context) {
        return _name;
    }

    /**
     * Returning the name lets the object be placed directly in lists that display items through
     * toString.
     */
    @Override
    public String toString() {
        return _name;
    }
}
