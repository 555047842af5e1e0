/*
 * Declares a FragmentBase subclass that adds no behaviour of its own.
 */
package cz.solmetro.sfa.ui.report;

import cz.solmetro.amber.ui.base.FragmentBase;

public class TestReportFragment extends FragmentBase {
}
