/*
 * Accessors for customer summary data: loyalty points, the last activity shown in lists, the last
 * realized visit and activity, and unpaid and overdue invoice sums. Only the list activity and the
 * realized activity have setters; the other values are read-only here.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.SfaDecimal;

import java.util.Date;
import java.util.UUID;

public interface ICustomerOptimization {

    Integer getLoyaltyPoints();

    void setLastActivityForListId(UUID activityId);

    void setLastActivityDateForList(Date dateTime);

    void setLastRealizedActivityId(UUID activityId);

    void setLastRealizedActivityDate(Date dateTime);

    UUID getLastActivityForListId();

    Date getLastActivityDateForList();

    UUID getLastRealizedVisitId();

    Date getLastRealizedVisitDate();

    UUID getLastRealizedActivityId();

    Date getLastRealizedActivityDate();

    Integer getLoyaltyPointLastQuarter();

    SfaDecimal getInvoiceUnpaidSum();

    SfaDecimal getInvoiceUnpaidOverdueSum();
}
