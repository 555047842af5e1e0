/*
 * Filter form for receipts that edits a ReceiptFilter owned by a provider, which is the parent
 * fragment if there is one and otherwise the activity. onCreate resolves the provider.
 * onCreateView finds the views and fills the paid, overdue and state spinners, each starting with
 * a null entry. onActivityCreated then copies the filter's current values into the controls, and
 * this order matters because updateControls looks up spinner positions in adapters that must
 * already be set. updateFilter does the reverse: it writes every control back into the provider's
 * filter and calls notifyListener.
 */
package cz.solmetro.sfa.ui.invoices;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import cz.solmetro.amber.entities.YesNoState;
import cz.solmetro.amber.formatters.DefaultContextNameFormatter;
import cz.solmetro.amber.ui.SfaDateTimePicker;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.utils.SimpleObjectAdapter;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ReceiptState;
import cz.solmetro.sfa.filters.ReceiptFilter;

import java.util.ArrayList;
import java.util.List;

public class ReceiptFilterFragment extends FragmentBase implements AdapterView.OnItemSelectedListener{

    /**
     * The provider is resolved in onCreate and used both to fill the controls and to receive the
     * edited values.
     */
    private IReceiptFilterProvider _filterProvider;

    private EditText txtFiscalCode;
    private Spinner spPaid;
    private Spinner spOverdue;
    private Spinner spState;
    private SfaDateTimePicker dpFromDueDate;
    private SfaDateTimePicker dpToDueDate;
    private SfaDateTimePicker dpFromIssuDate;
    private SfaDateTimePicker dpToIssuDate;

    /**
     * The three adapters are kept so that updateControls can map filter values back to spinner
     * positions.
     */
    private SimpleObjectAdapter<YesNoState> _isPaiedAdapter;
    private SimpleObjectAdapter<YesNoState> _isOverdueAdapter;
    private SimpleObjectAdapter<ReceiptState> _stateAdapter;

    public static ReceiptFilterFragment newInstance()
    {
        ReceiptFilterFragment fragment = new ReceiptFilterFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The provider lookup runs here, before any view exists, and a host that does not
        // implement IReceiptFilterProvider makes it throw.
        assignListeners();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.receipt_filter_view, container, false);
        findViews(view);
        // The spinner loaders must run after findViews, because they set adapters on the spinner
        // fields it assigns.
        loadPaiedStates();
        loadOverdueStates();
        loadStates();
        return view;
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onCreateView, so the views and spinner adapters exist when
        // the filter values are copied in.
        updateControls();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    	_filterProvider.getReceiptFilter();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
    
    public void updateFilter()
    {
        ReceiptFilter filter = _filterProvider.getReceiptFilter();
        
        // Empty text is stored as null rather than as an empty string, so "" gives null and "123"
        // gives "123".
        filter.fiscalCodeLike = txtFiscalCode.getText().toString().isEmpty() ? null : txtFiscalCode.getText().toString();
        
        // Position 0 holds the null entry, so choosing it yields a null isPaid, while Yes or No is
        // converted with getBooleanValue.
        filter.isPaid = spPaid.getSelectedItem() == null ? null : ((YesNoState)spPaid.getSelectedItem()).getBooleanValue();
        filter.isOverdue = spOverdue.getSelectedItem() == null ? null : ((YesNoState) spOverdue.getSelectedItem()).getBooleanValue();
        // The leading null entry maps to a null state, and any other selection is stored as the
        // chosen ReceiptState.
        filter.state = spState.getSelectedItem() != null ? (ReceiptState) spState.getSelectedItem() : null;
        filter.dueDateFrom = dpFromDueDate.getSelectedDate();
        filter.dueDateTo = dpToDueDate.getSelectedDate();
        filter.issuDateFrom = dpFromIssuDate.getSelectedDate();
        filter.issuDateTo = dpToIssuDate.getSelectedDate();

        // The listener is notified only after every field has been written, so it sees the
        // complete set of values.
        filter.notifyListener();
    }

    private void assignListeners()
    {
        try
        {
            // getTarget prefers the parent fragment, so a fragment host takes priority over the
            // activity.
            this._filterProvider = (IReceiptFilterProvider) getTarget(); 
        }catch(ClassCastException e){
            throw new ClassCastException(Utils.getMustImplementMessage(this.getTarget(), IReceiptFilterProvider.class));
        }
    }

    private void findViews(View view)
    {
        txtFiscalCode = (EditText) view.findViewById(R.id.txtFiscalCode);
        spPaid = (Spinner) view.findViewById(R.id.spPaid);
        spOverdue = (Spinner) view.findViewById(R.id.spOverdue);
        dpFromDueDate = (SfaDateTimePicker) view.findViewById(R.id.dpFromDueDate);
        dpToDueDate = (SfaDateTimePicker) view.findViewById(R.id.dpToDueDate);
        dpFromIssuDate = (SfaDateTimePicker) view.findViewById(R.id.dpFromIssueDate);
        dpToIssuDate = (SfaDateTimePicker) view.findViewById(R.id.dpToIssueDate);
        spState = (Spinner) view.findViewById(R.id.spState);
    }

    private void loadPaiedStates()
    {
        List<YesNoState> paiedStates = new ArrayList<YesNoState>();
        paiedStates.add(YesNoState.Yes);
        paiedStates.add(YesNoState.No);
        // The null entry is inserted at index 0 after the others, which gives [null, Yes, No], and
        // the formatter is given the filter_all string resource.
        paiedStates.add(0, null);

        _isPaiedAdapter = Utils.createSimpleObjectAdapter(getActivity(), paiedStates, new DefaultContextNameFormatter<YesNoState>(R.string.filter_all));
        spPaid.setAdapter(_isPaiedAdapter);
    }

    private void loadOverdueStates()
    {
        List<YesNoState> overdueStates = new ArrayList<YesNoState>();
        overdueStates.add(YesNoState.Yes);
        overdueStates.add(YesNoState.No);
        overdueStates.add(0, null);

        _isOverdueAdapter = Utils.createSimpleObjectAdapter(getActivity(), overdueStates, new DefaultContextNameFormatter<YesNoState>(R.string.filter_all));
        spOverdue.setAdapter(_isOverdueAdapter);
    }

    private void loadStates()
    {
        List<ReceiptState> states = new ArrayList<ReceiptState>();
        states.add(ReceiptState.NEW);
        states.add(ReceiptState.READY_TO_PRINT);
        states.add(ReceiptState.FINALIZED);
        states.add(ReceiptState.REALIZED);
        // The list becomes [null, NEW, READY_TO_PRINT, FINALIZED, REALIZED], so a null state maps
        // to position 0.
        states.add(0, null);

        _stateAdapter = Utils.createSimpleObjectAdapter(getActivity(), states, new DefaultContextNameFormatter<ReceiptState>(R.string.filter_all));
        spState.setAdapter(_stateAdapter);
    }

    private void updateControls()
    {
        ReceiptFilter f = _filterProvider.getReceiptFilter();

        // The text box is filled from fiscalCodeLike, the same field updateFilter writes.
        txtFiscalCode.setText(f.fiscalCodeLike);

        dpFromDueDate.setSelectedDate(f.dueDateFrom);
        dpToDueDate.setSelectedDate(f.dueDateTo);
        
        dpFromIssuDate.setSelectedDate(f.issuDateFrom);
        dpToIssuDate.setSelectedDate(f.issuDateTo);
        

        // A null value selects position 0, the null entry, and otherwise the boolean is turned
        // back into a YesNoState and looked up in [null, Yes, No], where Yes is at 1 and No at 2.
        if (f.isPaid == null) {
        	spPaid.setSelection(0);
        }else {
        	spPaid.setSelection(_isPaiedAdapter.getPosition(YesNoState.toEnum(f.isPaid)));
        }
        
        if (f.isOverdue == null) {
        	spOverdue.setSelection(0);
        }else {
        	spOverdue.setSelection(_isOverdueAdapter.getPosition(YesNoState.toEnum(f.isOverdue)));
        }

        // A null state selects the leading null entry, and any other state is found by getPosition
        // in the list built by loadStates.
        if (f.state == null) {
        	spState.setSelection(0);
        }else {
        	spState.setSelection(_stateAdapter.getPosition(f.state));
        }
    }
    
    /**
     * The provider is the parent fragment when this fragment is nested, and otherwise the hosting
     * activity.
     */
    private Object getTarget()
    {
        if(this.getParentFragment() == null)
        {
            return this.getActivity();
        }
        else
        {
            return this.getParentFragment();
        }
    }
    
    /**
     * The fragment both reads from and writes into the filter object that getReceiptFilter
     * returns.
     */
    public interface IReceiptFilterProvider
    {
        ReceiptFilter getReceiptFilter();
    }
}
