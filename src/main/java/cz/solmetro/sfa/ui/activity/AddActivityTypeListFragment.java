/*
 * Shows the first step of adding an activity: a list of AddActivityType values, trimmed by the
 * user's permissions, whose clicked entry is reported to the host activity. The host must
 * implement OnAddActivitySelectedListener, which onAttach enforces by casting its Context. The
 * inner adapter builds the allowed entries once, when it is created in onActivityCreated.
 */
package cz.solmetro.sfa.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.utils.TabletUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.AddActivityType;
import cz.solmetro.sfa.entities.CatalogContainer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AddActivityTypeListFragment extends ListFragmentBase {

    public interface OnAddActivitySelectedListener {
        void onAddActivitySelected(AddActivityType type);
    }

    /**
     * Set in onAttach and used on each list click.
     */
    OnAddActivitySelectedListener _listener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        AddActivityListAdapter adapter = new AddActivityListAdapter(getActivity());
        setListAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // On tablets the list stays visible next to the next step, so single-choice mode keeps the
        // chosen row highlighted.
        if (TabletUtils.isTablet(getActivity())) {
            getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            _listener = (OnAddActivitySelectedListener) context;
        } catch (ClassCastException e) {
            // Fails at attach time with a message naming the host, rather than failing later on
            // the first click.
            throw new ClassCastException(context + " must implement OnAddActivitySelectedListener");
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position) {
        super.onListItemClick(l, v, position);

        // The row is checked before the listener runs, so the highlight is already in place when
        // the host swaps in the next fragment.
        getListView().setItemChecked(position, true);
        _listener.onAddActivitySelected((AddActivityType) getListView().getItemAtPosition(position));
    }

    public class AddActivityListAdapter extends BaseAdapter {

        private List<AddActivityType> _items;
        private final Context _context;
        private final LayoutInflater _inflater;

        public AddActivityListAdapter(Context context) {
            super();
            this._context = context;
            this._inflater = LayoutInflater.from(_context);

            // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList; remove
            // would otherwise throw UnsupportedOperationException. Rows follow the enum's
            // declaration order.
            _items = new ArrayList<>(Arrays.asList(AddActivityType.values()));
            // Acquisition is hidden when ActivityUtils disallows it, and trip templates are hidden
            // without the TRIP_TEMPLATE_VIEW permission.
            if (!ActivityUtils.isAcquisitionActivityAllowed()) {
                _items.remove(AddActivityType.ACQUISITION);
            }

            if (!User.getCurrent().hasPermission(CatalogContainer.Permission.TRIP_TEMPLATE_VIEW)) {
                _items.remove(AddActivityType.TRIP_TEMPLATE);
            }
        }

        @Override
        public int getCount() {
            return _items == null ? 0 : _items.size();
        }

        @Override
        public Object getItem(int position) {
            return _items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The enum ordinal serves as the row id, so ids stay the same after other entries are
            // removed.
            return _items.get(position).ordinal();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final View view;
            ViewHolder holder;

            if (convertView == null) {
                view = _inflater.inflate(R.layout.add_activity_type_list_item, parent, false);
                holder = new ViewHolder();
                holder.name = (TextView) view.findViewById(R.id.list_item_name);
                holder.icon = (ImageView) view.findViewById(R.id.img_icon);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            // The background is set on every bind, because a recycled view may come from a row of
            // the other parity. For example, rows 0 and 2 get the even selector and row 1 gets the
            // odd one.
            if (position % 2 == 0) {
                view.setBackgroundResource(R.drawable.list_item_selector_even);
            } else {
                view.setBackgroundResource(R.drawable.list_item_selector_odd);
            }

            holder.name.setText(_items.get(position).getName());
            holder.icon.setImageResource(_items.get(position).getIconResource());
            return view;
        }

        private class ViewHolder {
            TextView name;
            ImageView icon;
        }
    }
}
