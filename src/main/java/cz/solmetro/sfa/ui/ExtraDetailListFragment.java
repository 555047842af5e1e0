/*
 * Lists a provider's extra detail tabs in a NavigationView for one entity. onCreate reads the
 * entity id and the DetailFragmentProvider class from the arguments, and for customer providers
 * loads the customer into it. onFindViews then builds the menu from that provider. A chosen entry
 * goes to a parent Listener when there is one; otherwise it opens ExtraDetailActivity with the
 * extras that activity reads.
 */
package cz.solmetro.sfa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import cz.solmetro.amber.ui.SfaMenuView;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.ui.customer.CustomerDetailFragmentProvider;

import java.util.UUID;

public class ExtraDetailListFragment extends FragmentBase{
   public interface Listener {
      void onItemSelected(ExtraDetailListFragment fragment, String selectedCode);
   }
   @IView
   TextView title;
   @IView
   NavigationView nav_view;
   UUID _entityId;
   DetailFragmentProvider _detailProvider = null;

   @Override
   protected int getLayoutResId() {
      return R.layout.extra_details_list_fragment;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      Bundle args = getArguments();
      _entityId = (UUID) args.getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id");

      try {
         // The provider class is passed as a Serializable Class and instantiated with its
         // no-argument constructor.
         Class<DetailFragmentProvider> detailFragmentClass = (Class<DetailFragmentProvider>) args.getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.detail_provider");
         _detailProvider = detailFragmentClass.newInstance();
         if (_detailProvider instanceof CustomerDetailFragmentProvider) {
            ((CustomerDetailFragmentProvider) _detailProvider).setCustomer(getDao(Customer.class).load(_entityId));
         }
      } catch (Fragment.InstantiationException e) {
         e.printStackTrace();
      } catch (IllegalAccessException e) {
         e.printStackTrace();
      } catch (java.lang.InstantiationException e) {
         e.printStackTrace();
      }
   }

   @Override
   protected void onFindViews(View view) {
      super.onFindViews(view);
      if(nav_view != null) {
         Menu menu = nav_view.getMenu();

         // the first three tabs are shown elsewhere, the rest go into the navigation menu
         for (SfaMenuView.MenuItem item : _detailProvider.getTabs().subList(3, _detailProvider.getTabs().size())) {
            // The tab id becomes the numeric menu item id, so a tab id of "12" gives item id 12,
            // and that is turned back into the code "12" on selection.
            MenuItem mi = menu.add(0, Integer.valueOf(item.id), 0, item.textContent);
            item.icon.updateMenuItem(getActivity(), mi);
         }
         nav_view.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
               Listener parent = getParent(Listener.class, false);
               if (parent == null) {
                  Bundle arg = new Bundle();
                  arg.putString("title", item.getTitle().toString());
                  arg.putSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id", _entityId);
                  // The provider is asked for the fragment for this code, but only its class is
                  // passed on; ExtraDetailActivity builds a fresh instance from it.
                  arg.putSerializable("detail", _detailProvider.getDetailFragment(null, Integer.toString(item.getItemId())).getClass());
                  Intent intent = new Intent(getActivity(), ExtraDetailActivity.class);
                  intent.putExtras(arg);
                  startActivity(intent);
               } else {
                  parent.onItemSelected(ExtraDetailListFragment.this, Integer.toString(item.getItemId()));
               }
               // Returning false tells NavigationView not to show the item as selected.
               return false;
            }
         });
      }
   }


}
