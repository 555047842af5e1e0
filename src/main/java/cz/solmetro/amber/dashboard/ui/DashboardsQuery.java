/*
 * Builds the SQL that selects the active, currently valid dashboards of one location that the
 * current user may see, together with the caption flag and the small and large widths from their
 * style. The two public constructors differ only in how the location is expressed: either a quoted
 * UUID literal, or a parenthesized DashboardLocationQuery subquery that resolves a code inside the
 * same statement. Both delegate to the private constructor, whose boolean parameter only gives it
 * a signature distinct from the public Text constructor.
 */
package cz.solmetro.amber.dashboard.ui;

import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.text.Concenated;
import cz.solmetro.amber.text.TextOf;
import cz.solmetro.amber.text.TextWrap;

import java.util.UUID;

/**
 * Dashboards by location
 */
public class DashboardsQuery extends TextWrap {
    /**
     * Dashboards by location identifier
     * @param locationId Location identifier
     */
    public DashboardsQuery(Value<UUID> locationId) {
        // The location UUID is read only when this lambda is rendered, and it is wrapped in single
        // quotes as a SQL literal.
        this(() -> "'" + locationId.value() + "'", false);
    }

    /**
     * Dashboards by location query
     * @param query Query identifying single dashboard location
     */
    public DashboardsQuery(Text query) {
        this(new Concenated(new TextOf("("), new DashboardLocationQuery(query), new TextOf(")")), false);
    }

    private DashboardsQuery(Text locationId, boolean x) {
        // The text is assembled inside a lambda, so the location and today's date are read each
        // time it is rendered. Missing style widths default to 12, which is a full row in
        // DashboardsComponent. GROUP BY collapses the duplicate rows produced when several set
        // memberships or permission assignments match.
        super(() ->
                "SELECT\n" +
                        "    D.id AS id,\n" +
                        "    D.name AS name,\n" +
                        "    S.show_caption AS show_caption,\n" +
                        "    COALESCE(S.width_on_sm, 12) AS width_on_sm,\n" +
                        "    COALESCE(S.width_on_lg, 12) AS width_on_lg\n" +
                        "FROM\n" +
                        "    tblDashboard D\n" +
                        "    JOIN tblOrgUnitSetMember OM ON OM.entity_set_id = D.org_unit_scope_id\n" +
                        "    JOIN tblOrgUnit OM_OU ON OM_OU.id = OM.org_unit_id\n" +
                        "    JOIN tblPermissionAssignment PA on PA.permission_id = D.permission_id\n" +
                        "    JOIN tblOrgUnit PA_OU ON PA_OU.id = PA.org_unit_id\n" +
                        "    JOIN tblDashboardStyle S ON S.id = D.style_id\n" +
                        "WHERE\n" +
                        "    D.location_id = " + locationId.asString() + "\n" +
                        "    AND D.state = 'A'\n" +
                        "    AND (D.valid_from <= " + SfaDate.getToday().toString() + " OR D.valid_from IS NULL)\n" +
                        "    AND (D.valid_to >= " + SfaDate.getToday().toString() + " OR D.valid_to IS NULL)\n" +
                        "    AND OM_OU.is_for_current_user = 1\n" +
                        "    AND OM_OU.state = 'A'\n" +
                        "    AND PA_OU.is_for_current_user = 1\n" +
                        "    AND PA_OU.state = 'A'\n" +
                        "GROUP BY\n" +
                        "    D.id,\n" +
                        "    D.name\n" +
                        "ORDER BY\n" +
                        "    D.position,\n" +
                        "    D.id"
        );
    }
}
