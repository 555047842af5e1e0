/*
 * Binds a filter form for orders to one OrderCustomFilter object and reports every change to the
 * host activity. Date pickers, text boxes, single-choice spinners, tree spinners and a
 * multi-choice tag spinner each write one field of the filter in their listener and then call
 * onFilterChanged, which hands the whole filter to the activity as an IMasterContainer. Going the
 * other way, updateControls copies the filter back into the controls with preventFiltering raised,
 * so those writes do not echo back as new filter requests. The customer network list depends on
 * the chosen segment and is reloaded whenever the segment changes.
 */
package cz.solmetro.sfa.ui.order;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaTime;
import cz.solmetro.amber.formatters.DefaultContextNameFormatter;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.ui.MultiSpinner;
import cz.solmetro.amber.ui.SfaDateTimePicker;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.treeview.TreeViewSpinner;
import cz.solmetro.amber.utils.EqualUtils;
import cz.solmetro.amber.utils.SimpleEntityAdapter;
import cz.solmetro.amber.utils.SimpleObjectAdapter;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.CustomerChain;
import cz.solmetro.sfa.entities.CustomerDistributor;
import cz.solmetro.sfa.entities.CustomerNetwork;
import cz.solmetro.sfa.entities.CustomerSegment;
import cz.solmetro.sfa.entities.EntityTag;
import cz.solmetro.sfa.entities.OrderInfoType;
import cz.solmetro.sfa.entities.OrderState;
import cz.solmetro.sfa.entities.OrderType;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.filters.CustomerChainFilter;
import cz.solmetro.sfa.filters.CustomerDistributorFilter;
import cz.solmetro.sfa.filters.CustomerNetworkFilter;
import cz.solmetro.sfa.filters.CustomerSegmentFilter;
import cz.solmetro.sfa.filters.OrderInfoTypeFilter;
import cz.solmetro.sfa.filters.OrderTypeFilter;
import cz.solmetro.sfa.ui.IFilterFragment;
import cz.solmetro.sfa.ui.IMasterContainer;
import cz.solmetro.sfa.utils.CommonListAdapterUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Serves as the fragment and as the callback target for the multi-choice tag spinner and the three
 * tree spinners, which get it through setListener or loadEntityTags.
 */
public class OrderFilterFragment extends FragmentBase implements IFilterFragment, MultiSpinner.MultiSpinnerListener, TreeViewSpinner.TreeViewSpinnerListener
{
    /**
     * The filter being edited. It is shared with the activity through onFilterChanged, and every
     * listener writes into it directly, so it has to be set through setFilter before the controls
     * report changes.
     */
    private OrderCustomFilter _filter = null;
    private EditText txtCustomerName;
    private EditText txtCustomerCode;
    private EditText txtCustomerStreet;
    private EditText txtCustomerCity;
    private EditText txtOrderNumber;
    private MultiSpinner spEntityTag;
    private TreeViewSpinner spCustomerSegmentTree;
    private TreeViewSpinner spCustomerNetworkTree;
    private TreeViewSpinner spCustomerChainTree;
    private Spinner spDistributor;
    private Spinner spState;
    private Spinner spOrderType;
    private Spinner spOrderInfoType;
    /**
     * Adapters are kept so updateControls can map a filter value back to a spinner position with
     * getPosition.
     */
    private SimpleObjectAdapter<OrderState> _stateAdapter;
    private SimpleEntityAdapter<CustomerDistributor> _distributorAdapter;
    private SimpleEntityAdapter<OrderType> _orderTypeAdapter;
    private SimpleEntityAdapter<OrderInfoType> _orderInfoTypeAdapter;
	private SfaDateTimePicker dpFrom;
    private SfaDateTimePicker dpTo;
    private SfaDateTimePicker dpDeliveryDateFrom;
    private SfaDateTimePicker dpDeliveryDateTo;
    /**
     * Set only while updateControls pushes filter values into the controls. The listeners check it
     * so that programmatic setText, setSelection and setSelected calls neither overwrite fields
     * nor trigger a filter request.
     */
    private boolean preventFiltering = false;
    
    
    public OrderFilterFragment()
    {
        // A retained fragment survives activity re-creation, so _filter and the adapters persist
        // while onCreateView rebuilds the views.
        setRetainInstance(true);
    }

    @Override
    public void setFilter(Object filter)
    {
        // This may run before or after the view exists. updateControls returns early when the
        // views are not there yet, and onCreateView calls it again once they are.
        _filter = (OrderCustomFilter)filter;
        updateControls();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.order_filter_fragment_inline, container, false);
        
        // go through all controls and initialize them
        dpFrom = (SfaDateTimePicker)view.findViewById(R.id.dpFrom);
        dpTo = (SfaDateTimePicker)view.findViewById(R.id.dpTo);
        
        dpDeliveryDateFrom = (SfaDateTimePicker)view.findViewById(R.id.dpDeliveryDateFrom);
        dpDeliveryDateTo = (SfaDateTimePicker)view.findViewById(R.id.dpDeliveryDateTo);
        
        txtCustomerName = (EditText)view.findViewById(R.id.txtCustomerName);
        txtCustomerCode = (EditText)view.findViewById(R.id.txtCustomerCode);
        txtCustomerStreet = (EditText)view.findViewById(R.id.txtCustomerStreet);
        txtCustomerCity = (EditText)view.findViewById(R.id.txtCustomerCity);
        txtOrderNumber = (EditText)view.findViewById(R.id.txtOrderNumber);
        spCustomerSegmentTree = (TreeViewSpinner)view.findViewById(R.id.spCustomerSegment);
        spCustomerChainTree = (TreeViewSpinner)view.findViewById(R.id.spCustomerChain);
        spCustomerNetworkTree = (TreeViewSpinner)view.findViewById(R.id.spCustomerNetwork);
        spDistributor = (Spinner)view.findViewById(R.id.spDistributor);
        spEntityTag = (MultiSpinner)view.findViewById(R.id.spEntityTags);
        spState = (Spinner)view.findViewById(R.id.spState);
        spOrderType = (Spinner)view.findViewById(R.id.spOrderType);
        spOrderInfoType = (Spinner)view.findViewById(R.id.spOrderInfoType);
        
        //load spinners with entities
        loadSegments();
        loadChains();
        // Adapters must be filled before the final updateControls call, because it selects
        // positions inside them. The network tree is not filled here but by loadNetworks, which
        // updateControls or a segment change calls.
        loadDistributors();
        loadEntityTags();
        loadStates();
        loadOrderTypes();
        loadOrderInfoTypes();
        
        // assign events
        dpFrom.setOnChangeListener(new SfaDateTimePicker.OnChangeListener()
        {
            // Only the date part takes part in filtering, so time changes are ignored in all four
            // pickers.
            @Override
            public void onTimeChanged(View view, SfaTime value)
            {
                // do nothing here
            }
            
            @Override
            public void onDateChanged(View view, SfaDate value)
            {
                // Returns while updateControls is restoring the picker, so the value it sets is
                // not written back and no filter request is sent.
                if (preventFiltering)
                    return;
                _filter.from = value;
                onFilterChanged();
            }
        });
        dpTo.setOnChangeListener(new SfaDateTimePicker.OnChangeListener()
        {
            @Override
            public void onTimeChanged(View view, SfaTime value)
            {
                // do nothing here
            }
            
            @Override
            public void onDateChanged(View view, SfaDate value)
            {
                if (preventFiltering)
                    return;
                _filter.to = value;
                onFilterChanged();
            }
        });
        // The delivery date pickers follow the same pattern as the order date pair and write
        // deliveryDateFrom and deliveryDateTo.
        dpDeliveryDateFrom.setOnChangeListener(new SfaDateTimePicker.OnChangeListener()
        {
            
            @Override
            public void onTimeChanged(View view, SfaTime time)
            {
                
            }
            
            @Override
            public void onDateChanged(View view, SfaDate date)
            {
                if (preventFiltering)
                    return;
                _filter.deliveryDateFrom = date;
                onFilterChanged();
            }
        });
        dpDeliveryDateTo.setOnChangeListener(new SfaDateTimePicker.OnChangeListener()
        {
            
            @Override
            public void onTimeChanged(View view, SfaTime time)
            {
                
            }
            
            @Override
            public void onDateChanged(View view, SfaDate date)
            {
                if (preventFiltering)
                    return;
                _filter.deliveryDateTo = date;
                onFilterChanged();
            }
        });
        
        txtCustomerName.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // do nothing
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                // do nothing
            }
            
            @Override
            public void afterTextChanged(Editable s)
            {
                // afterTextChanged runs on each edit, so every keystroke sends a new filter to the
                // activity unless updateControls is the one changing the text.
                if (preventFiltering)
                    return;
                String value = txtCustomerName.getText().toString();
                // An empty box is stored as null, so clearing the text removes the condition
                // rather than filtering for an empty name.
                _filter.customerName = value.isEmpty() ? null : value;
                onFilterChanged();
            }
        });
        
        txtCustomerCode.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // do nothing
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                // do nothing
            }
            
            @Override
            public void afterTextChanged(Editable s)
            {
                if (preventFiltering)
                    return;
                String value = txtCustomerCode.getText().toString();
                // Same empty-to-null rule as the name box, applied to the customer code.
                _filter.customerCode = value.isEmpty() ? null : value;
                onFilterChanged();
            }
        });
        txtCustomerStreet.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // do nothing
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                // do nothing
            }
            
            @Override
            public void afterTextChanged(Editable s)
            {
                if (preventFiltering)
                    return;
                String value = txtCustomerStreet.getText().toString();
                // Street and city go into the fields named customerStreetLike and
                // customerCityLike, while name, code and order number use plain field names.
                _filter.customerStreetLike = value.isEmpty() ? null : value;
                onFilterChanged();
            }
        });
        txtCustomerCity.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // do nothing
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                // do nothing
            }
            
            @Override
            public void afterTextChanged(Editable s)
            {
                if (preventFiltering)
                    return;
                String value = txtCustomerCity.getText().toString();
                _filter.customerCityLike = value.isEmpty() ? null : value;
                onFilterChanged();
            }
        });
        txtOrderNumber.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // do nothing
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                // do nothing
            }
            
            @Override
            public void afterTextChanged(Editable s)
            {
                if (preventFiltering)
                    return;
                String value = txtOrderNumber.getText().toString();
                // An empty order number box is stored as null, like the customer text boxes.
                _filter.orderNumber = value.isEmpty() ? null : value;
                onFilterChanged();
            }
        });
        
        spDistributor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                if (preventFiltering)
                    return;                
                
                // Skips the request when the comparison reports the value unchanged, since a
                // spinner also calls onItemSelected when it is first laid out or re-selected.
                if (EqualUtils.areEqual(_filter.distributorId, spDistributor.getSelectedItem()))
                    return;
                // Position 0 holds the null entry added in loadDistributors, so choosing it clears
                // distributorId. Any other entry stores the distributor's id, not the entity.
                _filter.distributorId = spDistributor.getSelectedItem() == null ? null : (((CustomerDistributor)spDistributor.getSelectedItem()).getId());                
                  
                onFilterChanged();
            }
            
            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
                // do nothing here
            }
        });
        spState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                if (preventFiltering)
                    return;
                
                // Unlike the other spinners, the state spinner stores the OrderState value itself
                // rather than an id. Position 0 (null) clears the condition.
                OrderState value =  spState.getSelectedItem() == null ? null : (OrderState)spState.getSelectedItem();                
                if (EqualUtils.areEqual(_filter.orderState, value))
                    return;
                _filter.orderState = value;                
                onFilterChanged();
            }
            
            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
                // do nothing here
            }
        });
        spOrderType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                if (preventFiltering)
                    return;
                
                // Stores the order type's id. The null entry at position 0 becomes a null id,
                // meaning no order type restriction.
                UUID value =  spOrderType.getSelectedItem() == null ? null : ((OrderType)spOrderType.getSelectedItem()).getId();                
                if (EqualUtils.areEqual(_filter.orderTypeId, value))
                    return;
                _filter.orderTypeId = value;
                onFilterChanged();
            }
            
            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
                // do nothing here
            }
        });
        spOrderInfoType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                if (preventFiltering)
                    return;
                
                // Same id mapping as the order type spinner, with the null entry at position 0
                // clearing orderInfoTypeId.
                UUID value =  spOrderInfoType.getSelectedItem() == null ? null : ((OrderInfoType)spOrderInfoType.getSelectedItem()).getId();                
                if (EqualUtils.areEqual(_filter.orderInfoTypeId, value))
                    return;
                _filter.orderInfoTypeId = value;
                onFilterChanged();
            }
            
            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
                // do nothing here
            }
        });
        
        // update component with new data
        if (_filter != null)
        {
            // When setFilter has not yet been called, the controls keep their defaults until it
            // is, and setFilter then runs updateControls itself.
            updateControls();
        }
                
        return view;
    }
    
    private void updateControls()
    {
        {
            if (dpFrom == null) // dpFrom element is null now, the fragment hasn't been initialized yet
                return;
            // Raised before the first control is touched and lowered only at the end, so none of
            // the listener callbacks fired below changes the filter or notifies the activity.
            preventFiltering = true;
            
            // Null dates are passed through as they are, so the pickers show whatever they display
            // for no selection.
            dpFrom.setSelectedDate(_filter.from);
            dpTo.setSelectedDate(_filter.to);
            dpDeliveryDateFrom.setSelectedDate(_filter.deliveryDateFrom);
            dpDeliveryDateTo.setSelectedDate(_filter.deliveryDateTo);
            
            // control for Customer Name
            txtCustomerName.setText(_filter.customerName);
            // control for Customer Code
            txtCustomerCode.setText(_filter.customerCode);
            // control for Customer Street
            txtCustomerStreet.setText(_filter.customerStreetLike);
            // control for Customer City
            txtCustomerCity.setText(_filter.customerCityLike);
            // control for Order Number
            txtOrderNumber.setText(_filter.orderNumber);
            
            // The network list is rebuilt for the stored segment before the network selection is
            // restored below, so the saved network is looked up in the matching list. Both
            // branches of the conditional give the same value.
            loadNetworks(_filter.customerSegmentId == null ? null : _filter.customerSegmentId);
            
            List<CustomerSegment> segmentList = null;
            // The tree spinners take a list. It holds one entity loaded by id when an id is set,
            // and is null when no segment is chosen.
            if (_filter.customerSegmentId != null)
            {
                segmentList = new ArrayList<CustomerSegment>();
                segmentList.add(SfaApp.getInstance().getDao(CustomerSegment.class).load(_filter.customerSegmentId));
            }
            spCustomerSegmentTree.setSelected(segmentList);
            
            List<CustomerChain> chainList = null;
            if (_filter.customerChainId != null)
            {
                chainList = new ArrayList<CustomerChain>();
                chainList.add(SfaApp.getInstance().getDao(CustomerChain.class).load(_filter.customerChainId));
            }
            spCustomerChainTree.setSelected(chainList);
            
            List<CustomerNetwork> networkList = null;
            if (_filter.customerNetworkId != null)
            {
                networkList = new ArrayList<CustomerNetwork>();
                networkList.add(SfaApp.getInstance().getDao(CustomerNetwork.class).load(_filter.customerNetworkId));
            }
            spCustomerNetworkTree.setSelected(networkList);

            // The id is turned back into an entity through the DAO, and the adapter is searched
            // for that entity to find the spinner position.
            if (_filter.distributorId != null)
            {
                CustomerDistributor value = getDao(CustomerDistributor.class).load(_filter.distributorId);
                int pos = _distributorAdapter.getPosition(value);
                spDistributor.setSelection(pos);
            }
            else
            {
                // Index 0 is the null entry, which stands for no distributor condition.
                spDistributor.setSelection(0);
            }
            
            // Example: for DELIVERED, the list built in loadStates is null, NEW, PROPOSAL,
            // REALIZED, DELIVERED, and so on, so getPosition returns 4 and the spinner selects the
            // fifth row.
            if (_filter.orderState != null)
            {
                int pos = _stateAdapter.getPosition(_filter.orderState);
                spState.setSelection(pos);
            }
            else
            {
                spState.setSelection(0);
            }
            
            if (_filter.orderTypeId != null)
            {
                // As with distributors, the id is loaded as an entity so the adapter can find its
                // position.
                int pos = _orderTypeAdapter.getPosition(getDao(OrderType.class).load(_filter.orderTypeId));
                spOrderType.setSelection(pos);
            }
            else
            {
                spOrderType.setSelection(0);
            }
            
            if (_filter.orderInfoTypeId != null)
            {
                int pos = _orderInfoTypeAdapter.getPosition(getDao(OrderInfoType.class).load(_filter.orderInfoTypeId));
                spOrderInfoType.setSelection(pos);
            }
            else
            {
                spOrderInfoType.setSelection(0);
            }
            
            // Stored tag ids are turned back into EntityTag objects so the multi-spinner can mark
            // them as checked.
            List<EntityTag> tags = CommonListAdapterUtils.getEntityFromIds(_filter.entityTagIds, SfaApp.getInstance().getDao(EntityTag.class));
            CommonListAdapterUtils.updateSelectedItems(spEntityTag, tags);
            // From here on, control changes made by the user again update the filter and notify
            // the activity.
            preventFiltering = false;
        }
    }
    
    /**
     * The same filter object is handed over each time, so the activity sees the fields as the
     * listeners left them. The host activity must implement IMasterContainer, or the cast throws
     * ClassCastException.
     */
    protected void onFilterChanged()
    {
        // notify parent
        if (!preventFiltering)
            ((IMasterContainer)getActivity()).filter(_filter);
    }
    
    /**
     * Only active segments are offered. This fragment is registered as the listener, so selections
     * arrive in onItemsSelectedByTreeView.
     */
    private void loadSegments()
    {
        CustomerSegmentFilter filter = new CustomerSegmentFilter();
        filter.state = EntityState.Active;
        
        List<CustomerSegment> segments = SfaApp.getInstance().getDao(CustomerSegment.class).getByFilter(filter);
        
        spCustomerSegmentTree.setItemsAtOnce(segments);        
        spCustomerSegmentTree.setListener(this);
        spCustomerSegmentTree.setDefaultText(getString(R.string.filter_all));
    }
    
    /**
     * Loads active chains into their tree spinner, using the same setup as segments.
     */
    private void loadChains()
    {
        CustomerChainFilter filter = new CustomerChainFilter();
        filter.state = EntityState.Active;
        
        List<CustomerChain> chains = SfaApp.getInstance().getDao(CustomerChain.class).getByFilter(filter);
        
        spCustomerChainTree.setItemsAtOnce(chains);        
        spCustomerChainTree.setListener(this);
        spCustomerChainTree.setDefaultText(getString(R.string.filter_all));
    }
    
    /**
     * segmentId narrows the networks only when the setting enabling the network–segment relation
     * is on. Otherwise the segment is ignored and all active networks are listed.
     */
    private void loadNetworks(UUID segmentId)
    {
        CustomerNetworkFilter filter = new CustomerNetworkFilter();
        filter.state = EntityState.Active;
        if (Setting.useCustomerNetworkCustomerSegmentRelation())
            filter.segmentId = segmentId;
        
        List<CustomerNetwork> networks = SfaApp.getInstance().getDao(CustomerNetwork.class).getByFilter(filter);
        
        spCustomerNetworkTree.setItemsAtOnce(networks);        
        spCustomerNetworkTree.setListener(this);
        spCustomerNetworkTree.setDefaultText(getString(R.string.filter_all));
    }
    
    /**
     * Active distributors are read through an EntityCollection built from the DAO and the filter,
     * and a null entry is inserted at index 0 to act as the no-restriction choice.
     */
    private void loadDistributors()
    {
        CustomerDistributorFilter filter = new CustomerDistributorFilter();
        filter.state = EntityState.Active;
        
        List<CustomerDistributor> distributors = new EntityCollection<CustomerDistributor>(SfaApp.getInstance().getDao(CustomerDistributor.class), filter);
        distributors.add(0, null);
        _distributorAdapter = Utils.createSimpleEntityAdapter(getActivity(), distributors, new DefaultNameFormatter(R.string.filter_all));
        
        spDistributor.setAdapter(_distributorAdapter);
    }
    
    private void loadEntityTags()
    {
        // Tags of the PRODUCT type are loaded into the multi-spinner, with this fragment as the
        // listener, so choices arrive in onItemsSelected.
        CommonListAdapterUtils.loadEntityTags(getActivity(), CatalogContainer.EntityTagTypes.PRODUCT, spEntityTag, this);
    }
    
    /**
     * Order states are a fixed list in a fixed order rather than loaded from storage. That order
     * determines the spinner positions that updateControls looks up.
     */
    private void loadStates()
    {
        List<OrderState> states = new ArrayList<OrderState>();
        states.add(OrderState.NEW);
        states.add(OrderState.PROPOSAL);
        states.add(OrderState.REALIZED);
        states.add(OrderState.DELIVERED);
        states.add(OrderState.CANCELLED);
        states.add(OrderState.CANCELED_AFTER_REALISED);
        states.add(OrderState.CANCELED_AFTER_DELIVERED);
        // Inserting at index 0 after the seven states shifts them to positions 1 to 7, giving
        // eight entries in all.
        states.add(0, null);
        
        _stateAdapter = Utils.createSimpleObjectAdapter(getActivity(), states, new DefaultContextNameFormatter(R.string.filter_all));
        
        spState.setAdapter(_stateAdapter);
    }    
    
    /**
     * Active order types are loaded, and a null entry is put first as the no-restriction choice,
     * matching the setSelection(0) default in updateControls.
     */
    private void loadOrderTypes()
    {
        OrderTypeFilter filter = new OrderTypeFilter();
        filter.state = EntityState.Active;
        
        List<OrderType> orderTypes = SfaApp.getInstance().getDao(OrderType.class).getByFilter(filter);
        orderTypes.add(0, null);
        _orderTypeAdapter = Utils.createSimpleEntityAdapter(getActivity(), orderTypes, new DefaultNameFormatter(R.string.filter_all));
        
        spOrderType.setAdapter(_orderTypeAdapter);
    }
    
    private void loadOrderInfoTypes()
    {
        OrderInfoTypeFilter filter = new OrderInfoTypeFilter();
        filter.state = EntityState.Active;
        
        // Order info types are read through OrderInfoType's own DAO accessor, then get the same
        // null first entry as the other spinners.
        List<OrderInfoType> orderInfoTypes = OrderInfoType.getDao().getByFilter(filter);
        orderInfoTypes.add(0, null);
        _orderInfoTypeAdapter = Utils.createSimpleEntityAdapter(getActivity(), orderInfoTypes, new DefaultNameFormatter(R.string.filter_all));
        
        spOrderInfoType.setAdapter(_orderInfoTypeAdapter);
    }

    /**
     * Only the tag spinner is handled here. This callback does not check preventFiltering itself,
     * so entityTagIds is written even during updateControls, and only the activity notification is
     * held back by onFilterChanged.
     */
    @Override
    public void onItemsSelected(boolean[] selected, int viewId)
    {
        if (viewId == spEntityTag.getId())
        {
            _filter.entityTagIds = CommonListAdapterUtils.getIdsFromEntity(spEntityTag.getSelected(), true);
            onFilterChanged();
        }
    }
    
    @Override
    public void onItemsSelectedByTreeView(Set<UUID> selected, int viewId)
    {
        // Selections that updateControls restores through setSelected are ignored here, so they
        // change neither the filter nor the network list.
        if (preventFiltering)
            return;
        
        // Each tree spinner is matched by view id in its own block. A callback updates only the
        // field belonging to the view that sent it.
        if (viewId == spCustomerSegmentTree.getId()) 
        { 
            List<CustomerSegment> selectedSegments = spCustomerSegmentTree.getSelected();
            if (selectedSegments != null)
            {
                // Only the first selected segment is kept, so the filter holds at most one segment
                // id. A null selection list clears it.
                _filter.customerSegmentId = selectedSegments.get(0).getId();
            }
            else
            {
                _filter.customerSegmentId = null;
            }
            // The network list is reloaded for the new segment before the activity is notified, so
            // the network choices follow the segment. The stored customerNetworkId is not cleared
            // here.
            loadNetworks(_filter.customerSegmentId == null ? null : _filter.customerSegmentId);
            onFilterChanged();
        } 
        if (viewId == spCustomerChainTree.getId()) 
        { 
            List<CustomerChain> selectedChains = spCustomerChainTree.getSelected();
            if (selectedChains != null)
            {
                // The chain filter keeps just the first selected chain's id, and a null list
                // clears it.
                _filter.customerChainId = selectedChains.get(0).getId();
            }
            else
            {
                _filter.customerChainId = null;
            }
            onFilterChanged();
        } 
        if (viewId == spCustomerNetworkTree.getId()) 
        { 
            List<CustomerNetwork> selectedNetworks = spCustomerNetworkTree.getSelected();
            if (selectedNetworks != null)
            {
                // The network filter likewise keeps only the first selected network's id, and a
                // null list clears it.
                _filter.customerNetworkId = selectedNetworks.get(0).getId();
            }
            else
            {
                _filter.customerNetworkId = null;
            }
            onFilterChanged();
        } 
    }
}
