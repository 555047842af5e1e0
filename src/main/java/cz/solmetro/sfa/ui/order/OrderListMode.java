/*
 * Lists the two order list modes, REPORT and CUSTOMER.
 */
package cz.solmetro.sfa.ui.order;

public enum OrderListMode {
    REPORT,
    CUSTOMER
}
