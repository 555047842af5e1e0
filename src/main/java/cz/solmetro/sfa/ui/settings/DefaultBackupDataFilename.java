/*
 * Builds the suggested backup name "sfa_database_<login>_<date>.gz". Every character that is not
 * an ASCII letter, digit, dot or hyphen is stripped from the login and from the formatted date.
 * With no current user the login part is empty, which gives "sfa_database__<date>.gz".
 */
package cz.solmetro.sfa.ui.settings;

import cz.solmetro.amber.Text;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.formatters.DateTimeFilenameFormatter;
import cz.solmetro.sfa.SfaApp;

import java.util.Date;

/**
 * Default file name for backup data.<br>
 */
public class DefaultBackupDataFilename implements Text {
    @Override
    public String asString() throws Exception {
        User user = SfaApp.getInstance().getAmberConfig().getCurrentUser();
        DateTimeFilenameFormatter formatDate = new DateTimeFilenameFormatter();
        String result = "sfa_database_" +
                (user == null ? "" : user.getLoginName()).replaceAll("[^a-zA-Z0-9.-]", "") + "_" +
                formatDate.format(SfaApp.getContext(), new Date()).replaceAll("[^a-zA-Z0-9.-]", "") + ".gz";
        return result;
    }
}
