/*
 * Choices for how a complaint was resolved, each with a one-character code from getValue, a string
 * resource for its display name and its own enabled() rule. DISCOUNTED and WITHDRAWN are enabled
 * only when the complaints discounts-and-compensations setting is on; the others return true.
 * getName resolves the resource through the application context.
 */
package cz.solmetro.sfa.entities.base;

import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.ISfaEnum;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;

public enum CustomerComplaintSolution implements ISfaEnum, INameProvider
{
    NOT_SET('-', R.string.not_set)
    {
        @Override
        public boolean enabled()
        {
            return true;
        }
    },

    NO_SOLUTION('N', R.string.complaint_solution_no_solution)
    {
        @Override
        public boolean enabled()
        {
            return true;
        }
    },

    /**
     * The setting is read on each call to enabled(), not stored in the constant.
     */
    DISCOUNTED('D', R.string.complaint_solution_discounted)
    {
        @Override
        public boolean enabled()
        {
            return SettingBase.getComplaintsDiscountsAndCompensationsEnabled();
        }
    },

    WITHDRAWN('W', R.string.complaint_solution_withdrawn)
    {
        @Override
        public boolean enabled()
        {
            return SettingBase.getComplaintsDiscountsAndCompensationsEnabled();
        }
    },

    CREDIT_NOTE('C', R.string.complaint_solution_credit_note)
    {
        @Override
        public boolean enabled()
        {
            return true;
        }
    },

    CHANGE('H', R.string.complaint_solution_change)
    {
        @Override
        public boolean enabled()
        {
            return true;
        }
    },

    OTHER('O', R.string.complaint_solution_other)
    {
        @Override
        public boolean enabled()
        {
            return true;
        }
    };

    private final char value;
    private int resourceId;

    CustomerComplaintSolution(char value, int id)
    {
        this.value = value;
        this.resourceId = id;
    }

    @Override
    public char getValue()
    {
        return value;
    }

    /**
     * Each constant must supply its own body for this method, which is why every constant above
     * declares one.
     */
    public abstract boolean enabled();

    public int getResourceId()
    {
        return resourceId;
    }

    @Override
    public String getName()
    {
        return SfaApp.getContext().getString(getResourceId());
    }
}
