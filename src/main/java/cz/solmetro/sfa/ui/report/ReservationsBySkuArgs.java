/*
 * Carries the SkuMovementKind for the SKU report inside a Bundle. The detail provider builds it
 * from a kind and sets asBundle as the fragment's arguments; the fragment wraps getArguments()
 * again and reads kind().
 */
package cz.solmetro.sfa.ui.report;

import android.os.Bundle;

import cz.solmetro.sfa.data.ReservationReportItem.ClauseProvider.SkuMovementKind;

public class ReservationsBySkuArgs {

    private static String EXTRA_KIND = "cz.solmetro.sfa.ui.report.ReservationsBySkuArgs.Kind";

    private final Bundle args;

    public ReservationsBySkuArgs(SkuMovementKind kind) {
        this(new Bundle());

        args.putSerializable(EXTRA_KIND, kind);
    }

    public ReservationsBySkuArgs(Bundle bundle) {
        args = bundle;
    }

    public SkuMovementKind kind() {
        // Returns null if no kind was ever put under this key.
        return (SkuMovementKind)args.getSerializable(EXTRA_KIND);
    }

    public Bundle asBundle() {
        return args;
    }
}
