/*
 * Shows the active non-business activity types, sorted by name, and reports the type the user taps
 * to the hosting activity. The fragment creates its adapter in onCreate. The adapter queries the
 * types once in its constructor, so the list stays the same until the fragment is recreated.
 * onAttach requires the host to implement OnNonBusinessTypeSelectedListener, and each click checks
 * the row and passes its ActivityType to that listener. Each row shows the type name and an icon
 * decoded from a stored blob, on alternating backgrounds.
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

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.io.Article;
import cz.solmetro.amber.io.BlobArticle;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.utils.TabletUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ActivityType;
import cz.solmetro.sfa.entities.ActivityTypeCategory;
import cz.solmetro.sfa.entities.BlobIcon;
import cz.solmetro.sfa.filters.ActivityTypeFilter;

import java.io.InputStream;
import java.util.List;

public class NonBusinessTypesListFragment  extends ListFragmentBase {

    /**
     * The host activity, set in onAttach; onListItemClick relies on it being non-null.
     */
    OnNonBusinessTypeSelectedListener _listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListAdapter(new NonBusinessTypesListAdapter(getActivity()));
    }

    @Override
    public void onStart() {
        super.onStart();

        // In dual-pane mode, the list view highlights the selected item.
        if (TabletUtils.isTablet(getActivity())) {
            getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // Casting here makes a host without the interface fail at attach time rather than at
            // the first click.
            _listener = (OnNonBusinessTypeSelectedListener) activity;
        } catch (ClassCastException e) {
            // The exception is rethrown with a message naming the interface the host must
            // implement.
            throw new ClassCastException(activity
                    + " must implement OnNonBusinessTypeSelectedListener");
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position) {
        super.onListItemClick(l, v, position);
        // This highlights the row only on tablets, because elsewhere onStart leaves the choice
        // mode at none and ListView ignores setItemChecked in that mode.
        this.getListView().setItemChecked(position, true);
        // getItemAtPosition returns the adapter's getItem, which is the ActivityType at that
        // index.
        _listener.onNonBusinessTypeSelected((ActivityType) getListView().getItemAtPosition(position));
    }

    public interface OnNonBusinessTypeSelectedListener {
        public void onNonBusinessTypeSelected(ActivityType item);
    }

    /**
     * A non-static inner class, so it can call the fragment's getDao for both the type list and
     * the icons.
     */
    public class NonBusinessTypesListAdapter extends BaseAdapter {
        private final Context _context;
        private final LayoutInflater _inflater;

        /**
         * Filled once by the constructor; if it is null, getCount reports an empty list.
         */
        private List<ActivityType> _items;

        public NonBusinessTypesListAdapter(Context context) {
            this._context = context;

            this._inflater = LayoutInflater.from(context);

            // Load data
            ActivityTypeFilter filter = new ActivityTypeFilter();
            filter.state = EntityState.Active;
            filter.category = ActivityTypeCategory.NON_BUSINESS;
            filter.sorting = ActivityTypeFilter.getSortByName();
            // Only Active types of the NON_BUSINESS category are loaded, ordered by name.
            this._items = getDao(ActivityType.class).getByFilter(filter);
        }

        @Override
        public int getCount() {
            return _items == null ? 0 : _items.size();
        }

        @Override
        public Object getItem(int position) {
            // There is no null check here; it is only called for positions below getCount, which
            // is 0 when the list is null.
            return _items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, and it stays stable because the list is fixed after
            // construction.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A ViewHolder keeps references to children views to avoid unneccessary calls
            // to findViewById() on each row.
            ViewHolder holder;

            // When convertView is not null, we can reuse it directly, there is no need
            // to re-inflate it. We only inflate a new View when the convertView supplied
            // by ListView is null.
            if (convertView == null) {
                convertView = this._inflater.inflate(R.layout.add_activity_type_list_item, parent, false);

                // Creates a ViewHolder and store references to the two children views we want to bind data to.
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.list_item_name);
                holder.icon = (ImageView) convertView.findViewById(R.id.img_icon);

                convertView.setTag(holder);
            } else {
                // Get the ViewHolder back to get fast access to the TextView and the ImageView.
                holder = (ViewHolder) convertView.getTag();
            }

            // Change background color
            if (position % 2 == 0) {
                // Even positions (0, 2, 4...) get the even selector and odd ones the odd selector.
                // The background is set on every bind because a recycled view may come from a row
                // of the other parity.
                convertView.setBackgroundResource(R.drawable.list_item_selector_even);
            } else {
                convertView.setBackgroundResource(R.drawable.list_item_selector_odd);
            }

            // Bind the data efficiently with the holder.
            holder.name.setText(this._items.get(position).getName());

            // Stays null when there is no icon or decoding fails, and passing null to
            // setImageBitmap then clears any icon left from a recycled row.
            Bitmap image = null;

            // The icon is loaded from the database on every bind, so scrolling repeats the lookup
            // and the decode.
            BlobIcon icon = getDao(BlobIcon.class).load(this._items.get(position).getIconId());

            // With no icon record or no blob content, the row is shown without an image.
            if (icon != null && icon.getIcon() != null) {
                // Wraps the blob so it can be checked for existence and opened as a stream.
                Article article = new BlobArticle(() -> _context, icon::getIcon);

                try {
                    if (article.exists()) {
                        InputStream inputStream = article.get();
                        image = BitmapFactory.decodeStream(inputStream);
                    }
                } catch (Exception ex) {
                    // Read or decode failures are only logged, and the row still shows its name.
                    LogMessage.logException(ex);
                }
            }
            holder.icon.setImageBitmap(image);

            return convertView;
        }

        private class ViewHolder {
            TextView name;
            ImageView icon;
        }
    }
}
