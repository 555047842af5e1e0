package cz.solmetro.amber.ui.base.controls.common;

import cz.solmetro.amber.Text;
import cz.solmetro.amber.ui.base.controls.Control;

/**
 * A control that also supplies heading text.
 */
public interface HeadingControl extends Control {
    Text heading();
}
