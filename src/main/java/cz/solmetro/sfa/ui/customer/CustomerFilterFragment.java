/*
 * Shows a panel of inputs (text boxes, single- and multi-select spinners, tree pickers, a sorting
 * radio group and a question-result button) that edit one CustomerFilter and pass it to the
 * hosting activity. onCreateView binds the views and fills each control from DAO queries, mostly
 * for active entities. It then attaches listeners and, if a filter is already set, writes it into
 * the controls through updateControls. Each listener copies one control's value into the matching
 * field of _filter and calls onFilterChanged, which hands the whole filter to the activity as an
 * IMasterContainer. The preventFiltering flag is raised while updateControls writes filter values
 * into the widgets, so the listeners those writes set off neither overwrite the filter nor start a
 * filter call.
 */
package cz.solmetro.sfa.ui.customer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TabHost;

import cz.solmetro.amber.collection.ListOf;
import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LocationSourceType;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.amber.entities.YesNoState;
import cz.solmetro.amber.formatters.DefaultContextNameFormatter;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.ui.MultiSpinner;
import cz.solmetro.amber.ui.OnSingleClickListener;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.treeview.TreeViewSpinner;
import cz.solmetro.amber.utils.EqualUtils;
import cz.solmetro.amber.utils.SimpleEntityAdapter;
import cz.solmetro.amber.utils.SimpleObjectAdapter;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.AreasForCurrentUser;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.CustomerAreaType;
import cz.solmetro.sfa.entities.CustomerChain;
import cz.solmetro.sfa.entities.CustomerDistributor;
import cz.solmetro.sfa.entities.CustomerNetwork;
import cz.solmetro.sfa.entities.CustomerRelation;
import cz.solmetro.sfa.entities.CustomerSegment;
import cz.solmetro.sfa.entities.CustomerState;
import cz.solmetro.sfa.entities.CustomerType;
import cz.solmetro.sfa.entities.CustomerVolumeCategory;
import cz.solmetro.sfa.entities.District;
import cz.solmetro.sfa.entities.EntityTag;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.SkuType;
import cz.solmetro.sfa.filters.CustomerChainFilter;
import cz.solmetro.sfa.filters.CustomerDistributorFilter;
import cz.solmetro.sfa.filters.CustomerFilter;
import cz.solmetro.sfa.filters.CustomerNetworkFilter;
import cz.solmetro.sfa.filters.CustomerQuestionResultFilter;
import cz.solmetro.sfa.filters.CustomerRelationFilter;
import cz.solmetro.sfa.filters.CustomerSegmentFilter;
import cz.solmetro.sfa.filters.CustomerSortingMode;
import cz.solmetro.sfa.filters.CustomerTypeFilter;
import cz.solmetro.sfa.filters.CustomerVolumeCategoryFilter;
import cz.solmetro.sfa.filters.DistrictFilter;
import cz.solmetro.sfa.filters.SkuFilter;
import cz.solmetro.sfa.filters.SkuSortingMode;
import cz.solmetro.sfa.ui.IFilterFragment;
import cz.solmetro.sfa.ui.IMasterContainer;
import cz.solmetro.sfa.ui.questionresultfilter.QuestionResultSelectionActivity;
import cz.solmetro.sfa.utils.CommonListAdapterUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Implements both multi-select listener interfaces itself, so the load methods pass this to each
 * MultiSpinner and TreeViewSpinner. The callbacks then tell the controls apart by comparing the
 * view id they receive with each control's getId().
 */
public class CustomerFilterFragment extends FragmentBase implements IFilterFragment, MultiSpinner.MultiSpinnerListener,
                                                                    TreeViewSpinner.TreeViewSpinnerListener
{
    /**
     * The filter being edited, which is owned by the caller of setFilter and changed in place by
     * every listener. It stays null until setFilter runs, so any listener that fires before then
     * would dereference null.
     */
    private CustomerFilter _filter;
    /**
     * True only while updateControls is copying the filter into the widgets. Every listener except
     * the radio group's returns early while it is set, and onFilterChanged checks it again, so
     * programmatic setText, setSelection and setSelected calls never feed back into the filter or
     * the activity.
     */
    private boolean preventFiltering;

    private TreeViewSpinner spCustomerTypeTree;
    private TreeViewSpinner spCustomerSegmentTree;
    private TreeViewSpinner spCustomerChainTree;
    private TreeViewSpinner spCustomerNetworkTree;
    private Spinner spCustomerDistributor;
    private EditText lblDataIco;
    private EditText lblDataCode;
    private EditText lblDataName;
    private EditText lblDataStreet;
    private EditText lblDataCity;
    private EditText lblDataContactName;
    private MultiSpinner spState;
    private MultiSpinner spLocation;
    private MultiSpinner spEntityTag;
    private MultiSpinner spRelation;
    private Spinner spAfterFrequency;
    private Spinner spIsWholesale;
    private Spinner spArea;
    private Spinner spDistrict;
    private Spinner spOwnArea;
    private RadioGroup rgSortingMode;
    private MultiSpinner spVolumeCategory;
    private Spinner spSubscribedSku;
    private Spinner spNotSubscribedSku;
    private Button btnQuestionResult;

    /**
     * Adapters kept in fields because updateControls needs getPosition on them to turn a stored
     * filter value back into a spinner index. Every list behind them except the state, location
     * and relation lists starts with a null entry at index 0 that stands for no restriction.
     */
    private SimpleObjectAdapter<YesNoState> _afterFrequencyAdapter;
    private SimpleObjectAdapter<YesNoState> _isWholesaleAdapter;
    private SimpleObjectAdapter<OrgUnit> _areaAdapter;
    private SimpleObjectAdapter<District> _districtAdapter;
    private SimpleObjectAdapter<CustomerAreaType> _ownAreaAdapter;
    private SimpleEntityAdapter<CustomerDistributor> _customerDistributorAdapter;
    private SimpleEntityAdapter<Sku> _subscribedSkuAdapter;
    private SimpleEntityAdapter<Sku> _notSubscribedSkuAdapter;

    /**
     * Null when the inflated layout has no view with id tab_host; initializeTabs checks for this
     * before building the tabs.
     */
    private TabHost tabHost;

    /**
     * A retained instance keeps _filter and the adapters across configuration changes, while
     * Android still calls onCreateView again for the new views, which is why onCreateView
     * reapplies an existing filter.
     */
    public CustomerFilterFragment()
    {
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        View view = inflater.inflate(R.layout.customer_filter_inline_fragment, container, false);

        tabHost = (TabHost) view.findViewById(R.id.tab_host);
        spCustomerTypeTree = (TreeViewSpinner) view.findViewById(R.id.filter_type_input);
        spCustomerSegmentTree = (TreeViewSpinner) view.findViewById(R.id.filter_segment_input);
        spCustomerChainTree = (TreeViewSpinner) view.findViewById(R.id.filter_chain_input);
        spCustomerNetworkTree = (TreeViewSpinner) view.findViewById(R.id.filter_network_input);
        spCustomerDistributor = (Spinner) view.findViewById(R.id.filter_input_distributor);
        lblDataIco = (EditText) view.findViewById(R.id.txtIco);
        lblDataCode = (EditText) view.findViewById(R.id.filter_input_id);
        lblDataName = (EditText) view.findViewById(R.id.filter_input_name);
        lblDataStreet = (EditText) view.findViewById(R.id.filter_input_street);
        lblDataCity = (EditText) view.findViewById(R.id.filter_input_city);
        lblDataContactName = (EditText) view.findViewById(R.id.filter_input_contact);
        spState = (MultiSpinner) view.findViewById(R.id.filter_input_state);
        spEntityTag = (MultiSpinner) view.findViewById(R.id.filter_input_entity_tag);
        spRelation = (MultiSpinner) view.findViewById(R.id.filter_input_relation);
        spLocation = (MultiSpinner) view.findViewById(R.id.filter_input_locations);
        spAfterFrequency = (Spinner) view.findViewById(R.id.filter_input_not_visited);
        spIsWholesale = (Spinner) view.findViewById(R.id.filter_input_is_wholesale);
        spArea = (Spinner) view.findViewById(R.id.filter_input_area);
        spOwnArea = (Spinner) view.findViewById(R.id.filter_input_own_area);
        spDistrict = (Spinner) view.findViewById(R.id.filter_input_district);
        rgSortingMode = (RadioGroup) view.findViewById(R.id.rgSortingMode);
        spVolumeCategory = (MultiSpinner) view.findViewById(R.id.filter_input_volume_category);
        spSubscribedSku = (Spinner) view.findViewById(R.id.filter_input_subscribed_sku);
        spNotSubscribedSku = (Spinner) view.findViewById(R.id.filter_input_not_subscribed_sku);
        btnQuestionResult = (Button) view.findViewById(R.id.filter_input_question_result);

        // The controls must be filled before the listeners are attached and before updateControls
        // runs, because updateControls looks up selection positions in the adapters these calls
        // create.
        loadStates();
        loadLocations();
        loadAfterFrequencyList();
        loadIsWholesaleList();
        loadAreas();
        loadDistrict();
        loadOwnAreaList();
        loadChains();
        loadDistributors();
        loadSegments();
        loadTypes();
        loadEntityTags();
        // Creates one radio button per sorting mode. It must run before rgSortingMode.check in
        // updateControls, because the button ids are what check refers to.
        loadSortingModes();
        loadRelations();
        loadVolumeCategories();
        loadSubscribedSkus();

        //Control events handlers
        lblDataCode.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                // Text-box listeners map an empty box to null, so clearing a box removes that
                // criterion rather than filtering on an empty string.
                if (preventFiltering) return;

                String newValue = lblDataCode.getText().toString();
                // For example, typing "A1" sets Code to "A1"; deleting both characters sets it
                // back to null, and either way the activity is asked to filter again.
                _filter.Code = newValue.isEmpty() ? null : newValue;
                onFilterChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
        });

        lblDataName.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                if (preventFiltering) return;

                String newValue = lblDataName.getText().toString();
                _filter.NameLike = newValue.isEmpty() ? null : newValue;
                onFilterChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
        });

        lblDataStreet.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                if (preventFiltering) return;

                String newValue = lblDataStreet.getText().toString();
                _filter.StreetLike = newValue.isEmpty() ? null : newValue;
                onFilterChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
        });

        lblDataCity.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                if (preventFiltering) return;

                String newValue = lblDataCity.getText().toString();
                _filter.CityLike = newValue.isEmpty() ? null : newValue;
                onFilterChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
        });

        lblDataContactName.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                if (preventFiltering) return;

                String newValue = lblDataContactName.getText().toString();
                _filter.ContactNameLike = newValue.isEmpty() ? null : newValue;
                onFilterChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
        });

        lblDataIco.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                if (preventFiltering) return;

                String newValue = lblDataIco.getText().toString();
                // The ICO box writes IcoRightLike, the only text field that does not go through
                // the NameLike/StreetLike-style *Like fields with the same pattern as the others.
                _filter.IcoRightLike = newValue.isEmpty() ? null : newValue;
                onFilterChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
        });

        spCustomerDistributor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                if (preventFiltering) return;

                // Index 0 of the adapter holds null, so choosing the first entry yields a null id
                // and removes the distributor restriction.
                UUID newValue = spCustomerDistributor.getSelectedItem() == null ? null : ((CustomerDistributor) spCustomerDistributor
                        .getSelectedItem()).getId();
                // Spinner selection callbacks can arrive on a later layout pass, after
                // updateControls has already cleared preventFiltering. Comparing with the current
                // filter value keeps such a repeat of the same selection from triggering another
                // filter call.
                if (EqualUtils.areEqual(_filter.distributorId, newValue))
                {
                    return;
                }
                _filter.distributorId = newValue;
                onFilterChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        spAfterFrequency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                if (preventFiltering) return;

                // YesNoState.getBooleanValue gives the tri-state Boolean stored in the filter; the
                // leading null entry yields null, meaning both yes and no customers pass.
                Boolean newValue = spAfterFrequency.getSelectedItem() == null ? null : ((YesNoState) spAfterFrequency.getSelectedItem())
                        .getBooleanValue();
                if (EqualUtils.areEqual(_filter.AfterFrequency, newValue))
                {
                    return;
                }

                _filter.AfterFrequency = newValue;
                onFilterChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });
        spIsWholesale.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                if (preventFiltering) return;

                Boolean newValue = spIsWholesale.getSelectedItem() == null ? null : ((YesNoState) spIsWholesale.getSelectedItem())
                        .getBooleanValue();
                if (EqualUtils.areEqual(_filter.IsWholesale, newValue))
                {
                    return;
                }

                _filter.IsWholesale = newValue;
                onFilterChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        spOwnArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                if (preventFiltering) return;

                // The own-area choice is stored as a Boolean taken from CustomerAreaType, and the
                // leading null entry again clears it.
                Boolean newValue = spOwnArea.getSelectedItem() == null ? null : ((CustomerAreaType) spOwnArea.getSelectedItem())
                        .getBooleanValue();
                if (EqualUtils.areEqual(_filter.OwnArea, newValue))
                {
                    return;
                }

                _filter.OwnArea = newValue;
                onFilterChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        spArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                if (preventFiltering) return;

                // Area entries come from AreasForCurrentUser (see loadAreas), and only the OrgUnit
                // id is kept in the filter.
                UUID newValue = spArea.getSelectedItem() == null ? null : ((OrgUnit) spArea.getSelectedItem()).getId();
                if (EqualUtils.areEqual(_filter.areaId, newValue))
                {
                    return;
                }
                _filter.areaId = newValue;
                onFilterChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });
        
        spDistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                if (preventFiltering) return;

                UUID newValue = spDistrict.getSelectedItem() == null ? null : ((District) spDistrict.getSelectedItem()).getId();
                if (EqualUtils.areEqual(_filter.districtId, newValue))
                {
                    return;
                }
                _filter.districtId = newValue;
                onFilterChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        spSubscribedSku.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                if (preventFiltering) return;

                // The subscribed and not-subscribed SKU spinners share one SKU list but write
                // separate filter fields, so both criteria can be set at once.
                UUID newValue = spSubscribedSku.getSelectedItem() == null ? null : ((Sku) spSubscribedSku.getSelectedItem()).getId();
                if (EqualUtils.areEqual(_filter.subscribedSkuId, newValue))
                {
                    return;
                }

                _filter.subscribedSkuId = newValue;
                onFilterChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        spNotSubscribedSku.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                if (preventFiltering) return;

                UUID newValue = spNotSubscribedSku.getSelectedItem() == null ? null : ((Sku) spNotSubscribedSku.getSelectedItem())
                        .getId();
                if (EqualUtils.areEqual(_filter.notSubscribedSkuId, newValue))
                {
                    return;
                }

                _filter.notSubscribedSkuId = newValue;
                onFilterChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        rgSortingMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(RadioGroup rg, int id)
            {
                // Radio button ids were set to enum ordinals in loadSortingModes, so the checked
                // id indexes straight into values(). For example, the button for the mode with
                // ordinal 2 has id 2 and maps back to values()[2]. There is no preventFiltering
                // check here; onFilterChanged suppresses the call during updateControls instead.
                _filter.sortingMode = CustomerSortingMode.values()[id];
                onFilterChanged();
            }
        });

        // question results for customer select
        btnQuestionResult.setOnClickListener(new OnSingleClickListener()
        {
            @Override
            public void onSingleClick(View view)
            {
                // Opens the question-result picker; request code 11 must match the check in
                // onActivityResult, where the returned criterion is read.
                Intent intent = new Intent(getContext(), QuestionResultSelectionActivity.class);
                startActivityForResult(intent, 11);
            }
        });

        // Set when setFilter ran before the views existed or when the retained fragment recreates
        // its views; without this the new widgets would show defaults while _filter held other
        // values.
        if (_filter != null)
        {
            updateControls();
        }

        initializeTabs();

        return view;
    }

    /**
     * Copies every field of _filter into its control, the reverse of the listeners. It must see
     * preventFiltering raised so that the setText and setSelection calls do not echo back into the
     * filter.
     */
    private void updateControls()
    {
        // setFilter can be called before onCreateView, when no views are bound; the filter is then
        // applied later from onCreateView.
        if (lblDataCode == null)
        {
            return;
        }
        
        preventFiltering = true;
        lblDataCode.setText(_filter.Code);
        lblDataName.setText(_filter.NameLike);
        lblDataStreet.setText(_filter.StreetLike);
        lblDataCity.setText(_filter.CityLike);
        lblDataContactName.setText(_filter.ContactNameLike);
        lblDataIco.setText(_filter.IcoRightLike);
        // Networks are reloaded for the stored segment before the network tree's selection is
        // restored, so the tree lists the networks that match that segment.
        loadNetworks(_filter.segmentId == null ? null : _filter.segmentId);
        {
            // A tree picker takes a list of selected entities. A stored id is loaded into a
            // one-element list, while a null list clears the selection and shows the default text.
            List<CustomerType> customerTypes = new ArrayList<>();
            CustomerType type = null;
            if(_filter.typeId != null) {
                type= SfaApp.getInstance().getDao(CustomerType.class).load(_filter.typeId);
                customerTypes.add(type);
            } else {
                customerTypes = null;
            }
            spCustomerTypeTree.setSelected(customerTypes);
        }

        {
            List<CustomerSegment> customerSegments = new ArrayList<>();
            CustomerSegment segment = null;
            if(_filter.segmentId != null) {
                segment= SfaApp.getInstance().getDao(CustomerSegment.class).load(_filter.segmentId);
                customerSegments.add(segment);
            } else {
                customerSegments = null;
            }
            spCustomerSegmentTree.setSelected(customerSegments);
        }

        {
            List<CustomerChain> customerChains = new ArrayList<>();
            CustomerChain chain = null;
            if(_filter.chainId != null) {
                chain= SfaApp.getInstance().getDao(CustomerChain.class).load(_filter.chainId);
                customerChains.add(chain);
            } else {
                customerChains = null;
            }
            spCustomerChainTree.setSelected(customerChains);
        }

        {
            List<CustomerNetwork> customerNetworks = new ArrayList<>();
            CustomerNetwork network = null;
            if(_filter.networkId != null) {
                network= SfaApp.getInstance().getDao(CustomerNetwork.class).load(_filter.networkId);
                customerNetworks.add(network);
            } else {
                customerNetworks = null;
            }
            spCustomerNetworkTree.setSelected(customerNetworks);
        }

        // State and location selections are stored as the enum values themselves, so they go back
        // into the multi-spinners without conversion.
        spState.setSelected(_filter.states);
        spLocation.setSelected(_filter.locationSources);
        // Tag and relation filters hold ids, so the entities are loaded through their DAOs before
        // being marked as selected.
        CommonListAdapterUtils.updateSelectedItems(spEntityTag,
                CommonListAdapterUtils.<EntityTag>getEntityFromIds(_filter.entityTagIds, SfaApp.getInstance().getDao(EntityTag.class)));
        CommonListAdapterUtils.updateSelectedItems(spRelation,
                CommonListAdapterUtils.<CustomerRelation>getEntityFromIds(_filter.relationIds, SfaApp.getInstance().getDao(CustomerRelation.class)));

        if (_filter.AfterFrequency != null)
        {
            // A stored Boolean is turned back into its YesNoState and located in the adapter; null
            // selects index 0, the no-restriction entry.
            spAfterFrequency.setSelection(_afterFrequencyAdapter.getPosition(YesNoState.toEnum(_filter.AfterFrequency)));
        } else
        {
            spAfterFrequency.setSelection(0);
        }
        if (_filter.IsWholesale != null)
        {
            spIsWholesale.setSelection(_isWholesaleAdapter.getPosition(YesNoState.toEnum(_filter.IsWholesale)));
        } else
        {
            spIsWholesale.setSelection(0);
        }

        if (_filter.OwnArea != null)
        {
            spOwnArea.setSelection(_ownAreaAdapter.getPosition(CustomerAreaType.toEnum(_filter.OwnArea)));
        } else
        {
            spOwnArea.setSelection(0);
        }

        if (_filter.areaId != null)
        {
            // The area is loaded from the DAO and passed as an entity, whereas the distributor and
            // SKU spinners below are passed the bare id.
            spArea.setSelection(_areaAdapter.getPosition(getDao(OrgUnit.class).<OrgUnit>load(_filter.areaId)));
        } else
        {
            spArea.setSelection(0);
        }
        
        if (_filter.districtId != null)
        {
            spDistrict.setSelection(_districtAdapter.getPosition(getDao(District.class).<District>load(_filter.districtId)));
        } else
        {
            spDistrict.setSelection(0);
        }
        
        if (_filter.distributorId != null)
        {
            // The entity adapter's getPosition is given the UUID directly instead of a loaded
            // entity.
            spCustomerDistributor.setSelection(_customerDistributorAdapter.getPosition(_filter.distributorId));
        } else
        {
            spCustomerDistributor.setSelection(0);
        }

        spVolumeCategory.setSelected(CommonListAdapterUtils.<CustomerVolumeCategory>getEntityFromIds(_filter.volumeCategoryIds,
                SfaApp.getInstance().getDao(CustomerVolumeCategory.class)));

        if (_filter.subscribedSkuId != null)
        {
            spSubscribedSku.setSelection(_subscribedSkuAdapter.getPosition(_filter.subscribedSkuId));
        } else
        {
            spSubscribedSku.setSelection(0);
        }
        if (_filter.notSubscribedSkuId != null)
        {
            spNotSubscribedSku.setSelection(_notSubscribedSkuAdapter.getPosition(_filter.notSubscribedSkuId));
        } else
        {
            spNotSubscribedSku.setSelection(0);
        }

        // With no stored sorting mode the radio group keeps whichever button is already checked.
        if (_filter.sortingMode != null)
        {
            // check fires onCheckedChanged, which rewrites sortingMode with the same value; its
            // onFilterChanged call is suppressed because preventFiltering is still true.
            rgSortingMode.check(_filter.sortingMode.ordinal());
        }

        updateQuestionResultControl();

        // Cleared last, so that only user actions made after the controls are in sync reach the
        // filter.
        preventFiltering = false;
    }

    /**
     * Shows the current question-result criterion as the button's text. Any exception from reading
     * it is logged and then rethrown unchecked, so a failure here stops the caller instead of
     * leaving the button unchanged.
     */
    private void updateQuestionResultControl()
    {
        try
        {
            btnQuestionResult.setText(_filter.questionResult.asString());
        } catch (Exception e)
        {
            LogMessage.logException(e);
            throw new RuntimeException(e);
        }
    }

    /**
     * The customer states are listed in a fixed order rather than from CustomerState.values(), so
     * this list decides which states can be chosen and in what order.
     */
    private void loadStates()
    {
        List<CustomerState> customerStates = new ArrayList<>();
        customerStates.add(CustomerState.NEW);
        customerStates.add(CustomerState.ACTIVE);
        customerStates.add(CustomerState.UNDECIDED);
        customerStates.add(CustomerState.POTENTIAL);
        customerStates.add(CustomerState.INACTIVE);
        customerStates.add(CustomerState.DISCARDED);

        // The filter_all string is passed as the text shown in place of a selection.
        spState.setItems(customerStates, getString(R.string.filter_all), this);
    }

    /**
     * Location source types are listed explicitly, in the same way as the states.
     */
    private void loadLocations()
    {
        List<LocationSourceType> locations = new ArrayList<>();
        locations.add(LocationSourceType.NOT_SET);
        locations.add(LocationSourceType.GPS);
        locations.add(LocationSourceType.NETWORK);
        locations.add(LocationSourceType.MANUAL);
        locations.add(LocationSourceType.GEOCODING);
        locations.add(LocationSourceType.UNKNOWN);

        spLocation.setItems(locations, getString(R.string.filter_all), this);
    }

    /**
     * Only entity tags of the customer tag type are loaded, through the shared helper that also
     * attaches this fragment as the listener.
     */
    private void loadEntityTags()
    {
        CommonListAdapterUtils.loadEntityTags(getActivity(), CatalogContainer.EntityTagTypes.CUSTOMER, spEntityTag, this);
    }

    private void loadAfterFrequencyList()
    {
        List<YesNoState> list = new ArrayList<>();
        list.add(YesNoState.Yes);
        list.add(YesNoState.No);
        // The null entry is inserted at the front after Yes and No, giving [null, Yes, No];
        // updateControls relies on index 0 being the no-restriction entry.
        list.add(0, null);

        // DefaultContextNameFormatter receives the filter_all string resource, which this spinner
        // uses for its labels.
        _afterFrequencyAdapter = Utils.<YesNoState>createSimpleObjectAdapter(getActivity(), list,
                new DefaultContextNameFormatter(R.string.filter_all));
        spAfterFrequency.setAdapter(_afterFrequencyAdapter);
    }

    private void loadIsWholesaleList()
    {
        List<YesNoState> list = new ArrayList<>();
        list.add(YesNoState.Yes);
        list.add(YesNoState.No);
        list.add(0, null);

        _isWholesaleAdapter = Utils.<YesNoState>createSimpleObjectAdapter(getActivity(), list,
                new DefaultContextNameFormatter(R.string.filter_all));
        spIsWholesale.setAdapter(_isWholesaleAdapter);
    }

    private void loadAreas()
    {

        // ListOf wraps the AreasForCurrentUser collection in a List so the null entry can be
        // inserted at index 0.
        List<OrgUnit> areas = new ListOf<OrgUnit>(new AreasForCurrentUser());
        areas.add(0, null);
        _areaAdapter = Utils.<OrgUnit>createSimpleObjectAdapter(getActivity(), areas, new DefaultNameFormatter(R.string.filter_all));
        spArea.setAdapter(_areaAdapter);
    }

    private void loadDistrict()
    {
        DistrictFilter filter = new DistrictFilter();
        filter.state = EntityState.Active;
        // Only active districts are offered. A stored districtId that is no longer active will not
        // be found in this list when updateControls looks it up.
        List<District> districts = SfaApp.getInstance().getDao(District.class).getByFilter(filter);
        // The list returned by getByFilter is modified directly, so it must be a mutable list.
        districts.add(0, null);
        _districtAdapter = Utils.<District>createSimpleObjectAdapter(getActivity(), districts, new DefaultNameFormatter(R.string.filter_all));
        spDistrict.setAdapter(_districtAdapter);
    }

    /**
     * [null, OWN, NOT_OWN]: index 0 clears the own-area criterion, and the other two map to a
     * Boolean through getBooleanValue.
     */
    private void loadOwnAreaList()
    {
        List<CustomerAreaType> list = new ArrayList<>();
        list.add(CustomerAreaType.OWN);
        list.add(CustomerAreaType.NOT_OWN);
        list.add(0, null);

        _ownAreaAdapter = Utils.<CustomerAreaType>createSimpleObjectAdapter(getActivity(), list, new DefaultContextNameFormatter(
                R.string.filter_all));
        spOwnArea.setAdapter(_ownAreaAdapter);
    }

    private void loadTypes()
    {
        CustomerTypeFilter filter = new CustomerTypeFilter();
        filter.state = EntityState.Active;
        List<CustomerType> customerTypes = SfaApp.getInstance().getDao(CustomerType.class).getByFilter(filter);
        // setItemsAtOnce loads the whole list into the tree picker. The three tree loaders also
        // register this fragment as listener and set the filter_all text as the empty-selection
        // label.
        spCustomerTypeTree.setItemsAtOnce(customerTypes);
        spCustomerTypeTree.setListener(this);
        spCustomerTypeTree.setDefaultText(getString(R.string.filter_all));
    }

    private void loadSegments()
    {
        CustomerSegmentFilter filter = new CustomerSegmentFilter();
        filter.state = EntityState.Active;
        List<CustomerSegment> customerSegments = SfaApp.getInstance().getDao(CustomerSegment.class).getByFilter(filter);
        spCustomerSegmentTree.setItemsAtOnce(customerSegments);
        spCustomerSegmentTree.setListener(this);
        spCustomerSegmentTree.setDefaultText(getString(R.string.filter_all));
    }

    private void loadChains()
    {
        CustomerChainFilter filter = new CustomerChainFilter();
        filter.state = EntityState.Active;
        List<CustomerChain> customerChains = SfaApp.getInstance().getDao(CustomerChain.class).getByFilter(filter);
        spCustomerChainTree.setItemsAtOnce(customerChains);
        spCustomerChainTree.setListener(this);
        spCustomerChainTree.setDefaultText(getString(R.string.filter_all));
    }

    /**
     * Called at startup with no segment and again whenever the segment changes or a filter is
     * applied, each time replacing the network tree's items.
     */
    private void loadNetworks(UUID segmentId)
    {
        CustomerNetworkFilter filter = new CustomerNetworkFilter();
        filter.state = EntityState.Active;
        // Networks are narrowed to the chosen segment only when this setting is on; otherwise
        // every active network is listed whatever segment is chosen.
        if (Setting.useCustomerNetworkCustomerSegmentRelation())
        {
            filter.segmentId = segmentId;
        }
        List<CustomerNetwork> customerNetworks = SfaApp.getInstance().getDao(CustomerNetwork.class).getByFilter(filter);
        spCustomerNetworkTree.setItemsAtOnce(customerNetworks);
        spCustomerNetworkTree.setListener(this);
        spCustomerNetworkTree.setDefaultText(getString(R.string.filter_all));
    }

    private void loadDistributors()
    {
        CustomerDistributorFilter filter = new CustomerDistributorFilter();
        filter.state = EntityState.Active;
        // EntityCollection is built from the DAO and the active-state filter, then given the null
        // no-restriction entry at index 0 like the plain lists.
        EntityCollection<CustomerDistributor> list = new EntityCollection<>(SfaApp.getInstance().getDao(CustomerDistributor.class), filter);
        list.add(0, null);

        _customerDistributorAdapter = Utils.<CustomerDistributor>createSimpleEntityAdapter(getActivity(), list, new DefaultNameFormatter(
                R.string.filter_all));
        spCustomerDistributor.setAdapter(_customerDistributorAdapter);
    }

    private void loadRelations()
    {
        CustomerRelationFilter filter = new CustomerRelationFilter();
        filter.state = EntityState.Active;
        // Relations get no null entry because a MultiSpinner represents no restriction as an empty
        // selection.
        EntityCollection<CustomerRelation> list = new EntityCollection<>(SfaApp.getInstance().getDao(CustomerRelation.class), filter);

        spRelation.setItems(list, getActivity().getString(R.string.filter_all), this);
    }

    private void loadSortingModes()
    {
        for (CustomerSortingMode sm : CustomerSortingMode.values()) {

            String label = sm.getName(getActivity());
            RadioButton rb = new RadioButton(getContext());
            rb.setText(label);
            // The radio button id equals the enum ordinal, which is what lets onCheckedChanged and
            // updateControls convert between checked id and sorting mode.
            rb.setId(sm.ordinal());

            rgSortingMode.addView(rb);
        }
    }

    private void loadVolumeCategories()
    {
        CustomerVolumeCategoryFilter filter = new CustomerVolumeCategoryFilter();
        filter.state = EntityState.Active;
        List<CustomerVolumeCategory> list = SfaApp.getInstance().getDao(CustomerVolumeCategory.class).getByFilter(filter);
        spVolumeCategory.setItems(list, getString(R.string.filter_all), this);
    }

    /**
     * Fills both SKU spinners from one query of active SKUs of the sale type, sorted by name, so
     * both show the same entries in the same order.
     */
    private void loadSubscribedSkus()
    {
        SkuFilter filter = new SkuFilter();
        filter.state = EntityState.Active;
        filter.typeUid = SkuType.SaleTypeUid;
        filter.sortingMode = SkuSortingMode.NAME;

        List<Sku> skus = SfaApp.getInstance().getDao(Sku.class).getByFilter(filter);
        // The null entry added at index 0 appears in both spinners, since both adapters are built
        // over this same list.
        skus.add(0, null);

        _subscribedSkuAdapter = Utils.<Sku>createSimpleEntityAdapter(getActivity(), skus, new DefaultNameFormatter(R.string.filter_all));
        spSubscribedSku.setAdapter(_subscribedSkuAdapter);
        _notSubscribedSkuAdapter = Utils.<Sku>createSimpleEntityAdapter(getActivity(), skus, new DefaultNameFormatter(R.string.filter_all));
        spNotSubscribedSku.setAdapter(_notSubscribedSkuAdapter);
    }

    /**
     * Hands the whole filter, not just the changed field, to the hosting activity, which must
     * implement IMasterContainer or the cast fails.
     */
    protected void onFilterChanged()
    {
        if (preventFiltering == false)
        {
            ((IMasterContainer) getActivity()).filter(_filter);
        }
    }

    /**
     * Replaces the edited filter with the caller's object and shows it in the controls, or defers
     * that to onCreateView when the views are not yet created.
     */
    @Override
    public void setFilter(Object filter)
    {
        _filter = (CustomerFilter) filter;
        updateControls();
    }

    /**
     * Called by every MultiSpinner; id is the view id of the spinner whose selection changed.
     */
    @Override
    public void onItemsSelected(boolean[] checked, int id)
    {
        if (preventFiltering)
        {
            return;
        }

        // Enum-based spinners store the selected values as they are, while entity-based spinners
        // store lists of ids built by getIdsFromEntity.
        if (spState.getId() == id)
        {
            _filter.states = spState.getSelected();
        } else if (spEntityTag.getId() == id)
        {
            _filter.entityTagIds = CommonListAdapterUtils.getIdsFromEntity(spEntityTag.getSelected(), true);
        } else if (spRelation.getId() == id)
        {
            _filter.relationIds = CommonListAdapterUtils.getIdsFromEntity(spRelation.getSelected(), true);
        } else if (spLocation.getId() == id)
        {
            _filter.locationSources = spLocation.getSelected();
        } else if (spVolumeCategory.getId() == id)
        {
            _filter.volumeCategoryIds = CommonListAdapterUtils.getIdsFromEntity(spVolumeCategory.getSelected(), true);
        }

        // Runs even when the id matches no known spinner, in which case the unchanged filter is
        // sent again.
        onFilterChanged();
    }

    /**
     * Called by every tree picker. A picker's getSelected returns null when nothing is chosen;
     * otherwise only the first selected entity's id is kept, so each tree criterion is a single
     * id.
     */
    @Override
    public void onItemsSelectedByTreeView(Set<UUID> uuids, int id)
    {
        if (preventFiltering)
        {
            return;
        }

        if (id == spCustomerTypeTree.getId())
        {
            List selectionTree = spCustomerTypeTree.getSelected();
            if (selectionTree != null)
            {
                _filter.typeId = ((CustomerType) selectionTree.get(0)).getId();
            } else
            {
                _filter.typeId = null;
            }
            onFilterChanged();
        }
        if (id == spCustomerSegmentTree.getId())
        {
            List selectionTree = spCustomerSegmentTree.getSelected();
            if (selectionTree != null)
            {
                _filter.segmentId = ((CustomerSegment) selectionTree.get(0)).getId();
            } else
            {
                _filter.segmentId = null;
            }
            // Changing the segment reloads the network tree so its entries follow the new segment,
            // when the segment-network setting is on. The stored networkId is left as it is.
            loadNetworks(_filter.segmentId == null ? null : _filter.segmentId);
            onFilterChanged();
        }
        if (id == spCustomerChainTree.getId())
        {
            List selectionTree = spCustomerChainTree.getSelected();
            if (selectionTree != null)
            {
                _filter.chainId = ((CustomerChain) selectionTree.get(0)).getId();
            } else
            {
                _filter.chainId = null;
            }
            onFilterChanged();
        }
        if (id == spCustomerNetworkTree.getId())
        {
            List selectionTree = spCustomerNetworkTree.getSelected();
            if (selectionTree != null)
            {
                _filter.networkId = ((CustomerNetwork) selectionTree.get(0)).getId();
            } else
            {
                _filter.networkId = null;
            }
            onFilterChanged();
        }
    }

    /**
     * Receives the question-result picker's answer. A cancelled picker or any other request code
     * leaves the filter untouched.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 11 && resultCode == Activity.RESULT_OK)
        {
            // The picker returns the criterion as a Serializable extra under this key, and it
            // replaces the filter's questionResult as a whole.
            CustomerQuestionResultFilter customerQuestionResultFilter = (CustomerQuestionResultFilter) data
                    .getSerializableExtra("CustomerQuestionResultFilter");

            _filter.questionResult = customerQuestionResultFilter;
            updateQuestionResultControl();

            onFilterChanged();
        }
    }

    private void initializeTabs()
    {
        // Tabs are built only when the layout provides a TabHost; without one the filter and
        // sorting panels are shown as laid out.
        if (tabHost != null)
        {
            // create the tabs.
            // In order to create tabs you must use the setup() method of the TabHost.
            // All we are doing here is assigning a tag to refer to later on and setting a title that will be displayed to the user
            tabHost.setup();

            // Each tab shows an existing panel from the inflated layout, the filter inputs on one
            // tab and the sorting radio group on the other.
            TabHost.TabSpec spec = tabHost.newTabSpec("tab_filter").setIndicator(getString(R.string.filter)).setContent(R.id.pnlFilter);
            tabHost.addTab(spec);

            spec = tabHost.newTabSpec("tab_sorting").setIndicator(getString(R.string.sorting)).setContent(R.id.pnlFilterSorting);
            tabHost.addTab(spec);

            // Starts on the filter tab, index 0.
            tabHost.setCurrentTab(0);
        }
    }
}
