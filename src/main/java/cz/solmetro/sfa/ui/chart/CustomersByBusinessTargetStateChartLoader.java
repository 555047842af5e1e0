/*
 * Builds the business-target-state pie chart for one business target in the loader's background
 * step. It creates the data for the target, then merges low-valued items into a single gray
 * "other" item. Finally it hands the resulting data to the chart, which uses it as its item list.
 */
package cz.solmetro.sfa.ui.chart;

import android.content.Context;
import android.graphics.Color;

import cz.solmetro.amber.collections.CollectionQuery;
import cz.solmetro.amber.collections.ILowValuesReplacement;
import cz.solmetro.amber.ui.base.ResultLoaderBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.data.CustomersByBusinessTargetStateData;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.BusinessTarget;
import cz.solmetro.sfa.entities.Customer;

public class CustomersByBusinessTargetStateChartLoader extends ResultLoaderBase<CustomersByBusinessTargetStateChart>
{
    private BusinessTarget _businessTarget;

    public CustomersByBusinessTargetStateChartLoader(Context context, BusinessTarget businessTarget)
    {
        super(context);

        // Registers the business target, activity and customer entity classes with the base loader
        // before the target is stored.
        setObservedClasses(BusinessTarget.class, ActivitySfa.class, Customer.class);

        _businessTarget = businessTarget;
    }

    @Override
    protected CustomersByBusinessTargetStateChart loadInBackgroundSafe()
    {
        CustomersByBusinessTargetStateData data = new CustomersByBusinessTargetStateData(_businessTarget);
        // Items are measured by their y value, and the replacement object below supplies the
        // percentage and the merged item.
        data.replaceLowValues(new CollectionQuery<CustomersByBusinessTargetStateData.Item, Double>() {
			@Override
			public Double apply(CustomersByBusinessTargetStateData.Item item) {

				return item.getYValue();
			}
        }, new ILowValuesReplacement<CustomersByBusinessTargetStateData.Item>(){

			public double getPercentage() {

				// Returns 10 as the percentage that replaceLowValues is given.
				return 10.;
			}

			@Override
			public CustomersByBusinessTargetStateData.Item createReplacementValue(double totalValues) {

				String customText = getContext().getString(R.string.other_chart_vallue);
				// The double total is cast to int, which truncates it, so 7.9 becomes 7 in the
				// merged item.
				return new CustomersByBusinessTargetStateData.Item(customText, (int) totalValues, Color.GRAY);
			}
        });

        // The data object itself is passed as the item list, so the chart holds it after the
        // replacement.
        return new CustomersByBusinessTargetStateChart(data);
    }
}
