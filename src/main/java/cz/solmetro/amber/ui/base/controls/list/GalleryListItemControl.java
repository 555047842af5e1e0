/*
 * Renders up to three blob previews for an entity in a horizontal strip, followed by a "+N" tile
 * when more ids exist. view() only inflates and tags the empty gallery. All content is built in
 * update(), which clears the gallery first so a reused view never keeps previews from an earlier
 * entity.
 */
package cz.solmetro.amber.ui.base.controls.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.R;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.ListItemControl;
import cz.solmetro.amber.ui.base.controls.common.ControlId;
import cz.solmetro.amber.utils.ScreenUtils;

import java.util.List;
import java.util.UUID;

public class GalleryListItemControl<ENTITY> implements ListItemControl<ENTITY> {

    private final Function<ENTITY, List<UUID>> blobIds;
    private final int max;

    private final Value<Integer> id;

    public GalleryListItemControl(final Function<ENTITY, List<UUID>> blobIds) {
        this.blobIds = blobIds;
        this.max = 3;
        this.id = new ControlId();
    }

    @Override
    public View view(ViewGroup parent) throws Exception {
        ViewGroup layout = (ViewGroup) LayoutInflater.from(parent.getContext())
            .inflate(R.layout.gallery_list_item_control, parent, false);
        layout.setId(id.value());

        return layout;
    }

    @Override
    public void update(View view, ENTITY entity, int index) throws Exception {
        ViewGroup gallery = view.findViewById(id.value());
        gallery.removeAllViews();
        // Must not return null; an empty list leaves the gallery empty.
        List<UUID> ids = blobIds.apply(entity);

        int count = 0;

        for (UUID id : ids) {
            // The lambda captures the loop's UUID, which shadows the id field; a new preview
            // control is created for each shown id on every update.
            ListItemControl<ENTITY> item = new BlobPreviewListItemControl<>(e -> id);
            gallery.addView(item.view(gallery), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            item.update(gallery, entity, index);

            ++count;

            // Example: with five ids the loop adds three previews, then a tile reading "+2"; with
            // exactly three ids, no tile is added.
            if (count == this.max) {
                if (ids.size() > count) {
                    ViewGroup remain = (ViewGroup) LayoutInflater.from(view.getContext())
                        .inflate(R.layout.gallery_remain_list_item_control, gallery, false);
                    TextView remainText = remain.findViewById(R.id.remain);
                    remainText.setText(String.format("+%s", ids.size() - count));

                    // Weight 1 lets the tile fill the leftover width.
                    gallery.addView(remain, new LinearLayout.LayoutParams(0, ScreenUtils.dpToPixels(view.getContext(), 56), 1));
                }

                break;
            }
        }
    }
}
