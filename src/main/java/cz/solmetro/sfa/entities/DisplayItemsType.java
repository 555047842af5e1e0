/*
 * Three-value enum ALL, ACTUAL, UPCOMING with no data or behavior of its own.
 */
package cz.solmetro.sfa.entities;

public enum DisplayItemsType {
    ALL,
    ACTUAL,
    UPCOMING;
}
