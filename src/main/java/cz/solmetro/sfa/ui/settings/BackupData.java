/*
 * Copies the local database file of each tenant into one zip archive, written to a content Uri
 * that is supplied lazily. In multitenant builds, the master tenant's database is added before the
 * application tenants. Each database becomes one entry named after its file name and is copied in
 * 4096-byte chunks.
 */
package cz.solmetro.sfa.ui.settings;

import android.net.Uri;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.dao.MasterTenant;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Backs up application data.<br>
 */
public class BackupData implements Procedure<Void> {
    private final Value<Uri> output;

    public BackupData(Value<Uri> output) {
        this.output = output;
    }

    @Override
    public void execute(Void arguments) throws Exception {
        // Try-with-resources closes the zip stream, which writes the archive's central directory
        // and closes the resolver's output stream. The target Uri is read only once, here.
        try (ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(SfaApp.getInstance().getContentResolver().openOutputStream(output.value())))) {
            byte[] data = new byte[4096];
            List<ITenant> tenants = new ArrayList<>();
            if (SfaApp.getInstance().getResources().getBoolean(R.bool.is_multitenant)) {
                tenants.add(MasterTenant.getInstance());
            }
            tenants.addAll(SfaApp.getTenants());
            for (ITenant tenant : tenants) {
                // The entry name is the text after the last '/'. For example,
                // ".../databases/main.db" becomes "main.db". Two tenants with the same file name
                // would make ZipOutputStream throw a ZipException for the duplicate entry.
                String dataSourceFilePath = DbAdapter.getInstance().getDb(tenant.getId()).getDatabasePath();
                FileInputStream fi = new FileInputStream(dataSourceFilePath);
                BufferedInputStream originalInput = new BufferedInputStream(fi, 4096);
                try {
                    ZipEntry entry = new ZipEntry(dataSourceFilePath.substring(dataSourceFilePath.lastIndexOf("/") + 1));
                    out.putNextEntry(entry);
                    int count;
                    // read returns -1 at end of file and may fill fewer than 4096 bytes, so only
                    // count bytes are written each time.
                    while ((count = originalInput.read(data, 0, 4096)) != -1) {
                        out.write(data, 0, count);
                    }
                } finally {
                    // Closing the buffered stream also closes the underlying FileInputStream. The
                    // next putNextEntry, or closing the archive, ends the current entry.
                    originalInput.close();
                }
            }
        }
    }
}
