/*
 * Display modes for a store check, with NOT_SET as the unset value.
 */
package cz.solmetro.sfa.entities;

public enum ActivityStoreCheckDisplayMode {
    NOT_SET, LIST, CATALOG, COMPACT, EVALUATIVE
}
