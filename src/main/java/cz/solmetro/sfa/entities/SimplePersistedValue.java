/*
 * Keeps one typed value in the app's default SharedPreferences under a text key, as a
 * ChangeableValue. value() reads it and change() writes it. Each picks the typed accessor by
 * comparing the Class given at construction with Boolean, Integer, Long, Float or String. Each
 * call re-reads the key through asString(), and both methods throw for any other class.
 */
package cz.solmetro.sfa.entities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cz.solmetro.amber.Text;
import cz.solmetro.amber.text.TextOf;

public final class SimplePersistedValue<T> implements ChangeableValue<T> {

    private final Context context;
    private final Text id;
    private final Class<T> clazz;

    public SimplePersistedValue(Context context, Class<T> clazz, String id) {
        this(context, clazz, new TextOf(id));
    }

    public SimplePersistedValue(Context context, Class<T> clazz, Text id) {
        this.context = context;
        this.clazz = clazz;
        this.id = id;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T value() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key reads as false, 0, 0L, 0f or the empty string. The test is == on Class
        // objects, so a primitive class such as int.class matches no branch and reaches the
        // exception.
        if(clazz == Boolean.class)
            return (T)(Boolean)prefs.getBoolean(id.asString(), false);
        else if(clazz == Integer.class)
            return (T)(Integer)prefs.getInt(id.asString(), 0);
        else if(clazz == Long.class)
            return (T)(Long)prefs.getLong(id.asString(), 0L);
        else if(clazz == Float.class)
            return (T)(Float)prefs.getFloat(id.asString(), 0f);
        else if(clazz == String.class)
            return (T)prefs.getString(id.asString(), "");
        else {
            throw new Exception("Unsupported type");
        }
    }

    @Override
    public void change(T value) throws Exception {
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(context).edit();
        if(clazz == Boolean.class)
            e.putBoolean(id.asString(), (Boolean) value);
        else if(clazz == Integer.class)
            e.putInt(id.asString(), (Integer) value);
        else if(clazz == Long.class)
            e.putLong(id.asString(), (Long) value);
        else if(clazz == Float.class)
            e.putFloat(id.asString(), (Float) value);
        else if(clazz == String.class)
            e.putString(id.asString(), (String) value);
        else {
            throw new Exception("Unsupported type");
        }
        // apply() writes to disk in the background, but reads through SharedPreferences see the
        // new value at once.
        e.apply();
    }
}
