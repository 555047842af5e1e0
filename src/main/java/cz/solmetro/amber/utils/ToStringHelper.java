package cz.solmetro.amber.utils;

import java.util.UUID;

/**
 * Helper builder for building the {@link Object#toString()} value.
 */
public final class ToStringHelper {

    /**
     * Output has the form "Name@hash;a=1;b=\"x\"". Parameters are separated by ";", string values
     * are quoted, and nulls appear as {null}.
     */
    private static final String NULL_PRESENTATION = "{null}";
    private String _objClassName;
    private boolean _includeClassName;
    private StringBuilder _params;

    /**
     * Initializes instance of builder, which contains class info at the beginning.
     *
     * @param obj Object, for which to get string presentation
     */
    public ToStringHelper(final Object obj) {
        this(obj, true);
    }

    /**
     * Initializes instance of builder.
     *
     * @param obj              Object, for which to get string presentation
     * @param includeClassInfo Determines if part with class name and number should be included in result.
     */
    public ToStringHelper(final Object obj, final boolean includeClassInfo) {

        if (obj == null) {
            throw new IllegalArgumentException("Parameter obj must not be null");
        }

        // The class name and identity hash are taken at construction. Changes to the object that
        // affect hashCode later are not reflected.
        _objClassName = obj.getClass().getSimpleName() + "@" + Integer.toHexString(obj.hashCode());
        _includeClassName = includeClassInfo;
        _params = new StringBuilder();
    }

    /**
     * Initializes instance of builder.
     *
     * @param obj              Object, for which to get string presentation
     * @param superText        Text, which should be added to builder.
     * @param includeClassInfo Determines if part with class name and number should be included in result.
     */
    public ToStringHelper(final Object obj, final String superText, final boolean includeClassInfo) {

        if (obj == null) {
            throw new IllegalArgumentException("Parameter obj must not be null");
        }

        _objClassName = obj.getClass().getSimpleName() + "@" + Integer.toHexString(obj.hashCode());
        _includeClassName = includeClassInfo;
        _params = new StringBuilder();

        if (!TextUtils.isEmpty(superText)) {
            addSuper(superText);
        }
    }

    public ToStringHelper addSuper(final String superText) {
        return addInternal(superText);
    }

    /**
     * Add UUID parameter to string.
     * @param name Name of parameter
     * @param value Value as UUID object
     */
    public ToStringHelper add(final String name, final UUID value) {
        return add(name, value == null ? null : value.toString());
    }

    /**
     * Add String parameter to string. Surrounds value with double quotes.
     */
    public ToStringHelper add(final String name, final String value) {
        // Quotes make an empty string distinguishable from null.
        return addInternal(name, value == null ? NULL_PRESENTATION : "\"" + value + "\"");
    }

    /**
     * Add an object to list of parameter.
     *
     * @param name  Name of parameter.
     * @param value Value of parameter as Object.
     * @return ToStringHelper to continue adding of parameters.
     */
    public ToStringHelper add(final String name, final Object value) {
        return addInternal(name, value == null ? NULL_PRESENTATION : value.toString());
    }

    private ToStringHelper addInternal(final String name, final String value) {
        return addInternal(name + "=" + value);
    }

    private ToStringHelper addInternal(final String value) {
        addCommaIfNeeded();
        _params.append(value);

        return this;
    }

    private void addCommaIfNeeded() {
        if (_params.length() > 0) {
            _params.append(";");
        }
    }

    @Override
    public String toString() {
        StringBuilder resultBuilder;

        // The ";" follows the class part even when no parameters were added.
        if (_includeClassName) {
            resultBuilder = new StringBuilder();
            resultBuilder.append(_objClassName);
            resultBuilder.append(";");
            resultBuilder.append(_params);
        }
        else {
            // Without class info, the builder is returned directly, and toString copies it, so
            // further add calls still work.
            resultBuilder = _params;
        }
        return resultBuilder.toString();
    }
}
