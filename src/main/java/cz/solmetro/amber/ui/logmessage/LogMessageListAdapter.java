/*
 * Binds LogMessage entities to rows of log_message_list_item that show date, category and type.
 * The overrides give EntitiesAdapterBase the row layout and a fresh ViewHolder. updateView then
 * reads that holder back from the row's tag to fill the three labels.
 */
package cz.solmetro.amber.ui.logmessage;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cz.solmetro.amber.R;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.base.EntitiesAdapterBase;
import cz.solmetro.amber.ui.base.IView;

import java.util.List;

public class LogMessageListAdapter extends EntitiesAdapterBase<LogMessage> {

	public LogMessageListAdapter(Context context, List<LogMessage> data) {
		super(context, data);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.log_message_list_item;
	}

	@Override
	protected ViewHolder getNewViewHolderInstance() {
		return new ViewHolder();
	}

	@Override
	protected void updateView(View view, LogMessage item, int position) {
		// The row's tag is expected to hold a ViewHolder of this class; a tag of another type
		// makes this cast throw.
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.lblDate.setText(item.getDate().toString());
		holder.lblCategory.setText(item.getCategory());
		holder.lblType.setText(item.getType().toString());
	}

	private static class ViewHolder {

		@IView
		TextView lblDate;
		@IView
		TextView lblCategory;
		@IView
		TextView lblType;
	}
}
