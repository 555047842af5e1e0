/*
 * Declares a name lookup that needs an Android Context, with a helper that sorts such items in
 * place by those names.
 */
package cz.solmetro.amber.entities;

import android.content.Context;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public interface IContextNameProvider {

	String getName(Context context);

    class Sorter {

        public static <T extends IContextNameProvider> void sort(final Context context, List<T> namedEntities) {
            Collections.sort(namedEntities, new Comparator<T>() {
                @Override
                public int compare(T lhs, T rhs) {
                    // Collator compares by the default locale's rules rather than raw character
                    // codes, and getName is called again on each comparison.
                    return Collator.getInstance().compare(lhs.getName(context), rhs.getName(context));
                }
            });
        }

    }

}
