/*
 * Shows the monthly plan-versus-actual sales rows for one SKU. The SKU's UUID arrives in the
 * fragment arguments under the DetailFragmentProvider item id key. onCreate reads the id and
 * builds the adapter, onCreateView loads the SKU to show its name as the title, and onViewCreated
 * adds a header row and then fills the adapter through updateList. The adapter is bound to the
 * list only while the fragment is resumed.
 */
package cz.solmetro.sfa.ui.products;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.dao.SalesSkuDao;
import cz.solmetro.sfa.dao.wrapper.ISalesSkuWrapper;
import cz.solmetro.sfa.entities.SalesSku;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.entities.Sku;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

public class ProductsSalesFragment extends ListFragmentBase {
    private SalesSkuAdapter adapter;
    private UUID itemId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing id fails here, before any DAO call could run with a null key.
        if (!getArguments().containsKey("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id")) {
            throw new IllegalArgumentException("Sku id is not specified");
        }
        itemId = (UUID)getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id");
        adapter = new SalesSkuAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {                View rootView = inflater.inflate(
                R.layout.products_sales_fragment, container, false);

        TextView text = (TextView)rootView.findViewById(R.id.lblTitle);
        // Uses the id read in onCreate, so onCreate must run first; the loaded SKU is dereferenced
        // without a null check.
        Sku sku = getDao(Sku.class).load(itemId);
        text.setText(sku.getName());

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView listView = getListView();
        // Inflate layout and add it to list view header
        LayoutInflater inflater = getLayoutInflater(savedInstanceState);
        View listHeader = inflater.inflate(R.layout.sales_sku_list_header, listView, false);
        // Passing false makes the header non-selectable. It is added here, before onResume sets
        // the adapter, because older ListView versions reject headers added after an adapter.
        listView.addHeaderView(listHeader, null, false);

        updateList();
    }

    @Override
    public void onResume() {
        super.onResume();
        setListAdapter(adapter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the binding is dropped; the adapter keeps its items, so resuming shows them again
        // without a reload.
        setListAdapter(null);
    }

    private void updateList(){
        try {
            List<ISalesSkuWrapper> list = null;
            // The customer sales plan setting chooses the query: getForSkuGrouped with a null
            // second argument, otherwise getByFilterWrapped. Both return wrappers for this SKU id.
            if (Setting.getCustomerSalesPlan())
                list = ((SalesSkuDao)SfaApp.getInstance().getDao(SalesSku.class)).getForSkuGrouped(itemId, null);
            else
                list = ((SalesSkuDao)SfaApp.getInstance().getDao(SalesSku.class)).getByFilterWrapped(itemId);
            adapter.setItems(list);
        } catch (SQLException e) {
            // On failure the error is only printed and the adapter keeps its earlier items; with
            // none, getCount reports 0.
            e.printStackTrace();
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
}
