/*
 * Lets ListIcon take its colour from a value's resource id.
 */
package cz.solmetro.amber.ui;

/**
 * A value (typically an enum state) with a colour resource; 0 means no colour.
 */
public interface IColorableByResource {
    int getResourceColor();
}
