/*
 * Report fragment where the user picks a year and a month and sees that month's MonthlyOrdersData.
 * On creation it first finds the earliest realized activity, since the year and month lists are
 * built from its date up to today. It then selects the newest year and a month, loads the data,
 * and only afterwards attaches spinner listeners. Each spinner's tag holds the position last
 * handled. A selection callback for the same position is ignored, such as the one a Spinner
 * delivers for its initial selection, so the data is not loaded twice.
 */
package cz.solmetro.sfa.ui.report;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.formatters.MonthFormatter;
import cz.solmetro.amber.formatters.NumberFormatter;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.utils.DateUtils;
import cz.solmetro.amber.utils.SimpleObjectAdapter;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.MonthlyOrdersData;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivityState;
import cz.solmetro.sfa.filters.ActivitySfaFilter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class MonthlyOrdersOverviewFragment extends FragmentBase {

    @IView
    private Spinner spYear;
    @IView
    private Spinner spMonth;
    @IView
    private ListView listReport;
    /**
     * Replaced by a fresh adapter on every updateControls call.
     */
    private MonthlyOrdersListAdapter _reportAdapter;
    private Report _report;

    /**
     * Null when no realized activity exists, which collapses both spinners to today's year and
     * month.
     */
    private UUID _firstActivityId;

    @Override
    protected int getLayoutResId() {
        return R.layout.monthly_orders_overview_fragment;
    }

    public static MonthlyOrdersOverviewFragment newInstance() {
        MonthlyOrdersOverviewFragment newFragment = new MonthlyOrdersOverviewFragment();
        return newFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        _report = Report.MonthlyOrdersOverview;

        // Must run before loadYears and loadMonths, which both read _firstActivityId.
        loadFirstActivitySfa();

        loadYears();
        loadMonths();

        updateControls();

        spYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // The tag was set to an Integer in loadYears, so equals compares it with the boxed
                // position.
                if (spYear.getTag().equals(position)) {
                    return;
                }
                spYear.setTag(position);
                updateControls();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                if (spMonth.getTag().equals(position)) {
                    return;
                }
                spMonth.setTag(position);
                updateControls();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void loadYears() {
        List<Integer> years = getValidYears();

        SimpleObjectAdapter adapter = Utils.createSimpleObjectAdapter(getActivity(), years, new NumberFormatter());

        spYear.setAdapter(adapter);
        // The last entry is the current year, and the tag is set to the same index so the first
        // callback is skipped.
        spYear.setSelection(years.size() - 1);
        spYear.setTag(years.size() - 1);
    }

    private List<Integer> getValidYears() {
        List<Integer> years = new ArrayList<>();
        if (_firstActivityId != null) {
            // Date.getYear counts years from 1900, so 1900 is added here and in the loop bound.
            int firstYear = getActivityDate(SfaApp.getInstance().getDao(ActivitySfa.class).load(_firstActivityId)).getYear() + 1900;

            for (int year = firstYear; year <= DateUtils.getToday().getYear() + 1900; year++) {
                years.add(year);
            }
        } else {
            years.add(DateUtils.getToday().getYear() + 1900);
        }

        return years;
    }

    /**
     * Falls back from realization begin to the realization date, then to today, so a year or month
     * can always be taken from the result.
     */
    private Date getActivityDate(ActivitySfa activity) {
        Date activityDate = activity.getRealizationBegin();
        if (activityDate == null) {
            if (activity.getRealizationDate() != null)
                activityDate = activity.getRealizationDate().toDate();
            else
                activityDate = DateUtils.getToday();
        }

        return activityDate;
    }

    private void loadMonths() {
        List<Integer> months = getValidMonths();

        SimpleObjectAdapter adapter = Utils.createSimpleObjectAdapter(getActivity(), months, new MonthFormatter());

        spMonth.setAdapter(adapter);
        // Twelve entries means the full 1 to 12 list, whose index equals Date.getMonth. For
        // example, getMonth 4 selects index 4, value 5. A shorter list ends at the current month,
        // so its last index is chosen.
        if (months.size() == 12) {
            spMonth.setSelection(DateUtils.getToday().getMonth());
            spMonth.setTag(DateUtils.getToday().getMonth());
        } else {
            spMonth.setSelection(months.size() - 1);
            spMonth.setTag(months.size() - 1);
        }
    }

    private List<Integer> getValidMonths() {
        List<Integer> months = new ArrayList<>();
        if (_firstActivityId != null) {
            int firstMonth = 1;
            int lastMonth = 12;

            // This calls getValidYears again, reloading the first activity. Only when the range is
            // a single year do the months run from the first activity's month to today's month;
            // getMonth is zero-based, hence the +1.
            if (getValidYears().size() == 1) {
                firstMonth = getActivityDate(SfaApp.getInstance().getDao(ActivitySfa.class).load(_firstActivityId)).getMonth() + 1;
                lastMonth = DateUtils.getToday().getMonth() + 1;
            }

            // With more than one year, all twelve months are listed. The list is built once and is
            // not rebuilt when the year changes.
            for (int month = firstMonth; month <= lastMonth; month++) {
                months.add(month);
            }
        } else {
            months.add(DateUtils.getToday().getMonth() + 1);
        }

        return months;
    }

    private void updateControls() {
        _reportAdapter = new MonthlyOrdersListAdapter(this.getActivity());

        // The spinner adapters were built from Integer lists, so the selected items cast to
        // Integer.
        List<MonthlyOrdersData> data = MonthlyOrdersData.getData((Integer) spYear.getSelectedItem(),
                (Integer) spMonth.getSelectedItem());

        _reportAdapter.setItems(data);
        listReport.setAdapter(_reportAdapter);
    }

    private void loadFirstActivitySfa() {
        ActivitySfaFilter filter = new ActivitySfaFilter();
        filter.state = ActivityState.REALIZED;
        filter.limitRows = 1L;
        // Ascending order on realization_begin with a one-row limit yields the earliest realized
        // activity, or an empty list when there is none.
        filter.sorting = new SortingClause("realization_begin", SortingDirection.ASC);

        List<ActivitySfa> activities = getDao(ActivitySfa.class).getByFilter(filter);
        _firstActivityId = activities.size() == 0 ? null : activities.get(0).getId();
    }
}
