/*
 * Defines the detail tabs of a product screen and maps each tab shortcut string to the fragment
 * that shows it. The constructor builds ITEMS once, adding some tabs only when settings or the
 * current user's permissions allow them. getDetailFragment turns a selected shortcut into a new
 * fragment, and any shortcut not handled here goes to the base provider. The literal ids in
 * ensureMenuItems must match the TAB_SHORTCUT constants, or a tab would resolve to the base
 * provider instead.
 */
package cz.solmetro.sfa.ui.products;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.ui.SfaMenuView.MenuItem;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.SalesPlanLevelType;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.entities.StoreLevelType;
import cz.solmetro.sfa.ui.DetailFragmentProvider;
import cz.solmetro.sfa.ui.IOverview;
import cz.solmetro.sfa.ui.order.OrderListActivity;

import java.util.ArrayList;
import java.util.List;

public class ProductsDetailFragmentProvider extends DetailFragmentProvider {
	public static final String TAB_SHORTCUT_HEADER = "1";
	public static final String TAB_SHORTCUT_LOGISTICS = "3";
	public static final String TAB_SHORTCUT_PHOTOS = "4";
	public static final String TAB_SHORTCUT_TARGETS = "5";
	public static final String TAB_SHORTCUT_NOTES = "6";
	public static final String TAB_SHORTCUT_ORDERS = "7";
	public static final String TAB_SHORTCUT_RELATION = "8";
	public static final String TAB_SHORTCUT_SUBSTITUTION = "9";
	public static final String TAB_SHORTCUT_ENTITY_TAG = "10";
	public static final String TAB_SHORTCUT_SKU_MOVEMENT = "22";
	public static final String TAB_SHORTCUT_SKU_STORE = "23";


	/**
	 * One list per provider instance, filled only in the constructor; getTabs hands out this same
	 * list, so callers see any later changes to it.
	 */
	public List<MenuItem> ITEMS = new ArrayList<MenuItem>();


	public enum Type {
		STANDARD,
		VISIT_DIALOG
	}

	/**
	 * Settings and the current user are read at construction time, so the tab set reflects their
	 * state when the provider was created.
	 */
	public ProductsDetailFragmentProvider() {
		ensureMenuItems();
	}

	public List<MenuItem> getTabs() {
		return ITEMS;
	}

	@Override
	public IOverview getOverview() {
		return new ProductsOverviewFragment();
	}

	@Override
	public Fragment getDetailFragment(Fragment overview, String detail) {

		// detail must be non-null, since equals is called on it. The shortcuts are all distinct,
		// so the order of these checks does not change the result.
		if (detail.equals(ProductsDetailFragmentProvider.TAB_SHORTCUT_HEADER)) {
			return new ProductsDetailFragment();
		} else if (detail.equals(ProductsDetailFragmentProvider.TAB_SHORTCUT_PHOTOS)) {
			return ProductsPhotosFragment.newInstance();
		} else if (detail.equals(ProductsDetailFragmentProvider.TAB_SHORTCUT_LOGISTICS)) {
			return new ProductsLogisticsFragment();
		} else if (detail.equals(ProductsDetailFragmentProvider.TAB_SHORTCUT_TARGETS)) {
			return new ProductsSalesFragment();
		} else if (detail.equals(ProductsDetailFragmentProvider.TAB_SHORTCUT_NOTES)) {
			return new ProductsDescriptionFragment();
		} else if (detail.equals(ProductsDetailFragmentProvider.TAB_SHORTCUT_ORDERS)) {
			return OrderListActivity.ProductsOrderListFragment.newInstance();
		} else if (detail.equals(ProductsDetailFragmentProvider.TAB_SHORTCUT_RELATION)) {
			return ProductsRelationListFragment.newInstance();
		} else if (detail.equals(ProductsDetailFragmentProvider.TAB_SHORTCUT_SUBSTITUTION)) {
			return ProductsSubstitutionListFragment.newInstance();
		} else if (detail.equals(ProductsDetailFragmentProvider.TAB_SHORTCUT_ENTITY_TAG)) {
			return ProductEntityTagFragment.newInstance();
		} else if (detail.equals(ProductsDetailFragmentProvider.TAB_SHORTCUT_SKU_MOVEMENT)) {
			return ProductSkuMovementsFragment.newInstance();
		} else if (detail.equals(ProductsDetailFragmentProvider.TAB_SHORTCUT_SKU_STORE)) {
			return ProductStoreFragment.newInstance();
		}

		// Shortcuts not listed here, including any unknown value, go to the base provider.
		return super.getDetailFragment(overview, detail);
	}


	private void ensureMenuItems() {
		// Tabs appear in insertion order, so "4" comes before "3"; the tab labelled documents
		// resolves to ProductsPhotosFragment.
		ITEMS.add(new MenuItem("1", -1, SfaApp.getResString(R.string.products_detail_menu_shortcut_header)));
		ITEMS.add(new MenuItem("4", -1,
				SfaApp.getResString(R.string.products_detail_menu_shortcut_documents)));
		ITEMS.add(new MenuItem("3", -1,
				SfaApp.getResString(R.string.products_detail_menu_shortcut_logistics)));
		// The targets tab exists only when sales plans are kept at SKU level.
		if (Setting.getSalesPlanLevel() == SalesPlanLevelType.SkuLevel)
			ITEMS.add(new MenuItem("5", R.drawable.ic_target, SfaApp.getResString(R.string.products_detail_menu_shortcut_targets)));
		ITEMS.add(new MenuItem("6", R.drawable.ic_message, SfaApp.getResString(R.string.products_detail_menu_shortcut_notes)));
		// Either order permission is enough for the orders tab.
		if (User.getCurrent().hasPermission(CatalogContainer.Permission.ORDER_MANAGE) || User.getCurrent().hasPermission(CatalogContainer.Permission.ORDER_CREATE))
			ITEMS.add(new MenuItem("7", R.drawable.ic_purchase_order, SfaApp.getResString(R.string.products_detail_menu_shortcut_orders)));
		ITEMS.add(new MenuItem("8", R.drawable.ic_box_closed, SfaApp.getResString(R.string.product_detail_menu_shortcut_relation)));
		ITEMS.add(new MenuItem("9", R.drawable.ic_box_closed, SfaApp.getResString(R.string.product_detail_menu_shortcut_substitution)));
		// Movement and store tabs share one condition, so they are shown or hidden together, for
		// store levels STORE or ALL.
		if (Setting.getStoreLevel().equals(StoreLevelType.STORE) || Setting.getStoreLevel().equals(StoreLevelType.ALL)) {
			ITEMS.add(new MenuItem("22", R.drawable.ic_platform_truck_box, SfaApp.getResString(R.string.customers_detail_menu_shortcut_sku_movement)));
			ITEMS.add(new MenuItem("23", R.drawable.ic_cubes, SfaApp.getResString(R.string.customers_detail_menu_shortcut_store_material)));
		}
		// The entity tag tab is always added last, after any conditional tabs.
		ITEMS.add(new MenuItem("10", R.drawable.ic_tags, SfaApp.getResString(R.string.entity_tags)));
	}

	@Override
	public FragmentBase getFilterFragment() {
		return new ProductsFilterFragment();
	}

	/**
	 * This screen offers no actions and reports that with null rather than an empty list.
	 */
	@Override
	public List<MenuItem> getActions() {
		return null;
	}
}
