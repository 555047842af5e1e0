/*
 * Shows a hierarchical list of entities as a checkbox tree inside an AlertDialog with Apply and
 * Cancel buttons. The caller passes in the entities through setItems. On first creation,
 * onCreateDialog builds a fresh in-memory tree state from them; on re-creation, it reads the tree
 * state, tree type and collapsibility from the saved bundle. The inflated tree list is then given
 * the adapter and the collapsible flag before the dialog is built. Listener defines the callbacks
 * a host implements, and getTarget resolves that host.
 */
package cz.solmetro.amber.ui.treeview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import cz.solmetro.amber.R;
import cz.solmetro.amber.entities.IHierarchyEntity;

import java.util.List;
import java.util.UUID;

public class TreeViewDialogFragment extends DialogFragment {

    /**
     * Callback interface for the host of this dialog (the target fragment,
     * or the activity when no target fragment is set).
     */
    public interface Listener {
        public void onPositiveClick(TreeViewDialogFragment dialog, Integer id);
        public void onNegativeClick(TreeViewDialogFragment dialog, Integer id);	       
    }

    private static final String TAG = "TreeViewDialogFragment";

    private boolean _collapsible;

    private TreeViewAdapter _treeViewAdapter;

    private TreeStateManager<UUID> _manager = null;

    private TreeViewList _treeView;

    private List<? extends IHierarchyEntity<?>> items;

    /**
     * The view is inflated with a null parent because the AlertDialog builder, not a container,
     * receives it.
     */
    private View createView() {
        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate (R.layout.tree_dialog_fragment, null);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = null;

        View view = createView();
        AbstractTreeViewAdapter.TreeType type;
        _treeView = (TreeViewList) view.findViewById (R.id.mainTreeView);

        // A null bundle means the dialog is being created for the first time, so items must
        // already have been set through setItems.
        if (savedInstanceState == null) {
            _manager= new InMemoryTreeStateManager<>();    

            TreeBuilder<UUID> treeBuilder = new TreeBuilder<>(_manager);

            for (int i= 0; i < items.size(); i++){
                // Items are passed to the builder in list order, each with its id, hierarchy level
                // and display name.
                treeBuilder.sequentiallyAddNextNode(items.get(i).getId(), items.get(i).getHierarchyLevel(), items.get(i).getName());
            } 
            Log.d (TAG, _manager.toString());

            type = AbstractTreeViewAdapter.TreeType.SINGLECHOICE;
            _collapsible = true;
        } else {
            // On re-creation, state is read from the bundle keys treeManager, treeType and
            // collapsible. A missing manager falls back to an empty one, a missing type falls back
            // to single choice, and a missing flag reads as false.
            _manager = (TreeStateManager<UUID>) savedInstanceState.getSerializable ("treeManager");
            if (_manager == null) {
                _manager= new InMemoryTreeStateManager<>();
            }
            type = (AbstractTreeViewAdapter.TreeType)savedInstanceState.getSerializable ("treeType");
            if (type == null) {
                type = AbstractTreeViewAdapter.TreeType.SINGLECHOICE;
            }
            _collapsible = savedInstanceState.getBoolean ("collapsible");
        }

        _treeView.setAdapter (_treeViewAdapter);		
        _treeView.setCollapsible(_collapsible);

        builder = new AlertDialog.Builder(getActivity());
        builder.setView (view)
        // Add action buttons
        .setPositiveButton (getString (R.string.apply), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        })
        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        return builder.create();
    }

    /**
     * Uses the target fragment when one is set, otherwise the activity. Whichever is chosen must
     * implement Listener, or the cast throws ClassCastException.
     */
    private Listener getTarget() {
        Listener target = (getTargetFragment() == null) ?
                (Listener) getActivity() :
                (Listener) getTargetFragment();
                return target;
    }

    public <T extends IHierarchyEntity<?>> void setItems (Context context, List<T> selectedItems) {
        items = selectedItems;
    }
}
