/*
 * Groups PosIssue entities, optionally loaded from the DAO through a PosIssueFilter, and answers
 * questions over them in memory: filtering by POS, finding duplicates of an issue, and folding
 * every issue into a starting amount for display.
 */
package cz.solmetro.sfa.entities.base;

import android.text.SpannableStringBuilder;

import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerPos;
import cz.solmetro.sfa.entities.PosIssue;
import cz.solmetro.sfa.entities.PosIssueCollection;
import cz.solmetro.sfa.entities.PosIssueReason;
import cz.solmetro.sfa.entities.PosIssueType;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.filters.PosIssueFilter;

import java.util.Collections;
import java.util.Comparator;

public class PosIssueCollectionBase extends EntityCollection<PosIssue> {

    public PosIssueCollectionBase() {
    }

    public PosIssueCollectionBase(PosIssueFilter filter) {
        super(SfaApp.getInstance().getDao(PosIssue.class), filter);
    }

    public PosIssueCollection getByCustomerPos(CustomerPos value) {
        PosIssueCollection result = new PosIssueCollection();
        for (PosIssue item : this) {
            // Each item's POS is loaded from its DAO for this comparison.
            if (item.getCustomerPos().equals(value)) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * An item conflicts when it is not toCheck itself and matches on customer, SKU,
     * particular-item flag, type, reason and serial number. The serial comparison ignores case, so
     * serials "ab1" and "AB1" still conflict.
     */
    public PosIssueCollection getConflicts(PosIssue toCheck, Sku sku, Customer customer,
                                           boolean isParticularItem, PosIssueType type, PosIssueReason reason, String serialNumber) {
        PosIssueCollection conflicts = new PosIssueCollection();
        for (PosIssue item : this) {
            if (!item.equals(toCheck) && item.getCustomer().equals(customer) &&
                    item.getSku().equals(sku) && item.getIsParticularItem() == isParticularItem &&
                    item.getType() == type && item.getReason().equals(reason) && item.getSerialNumber().equalsIgnoreCase(serialNumber)) {
                conflicts.add(item);
            }
        }
        return conflicts;
    }

    /**
     * An empty collection yields an empty string. Otherwise the text is the starting amount, each
     * issue's coloured token in collection order, then " = " and the folded result: for example
     * "10 - 3 = " followed by modifyValue(10).
     */
    public CharSequence getProgressText(int initalAmount) {
        if (this.size() == 0) {
            return "";
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(String.valueOf(initalAmount));

        for (PosIssue posIssue : this) {
            builder.append(" ");
            builder.append(posIssue.getProgressText());
        }
        builder.append(" = " + modifyValue(initalAmount));
        return builder;
    }

    /**
     * Folds the issues in the collection's current order, feeding each issue the previous result;
     * calling sortByDate first applies them oldest first.
     */
    public int modifyValue(int initalAmount) {
        int amount = initalAmount;
        for (PosIssue posIssue : this) {
            amount = posIssue.modifyValue(amount);
        }
        return amount;
    }

    public int getResultAmount(CustomerPos pos) {
        return modifyValue(pos.getAmount());
    }

    public void sortByDate() {
        Collections.sort(this, new Comparator<PosIssue>() {
            @Override
            public int compare(PosIssue lhs, PosIssue rhs) {
                return lhs.getPerformedDate().compareTo(rhs.getPerformedDate());
            }
        });
    }

}
