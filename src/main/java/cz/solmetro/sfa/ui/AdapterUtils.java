/*
 * Loads a code list, optionally puts a null at its head and binds it to a spinner through a
 * SimpleEntityAdapter, which is also returned to the caller. Payment modes are built by
 * CommonListAdapterUtils, while due periods are queried and adapted here.
 */
package cz.solmetro.sfa.ui;

import android.content.Context;
import android.widget.Spinner;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.utils.SimpleEntityAdapter;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.DuePeriod;
import cz.solmetro.sfa.entities.PaymentMode;
import cz.solmetro.sfa.filters.DuePeriodFilter;
import cz.solmetro.sfa.utils.CommonListAdapterUtils;

import java.util.List;

/**
 * Fills spinners with the active entries of a code list, each shown by its name; with includeNull
 * a first empty entry shows "not assigned".
 */
public class AdapterUtils {

    /**
     * Active payment modes by priority and name.
     */
    public static SimpleEntityAdapter<PaymentMode> fillPaymentModes(Context context, Spinner spinner, boolean includeNull) {
        return CommonListAdapterUtils.loadPaymentModes(context, spinner, includeNull);
    }

    /**
     * Active due periods in the order the DAO gives them.
     */
    public static SimpleEntityAdapter<DuePeriod> fillDuePeriods(Context context, Spinner spinner, boolean includeNull) {
        DuePeriodFilter filter = new DuePeriodFilter();
        // Only Active due periods are loaded; the filter sets no sort of its own.
        filter.State = EntityState.Active;
        List<DuePeriod> duePeriods = SfaApp.getInstance().getDao(DuePeriod.class).getByFilter(filter);

        // The null goes in at index 0, so with includeNull the empty entry is at position 0 and
        // the first period at 1; the DAO's returned list is changed in place and must allow
        // adding.
        if (includeNull)
            duePeriods.add(0, null);

        // DefaultNameFormatter is given the not_assigned string, which stands for the null entry.
        SimpleEntityAdapter<DuePeriod> adapter = Utils.createSimpleEntityAdapter(context, duePeriods, new DefaultNameFormatter(R.string.not_assigned));
        spinner.setAdapter(adapter);
        return adapter;
    }
}
