/*
 * Plain mutable counters for SKU problem, listing, facing and missing totals, all starting at
 * zero.
 */
package cz.solmetro.sfa.entities;

public class ActivitySkuSummary {
    public int problemCount;
    public int problemListedCount;
    public int faces;
    public int listedCount;
    public int listedSkuCount;
    public int missingCount;
    public int missingListedCount;
}
