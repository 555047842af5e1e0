/*
 * Lists the tenants of the provider's TenantSetupDefinitionMap as a menu and shows the setup
 * detail of the chosen one. onActivityCreated builds the menu and sets view visibility from the
 * tenant count and layout. onResume then selects the first tenant when the detail panel is visible
 * and nothing is checked. A selection either replaces the child fragment in pnlDetail or asks
 * SynchronizationSetupActivity to show the detail. It also acts as ITenantSetupDefinitionProvider
 * by forwarding to its own parent provider, which is how the detail fragment reaches the
 * definitions.
 */
package cz.solmetro.sfa.ui.sync;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.sync.setup.definition.TenantSetupDefinitionMap;
import cz.solmetro.amber.sync.setup.definition.TenantShort;
import cz.solmetro.amber.ui.SfaMenuView;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.utils.BitmapUtils;
import cz.solmetro.sfa.R;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SynchronizationSetupFragment extends FragmentBase implements SfaMenuView.OnMenuItemListener, ITenantSetupDefinitionProvider {
	
	/*
	 * Variables
	 */
	
	@IView
	private SfaMenuView menuTenants;
	@IView
	private View lblNoData;
	@IView
	private View pnlDetail;
	
	
	/*
	 * Factory
	 */
	
	public static SynchronizationSetupFragment newInstance() {
		SynchronizationSetupFragment fragment = new SynchronizationSetupFragment();
		return fragment;
	}
	
	
	@Override
	protected int getLayoutResId() {
		return R.layout.synchronization_setup_fragment;
	}
	
	
	@Override
	protected void onConfigureView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		super.onConfigureView(view, inflater, container, savedInstanceState);

		menuTenants.setOnMenuItemListener(this);
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		List<TenantShort> tenants = getTenants();
		boolean isTabletLayout = getResources().getBoolean(R.bool.large_layout);
		// The large_layout boolean resource picks the tablet or phone item layout.
		menuTenants.initMenu(isTabletLayout ? R.layout.menu_item_tablet : R.layout.menu_item_phone, createMenuItems(tenants));
		int count = tenants.size();
		// For 0 tenants only the no-data label shows, with the detail panel kept only on a tablet.
		// For 1 tenant the menu hides and the detail shows on any layout. For 2 or more on a phone
		// the menu shows and the detail panel hides.
		lblNoData.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
		menuTenants.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
		pnlDetail.setVisibility(isTabletLayout || count == 1 ? View.VISIBLE : View.GONE);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		
		List<TenantShort> tenants = getTenants();

		// Selects the first tenant only when the detail is shown inline and no item is checked
		// yet, so an earlier choice is kept on later resumes.
		if (tenants.size() > 0 
				&& pnlDetail.getVisibility() == View.VISIBLE 
				&& menuTenants.getCheckedItemPosition() == -1) {
			menuTenants.setItemChecked(0, true);
			changeDetail(tenants.get(0));
		}
	}
	
	
	/*
	 * SfaMenuView.OnMenuItemListener
	 */
	
	@Override
	public void onMenuItemSelected(View v, SfaMenuView.MenuItem menuItem) {
		List<TenantShort> tenants = getTenants();
		// Menu item ids are the tenant UUID strings set in createMenuItems; an id with no matching
		// tenant does nothing.
		UUID tenantId = UUID.fromString(menuItem.id);
		
		for (TenantShort tenant : tenants) {
			if (tenant.getId().equals(tenantId)) {
				changeDetail(tenant);
				break;
			}
		}
	}
	
	
	/*
	 * ITenantSetupDefinitionProvider
	 */
	
	@Override
	public TenantSetupDefinitionMap getTenantSetupDefinitions() {
		// Passes the parent provider's map through unchanged, so this fragment and its detail
		// children share the same definitions.
		return getDefinitionsProvider().getTenantSetupDefinitions();
	}
	
	
	/*
	 * Private methods
	 */
	
	private List<TenantShort> getTenants() {
		TenantSetupDefinitionMap tenantSetupDefinitionMap = getTenantSetupDefinitions();
		return tenantSetupDefinitionMap.getTenants();
	}
	
	/**
	 * Creates menu items for given list of tenants
	 */
	private List<SfaMenuView.MenuItem> createMenuItems(List<TenantShort> tenants) {
		List<SfaMenuView.MenuItem> result = new ArrayList<SfaMenuView.MenuItem>();
		
		for (TenantShort tenant : tenants) {
			// The logo is optional, and a missing tenant or logo leaves the bitmap null. A decode
			// failure is logged and rethrown, which stops the whole menu build.
			ITenant sfaTenant = Application.getTenant(tenant.getId());
			Bitmap bitmap = null;
			
			if (sfaTenant != null) {
				Blob smallLogo = sfaTenant.getSmallLogo();
				
				if (smallLogo != null) {
					try {
						bitmap = BitmapUtils.decodeSampledBitmapFromFile(smallLogo.getUniqueName(), 128);
					} catch (Exception e) {
						LogMessage.logException(e);
						throw new RuntimeException(e);
					}
				}
			}
			
			result.add(new SfaMenuView.MenuItem(tenant.getId().toString(), bitmap, tenant.getName()));
		}
		
		return result;
	}
	
	/**
	 * Changes detail fragment for given tenant
	 */
	private void changeDetail(TenantShort tenant) {
		// pnlDetail visibility, set in onActivityCreated, decides between the inline panel and the
		// activity.
		if (pnlDetail.getVisibility() == View.VISIBLE) {
			SynchronizationSetupDetailFragment newDetail = SynchronizationSetupDetailFragment.newInstance(tenant.getId());
			// replace drops any previous tenant's detail from the panel before adding the new one.
			getChildFragmentManager().beginTransaction().replace(R.id.pnlDetail, newDetail).commit();
		} else {
			// detail panel is hidden, so the detail is shown by the activity
			((SynchronizationSetupActivity) getActivity()).showSynchronizationSetupDetail(tenant);
		}
	}

	
	/**
	 * Gets tenant setup definitions provider
	 */
	private ITenantSetupDefinitionProvider getDefinitionsProvider() {
		return getParent(ITenantSetupDefinitionProvider.class, true);
	}
}
