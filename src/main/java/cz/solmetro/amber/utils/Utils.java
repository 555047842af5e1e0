/*
 * Builds "must implement" error messages and creates SimpleObjectAdapter and SimpleEntityAdapter
 * instances. The adapters get either an IFormatter or a TextBinder, and a spinner or list-view
 * item layout chosen by a flag that is false unless the caller sets it. The WithNull variants copy
 * the items into a new list with a leading null entry before building the adapter, so the caller's
 * list is left unchanged.
 */
package cz.solmetro.amber.utils;

import android.content.Context;

import cz.solmetro.amber.R;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.formatters.IFormatter;
import cz.solmetro.amber.utils.SimpleObjectAdapter.TextBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class for Utilities.
 */
public final class Utils {

    /**
     * Returned in place of a class name when the class is null.
     */
    private static final String UNKNOWN_CLASS_NAME = "???";

    /**
     * The first %s is the object's toString() and the second is the comma-separated class list.
     */
    private static final String MUST_IMPLEMENT_MESSAGE = "%s must implement %s";

    /**
     * Constructs object. No need to instantiate this class.
     */
    private Utils() {

    }

    /**
     * Gets class name for the specified {@link Class}. Can be used for logging.
     *
     * @param classObject Class, for which get the name.
     * @return Class name or question marks if class is null.
     */
    public static String getClassName(final Class<?> classObject) {
        return classObject == null ? UNKNOWN_CLASS_NAME : classObject.getName();
    }

    /**
     * Gets predefined error message in the following format: currentObject must implement nextClasses
     *
     * @param currentObject Current object.
     * @param nextObjects   Next required objects, which current object must implement.
     * @return Predefined error message for 'must implement' errors.
     */
    public static String getMustImplementMessage(final Object currentObject, final Class<?>... nextObjects) {

        // Both checks throw IllegalArgumentException without a message.
        if (currentObject == null) {
            throw new IllegalArgumentException();
        }

        if (nextObjects == null || nextObjects.length == 0) {
            throw new IllegalArgumentException();
        }

        StringBuilder builder = new StringBuilder();

        // Uses full class names, so A.class and B.class in package p give "<object> must implement
        // p.A, p.B".
        for (Class<?> classObject : nextObjects) {
            TextUtils.addWithSeparator(builder, getClassName(classObject), ", ");
        }

        // The Object array is passed directly as the varargs to String.format.
        return String.format(MUST_IMPLEMENT_MESSAGE, new Object[] { currentObject.toString(), builder.toString() });
    }

    public static <T> SimpleObjectAdapter<T> createSimpleObjectAdapter(Context context, List<T> items, IFormatter<T> formatter) {
        return createSimpleObjectAdapter(context, items, formatter, false);
    }

    public static <T> SimpleObjectAdapter<T> createSimpleObjectAdapter(Context context, List<T> items, IFormatter<T> formatter,
            boolean isListViewAdapter) {
        // The flag selects the list-view or spinner item layout. Every variant uses
        // android.R.id.text1 as the text view id, and android.R.layout.simple_list_item_1 as the
        // fourth argument.
        SimpleObjectAdapter<T> adapter = new SimpleObjectAdapter<T>(context, isListViewAdapter ? R.layout.core_simple_list_view_item
                : R.layout.core_simple_spinner_item, android.R.id.text1, android.R.layout.simple_list_item_1, items);
        adapter.setFormatter(formatter);
        return adapter;
    }


    public static <T> SimpleObjectAdapter<T> createSimpleObjectAdapter(Context context, List<T> items, TextBinder<T> textBinder) {
        return createSimpleObjectAdapter(context, items, textBinder, false);
    }

    /**
     * A null entry is put at the front unless the first item is already null, so two nulls never
     * lead the list: [a, b] becomes [null, a, b], [null, a] is copied unchanged, and [] becomes
     * [null]. items must be non-null.
     */
    public static <T> SimpleObjectAdapter<T> createSimpleObjectAdapterWithNull(Context context, List<T> items, IFormatter<T> formatter) {
        List<T> newItems = new ArrayList<>(items.size() + 1);
        if (items.size() == 0 || items.get(0) != null) {
            newItems.add(0, null);
        }
        for (T item: items) {
            newItems.add(item);
        }

        return createSimpleObjectAdapter(context, newItems, formatter, false);
    }

    public static <T> SimpleObjectAdapter<T> createSimpleObjectAdapter(Context context, List<T> items, TextBinder<T> textBinder,
            boolean isListViewAdapter) {
        SimpleObjectAdapter<T> adapter = new SimpleObjectAdapter<T>(context, isListViewAdapter ? R.layout.core_simple_list_view_item
                : R.layout.core_simple_spinner_item, android.R.id.text1, android.R.layout.simple_list_item_1, items);
        adapter.setTextBinder(textBinder);
        return adapter;
    }

    public static <T extends SfaEntity> SimpleEntityAdapter<T> createSimpleEntityAdapter(Context context, List<T> items, IFormatter<T> formatter) {
        return createSimpleEntityAdapter(context, items, formatter, false);
    }

    /**
     * Prepends null in the same way as createSimpleObjectAdapterWithNull, into a new list, and
     * always uses the spinner layout.
     */
    public static <T extends SfaEntity> SimpleEntityAdapter<T> createSimpleEntityAdapterWithNull(Context context, List<T> items, IFormatter<T> formatter) {
        List<T> newItems = new ArrayList<>(items.size() + 1);
        if (items.size() == 0 || items.get(0) != null) {
            newItems.add(0, null);
        }
        for (T item: items) {
            newItems.add(item);
        }
        return createSimpleEntityAdapter(context, newItems, formatter, false);
    }

    public static <T extends SfaEntity> SimpleEntityAdapter<T> createSimpleEntityAdapter(Context context, List<T> items, IFormatter<T> formatter,
                                                                                         boolean isListViewAdapter) {
        SimpleEntityAdapter<T> adapter = new SimpleEntityAdapter<T>(context, isListViewAdapter ? R.layout.core_simple_list_view_item
                : R.layout.core_simple_spinner_item, android.R.id.text1, android.R.layout.simple_list_item_1, items);
        adapter.setFormatter(formatter);
        return adapter;
    }

    public static <T extends SfaEntity> SimpleEntityAdapter<T> createSimpleEntityAdapter(Context context, List<T> items, TextBinder<T> textBinder) {
        return createSimpleEntityAdapter(context, items, textBinder, false);
    }

    public static <T extends SfaEntity> SimpleEntityAdapter<T> createSimpleEntityAdapter(Context context, List<T> items, TextBinder<T> textBinder,
                                                                                         boolean isListViewAdapter) {
        SimpleEntityAdapter<T> adapter = new SimpleEntityAdapter<T>(context, isListViewAdapter ? R.layout.core_simple_list_view_item
                : R.layout.core_simple_spinner_item, android.R.id.text1, android.R.layout.simple_list_item_1, items);
        adapter.setTextBinder(textBinder);
        return adapter;
    }

    /**
     * Uses android.R.layout.simple_list_item_1 as the item layout and passes 0 as the fourth
     * argument, unlike the other entity factories.
     */
    public static <T extends SfaEntity> SimpleEntityAdapter<T> createSimpleEntityAdapterForList(Context context, List<T> items,
                                                                                                IFormatter<T> formatter) {
        SimpleEntityAdapter<T> adapter = new SimpleEntityAdapter<>(context, android.R.layout.simple_list_item_1, android.R.id.text1, 0, items);
        adapter.setFormatter(formatter);
        return adapter;
    }
}
