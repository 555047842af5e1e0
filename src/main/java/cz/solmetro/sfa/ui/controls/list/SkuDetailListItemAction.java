/*
 * Adds a product action to rows whose item exposes an SKU. On tap it shows that SKU's detail,
 * either in a dialog or in a separate detail screen, depending on whether the device is a tablet.
 */
package cz.solmetro.sfa.ui.controls.list;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.controls.list.ListItemControlWrap;
import cz.solmetro.amber.ui.base.controls.list.StandardListItemAction;
import cz.solmetro.amber.utils.TabletUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.ui.DetailActivity;
import cz.solmetro.sfa.ui.listeners.ISkuProvider;
import cz.solmetro.sfa.ui.products.ProductDetailDialog;
import cz.solmetro.sfa.ui.products.ProductsDetailFragmentProvider;

public final class SkuDetailListItemAction<T extends ISkuProvider> extends ListItemControlWrap<T> {

    public SkuDetailListItemAction(Value<AppCompatActivity> activity) {
        // The method reference re-wraps the supplier to fit the action's parameter, and
        // activity.value() is read at tap time, not at construction.
        super(new StandardListItemAction<>(activity::value, R.drawable.ic_box_closed,
                R.string.product, _item -> {
            // On tablets the detail opens as a dialog over the current screen, tagged "detail". On
            // other devices a full DetailActivity is started.
            if (TabletUtils.isTablet(activity.value())) {
                ProductDetailDialog.newInstance(null, _item.getSku().getId())
                        .show(activity.value().getSupportFragmentManager(), "detail");
            } else {
                // DetailActivity receives the SKU id under "id" and the fragment provider class
                // under "detail". Both keys must match what that screen reads.
                Bundle args = new Bundle();
                args.putSerializable("id", _item.getSku().getId());
                args.putSerializable("detail", ProductsDetailFragmentProvider.class);

                Intent intent = new Intent(activity.value(), DetailActivity.class);
                intent.putExtras(args);
                activity.value().startActivity(intent);
            }
        }));
    }

}
