/*
 * Base for filters that keeps the change-listener list. Subclasses call notifyListeners after
 * changing their values, and each listener receives this filter.
 */
package cz.solmetro.sfa.ui.customfilters;

import java.util.ArrayList;
import java.util.List;

public abstract class CustomFilterBase implements ICustomFilter {

    /**
     * The list is created lazily and set back to null when it empties, so null means there are no
     * listeners.
     */
    private List<OnCustomFilterChangedListener> _onFilterChangedListeners;

    @Override
    public void addFilterChangedListener(OnCustomFilterChangedListener listener) {
        if (_onFilterChangedListeners == null) {
            _onFilterChangedListeners = new ArrayList<>();
        }

        // Duplicates, judged by equals, are ignored, so a listener is notified at most once per
        // change.
        if (!_onFilterChangedListeners.contains(listener)) {
            _onFilterChangedListeners.add(listener);
        }
    }

    @Override
    public void removeFilterChangedListener(OnCustomFilterChangedListener listener) {
        if (_onFilterChangedListeners == null) {
            return;
        }

        _onFilterChangedListeners.remove(listener);
        if (_onFilterChangedListeners.size() == 0) {
            _onFilterChangedListeners = null;
        }
    }

    protected void notifyListeners() {
        if (_onFilterChangedListeners == null) {
            return;
        }

        // Listeners are called in registration order.
        for (OnCustomFilterChangedListener listener : _onFilterChangedListeners) {
            listener.onFilterChanged(this);
        }
    }
}
