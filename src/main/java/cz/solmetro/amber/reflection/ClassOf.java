package cz.solmetro.amber.reflection;

import cz.solmetro.amber.Text;
import cz.solmetro.amber.text.TextOf;

/**
 * Reflection class
 */
public final class ClassOf<T> implements Clazz<T> {

    /**
     * Base type the loaded class is checked against. Asking for a class that does not extend or
     * implement it fails in asClass.
     */
    private final Class<T> xClass;
    private final Text text;

    /**
     * Parametized class factory
     * @param xClass the base class the loaded class must extend or implement
     * @param className a classname we want to get
     */
    public ClassOf(Class<T> xClass, String className) {
        this(xClass, new TextOf(className));
    }

    public ClassOf(Class<T> xClass, Text text) {
        this.xClass = xClass;
        this.text = text;
    }


    @Override
    public Class<? extends T> asClass() throws Exception {
        // The name is read only when asClass runs. An unknown name throws ClassNotFoundException,
        // and a class of the wrong type throws ClassCastException.
        return Class.forName(this.text.asString()).asSubclass(this.xClass);
    }
}
