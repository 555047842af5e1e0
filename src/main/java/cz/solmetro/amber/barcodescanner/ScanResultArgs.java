/*
 * Typed view over a Bundle that holds a type string and a UUID. It is used to build a scan result
 * and to read it back from an activity result intent under EXTRA_BUNDLE_RESULT.
 */
package cz.solmetro.amber.barcodescanner;

import android.content.Intent;
import android.os.Bundle;

import cz.solmetro.amber.common.BundleEx;

import java.util.UUID;

public final class ScanResultArgs implements BundleEx {

    private static final String EXTRA_TYPE = "cz.solmetro.amber.barcodescanner.ScanResultArgs.Type";
    private static final String EXTRA_ID = "cz.solmetro.amber.barcodescanner.ScanResultArgs.Id";

    /**
     * Key under which CaptureActivity puts the result Bundle in the returned intent.
     */
    public static final String EXTRA_BUNDLE_RESULT = "cz.solmetro.amber.barcodescanner.ScanResultArgs.Result";

    private final Bundle args;

    public ScanResultArgs(final String type,
                          final UUID id) {
        this(new Bundle());

        args.putString(EXTRA_TYPE, type);
        args.putSerializable(EXTRA_ID, id);
    }

    public ScanResultArgs(final Intent args) {
        // If the intent has no bundle under this key, args is null and type and id throw
        // NullPointerException.
        this(args.getBundleExtra(EXTRA_BUNDLE_RESULT));
    }

    public ScanResultArgs(final Bundle args) {
        this.args = args;
    }

    public String type() {
        return args.getString(EXTRA_TYPE);
    }

    public UUID id() {
        // Returns null when no id is stored; a Serializable of another type under this key makes
        // the cast throw.
        return (UUID)args.getSerializable(EXTRA_ID);
    }

    @Override
    public Bundle asBundle() {
        return args;
    }
}
