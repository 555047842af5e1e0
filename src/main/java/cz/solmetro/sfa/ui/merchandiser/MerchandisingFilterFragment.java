/*
 * Edits a CustomerMerchandiserFilter through two name fields, a service spinner and a sorting
 * radio group. The controls are created in onCreateView. Each listener writes its value into the
 * shared _filter and calls onFilterChanged, which passes the filter to the hosting
 * IMasterContainer. setFilter may arrive before or after the views exist. updateControls therefore
 * exits until the views are built, and onCreateView repeats it once a filter is present. While
 * updateControls copies filter values into the controls, preventFiltering blocks the host
 * callback.
 */
package cz.solmetro.sfa.ui.merchandiser;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.formatters.DefaultContextNameFormatter;
import cz.solmetro.amber.ui.SfaRadioButtonGroup;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.utils.EqualUtils;
import cz.solmetro.amber.utils.SimpleObjectAdapter;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.MerchandisingService;
import cz.solmetro.sfa.filters.CustomerMerchandiserFilter;
import cz.solmetro.sfa.filters.MerchandisingServiceFilter;
import cz.solmetro.sfa.filters.MerchandisingSortingMode;
import cz.solmetro.sfa.ui.IFilterFragment;
import cz.solmetro.sfa.ui.IMasterContainer;
import cz.solmetro.sfa.utils.CommonListAdapterUtils;

import java.util.ArrayList;
import java.util.List;

public class MerchandisingFilterFragment extends FragmentBase implements
	IFilterFragment {

	private EditText customer;
	private EditText merchandiser;
	private Spinner service;
	private SimpleObjectAdapter<MerchandisingService> servicesAdapter;
	private SfaRadioButtonGroup sorting;
	/**
	 * True only during updateControls, so that the control changes it makes are not sent back to
	 * the host as new filters.
	 */
	private boolean preventFiltering = false;

	/**
	 * The filter object is mutated in place by every listener and handed to the host unchanged, so
	 * the host sees the same instance each time.
	 */
	private CustomerMerchandiserFilter _filter;

	@Override
	public void setFilter(Object filter) {
		_filter = (CustomerMerchandiserFilter) filter;
		updateControls();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View res = inflater.inflate(R.layout.merchandising_item_filter, container,
                false);

		// The id is referenced exactly as spelled in the layout.
		customer = (EditText) res.findViewById(R.id.cusotmer);
		merchandiser = (EditText) res.findViewById(R.id.merchandiser);
		service = (Spinner) res.findViewById(R.id.service);
		sorting = (SfaRadioButtonGroup) res.findViewById(R.id.sorting);

		// The adapter and radio buttons are filled before listeners are attached, so loading them
		// does not trigger filtering.
		loadServices();
		loadSortingModes();

		customer.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
                String value = customer.getText().toString();
                // Empty text is stored as null, so a cleared field matches an unset filter and the
                // host is notified only on a real change, e.g. "" after null makes no call.
                value = value.isEmpty() ? null : value;
				if (!EqualUtils.areEqual(_filter.customerNameLike, value)) {
					_filter.customerNameLike = value;
					onFilterChanged();
				}
			}
			@Override
			public void afterTextChanged(Editable s) { }
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
		});
		merchandiser.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
                String value = merchandiser.getText().toString();
                value = value.isEmpty() ? null : value;
                if (!EqualUtils.areEqual(_filter.merchandiserNameLike, value)) {
                    _filter.merchandiserNameLike = value;
                    onFilterChanged();
                }
			}
			@Override
			public void afterTextChanged(Editable s) { }
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
		});
		service.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Returns without filtering when CommonListAdapterUtils.areSelectedTagsSame
				// reports the selection at this position as unchanged.
				if (CommonListAdapterUtils.areSelectedTagsSame(service, position, true))
					return;
				// Position 0 holds the null "all" entry, which clears the service id.
				_filter.merchandisingServiceId = (service.getSelectedItem() == null) ? null : ((MerchandisingService) service.getSelectedItem()).getId();
				onFilterChanged();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) { }
		});

		sorting
		.setSfaRadioButtonGroupListener(new SfaRadioButtonGroup.SfaRadioButtonGroupListener() {
			@Override
			public void onValueSelected(SfaRadioButtonGroup group,
					SfaRadioButtonGroup.SfaRadioButton button, Object value) {
				// The value is the enum constant given to the button in loadSortingModes, so the
				// cast holds.
				_filter.sorting = (MerchandisingSortingMode) value;
				onFilterChanged();
			}
		});

		if (_filter != null)
			updateControls();

		return res;
	}

	private void loadServices() {
		MerchandisingServiceFilter allFilter = new MerchandisingServiceFilter();
		allFilter.state = EntityState.Active;
		List<MerchandisingService> services = SfaApp.getInstance().getDao(MerchandisingService.class).getByFilter(allFilter);
		// A null at index 0 stands for "all services" and is labelled through
		// DefaultContextNameFormatter with R.string.filter_all.
		services.add(0, null);

		servicesAdapter = Utils.createSimpleEntityAdapter(
				getActivity(),
				services,
				new DefaultContextNameFormatter(R.string.filter_all));
		service.setAdapter(servicesAdapter);
	}

	private void loadSortingModes() {
		List<SfaRadioButtonGroup.SfaRadioButton> customerStateSortingRadioButtons = new ArrayList<SfaRadioButtonGroup.SfaRadioButton>();

		// One button per sorting mode, in enum declaration order, with the mode itself as the
		// button's value.
		for (MerchandisingSortingMode mode : MerchandisingSortingMode.values()) {
			String name = mode.getName(getActivity());
			SfaRadioButtonGroup.SfaRadioButton radioButton = new SfaRadioButtonGroup.SfaRadioButton(mode, name);
			customerStateSortingRadioButtons.add(radioButton);
		}

		sorting.loadRadioButtons(
				getActivity(),
				customerStateSortingRadioButtons,
				null);
	}

	/**
	 * The customer field doubles as a marker that onCreateView has run; before that there are no
	 * controls to update.
	 */
	private void updateControls() {
		if (customer == null)
			return;
		preventFiltering = true;

		customer.setText(_filter.customerNameLike);
		merchandiser.setText(_filter.merchandiserNameLike);

		if (_filter.merchandisingServiceId != null) {
			MerchandisingService selectedService = SfaApp.getInstance().getDao(MerchandisingService.class).load(_filter.merchandisingServiceId);
			// The service is reloaded by id and located in the adapter, so its position depends on
			// the adapter matching the loaded entity to its own list item.
			service.setSelection(servicesAdapter.getPosition(selectedService));
		}
		else {
			// With no service id in the filter, the spinner goes back to the "all" entry at index
			// 0.
			service.setSelection(0);
		}
		sorting.setSelectedValue(_filter.sorting);

		preventFiltering = false;
	}

	protected void onFilterChanged() {
		// Hosts that do not implement IMasterContainer receive no filter updates.
		if (!preventFiltering && getActivity() instanceof IMasterContainer) {
			((IMasterContainer)getActivity()).filter(_filter);
		}
	}
}
