/*
 * Shows one business target's fields and a chart of its customers grouped by target state. The
 * target is loaded from the fragment arguments in onActivityCreated, and the labels are filled
 * from it. Only after that is the chart loader started. The loader callbacks are created in the
 * constructor but read _businessTarget only when onCreateLoader runs, so the load must follow the
 * assignment.
 */
package cz.solmetro.sfa.ui.businesstarget;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import cz.solmetro.amber.chart.factory.ChartProvider;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.amber.widget.LoadingLayout;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.BusinessTarget;
import cz.solmetro.sfa.entities.RecurrenceMode;
import cz.solmetro.sfa.ui.chart.CustomersByBusinessTargetStateChart;
import cz.solmetro.sfa.ui.chart.CustomersByBusinessTargetStateChartLoader;

import java.util.UUID;

public class BusinessTargetDetailFragment extends FragmentBase {

    private BusinessTarget _businessTarget;

    /**
     * Built once per fragment instance; onCreateLoader reads _businessTarget at call time, not at
     * construction.
     */
    private LoaderManager.LoaderCallbacks<EntityResult<CustomersByBusinessTargetStateChart>> _customersByBusinessTargetStateLoaderListener;

    @IView private LoadingLayout pnlCustomersByBusinessTargetStateChart;

    @IView private TextView lblName;
    @IView private TextView lblType;
    @IView private TextView lblTargetValue;
    @IView private TextView lblRequestedDate;
    @IView private TextView lblValidFrom;
    @IView private TextView lblValidTo;
    @IView private TextView lblIsOneTime;
    @IView private TextView lblComment;

    public static BusinessTargetDetailFragment newInstance() {
        return new BusinessTargetDetailFragment();
    }

    public BusinessTargetDetailFragment() {
        super();

        _customersByBusinessTargetStateLoaderListener = new LoaderManager.LoaderCallbacks<EntityResult<CustomersByBusinessTargetStateChart>>() {
            @Override
            public Loader<EntityResult<CustomersByBusinessTargetStateChart>> onCreateLoader(int id, Bundle args) {
                return new CustomersByBusinessTargetStateChartLoader(getActivity(), _businessTarget);
            }

            @Override
            public void onLoadFinished(Loader<EntityResult<CustomersByBusinessTargetStateChart>> loader, EntityResult<CustomersByBusinessTargetStateChart> data) {

                try {
                    // A successful result is rendered through the shared chart generator, while a
                    // failed result or any thrown exception shows the loading-error text instead.
                    if (data.isSuccess()) {
                        CustomersByBusinessTargetStateChart chartData = data.getEntity();
                        View chart = ChartProvider.INSTANCE.getChartGenerator().renderChart(getActivity(), chartData);
                        pnlCustomersByBusinessTargetStateChart.setCustomView(chart);
                    } else
                        pnlCustomersByBusinessTargetStateChart.setInformationText(R.string.loading_data_error);
                } catch (Exception ex) {
                    LogMessage.logException(ex);
                    pnlCustomersByBusinessTargetStateChart.setInformationText(R.string.loading_data_error);
                }

                // Runs in every outcome, so the panel always leaves its loading state, showing
                // either the chart or the error text.
                pnlCustomersByBusinessTargetStateChart.showCustomView();
            }

            @Override
            public void onLoaderReset(Loader<EntityResult<CustomersByBusinessTargetStateChart>> loader) { }
        };
    }

    @Override
    protected int getLayoutResId() {
            return R.layout.business_target_detail_fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Arguments are mandatory. Without the item-id key, _businessTarget stays null and the
        // first label access fails.
        if (getArguments() == null) {
            throw new IllegalArgumentException();
        }

        if (getArguments().containsKey("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id")) {
            //here we get uid of business target
            UUID businessTargetId = (UUID) getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id");
            _businessTarget = getDao(BusinessTarget.class).load(businessTargetId);
        }

        lblName.setText(_businessTarget.getName());
        lblType.setText(getString(_businessTarget.getTargetType().getResourceId()));
        lblTargetValue.setText(_businessTarget.getTargetValue());
        // Missing dates show as empty text.
        lblRequestedDate.setText(_businessTarget.getRequestedDate() != null ? _businessTarget.getRequestedDate().toStringFormatted() : "");
        lblValidFrom.setText(_businessTarget.getValidFrom() != null ? _businessTarget.getValidFrom().toStringFormatted() : "");
        lblValidTo.setText(_businessTarget.getValidTo() != null ? _businessTarget.getValidTo().toStringFormatted() : "");
        // Shows yes only for the ONE_TIME recurrence mode and no for any other mode.
        lblIsOneTime.setText(getString(_businessTarget.getRecurrenceMode().equals(RecurrenceMode.ONE_TIME) ? R.string.yes: R.string.no));
        lblComment.setText(_businessTarget.getComment());

        // Uses a resource id as the loader id, keeping this loader distinct from others in the
        // same loader manager.
        getLoaderManager().initLoader(R.id.loader_business_target_detail_customers_by_business_target_state, null, _customersByBusinessTargetStateLoaderListener);
    }
}
