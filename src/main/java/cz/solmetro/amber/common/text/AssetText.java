/*
 * Reads a named asset line by line as UTF-8 text into a StringBuilderEx set up with a newline
 * separator. The asset is reopened on every asString call, and a missing asset makes
 * AssetManager.open throw.
 */
package cz.solmetro.amber.common.text;

import android.content.Context;

import androidx.annotation.NonNull;

import cz.solmetro.amber.Text;
import cz.solmetro.amber.utils.StringBuilderEx;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public final class AssetText implements Text {

    private final Context context;
    private final String assetName;

    public AssetText(@NonNull Context context, @NonNull String assetName) {
        this.context = context;
        this.assetName = assetName;
    }

    @Override
    public String asString() throws Exception {
        final StringBuilderEx sb = new StringBuilderEx();
        sb.setSeparator("\n");

        final InputStream ins = context.getAssets().open(assetName);

        final BufferedReader in = new BufferedReader(new InputStreamReader(ins, StandardCharsets.UTF_8));
        String line;

        // readLine drops each line terminator, whether LF or CRLF, so any newline in the result
        // has to come from the builder set up above.
        while ((line = in.readLine()) != null)
            sb.append(line);
        // Closing the reader also closes the asset stream under it.
        in.close();

        return sb.toString();
    }
}
