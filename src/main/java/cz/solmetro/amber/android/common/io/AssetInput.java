/*
 * Input that opens a raw resource by id through the context's resources, giving a new stream on
 * each stream call that the caller has to close.
 */
package cz.solmetro.amber.android.common.io;

import android.content.Context;

import cz.solmetro.amber.common.Input;

import java.io.IOException;
import java.io.InputStream;

public final class AssetInput implements Input {

    private final Context context;
    private final int resource;

    public AssetInput(final Context context, final int resource) {
        this.context = context;
        this.resource = resource;
    }

    @Override
    public InputStream stream() throws IOException {
        // An id that does not exist makes openRawResource throw Resources.NotFoundException.
        return context.getResources().openRawResource(resource);
    }
}
