/*
 * Wraps a list of business-target-state items as a serializable pie chart. It returns a localized
 * title and builds doughnut attributes from the stored list.
 */
package cz.solmetro.sfa.ui.chart;

import android.content.Context;

import cz.solmetro.amber.chart.definition.PieAttributes;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.chart.CustomDoughnutAttributes;
import cz.solmetro.sfa.chart.CustomPieChart;
import cz.solmetro.sfa.data.CustomersByBusinessTargetStateData;

import java.io.Serializable;
import java.util.List;

public class CustomersByBusinessTargetStateChart extends CustomPieChart<CustomersByBusinessTargetStateData.Item> implements Serializable
{
    private static final long serialVersionUID = -6861134582589748501L;
    /**
     * Keeps the list reference passed to the constructor; it is not copied, so later changes to
     * that list show up in the attributes.
     */
    private final List<CustomersByBusinessTargetStateData.Item> _data;

    public CustomersByBusinessTargetStateChart(List<CustomersByBusinessTargetStateData.Item> data)
    {
        _data = data;
    }

    @Override
    public String getTitle(Context context)
    {
        return context.getString(R.string.business_target_fulfillment_by_state);
    }

    @Override
    public PieAttributes<CustomersByBusinessTargetStateData.Item> getAttributes()
    {
        // Builds a new attributes object from the current list on every call.
        return new CustomDoughnutAttributes<>(_data);
    }
}
