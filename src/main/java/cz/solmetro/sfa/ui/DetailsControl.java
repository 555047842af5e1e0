/*
 * Adds nothing but the two constructors, which forward controls given as varargs or as an Iterable
 * to amber's DetailsControl. This lets sfa code refer to the class from this package.
 */
package cz.solmetro.sfa.ui;

import android.content.Context;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.controls.Control;

/**
 * The sfa name of amber's DetailsControl: stacks the child controls' views one under another and
 * passes each lifecycle call to every child.
 */
public class DetailsControl extends cz.solmetro.amber.ui.base.controls.common.DetailsControl {

    public DetailsControl(final Value<Context> context, final Control... controls) {
        super(context, controls);
    }

    public DetailsControl(final Value<Context> context, final Iterable<Control> controls) {
        super(context, controls);
    }
}
