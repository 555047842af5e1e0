/*
 * Lookup and storage are keyed by the fragment's class, not by an instance or tag.
 */
package cz.solmetro.amber.ui;

import androidx.fragment.app.Fragment;

/**
 * A host (activity) that keeps one object per fragment class, so fragments find their state again
 * after they are recreated.
 */
public interface IRetainedStore {

    Object getFragmentObject(Class<? extends Fragment> fragmentClass);

    void setFragmentObject(Class<? extends Fragment> fragmentClass, Object value);
}
