/*
 * Hosts a single detail fragment chosen by the caller. The caller's extras supply the fragment
 * class under "detail", the title, and the item id, which is copied into the fragment's arguments.
 * It also makes sure a RetainedStoreFragment is attached, and it treats Up navigation as Back.
 */
package cz.solmetro.sfa.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cz.solmetro.amber.ui.RetainedStoreFragment;
import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.sfa.R;

import java.util.UUID;

public class ExtraDetailActivity extends FragmentActivityBase{
   private static final String RETAINED_FRAGMENT_TAG = "RetainedFragment";

   @Override
   protected int getLayoutResId() {
      return R.layout.activity_detail;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Bundle args = getIntent().getExtras();
      if(args != null) {
         Fragment f = null;
         try {
            // The fragment class arrives as a Serializable Class and is built through its
            // no-argument constructor.
            f = ((Class<Fragment>) args.getSerializable("detail")).newInstance();
         } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
         } catch (IllegalAccessException e) {
            e.printStackTrace();
         }
         setTitle(args.getString("title"));
         UUID itemId = (UUID)args.getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id");
         if (f.getArguments() == null) {
            f.setArguments(new Bundle());
         }
         f.getArguments().putSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id", itemId);
         // After recreation the fragment manager restores the detail fragment itself, so it is
         // only added on a fresh start.
         if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.detail_container, f);
            ft.commit();
         }
      }
      FragmentManager fm = getSupportFragmentManager();
      FragmentTransaction ft = fm.beginTransaction();
      // Looking the fragment up by tag keeps exactly one retained store across recreations.
      if (fm.findFragmentByTag(RETAINED_FRAGMENT_TAG) == null) {
         ft.add(RetainedStoreFragment.newInstance(), RETAINED_FRAGMENT_TAG);
      }
      ft.commit();
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowHomeEnabled(true);
   }

   @Override
   public boolean onSupportNavigateUp() {
      onBackPressed();
      return true;
   }
}
