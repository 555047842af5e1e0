/*
 * Chooses one row background color for orders created by the current user and another for all
 * other orders, making a new drawable on each call.
 */
package cz.solmetro.sfa.ui.order;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import cz.solmetro.amber.Function;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.CustomerOrderListData;

public final class OrderListItemBackground implements Function<CustomerOrderListData, Drawable> {

    @Override
    public Drawable apply(CustomerOrderListData data) throws Exception {
        return data.isOrderCreatedBy(SfaApp.getInstance().getAmberConfig().getCurrentUser())
                ? new ColorDrawable(Color.parseColor("#ffffff"))
                : new ColorDrawable(Color.parseColor("#fff9bC"));
    }
}
