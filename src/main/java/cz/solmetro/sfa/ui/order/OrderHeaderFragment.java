/*
 * Fills a read-only header with one order's fields: number, code, customer and address, type,
 * dates, prices, distributor, payment and processing details. onCreateView binds every label once
 * in findViews, then onViewCreated and each change notification call updateControls, which reloads
 * the order from the DAO by the id in the arguments and writes all labels again. Optional fields
 * are checked for null and shown blank; the rest are read without checks.
 */
package cz.solmetro.sfa.ui.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Order;
import cz.solmetro.sfa.ui.listeners.ObjectChangeListener;

import java.text.SimpleDateFormat;
import java.util.UUID;

public class OrderHeaderFragment extends FragmentBase implements ObjectChangeListener<Order> {
    /**
     * Sets no arguments, so the caller must add a bundle with the order id under the key
     * updateControls reads before the view is created; otherwise getArguments() returns null.
     */
    public static OrderHeaderFragment newInstance() {
        return new OrderHeaderFragment();
    }

    /**
     * Bound once in findViews and only read afterwards; updateControls depends on that having run.
     */
    private TextView lblOrderNumber;
    private TextView lblOrderCode;
    private TextView lblCustomerName;
    private TextView lblCustomerCode;
    private TextView lblCustomerStreet;
    private TextView lblCustomerCity;
    private TextView lblCustomerZip;
    private TextView lblOrderType;
    private TextView lblOrderDate;
    private TextView lblOrderShipmentDate;
    private TextView lblOrderTotalPriceWithoutVAT;
    private TextView lblOrderTotalPriceWithVAT;
    private TextView lblDistributor;
    private TextView lblComment;
    private TextView lblOrderInfoType;
    private TextView lblPaymentMode;
    private TextView lblCreatedBy;
    private TextView lblSentNotification;
    private TextView lblActualDeliveryDate;
    private TextView lblActualTotalPrice;
    private TextView lblActualTotalPriceWithVAT;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.order_header_fragment, container, false);

        findViews(root);

        return root;
    }

    /**
     * Runs after onCreateView, so every label is already bound when the first fill happens.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        updateControls();

    }

    /**
     * The passed object is ignored; the order is read again from storage, so the header shows the
     * saved state, not unsaved edits.
     */
    @Override
    public void onObjectChanged(Order object) {
        updateControls();
    }

    private void findViews(View root) {
        lblOrderNumber = root.findViewById(R.id.lblOrderNumber);
        lblOrderCode = root.findViewById(R.id.lblOrderCode);
        lblCustomerName = root.findViewById(R.id.lblCustomerName);
        lblCustomerCode = root.findViewById(R.id.lblCustomerCode);
        lblCustomerStreet = root.findViewById(R.id.lblCustomerStreet);
        lblCustomerCity = root.findViewById(R.id.lblCustomerCity);
        lblCustomerZip = root.findViewById(R.id.lblCustomerZip);
        lblOrderType = root.findViewById(R.id.lblOrderType);
        lblOrderDate = root.findViewById(R.id.lblOrderDate);
        lblOrderShipmentDate = root.findViewById(R.id.lblOrderShipmentDate);
        lblOrderTotalPriceWithoutVAT = root.findViewById(cz.solmetro.sfa.R.id.lblPriceWithoutVAT);
        lblOrderTotalPriceWithVAT = root.findViewById(cz.solmetro.sfa.R.id.lblPriceWithVAT);
        lblDistributor = root.findViewById(R.id.lblDistributor);
        lblComment = root.findViewById(R.id.lblComment);
        lblOrderInfoType = root.findViewById(R.id.lblOrderInfoType);
        lblPaymentMode = root.findViewById(R.id.lblPaymentMode);
        lblCreatedBy = root.findViewById(R.id.lblCreatedBy);
        lblSentNotification = root.findViewById(R.id.lblSentNotification);
        lblActualDeliveryDate = root.findViewById(R.id.lblActualDeliveryDate);
        lblActualTotalPrice = root.findViewById(R.id.lblActualTotalPrice);
        lblActualTotalPriceWithVAT = root.findViewById(R.id.lblActualTotalPriceWithVAT);
    }

    private void updateControls() {
        // The id must load an existing order; a missing order, customer, type, delivery date, info
        // type or creator throws here or below, as these are read without null checks.
        Order order = SfaApp.getInstance().getDao(Order.class).load((UUID)getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id"));

        lblOrderNumber.setText(order.getOrderNumber());
        lblOrderCode.setText(order.getCode());

        lblCustomerName.setText(order.getCustomer().getName());
        lblCustomerCode.setText(order.getCustomer().getCode());
        lblCustomerStreet.setText(order.getCustomer().getAddressStreetWithNumbers());
        lblCustomerCity.setText(order.getCustomer().getAddressCity());
        lblCustomerZip.setText(order.getCustomer().getAddressZip());

        lblOrderType.setText(order.getType().getName());
        // Without an activity the placement date is shown in the default date-time format; with
        // one, the activity's realization date is used in its own format.
        lblOrderDate.setText(order.getActivity() == null
                ? SimpleDateFormat.getInstance().format(order.getPlacementDate())
                : order.getActivity().getRealizationDate().toStringFormatted());
        lblOrderShipmentDate.setText(order.getDeliveryDate().toStringFormatted());
        lblOrderTotalPriceWithoutVAT.setText(TextUtils.formatPriceWithCurrency(order.getTotalPriceWithoutVat()));
        lblOrderTotalPriceWithVAT.setText(TextUtils.formatPriceWithCurrency(order.getTotalPriceWithVat()));

        // Distributor, payment mode, notification date, actual delivery date and actual prices may
        // be null and are shown as an empty string.
        lblDistributor.setText(order.getDistributor() != null ? order.getDistributor().getName() : "");
        lblComment.setText(order.getComment());

        lblOrderInfoType.setText(order.getInfoType().getName());
        lblPaymentMode.setText(order.getPaymentMode() != null ? order.getPaymentMode().getName() : "");
        lblCreatedBy.setText(order.getCreatedBy().getName());
        lblSentNotification.setText(order.getNotificationToDistributorProcessedDate() != null ? order.getNotificationToDistributorProcessedDate().toStringFormatted() : "");
        lblActualDeliveryDate.setText(order.getActualDeliveryDate() != null ? order.getActualDeliveryDate().toStringFormatted() : "");
        lblActualTotalPrice.setText(order.getActualTotalPriceWithoutVat() != null ? TextUtils.formatPriceWithCurrency(order.getActualTotalPriceWithoutVat()) : "");
        lblActualTotalPriceWithVAT.setText(order.getActualTotalPriceWithVat() != null ? TextUtils.formatPriceWithCurrency(order.getActualTotalPriceWithVat()) : "");



    }
}
