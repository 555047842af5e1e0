/*
 * Two-state edit mode that carries whether editing is allowed; getEditMode derives the state from
 * an activity and an instance.
 */
package cz.solmetro.sfa.ui.promoaction;

import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.PromoActionInstance;

public enum PromoActionInstanceEditMode {
    READ_ONLY (false),
    EDITABLE (true);

    private boolean _editable;

    PromoActionInstanceEditMode(boolean editable) {
        this._editable = editable;
    }

    public boolean isEditable() {
        return _editable;
    }

    /**
     * Returns EDITABLE only when both arguments are non-null, the instance's activity equals the
     * given one, and that activity is not a read-only realization. Every other case, including any
     * null, gives READ_ONLY.
     */
    public static PromoActionInstanceEditMode getEditMode(ActivitySfa activity, PromoActionInstance promoActionInstance) {
        return activity != null && promoActionInstance != null && promoActionInstance.getActivity() != null && activity.equals(promoActionInstance.getActivity()) && !activity.isReadOnlyRealization() ? EDITABLE : READ_ONLY;
    }
}
