/*
 * Builds the customer detail dashboard as a control tree: an outfit control wrapping a details
 * control that holds one DashboardControl for the dashboard location with code A_CustomerDetail.
 * The dashboard's source is a SQL text selecting the customer id as column id, resolved once when
 * control() runs from an ICustomerProvider activity or the detail item id argument.
 */
package cz.solmetro.sfa.ui.customer;

import androidx.fragment.app.FragmentActivity;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.dashboard.ui.DashboardControl;
import cz.solmetro.amber.dashboard.ui.DashboardLocationIdByCode;
import cz.solmetro.amber.text.TextOf;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.sfa.ui.DetailsControl;
import cz.solmetro.sfa.ui.common.DefaultDetailOutfitControl;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;

import java.util.Objects;
import java.util.UUID;

public class CustomerDashboardFragment extends FragmentBase {
	
	@Override
	protected Control control() throws Exception {
		return new DefaultDetailOutfitControl(this::requireContext,
			new DetailsControl(this::requireContext, new Control[]{
				new DashboardControl(this::requireContext, this::bag,
					new DashboardLocationIdByCode(() -> "A_CustomerDetail"),
					new TextOf(String.format("SELECT '%s' AS id",
						((Value<UUID>) () -> {
							FragmentActivity activity = getActivity();
							if (activity instanceof ICustomerProvider) {
								return ((ICustomerProvider) activity).getCustomer().getId();
							} else if (Objects.requireNonNull(getArguments()).containsKey("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id")) {
								return (UUID) getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id");
							}
							// If neither source yields an id, control() fails with this exception
							// instead of building the dashboard.
							throw new Exception("Customer id is not specified");
						}).value())))}));
	}
}
