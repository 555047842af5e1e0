/*
 * Frames a list item control in a CardView with no elevation, giving the child a square size of
 * sizeInDp on each side and a corner radius of one tenth of that. view creates the card with an id
 * and adds the origin's view; update finds the card by that id and passes it to the origin.
 */
package cz.solmetro.amber.ui.base.controls.list;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.ListItemControl;
import cz.solmetro.amber.ui.base.controls.common.ControlId;

public final class PreviewListItemControl<ENTITY> implements ListItemControl<ENTITY> {
    private final ListItemControl<ENTITY> origin;
    private final int sizeInDp;
    private final Value<Integer> id;

    public PreviewListItemControl(Function<ENTITY, Drawable> contentSource, ImageView.ScaleType scaleType, int sizeInDp) {
        this(new ImageListItemControl<>(contentSource, scaleType), sizeInDp);
    }

    public PreviewListItemControl(ListItemControl<ENTITY> origin, int sizeInDp) {
        this.origin = origin;
        this.sizeInDp = sizeInDp;
        this.id = new ControlId();
    }

    @Override
    public View view(ViewGroup container) throws Exception {
        CardView card = new CardView(container.getContext());
        card.setId(this.id.value());
        // For sizeInDp 56 the radius becomes 5.6; the number goes to setRadius and to the child's
        // LayoutParams without conversion.
        card.setRadius(this.sizeInDp / 10.0f);
        card.setCardElevation(0);
        card.addView(this.origin.view(card), new ViewGroup.LayoutParams(this.sizeInDp, this.sizeInDp));
        return card;
    }

    @Override
    public void update(View view, ENTITY entity, int position) throws Exception {
        ViewGroup card = (ViewGroup)view.findViewById(this.id.value());
        this.origin.update(card, entity, position);
    }
}
