/*
 * A Spinner whose closed label summarizes a selection of hierarchy entities, and whose click opens
 * a dialog showing those entities as a tree instead of the usual dropdown. Callers load entities
 * with setItemsAtOnce or the deprecated setItems, which copy them into _items and record the tree
 * depth. setDefaultText supplies the label used for an empty selection and for the tree root.
 * performClick builds a fresh tree on every open, and OK copies the dialog's choice into
 * _selectedOrig; both buttons then run onApply, which mirrors _selectedOrig into _selected,
 * refreshes the label and notifies the listener. Every adapter this class sets on itself holds a
 * single label string.
 */
package cz.solmetro.amber.ui.treeview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import cz.solmetro.amber.R;
import cz.solmetro.amber.entities.IHierarchyEntity;
import cz.solmetro.amber.utils.HierarchyUtils;
import cz.solmetro.amber.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class TreeViewSpinner
        extends Spinner
        implements DialogInterface.OnMultiChoiceClickListener {


    /**
     * Entities in tree order; their ids map tree and selection state back to entity objects.
     */
    private List<IHierarchyEntity<?>> _items = new ArrayList();
    /**
     * One more than the deepest hierarchy level seen, starting at 1; items at levels 0, 1 and 2
     * give 3, which is passed to the tree adapter.
     */
    private int _levelNumber = 1;
    private TreeStateManager<UUID> _manager = null;
    private TreeViewList _treeView;
    /**
     * Set from XML attributes; when true, opening the dialog collapses the children of every
     * expanded node whose level equals _collapse_level.
     */
    private boolean _collapsed = false;
    private int _collapse_level = 0;
    private boolean _collapsible;
    /**
     * Committed selection read by the label and the getters; _selectedOrig is the staging set
     * written by OK and setSelected before it is mirrored into this one.
     */
    private Set<UUID> _selected = new HashSet();
    private Set<UUID> _selectedOrig = new HashSet();
    private TreeViewAdapter _treeViewAdapter;
    private TreeViewSpinnerListener listener;
    private static final String TAG = "TreeViewDialogFragment";
    private String defaultText;

    /**
     * Receives the spinner's own _selected set, not a copy, plus the view id so one listener can
     * serve several spinners.
     */
    public static interface TreeViewSpinnerListener {
        void onItemsSelectedByTreeView(Set<UUID> selected, int spinnerId);
    }

    /**
     * Wraps the Spinner's own saved state and parcels an extra boolean array after it; the Parcel
     * constructor reads fields in the same order writeToParcel writes them.
     */
    public static class SavedState extends BaseSavedState{
        boolean[] selected;

        SavedState(Parcelable state){
            super(state);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeBooleanArray(selected);
        }

        //required field that makes Parcelables from a Parcel
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    @Override
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }
                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };

        private SavedState(Parcel in) {
            super(in);
            selected = in.createBooleanArray();
        }
    }


    public TreeViewSpinner(Context context) {
        super(context);
    }

    /**
     * Only this constructor reads the styled attributes; iterating getIndexCount applies just the
     * attributes present in XML, leaving the defaults false and 0 otherwise.
     */
    public TreeViewSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TreeViewSpinner);

        final int N = a.getIndexCount();
        for(int i = 0; i < N; i++) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.TreeViewSpinner_collapsed)
                setCollapsed(a.getBoolean(attr, false));
            else if (attr == R.styleable.TreeViewSpinner_collapse_level)
                setCollapseLevel(a.getInt(attr, 0));
        }
    }

    public TreeViewSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
    }

    /**
     * Shared by both dialog buttons: _selected becomes a copy of _selectedOrig, so later edits of
     * the staging set do not leak into the committed one until the next apply.
     */
    private void onApply() {
        _selected.clear();
        _selected.addAll(_selectedOrig);
        updateText();
        if( this.listener != null ) this.listener.onItemsSelectedByTreeView(_selected, this.getId());
    }

    @Override
    public Parcelable onSaveInstanceState(){
        Parcelable superState = super.onSaveInstanceState();

        SavedState savedState = new SavedState(superState);

        return savedState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state){
        // States not produced by this class go straight to the superclass.
        if(!(state instanceof SavedState)){
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState savedState = (SavedState)state;
        super.onRestoreInstanceState(savedState.getSuperState());

        // The label is rebuilt from whatever _selected holds when restoring, because it is derived
        // text rather than saved data.
        updateText();
    }

    /**
     * Replaces the dropdown with a tree dialog; returns false without showing anything when the
     * tree cannot be assembled.
     */
    @Override
    public boolean performClick() {

        View view = createView();

        _treeView = (TreeViewList) view.findViewById(R.id.mainTreeView);
        TreeBuilder<UUID> treeBuilder;

        // A new manager per open means expand and collapse state is not kept between openings.
        _manager = new InMemoryTreeStateManager<UUID>();
        treeBuilder = new TreeBuilder<UUID>(_manager);


        AbstractTreeViewAdapter.TreeType treeType = AbstractTreeViewAdapter.TreeType.SINGLECHOICE;

        // root node representing "nothing selected"
        treeBuilder.sequentiallyAddNextNode(new UUID(0,0), 0, defaultText);

        try {
            // Items are added in list order at their hierarchy level, so the list must already be
            // in parent-before-child order; a sequence the builder rejects lands in the catch
            // below.
            for(int i=0; i < _items.size(); i++) {
                treeBuilder.sequentiallyAddNextNode(_items.get(i).getId(), _items.get(i).getHierarchyLevel(), _items.get(i).getName());
            }
        } catch (TreeConfigurationException e) {
            ScreenUtils.showToast(getContext(), R.string.tree_assembled_error);
            return false;
        }
        Log.d(TAG, _manager.toString());

        if (_collapsed) {
            for(int i = 0; i < _items.size();i++) {
                TreeNodeInfo<UUID> info = _manager.getNodeInfo(_items.get(i).getId());
                info.isWithChildren();
                if (info.getLevel() == _collapse_level && info.isExpanded() )
                    _manager.collapseChildren(_items.get(i).getId());
            }
        }

        // The adapter gets a copy of _selected. Ticking nodes works on the adapter's selection, which
        // is read back only when OK is pressed.
        _treeViewAdapter =  new TreeViewAdapter(this, new HashSet<UUID>(_selected), _manager, _levelNumber, treeType);
        _treeView.setAdapter(_treeViewAdapter);
        // The tree is made collapsible so users can fold branches, including those collapsed by
        // the level setting above.
        _collapsible = true;
        _treeView.setCollapsible(_collapsible);

        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setView(view);

        // Only OK reads the adapter's choice into the staging set.
        dialog.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        _selectedOrig.clear();
                        _selectedOrig.addAll(_treeViewAdapter.getSelected());
                        onApply();
                    }
                });
        // Cancel leaves _selectedOrig untouched, so onApply restores the previously committed
        // selection and still notifies the listener.
        dialog.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        onApply();
                    }
                });


        dialog.show();

        return true;
    }

    public void setCollapsed(boolean collapsed){
        this._collapsed = collapsed;
    }

    public void setCollapseLevel(int level){
        this._collapse_level = level;
    }

    public List<IHierarchyEntity<?>> getItems() {
        return _items;
    }

    /**
     * Takes a flat list that already contains every level; it is passed to
     * HierarchyUtils.hierarchicalSort before copying so the tree builder receives items in the
     * order it needs, for example levels 0, 1, 1, 2 yield _levelNumber 3.
     */
    public <E extends IHierarchyEntity> void setItemsAtOnce(List<E> items) {
        this._items.clear();
        this._levelNumber = 1;

        HierarchyUtils.hierarchicalSort(items);

        addItemsAtOnce(items);

        // Resets the label to the default text; the selection sets are left as they were.
        setAdapter(new ArrayAdapter<String>(
                getContext(),
                R.layout.core_simple_spinner_item,
                new String[] { defaultText }
        ));
    }

    private <E extends IHierarchyEntity> void addItemsAtOnce(List<E> items) {
        for(int i=0; i < items.size(); i++) {

            if (this._levelNumber < items.get(i).getHierarchyLevel() + 1) {
                this._levelNumber = items.get(i).getHierarchyLevel() + 1;
            }

            this._items.add(items.get(i));

        }

    }

    @Deprecated
    public <E extends IHierarchyEntity> void setItems(List<E> items) {
        this._items.clear();
        this._levelNumber = 1;
        addItems(items);

        setAdapter(new ArrayAdapter<String>(
                getContext(),
                R.layout.core_simple_spinner_item,
                new String[] { defaultText }
        ));
    }

    /**
     * Walks each entity and then recursively its children, producing a depth-first flat list in
     * which every parent precedes its descendants.
     */
    @Deprecated
    private <E extends IHierarchyEntity> void addItems(List<E> items) {
        for(int i=0; i < items.size(); i++) {

            this._items.add(items.get(i));

            if (this._levelNumber < items.get(i).getHierarchyLevel() + 1) {
                this._levelNumber = items.get(i).getHierarchyLevel() + 1;
            }

            if (items.get(i) != null){
                List<E> childrenList = items.get(i).getHierarchyChildren();
                if (childrenList != null) {
                    addItems(childrenList);
                }
            }
        }

    }

    public <T extends IHierarchyEntity<T>> void setListener(TreeViewSpinnerListener li) {
        this.listener = li;
    }

    public <T extends IHierarchyEntity<T>> void setDefaultText(String s) {
        defaultText = s;
        updateText();
    }

    /**
     * Results follow _items order; an empty selection yields null rather than an empty list.
     */
    public <T extends IHierarchyEntity> List<T> getSelected() {
        List<T> selected = new ArrayList<T>();

        for(int i=0; i < _items.size(); i++) {
            if (_selected.contains( _items.get(i).getId() ) ) {
                selected.add((T) _items.get(i));
            }
        }

        return selected.size() < 1 ? null : selected;
    }

    /**
     * Returns the first selected entity in _items order, or null when nothing is selected.
     */
    public <T extends IHierarchyEntity> T getOneSelected() {
        List<T> selected = new ArrayList<T>();

        for(int i=0; i < _items.size(); i++) {
            if (_selected.contains( _items.get(i).getId() ) ) {
                selected.add((T) _items.get(i));
            }
        }

        return selected.size() < 1 ? null : selected.get(0);
    }

    /**
     * Entities not present in _items, compared with equals, are dropped; a null list clears the
     * selection. Both sets are updated and the label refreshed, but the listener is not called.
     */
    public <T extends IHierarchyEntity> void setSelected(List<T> selected) {
        _selectedOrig.clear();
        if( selected != null) {
            for(int i=0; i < selected.size(); i++) {
                if( this._items.contains( selected.get(i) )) {
                    _selectedOrig.add(selected.get(i).getId());
                }
            }
        }

        _selected.clear();
        _selected.addAll(_selectedOrig);

        updateText();
    }


    private View createView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.tree_dialog_fragment, null);

        return view;
    }

    /**
     * Exactly one selected id shows that item's hierarchy name; several show a count label, for
     * example three ids give "Vybráno: 3"; an empty set shows defaultText.
     */
    private void updateText() {
        StringBuffer display = new StringBuffer();

        if(_selected.contains(-1l) ) {
            display.append(defaultText);
        }else if (_selected.size() == 1) {
            for(int i=0; i < _items.size(); i++) {
                if (_selected.contains( _items.get(i).getId() ) ) {
                    display.append(_items.get(i).getHierarchyName());
                }
            }
        }else{
            display.append("Vybráno: " + String.valueOf(_selected.size()));
        }


        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                getContext(),
                R.layout.core_simple_spinner_item,
                new String[] { _selected.size() > 0 ?  display.toString() : defaultText }
        );

        setAdapter(adapter);
    }



}
