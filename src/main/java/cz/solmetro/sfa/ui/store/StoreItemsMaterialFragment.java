/*
 * Read-only detail page for one store item. The item id arrives in the fragment arguments under
 * the DetailFragmentProvider item_id key. updateControls loads the item through the DAO and writes
 * its fields into the @IView text views; it runs from onFindViews right after the base class call.
 * The product-detail button reloads the item and opens its SKU as a dialog on tablets or through
 * DetailActivity otherwise.
 */
package cz.solmetro.sfa.ui.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.utils.TabletUtils;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.SkuStoreItem;
import cz.solmetro.sfa.ui.DetailActivity;
import cz.solmetro.sfa.ui.products.ProductDetailDialog;
import cz.solmetro.sfa.ui.products.ProductsDetailFragmentProvider;

import java.util.UUID;

public class StoreItemsMaterialFragment extends FragmentBase {

    @IView
    private TextView txtTitle;

    @IView
    private TextView name;

    @IView
    private TextView code;

    @IView
    private TextView amount;

    @IView
    private TextView store_item_purpose;

    @IView
    private TextView is_particular_item;

    @IView
    private TextView store_item_current_store;

    @IView
    private TextView store_item_revision_date;

    @IView
    private TextView description;

    @IView
    private TextView inventory_number;

    @IView
    private TextView serial_number;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment take part in the options menu; it adds no menu items of its own here.
        setHasOptionsMenu(true);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.store_items_material_fragment;
    }

    @Override
    protected void onFindViews(View owningView) {
        super.onFindViews(owningView);
        // Must run after super.onFindViews, because it writes into the annotated view fields.
        this.updateControls();
    }

    @Override
    protected void onConfigureView(View view, LayoutInflater li, ViewGroup vg, Bundle sis)
    {
        super.onConfigureView(view, li, vg, sis);
        View detailButton = view.findViewById(R.id.btnProductDetail);
        // The item is loaded again at click time instead of kept from updateControls, so the click
        // acts on the current stored state.
        detailButton.setOnClickListener((v) -> {
            Bundle data = getArguments();
            UUID itemId = (UUID) data.getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id");
            final SkuStoreItem item  = SfaApp.getInstance().getDao(SkuStoreItem.class).load(itemId);

            // Tablets show the product detail as a dialog over this page; other devices open a
            // full-screen DetailActivity.
            if (TabletUtils.isTablet(this.getActivity())) {
                ProductDetailDialog dialog = ProductDetailDialog.newInstance(this, item.getSku().getId());
                dialog.show(getFragmentManager(), "detail");
            }
            else {
                Bundle detailData = new Bundle();
                // DetailActivity gets the SKU id under "id" and the provider class that builds its
                // fragment under "detail".
                detailData.putSerializable("id", item.getSku().getId());
                detailData.putSerializable("detail", ProductsDetailFragmentProvider.class);

                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtras(detailData);
                startActivity(intent);
            }
        });
    }

    private void updateControls() {
        Bundle data = getArguments();
        // The same argument key is read by the movements fragment, so both tabs load the same
        // item.
        UUID itemId = (UUID) data.getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id");
        final SkuStoreItem item  = SfaApp.getInstance().getDao(SkuStoreItem.class).load(itemId);

        txtTitle.setText(item.getSku().getName());

        this.name.setText(item.getSku().getName());
        this.code.setText(item.getSku().getCode());
        this.inventory_number.setText(item.getInventoryNumber());
        this.serial_number.setText(item.getSerialNumber());
        this.store_item_current_store.setText(item.getSkuStore().getName());
        // A missing revision date or purpose is shown as an empty string rather than left unset.
        this.store_item_revision_date.setText((item.getRevisionDate() != null) ? item.getRevisionDate().toStringFormatted() : "");
        // The boolean flag is shown as the localized yes or no string.
        this.is_particular_item.setText((item.getIsParticularItem()) ? this.getResources().getString(R.string.yes) : this.getResources().getString(R.string.no));
        this.amount.setText(TextUtils.formatDecimal(item.getAmount()));
        this.store_item_purpose.setText((item.getPurpose() != null) ? item.getPurpose().getName() : "");
        this.description.setText(item.getDescription());
    }

}
