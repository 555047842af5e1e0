/*
 * Two toggle switches for the tour plan map, kept as enum constants that hold a mutable on/off
 * state. This state is shared by all users of the enum. Each switch maps its state to the action
 * currently in effect and to the label and icon that offer the opposite action. resetStates puts
 * every switch back to its default.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.sfa.R;

/**
 * Consist of {@link ActionType} for changing the tour plan map
 */

public enum MapTourplanAction {
    MARKER_SWITCHER(true, R.string.mark_all_customers, R.string.mark_all_activities, ActionType.MARK_CUSTOMERS, ActionType.MARK_ACTIVITIES, R.drawable.ic_needle, R.drawable.ic_needle),
    TRACE_SWITCHER(false, R.string.hide_trace, R.string.show_trace, ActionType.HIDE_TRACE, ActionType.SHOW_TRACE, R.drawable.ic_info_cancel, R.drawable.ic_info);

    private boolean _defaulState;
    /**
     * Changed by setState and changeState and restored by resetStates; because enum constants are
     * single instances, every caller sees the same value.
     */
    private boolean _state;

    private int _actionFalseResId;
    private int _actionTrueResId;

    private ActionType _actionFalse;
    private ActionType _actionTrue;

    private int _imageFalseResId;
    private int _imageTrueResId;

    MapTourplanAction(final boolean defaultState, final int actionFalseResId, final int actionTrueResId, final ActionType actionFalse, final ActionType actionTrue, final int imageFalseResId, final int imageTrueResId) {
        _defaulState = defaultState;
        _state = defaultState;

        _actionFalseResId = actionFalseResId;
        _actionTrueResId = actionTrueResId;
        _actionFalse = actionFalse;
        _actionTrue = actionTrue;
        _imageFalseResId = imageFalseResId;
        _imageTrueResId = imageTrueResId;
    }

    public void setState(final boolean state) {
        _state = state;
    }

    public void changeState() {
        setState(!_state);
    }

    /**
     * Returns the action that matches the current state: MARKER_SWITCHER starts true and gives
     * MARK_ACTIVITIES, and after changeState it gives MARK_CUSTOMERS.
     */
    public ActionType getLastAction() {
        return _state ? _actionTrue : _actionFalse;
    }

    /**
     * Returns the opposite of getLastAction: TRACE_SWITCHER starts false, so the last action is
     * HIDE_TRACE while this returns show_trace and getImageResId returns ic_info.
     */
    public int getActionDescriptionResId() {
        return _state ? _actionFalseResId : _actionTrueResId;
    }

    public int getImageResId() {
        return _state ? _imageFalseResId : _imageTrueResId;
    }

    private void resetState() {
        _state = _defaulState;
    }

    public static void resetStates() {
        for (MapTourplanAction mapAction : MapTourplanAction.values()) {
            mapAction.resetState();
        }
    }

    /**
     * Definition of action states for {@link ActionType}
     */
    public enum ActionType {
        MARK_ACTIVITIES,
        MARK_CUSTOMERS,
        SHOW_TRACE,
        HIDE_TRACE,
        SHOW_ALL_MARKERS,
    }
}
