/*
 * Contract for an editable filter that can be parceled between the list screen and the editor
 * activity, report whether it is empty, reset, take another filter's values and notify listeners
 * of changes.
 */
package cz.solmetro.sfa.ui.customfilters;

import android.os.Parcelable;

public interface ICustomFilter extends Parcelable {

    void addFilterChangedListener(OnCustomFilterChangedListener listener);
    void removeFilterChangedListener(OnCustomFilterChangedListener listener);

    boolean isEmpty();
    void reset();
    /**
     * Copies the given filter's values into this instance; CustomFilterAssistant uses it to apply
     * the editor activity's result.
     */
    void updateProperties(ICustomFilter filter);

    public static interface OnCustomFilterChangedListener {
        void onFilterChanged(ICustomFilter customFilter);
    }
}
