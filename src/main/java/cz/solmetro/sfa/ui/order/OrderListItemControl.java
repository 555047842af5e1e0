/*
 * Builds the display for one order list row. It nests a main text, an info row and an info text
 * line inside a details control, inside a state control that also takes an icon and a color. The
 * allOrders flag shifts every text line one field down when the list is already limited to one
 * customer.
 */
package cz.solmetro.sfa.ui.order;

import android.content.Context;

import androidx.core.content.ContextCompat;

import cz.solmetro.amber.ui.base.controls.list.ActionBarPreparedListItemControlWrap;
import cz.solmetro.amber.ui.base.controls.list.DetailsListItemControl;
import cz.solmetro.amber.ui.base.controls.list.EntityStateListItemControl;
import cz.solmetro.amber.ui.base.controls.list.InfoRowListItemControl;
import cz.solmetro.amber.ui.base.controls.list.InfoTextListItemControl;
import cz.solmetro.amber.ui.base.controls.list.MainTextListItemControl;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.data.CustomerOrderListData;
import cz.solmetro.sfa.entities.OrderType;

public final class OrderListItemControl extends ActionBarPreparedListItemControlWrap<CustomerOrderListData> {

    public OrderListItemControl(Context context, boolean allOrders) {
        // With allOrders, the lines read row1, then row2Left, then row3Left1. Without it, they
        // read row2Left, then row3Left1, then row3Left2. The right side of the info row is always
        // row2Right.
        super(new EntityStateListItemControl<>(
                            new DetailsListItemControl<CustomerOrderListData>(
                                    new MainTextListItemControl<CustomerOrderListData>(data -> allOrders ? data.row1() : data.row2Left()),
                                    new InfoRowListItemControl<CustomerOrderListData>(data -> allOrders ? data.row2Left() : data.row3Left1(), CustomerOrderListData::row2Right),
                                    new InfoTextListItemControl<CustomerOrderListData>(data -> allOrders ? data.row3Left1() : data.row3Left2())
                            ),
                            data -> {
                                // Direct orders get the warehouse icon and transfer orders the
                                // truck icon. Any other type falls back to the purchase order
                                // icon.
                                if (data.typeId.equals(OrderType.DirectTypeUid))
                                    return ContextCompat.getDrawable(context, R.drawable.ic_warehouse);
                                else if (data.typeId.equals(OrderType.TransferTypeUid))
                                    return ContextCompat.getDrawable(context, R.drawable.ic_small_truck);
                                else
                                    return ContextCompat.getDrawable(context, R.drawable.ic_purchase_order);
                            },
                            data -> {
                                // Each known state maps to its own color resource; any other state
                                // uses gray01.
                                switch (data.state) {
                                    case NEW:
                                        return ContextCompat.getColor(context, R.color.orange01);
                                    case CONFIRMED:
                                        return ContextCompat.getColor(context, R.color.teal01);
                                    case PROPOSAL:
                                        return ContextCompat.getColor(context, R.color.blue01);
                                    case REALIZED:
                                        return ContextCompat.getColor(context, R.color.green02);
                                    case DELIVERED:
                                        return ContextCompat.getColor(context, R.color.brown01);
                                    default:
                                        return ContextCompat.getColor(context, R.color.gray01);
                                }
                            }

                    )
        );
    }
}
