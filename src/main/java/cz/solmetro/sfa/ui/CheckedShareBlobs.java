/*
 * Turns plain e-mail strings and Blob entities into the Text values and UUIDs that ShareBlobs
 * takes, then runs ShareBlobs inside a DefaultCheckedProcedure bound to the same activity. The
 * conversion happens only when execute is called, so the iterables are read at that time and not
 * at construction.
 */
package cz.solmetro.sfa.ui;

import androidx.fragment.app.FragmentActivity;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.ui.DefaultCheckedProcedure;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * ShareBlobs for e-mail addresses and blob entities, run so that no exception escapes: a failure
 * is logged and shown as a toast. Null blobs (items without content) are left out.
 */
public final class CheckedShareBlobs implements Procedure<Void> {

    private final Value<FragmentActivity> activity;
    private final Iterable<String> emails;
    private final Iterable<Blob> blobs;

    public CheckedShareBlobs(final Value<FragmentActivity> activity, final Iterable<String> emails, final Iterable<Blob> blobs) {
        this.activity = activity;
        this.emails = emails;
        this.blobs = blobs;
    }

    @Override
    public void execute(final Void arg) {
        new DefaultCheckedProcedure<Void>(
                nothing -> {
                    final List<Text> texts = new ArrayList<>();
                    for (final String email : emails) {
                        // Null addresses are dropped; each kept address becomes a Text lambda that
                        // returns it.
                        if (email != null)
                            texts.add(() -> email);
                    }
                    final List<UUID> ids = new ArrayList<>();
                    for (final Blob blob : blobs) {
                        if (blob != null)
                            ids.add(blob.getId());
                    }
                    // The conversion runs inside the checked body, so a failure while iterating
                    // emails or blobs is handled the same way as a failure in ShareBlobs.
                    new ShareBlobs(activity, texts, ids).execute(null);
                },
                activity
        ).execute(arg);
    }
}
