/*
 * Carries the SkuMovementKind for the customer report inside a Bundle. The detail provider builds
 * it from a kind and sets asBundle as the fragment's arguments; the fragment wraps getArguments()
 * again and reads kind().
 */
package cz.solmetro.sfa.ui.report;

import android.os.Bundle;

import cz.solmetro.sfa.data.ReservationReportItem;

public class ReservationsByCustomerArgs {

    private static String EXTRA_KIND = "cz.solmetro.sfa.ui.report.ReservationsByCustomerArgs.Kind";

    private final Bundle args;

    public ReservationsByCustomerArgs(ReservationReportItem.ClauseProvider.SkuMovementKind kind) {
        this(new Bundle());

        args.putSerializable(EXTRA_KIND, kind);
    }

    public ReservationsByCustomerArgs(Bundle bundle) {
        args = bundle;
    }

    public ReservationReportItem.ClauseProvider.SkuMovementKind kind() {
        // Returns null when the bundle holds no kind, for example one created through the Bundle
        // constructor without the key.
        return (ReservationReportItem.ClauseProvider.SkuMovementKind)args.getSerializable(EXTRA_KIND);
    }

    public Bundle asBundle() {
        return args;
    }
}
