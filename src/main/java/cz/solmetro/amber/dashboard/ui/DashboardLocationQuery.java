package cz.solmetro.amber.dashboard.ui;

import cz.solmetro.amber.Text;

public class DashboardLocationQuery implements Text {
    private final Text code;

    public DashboardLocationQuery(Text code) {
        this.code = code;
    }

    /**
     * Only active locations for platform 'A' are matched, and the result is at most one id.
     */
    @Override
    public String asString() throws Exception {
        // quotes in the code are doubled so it stays a single SQL string literal
        return "SELECT id\nFROM tblDashboardLocation\nWHERE platform = 'A' AND state = 'A' AND code = '" + this.code.asString().replace("'", "''") + "'\nORDER BY id\nLIMIT 1";
    }
}
