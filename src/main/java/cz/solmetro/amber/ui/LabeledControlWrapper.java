/*
 * Exposes the first and last children of a ViewGroup as a caption and a typed value view.
 */
package cz.solmetro.amber.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Reads a caption/value pair from a group: the first child is the caption, the last child the
 * value. A group with one child gives that child for both, which callers treat as "caption and
 * value in one text".
 */
public class LabeledControlWrapper<VIEW extends View> {

    private final ViewGroup group;

    public LabeledControlWrapper(ViewGroup group) {
        this.group = group;
    }

    public TextView getCaptionControl() {
        // An empty group gives null; a first child that is not a TextView throws
        // ClassCastException.
        return group.getChildCount() == 0 ? null : (TextView) group.getChildAt(0);
    }

    @SuppressWarnings("unchecked")
    public VIEW getValueControl() {
        // With three children, index 0 is the caption and index 2 the value; the middle child is
        // not reachable here.
        return group.getChildCount() == 0 ? null : (VIEW) group.getChildAt(group.getChildCount() - 1);
    }
}
