/*
 * Decorates another list item control with an image preview on its left. view builds a wrapper
 * with two panels, placing the preview's view in one and the wrapped control's view in the other.
 * update then passes each entity to both. The wrapper's generated id ties the two calls together,
 * so view must have created the row before update runs on it.
 */
package cz.solmetro.sfa.ui.products;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.ListItemControl;
import cz.solmetro.amber.ui.base.controls.common.ControlId;
import cz.solmetro.amber.ui.base.controls.list.ActionBarPreparedListItemControl;
import cz.solmetro.amber.ui.base.controls.list.BlobPreviewListItemControl;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.sfa.R;

import java.util.UUID;

public final class SkuPreviewListItemControl<ENTITY> implements ActionBarPreparedListItemControl<ENTITY>
{
	private final Value<Integer> id = new ControlId();

	private final ActionBarPreparedListItemControl<ENTITY> origin;
	private final ListItemControl<ENTITY> preview;

	public SkuPreviewListItemControl(Value<Context> context, ActionBarPreparedListItemControl<ENTITY> origin, Function<ENTITY, UUID> previewId)
	{
		this.origin = origin;
		// The callback paints a box icon, inset on each side by a sixth of 56dp (about 9dp) and
		// tinted silver, into the preview panel's first child; mutate keeps the tint from changing
		// other uses of the same drawable.
		this.preview = new BlobPreviewListItemControl<>(previewId, ImageView.ScaleType.FIT_CENTER, pnlPreview ->
		{
			Drawable icon = ContextCompat.getDrawable(context.value(), R.drawable.ic_box_closed).mutate();
			InsetDrawable iconInset = new InsetDrawable(icon, ScreenUtils.dpToPixels(context.value(), 56) / 6);
			iconInset.setTint(ContextCompat.getColor(context.value(), R.color.silver));

			((ImageView) pnlPreview.getChildAt(0)).setImageDrawable(iconInset);
		});
	}

	@Override
	public View view(ViewGroup parent) throws Exception
	{
		ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.sku_preview_list_item_control, parent, false);
		view.setId(id.value());

		ViewGroup pnlPreview = (ViewGroup) view.findViewById(R.id.preview);
		pnlPreview.addView(preview.view(parent));

		ViewGroup pnlOrigin = (ViewGroup) view.findViewById(R.id.origin);
		pnlOrigin.addView(origin.view(parent));

		return view;
	}

	@Override
	public void update(View view, ENTITY entity, int position) throws Exception
	{
		// Both controls receive the wrapper rather than their own panel and look up their views
		// within it.
		View pnlItem = view.findViewById(id.value());

		origin.update(pnlItem, entity, position);
		preview.update(pnlItem, entity, position);
	}

	@Override
	public int rightMargin(Context context) throws Exception
	{
		return origin.rightMargin(context);
	}

	@Override
	public int leftMargin(Context context) throws Exception
	{
		// Adds 60dp for the preview column to the wrapped control's own left margin.
		return ScreenUtils.dpToPixels(context, 60) + origin.leftMargin(context);
	}
}
