/*
 * Lists today's active work procedure presentations, narrowed by an optional type chosen in a tree
 * spinner, and forwards a row click to whichever host can show its detail. Choosing a type stores
 * its id in _typeId. updateControls then mirrors that id back into the spinner, and read queries
 * the DAO again and replaces the list adapter. loadTypes runs before updateControls so that the
 * spinner holds its items before a selection is set on it. As an IMasterFragment it reports menu
 * id 16, a title and its detail provider. Its filter, refresh and tenant hooks do nothing.
 */
package cz.solmetro.sfa.ui.workprocedures;

import android.view.View;
import android.widget.ListView;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.ui.treeview.TreeViewSpinner;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Presentation;
import cz.solmetro.sfa.entities.PresentationMode;
import cz.solmetro.sfa.entities.PresentationType;
import cz.solmetro.sfa.filters.PresentationFilter;
import cz.solmetro.sfa.filters.PresentationTypeFilter;
import cz.solmetro.sfa.ui.DetailFragmentProvider;
import cz.solmetro.sfa.ui.IMasterContainer;
import cz.solmetro.sfa.ui.IMasterFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class WorkProceduresFragment extends ListFragmentBase implements TreeViewSpinner.TreeViewSpinnerListener, IMasterFragment {

    @IView
    ListView list;
    @IView
    TreeViewSpinner types;

    public static final int MENU_ID = 16;
    private WorkProceduresDetailFragmentProvider _detailProvider = new WorkProceduresDetailFragmentProvider();
    private UUID _typeId = null;

    @Override
    public void onListItemClick(ListView l, View v, int position) {
        // The list adapter holds Presentation entities, so the row position maps directly to the
        // clicked item.
        Presentation item = (Presentation) getListAdapter().getItem(position);

        // Selection is forwarded only while this fragment is the loaded section, so a stale
        // fragment's clicks do not drive the detail pane. WorkProceduresActivity is no master
        // container; it shows the detail itself.
        if(getActivity() instanceof IMasterContainer && ((IMasterContainer)getActivity()).getLoadedSection() == this) {
            ((IMasterContainer)getActivity()).onItemSelected(item.getId());
        } else if(getActivity() instanceof IWorkProceduresActivity) {
            ((IWorkProceduresActivity)getActivity()).showDetail(item);
        }

        super.onListItemClick(l, v, position);
    }

    @Override
    protected void onFindViews(View root) {
        super.onFindViews(root);

        loadTypes();
        updateControls();
    }

    private void updateControls(){
        List<PresentationType> types = new ArrayList<PresentationType>();
        // A list with the one loaded type marks it selected. Null rather than an empty list stands
        // for no type, which is the same convention onItemsSelectedByTreeView reads from
        // getSelected.
        if (_typeId != null) {
            PresentationType thisType = getDao(PresentationType.class).load(_typeId);
            types.add(thisType);
        } else {
            types = null;
        }

        this.types.setSelected(types);

        read();
    }
    private void read() {
        PresentationFilter filter = new PresentationFilter();

        // The filter keeps active work procedures for today and passes _typeId through the
        // hierarchy path field, which is null when no type is chosen. A new adapter is built on
        // every call.
        filter.state = EntityState.Active;
        filter.typeIdHierarchyPath = _typeId;
        filter.date = SfaDate.getToday();
        filter.mode = PresentationMode.WORK_PROCEDURE;
        List<Presentation> items = SfaApp.getInstance().getDao(Presentation.class).getByFilter(filter);

        setListAdapter(new WorkProceduresListAdapter(getActivity(), items));
    }
    public static WorkProceduresFragment newInstance() {
        WorkProceduresFragment result = new WorkProceduresFragment();

        return result;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.work_procedures_fragment;
    }

    private void loadTypes() {
        PresentationTypeFilter filter = new PresentationTypeFilter();

        filter.state = EntityState.Active;
        filter.mode = PresentationMode.WORK_PROCEDURE;
        List<PresentationType> items = SfaApp.getInstance().getDao(PresentationType.class).getByFilter(filter);

        // The fragment registers itself as the spinner's listener so that selections come back to
        // onItemsSelectedByTreeView.
        types.setItemsAtOnce(items);
        types.setListener(this);
        types.setDefaultText(getString(R.string.filter_all));
    }

    @Override
    public void onItemsSelectedByTreeView(Set<UUID> ids, int treeviewResId) {
        // Only events from this spinner change _typeId, but the list is read again after any tree
        // view event.
        if (treeviewResId == types.getId()) {
            List<PresentationType> selectedTypes = types.getSelected();

            if (selectedTypes != null) {
                // Only the first selected type is kept. For example, picking two types filters by
                // the first one alone.
                _typeId = selectedTypes.get(0).getId();
            } else {
                _typeId = null;
            }
        }

        updateControls();
    }

    @Override
    public String getMenuId() {
        return Integer.toString (MENU_ID);
    }

    @Override
    public DetailFragmentProvider getDetailProvider() {
        return _detailProvider;
    }

    @Override
    public void refreshItem(UUID itemId) {
    }

    @Override
    public void resetFilter() {

    }

    @Override
    public boolean isFilterActive() {
        return false;
    }

    @Override
    public void filter(Object filter) {

    }

    @Override
    public Object getFilter() {
        return null;
    }

    @Override
    public void onTenantChanged() {

    }

    @Override
    public String getTitle() {
        return SfaApp.getResString(R.string.work_procedures);
    }

    @Override
    public void onFragmentSelected() {

    }
}
