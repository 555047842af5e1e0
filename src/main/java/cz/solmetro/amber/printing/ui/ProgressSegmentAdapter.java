package cz.solmetro.amber.printing.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cz.solmetro.amber.job.ProgressSegment;
import cz.solmetro.amber.printing.R;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.ui.base.ListAdapterBase;
import cz.solmetro.amber.utils.TextUtils;

/**
 * Renders ProgressSegment items in the printing activity's advanced progress list. Each row shows
 * the segment title and any optional text. A segment without a type is still running and shows a
 * spinner; one with a type shows its title in that type's colour.
 */
public class ProgressSegmentAdapter extends ListAdapterBase<ProgressSegment> {

    public ProgressSegmentAdapter(final Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.progress_segment_item;
    }

    @Override
    protected Object getNewViewHolderInstance() {
        return new ViewHolder();
    }

    @Override
    protected int getBackgroundResource(final ProgressSegment item, final int position) {
        // Position 0 is always passed, so every row gets the first row's background whatever the
        // base class does per position.
        return super.getBackgroundResource(item, 0);
    }

    @Override
    protected void updateView(final View view, final ProgressSegment item, final int position) {
        final ViewHolder holder = (ViewHolder) view.getTag();
        // INVISIBLE rather than GONE keeps the spinner's space, so rows line up whether or not
        // they are finished.
        holder.progress.setVisibility((item.getType() == null) ? View.VISIBLE : View.INVISIBLE);
        holder.lblTitle.setText(item.getTitle());
        holder.lblText.setVisibility((TextUtils.isEmpty(item.getText())) ? View.GONE : View.VISIBLE);
        holder.lblText.setText(item.getText());
        // An untyped, running segment gets black text; a typed one uses the colour resource its
        // type provides.
        final int textColor = (item.getType() == null) ? Color.BLACK : ContextCompat.getColor(this.getContext(),
                item.getType().getColorResId());
        holder.lblTitle.setTextColor(textColor);
    }

    private static class ViewHolder {

        @IView
        TextView lblTitle;
        @IView
        TextView lblText;
        @IView
        ProgressBar progress;
        @IView
        ViewGroup pnlMain;

    }
}
