/*
 * Binds a store-item search form to a SkuStoreItemFilter. Each edit is written straight into that
 * filter object and then passed to the hosting activity's filter method. setFilter stores the
 * filter and copies its values into the widgets through updateControls, which raises
 * preventFiltering so those programmatic changes are not sent on as new searches. onCreateView
 * inflates the form, fills the purpose, state, category, brand, tag and particular-item choices
 * from the DAOs, and attaches the edit listeners. Category and brand picks arrive through the
 * tree-view callback, and tag picks through the multi-spinner callback.
 */
package cz.solmetro.sfa.ui.store;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.formatters.DefaultContextNameFormatter;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.ui.MultiSpinner;
import cz.solmetro.amber.ui.SfaRadioButtonGroup;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.treeview.TreeViewSpinner;
import cz.solmetro.amber.utils.EqualUtils;
import cz.solmetro.amber.utils.SimpleEntityAdapter;
import cz.solmetro.amber.utils.SimpleObjectAdapter;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.EntityTag;
import cz.solmetro.sfa.entities.SkuBrand;
import cz.solmetro.sfa.entities.SkuCategory;
import cz.solmetro.sfa.entities.SkuStoreItemPurpose;
import cz.solmetro.sfa.filters.SkuBrandFilter;
import cz.solmetro.sfa.filters.SkuCategoryFilter;
import cz.solmetro.sfa.filters.SkuStoreItemFilter;
import cz.solmetro.sfa.filters.SkuStoreItemPurposeFilter;
import cz.solmetro.sfa.ui.IFilterFragment;
import cz.solmetro.sfa.ui.IMasterContainer;
import cz.solmetro.sfa.utils.CommonListAdapterUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Implements both spinner listener interfaces so the fragment itself can be registered as the
 * listener for the category, brand and tag controls.
 */
public class PersonalStoreFilterFragment extends FragmentBase implements IFilterFragment,  TreeViewSpinner.TreeViewSpinnerListener  , MultiSpinner.MultiSpinnerListener
{
	/**
	 * Null until setFilter runs. Listeners write into this object directly, not into a copy, so
	 * the caller that passed it sees every change.
	 */
	private SkuStoreItemFilter _filter = null;
	
	private EditText inventory_number,serial_number,name,code;
	private Spinner purpose, status;
	private TreeViewSpinner _category,_brand;
    private MultiSpinner _entityTag;
	private SfaRadioButtonGroup particular;
	private SimpleEntityAdapter<SkuStoreItemPurpose> _purposeAdapter;
	private SimpleObjectAdapter<EntityState>         _stateAdapter;

	public PersonalStoreFilterFragment()
	{
		super();
		// A retained instance keeps _filter and the adapters across configuration changes, while
		// the views are inflated again in onCreateView.
		this.setRetainInstance(true);
	}

	public static PersonalStoreFilterFragment newInstance(Fragment target)
	{
		PersonalStoreFilterFragment fragment = new PersonalStoreFilterFragment();
		// Request code 0; the target fragment is only recorded here.
		fragment.setTargetFragment(target, 0);
		return fragment;
	}

	@Override
	public void setFilter(Object filter)
	{
		// Any object that is not a SkuStoreItemFilter makes this cast throw. If the views do not
		// exist yet, updateControls returns at once, and onCreateView fills them later.
		_filter = (SkuStoreItemFilter) filter;
		this.updateControls();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.store_item_filter, container, false);

		name = (EditText) view.findViewById(R.id.name);
		code = (EditText) view.findViewById(R.id.code);
		serial_number = (EditText) view.findViewById(R.id.serial_number);
		inventory_number = (EditText) view.findViewById(R.id.inventory_number);
		purpose = (Spinner) view.findViewById(R.id.purpose);
		status = (Spinner) view.findViewById(R.id.state);
		_category = (TreeViewSpinner) view.findViewById(R.id.category);
		_brand = (TreeViewSpinner) view.findViewById(R.id.brand);
        _entityTag = (MultiSpinner) view.findViewById(R.id.entity_tag);
		particular = (SfaRadioButtonGroup) view.findViewById(R.id.particular);

		// The choice lists are filled before updateControls runs, because updateControls looks up
		// the purpose position in the loaded adapter.
		loadStates();
		loadRadioButtons(particular);
		loadPurposes();
		loadCategories();
		loadBrands();
        loadEntityTags();

		// Listeners are attached only when a filter already exists at view creation. Without one,
		// edits in the form are not written anywhere.
		if (_filter != null)
		{
			updateControls();

			code.addTextChangedListener(new TextWatcher()
			{
				public void afterTextChanged(Editable editable)
				{
					String tmp = code.getText().toString();
					// An emptied field stores null, not an empty string; the other three watchers
					// follow the same rule. setText inside updateControls also fires this watcher,
					// which writes back the same value while onFilterChanged is suppressed.
					_filter.Code = tmp.isEmpty() ? null : tmp;
					onFilterChanged();
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{ }

				public void onTextChanged(CharSequence s, int start, int before, int count)
				{ }
			});

			name.addTextChangedListener(new TextWatcher()
			{
				public void afterTextChanged(Editable editable)
				{
					String tmp = name.getText().toString();
					_filter.Name = tmp.isEmpty() ? null : tmp;
					onFilterChanged();
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{ }

				public void onTextChanged(CharSequence s, int start, int before, int count)
				{ }
			});

			serial_number.addTextChangedListener(new TextWatcher()
			{
				public void afterTextChanged(Editable editable)
				{
					String tmp = serial_number.getText().toString();
					_filter.SerialNumber = tmp.isEmpty() ? null : tmp;
					onFilterChanged();
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{ }

				public void onTextChanged(CharSequence s, int start, int before, int count)
				{ }
			});

			inventory_number.addTextChangedListener(new TextWatcher()
			{
				public void afterTextChanged(Editable editable)
				{
					String tmp = inventory_number.getText().toString();
					_filter.InventoryNumber = tmp.isEmpty() ? null : tmp;
					onFilterChanged();
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{ }

				public void onTextChanged(CharSequence s, int start, int before, int count)
				{ }
			});
			
			purpose.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
			{
				@Override
				public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
				{
					if (preventFiltering)
						return;

					// Position 0 holds the null entry added in loadPurposes, so choosing it yields
					// a null id.
					UUID newValue = purpose.getSelectedItem() == null ? null : ((SkuStoreItemPurpose) purpose.getSelectedItem()).getId();
					
					// Returns early when the spinner reports the purpose already in the filter, so
					// the same selection does not trigger a second search.
					if(EqualUtils.areEqual(_filter.PurposeId, newValue))
						return;					
					
					_filter.PurposeId = newValue;
					onFilterChanged();
				}

				public void onNothingSelected(AdapterView<?> adapterView)
				{ }
			});
			
			status.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
			{
				@Override
				public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
				{
					// Id 1 maps to Active and id 2 to Inactive; any other id clears the state
					// criterion.
					if(id == 1)
						_filter.State = EntityState.Active;
					else if(id == 2)
						_filter.State = EntityState.Inactive;
					else
						_filter.State = null;
					
					onFilterChanged();
				}

				public void onNothingSelected(AdapterView<?> adapterView)
				{ }
			});
			
			particular.setSfaRadioButtonGroupListener(new SfaRadioButtonGroup.SfaRadioButtonGroupListener()
				{
					@Override
					public void onValueSelected(SfaRadioButtonGroup sfaRadioButtonGroup, SfaRadioButtonGroup.SfaRadioButton sfaRadioButton, Object value)
					{
						// The value is true, null or false, as set up in loadRadioButtons; null is
						// the "all" button and clears the criterion.
						_filter.IsParticularItem = (Boolean) value;
						onFilterChanged();
					}
				});
		}

		return view;
	}
	
	private void updateControls()
	{
		// name is null until onCreateView has run, which then calls this method itself.
		if (name == null)
			return;

		preventFiltering = true;

		name.setText(_filter.Name);
		code.setText(_filter.Code);
		serial_number.setText(_filter.SerialNumber);
		inventory_number.setText(_filter.InventoryNumber);
		particular.setSelectedValue(_filter.IsParticularItem);

		// The tree spinner takes a list, so the single category is loaded by id and wrapped in
		// one. A null list clears the selection.
		List<SkuCategory> categorySource = new ArrayList<SkuCategory>();
		if(_filter.CategoryId != null)
			categorySource.add(SfaApp.getInstance().getDao(SkuCategory.class).load(_filter.CategoryId));
		else
			categorySource = null;
		_category.setSelected(categorySource);

		List<SkuBrand> brandSource = new ArrayList<SkuBrand>();
		if(_filter.BrandId != null)
			brandSource.add(SfaApp.getInstance().getDao(SkuBrand.class).load(_filter.BrandId));
		else
			brandSource = null;
		_brand.setSelected(brandSource);
		
		// getPosition looks the id up in the adapter. Position 0 is the leading null entry, shown
		// as the "all" choice.
		if(_filter.PurposeId != null)
			purpose.setSelection(_purposeAdapter.getPosition(_filter.PurposeId));
		else
			purpose.setSelection(0);
		
		// For example, Inactive selects position 2. A null state makes none of these calls, so the
		// spinner keeps its current position.
		if(_filter.State == EntityState.Active)
			status.setSelection(1);
		if(_filter.State == EntityState.Inactive)
			status.setSelection(2);
		if(_filter.State == EntityState.Discarded)
			status.setSelection(3);

        // Turns the stored tag ids back into entities and marks them as selected in the
        // multi-spinner.
        CommonListAdapterUtils.updateSelectedItems(_entityTag, CommonListAdapterUtils.getEntityFromIds(_filter.EntityTagIds, SfaApp.getInstance().getDao(EntityTag.class)));

		// Reset so that later user edits reach onFilterChanged again.
		preventFiltering = false;
		
	}

	/**
	 * True only while updateControls pushes filter values into the widgets.
	 */
	private boolean preventFiltering = false;

	protected void onFilterChanged()
	{
		// The filter is passed on only when the host activity implements IMasterContainer.
		// Otherwise changes stay in _filter alone.
		if (!preventFiltering && getActivity() instanceof IMasterContainer)
			((IMasterContainer) getActivity()).filter(_filter);
	}
	
	private void loadStates()
	{
		_stateAdapter = Utils.createSimpleObjectAdapter(getActivity(), EntityState.getValuesWithNull(), new DefaultContextNameFormatter(R.string.filter_all));
        status.setAdapter(_stateAdapter);
	}
	
	public void updateFilter()
	{
		// Rebuilds the text criteria from the fields, keeps the current store, SKU, purpose and
		// owner values, and passes Active as the state.
		_filter.updateProperties(name.getText().toString(), code.getText().toString(), serial_number.getText().toString(), inventory_number.getText().toString(), _filter.SkuStoreId, _filter.SkuId, _filter.PurposeId, EntityState.Active, _filter.IsParticularItem, _filter.IsOnStore, _filter.StoreOwnerId);
	}
	
	public SkuStoreItemFilter getFilter()
	{
		return _filter;
	}
	
	private void loadRadioButtons(SfaRadioButtonGroup radioGroup)
	{
		List<SfaRadioButtonGroup.SfaRadioButton> buttons = new ArrayList<SfaRadioButtonGroup.SfaRadioButton>();
		// Buttons appear in the order yes, all, no, holding the values true, null and false.
		buttons.add(new SfaRadioButtonGroup.SfaRadioButton(true,getString(R.string.products_filter_yes)));
		buttons.add(new SfaRadioButtonGroup.SfaRadioButton(null,getString(R.string.products_filter_all)));
		buttons.add(new SfaRadioButtonGroup.SfaRadioButton(false,getString(R.string.products_filter_no)));
        radioGroup.loadRadioButtons(getActivity(), buttons, null);  
	}
	
	private void loadPurposes()
	{
		SkuStoreItemPurposeFilter filter = new SkuStoreItemPurposeFilter();
		filter.state = EntityState.Active;
		filter.sorting = SkuStoreItemPurposeFilter.getSortByName();
		List<SkuStoreItemPurpose> purposeList = SfaApp.getInstance().getDao(SkuStoreItemPurpose.class).getByFilter(filter);
		// A null is inserted at index 0 so that spinner position 0 means no purpose. This needs
		// the list from getByFilter to accept inserts.
		purposeList.add(0,null);
		_purposeAdapter = Utils.createSimpleEntityAdapter(getActivity(), purposeList, new DefaultNameFormatter(R.string.filter_all));
        purpose.setAdapter(_purposeAdapter);
	}
	
	private void loadCategories()
	{
		SkuCategoryFilter filter = new SkuCategoryFilter();
		filter.state = EntityState.Active;
		filter.sorting = SkuCategoryFilter.getSortByName();
		List<SkuCategory> categoryList = SfaApp.getInstance().getDao(SkuCategory.class).getByFilter(filter);
		// setListener(this) routes selections to onItemsSelectedByTreeView. loadBrands does the
		// same for the brand control.
		_category.setItemsAtOnce(categoryList);
		_category.setListener(this);
		_category.setDefaultText(getString(R.string.filter_all));
	}
	
	private void loadBrands()
	{
		SkuBrandFilter filter = new SkuBrandFilter();
		filter.state = EntityState.Active;
		filter.sorting = SkuBrandFilter.getSortByName();
		List<SkuBrand> brandList = SfaApp.getInstance().getDao(SkuBrand.class).getByFilter(filter);
		_brand.setItemsAtOnce(brandList);
		_brand.setListener(this);
		_brand.setDefaultText(getString(R.string.filter_all));
	}

    private void loadEntityTags()
    {
        CommonListAdapterUtils.loadEntityTags(getActivity(), CatalogContainer.EntityTagTypes.PRODUCT, _entityTag, this);
    }

    @Override
    public void onItemsSelected(boolean[] selected, int controlId)
    {
        // Only the tag control is handled. If no filter is set yet, the selection is ignored.
        if (controlId == _entityTag.getId() && _filter != null)
        {
            _filter.EntityTagIds = CommonListAdapterUtils.getIdsFromEntity(_entityTag.getSelected(), true);
            this.onFilterChanged();
        }
    }

    @Override
	public void onItemsSelectedByTreeView(Set<UUID> selected, int controlId)
	{
		if(_filter == null)
			return;

		// Both tree spinners share this callback, so the control id decides which criterion
		// changes.
		if(controlId == _category.getId())
		{
			List<SkuCategory> selectedItems = _category.getSelected();
			
			// Only the first selected item is used, so the filter holds at most one category. A
			// null list clears it, and the brand branch below works the same way.
			if(selectedItems != null)
				_filter.CategoryId = selectedItems.get(0).getId();
			else
				_filter.CategoryId = null;
			
			onFilterChanged();
		}
		
		if(controlId == _brand.getId())
		{
			List<SkuBrand> selectedItems = _brand.getSelected();

			if(selectedItems != null)
				_filter.BrandId = selectedItems.get(0).getId();
			else
				_filter.BrandId = null;
			
			onFilterChanged();
		}
	}
}
