/*
 * Binds tree nodes keyed by UUID to list rows and keeps a set of selected ids in step with the row
 * checkboxes. Each row shows a node name, an id label and a checkbox. getNewChildView inflates
 * rows and updateView fills them, attaching one shared change listener to each checkbox. A row
 * click is forwarded to its checkbox, so clicks and direct taps both reach changeSelected. The
 * selection set is the one passed in, and getSelected returns it.
 */
package cz.solmetro.amber.ui.treeview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.solmetro.amber.R;

import java.util.Set;
import java.util.UUID;

/**
 * Tree adapter that shows each node with a selection checkbox.
 */
class TreeViewAdapter extends AbstractTreeViewAdapter<UUID> {

	// Set of selected items
	private Set<UUID> _selected;

	private final TreeType _treeType;

	private final CompoundButton.OnCheckedChangeListener onCheckedChange = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			UUID item = (UUID) buttonView.getTag();
			changeSelected(isChecked, item);
			refresh();
		}

	};

	public TreeViewAdapter(TreeViewSpinner treeView, Set<UUID> selected, TreeStateManager<UUID> theTreeStateManager,
			int numberOfLevels, final TreeType treeType) {
		super(treeView.getContext(), theTreeStateManager, numberOfLevels);
		// The set is stored without copying, so selection changes are made to the caller's set in
		// place.
		_selected = selected;
		_treeType = treeType;
	}

	/**
	 * In single-choice mode, checking an item replaces the whole selection with it (for example,
	 * {a, b} becomes {c}), and unchecking leaves the set unchanged. Otherwise the item is added on
	 * check and removed on uncheck, and adding an id that is already present has no effect.
	 */
	private void changeSelected(boolean isChecked, UUID value) {

		if (_treeType.equals (TreeType.SINGLECHOICE)) {
			if (isChecked) {
				_selected.clear();
				_selected.add(value);
			} 
		} else if (isChecked) {
			_selected.add(value);								
		} else {
			_selected.remove(value);				
		}

	}

	@Override
	public View getNewChildView(TreeNodeInfo<UUID> treeNodeInfo, ViewGroup parent) {
		final LayoutInflater inflater = 
				LayoutInflater.from(getContext());
		final LinearLayout viewLayout = 
				(LinearLayout) inflater.inflate(R.layout.tree_list_item, parent, false);
		return updateView(viewLayout, treeNodeInfo);
	}

	@Override
	public LinearLayout updateView(View view, TreeNodeInfo<UUID> treeNode) {
		final LinearLayout viewLayout = (LinearLayout) view;

		TextView nodeNameTextView = ((TextView) viewLayout.findViewById(R.id.list_item_description));		
		TextView levelTextView = (TextView) viewLayout.findViewById (R.id.list_item_level);

		nodeNameTextView.setText(treeNode.getNodeName());
		levelTextView.setText(treeNode.getId().toString());

		// we have to set the tag here also as we can reuse view from pool
		CheckBox chb = ((CheckBox)viewLayout.findViewById(R.id.list_checkbox));
		// The tag is set before setChecked, so a listener still attached from an earlier binding
		// of a reused view reads this node's id.
		chb.setTag (treeNode.getId());
		if (_treeType.equals(TreeType.SINGLECHOICE)) {
			chb.setVisibility (View.VISIBLE);
			chb.setChecked (_selected.contains (treeNode.getId()));
		} else {
			chb.setVisibility (View.VISIBLE);
			chb.setChecked (_selected.contains(treeNode.getId()));
		}
		

		chb.setOnCheckedChangeListener(onCheckedChange);

		return viewLayout;
	}

	@Override
	public long getItemId(int position) {
		// no id's so far
		return -1;
	}

	@Override
	public void handleItemClick(View view, Object id) {		
		CheckBox chb = (CheckBox)((ViewGroup) view).findViewById(R.id.list_checkbox);		
		// performClick toggles the checkbox, which fires onCheckedChange and updates the selection
		// just as a direct tap would.
		chb.performClick();
	}

    public Set<UUID> getSelected() {
    	return _selected;
    }
    
}
