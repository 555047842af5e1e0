/*
 * Two list modes, REPORT and CUSTOMER; no behaviour attached here.
 */
package cz.solmetro.sfa.ui.pos;

public enum PosIssueListMode {
    REPORT,
    CUSTOMER
}
