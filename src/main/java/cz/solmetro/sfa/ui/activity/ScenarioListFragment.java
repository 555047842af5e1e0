/*
 * Reads the activity type from its arguments, picks the acquisition or business scenario filter
 * and loads the scenarios once in onCreate. The scenarios are shown through a private BaseAdapter.
 * The host is captured as the listener in onAttach, and a tap checks the row and passes the
 * scenario on. Each row shows the scenario name and its icon blob decoded to a bitmap, or a fixed
 * drawable when there is no usable icon.
 */
package cz.solmetro.sfa.ui.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.io.Article;
import cz.solmetro.amber.io.BlobArticle;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.utils.TabletUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.AddActivityType;
import cz.solmetro.sfa.entities.Scenario;
import cz.solmetro.sfa.filters.ScenarioFilter;

import java.io.InputStream;
import java.util.List;

/**
 * Lists the scenarios a new activity of the given kind (business visit or acquisition) can follow
 * and reports the tapped one to the host activity, which must implement
 * OnScenarioSelectedListener.
 */
public class ScenarioListFragment extends ListFragmentBase {

    /**
     * Key under which newInstance stores the type and from which loadScenarios reads it back.
     */
    private static final String ARG_TYPE = "cz.solmetro.sfa.ui.activity.ScenarioListFragment.Type";

    private OnScenarioSelectedListener _listener;

    /**
     * The type travels in the arguments, which Android keeps when it recreates the fragment
     * through its empty constructor.
     */
    public static ScenarioListFragment newInstance(AddActivityType type) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_TYPE, type);

        ScenarioListFragment fragment = new ScenarioListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scenarios are loaded once per creation, so later data changes show only when the
        // fragment is created again.
        setListAdapter(new ScenarioListAdapter(getActivity(), loadScenarios()));
    }

    @Override
    public void onStart() {
        super.onStart();

        // In dual-pane mode the list keeps the chosen scenario highlighted.
        if (TabletUtils.isTablet(getActivity())) {
            // Single choice mode is what lets setItemChecked in onListItemClick highlight a row;
            // on phones the mode is not set here.
            getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast fails fast when the host does not implement the interface, and the rethrown
        // exception names the context.
        try {
            _listener = (OnScenarioSelectedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement OnScenarioSelectedListener");
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position) {
        super.onListItemClick(l, v, position);
        // Checking the row has a visible effect only in single choice mode, which is set on
        // tablets.
        this.getListView().setItemChecked(position, true);
        // The scenario is read from the list view at the tapped position, which returns the
        // adapter's item from its list.
        _listener.onScenarioSelected((Scenario) getListView().getItemAtPosition(position));
    }

    private List<Scenario> loadScenarios() {
        // Missing arguments or a missing type give null, which falls to the business filter; only
        // ACQUISITION selects the acquisition filter.
        AddActivityType type = getArguments() == null ? null : (AddActivityType) getArguments().getSerializable(ARG_TYPE);

        ScenarioFilter filter = AddActivityType.ACQUISITION.equals(type)
                ? ScenarioFilter.getFilterForAcquisitionActivity()
                : ScenarioFilter.getFilterForBusinessActivity();

        return getDao(Scenario.class).getByFilter(filter);
    }

    public interface OnScenarioSelectedListener {
        public void onScenarioSelected(Scenario scenario);
    }

    private static class ScenarioListAdapter extends BaseAdapter {
        private final Context _context;
        private final LayoutInflater _inflater;
        private final List<Scenario> _items;

        ScenarioListAdapter(Context context, List<Scenario> items) {
            this._context = context;
            this._inflater = LayoutInflater.from(context);
            this._items = items;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the list shows no rows and getItem is never reached.
            return _items == null ? 0 : _items.size();
        }

        @Override
        public Object getItem(int position) {
            return _items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids do not stay the same when the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A row is inflated only when no recycled view is given; a recycled row carries its
            // holder in its tag, so its views are not looked up again.
            if (convertView == null) {
                convertView = this._inflater.inflate(R.layout.add_activity_type_list_item, parent, false);

                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.list_item_name);
                holder.icon = (ImageView) convertView.findViewById(R.id.img_icon);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Set on every call because a recycled row may come from a position of the other
            // parity; row 2 gets the even selector and row 3 the odd one.
            convertView.setBackgroundResource(position % 2 == 0 ? R.drawable.list_item_selector_even : R.drawable.list_item_selector_odd);

            Scenario scenario = this._items.get(position);
            holder.name.setText(scenario.getName());

            Bitmap image = null;
            // The icon blob is read and decoded on every getView call for a scenario with an icon
            // id, on the thread that binds the row.
            if (scenario.getIconId() != null) {
                Article article = new BlobArticle(() -> _context, scenario::getIcon);
                try {
                    if (article.exists()) {
                        // try-with-resources closes the stream after decoding, even when decoding
                        // throws.
                        try (InputStream inputStream = article.get()) {
                            image = BitmapFactory.decodeStream(inputStream);
                        }
                    }
                } catch (Exception ex) {
                    // A broken icon is logged and the row is still shown without an image.
                    LogMessage.logException(ex);
                }
            }
            // decodeStream returns null for data it cannot decode, which also leads to the default
            // icon.
            if (image != null) {
                holder.icon.setImageBitmap(image);
            } else {
                // The default icon is set explicitly, so a recycled row never keeps the image of
                // the scenario it showed before.
                holder.icon.setImageResource(R.drawable.ic_businessperson);
            }

            return convertView;
        }

        private static class ViewHolder {
            TextView name;
            ImageView icon;
        }
    }
}
