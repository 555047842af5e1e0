/*
 * Builds a unique text file name on each asString call by stamping the base with the current
 * second and probing the repository until a free name turns up.
 */
package cz.solmetro.amber.io;

import cz.solmetro.amber.Text;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Name of a new text file that does not exist in the repository yet: the base, the current time
 * and ".txt", for example "log_20240131_235959.txt"; when taken, "_2", "_3"... is added before the
 * extension.
 */
public final class CheckedFilename implements Text {

    private final ArticleRepository repository;
    private final Text base;

    public CheckedFilename(final ArticleRepository repository, final Text base) {
        this.repository = repository;
        this.base = base;
    }

    @Override
    public String asString() throws Exception {
        // Locale.ROOT keeps the digits ASCII whatever the device language; the time has one-second
        // resolution, so two calls within the same second share the stem.
        final String stem = this.base.asString() + "_"
                + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ROOT).format(new Date());
        String name = stem + ".txt";
        // Probing starts at 2, so a second file in the same second becomes stem_2.txt and a third
        // stem_3.txt.
        for (int index = 2; this.repository.exists(name); index++) {
            name = stem + "_" + index + ".txt";
        }
        return name;
    }
}
