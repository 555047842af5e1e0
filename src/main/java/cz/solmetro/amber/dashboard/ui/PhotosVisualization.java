/*
 * Shows the blobs selected by an SQL statement as a grid of thumbnails inside a dashboard item.
 * load runs the statement, collects the BlobId column of every row, and fetches the matching Blob
 * entities through a BlobFilter. view then builds a PhotosAdapter over those entities, or shows a
 * no-records text when there are none. Tapping a cell opens GalleryActivity with that single
 * blob's id.
 */
package cz.solmetro.amber.dashboard.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.j256.ormlite.stmt.StatementBuilder;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.Text;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dashboard.R;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.filters.BlobFilter;
import cz.solmetro.amber.ui.gallery.ExpandableHeightGridView;
import cz.solmetro.amber.ui.gallery.GalleryActivity;
import cz.solmetro.amber.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PhotosVisualization implements DashboardVisualization {
    private final Text stmt;
    private final List<Blob> items;

    public PhotosVisualization(Text stmt) {
        this.stmt = stmt;
        this.items = new ArrayList<>();
    }

    @Override
    public void load() throws Exception {
        // Clearing first lets load be repeated without duplicating items.
        this.items.clear();
        final List<UUID> ids = new ArrayList<>();
        try (final Cursor cursor = DbAdapter.getInstance().getDb().getCursor(this.stmt.asString(), StatementBuilder.StatementType.SELECT)) {
            // Rewinding before the loop makes moveToNext start at the first row. Each row must
            // carry a BlobId column holding a UUID string.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext())
                ids.add(UUID.fromString(cursor.getString(cursor.getColumnIndex("BlobId"))));
            final BlobFilter filter = new BlobFilter();
            filter.ids = ids;
            this.items.addAll(Application.getInstance().getDao(Blob.class).getByFilter(filter));
        }
    }

    @Override
    public View view(final Context context, ViewGroup parent) throws Exception {
        if (this.items.size() == 0) {
            final TextView view = new TextView(context);
            view.setGravity(Gravity.CENTER_HORIZONTAL);
            view.setText(R.string.no_records_found);
            return view;
        } else {
            final ExpandableHeightGridView view = new ExpandableHeightGridView(context);
            // Columns are 150 dp wide with AUTO_FIT, so the column count follows the available
            // width, and STRETCH_COLUMN_WIDTH spreads any leftover space over the columns.
            view.setColumnWidth(ScreenUtils.dpToPixels(context, 150));
            view.setGravity(4);
            view.setHorizontalSpacing(ScreenUtils.dpToPixels(context, 10));
            view.setVerticalSpacing(ScreenUtils.dpToPixels(context, 10));
            view.setNumColumns(GridView.AUTO_FIT);
            view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            view.setOnItemClickListener((final AdapterView<?> parentView, View clickedView, final int position, final long id) -> {
                // The item is taken from the adapter by position, which matches items because the
                // adapter holds this same list.
                final Blob item = (Blob) view.getAdapter().getItem(position);
                context.startActivity(new GalleryActivity.ActivityIntent(context, new String[]{item.getId().toString()}).asIntent());
            });
            final PhotosAdapter adapter = new PhotosAdapter(context);
            adapter.setItems(this.items);
            view.setAdapter(adapter);
            return view;
        }
    }

    @Override
    public int height(Context context) throws Exception {
        // WRAP_CONTENT becomes the container height in DashboardItemComponent, so the grid's own
        // measurement decides how tall the item is.
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }
}
