/*
 * Shows the read-only header of one customer complaint: name, date, customer, type, state, code,
 * solution, acceptance, description and money totals. The complaint is loaded by the UUID found in
 * the fragment arguments. All labels are filled once, from onViewCreated, so the @IView fields
 * must already point at views from the layout named by getLayoutResId.
 */
package cz.solmetro.sfa.ui.customercomplaint;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.CustomerComplaint;

import java.text.DateFormat;
import java.util.UUID;

public class ComplaintHeaderFragment extends FragmentBase
{
    @IView
    private TextView lblName;

    @IView
    private TextView lblDate;

    @IView
    private TextView lblCustomer;

    @IView
    private TextView lblType;

    @IView
    private TextView lblState;

    @IView
    private TextView lblCode;

    @IView
    private TextView lblDescription;

    @IView
    private TextView lblSolution;

    @IView
    private TextView lblSolutionAccepted;

    @IView
    private TextView lblTotalPrice;

    @IView
    private TextView lblTotalDiscount;

    @IView
    private TextView lblTotalBalance;

    @IView
    private TextView lblTotalCompensation;


    public static ComplaintHeaderFragment newInstance()
    {
        ComplaintHeaderFragment f = new ComplaintHeaderFragment();
        return f;
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.complaint_header_fragment;
    }

    /*
     * @see android.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /*
     * @see android.app.Fragment#onViewCreated(View, Bundle)
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        updateControls();
    }

    private void updateControls()
    {
        // The argument key must match the key the caller stores the complaint id under. The
        // complaint, its customer, state and solution are then dereferenced without null checks.
        CustomerComplaint complaint = getDao(CustomerComplaint.class).load((UUID) getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id"));

        lblName.setText(complaint.getName());
        // The creation date is formatted with the default-locale date style and no time part.
        lblDate.setText(DateFormat.getDateInstance().format(complaint.getCreatedDate()));
        lblCustomer.setText(complaint.getCustomer().getName());
        // Type is optional and shows as an empty label when absent.
        lblType.setText(complaint.getType() == null ? "" : complaint.getType().getName());
        lblState.setText(complaint.getState().getName(getActivity()));
        lblCode.setText(complaint.getCode());
        lblSolution.setText(complaint.getSolution().getName());
        // This is the resource-id overload of setText, so the label shows the localized yes or no
        // string.
        lblSolutionAccepted.setText(complaint.isSolutionAccepted() ? R.string.yes : R.string.no);
        // Each total is optional: null gives an empty label, otherwise a price with currency. The
        // same pattern applies to discount, balance and compensation.
        lblTotalPrice.setText(complaint.getTotalPrice() == null ? "" : TextUtils.formatPriceWithCurrency(complaint.getTotalPrice()));
        lblTotalDiscount.setText(complaint.getTotalDiscount() == null ? "" : TextUtils.formatPriceWithCurrency(complaint.getTotalDiscount()));
        lblTotalBalance.setText(complaint.getTotalBalance() == null ? "" : TextUtils.formatPriceWithCurrency(complaint.getTotalBalance()));
        lblTotalCompensation.setText(complaint.getTotalCompensation() == null ? "" : TextUtils.formatPriceWithCurrency(complaint.getTotalCompensation()));
        lblDescription.setText(complaint.getDescription());
    }
}
