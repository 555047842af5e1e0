/*
 * Contract for every formatter here: turns a value into display text, with a Context for resource
 * lookups.
 */
package cz.solmetro.amber.formatters;

import android.content.Context;

public interface IFormatter<T>
{
    String format(Context context, T value);
}
